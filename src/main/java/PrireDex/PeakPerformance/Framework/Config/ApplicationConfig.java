/*
 * Holds an application section's settings. The two-argument parse copies the node's attributes
 * into the given GeneralConfig under upper-case keys and keeps the node's text as custom config.
 * Each getter reads its key back from that store on every call and caches the result in a field
 * that the package-private setters also write, so a setter's value lasts only until the next
 * getter call overwrites it. The one-argument parse returns null and reads nothing.
 */
package PrireDex.PeakPerformance.Framework.Config;

import PrireDex.PeakPerformance.Utility.Xml.XmlReader;

import org.w3c.dom.Node;

public class ApplicationConfig extends AbstractConfigInfo {
	public static final int DEFAULT_THREAD_COUNT = 10;
	public static final short PARALLEL_HANDLER = 1;
	public static final short SERIAL_HANDLER = 2;

	private String managerType = null;
	private String typeInfo = null;
	private String das = "";
	private String logger = "";
	private boolean standbyRun = false;
	private String das2 = "";
	
	public ApplicationConfig( String p_name ) {
	    super(p_name);
	}

	@Override
	public GeneralConfig parse(Node p_node) {
		return null;
	}
	
	public void parse(Node p_node, GeneralConfig p_generalConfig) {
		this.setGeneralConfig(p_generalConfig);
		p_generalConfig.setProperty("EQP_MAPPING", reader.getAttribute(p_node, "eqpMapping"));
		p_generalConfig.setProperty("TYPE_INFO", reader.getAttribute(p_node, "typeInfo"));
		p_generalConfig.setProperty("DAS", reader.getAttribute(p_node, "das"));
		p_generalConfig.setProperty("LOGGER", reader.getAttribute(p_node, "logger"));
		p_generalConfig.setProperty("FACTORY_TYPE", reader.getAttribute(p_node, "factoryType"));
		p_generalConfig.setProperty("MODEL_PROVIDER", reader.getAttribute(p_node, "modelProvider"));
		
		p_generalConfig.setProperty("QUEUE_CONTROL", reader.getAttribute(p_node, "queueControl"));
		p_generalConfig.setProperty("THREAD_CONTROL", reader.getAttribute(p_node, "threadControl"));
		p_generalConfig.setProperty("THREAD_MAX", reader.getAttribute(p_node, "threadMax"));
		p_generalConfig.setProperty("THREAD_MIN", reader.getAttribute(p_node, "threadMin"));
        
		p_generalConfig.setProperty("USE_APPLICATION_CACHE", reader.getAttribute(p_node, "useApplicationCache"));
		
		p_generalConfig.setProperty("WORKFLOW_COMPLEXITY", reader.getAttribute(p_node, "workflowComplexity"));
				
		// WORKFLOW_TYPE is fixed to "CODE" rather than read from an attribute.
		p_generalConfig.setProperty("WORKFLOW_TYPE", "CODE" );
		p_generalConfig.setProperty("MODEL_PROVIDER", reader.getAttribute(p_node, "modelProvider"));

		// The node's text content becomes the custom config, trimmed by setCustomConfig.
		this.setCustomConfig( XmlReader.getNodeText(p_node) );
	}

	public String getDas() {
		this.das = this.get("DAS");
		return this.das;
	}
	
	public String getDas2() {
		this.das2 = this.get("DAS");
		return this.das2;
	}	

	public String getManagerType() {
		this.managerType = this.get("TYPE");
		return this.managerType;
	}
	
	public String getLogger() {
		this.logger = this.get("LOGGER");
	    return this.logger;
	}

	public String getTypeInfo() {
		this.typeInfo = this.get("TYPE_INFO");
		return this.typeInfo;
	}
	
	void setDas(String p_das) {
		this.das = p_das;
	}
	
	void setDas2(String p_das2) {
		this.das2 = p_das2;
	}	

	void setManagerType(String p_managerType) {
		this.managerType = p_managerType;
	}

	void setLogger(String p_logger) {
		this.logger = p_logger;
	}

	void setTypeInfo(String p_typeInfo) {
		this.typeInfo = p_typeInfo;
	}
	
	public boolean getStandbyRun() {
		String l_mode = get("STANDBY_MODE");
		// The match ignores case through toUpperCase: "y" or "True" give true, while "yes" or "1"
		// do not. The field is never cleared, so once one call returns true, every later call
		// returns true even if the property changes.
		if (l_mode != null && (l_mode.toUpperCase().equals("TRUE") || l_mode.toUpperCase().equals("Y"))) {
			this.standbyRun = true;
		}
		
		return this.standbyRun;
	}
	
	@Override
	public void initialize(GeneralConfig p_generalConfig) {
		this.setGeneralConfig(p_generalConfig);
	}
}
