/*
 * Builds system-level configuration from a system XML element. It covers the DAS name, clustering,
 * system monitoring and workflow path, which are kept in GeneralConfig objects named DEFAULT,
 * CLUSTER and MONITORING or set directly on the passed config. Equipment and connectivity
 * monitoring are handed to EquipmentConfig and ConnectivityConfig. initialize instead builds those
 * objects from an already populated config tree, including the FAILOVER config on the parent and
 * the FWG child. The string getters read dotted keys such as CLUSTER.TYPE through get on each call
 * and cache the result in a field.
 */
package PrireDex.PeakPerformance.Framework.Config;

import PrireDex.PeakPerformance.Utility.Xml.XmlReader;

import org.w3c.dom.Node;

public class SystemConfig extends AbstractConfigInfo {

	private ConnectivityConfig systemConnectivityConfig = null;

	private EquipmentConfig equipmentConfig = null;

	private String clusteringConfig = null;

	private String clusteringType = null;

	/**
	 * 10 by default, raised to 20 when the cluster mode is APP.
	 */
	private short clusteringMode = 10;

	private String dasName = "framework";

	private String systemMonitorType = null;

	private String debugMode = null;

	private String fabName = null;

	private String eqpTypeInfo = null;

	/**
	 * Stored in milliseconds, so the default is 30 seconds.
	 */
	private long switchoverWaitTime = 30000;// miliseconds

	private FWGConfig fwgConfig = null;

	public SystemConfig() {
		super("system");
	}

	public void parse(Node p_node, GeneralConfig p_generalConfig) {
		Node l_node = null;
		String l_dasName = reader.getAttribute(p_node, "das");

		this.setGeneralConfig(p_generalConfig);

		// common option section1 - parsing das name.
		GeneralConfig l_generalConfig = new GeneralConfig("DEFAULT",
				p_generalConfig);
		// A missing or empty das attribute falls back to "framework", the same default that
		// getDasName applies.
		if (l_dasName != null && !l_dasName.equals("")) {
			l_generalConfig.setProperty("DAS", l_dasName);
		} else {
			l_generalConfig.setProperty("DAS", "framework");
		}

		// Dynamic equipment Section
		l_node = reader.getNode(p_node, "Equipment");
		if (l_node != null) {
			equipmentConfig = new EquipmentConfig();
			// Equipment settings are parsed into the passed config itself rather than a named one.
			equipmentConfig.parse(l_node, p_generalConfig);
		}

		// Clustering Section2
		l_node = reader.getNode(p_node, "Clustering");
		if (l_node != null) {
			l_generalConfig = new GeneralConfig("CLUSTER", p_generalConfig);

			String l_clusteringType = reader.getAttribute(l_node, "type");
			l_generalConfig.setProperty("TYPE", l_clusteringType);

			String l_clusteringMode = reader.getAttribute(l_node, "mode");
			l_generalConfig.setProperty("MODE", l_clusteringMode);

			// The comparison ignores case, so "app" also gives 20. The field is only raised, never
			// set back to 10.
			if (l_clusteringMode != null
					&& l_clusteringMode.toUpperCase().equals("APP")) {
				clusteringMode = 20;
			}

			// CUSTOM
			String l_clusteringConfig = XmlReader.getNodeText(l_node);
			l_generalConfig.setProperty("CUSTOM", l_clusteringConfig);

			// configured in seconds, stored in milliseconds
			try {
				// For example, SWITCHOVER_WAITTIME="45" gives 45000. A missing or non-numeric
				// value is swallowed and the previous value is kept (30000 by default).
				this.switchoverWaitTime = Long.parseLong(reader
						.getAttribute(l_node, "SWITCHOVER_WAITTIME")) * 1000;
			} catch (Exception e) {
			}
		}

		// Monitoring/SystemHealth Section3
		l_node = reader.getNode(p_node, "Monitorings/SystemMonitor");
		if (l_node != null) {
			l_generalConfig = new GeneralConfig("MONITORING", p_generalConfig);

			String l_systemMonitorType = XmlReader.selectAttribute(l_node,
					"type");
			l_generalConfig.setProperty("TYPE", l_systemMonitorType);
			String l_systemCommandPid = XmlReader.selectAttribute(l_node,
					"pidCommand");
			l_generalConfig.setProperty("PID_COMMAND", l_systemCommandPid);
			String l_interval = XmlReader.selectAttribute(l_node, "interval");
			l_generalConfig.setProperty("INTERVAL", l_interval);
		}

		// Monitoring/Monitoring Section4

		l_node = reader.getNode(p_node, "Monitorings/Monitoring");
		if (l_node != null) {
			// Connectivity monitoring is parsed under the name SYSTEM into the passed config.
			this.systemConnectivityConfig = new ConnectivityConfig("SYSTEM");
			this.systemConnectivityConfig.parse(l_node, p_generalConfig);
		}

		l_node = reader.getNode(p_node, "Workflow");
		if (l_node != null) {
			String l_workflowDir = XmlReader.selectAttribute(l_node,
					"binaryPath");
			// The workflow binary path is stored directly on the passed config as WORKFLOWPATH.
			p_generalConfig.setProperty("WORKFLOWPATH", l_workflowDir);
		}
	}

	public long getSwitchoverWaitTime() {
		return switchoverWaitTime;
	}

	public GeneralConfig parse(Node p_node) {
		return null;
	}

	public ConnectivityConfig getSystemConnectivityConfig() {
		return this.systemConnectivityConfig;
	}

	public EquipmentConfig getEquipmentConfig() {
		return this.equipmentConfig;
	}

	public void setEquipmentConfig(EquipmentConfig equipmentConfig) {
		this.equipmentConfig = equipmentConfig;
	}

	public FWGConfig getFWGConfig() {
		return this.fwgConfig;
	}

	/**
	 * A null config clears the FWG settings; otherwise a new FWGConfig replaces the old one.
	 */
	public void updateFWGConfig(GeneralConfig generalConfig) {
		if (generalConfig != null) {
			this.fwgConfig = new FWGConfig();
			this.fwgConfig.initialize(generalConfig);
		} else {
			this.fwgConfig = null;
		}
	}

	public String getClusteringConfig() {
		this.clusteringConfig = this.get("CLUSTER.CUSTOM");
		return this.clusteringConfig;
	}

	public String getClusteringType() {
		this.clusteringType = this.get("CLUSTER.TYPE");
		return this.clusteringType;
	}

	public String getDasName() {
		this.dasName = this.get("DEFAULT.DAS");
		// A missing or empty DEFAULT.DAS yields "framework".
		if (this.dasName == null || this.dasName.equals("")) {
			this.dasName = "framework";
		}
		return this.dasName;
	}

	public String getSystemMonitorType() {
		this.systemMonitorType = this.get("MONITORING.TYPE");
		return this.systemMonitorType;
	}

	public short getClusteringMode() {
		String l_clusteringMode = this.get("CLUSTER.MODE");
		// As in parse, only APP raises the cached mode to 20, and it then stays 20.
		if (l_clusteringMode != null
				&& l_clusteringMode.toUpperCase().equals("APP")) {
			this.clusteringMode = 20;
		}
		return this.clusteringMode;
	}

	/**
	 * 
	 * @return DebugMode
	 */
	public String getDebugMode() {
		this.debugMode = this.get("DEFAULT.DEBUG");
		return this.debugMode;
	}

	/**
	 * 
	 * @return FabName
	 */
	public String getFabName() {
		this.fabName = this.get("DEFAULT.FAB_NAME");
		return this.fabName;
	}

	/**
	 * Replaces any parsed connectivity and equipment objects with new ones. The server channel
	 * comes from SERVER_CHANNEL under the FAILOVER config of the parent, and equipment comes from
	 * the EQUIPMENT config of the given one.
	 */
	public void initialize(GeneralConfig p_generalConfig) {
		GeneralConfig l_generalConfig = null;

		this.setGeneralConfig(p_generalConfig);

		// Initialize FrameworkConnectivityConfig
		this.systemConnectivityConfig = new ConnectivityConfig("SYSTEM");
		this.equipmentConfig = new EquipmentConfig();

		if (p_generalConfig != null) {
			l_generalConfig = p_generalConfig.getParentConfig().getConfig(
					"FAILOVER");

			if (l_generalConfig != null) {
				// the server channel config is stored under the FAILOVER node.
				this.systemConnectivityConfig.initialize(l_generalConfig
						.getConfig("SERVER_CHANNEL"));
			}

			// EquipmentConfig node exists underneath system node.
			this.equipmentConfig.initialize(p_generalConfig
					.getConfig("EQUIPMENT"));
		}

		// CLUSTER.SWITCHOVER_WAITTIME is read in seconds and multiplied by 1000. If parsing fails,
		// the current value is kept.
		try {
			this.switchoverWaitTime = Long.parseLong(this
					.get("CLUSTER.SWITCHOVER_WAITTIME")) * 1000;
		} catch (Exception e) {
		}

		// Initialize FWGConfig
		fwgConfig = new FWGConfig();
		// When no config is given, the new FWGConfig is left without initialize being called.
		if (p_generalConfig != null) {
			l_generalConfig = p_generalConfig.getConfig("FWG");
			fwgConfig.initialize(l_generalConfig);
		}
	}

	/**
	 * Requires parse or initialize to have run first, since systemConnectivityConfig starts as
	 * null.
	 */
	public void setSystemConnectivityConfig(GeneralConfig p_generalConfig) {
		// Initialize FrameworkConnectivityConfig
		this.systemConnectivityConfig.initialize(p_generalConfig);
	}

	/**
	 * Getter method for the field eqpTypeInfo.
	 * 
	 * @return Returns the eqpTypeInfo.
	 */
	public String getEqpTypeInfo() {
		this.eqpTypeInfo = this.get("DEFAULT.EQPTYPEINFO");
		return this.eqpTypeInfo;
	}

	/**
	 * @param p_eqpTypeInfo
	 *            The eqpTypeInfo to set.
	 */
	public void setEqpTypeInfo(String p_eqpTypeInfo) {
		// The next getEqpTypeInfo call overwrites this value with DEFAULT.EQPTYPEINFO.
		this.eqpTypeInfo = p_eqpTypeInfo;
	}

}
