/*
 * Runs a singleton monitor that answers '@MONITOR' XML service requests and, while performance
 * mode is on, writes a performance trace on a timer. The public execute reads the service
 * envelope, keeps a list of subscribers for REQUEST_PERFORMANCE and STOP_PERFORMANCE, and routes
 * other method ids through the listMethod table to the equipment queries, the PPF status dump or
 * the alive check. A background thread runs TCheckStatus, which merges application, connectivity
 * and custom performance from the control manager and folds it together. writePerformanceInfo then
 * renders one XML trace, logs it, sends it to each subscribed client subject and, when enabled,
 * hands it to the FWG socket sender. Every section is built as tab-indented XML text, using live
 * values from the control manager, the system monitor chosen by initSystemMonitor and the DAS2
 * connection pools named in dasInfo.
 */
package PrireDex.PeakPerformance.Framework;

import PrireDex.PeakPerformance.API.PeakPerformanceMessage;
import PrireDex.PeakPerformance.API.RequiredContextService;
import PrireDex.PeakPerformance.Connectivity.AbstractConnectivity;
import PrireDex.PeakPerformance.ContextService.TimeQueueItem;
import PrireDex.PeakPerformance.DAS2.DBHandler.DAS2;
import PrireDex.PeakPerformance.FWG.Connectivity.FWGSocketSender;
import PrireDex.PeakPerformance.FWG.FWGManager;
import PrireDex.PeakPerformance.FWG.Message.FWGMessage;
import PrireDex.PeakPerformance.Framework.Config.ApplicationConfig;
import PrireDex.PeakPerformance.Framework.Config.DASConfig;
import PrireDex.PeakPerformance.Framework.Config.EquipmentConfig;
import PrireDex.PeakPerformance.Framework.Config.PeakPerformanceConfig;
import PrireDex.PeakPerformance.Framework.Config.PerformanceConfig;
import PrireDex.PeakPerformance.Logger.Logger;
import PrireDex.PeakPerformance.Message.EquipmentModel;
import PrireDex.PeakPerformance.Message.VersionInfo;
import PrireDex.PeakPerformance.Monitoring.ApplicationPerformance;
import PrireDex.PeakPerformance.Monitoring.ConnectivityPerformance;
import PrireDex.PeakPerformance.Monitoring.CustomAttribute;
import PrireDex.PeakPerformance.Monitoring.CustomPerformance;
import PrireDex.PeakPerformance.Monitoring.PerformanceAttribute;
import PrireDex.PeakPerformance.SystemMessage.API.EquipmentModelQuery;
import PrireDex.PeakPerformance.SystemMessage.API.EquipmentQuery;
import PrireDex.PeakPerformance.SystemMessage.API.PPFRequest;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.Collections.ListHashMap;
import PrireDex.PeakPerformance.Utility.Collections.SortedHashMap;
import PrireDex.PeakPerformance.Utility.DateHandler;
import PrireDex.PeakPerformance.Utility.StringHandler;
import PrireDex.PeakPerformance.Utility.Thread.ThreadStart;
import PrireDex.PeakPerformance.Utility.Xml.XmlReader;
import PrireDex.PeakPerformance.Version.VersionManager;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Eager singleton: the private constructor runs once during class initialisation, and the
 * package-private getInstance is the only way to reach the instance.
 */
public class MonitoringManager implements ISystemManager {
	
	/**
	 * getMethod returns this for an unknown or null method name; the private execute switch has no
	 * case for it, so such a request gets a null reply.
	 */
	private static final short DEFAULT_METHOD = 0;

	/**
	 * Set once by initSystemMonitor from a class loaded by name; it stays null if loading or
	 * instantiation fails, which is why most getSystemStatus cases test it before calling get.
	 */
	private ISystemMonitor systemMonitor = null;
	/**
	 * A complete, prebuilt XML item line, including its leading tabs and trailing CRLF, that
	 * getServerInfo appends without change.
	 */
	private String frameworkVersion = "";

	private AbstractControlManager controlManager = null;
	private XmlReader xmlReader = new XmlReader();

	/**
	 * Logger name that writePerformanceInfo passes to Logger.write for every trace; it is copied
	 * from the performance config by initializePerformanceMode.
	 */
	private String testLoggerName = "";
	private boolean performanceMode = false;
	/**
	 * Pause in milliseconds between TCheckStatus cycles, passed to Thread.sleep; the default of
	 * 5000 is replaced by the configured interval on each initializePerformanceMode call.
	 */
	private long testInterval = 5000;
	/**
	 * The thread running the looping TCheckStatus; initializePerformanceMode starts it only when
	 * none is alive, and stopPerformanceMode interrupts it and waits for it to die.
	 */
	private Thread performanceThread = null;
	private FRAMEWORK_TYPE frameworkType = null;
	private PerformanceAttribute performanceAttribute = null;

	/**
	 * Subscriber state. Each requestList entry is "fid;mid;clientSubject". The flag turns true
	 * when a request is accepted and false only when a stop leaves the list empty;
	 * writePerformanceInfo sends the trace only while the flag is true.
	 */
	private boolean isPerformanceRequest = false;
	private ArrayList<String> requestList = null;

	/**
	 * Insertion-ordered map handed to VersionManager.checkList by checkLibVersion and returned as
	 * is by getVersionInfo.
	 */
	private Map<String, VersionInfo> versionInfo = new LinkedHashMap<String, VersionInfo>();

	/***************************
	 * System Key Start
	 ***************************/
	private static final String CPU_TOTAL = "CPU.TOTAL";
	/**
	 * Labels written into the name attribute of each system item; getSystemStatus pairs each label
	 * with one numeric key below and one system monitor index.
	 */
	private static final String CPU_SYS = "CPU.SYSTEM";
	private static final String CPU_USER = "CPU.USER";
	private static final String MEM_VIRTUAL = "MEMORY.VIRTUAL";
	private static final String MEM_VIRTUAL_INUSE = "MEMORY.VIRTUAL.INUSE";
	private static final String MEM_VIRTUAL_FREE = "MEMORY.VIRTUAL.FREE";
	private static final String MEM_VIRTUAL_USAGE = "MEMORY.VIRTUAL.USAGE";
	private static final String MEM_SYS = "MEMORY.SYSTEM";
	private static final String MEM_FREE = "MEMORY.FREE";
	private static final String MEM_PAGE_FAULTS = "MEMORY.PAGE.FAULTS";
	private static final String MEM_VM_TOTAL = "MEMORY.VM.TOTAL";
	private static final String MEM_VM_MAX = "MEMORY.VM.MAX";
	private static final String MEM_VM_FREE = "MEMORY.VM.FREE";
	private static final String DISK_TIME = "DISK.TIME";
	private static final String DISK_SIZE = "DISK.SIZE";
	private static final String DISK_SPACE_USAGE = "DISK.SPACE.USAGE";
	private static final String FRAMEWORK_CPU_USAGE = "FRAMEWORK.CPU.USAGE";
	private static final String FRAMEWORK_MEMORY_SIZE = "FRAMEWORK.MEMORY.SIZE";
	private static final String FRAMEWORK_MEMORY_RESIDENT = "FRAMEWORK.MEMORY.RESIDENT";

	/**
	 * These keys only select a case in getSystemStatus and are never passed to the monitor.
	 * MEM_USAGE_KEY and the three IO keys have no case there, so they fall to default and add
	 * nothing to the output.
	 */
	private static final int CPU_TOTAL_KEY = 1001;
	private static final int CPU_SYS_KEY = 1002;
	private static final int CPU_USER_KEY = 1003;
	private static final int MEM_VIRTUAL_KEY = 1101;
	private static final int MEM_VIRTUAL_INUSE_KEY = 1102;
	private static final int MEM_VIRTUAL_FREE_KEY = 1103;
	private static final int MEM_VIRTUAL_USAGE_KEY = 1104;
	private static final int MEM_SYS_KEY = 1105;
	private static final int MEM_FREE_KEY = 1106;
	private static final int MEM_USAGE_KEY = 1107;
	private static final int MEM_PAGE_FAULTS_KEY = 1108;
	private static final int MEM_VM_TOTAL_KEY = 1111;
	private static final int MEM_VM_MAX_KEY = 1112;
	private static final int MEM_VM_FREE_KEY = 1113;
	private static final int IO_IN_KEY = 1201;
	private static final int IO_OUT_KEY = 1202;
	private static final int IO_PF_KEY = 1203;
	private static final int DISK_TIME_KEY = 1301;
	private static final int DISK_SIZE_KEY = 1302;
	private static final int DISK_SPACE_USAGE_KEY = 1303;

	private static final int FRAMEWORK_CPU_USAGE_KEY = 1401;
	private static final int FRAMEWORK_MEMORY_SIZE_KEY = 1402;
	private static final int FRAMEWORK_MEMORY_RESIDENT_KEY = 1403;
	/**
	 * Declared short because listMethod stores Short values and the execute switch works on a
	 * short.
	 */
	private static final short CHECK_ALIVE_KEY = 1500;

	/***************************
	 * System Key End
	 ***************************/

	private HashMap<String, Short> listMethod = null;
	private static final String PPF_MONITOR = "PPFREQUEST";
	private static final String EQUIPMENT_MODEL_QUERY = PrireDex.PeakPerformance.SystemMessage.API.EquipmentModelQuery.EQUIPMENT_MODEL_QUERY;
	private static final String EQUIPMENT_QUERY = PrireDex.PeakPerformance.SystemMessage.API.EquipmentQuery.EQUIPMENT_QUERY;

	private static final short PPF_MONITOR_KEY = 1;
	private static final short EQUIPMENT_MODEL_QUERY_KEY = 2;
	private static final short EQUIPMENT_QUERY_KEY = 3;

	/**
	 * Keys of the map that checkLibVersion returns; checkLibVersion reads the "list" entry back as
	 * an ArrayList and passes it to VersionManager.updateLibVersionData.
	 */
	public final static String LIB_VERSION_INFO_MAP_KEY_TEXT = "text";
	public final static String LIB_VERSION_INFO_MAP_KEY_MANIFEST = "manifest";
	public final static String LIB_VERSION_INFO_MAP_KEY_LIST = "list";

	/**
	 * Application names read once from config in the constructor; writePerformanceInfo sorts this
	 * list in place with CustomComparator on every cycle.
	 */
	private ArrayList<String> appNames = new ArrayList<String>();
	/**
	 * DAS configurations keyed by DAS name; it is seeded from config, changed at runtime through
	 * addDASConfig and removeDASConfig, and read by getDasStatusInfo, which copies the key set
	 * before sorting it.
	 */
	private ListHashMap<String, DASConfig> dasInfo = new ListHashMap<String, DASConfig>();
	/**
	 * Created when the class is initialised, so FrameworkManager and PeakPerformanceConfig must
	 * already be usable at that point.
	 */
	private static MonitoringManager monitoringManager = new MonitoringManager();

	static MonitoringManager getInstance() {
		return monitoringManager;
	}

	/**
	 * Every field the request paths and the trace writer read is filled here, before any caller
	 * can reach the instance through getInstance.
	 */
	private MonitoringManager() {
		controlManager = FrameworkManager.getInstance();
		writeLog("MonitoringManager", "Framework Manager was set.", (short) 10);

		// Rendered once, so a framework version change in config after startup is not reflected in
		// server info.
		this.frameworkVersion = "\t\t<item key=\"FRAMEWORK\" name=\"VERSION\" value=\""
				+ PeakPerformanceConfig.getInstance().getFrameworkVersion() + "\"/>\r\n";

		// Picks and initialises the system monitor before any method can read systemMonitor.
		initSystemMonitor();

		this.performanceAttribute = new PerformanceAttribute();
		this.requestList = new ArrayList<String>();

		// Maps incoming method ids to switch keys; "ALIVE" is the only id given by a literal
		// rather than a constant.
		this.listMethod = new HashMap<String, Short>();
		this.listMethod.put(PPF_MONITOR, new Short(PPF_MONITOR_KEY));
		this.listMethod.put(EQUIPMENT_MODEL_QUERY, new Short(EQUIPMENT_MODEL_QUERY_KEY));
		this.listMethod.put(EQUIPMENT_QUERY, new Short(EQUIPMENT_QUERY_KEY));
		this.listMethod.put("ALIVE", new Short(CHECK_ALIVE_KEY));

		// Seeds dasInfo from every configured DAS; if two configs share a name, what happens
		// depends on ListHashMap.put.
		Iterator<DASConfig> l_iterator = PeakPerformanceConfig.getInstance().getDASs();
		while (l_iterator.hasNext()) {
			DASConfig l_config = l_iterator.next();
			this.dasInfo.put(l_config.getName(), l_config);
		}

		// Only configured applications appear in the Applications section of the trace, not the
		// live list held by the control manager.
		Iterator<ApplicationConfig> l_appIter = PeakPerformanceConfig.getInstance().getApplications();
		while (l_appIter.hasNext()) {
			ApplicationConfig l_appConfig = l_appIter.next();
			this.appNames.add(l_appConfig.getName());
		}

		// getServerInfo compares this against FRAMEWORK_TYPE.UNIT to decide whether standby lines
		// are written.
		this.frameworkType = PeakPerformanceConfig.getInstance().getFrameworkType();

	}

	/**
	 * Reloads mode, logger name and interval from config and, when the mode is on, starts the
	 * looping status thread. A live thread is reused, so repeated calls do not start duplicates,
	 * but that thread keeps its old state apart from the fields it reads on each pass.
	 */
	public void initializePerformanceMode() {
		PerformanceConfig performanceConfig = PeakPerformanceConfig.getInstance().getPerformanceMode();

		this.setTestMode(performanceConfig.isPerformanceMode());
		this.setTestLoggerName(performanceConfig.getLoggerName());
		this.setTestInterval(performanceConfig.getInterval());
		if (this.performanceMode == true) {
			if (this.performanceThread == null || this.performanceThread.isAlive() == false) {
				// ThreadStart receives this object, the method name TCheckStatus and Boolean
				// FALSE. That argument becomes isOneTimeProcess, so this thread loops until it is
				// interrupted.
				this.performanceThread = new Thread(new PrireDex.PeakPerformance.Utility.Thread.ThreadStart(this, "TCheckStatus", new Object[] { new Boolean("FALSE") }));
				this.performanceThread.setName("MonitoringManager : " + "TCheckStatus");
				this.performanceThread.start();
			}
		}
		writeLog("initializePerformanceMode", "MonitoringManager initialize Performance. (Mode,Logger,Interval : "
				+ performanceConfig.isPerformanceMode() + "," + performanceConfig.getLoggerName() + "," + performanceConfig.getInterval() + ")", (short) 20);
	}

	/**
	 * Ends the status loop. It interrupts the thread and polls every 10 ms until the thread is
	 * dead. When needFinalWrite is true it then runs one TCheckStatus pass with TRUE on a new
	 * thread and joins it, so the last trace is written before returning. Nothing happens when no
	 * thread is alive.
	 */
	public void stopPerformanceMode(boolean needFinalWrite) {
		if (this.performanceThread != null && this.performanceThread.isAlive()) {
			this.performanceThread.interrupt();

			while (this.performanceThread.isAlive()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					// If the calling thread is itself interrupted, it stops waiting; the status
					// thread may still be finishing.
					break;
				}
			}

			if (needFinalWrite) {
				Thread performanceThread = new Thread(new PrireDex.PeakPerformance.Utility.Thread.ThreadStart(this, "TCheckStatus", new Object[] { new Boolean("TRUE") }));
				performanceThread.setName("MonitoringManager : stopPerformanceMode : " + "TCheckStatus");
				performanceThread.start();
				try {
					// The join makes the final write synchronous; an interrupt during the join is
					// ignored, and the completion message is still logged.
					performanceThread.join();
				} catch (InterruptedException e) {
				}
			}
			this.writeLogConsole("stopPerformanceMode", "Performance Log function stop is complete.", (short) 10);
		}
	}

	/**
	 * Stops without a final trace and then starts again from config, so changes to mode, logger
	 * name or interval take effect.
	 */
	public void refreshPerformanceMode() {
		this.stopPerformanceMode(false);
		this.initializePerformanceMode();
		writeLog("refreshPerformanceMode", "MonitoringManager refresh complete.", (short) 10);
	}

	/**
	 * Status loop body. isOneTimeProcess TRUE runs exactly one pass and exits; FALSE repeats every
	 * testInterval ms until the thread is interrupted. A pass that throws is logged, and the loop
	 * still sleeps and continues.
	 */
	public void TCheckStatus(Boolean isOneTimeProcess) {
		while (!Thread.currentThread().isInterrupted()) {
			try {
				// A trace is produced only when the control manager reports the ACTIVE role or
				// clustering mode 20; otherwise the pass does nothing but sleep.
				if ("ACTIVE".equals(this.controlManager.getRole()) || this.controlManager.getClusteringMode() == 20) {
					PerformanceAttribute l_newPerformanceAttr = this.mergePerformances();
					// A new empty PerformanceAttribute is passed as the source, so nothing from
					// earlier cycles is carried in through it; addPerformanceInfo folds values
					// into l_newPerformanceAttr, which is then written.
					this.addPerformanceInfo(new PerformanceAttribute(), l_newPerformanceAttr);

					this.writePerformanceInfo(l_newPerformanceAttr);
				}
			} catch (Exception e) {
				writeLog("TCheckStatus", StringHandler.getStackTrace(e), (short) 10);
			} finally {
				try {
					// The break sits in finally, so a one-time pass ends even when collecting or
					// writing threw.
					if (isOneTimeProcess) { // OneTime Process
						break;
					}
					Thread.sleep(this.testInterval);
				} catch (InterruptedException e) {
					writeLog("TCheckStatus", "Thread End by Interrupt", (short) 10);
					// Thread.sleep clears the interrupt flag when it throws, so the flag is set
					// again here; that lets the while condition see it and end the loop.
					Thread.currentThread().interrupt();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Guards additions and removals on dasInfo made through the two methods below.
	 */
	private Object dasLockObject = new Object();

	public void addDASConfig(DASConfig p_config) {
		synchronized (dasLockObject) {
			this.dasInfo.put(p_config.getName(), p_config);
		}
	}

	public void removeDASConfig(DASConfig p_config) {
		synchronized (dasLockObject) {
			this.dasInfo.remove(p_config.getName());
		}
	}

	/**
	 * Looks the name up in listMethod and returns its key, or DEFAULT_METHOD (0) when the table is
	 * missing or has no entry, for example for "UNKNOWN" or null.
	 */
	public short getMethod(String l_methodName) {
		short l_result = DEFAULT_METHOD;

		if (this.listMethod != null) {
			Short l_temp = this.listMethod.get(l_methodName);
			if (l_temp != null) {
				l_result = l_temp;
			}
		}

		return l_result;
	}

	@Override
	public String execute(String p_message) {

		String l_result = "";
		String l_serviceId = "";
		String l_methodId = "";

		Node rootXmlNode;
		Node methodXmlNode;
		try {
			rootXmlNode = this.xmlReader.getNode(p_message, "/service");
			if (rootXmlNode != null) {
				// <service id="@monitor">
				l_serviceId = XmlReader.selectAttribute(rootXmlNode, "id");
				// If the method element has no id attribute and selectAttribute returns null, the
				// equals call at the next step throws and the request ends in the NOTSUPPORT
				// reply.
				if (l_serviceId != null && l_serviceId.toUpperCase().equals("@MONITOR")) {
					methodXmlNode = this.xmlReader.getNode(rootXmlNode, "method");
					if (methodXmlNode != null) {
						// <method id="XXX_XXX" />
						l_methodId = XmlReader.selectAttribute(methodXmlNode, "id");

						// The whole service node is passed, because these handlers read the target
						// and source attributes of /service as well as the nested data element.
						if (l_methodId.equals("REQUEST_PERFORMANCE")) {
							requestPerformance(rootXmlNode);
						} else if (l_methodId.equals("STOP_PERFORMANCE")) {
							stopPerformance(rootXmlNode);
						} else {
							// The method element, not the service element, is passed on; the
							// private execute only climbs to the parent for the alive check.
							l_result = this.execute(l_methodId, methodXmlNode);
						}
					}
				}
			}
		} catch (Exception ex) {
			// The reply carries only the exception message; the full stack trace goes to the log.
			Trace.writeLog("MonitoringManager", "execute", StringHandler.getStackTrace(ex), (short) 10);
			PeakPerformanceMessage l_message = new PeakPerformanceMessage("NOTSUPPORT");
			l_message.setError(ex.getMessage());
			l_result = l_message.ToReplyString();
		}
		return l_result;
	}

	private String execute(String p_method, Node p_node) {
		String l_result = null;
		short l_method = -1;

		try {

			// The cast to Element assumes the node handed in is an element, which holds when it
			// comes from the outer execute.
			Trace.writeLog("MonitoringManager", "execute", XmlReader.toString((Element) p_node), (short) 40);

			l_method = this.getMethod(p_method);
			switch (l_method) {
			case PPF_MONITOR_KEY:
				l_result = this.PPFMonitorProc(p_node);
				break;
			case EQUIPMENT_MODEL_QUERY_KEY:
				l_result = this.getEquipmentModelQuery(p_node);
				break;

			case EQUIPMENT_QUERY_KEY:
				l_result = this.getEquipmentQuery(p_node);
				break;

			case CHECK_ALIVE_KEY:
				// The control manager receives the enclosing service element, not the method
				// element.
				this.checkAlive(p_node.getParentNode());
				break;
			default:
				break;
			}
		} catch (Exception ex) {
			Trace.writeLog("MonitoringManager", "execute", StringHandler.getStackTrace(ex), (short) 10);
			l_result = this.buildErrorMessage(ex.getMessage(), p_method);
		}

		Trace.writeLog("MonitoringManager", "execute", "reply Message : " + l_result, (short) 40);
		return l_result;
	}

	private void checkAlive(Node p_node) {
		this.controlManager.checkAlive(p_node);
	}

	private String buildErrorMessage(String p_errorMessage, String p_method) {
		// <service id="@MONITOR">
		// <method id="[METHOD]" error="[ERROR]"/>
		// </service>
		return StringHandler.format("<service id=\"@MONITOR\">\r\n" + "\t<method"
				+ " id=\"{0}\" error=\"{1}\"/>\r\n" + "</service>", p_method, p_errorMessage);
	}

	/**
	 * Queries the distinct equipment models from a table through a DAS and returns the query's
	 * reply text; on failure it returns the reply form that carries the exception message.
	 */
	private String getEquipmentModelQuery(Node p_node) {
		String l_result = "";
		EquipmentModelQuery eqpModelQuery = new EquipmentModelQuery();
		try {
			EquipmentConfig l_eqpConfig = PeakPerformanceConfig.getInstance().getSystemConfig().getEquipmentConfig();
			String l_custConfig = l_eqpConfig.getCustomConfig();
			String l_dasName = "";
			String l_sourceName = "";

			// Without a custom config, the table and DAS come from the equipment config, each with
			// a fallback: the table "equipment_mst_pp" and the system-wide default DAS name.
			if (l_custConfig == null || l_custConfig.equals("")) {
				l_sourceName = l_eqpConfig.getTable();

				if (l_sourceName == null || l_sourceName.equals(""))
					l_sourceName = "equipment_mst_pp";

				l_dasName = l_eqpConfig.getDas();

				if (l_dasName == null || l_dasName.equals(""))
					l_dasName = PeakPerformanceConfig.getInstance().getSystemConfig().getDasName();

			} else {
				// A custom config is parsed as <config table=".." das=".."/>, and both values are
				// taken from it with no fallback, so a missing attribute passes on whatever
				// selectAttribute returns.
				Node l_node = xmlReader.getNode(l_custConfig, "/config");
				l_sourceName = XmlReader.selectAttribute(l_node, "table");
				l_dasName = XmlReader.selectAttribute(l_node, "das");
			}

			eqpModelQuery.setSourceName(l_sourceName);
			// The model column is named "model_name" here, while getEquipmentQuery uses
			// "model_Name"; a change to either must match the table columns.
			eqpModelQuery.setEquipmentModelFieldName("model_name");
			eqpModelQuery.query(l_dasName);
			l_result = eqpModelQuery.ToReplyString();
		} catch (Exception e) {
			l_result = eqpModelQuery.ToReplyString(e.getMessage());
		}
		return l_result;
	}

	/**
	 * Queries equipment rows, filtered by whatever EquipmentQuery.parse reads from the request
	 * node. Unlike the model query, there is no default table or DAS when no custom config exists,
	 * so empty config values are passed through.
	 */
	private String getEquipmentQuery(Node p_node) {
		String l_result = "";
		EquipmentQuery eqpQuery = new EquipmentQuery();
		try {
			EquipmentConfig l_eqpConfig = PeakPerformanceConfig.getInstance().getSystemConfig().getEquipmentConfig();
			String l_custConfig = l_eqpConfig.getCustomConfig();
			String l_dasName = "";
			String l_sourceName = "";

			if (l_custConfig == null || l_custConfig.equals("")) {
				l_sourceName = l_eqpConfig.getTable();
				l_dasName = l_eqpConfig.getDas();
			} else {
				Node l_node = xmlReader.getNode(l_custConfig, "/config");
				l_sourceName = XmlReader.selectAttribute(l_node, "table");
				l_dasName = XmlReader.selectAttribute(l_node, "das");
			}

			eqpQuery.setSourceName(l_sourceName);
			eqpQuery.setEquipmentModelFieldName("model_Name");
			eqpQuery.setEquipmentIdFieldName("eqp_id");
			// The parse step reads the request's own parameters from the method node; the source
			// and field names set above do not come from the request.
			eqpQuery.parse(this.xmlReader, p_node);

			eqpQuery.query(l_dasName);
			l_result = eqpQuery.ToReplyString();
		} catch (Exception e) {
			// The error text is e.toString(), so it includes the exception class name, not just
			// the message as in getEquipmentModelQuery.
			eqpQuery.setError(e.toString());
			l_result = eqpQuery.ToReplyString();
		}
		return l_result;
	}

	/**
	 * Serves PPFREQUEST: an empty or missing request name returns the full system dump from
	 * getSystemTotalInfo, and "CONFIGURATION" returns the file and in-memory configs. Any other
	 * name is answered with no data set.
	 */
	private String PPFMonitorProc(Node p_node) {
		String l_reqName = null;

		PPFRequest ppfReq = new PPFRequest();

		XmlReader l_xmlReader = new XmlReader();

		ppfReq.parse(l_xmlReader, p_node);

		l_reqName = ppfReq.getReqName();
		if (l_reqName == null || l_reqName.equals("")) {
			ppfReq.setData(getSystemTotalInfo());
		} else {
			if (l_reqName.equals("CONFIGURATION")) {
				ppfReq.setData(getConfig());
			}
		}

		return ppfReq.ToReplyString();
	}

	/**
	 * Every log line from this class is tagged "MonitoringManager"; the short argument is passed
	 * to Trace as the mode.
	 */
	private void writeLog(String p_functionName, String p_message, short p_mode) {
		Trace.writeLog("MonitoringManager", p_functionName, p_message, p_mode);
	}

	/**
	 * Same shape as writeLog, but routed through Trace.writeLogConsole.
	 */
	private void writeLogConsole(String functionName, String message, short mode) {
		Trace.writeLogConsole("MonitoringManager", functionName, message, mode);
	}

	/**
	 * Wraps the file and in-memory config items in a configuration element for the CONFIGURATION
	 * request.
	 */
	private String getConfig() {
		StringBuilder l_sb = new StringBuilder();
		l_sb.append("<configuration>\r\n");
		l_sb.append(this.getFileConfig() + "\r\n");
		l_sb.append(this.getMemConfig() + "\r\n");
		l_sb.append("</configuration>\r\n");
		return l_sb.toString();
	}

	/**
	 * The config text is embedded raw between the item tags, so it must already be well-formed XML
	 * for the reply to stay well-formed.
	 */
	private String getFileConfig() {
		String l_config = PeakPerformanceConfig.getInstance().getFileConfig();
		StringBuilder l_sb = new StringBuilder();
		l_sb.append("\t\t<item key=\"CONFIG\" name=\"FILE\">\r\n");
		l_sb.append(l_config);
		l_sb.append("\t\t</item>\r\n");
		return l_sb.toString();
	}

	/**
	 * Same as getFileConfig, but with the config currently loaded in memory, so the two can be
	 * compared side by side.
	 */
	private String getMemConfig() {
		String l_config = PeakPerformanceConfig.getInstance().getMemoryLoadedConfig();
		StringBuilder l_sb = new StringBuilder();
		l_sb.append("\t\t<item key=\"CONFIG\" name=\"MEMORY\">\r\n");
		l_sb.append(l_config);
		l_sb.append("\t\t</item>\r\n");
		return l_sb.toString();
	}

	/**
	 * Builds the PPFREQUEST dump: system counters, monitor sample, server, process times,
	 * framework, connectivity and application sections, in that order, inside one
	 * PeakPerformanceTrace element.
	 */
	private String getSystemTotalInfo() {
		StringBuilder l_status = new StringBuilder();
		l_status.append("\r\n<PeakPerformanceTrace>\r\n");

		l_status.append(this.getSystemInfo());

		l_status.append(this.getSystemMonitorInfo());

		l_status.append(this.getServerInfo());

		l_status.append(this.getProcessInfo());

		l_status.append(this.getFrameworkInfo());

		l_status.append(this.getConnectivityInfo());

		l_status.append(this.getApplicationInfo());

		l_status.append("</PeakPerformanceTrace>\r\n");

		return l_status.toString();
	}

	/**
	 * Builds one self-closing element; for example ("item", "CPU.TOTAL", "12") gives <item
	 * name="CPU.TOTAL" value="12"/>. Values are inserted as given.
	 */
	private String makeKeyValue(String p_nodeName, String p_name, String p_value) {
		return StringHandler.format("<{0} name=\"{1}\" value=\"{2}\"/>", p_nodeName, p_name, p_value);
	}

	/**
	 * Appends one item per key in this order, which is the order in the output; keys that
	 * getSystemStatus cannot resolve add an empty string rather than a placeholder.
	 */
	public String getSystemInfo() {
		StringBuilder l_result = new StringBuilder();
		l_result.append("\t<system>\r\n");
		l_result.append(this.getSystemStatus(CPU_TOTAL_KEY));
		l_result.append(this.getSystemStatus(CPU_SYS_KEY));
		l_result.append(this.getSystemStatus(CPU_USER_KEY));
		l_result.append(this.getSystemStatus(MEM_VIRTUAL_KEY));
		l_result.append(this.getSystemStatus(MEM_VIRTUAL_INUSE_KEY));
		l_result.append(this.getSystemStatus(MEM_VIRTUAL_FREE_KEY));
		l_result.append(this.getSystemStatus(MEM_VIRTUAL_USAGE_KEY));
		l_result.append(this.getSystemStatus(MEM_SYS_KEY));
		l_result.append(this.getSystemStatus(MEM_FREE_KEY));
		l_result.append(this.getSystemStatus(MEM_USAGE_KEY));
		l_result.append(this.getSystemStatus(MEM_PAGE_FAULTS_KEY));
		// VM.MAX is written before VM.TOTAL, unlike the order of the constant declarations.
		l_result.append(this.getSystemStatus(MEM_VM_MAX_KEY));
		l_result.append(this.getSystemStatus(MEM_VM_TOTAL_KEY));
		l_result.append(this.getSystemStatus(MEM_VM_FREE_KEY));
		l_result.append(this.getSystemStatus(IO_IN_KEY));
		l_result.append(this.getSystemStatus(IO_OUT_KEY));
		l_result.append(this.getSystemStatus(IO_PF_KEY));
		l_result.append(this.getSystemStatus(DISK_TIME_KEY));
		l_result.append(this.getSystemStatus(DISK_SIZE_KEY));
		l_result.append(this.getSystemStatus(DISK_SPACE_USAGE_KEY));
		l_result.append(this.getSystemStatus(FRAMEWORK_CPU_USAGE_KEY));
		l_result.append(this.getSystemStatus(FRAMEWORK_MEMORY_SIZE_KEY));
		l_result.append(this.getSystemStatus(FRAMEWORK_MEMORY_RESIDENT_KEY));

		l_result.append("\t</system>\r\n");
		return l_result.toString();
	}

	/**
	 * Server identity and state lines. The two standby lines are added for every frameworkType
	 * other than UNIT, including null.
	 */
	private String getServerInfo() {
		StringBuilder l_sb = new StringBuilder();

		l_sb.append("\t<server>\r\n");
		l_sb.append(this.getIP());
		l_sb.append(this.getServerName());
		l_sb.append(this.getAppInfo());
		l_sb.append(this.getConnInfo());
		l_sb.append(this.getFrameworkVersionInfo());

		if (this.frameworkType != FRAMEWORK_TYPE.UNIT) {
			l_sb.append(this.getFailoverStandByIP());
			l_sb.append(this.getFailoverStandByStatus());
		}

		l_sb.append("\t</server>\r\n");

		return l_sb.toString();
	}

	/**
	 * Returns "" when the local host cannot be resolved, so the server section just omits the
	 * address line.
	 */
	private String getIP() {
		String l_address = "";
		try {
			l_address = StringHandler.format("\t\t<item key=\"{0}\" name=\"{1}\" value=\"{2}\"/>\r\n",
					"SYSTEM", "ADDRESS", InetAddress.getLocalHost().getHostAddress());
		} catch (Exception e) {
			writeLog("getIP", StringHandler.getStackTrace(e), (short) 10);
		}
		return l_address;
	}

	/**
	 * Same pattern as getIP, but for the host name; a failure is logged under the getIP function
	 * name and the line is omitted.
	 */
	private String getServerName() {
		String l_serverName = "";
		try {
			l_serverName = StringHandler.format("\t\t<item key=\"{0}\" name=\"{1}\" value=\"{2}\"/>\r\n",
					"SYSTEM", "HOSTNAME", InetAddress.getLocalHost().getHostName());
		} catch (Exception e) {
			writeLog("getIP", StringHandler.getStackTrace(e), (short) 10);
		}
		return l_serverName;
	}

	/**
	 * One APPLICATION item per name from the control manager; a null list gives an empty string.
	 */
	private String getAppInfo() {
		String[] l_appList = controlManager.getApplicationNameList();
		StringBuilder l_sb = new StringBuilder();
		if (l_appList != null) {
			for (int i = 0; i < l_appList.length; i++) {
				l_sb.append("\t\t" + this.getAppInfo(l_appList[i]) + "\r\n");
			}
		}
		return l_sb.toString();
	}

	/**
	 * A null or empty state is reported as the value "false", so the item is always present for a
	 * listed application.
	 */
	private String getAppInfo(String p_name) {
		String l_retVal = "";

		String l_recvData = controlManager.getApplicationState(p_name, true);

		if (l_recvData != null && !l_recvData.equals("")) {
			l_retVal = StringHandler.format("<item key=\"APPLICATION\" name=\"{0}\" value=\"{1}\"/>", p_name,
					l_recvData);

		} else {
			l_retVal = StringHandler.format("<item key=\"APPLICATION\" name=\"{0}\" value=\"{1}\"/>", p_name,
					"false");
		}

		return l_retVal;
	}

	private String getConnInfo() {
		String[] l_arrList = controlManager.getConnectivityList();
		StringBuilder l_sb = new StringBuilder();
		if (l_arrList != null) {
			for (int i = 0; i < l_arrList.length; i++) {
				l_sb.append("\t\t" + getConnInfo(l_arrList[i]) + "\r\n");
			}
		}
		return l_sb.toString();
	}

	/**
	 * Converts the connectivity status code to text: 10 STARTING, 20 RUNNING, 30 STOPPING, 40
	 * STOP; any other code gives an empty value. A name with no connectivity object returns "",
	 * although the caller still adds tabs and CRLF for it.
	 */
	private String getConnInfo(String p_name) {
		String l_retVal = "";
		String l_status = "";

		AbstractConnectivity l_conn = controlManager.getConnectivity(p_name);
		if (l_conn != null) {
			try {
				switch (l_conn.getStatus()) {
				case 10:
					l_status = "STARTING";
					break;
				case 20:
					l_status = "RUNNING";
					break;
				case 30:
					l_status = "STOPPING";
					break;
				case 40:
					l_status = "STOP";
					break;
				default:
					break;
				}

				l_retVal = StringHandler.format("<item key=\"CONNECTIVITY\" name=\"{0}\" value=\"{1}\"/>",
						p_name, l_status);
			} catch (Exception e) {
				writeLog("getConnInfo", StringHandler.getStackTrace(e), (short) 10);
			}
		}
		return l_retVal;
	}

	private String getFrameworkVersionInfo() {
		return this.frameworkVersion;
	}

	/**
	 * An exception while reading the standby address is swallowed and yields "", which removes the
	 * line.
	 */
	private String getFailoverStandByIP() {
		String l_retVal = "";
		try {
			l_retVal = "\t\t<item key=\"FRAMEWORK\" name=\"STANDBY_IP\" value=\""
					+ this.controlManager.getFailoverNetworkInfo() + "\"/>\r\n";
		} catch (Exception e) {
		}
		return l_retVal;
	}

	/**
	 * No try block here, so an exception from getFailoverStandbyStatus travels up to the private
	 * execute, which turns the PPFREQUEST into an error reply.
	 */
	private String getFailoverStandByStatus() {
		String l_retVal = "";

		l_retVal = "\t\t<item key=\"FRAMEWORK\" name=\"STANDBY_STATUS\" value=\""
				+ this.controlManager.getFailoverStandbyStatus() + "\"/>\r\n";
		return l_retVal;
	}

	/**
	 * Maps one key to a fixed monitor index and label and renders it as a tab-indented item line.
	 * It returns "" when the monitor is null, the key has no case, the value is null, or get
	 * throws. For example, key 1001 reads index 0 and gives <item name="CPU.TOTAL" value="..."/>.
	 */
	private String getSystemStatus(int p_key) {
		String l_key = "";
		String l_prfVal = "";
		String l_result = "";
		boolean l_isSuccess = false;
		try {
			switch (p_key) {
			case CPU_TOTAL_KEY:
				// Monitor-backed cases are guarded by the null check, so without a monitor only
				// the three JVM memory keys produce output.
				if (this.systemMonitor != null) {
					l_prfVal = systemMonitor.get(0);
					l_key = CPU_TOTAL;
					l_isSuccess = true;
				}
				break;
			case CPU_SYS_KEY:
				if (this.systemMonitor != null) {
					l_prfVal = systemMonitor.get(2);
					l_key = CPU_SYS;
					l_isSuccess = true;
				}
				break;
			case CPU_USER_KEY:
				if (this.systemMonitor != null) {
					l_prfVal = systemMonitor.get(1);
					l_key = CPU_USER;
					l_isSuccess = true;
				}
				break;
			case MEM_VIRTUAL_KEY:
				if (this.systemMonitor != null) {
					l_prfVal = systemMonitor.get(20);
					l_key = MEM_VIRTUAL;
					l_isSuccess = true;
				}
				break;
			case MEM_VIRTUAL_INUSE_KEY:
				if (this.systemMonitor != null) {
					l_prfVal = systemMonitor.get(21);
					l_key = MEM_VIRTUAL_INUSE;
					l_isSuccess = true;
				}
				break;

			case MEM_VIRTUAL_FREE_KEY:
				if (this.systemMonitor != null) {
					l_prfVal = systemMonitor.get(22);
					l_key = MEM_VIRTUAL_FREE;
					l_isSuccess = true;
				}
				break;

			case MEM_VIRTUAL_USAGE_KEY:
				if (this.systemMonitor != null) {
					l_prfVal = systemMonitor.get(23);
					l_key = MEM_VIRTUAL_USAGE;
					l_isSuccess = true;
				}
				break;

			case MEM_SYS_KEY:
				if (this.systemMonitor != null) {
					l_prfVal = systemMonitor.get(10);
					l_key = MEM_SYS;
					l_isSuccess = true;
				}
				break;
			case MEM_FREE_KEY:
				if (this.systemMonitor != null) {
					l_prfVal = systemMonitor.get(11);
					l_key = MEM_FREE;
					l_isSuccess = true;
				}
				break;
			case MEM_PAGE_FAULTS_KEY:
				if (this.systemMonitor != null) {
					l_prfVal = systemMonitor.get(60);
					l_key = MEM_PAGE_FAULTS;
					l_isSuccess = true;
				}
				break;
			// These three come from the JVM's own Runtime in bytes, so they work even when no
			// system monitor is loaded; for example 268435456 becomes value="268435456".
			case MEM_VM_TOTAL_KEY:
				l_key = MEM_VM_TOTAL;
				l_prfVal = String.valueOf(Runtime.getRuntime().totalMemory());
				l_isSuccess = true;
				break;
			case MEM_VM_MAX_KEY:
				l_key = MEM_VM_MAX;
				l_prfVal = String.valueOf(Runtime.getRuntime().maxMemory());
				l_isSuccess = true;
				break;
			case MEM_VM_FREE_KEY:
				l_key = MEM_VM_FREE;
				l_prfVal = String.valueOf(Runtime.getRuntime().freeMemory());
				l_isSuccess = true;
				break;
			case DISK_TIME_KEY:
				if (this.systemMonitor != null) {
					l_prfVal = systemMonitor.get(70);
					l_key = DISK_TIME;
					l_isSuccess = true;
				}
				break;
			case DISK_SIZE_KEY:
				if (this.systemMonitor != null) {
					l_prfVal = systemMonitor.get(71);
					l_key = DISK_SIZE;
					l_isSuccess = true;
				}
				break;
			case DISK_SPACE_USAGE_KEY:
				if (this.systemMonitor != null) {
					l_prfVal = systemMonitor.get(72);
					l_key = DISK_SPACE_USAGE;
					l_isSuccess = true;
				}
				break;
			case FRAMEWORK_CPU_USAGE_KEY:
				if (this.systemMonitor != null) {
					l_prfVal = systemMonitor.get(80);
					l_key = FRAMEWORK_CPU_USAGE;
					l_isSuccess = true;
				}
				break;
			case FRAMEWORK_MEMORY_SIZE_KEY:
				if (this.systemMonitor != null) {
					l_prfVal = systemMonitor.get(81);
					l_key = FRAMEWORK_MEMORY_SIZE;
					l_isSuccess = true;
				}
				break;
			case FRAMEWORK_MEMORY_RESIDENT_KEY:
				if (this.systemMonitor != null) {
					l_prfVal = systemMonitor.get(82);
					l_key = FRAMEWORK_MEMORY_RESIDENT;
					l_isSuccess = true;
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
		}

		// l_isSuccess is set only inside a matched case, which separates an unknown key from a
		// known key whose value was "".
		if (l_isSuccess && l_prfVal != null) {
			l_result = "\t\t" + makeKeyValue("item", l_key, l_prfVal) + "\r\n";
		}

		return l_result;
	}

	/**
	 * Public pass-through to the monitor for indexes 3, 40 and 44 only, the same indexes
	 * getSystemMonitorInfo writes as CPU USAGE, HEAP MAX and HEAP USAGE. Any other key, a missing
	 * monitor or an exception returns null.
	 */
	public String getFrameworkStatus(int key) {
		String returnStr = null;

		try {
			switch (key) {
			case 3:
				if (this.systemMonitor != null) {
					returnStr = systemMonitor.get(3);
				}
				break;
			case 40:
				if (this.systemMonitor != null) {
					returnStr = systemMonitor.get(40);
				}
				break;
			case 44:
				if (this.systemMonitor != null) {
					returnStr = systemMonitor.get(44);
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			writeLog("getFrameworkStatus", StringHandler.getStackTrace(e), (short) 10);
		}
		return returnStr;
	}

	/**
	 * Renders one Framework element, for example threadCnt="FW:12" queueSize="FW:0" when the
	 * control manager reports 12 threads and 0 queued.
	 */
	private String getFrameworkInfo() {
		StringBuilder l_sb = new StringBuilder();
		String l_value = StringHandler.format("<Framework threadCnt=\"{0}\" queueSize=\"{1}\" />", this.getFrameworkThreadCount(), this.getFrameworkQueueSize());

		l_sb.append("\t" + l_value + "\r\n");

		return l_sb.toString();
	}

	/**
	 * Prefixes the control manager's framework queue size with "FW:"; a null size renders as
	 * whatever StringHandler.format makes of null.
	 */
	private String getFrameworkQueueSize() {
		StringBuilder l_result = new StringBuilder();
		String l_curQueueSize = null;
		String l_value = null;

		l_curQueueSize = this.controlManager.getFrameworkQueueSize();
		l_value = StringHandler.format("{0}:{1}", "FW", l_curQueueSize);
		l_result.append(l_value);

		return l_result.toString();
	}

	/**
	 * Same "FW:" prefix as the queue size, applied to the framework thread count.
	 */
	private String getFrameworkThreadCount() {
		StringBuilder l_result = new StringBuilder();
		String l_curThreadCount = null;

		l_curThreadCount = this.controlManager.getFrameworkThreadCount();

		String l_value = StringHandler.format("{0}:{1}", "FW", l_curThreadCount);

		l_result.append(l_value);

		return l_result.toString();
	}

	/**
	 * Builds the Services section. It reads seven maps from the control manager, parses each text
	 * value into per-service maps keyed by short codes (DP_P, DP_S, CTX, ALM, SUM, TSUM, PER, MET,
	 * NDM), then writes one Service element per data service and one for each of the seven
	 * container services in fixed order. Any missing entry throws, and writePerformanceInfo
	 * catches that and writes an empty Services element.
	 */
	private String getServicePerformance() {
		Map<RequiredContextService.ServiceType, Object> svcPerformanceAll = this.controlManager.getServiceContainerPerformances();
		Map<String, String> dataServiceQueueSize = this.controlManager.getDataServiceQueueSizeMap();
		Map<RequiredContextService.ServiceType, Object> serviceContainerQueueSize = this.controlManager.getServiceContainerQueueSizeMap();
		Map<String, String> dataServiceThreadCount = this.controlManager.getDataServiceThreadCountMap();
		Map<RequiredContextService.ServiceType, Object> serviceContainerThreadCount = this.controlManager.getServiceContainerThreadCountMap();
		Map<String, String> dataServiceThreadState = this.controlManager.getDataServiceThreadStateMap();
		Map<RequiredContextService.ServiceType, Object> serviceContainerThreadState = this.controlManager.getServiceContainerThreadStateMap();

		/*****************************
		 * Thread state info parsing
		 ******************************/
		Map<String, List<String>> workingThreadMap = new HashMap<String, List<String>>();
		// Holds, per service code, the raw "name=state;..." thread state text and the names whose
		// state is WORKING.
		Map<String, String> threadStateMap = new HashMap<String, String>();
		String infoString = null;
		/** dataService start */
		infoString = dataServiceThreadState.get("DP_P");
		// Strips the "[DP_P]" prefix (6 characters) and any repeats of it. For example
		// "[DP_P]T1=WORKING;T2=IDLE" becomes "T1=WORKING;T2=IDLE", and the working list becomes
		// [T1].
		infoString = infoString.substring(infoString.indexOf("[DP_P]") + 6).replace("[DP_P]", "");
		threadStateMap.put("DP_P", infoString);
		workingThreadMap.put("DP_P", this.ServicePerformanceWorkingThreadParser(infoString.split(";")));

		infoString = dataServiceThreadState.get("DP_S");
		infoString = infoString.substring(infoString.indexOf("[DP_S]") + 6).replace("[DP_S]", "");
		threadStateMap.put("DP_S", infoString);
		workingThreadMap.put("DP_S", this.ServicePerformanceWorkingThreadParser(infoString.split(";")));

		/** serviceContainerThreadState start */
		infoString = (String) serviceContainerThreadState.get(RequiredContextService.ServiceType.CONTEXT);
		// Every offset below equals the length of its bracketed tag ("[Context]" is 9 characters),
		// so renaming a tag means changing its number too.
		infoString = infoString.substring(infoString.indexOf("[Context]") + 9).replace("[Context]", "");
		threadStateMap.put("CTX", infoString);
		workingThreadMap.put("CTX", this.ServicePerformanceWorkingThreadParser(infoString.split(";")));

		infoString = (String) serviceContainerThreadState.get(RequiredContextService.ServiceType.ALARM);
		infoString = infoString.substring(infoString.indexOf("[Alarm]") + 7).replace("[Alarm]", "");
		threadStateMap.put("ALM", infoString);
		workingThreadMap.put("ALM", this.ServicePerformanceWorkingThreadParser(infoString.split(";")));

		infoString = (String) serviceContainerThreadState.get(RequiredContextService.ServiceType.SUMMARY);
		infoString = infoString.substring(infoString.indexOf("[Summary]") + 9).replace("[Summary]", "");
		threadStateMap.put("SUM", infoString);
		workingThreadMap.put("SUM", this.ServicePerformanceWorkingThreadParser(infoString.split(";")));

		infoString = (String) serviceContainerThreadState.get(RequiredContextService.ServiceType.TIME_SUMMARY);
		infoString = infoString.substring(infoString.indexOf("[TimeSummary]") + 13).replace("[TimeSummary]", "");
		threadStateMap.put("TSUM", infoString);
		workingThreadMap.put("TSUM", this.ServicePerformanceWorkingThreadParser(infoString.split(";")));

		infoString = (String) serviceContainerThreadState.get(RequiredContextService.ServiceType.PERSISTENCE);
		infoString = infoString.substring(infoString.indexOf("[Persistence]") + 13).replace("[Persistence]", "");
		threadStateMap.put("PER", infoString);
		workingThreadMap.put("PER", this.ServicePerformanceWorkingThreadParser(infoString.split(";")));

		infoString = (String) serviceContainerThreadState.get(RequiredContextService.ServiceType.METROLOGY);
		infoString = infoString.substring(infoString.indexOf("[Metrology]") + 11).replace("[Metrology]", "");
		threadStateMap.put("MET", infoString);
		workingThreadMap.put("MET", this.ServicePerformanceWorkingThreadParser(infoString.split(";")));

		infoString = (String) serviceContainerThreadState.get(RequiredContextService.ServiceType.NORMALIZATION);
		infoString = infoString.substring(infoString.indexOf("[Normalization]") + 15).replace("[Normalization]", "");
		threadStateMap.put("NDM", infoString);
		workingThreadMap.put("NDM", this.ServicePerformanceWorkingThreadParser(infoString.split(";")));

		/*****************************
		 * Queue size info parsing
		 ******************************/
		Map<String, String> queueSizeMap = new HashMap<String, String>();
		// Queue values are cut down to the text servicePerformanceAppender and the DP_S branch
		// later split at "]".
		String parsedInfoStr = null;
		// dataService start
		infoString = dataServiceQueueSize.get("DP_P");
		// DP_P keeps the text between "DP_P=" and the last ";", while DP_S keeps everything after
		// "DP_S=", so the DP_S value still holds its trailing equipment queue list.
		parsedInfoStr = infoString.substring(infoString.indexOf("DP_P=") + 5, infoString.lastIndexOf(";")).replace("DP_P=", "");
		queueSizeMap.put("DP_P", parsedInfoStr);

		infoString = dataServiceQueueSize.get("DP_S");
		parsedInfoStr = infoString.substring(infoString.indexOf("DP_S=") + 5).replace("DP_S=", "");
		queueSizeMap.put("DP_S", parsedInfoStr);

		// serviceContainerQueueSize start
		infoString = (String) serviceContainerQueueSize.get(RequiredContextService.ServiceType.CONTEXT);
		// Container queue values keep everything after "Name=", so each must start with "[" and
		// contain "];" for servicePerformanceAppender to split it.
		parsedInfoStr = infoString.substring(infoString.indexOf("Context=") + 8).replace("Context=", "");
		queueSizeMap.put("CTX", parsedInfoStr);

		infoString = (String) serviceContainerQueueSize.get(RequiredContextService.ServiceType.ALARM);
		parsedInfoStr = infoString.substring(infoString.indexOf("Alarm=") + 6).replace("Alarm=", "");
		queueSizeMap.put("ALM", parsedInfoStr);

		infoString = (String) serviceContainerQueueSize.get(RequiredContextService.ServiceType.SUMMARY);
		parsedInfoStr = infoString.substring(infoString.indexOf("Summary=") + 8).replace("Summary=", "");
		queueSizeMap.put("SUM", parsedInfoStr);

		infoString = (String) serviceContainerQueueSize.get(RequiredContextService.ServiceType.TIME_SUMMARY);
		parsedInfoStr = infoString.substring(infoString.indexOf("TimeSummary=") + 12).replace("TimeSummary=", "");
		queueSizeMap.put("TSUM", parsedInfoStr);

		infoString = (String) serviceContainerQueueSize.get(RequiredContextService.ServiceType.PERSISTENCE);
		parsedInfoStr = infoString.substring(infoString.indexOf("Persistence=") + 12).replace("Persistence=", "");
		queueSizeMap.put("PER", parsedInfoStr);

		infoString = (String) serviceContainerQueueSize.get(RequiredContextService.ServiceType.METROLOGY);
		parsedInfoStr = infoString.substring(infoString.indexOf("Metrology=") + 10).replace("Metrology=", "");
		queueSizeMap.put("MET", parsedInfoStr);

		infoString = (String) serviceContainerQueueSize.get(RequiredContextService.ServiceType.NORMALIZATION);
		parsedInfoStr = infoString.substring(infoString.indexOf("Normalization=") + 14).replace("Normalization=", "");
		queueSizeMap.put("NDM", parsedInfoStr);

		/*****************************
		 * ThreadCount info parsing
		 ******************************/
		Map<String, String> threadCountMap = new HashMap<String, String>();
		// Thread count strings use upper-case labels such as "CONTEXT=", unlike the mixed-case
		// queue labels, and must end with ";". For example "CONTEXT=Created=5,Available=3;" gives
		// "Created=5,Available=3".
		parsedInfoStr = null;
		// dataService start
		infoString = dataServiceThreadCount.get("DP_P");
		parsedInfoStr = infoString.substring(infoString.indexOf("DP_P=") + 5, infoString.lastIndexOf(";")).replace("DP_P=", "");
		threadCountMap.put("DP_P", parsedInfoStr);

		infoString = dataServiceThreadCount.get("DP_S");
		parsedInfoStr = infoString.substring(infoString.indexOf("DP_S=") + 5, infoString.lastIndexOf(";")).replace("DP_S=", "");
		threadCountMap.put("DP_S", parsedInfoStr);

		// serviceContainerThreadCount start
		infoString = (String) serviceContainerThreadCount.get(RequiredContextService.ServiceType.CONTEXT);
		parsedInfoStr = infoString.substring(infoString.indexOf("CONTEXT=") + 8, infoString.lastIndexOf(";")).replace("CONTEXT=", "");
		threadCountMap.put("CTX", parsedInfoStr);

		infoString = (String) serviceContainerThreadCount.get(RequiredContextService.ServiceType.ALARM);
		parsedInfoStr = infoString.substring(infoString.indexOf("ALARM=") + 6, infoString.lastIndexOf(";")).replace("ALARM=", "");
		threadCountMap.put("ALM", parsedInfoStr);

		infoString = (String) serviceContainerThreadCount.get(RequiredContextService.ServiceType.SUMMARY);
		parsedInfoStr = infoString.substring(infoString.indexOf("SUMMARY=") + 8, infoString.lastIndexOf(";")).replace("SUMMARY=", "");
		threadCountMap.put("SUM", parsedInfoStr);

		infoString = (String) serviceContainerThreadCount.get(RequiredContextService.ServiceType.TIME_SUMMARY);
		parsedInfoStr = infoString.substring(infoString.indexOf("TIME_SUMMARY=") + 13, infoString.lastIndexOf(";")).replace("TIME_SUMMARY=", "");
		threadCountMap.put("TSUM", parsedInfoStr);

		infoString = (String) serviceContainerThreadCount.get(RequiredContextService.ServiceType.PERSISTENCE);
		parsedInfoStr = infoString.substring(infoString.indexOf("PERSISTENCE=") + 12, infoString.lastIndexOf(";")).replace("PERSISTENCE=", "");
		threadCountMap.put("PER", parsedInfoStr);

		infoString = (String) serviceContainerThreadCount.get(RequiredContextService.ServiceType.METROLOGY);
		parsedInfoStr = infoString.substring(infoString.indexOf("METROLOGY=") + 10, infoString.lastIndexOf(";")).replace("METROLOGY=", "");
		threadCountMap.put("MET", parsedInfoStr);

		infoString = (String) serviceContainerThreadCount.get(RequiredContextService.ServiceType.NORMALIZATION);
		parsedInfoStr = infoString.substring(infoString.indexOf("NORMALIZATION=") + 14, infoString.lastIndexOf(";")).replace("NORMALIZATION=", "");
		threadCountMap.put("NDM", parsedInfoStr);

		/*****************************
		 * Xml Building start
		 ******************************/
		StringBuilder resultStrBuilder = new StringBuilder();
		// Reused below to hold each container service's performance map before rendering.
		Map<String, Object> svcPerformance;

		// dataService start
		Map<String, Map<String, Object>> dpPerformance = this.controlManager.getDataServicePerformance();
		// One Service element per entry in the data service performance map; the queue, thread
		// count and state lookups use the entry key, so they expect the keys DP_P and DP_S.
		Iterator<Entry<String, Map<String, Object>>> dpPerfItr = dpPerformance.entrySet().iterator();
		Entry<String, Map<String, Object>> dpPerfItem;

		while (dpPerfItr.hasNext()) {
			dpPerfItem = dpPerfItr.next();
			String itemName = dpPerfItem.getKey();
			resultStrBuilder.append("\t\t<Service nm=\"" + itemName + "\">\r\n");
			// DP_S queue text has the shape "[WAIT=3,ING=1];EQ1=2;EQ2=0". wait is written as 3
			// before the equipment counts are added, then totalQueue becomes 3+2+0 = 5. Parts that
			// fail to parse are skipped.
			if ("DP_S".equals(itemName)) {
				int totalQueue = 0;
				int queueDivideIdx = queueSizeMap.get(itemName).indexOf("]");
				resultStrBuilder.append("\t\t\t<item type=\"Queue\" wait=\"");
				String serviceQueueCountStr = queueSizeMap.get(itemName).substring(1, queueDivideIdx);
				try {
					// The case-insensitive pattern captures WAIT as $1 and ING as $2. If the text
					// does not match, replaceAll returns it unchanged, parseInt fails and the wait
					// value stays 0.
					totalQueue += Integer.parseInt(serviceQueueCountStr.replaceAll("(?i:WAIT=([\\d]+),ING=([\\d]+).*)", "$1"));
				} catch (Exception e) {
				}
				resultStrBuilder.append(totalQueue);
				resultStrBuilder.append("\" ing=\"");
				resultStrBuilder.append(serviceQueueCountStr.replaceAll("(?i:WAIT=([\\d]+),ING=([\\d]+).*)", "$2"));

				String eqpQueueCountStr = queueSizeMap.get(itemName).substring(queueDivideIdx + 2);
				String[] eqpQueueCountStrArr = eqpQueueCountStr.split(";");
				for (int i = 0; i < eqpQueueCountStrArr.length; i++) {
					try {
						totalQueue += Integer.parseInt(eqpQueueCountStrArr[i].replaceAll("(?i:.*=([\\d]+))", "$1"));
					} catch (Exception e) {
					}
				}
				resultStrBuilder.append("\" totalQueue=\"");
				resultStrBuilder.append(totalQueue);
				resultStrBuilder.append("\" info=\"");
				resultStrBuilder.append(eqpQueueCountStr);
				resultStrBuilder.append("\" />\r\n");
			} else {
				resultStrBuilder.append("\t\t\t<item type=\"Queue\" wait=\"");
				resultStrBuilder.append(queueSizeMap.get(itemName));
				resultStrBuilder.append("\" />\r\n");
			}
			// "Created=5,Available=3" yields created="5" and available="3"; info carries the full
			// thread state text parsed earlier.
			resultStrBuilder.append("\t\t\t<item type=\"Thread\" created=\"");
			String serviceThreadCountStr = threadCountMap.get(itemName);
			resultStrBuilder.append(serviceThreadCountStr.replaceAll("(?i:Created=([\\d]+),Available=([\\d]+).*)", "$1"));
			resultStrBuilder.append("\" available=\"");
			resultStrBuilder.append(serviceThreadCountStr.replaceAll("(?i:Created=([\\d]+),Available=([\\d]+).*)", "$2"));
			resultStrBuilder.append("\" info=\"");
			resultStrBuilder.append(threadStateMap.get(itemName));
			resultStrBuilder.append("\" />\r\n");

			// Lists only the WORKING threads that also have an entry in the service's performance
			// map, sorted with CustomComparator, as name=method info pairs.
			resultStrBuilder.append("\t\t\t<item type=\"WorkingThread\" info=\"");
			Map<String, Object> dpItemPerformance = dpPerfItem.getValue();
			if (dpItemPerformance != null && !dpItemPerformance.isEmpty()) {

				List<String> sortList = new ArrayList<String>(workingThreadMap.get(itemName));
				Collections.sort(sortList, new CustomComparator());

				for (String tempItem : sortList) {
					if (dpItemPerformance.containsKey(tempItem)) {
						resultStrBuilder.append(tempItem);
						resultStrBuilder.append("=");
						// Each map value must be an ApplicationPerformance, and its method-info
						// map is looked up with the same thread name used as the outer key.
						resultStrBuilder.append(((ApplicationPerformance) dpItemPerformance.get(tempItem)).getEqpThreadMethodInfos().get(tempItem));
						resultStrBuilder.append(";");
					}
				}
			}
			resultStrBuilder.append("\" />\r\n");
			resultStrBuilder.append("\t\t</Service>\r\n");
		}

		// serviceContainer start
		// context
		svcPerformance = (Map<String, Object>) svcPerformanceAll.get(RequiredContextService.ServiceType.CONTEXT);
		// Each container service's performance is fetched by its ServiceType and rendered under
		// its short code; the cast to a String-keyed map is unchecked.
		this.servicePerformanceAppender("CTX", resultStrBuilder, svcPerformance, queueSizeMap, threadCountMap, threadStateMap, workingThreadMap);

		// alarm
		svcPerformance = (Map<String, Object>) svcPerformanceAll.get(RequiredContextService.ServiceType.ALARM);
		this.servicePerformanceAppender("ALM", resultStrBuilder, svcPerformance, queueSizeMap, threadCountMap, threadStateMap, workingThreadMap);

		// summary
		svcPerformance = (Map<String, Object>) svcPerformanceAll.get(RequiredContextService.ServiceType.SUMMARY);
		this.servicePerformanceAppender("SUM", resultStrBuilder, svcPerformance, queueSizeMap, threadCountMap, threadStateMap, workingThreadMap);

		// timeSummary
		svcPerformance = (Map<String, Object>) svcPerformanceAll.get(RequiredContextService.ServiceType.TIME_SUMMARY);
		this.servicePerformanceAppender("TSUM", resultStrBuilder, svcPerformance, queueSizeMap, threadCountMap, threadStateMap, workingThreadMap);

		// persistence
		svcPerformance = (Map<String, Object>) svcPerformanceAll.get(RequiredContextService.ServiceType.PERSISTENCE);
		this.servicePerformanceAppender("PER", resultStrBuilder, svcPerformance, queueSizeMap, threadCountMap, threadStateMap, workingThreadMap);

		// metrology
		svcPerformance = (Map<String, Object>) svcPerformanceAll.get(RequiredContextService.ServiceType.METROLOGY);
		this.servicePerformanceAppender("MET", resultStrBuilder, svcPerformance, queueSizeMap, threadCountMap, threadStateMap, workingThreadMap);

		// normalization
		svcPerformance = (Map<String, Object>) svcPerformanceAll.get(RequiredContextService.ServiceType.NORMALIZATION);
		this.servicePerformanceAppender("NDM", resultStrBuilder, svcPerformance, queueSizeMap, threadCountMap, threadStateMap, workingThreadMap);

		return resultStrBuilder.toString();

	}

	/**
	 * Returns the names from "name=state" entries whose state is exactly "WORKING". Each entry
	 * must contain "="; an entry without one, including the single empty entry from splitting "",
	 * throws and aborts the whole services section.
	 */
	private List<String> ServicePerformanceWorkingThreadParser(String[] service) {
		List<String> workingList = new ArrayList<String>();
		String[] tempStr;
		for (int i = 0; i < service.length; i++) {
			tempStr = service[i].split("=");
			if ("WORKING".equals(tempStr[1])) {
				workingList.add(tempStr[0]);
			}
		}
		return workingList;
	}

	/**
	 * Renders one container service in the same layout as the DP_S branch, and adds a cnt
	 * attribute with the number of WORKING threads. Working threads keep parse order and are not
	 * sorted, unlike the data services.
	 */
	private void servicePerformanceAppender(String svcName, StringBuilder sb, Map<String, Object> svcPerformance, Map<String, String> queueSizeMap,
			Map<String, String> threadCountMap, Map<String, String> threadStateMap, Map<String, List<String>> workingThreadMap) {
		int totalQueue = 0;
		sb.append("\t\t<Service nm=\"" + svcName + "\">\r\n");
		// The split point is "];", so the queue text must contain it; the part after it, starting
		// two characters later, is the per-equipment list.
		int queueDivideIdx = queueSizeMap.get(svcName).indexOf("];");
		sb.append("\t\t\t<item type=\"Queue\" wait=\"");
		String serviceQueueCountStr = queueSizeMap.get(svcName).substring(1, queueDivideIdx);
		try {
			// Service-level WAIT seeds totalQueue and is written as wait before the equipment
			// counts are added.
			totalQueue += Integer.parseInt(serviceQueueCountStr.replaceAll("(?i:WAIT=([\\d]+),ING=([\\d]+).*)", "$1"));
		} catch (Exception e) {
		}
		sb.append(totalQueue);
		sb.append("\" ing=\"");
		sb.append(serviceQueueCountStr.replaceAll("(?i:WAIT=([\\d]+),ING=([\\d]+).*)", "$2"));

		String eqpQueueCountStr = queueSizeMap.get(svcName).substring(queueDivideIdx + 2);
		String[] eqpQueueCountStrArr = eqpQueueCountStr.split(";");
		for (int i = 0; i < eqpQueueCountStrArr.length; i++) {
			try {
				// Equipment counts are parsed as long and added to the int total; entries that do
				// not parse are skipped.
				totalQueue += Long.parseLong(eqpQueueCountStrArr[i].replaceAll("(?i:.*=([\\d]+))", "$1"));
			} catch (Exception e) {
			}
		}
		sb.append("\" totalQueue=\"");
		sb.append(totalQueue);
		sb.append("\" info=\"");
		sb.append(eqpQueueCountStr);
		sb.append("\" />\r\n");
		sb.append("\t\t\t<item type=\"Thread\" created=\"");
		String serviceThreadCountStr = threadCountMap.get(svcName);
		sb.append(serviceThreadCountStr.replaceAll("(?i:Created=([\\d]+),Available=([\\d]+).*)", "$1"));
		sb.append("\" available=\"");
		sb.append(serviceThreadCountStr.replaceAll("(?i:Created=([\\d]+),Available=([\\d]+).*)", "$2"));
		sb.append("\" info=\"");
		sb.append(threadStateMap.get(svcName));
		sb.append("\" />\r\n");
		// cnt counts every WORKING thread, even those that do not appear in the service's
		// performance map below.
		sb.append("\t\t\t<item type=\"WorkingThread\" cnt=\"");
		sb.append(workingThreadMap.get(svcName).size());
		sb.append("\" info=\"");

		// With no performance map for this service, info is left empty but the element is still
		// written.
		if (svcPerformance != null) {
			for (String tempItem : workingThreadMap.get(svcName)) {
				if (svcPerformance.containsKey(tempItem)) {
					sb.append(tempItem);
					sb.append("=");
					sb.append(((ApplicationPerformance) svcPerformance.get(tempItem)).getEqpThreadMethodInfos().get(tempItem));
					sb.append(";");
				}
			}
		}
		sb.append("\" />\r\n");
		sb.append("\t\t</Service>\r\n");
	}

	/**
	 * Wraps the per-connectivity thread count and queue size items in a connectivity section.
	 */
	private String getConnectivityInfo() {
		StringBuilder l_sb = new StringBuilder();
		l_sb.append("\t<connectivity>\r\n");
		l_sb.append("\t\t<threadCount>\r\n");
		l_sb.append(this.getConnectivityThreadCount());
		l_sb.append("\t\t</threadCount>\r\n");
		l_sb.append("\t\t<queueSize>\r\n");
		l_sb.append(this.getConnectivityQueueSize());
		l_sb.append("\t\t</queueSize>\r\n");
		l_sb.append("\t</connectivity>\r\n");
		return l_sb.toString();
	}

	/**
	 * One item per connectivity name, with the control manager's queue size as value; a null list
	 * gives "".
	 */
	public String getConnectivityQueueSize() {

		String[] l_connList = this.controlManager.getConnectivityList();

		StringBuilder l_retVal = new StringBuilder();
		if (l_connList != null) {
			for (int i = 0; i < l_connList.length; i++) {
				l_retVal.append("\t\t\t" + getConnectivityQueueSize(l_connList[i]) + "\r\n");
			}
		}

		return l_retVal.toString();
	}

	/**
	 * Wraps the control manager's queue size text for one connectivity in an item element.
	 */
	public String getConnectivityQueueSize(String p_name) {
		String l_retVal = "";

		l_retVal = makeKeyValue("item", p_name, this.controlManager.getConnectivityQueueSize(p_name));

		return l_retVal;
	}

	/**
	 * Same loop as getConnectivityQueueSize, but with thread counts.
	 */
	public String getConnectivityThreadCount() {

		String[] l_connList = this.controlManager.getConnectivityList();

		StringBuilder l_retVal = new StringBuilder();
		if (l_connList != null) {
			for (int i = 0; i < l_connList.length; i++) {
				l_retVal.append("\t\t\t" + getConnectivityThreadCount(l_connList[i]) + "\r\n");
			}
		}

		return l_retVal.toString();
	}

	public String getConnectivityThreadCount(String p_name) {
		return makeKeyValue("item", p_name, this.controlManager.getConnectivityThreadCount(p_name));
	}

	private String getDASInfo() {
		StringBuilder l_result = new StringBuilder();

		return l_result.toString();
	}

	/**
	 * Five application subsections in fixed order: pool size, queue size, state, thread count and
	 * thread state.
	 */
	private String getApplicationInfo() {
		StringBuilder l_sb = new StringBuilder();
		l_sb.append("\t<application>\r\n");
		l_sb.append("\t\t<poolSize>\r\n");
		l_sb.append(this.getApplicationPoolSize());
		l_sb.append("\t\t</poolSize>\r\n");
		l_sb.append("\t\t<queueSize>\r\n");
		l_sb.append(this.getApplicationQueueSize());
		l_sb.append("\t\t</queueSize>\r\n");
		l_sb.append("\t\t<state>\r\n");
		l_sb.append(this.getApplicationState());
		l_sb.append("\t\t</state>\r\n");
		l_sb.append("\t\t<threadCount>\r\n");
		l_sb.append(this.getApplicationThreadCount());
		l_sb.append("\t\t</threadCount>\r\n");
		l_sb.append("\t\t<threadState>\r\n");
		l_sb.append(this.getApplicationThreadState());
		l_sb.append("\t\t</threadState>\r\n");
		l_sb.append("\t</application>\r\n");
		return l_sb.toString();
	}

	/**
	 * One element per application, named after the application itself, holding its process time
	 * records. getApplicationNameList must not return null here.
	 */
	private String getProcessInfo() {
		StringBuilder l_sb = new StringBuilder();
		ProcessTimeManager l_procTimeMgr = ProcessTimeManager.getInstance();
		String l_appName = null;

		String[] l_appNames = this.controlManager.getApplicationNameList();
		l_sb.append("\t<processTime>\r\n");
		String[] l_data = null;
		for (int i = 0; i < l_appNames.length; i++) {
			l_appName = l_appNames[i];
			l_sb.append("\t\t<" + l_appName + ">\r\n");

			ProcessTimeManager.ProcessTimeInfo[] l_processTimeInfoList = l_procTimeMgr.getProcessTimeInfo(l_appName);
			if (l_processTimeInfoList != null) {
				for (int j = 0; j < l_processTimeInfoList.length; j++) {
					// Each record's data must be a String array of at least seven values, written
					// in order as id, eqp, model, method, time, exeTime and lastTime.
					l_data = (String[]) l_processTimeInfoList[j].getProcessTimeData();
					l_sb.append("\t\t\t<item id=\"" + l_data[0] + "\" eqp=\"" + l_data[1] + "\" model"
							+ "=\"" + l_data[2] + "\" method=\"" + l_data[3] + "\" time=\"" + l_data[4] + "\" exeTime"
							+ "=\"" + l_data[5] + "\" lastTime=\"" + l_data[6] + "\" /" + ">\r\n");
				}
			}
			l_sb.append("\t\t</" + l_appName + ">\r\n");
		}
		l_sb.append("\t</processTime>\r\n");

		return l_sb.toString();
	}

	/**
	 * No null check on the application list here, unlike the pool size and thread loops.
	 */
	public String getApplicationQueueSize() {
		StringBuilder l_retVal = new StringBuilder();
		String[] l_names = this.controlManager.getApplicationNameList();
		for (int i = 0; i < l_names.length; i++) {
			l_retVal.append("\t\t\t" + getApplicationQueueSize(l_names[i]) + "\r\n");
		}
		return l_retVal.toString();
	}

	/**
	 * Thread count item using the control manager's flag value true;
	 * getApplicationThreadCount(String) passes false.
	 */
	public String getApplicationThreadSize(String p_name) {
		String l_retVal = "";
		l_retVal = makeKeyValue("item", p_name, this.controlManager.getApplicationThreadCount(p_name, true));
		return l_retVal;
	}

	public String getApplicationQueueSize(String p_name) {
		String l_retVal = "";
		l_retVal = makeKeyValue("item", p_name, this.controlManager.getApplicationQueueSize(p_name));
		return l_retVal;
	}

	/**
	 * Variant for one named instance of an application; the item keeps the application name only.
	 */
	public String getApplicationQueueSize(String p_name, String p_uniqueName) {
		String l_retVal = "";
		l_retVal = makeKeyValue("item", p_name, this.controlManager.getApplicationQueueSize(p_name, p_uniqueName));
		return l_retVal;
	}

	/**
	 * Any exception is swallowed and the lines built so far are returned.
	 */
	public String getApplicationPoolSize() {
		StringBuilder l_sb = new StringBuilder();
		try {
			String[] l_apps = null;
			l_apps = this.controlManager.getApplicationNameList();
			if (l_apps != null) {
				for (int i = 0; i < l_apps.length; i++) {
					l_sb.append("\t\t\t" + getApplicationPoolSize(l_apps[i]) + "\r\n");
				}
			}
		} catch (Exception e) {
		}
		return l_sb.toString();
	}

	/**
	 * Parses "App:key=created;key=available". Two items give createValue and availableValue, for
	 * example "APP1:c=5;a=3" gives 5 and 3. One item gives cachedValue, for example "APP1:c=7".
	 * Malformed text returns "".
	 */
	public String getApplicationPoolSize(String p_name) {
		// [App Name]:[key]=[Created];[key]=[Available]
		String l_poolSize = this.controlManager.getApplicationPoolSize(p_name);
		String l_retVal = "";
		String l_name = "";
		String l_create = "";
		String l_available = "";

		String[] l_datas = null;
		String[] l_items = null;

		// A trailing newline is removed first and then a trailing ";", so "APP1:c=5;a=3;\n" loses
		// both.
		if (l_poolSize.endsWith("\n")) {
			l_poolSize = l_poolSize.substring(0, (l_poolSize.length() - 1));
		}
		if (l_poolSize.endsWith(";")) {
			l_poolSize = l_poolSize.substring(0, (l_poolSize.length() - 1));
		}
		try
		{
			// If the text has no ":", l_datas has one element, reading l_datas[1] throws, and the
			// catch leaves the result "".
			l_datas = l_poolSize.split(":");
			if (l_datas != null) {
				l_name = l_datas[0];
				l_items = l_datas[1].split(";");
				if (l_items != null) {
					if (l_items.length == 2) {
						l_create = l_items[0].split("=")[1];
						l_available = l_items[1].split("=")[1];

						l_retVal = StringHandler.format("<item name=\"{0}\" createValue=\"{1}\" "
								+ "availableValue=\"{2}\"/>", l_name, l_create, l_available);
					} else {
						// Any count other than two takes only the first item, so three or more
						// items also produce a cachedValue line.
						l_create = l_items[0].split("=")[1];
						l_retVal = StringHandler.format("<item name=\"{0}\" cachedValue=\"{1}\" />", l_name, l_create);
					}
				}
			}
		}
		catch(Exception e)
		{}
		return l_retVal;
	}

	/**
	 * Uses the flag value false, unlike the other thread count calls in this class, which pass
	 * true.
	 */
	private String getApplicationThreadCount(String p_name) {
		String l_retVal = "";
		String l_value = this.controlManager.getApplicationThreadCount(p_name, false);
		l_retVal = makeKeyValue("item", p_name, l_value);
		return l_retVal;
	}

	/**
	 * Exceptions while listing or formatting are swallowed, and the lines built so far are
	 * returned.
	 */
	public String getApplicationThreadCount() {
		StringBuilder l_sb = new StringBuilder();
		try {
			String[] l_apps = this.controlManager.getApplicationNameList();
			if (l_apps != null) {
				for (int i = 0; i < l_apps.length; i++) {
					l_sb.append("\t\t\t" + getApplicationThreadCount(l_apps[i]) + "\r\n");
				}
			}
		} catch (Exception e) {
		}
		return l_sb.toString();
	}

	/**
	 * Same loop as getApplicationThreadCount, using the thread state text.
	 */
	public String getApplicationThreadState() {
		StringBuilder l_sb = new StringBuilder();
		try {
			String[] l_apps = this.controlManager.getApplicationNameList();
			if (l_apps != null) {
				for (int i = 0; i < l_apps.length; i++) {
					l_sb.append("\t\t\t" + getApplicationThreadState(l_apps[i]) + "\r\n");
				}
			}
		} catch (Exception e) {
		}
		return l_sb.toString();
	}

	/**
	 * Thread state item using the control manager's flag value true.
	 */
	private String getApplicationThreadState(String p_name) {
		String l_retVal = "";
		String l_value = this.controlManager.getApplicationThreadState(p_name, true);
		l_retVal = makeKeyValue("item", p_name, l_value);
		return l_retVal;
	}

	/**
	 * One state item per application name; a null list gives "".
	 */
	public String getApplicationState() {
		String[] l_arrList = this.controlManager.getApplicationNameList();
		StringBuilder l_sb = new StringBuilder();
		if (l_arrList != null) {
			for (int i = 0; i < l_arrList.length; i++) {
				l_sb.append("\t\t\t" + getApplicationState(l_arrList[i]) + "\r\n");
			}
		}
		return l_sb.toString();
	}

	/**
	 * Defaults to STOPPED only when the control manager returns null; any other value, including
	 * "", is written as is.
	 */
	public String getApplicationState(String p_name) {
		String l_recvData = this.controlManager.getApplicationState(p_name, true);
		String l_retVal = makeKeyValue("item", p_name, "STOPPED");

		if (l_recvData != null) {
			try {
				l_retVal = makeKeyValue("item", p_name, l_recvData);
			} catch (Exception e) {
			}
		}

		return l_retVal;
	}

	/**
	 * Expects "something:state" and writes the text after the first colon, for example
	 * "APP1:RUNNING" gives RUNNING. Text with no colon makes reading index 1 throw, and the
	 * STOPPED default is kept.
	 */
	public String getApplicationState(String p_name, String p_uniqueName) {
		String l_recvData = this.controlManager.getApplicationState(p_name, p_uniqueName, true);
		String[] l_data = l_recvData.split(":");

		String l_retVal = makeKeyValue("item", p_name + "." + p_uniqueName, "STOPPED");

		if (l_data != null) {
			try {
				l_retVal = makeKeyValue("item", p_name + "." + p_uniqueName, l_data[1]);
			} catch (Exception e) {
			}
		}

		return l_retVal;
	}

	/**
	 * Only initializePerformanceMode reads this flag, so setting it to false does not stop a
	 * thread that is already running.
	 */
	public void setTestMode(boolean p_testMode) {
		this.performanceMode = p_testMode;
	}

	public void setTestInterval(long p_interval) {
		this.testInterval = p_interval;
	}

	public void setTestLoggerName(String p_loggerName) {
		this.testLoggerName = p_loggerName;
	}

	/**
	 * Chooses the system monitor class from FAILOVER.MONITORING.TYPE: IBM loads IBMAIXMonitor, OFF
	 * loads EmptyMonitor, and every other value, including blank, ETC, WINDOWS, SUN, HP or an
	 * unknown value, loads Monitor. Every branch loads, instantiates and initialises the class the
	 * same way.
	 */
	private void initSystemMonitor() {

		String l_monitorType = null;
		Class<?> l_cls = null;
		String l_type = PeakPerformanceConfig.getInstance().getProperty("FAILOVER.MONITORING.TYPE");

		if (l_type == null || l_type.equals("") || l_type.equalsIgnoreCase("ETC")) {
			l_monitorType = "PrireDex.PeakPerformance.Monitoring.Monitor";

			try {
				try {
					// Loaded by name, so a missing class is logged and leaves systemMonitor null
					// instead of failing this class.
					l_cls = Class.forName(l_monitorType);
				} catch (ClassNotFoundException ce) {
					writeLog("TCollectSystemPerf", StringHandler.getStackTrace(ce), (short) 10);
				}
				if (l_cls != null) {
					// newInstance needs an accessible no-argument constructor. Throwable is caught
					// so that a failing monitor cannot stop the singleton from being built.
					this.systemMonitor = (ISystemMonitor) l_cls.newInstance();
					this.systemMonitor.init();
				}
			} catch (Throwable e) {
				writeLog("TCollectSystemPerf", StringHandler.getStackTrace(e), (short) 10);
			}
		} else if (l_type.equalsIgnoreCase("WINDOWS") || l_type.equalsIgnoreCase("SUN") || l_type.equalsIgnoreCase("HP")) {
			l_monitorType = "PrireDex.PeakPerformance.Monitoring.Monitor";
			try {
				try {
					l_cls = Class.forName(l_monitorType);
				} catch (ClassNotFoundException ce) {
					writeLog("TCollectSystemPerf", StringHandler.getStackTrace(ce), (short) 10);
				}
				if (l_cls != null) {
					this.systemMonitor = (ISystemMonitor) l_cls.newInstance();
					this.systemMonitor.init();
				}
			} catch (Throwable e) {
				writeLog("TCollectSystemPerf", StringHandler.getStackTrace(e), (short) 10);
			}
		} else if (l_type.equalsIgnoreCase("IBM")) {
			// The only type that selects a class other than the default Monitor for a real sample.
			l_monitorType = "PrireDex.PeakPerformance.Monitoring.IBMAIXMonitor";

			try {
				try {
					l_cls = Class.forName(l_monitorType);
				} catch (ClassNotFoundException ce) {
					writeLog("TCollectSystemPerf", StringHandler.getStackTrace(ce), (short) 10);
				}
				if (l_cls != null) {
					this.systemMonitor = (ISystemMonitor) l_cls.newInstance();
					this.systemMonitor.init();
				}
			} catch (Throwable e) {
				writeLog("TCollectSystemPerf", StringHandler.getStackTrace(e), (short) 10);
			}
		}

		else if (l_type.equalsIgnoreCase("OFF")) {
			// OFF still installs a monitor object, so the null checks pass and the values come
			// from EmptyMonitor.
			l_monitorType = "PrireDex.PeakPerformance.Monitoring.EmptyMonitor";

			try {
				try {
					l_cls = Class.forName(l_monitorType);
				} catch (ClassNotFoundException ce) {
					writeLog("TCollectSystemPerf", StringHandler.getStackTrace(ce), (short) 10);
				}
				if (l_cls != null) {
					this.systemMonitor = (ISystemMonitor) l_cls.newInstance();
					this.systemMonitor.init();
				}
			} catch (Throwable e) {
				writeLog("TCollectSystemPerf", StringHandler.getStackTrace(e), (short) 10);
			}
		} else {
			l_monitorType = "PrireDex.PeakPerformance.Monitoring.Monitor";

			try {
				try {
					l_cls = Class.forName(l_monitorType);
				} catch (ClassNotFoundException ce) {
					writeLog("TCollectSystemPerf", StringHandler.getStackTrace(ce), (short) 10);
				}
				if (l_cls != null) {
					this.systemMonitor = (ISystemMonitor) l_cls.newInstance();
					this.systemMonitor.init();
				}
			} catch (Throwable e) {
				writeLog("TCollectSystemPerf", StringHandler.getStackTrace(e), (short) 10);
			}
		}

	}

	private String getSystemMonitorInfo() {
		StringBuilder l_sb = new StringBuilder();
		String l_result = null;

		try {
			// A fresh sample is taken before reading values, so each trace or dump reflects the
			// moment it was built; a failed sample is logged and the last values are read.
			this.systemMonitor.collectPerformanceData();
		} catch (Throwable e) {
			writeLog("getSystemMontorInfo", StringHandler.getStackTrace(e), (short) 10);
		}

		if (this.systemMonitor != null) {
			l_sb.append("\t<Sys>\r\n");
			try {
				String l_value = null;

				// CPU
				l_value = MessageFormat.format("<item nm=\"CPU\" vl=\"USAGE={0}\" />",
						this.systemMonitor.get(3));
				// Each line reads fixed monitor indexes: CPU from 3, HEAP from 44 and 40 to 43,
				// NONHEAP from 54 and 50 to 53, PHYSICAL from 12, 10 and 11, SWAP from 32, 30 and
				// 31.
				l_sb.append("\t\t" + l_value + "\r\n");

				// Memory
				l_value = MessageFormat.format("<item nm=\"HEAP\" vl=\"USAGE={0};MAX={1};INIT={2};USED={3};COMMITED={4}\" />",
						this.systemMonitor.get(44), this.systemMonitor.get(40),
						this.systemMonitor.get(41), this.systemMonitor.get(42),
						this.systemMonitor.get(43));
				l_sb.append("\t\t" + l_value + "\r\n");

				l_value = MessageFormat.format("<item nm=\"NONHEAP\" vl=\"USAGE={0};MAX={1};INIT={2};USED={3};COMMITED={4}\" />",
						this.systemMonitor.get(54), this.systemMonitor.get(50),
						this.systemMonitor.get(51), this.systemMonitor.get(52),
						this.systemMonitor.get(53));
				l_sb.append("\t\t" + l_value + "\r\n");

				l_value = StringHandler.format("<item nm=\"PHYSICAL\" vl=\"USAGE={0};TOTAL={1};FREE={2}\" />",
						this.systemMonitor.get(12),
						this.systemMonitor.get(10), this.systemMonitor.get(11));
				l_sb.append("\t\t" + l_value + "\r\n");

				l_value = StringHandler.format("<item nm=\"SWAP\" vl=\"USAGE={0};TOTAL={1};FREE={2}\" />",
						systemMonitor.get(32), systemMonitor.get(30),
						systemMonitor.get(31));
				l_sb.append("\t\t" + l_value + "\r\n");
				l_sb.append("\t</Sys>\r\n");
			} catch (Exception e) {
				writeLog("getSystemMontorInfo", StringHandler.getStackTrace(e), (short) 40);
			}
		}

		l_result = l_sb.toString();

		return l_result;
	}

	/**
	 * Assembles the periodic trace: monitor sample, applications, framework, services (only with
	 * the context service enabled), connectivity, DAS pools, equipment list and custom data, in
	 * that order, with empty sections skipped. The result is logged, sent to each subscriber and
	 * optionally to the FWG sender.
	 */
	private void writePerformanceInfo(PerformanceAttribute p_performanceAttr) {
		StringBuilder l_status = new StringBuilder();
		String l_systemInfo = null;
		String l_connectivityInfo = null;
		String l_dasInfo = null;
		String l_customInfo = null;
		String l_result = null;
		String l_frameworkInfo = null;

		l_status.append("\r\n<PeakPerformanceTrace>\r\n");

		l_systemInfo = this.getSystemMonitorInfo();
		if (l_systemInfo != null && !l_systemInfo.equals("")) {
			l_status.append(l_systemInfo);
		}

		String l_appPTimeInfo = null;
		String l_appQueueInfo = null;
		List<String> l_appThreadInfo = null;
		String l_appCacheInfo = null;

		// Application Info
		l_status.append("\t<Applications>\r\n");
		// complexity is read from each application's config under WORKFLOW_COMPLEXITY and written
		// as an attribute.
		String l_complexity = "";
		String l_appName = null;
		PeakPerformanceConfig l_ppConfig = PeakPerformanceConfig.getInstance();

		// Sorting appNames in place makes the application order in the trace stable from one cycle
		// to the next.
		Collections.sort(this.appNames, new CustomComparator());

		for (Iterator<String> l_iterator = this.appNames.iterator(); l_iterator.hasNext();) {
			l_appName = l_iterator.next();
			l_complexity = l_ppConfig.getApplicationConfig(l_appName).get("WORKFLOW_COMPLEXITY");
			l_status.append("\t\t<App nm=\"" + l_appName + "\" complexity=\"" + l_complexity + "\" >\r\n");
			// Process Time
			l_appPTimeInfo = p_performanceAttr.getApplicationPerformanceInfo(l_appName);
			// Process time text comes from the merged performance attribute, not from the control
			// manager directly.
			if (l_appPTimeInfo != null && !"".equals(l_appPTimeInfo)) {
				l_status.append(l_appPTimeInfo);
			}

			// Queue Size
			l_appQueueInfo = this.getApplicaitonQueueInfo(l_appName);
			// Unlike the other application parts, a non-numeric queue value makes this call throw,
			// and the exception is not caught in this method, so TCheckStatus logs it and writes
			// no trace that cycle.
			if (l_appQueueInfo != null && !"".equals(l_appQueueInfo)) {
				l_status.append(l_appQueueInfo);
			}

			// Thread Status
			l_appThreadInfo = this.getApplicationThreadInfo(l_appName, p_performanceAttr);
			// getApplicationThreadInfo returns either an empty list or exactly two strings, so
			// reading indexes 0 and 1 is safe once the list is not empty.
			if (l_appThreadInfo != null && !l_appThreadInfo.isEmpty()) {
				if (!"".equals(l_appThreadInfo.get(0))) {
					l_status.append(l_appThreadInfo.get(0));
				}
				if (!"".equals(l_appThreadInfo.get(1))) {
					l_status.append(l_appThreadInfo.get(1));
				}

			}

			// Pool Size
			l_appCacheInfo = this.getCacheInfo(l_appName);
			if (l_appCacheInfo != null && !"".equals(l_appCacheInfo)) {
				l_status.append(l_appCacheInfo);
			}
			l_status.append("\t\t</App>\r\n");
		}
		l_status.append("\t</Applications>\r\n");

		l_frameworkInfo = this.getFrameworkInfo();
		if (l_frameworkInfo != null && !l_frameworkInfo.equals("")) {
			l_status.append(l_frameworkInfo);
		}

		// Service parsing runs only with the context service enabled; a failure there still leaves
		// an empty Services element in the trace.
		if (this.controlManager.isEnabledContextService()) {
			// services info
			l_status.append("\t<Services>\r\n");

			try {
				l_status.append(this.getServicePerformance());
			} catch (Exception e) {
				writeLog("writePerformanceInfo", "Services info write fail! Exception : " + StringHandler.getStackTrace(e), (short) 10);
			}

			l_status.append("\t</Services>\r\n");
		}

		l_connectivityInfo = p_performanceAttr.getConnectivityPerformanceInfo();
		if (l_connectivityInfo != null && !l_connectivityInfo.equals("")) {
			l_status.append(l_connectivityInfo);
		}

		l_dasInfo = this.getDasStatusInfo();
		if (l_dasInfo != null && !l_dasInfo.equals("")) {
			l_status.append(l_dasInfo);
		}


		// Equipment Performance Info
		try {
			l_status.append("\t<Equipments>\r\n");
			// Equipment names are sorted, then paired by index with the models returned for that
			// sorted list, which must have the same length.
			List<String> eqpList = new ArrayList<String>(Arrays.asList(EquipmentModel.getInstance().getEqpNameList()));
			Collections.sort(eqpList, new CustomComparator());
			List<String> eqpModelList = EquipmentModel.getInstance().getEquipmentModelList(eqpList);

			StringBuilder eqpListBuilder = new StringBuilder();
			for (int i = 0; i < eqpList.size(); i++) {
				eqpListBuilder.append(eqpList.get(i)).append(":").append(eqpModelList.get(i)).append(";");
			}
			// Removes only the final ";", for example "EQ1:M1;EQ2:M2;" becomes "EQ1:M1;EQ2:M2"; an
			// empty list stays empty.
			int separatorIdx = eqpListBuilder.lastIndexOf(";");
			if (separatorIdx != -1) {
				eqpListBuilder.deleteCharAt(separatorIdx);
			}
			String eqpListString = eqpListBuilder.toString();

			// md5hash is the hex MD5 of exactly the vl string, so two traces with the same
			// equipment list carry the same hash.
			l_status.append("\t\t<item md5hash=\"" + this.getMD5(eqpListString) + "\" vl=\"" + eqpListString + "\" />\r\n");
			l_status.append("\t</Equipments>\r\n");

		} catch (Exception e) {
			writeLog("writePerformanceInfo", "Equipments info write fail! Exception : " + StringHandler.getStackTrace(e), (short) 10);
		}

		l_customInfo = p_performanceAttr.getCustomPerformanceInfo();
		if (l_customInfo != null && !l_customInfo.equals("")) {
			l_status.append(l_customInfo);
		}

		l_status.append("</PeakPerformanceTrace>\r\n");

		l_result = l_status.toString();

		// The MID system property is passed as the process identifier; a missing property passes
		// null.
		Logger.write(this.testLoggerName, System.getProperty("MID"), "", "", "", "", "INFO", "MonitoringManager", "TCheckStatus", (short) 20, l_result);

		// Each subscriber key is "fid;mid;clientSubject", and the third field is the send target,
		// for example "F1;M1;CLIENT.A" sends to CLIENT.A.
		if (this.isPerformanceRequest == true) {
			String l_key = null;
			String[] l_keys = null;
			String l_clientSubject = null;

			for (int i = 0; i < this.requestList.size(); i++) {
				l_key = requestList.get(i);
				l_keys = l_key.split(";");
				l_clientSubject = l_keys[2];
				this.sendPerformance(l_clientSubject, l_result);
			}
		}

		// FWG forwarding requires both that FWG is enabled and that MonitoringService reports the
		// ACTIVE role; the message is flattened to one line by removing CRLF and tab characters
		// first.
		if (FWGManager.getInstance().isUseYn() == true) {
			if ("ACTIVE".equals(MonitoringService.getInstance().getRole())) {
				FWGMessage message = new FWGMessage("PPMON", "STATE", "INFO");
				l_result = l_result.replaceAll("\r\n", "");
				l_result = l_result.replaceAll("\t", "");
				message.setBuildedMessage(l_result);
				FWGSocketSender.getInstance().putMessage(message);
			}
		}
	}

	/**
	 * Parses "name=value" and "name=[WAIT=w,ING=i]" entries. For "Q1=4;Q2=[WAIT=3,ING=1]" the
	 * total is 4+3 = 7, and info is "Q1:4;Q2=WAIT=3,ING=1;". Plain entries are written with ":",
	 * bracketed ones with "=".
	 */
	private String getApplicaitonQueueInfo(String p_appName) {
		StringBuilder l_sb = new StringBuilder();
		String l_queueSize = this.controlManager.getApplicationQueueSize(p_appName);

		if (l_queueSize != null && !"".equals(l_queueSize)) {
			String[] l_queues = l_queueSize.split(";");

			StringBuilder l_queueInfo = new StringBuilder();
			int l_totalQueueValue = 0;

			String l_queueString = null;
			String l_queueName = null;
			String l_info = null;
			int l_queueValue = 0;
			int l_index = -1;

			String l_waitIng = null;
			String[] l_waitIngs = null;
			int l_waitIndex = 0;
			int l_tail;
			for (int i = 0; i < l_queues.length; i++) {
				l_queueString = l_queues[i];
				// "=[" marks a bracketed entry; otherwise the first "=" splits the name from a
				// plain integer count.
				l_index = l_queueString.indexOf("=[");
				if (l_index == -1) {
					// default queue info
					l_index = l_queueString.indexOf("=");
					l_queueName = l_queueString.substring(0, l_index);
					l_queueValue = Integer.parseInt(l_queueString.substring(l_index + 1, l_queueString.length()));
					l_totalQueueValue += l_queueValue;

					l_info = StringHandler.format("{0}:{1};", l_queueName, String.valueOf(l_queueValue));
					l_queueInfo.append(l_info);
				} else {
					// queue info have multiple info
					l_tail = l_queueString.indexOf("]");
					// Only the WAIT value is added to the total; ING is kept only in the info
					// text.
					l_queueName = l_queueString.substring(0, l_index);
					l_waitIng = l_queueString.substring(l_index + 2, l_tail);
					l_waitIngs = l_waitIng.split(",");
					l_waitIndex = l_waitIngs[0].indexOf("=");
					l_queueValue = Integer.parseInt(l_waitIngs[0].substring(l_waitIndex + 1, l_waitIngs[0].length()));
					l_totalQueueValue += l_queueValue;

					l_info = StringHandler.format("{0}={1};", l_queueName, l_waitIng);
					l_queueInfo.append(l_info);
				}
			}
			// Null or empty queue text returns "", and writePerformanceInfo then leaves the queue
			// line out.
			String l_value = StringHandler.format("<item type=\"Queue\" totQueVl=\"{0}\" info=\"{1}\" />",
					String.valueOf(l_totalQueueValue), l_queueInfo.toString());
			l_sb.append("\t\t\t" + l_value + "\r\n");
		}
		return l_sb.toString();
	}

	/**
	 * Returns two lines for one application: a Thread item with the count and every name=state
	 * pair, and a WorkingThread item mapping each WORKING thread to its method info. Both are
	 * empty only when the state text is null or empty, in which case the list itself is empty.
	 */
	private List<String> getApplicationThreadInfo(String p_appName, PerformanceAttribute p_performanceAttr) {
		List<String> resultList = new ArrayList<String>();
		StringBuilder l_sb = new StringBuilder();
		StringBuilder eqpThreadMappingInfoResult = new StringBuilder();
		String l_threadStatus = this.controlManager.getApplicationThreadState(p_appName, true);
		String l_threadCount = this.controlManager.getApplicationThreadCount(p_appName, true);
		HashMap<String, Object> appperformanceMap = p_performanceAttr.getApplicationPerformance();
		ApplicationPerformance appPerformance = null;

		if (appperformanceMap != null) {
			appPerformance = (ApplicationPerformance) p_performanceAttr.getApplicationPerformance().get(p_appName);
		}

		if (l_threadStatus != null && !"".equals(l_threadStatus)) {
			String[] l_threads = l_threadStatus.split(";");

			StringBuilder l_threadInfo = new StringBuilder();
			StringBuilder eqpThreadMappingInfo = new StringBuilder();

			String l_threadString = null;
			String l_threadName = null;
			String l_status = null;
			String l_info = null;
			String eqpThreadMappingInfoStr = null;

			int l_index = -1;

			Map<String, String> appEqpThreadMethodInfos = null;

			if (appPerformance != null) {
				appEqpThreadMethodInfos = appPerformance.getEqpThreadMethodInfos();
			}

			// Each entry must contain "=", which separates the thread name from its state.
			for (int i = 0; i < l_threads.length; i++) {
				l_threadString = l_threads[i];

				l_index = l_threadString.indexOf("=");
				// get the thread name
				l_threadName = l_threadString.substring(0, l_index);
				l_status = l_threadString.substring(l_index + 1, l_threadString.length());

				// Method info is keyed by the name after the first "]". For "[APP1]T1=WORKING" the
				// key is "T1"; a name with no "]" gives index -1 + 1 = 0, so the whole name is
				// used.
				if ("WORKING".equals(l_status) && appEqpThreadMethodInfos != null) {
					String eqpthreadMethodValue = appEqpThreadMethodInfos.get(l_threadName.substring(l_threadName.indexOf(']') + 1));
					String threadNameOnly = l_threadName.substring(l_threadName.indexOf(']') + 1);
					eqpThreadMappingInfoStr = StringHandler.format("{0}={1};", threadNameOnly, eqpthreadMethodValue);
					eqpThreadMappingInfo.append(eqpThreadMappingInfoStr);
				}

				l_info = StringHandler.format("{0}={1};", l_threadName, l_status);
				l_threadInfo.append(l_info);
			}

			// cnt comes from the control manager's thread count, not from the number of entries
			// parsed here.
			String l_value = StringHandler.format("<item type=\"Thread\" cnt=\"{0}\" info=\"{1}\" />",
					String.valueOf(l_threadCount), l_threadInfo.toString());
			l_sb.append("\t\t\t" + l_value + "\r\n");

			String eqpThreadValue = StringHandler.format("<item type=\"WorkingThread\" info=\"{0}\" />",
					eqpThreadMappingInfo.toString());
			eqpThreadMappingInfoResult.append("\t\t\t");
			eqpThreadMappingInfoResult.append(eqpThreadValue);
			eqpThreadMappingInfoResult.append("\r\n");
			// The Thread line is added first and the WorkingThread line second;
			// writePerformanceInfo relies on this order.
			resultList.add(l_sb.toString());
			resultList.add(eqpThreadMappingInfoResult.toString());
		}
		return resultList;
	}

	/**
	 * Writes the raw pool size text into a Cache item, without the parsing done by
	 * getApplicationPoolSize(String).
	 */
	private String getCacheInfo(String p_appName) {
		StringBuilder l_sb = new StringBuilder();
		String l_cachedSize = this.controlManager.getApplicationPoolSize(p_appName);

		if (l_cachedSize != null && !"".equals(l_cachedSize)) {
			String l_value = StringHandler.format("<item type=\"Cache\" vl=\"{0}\" />", l_cachedSize);
			l_sb.append("\t\t\t" + l_value + "\r\n");
		}
		return l_sb.toString();
	}

	/**
	 * Casts the control manager's application performance to a String-keyed HashMap; the cast is
	 * unchecked.
	 */
	@SuppressWarnings("unchecked")
	public HashMap<String, Object> getApplicationPerformanceInfo() {
		HashMap<String, Object> l_result = null;

		l_result = (HashMap<String, Object>) this.controlManager.getApplicationPerformance();

		return l_result;
	}

	/**
	 * Same unchecked cast for the connectivity performance map.
	 */
	@SuppressWarnings("unchecked")
	public HashMap<String, ConnectivityPerformance> getConnectivityPerformanceInfo() {
		HashMap<String, ConnectivityPerformance> l_result = null;

		l_result = (HashMap<String, ConnectivityPerformance>) this.controlManager.getConnectivityPerformance();

		return l_result;
	}

	/**
	 * Copies the current custom performance entries into a new map, so later additions or removals
	 * in the CustomPerformance map do not change this snapshot's keys; the values themselves are
	 * shared.
	 */
	public HashMap<String, Object> getCustomPerformanceInfo() {
		HashMap<String, Object> l_result = new HashMap<String, Object>();
		l_result.putAll(CustomPerformance.getInstance().getCustomPerformance());
		return l_result;
	}

	/**
	 * The attribute created in the constructor; TCheckStatus builds its own attributes instead of
	 * updating this one.
	 */
	public PerformanceAttribute getPerformanceAttribute() {
		return performanceAttribute;
	}

	/**
	 * Builds one attribute from the three live sources; the copy methods decide how deeply values
	 * are copied.
	 */
	private PerformanceAttribute mergePerformances() {
		PerformanceAttribute l_performanceAttribute = new PerformanceAttribute();

		HashMap<String, Object> l_appPerformance = getApplicationPerformanceInfo();
		HashMap<String, ConnectivityPerformance> l_conPerformance = this.getConnectivityPerformanceInfo();
		HashMap<String, Object> l_customPerformance = getCustomPerformanceInfo();

		l_performanceAttribute.copyApplicationPerformance(l_appPerformance);
		l_performanceAttribute.copyConnectivityPerformance(l_conPerformance);
		l_performanceAttribute.copyCustomPerformance(l_customPerformance);

		return l_performanceAttribute;
	}

	/**
	 * Folds source into new for applications, connectivity and custom data, in that order; each
	 * step leaves the result in p_newPerformanceAttr, which the caller writes.
	 */
	private void addPerformanceInfo(PerformanceAttribute p_sourcePerformanceAttr, PerformanceAttribute p_newPerformanceAttr) {
		this.addApplicationPerformanceInfo(p_sourcePerformanceAttr, p_newPerformanceAttr);

		this.addConnectivityPerformanceInfo(p_sourcePerformanceAttr, p_newPerformanceAttr);

		this.addCustomPerformanceInfo(p_sourcePerformanceAttr, p_newPerformanceAttr);
	}

	/**
	 * Three cases. When the source has no map, the new map is adopted into the source,
	 * accumulated, given live queue, pool, thread count and thread state per application, and
	 * shared back to new. Otherwise new is accumulated, and either takes the source entries when
	 * it has none, or merges per application.
	 */
	@SuppressWarnings("unchecked")
	private void addApplicationPerformanceInfo(PerformanceAttribute p_sourcePerformanceAttr, PerformanceAttribute p_newPerformanceAttr) {
		HashMap<String, Object> l_source = p_sourcePerformanceAttr.getApplicationPerformance();
		HashMap<String, Object> l_new = null;

		String l_appName = null;
		String[] l_appNames = null;
		ApplicationPerformance l_performance = null;
		ApplicationPerformance l_newPerformance = null;

		HashMap<String, Object> l_applicationPerformances;
		// "First check" case; TCheckStatus passes a fresh source every cycle, so whether this
		// branch runs depends on what a fresh PerformanceAttribute returns.
		if (l_source == null) {
			// first check
			l_new = p_newPerformanceAttr.getApplicationPerformance();
			if (l_new != null) {
				p_sourcePerformanceAttr.setApplicationPerformance(l_new);
				p_sourcePerformanceAttr.accumulateApplicationPerformance();

				l_applicationPerformances = p_sourcePerformanceAttr.getApplicationPerformance();
				l_appNames = new String[l_applicationPerformances.keySet().size()];
				l_appNames = l_applicationPerformances.keySet().toArray(l_appNames);

				for (int i = 0; i < l_appNames.length; i++) {
					l_appName = l_appNames[i];
					l_performance = (ApplicationPerformance) l_applicationPerformances.get(l_appName);
					l_performance.setQueueSize(this.controlManager.getApplicationQueueSize(l_appName));
					l_performance.setPoolSize(this.controlManager.getApplicationPoolSize(l_appName));
					l_performance.setThreadCount(this.controlManager.getApplicationThreadCount(l_appName, true));
					l_performance.setThreadStatus(this.controlManager.getApplicationThreadState(l_appName, true));
				}

				// Source and new end up holding the same map object, so later changes through
				// either attribute are visible in both.
				p_newPerformanceAttr.setApplicationPerformance(p_sourcePerformanceAttr.getApplicationPerformance());
			}
		} else {
			l_appNames = new String[l_source.keySet().size()];
			l_appNames = l_source.keySet().toArray(l_appNames);
			// Accumulation runs on the new data before merging, so the source totals are added to
			// values that are already accumulated.
			p_newPerformanceAttr.accumulateApplicationPerformance();
			l_new = p_newPerformanceAttr.getApplicationPerformance();
			// No new application data: the source entries are reused as they are, marked with
			// setTotalInfo(false), and given fresh live statistics.
			if (l_new == null) {
				for (int i = 0; i < l_appNames.length; i++) {
					l_appName = l_appNames[i];
					l_performance = (ApplicationPerformance) l_source.get(l_appName);
					l_performance.setTotalInfo(false);
					l_performance.setQueueSize(this.controlManager.getApplicationQueueSize(l_appName));
					l_performance.setPoolSize(this.controlManager.getApplicationPoolSize(l_appName));
					l_performance.setThreadCount(this.controlManager.getApplicationThreadCount(l_appName, true));
					l_performance.setThreadStatus(this.controlManager.getApplicationThreadState(l_appName, true));
				}
				p_newPerformanceAttr.setApplicationPerformance(l_source);
			} else {
				// Per application: an entry present in both absorbs the source values; an entry
				// only in the source is copied in with setTotalInfo(false). Pool size is refreshed
				// in neither path.
				for (int i = 0; i < l_appNames.length; i++) {
					l_appName = l_appNames[i];
					l_performance = (ApplicationPerformance) l_source.get(l_appName);
					l_newPerformance = (ApplicationPerformance) l_new.get(l_appName);
					// Applications only present in the new map keep the values from accumulation
					// and get no refreshed queue or thread figures here.
					if (l_newPerformance != null) {
						l_newPerformance.addPerformanceInfo(l_performance);
						l_newPerformance.setQueueSize(this.controlManager.getApplicationQueueSize(l_appName));
						l_newPerformance.setThreadCount(this.controlManager.getApplicationThreadCount(l_appName, true));
						l_newPerformance.setThreadStatus(this.controlManager.getApplicationThreadState(l_appName, true));
					} else {
						// A carried-over source entry becomes part of the new map by reference,
						// not as a copy.
						l_performance.setTotalInfo(false);
						l_performance.setQueueSize(this.controlManager.getApplicationQueueSize(l_appName));
						l_performance.setThreadCount(this.controlManager.getApplicationThreadCount(l_appName, true));
						l_performance.setThreadStatus(this.controlManager.getApplicationThreadState(l_appName, true));
						l_new.put(l_appName, l_performance);
					}
				}
			}
		}

	}

	/**
	 * Same three-way fold as for applications, but for connectivity; when new has no map, an empty
	 * one is created so carried-over entries always have a place to go.
	 */
	@SuppressWarnings("unchecked")
	private void addConnectivityPerformanceInfo(PerformanceAttribute p_sourcePerformanceAttr, PerformanceAttribute p_newPerformanceAttr) {
		HashMap<String, ConnectivityPerformance> l_source = (HashMap<String, ConnectivityPerformance>) p_sourcePerformanceAttr.getConnectivityPerformance();
		HashMap<String, ConnectivityPerformance> l_new = null;

		String l_conName = null;
		String[] l_conNames = null;
		ConnectivityPerformance l_performance = null;
		ConnectivityPerformance l_newPerformance = null;

		// First check: source adopts the new map and accumulates it, and new then shares the
		// source's map.
		if (l_source == null) {
			// first check
			l_new = (HashMap<String, ConnectivityPerformance>) p_newPerformanceAttr.getConnectivityPerformance();
			if (l_new != null) {
				p_sourcePerformanceAttr.setConnectivityPerformance(l_new);
				p_sourcePerformanceAttr.accumulateConnectivityPerformance();
				p_newPerformanceAttr.setConnectivityPerformance(p_sourcePerformanceAttr.getConnectivityPerformance());
			}
		} else {
			l_conNames = new String[l_source.keySet().size()];
			l_conNames = l_source.keySet().toArray(l_conNames);
			p_newPerformanceAttr.accumulateConnectivityPerformance();
			l_new = (HashMap<String, ConnectivityPerformance>) p_newPerformanceAttr.getConnectivityPerformance();
			if (l_new == null) {
				// The created map is attached to the new attribute before entries are added, so
				// the puts below reach the attribute.
				l_new = new HashMap<String, ConnectivityPerformance>();
				p_newPerformanceAttr.setConnectivityPerformance(l_new);
			}

			for (int i = 0; i < l_conNames.length; i++) {
				l_conName = l_conNames[i];
				l_performance = (ConnectivityPerformance) l_source.get(l_conName);
				l_newPerformance = (ConnectivityPerformance) l_new.get(l_conName);
				// A connectivity present in both absorbs the source values; one only in the source
				// is moved in after setTotalInfo.
				if (l_newPerformance != null) {
					l_newPerformance.addPerformanceInfo(l_performance);
				} else {
					l_performance.setTotalInfo();
					l_new.put(l_conName, l_performance);
				}
			}
		}
	}

	/**
	 * Fold for custom attributes. First check marks the totals with true. A new set that is empty
	 * reuses the source marked false. Otherwise new is accumulated and each source attribute is
	 * merged by key or carried over.
	 */
	@SuppressWarnings("unchecked")
	private void addCustomPerformanceInfo(PerformanceAttribute p_sourcePerformanceAttr, PerformanceAttribute p_newPerformanceAttr) {
		HashMap<String, Object> l_source = p_sourcePerformanceAttr.getCustomPerformance();
		HashMap<String, Object> l_new = null;

		String l_key = null;
		String[] l_keys = null;

		CustomAttribute l_attr = null;
		CustomAttribute l_newAttr = null;

		if (l_source == null) {
			// first check
			l_new = p_newPerformanceAttr.getCustomPerformance();
			if (l_new != null) {
				p_sourcePerformanceAttr.setCustomPerformance(l_new);
				p_sourcePerformanceAttr.accumulateCustomPerformance();

				// The total-info flag is set to true only in this first-check path; reusing the
				// source sets it to false.
				p_sourcePerformanceAttr.setCustomPerformanceTotalInfo(true);

				p_newPerformanceAttr.setCustomPerformance(p_sourcePerformanceAttr.getCustomPerformance());
			}
		} else {
			l_keys = new String[l_source.keySet().size()];
			l_keys = l_source.keySet().toArray(l_keys);

			l_new = p_newPerformanceAttr.getCustomPerformance();
			// A null or empty new map counts as "no new data", so the source map is taken as is.
			if (l_new == null || l_new.size() == 0) {
				p_newPerformanceAttr.setCustomPerformance(l_source);
				p_newPerformanceAttr.setCustomPerformanceTotalInfo(false);
			} else {
				p_newPerformanceAttr.accumulateCustomPerformance();
				l_new = p_newPerformanceAttr.getCustomPerformance();

				for (int i = 0; i < l_keys.length; i++) {
					l_key = l_keys[i];
					l_attr = (CustomAttribute) l_source.get(l_key);
					l_newAttr = (CustomAttribute) l_new.get(l_key);
					// Matching keys combine through addPerformance; keys only in the source are
					// added by reference.
					if (l_newAttr != null) {
						l_newAttr.addPerformance(l_attr);
					} else {
						l_new.put(l_key, l_attr);
					}
				}
				// The merged map is set again explicitly, even though the puts above already
				// changed the map in place.
				p_newPerformanceAttr.setCustomPerformance(l_new);
			}
		}
	}

	/**
	 * Delivery of a trace to one client subject is left to the control manager.
	 */
	private void sendPerformance(String p_clientSubject, String p_result) {
		this.controlManager.sendPerformance(p_clientSubject, p_result);
	}

	/**
	 * Builds one DAS2 element per configured DAS, sorted by name: pool counts, wait statistics,
	 * connection creation times, DB host info and last-use times. An exception logs and ends the
	 * loop, keeping the elements already built and still closing the DataAccessServices element.
	 */
	@SuppressWarnings("unchecked")
	private String getDasStatusInfo() {
		StringBuilder l_result = new StringBuilder();
		l_result.append("\t<DataAccessServices>\r\n");

		try {

			List<String> dasInfoKeySet = new ArrayList<String>(this.dasInfo.keySet());
			Collections.sort(dasInfoKeySet, new CustomComparator());

			for (String currentKey : dasInfoKeySet) {
				DASConfig l_config = (DASConfig)this.dasInfo.get(currentKey);
				String l_dasName = l_config.getName();
				int l_created = DAS2.getCurrentPooledConnectionCount(l_dasName);
				int l_available = DAS2.getCurrentAvailableConnectionCount(l_dasName);
				int l_used = l_created - l_available;
				HashMap<String, HashMap<String, Long>> l_waitedTimes = DAS2.getConnectionMonitoringInfo(l_dasName);
				// DB host info is only available in DAS2 versions that provide it, so it is looked up reflectively
				Map<String, Map<String, String>> dbHostInfoMap = new HashMap<String, Map<String, String>>();
				// Looked up again for every DAS, so a missing method is logged once per DAS per
				// trace.
				Method getDBHostInfoMethod = null;

				try {
					getDBHostInfoMethod = DAS2.class.getDeclaredMethod("getConnectionDatabaseHostInfo", String.class);
				} catch (NoSuchMethodException e) {
					writeLog("getDasStatusInfo", "DAS2 does not have getConnectionDatabaseHostInfo method. Please check DAS2 version", (short) 10);
				}

				if (getDBHostInfoMethod != null) {
					dbHostInfoMap = (Map<String, Map<String, String>>) getDBHostInfoMethod.invoke(this, l_dasName);
				}

				// Sorting by createdTime
				Map<Long, String> timeHashkeyMap = new HashMap<Long, String>();

				// Connections are ordered by createdTime through a map keyed by that time;
				// connections sharing the same createdTime fall on one key, so only the last one
				// put stays in the ordered list.
				for (Entry<String, HashMap<String, Long>> tempEntry : l_waitedTimes.entrySet()) {
					timeHashkeyMap.put(tempEntry.getValue().get("createdTime"), tempEntry.getKey());
				}

				List<Long> sortedTimeValuesList = new ArrayList<Long>(timeHashkeyMap.keySet());

				Collections.sort(sortedTimeValuesList);

				List<String> sortedHashkeyList = new ArrayList<String>();

				for (Long tempTime : sortedTimeValuesList) {
					sortedHashkeyList.add(timeHashkeyMap.get(tempTime));
				}

				String[] l_keys = new String[sortedHashkeyList.size()];
				l_keys = sortedHashkeyList.toArray(l_keys);

				// Get Created Time
				StringBuilder l_sbCreatedTime = new StringBuilder();
				// dbHostInfo gets an entry only for connections with host data; lastUseInfo is
				// filled from the in-use and idle sets after the loop.
				StringBuilder dbHostInfo = new StringBuilder();
				StringBuilder lastUseInfo = new StringBuilder();

				SortedHashMap<TimeQueueItem> lastUseInfoUseItems = new SortedHashMap<TimeQueueItem>();
				SortedHashMap<TimeQueueItem> lastUseInfoIdleItems = new SortedHashMap<TimeQueueItem>();

				String l_time = null;
				String l_key = null;
				HashMap<String, Long> list = null;
				long l_waitedTimeAve = 0L;
				long l_waitedTimeMax = 0L;
				long l_waitedTimeTot = 0L;
				long l_waitedTimeCnt = 0L;
				long l_timeMax = 0L;
				long l_timeCnt = 0L;
				long l_timeTot = 0L;
				// Average wait is the running sum of totals divided by the running sum of counts.
				// For connections with total 300 and count 3, and total 100 and count 1, it is 400
				// / 4 = 100. A zero count gives 0. Max is the largest per-connection max.
				for (int j = 0; j < l_keys.length; j++) {
					l_key = l_keys[j];
					list = (HashMap<String, Long>) l_waitedTimes.get(l_key);
					l_time = DateHandler.getDateString(new Date(list.get("createdTime")), "yyyy-MM-dd HH:mm:ss.SSS");
					l_timeMax = list.get("waitedTimeMax").longValue();
					l_timeCnt = list.get("waitedTimeCnt").longValue();
					l_timeTot = list.get("waitedTimeTot").longValue();

					// isInUse 1 puts the connection in the in-use set, 0 in the idle set; a
					// missing value is logged and the connection appears in neither.
					Long isInUse = list.get("isInUse");
					if (isInUse == null) {
						writeLog("getDasStatusInfo", "DAS2 does not have lastUseElapsedTime and isInUse information. Please check DAS2 version", (short) 10);
					} else if (isInUse.longValue() == 1L) {
						lastUseInfoUseItems.put(new TimeQueueItem(l_key, list.get("lastUseElapsedTime"), null));
					} else if (isInUse.longValue() == 0L) {
						lastUseInfoIdleItems.put(new TimeQueueItem(l_key, list.get("lastUseElapsedTime"), null));
					}

					l_waitedTimeCnt += l_timeCnt;
					l_waitedTimeTot += l_timeTot;

					if (l_timeMax > l_waitedTimeMax) {
						l_waitedTimeMax = l_timeMax;
					}

					// Recomputed on every pass, so only the value after the last connection is
					// written.
					l_waitedTimeAve = (l_waitedTimeCnt == 0L ? 0L : l_waitedTimeTot / l_waitedTimeCnt);
					l_sbCreatedTime.append("[");
					l_sbCreatedTime.append(l_key);
					l_sbCreatedTime.append("=");
					l_sbCreatedTime.append(l_time);
					l_sbCreatedTime.append("]");

					if (j != l_keys.length - 1) {
						l_sbCreatedTime.append(";");
					}

					Map<String, String> tempDbHostInfo = dbHostInfoMap.get(l_key);

					if (tempDbHostInfo != null) {
						dbHostInfo.append("[");
						dbHostInfo.append(l_key);
						dbHostInfo.append("=");
						dbHostInfo.append(tempDbHostInfo.get("dbHostName"));
						dbHostInfo.append("=");
						dbHostInfo.append(tempDbHostInfo.get("dbHostAddress"));
						dbHostInfo.append("]");

						if (j != l_keys.length - 1) {
							dbHostInfo.append(";");
						}
					}
				}

				// In-use entries are written before idle ones, each as "[key=elapsedms=use];" or
				// "[key=elapsedms=idle];", using the items each set's peek returns.
				for (int i = 0; i < lastUseInfoUseItems.getCount(); i++) {
					TimeQueueItem tempItem = (TimeQueueItem) lastUseInfoUseItems.peek();
					lastUseInfo.append("[");
					lastUseInfo.append(tempItem.getKey());
					lastUseInfo.append("=");
					lastUseInfo.append(tempItem.getTime());
					lastUseInfo.append("ms=use];");
				}

				for (int i = 0; i < lastUseInfoIdleItems.getCount(); i++) {
					TimeQueueItem tempItem = (TimeQueueItem) lastUseInfoIdleItems.peek();
					lastUseInfo.append("[");
					lastUseInfo.append(tempItem.getKey());
					lastUseInfo.append("=");
					lastUseInfo.append(tempItem.getTime());
					lastUseInfo.append("ms=idle];");
				}

				// Drops the final ";" only when it comes after the last "]", for example
				// "[c1=120ms=use];" becomes "[c1=120ms=use]".
				int lastColIdx = lastUseInfo.lastIndexOf(";");

				if (lastColIdx > 0 && lastColIdx > lastUseInfo.lastIndexOf("]")) {
					lastUseInfo.deleteCharAt(lastColIdx);
				}

				// Example pool line: 10 created and 4 available give
				// vl="created=10#available=4#inused=6#waitedTimeAve=100#waitedTimeMax=250", using
				// "#" as separator.
				StringBuilder sbValue = new StringBuilder();
				sbValue.append("<DAS2 nm=\"");
				sbValue.append(l_dasName);
				sbValue.append("\">\r\n");
				sbValue.append("\t\t\t<item type=\"poolStatus\" vl=\"");
				sbValue.append("created=");
				sbValue.append(l_created);
				sbValue.append("#available=");
				sbValue.append(l_available);
				sbValue.append("#inused=");
				sbValue.append(l_used);
				sbValue.append("#waitedTimeAve=");
				sbValue.append(l_waitedTimeAve);
				sbValue.append("#waitedTimeMax=");
				sbValue.append(l_waitedTimeMax);
				sbValue.append("\" />\r\n");
				sbValue.append("\t\t\t<item type=\"createdTime\" vl=\"");
				sbValue.append(l_sbCreatedTime);
				sbValue.append("\" />\r\n");
				sbValue.append("\t\t\t<item type=\"dbHostInfo\" vl=\"");
				sbValue.append(dbHostInfo);
				sbValue.append("\" />\r\n");
				sbValue.append("\t\t\t<item type=\"lastUseInfo\" vl=\"");
				sbValue.append(lastUseInfo);
				sbValue.append("\" />\r\n");
				sbValue.append("\t\t</DAS2>");

				l_result.append("\t\t");
				l_result.append(sbValue);
				l_result.append("\r\n");
			}

		}

		catch (Exception e) {
			writeLog("getDasStatusInfo", StringHandler.getStackTrace(e), (short) 10);
		}

		l_result.append("\t</DataAccessServices>\r\n");
		return l_result.toString();
	}

	/**
	 * Subscribes a client to periodic traces. The service target must equal this framework's ID,
	 * and source becomes the client subject. An optional data element with name="target" names a
	 * member, and then the request counts only if it is this member. Duplicate keys are ignored.
	 */
	private void requestPerformance(Node p_node) {
		// An absolute path is used, so the selected node is the service element whatever node is
		// passed in.
		Node l_node = XmlReader.selectNode(p_node, "/service");
		String l_fid = XmlReader.selectAttribute(l_node, "target");
		String l_clientSubject = null;
		String l_key = null;

		// A missing target attribute makes this call throw; the outer execute turns that into a
		// NOTSUPPORT reply.
		if (l_fid.equals(FrameworkManagerService.getInstance().getFrameworkID())) {
			l_clientSubject = XmlReader.selectAttribute(l_node, "source");
			l_node = XmlReader.selectNode(p_node, "/service/method/data");
			String l_name = XmlReader.selectAttribute(l_node, "name");
			String l_mid = null;
			if (l_name != null && l_name.equals("target")) {
				l_mid = XmlReader.selectAttribute(l_node, "value");
			}

			// With no member named, the middle field of the key becomes "null" or "", and
			// stopPerformance builds the key the same way, so both requests must give the same
			// form.
			if (l_mid == null || l_mid.equals("")) {
				l_key = l_fid + ";" + l_mid + ";" + l_clientSubject;
				if (!this.requestList.contains(l_key)) {
					this.requestList.add(l_key);
				}
				this.isPerformanceRequest = true;
			} else {
				// A request naming another member is ignored without any reply or log.
				if (l_mid.equals(FrameworkManagerService.getInstance().getMemeberID())) {
					l_key = l_fid + ";" + l_mid + ";" + l_clientSubject;
					if (!this.requestList.contains(l_key)) {
						this.requestList.add(l_key);
					}
					this.isPerformanceRequest = true;
				}
			}

		}
	}

	/**
	 * Reverses requestPerformance for the same target, member and source; the key must match the
	 * registered one exactly to be removed.
	 */
	private void stopPerformance(Node p_node) {
		Node l_node = XmlReader.selectNode(p_node, "/service");
		String l_fid = XmlReader.selectAttribute(l_node, "target");
		String l_clientSubject = null;
		String l_key = null;

		if (l_fid.equals(FrameworkManagerService.getInstance().getFrameworkID())) {
			l_clientSubject = XmlReader.selectAttribute(l_node, "source");
			l_node = XmlReader.selectNode(p_node, "/service/method/data");
			String l_name = XmlReader.selectAttribute(l_node, "name");
			String l_mid = null;

			if (l_name != null && l_name.equals("target")) {
				l_mid = XmlReader.selectAttribute(l_node, "value");
			}

			// The key is built exactly as in requestPerformance, so a stop from another source
			// subject leaves the subscription in place.
			if (l_mid == null || l_mid.equals("")) {
				l_key = l_fid + ";" + l_mid + ";" + l_clientSubject;
				if (this.requestList.contains(l_key)) {
					this.requestList.remove(l_key);
				}
			} else {
				if (l_mid.equals(FrameworkManagerService.getInstance().getMemeberID())) {
					l_key = l_fid + ";" + l_mid + ";" + l_clientSubject;
					if (this.requestList.contains(l_key)) {
						this.requestList.remove(l_key);
					}
				}
			}

			// The send flag is cleared only when no subscribers remain, and only for a stop aimed
			// at this framework.
			if (this.requestList.size() == 0) {
				this.isPerformanceRequest = false;
			}
		}
	}

	/**
	 * Runs the library version check and returns its result map. CSV output defaults to true and
	 * the number of files kept to 10, and either can be overridden in the system config. Old files
	 * are pruned before the check, and the result list is then passed to updateLibVersionData.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Map<String, Object> checkLibVersion() {
		Map<String, Object> resultMap = new LinkedHashMap<String, Object>();

		String l_dirName = "verInfo";

		boolean isCsvOutput = true;
		String csvOutputStr = PeakPerformanceConfig.getInstance().getSystemConfig().get("DEFAULT.VERSION_CHECK_CSV_OUTPUT");
		if (csvOutputStr != null) {
			isCsvOutput = Boolean.parseBoolean(csvOutputStr);
		}

		int fileKeepCount = 10;
		String fileKeepCountStr = PeakPerformanceConfig.getInstance().getSystemConfig().get("DEFAULT.VERSION_CHECK_FILE_KEEP_COUNT");
		if (fileKeepCountStr != null) {
			// A value that is not a number throws NumberFormatException here, before any file is
			// touched.
			fileKeepCount = Integer.parseInt(fileKeepCountStr);
		}

		// Passes the verInfo directory, the "run_" prefix, a name built from the FID and MID
		// system properties, and the keep count to the pruning call.
		VersionManager.removePastVersionFile(l_dirName, "run_", System.getProperty("FID") + "_" + System.getProperty("MID"), fileKeepCount);

		// Fills resultMap and versionInfo under the keys defined at the top of the class; the list
		// entry is read back on the next line.
		VersionManager.checkList("1", isCsvOutput, this.versionInfo, resultMap);

		VersionManager.updateLibVersionData((ArrayList) resultMap.get(LIB_VERSION_INFO_MAP_KEY_LIST));

		return resultMap;
	}

	/**
	 * Returns the live map, not a copy, so callers see and can change the stored version data.
	 */
	public Map<String, VersionInfo> getVersionInfo() {
		return this.versionInfo;
	}

	/**
	 * These accessors call FrameworkManager.getInstance() each time rather than using the
	 * controlManager field set in the constructor.
	 */
	public String getRole() {
		return FrameworkManager.getInstance().getRole();
	}

	public long getDiffDBActTime() {
		return FrameworkManager.getInstance().getDiffDBActTime();
	}

	public long getDiffMessageAliveTime() {
		return FrameworkManager.getInstance().getDiffMessageAliveTime();
	}

	public Date getDBActTime() {
		return FrameworkManager.getInstance().getDBActTime();
	}

	public Date getMessageAliveTime() {
		return FrameworkManager.getInstance().getMessageAliveTime();
	}

	public String getServerIP() {
		return FrameworkManager.getInstance().getServerIP();
	}

	/**
	 * Returns the lowercase hex MD5 of the string, using the platform default charset for the
	 * bytes. Adding 0x100 and dropping the first digit keeps two digits per byte: 0x0a gives 266,
	 * "10a", then "0a". On failure it returns null, which writePerformanceInfo writes as
	 * md5hash="null".
	 */
	private String getMD5(String p_input) {
		String md5Str = null;
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(p_input.getBytes());
			byte[] byteData = messageDigest.digest();

			StringBuilder strBuilder = new StringBuilder();

			for (int i = 0; i < byteData.length; i++) {
				// Masking with 0xff first turns negative bytes into 0 to 255, so -1 gives ff
				// instead of a negative number.
				strBuilder.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
			}

			md5Str = strBuilder.toString();

		} catch (Exception e) {
			writeLog("getMD5", StringHandler.getStackTrace(e), (short) 10);
		}

		return md5Str;
	}

}
