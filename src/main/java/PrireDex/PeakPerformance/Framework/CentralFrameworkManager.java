/*
 * Central control manager for one framework member in an active/standby cluster. It loads and
 * starts connectivities, applications and context services, then hands control to a clustering
 * manager that decides whether this member starts as ACTIVE or STANDBY. Control messages arrive as
 * XML or byte strings through the public execute methods. They are mapped to short keys and
 * dispatched to handlers for switchover, role-over, failover, configuration checkout and refresh,
 * and maintenance of applications, connectivities and loggers. Switchover drains connectivities,
 * services, framework queues and applications on worker threads. Those threads share work lists
 * guarded by one lock object, and the peer member is kept informed through clustering messages.
 */
package PrireDex.PeakPerformance.Framework;

import PrireDex.PeakPerformance.API.DefaultObjectMessage;
import PrireDex.PeakPerformance.API.PeakPerformanceMessage;
import PrireDex.PeakPerformance.API.RequiredContextService;
import PrireDex.PeakPerformance.Application.ClusteringRepository;
import PrireDex.PeakPerformance.Application.IApplicationFactory;
import PrireDex.PeakPerformance.Application.IInterfaceProvider;
import PrireDex.PeakPerformance.Application.IModelProvider;
import PrireDex.PeakPerformance.Application.IWorkflowController;
import PrireDex.PeakPerformance.Connectivity.AbstractConnectivity;
import PrireDex.PeakPerformance.Connectivity.AbstractSystemConnectivity;
import PrireDex.PeakPerformance.ContextService.ApplicationService;
import PrireDex.PeakPerformance.ContextService.DataParsingService;
import PrireDex.PeakPerformance.ContextService.ServiceDispatcher;
import PrireDex.PeakPerformance.DAS2.DBHandler.DAS2;
import PrireDex.PeakPerformance.DMI.GenericInterfaceProviderInitializer;
import PrireDex.PeakPerformance.DatabaseSupport.QueryManager;
import PrireDex.PeakPerformance.Exception.ConfigNotFoundException;
import PrireDex.PeakPerformance.Exception.PeakPerformanceException;
import PrireDex.PeakPerformance.FWG.Connectivity.FWGSocketSender;
import PrireDex.PeakPerformance.FWG.FWGManager;
import PrireDex.PeakPerformance.FWG.Message.FWGMessage;
import PrireDex.PeakPerformance.Framework.Application.AbstractWorkerFactory;
import PrireDex.PeakPerformance.Framework.Application.ApplicationContainer;
import PrireDex.PeakPerformance.Framework.Application.ApplicationDispatcher;
import PrireDex.PeakPerformance.Framework.Application.IModelProviderContainer;
import PrireDex.PeakPerformance.Framework.Config.ApplicationConfig;
import PrireDex.PeakPerformance.Framework.Config.ConnectivityConfig;
import PrireDex.PeakPerformance.Framework.Config.FWGConfig;
import PrireDex.PeakPerformance.Framework.Config.LoggerConfig;
import PrireDex.PeakPerformance.Framework.Config.PeakPerformanceConfig;
import PrireDex.PeakPerformance.Framework.Config.SystemConfig;
import PrireDex.PeakPerformance.Framework.Workflow.ICodeProvider;
import PrireDex.PeakPerformance.Framework.Workflow.OracleCodeProvider;
import PrireDex.PeakPerformance.Framework.Workflow.WorkflowManager;
import PrireDex.PeakPerformance.Message.AbstractMessageHandler;
import PrireDex.PeakPerformance.Message.EquipmentModel;
import PrireDex.PeakPerformance.Message.IMessageHandler;
import PrireDex.PeakPerformance.Message.InnerQueue;
import PrireDex.PeakPerformance.Message.InnerQueueItem;
import PrireDex.PeakPerformance.Message.Scheduler;
import PrireDex.PeakPerformance.Message.VersionInfo;
import PrireDex.PeakPerformance.Monitoring.ConnectivityPerformance;
import PrireDex.PeakPerformance.SystemMessage.API.ActiveChange;
import PrireDex.PeakPerformance.SystemMessage.API.ApplyConfig;
import PrireDex.PeakPerformance.SystemMessage.API.ApplySwitchOverConfig;
import PrireDex.PeakPerformance.SystemMessage.API.CancelCheckout;
import PrireDex.PeakPerformance.SystemMessage.API.CheckInConfig;
import PrireDex.PeakPerformance.SystemMessage.API.CheckoutConfig;
import PrireDex.PeakPerformance.SystemMessage.API.ClearApplicationQueue;
import PrireDex.PeakPerformance.SystemMessage.API.CompleteAppManager;
import PrireDex.PeakPerformance.SystemMessage.API.CompleteTakeOver;
import PrireDex.PeakPerformance.SystemMessage.API.DoSync;
import PrireDex.PeakPerformance.SystemMessage.API.ForceSystemDown;
import PrireDex.PeakPerformance.SystemMessage.API.MaintenanceApplication;
import PrireDex.PeakPerformance.SystemMessage.API.MaintenanceConnectivity;
import PrireDex.PeakPerformance.SystemMessage.API.MaintenanceLogger;
import PrireDex.PeakPerformance.SystemMessage.API.OpenConfig;
import PrireDex.PeakPerformance.SystemMessage.API.RefreshConfig;
import PrireDex.PeakPerformance.SystemMessage.API.RefreshThread;
import PrireDex.PeakPerformance.SystemMessage.API.RequestSync;
import PrireDex.PeakPerformance.SystemMessage.API.StandbyChange;
import PrireDex.PeakPerformance.SystemMessage.API.StartAppManager;
import PrireDex.PeakPerformance.SystemMessage.API.SystemDown;
import PrireDex.PeakPerformance.SystemMessage.API.SystemTakeOver;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.Collections.CollectionHelper;
import PrireDex.PeakPerformance.Utility.CompressHandler;
import PrireDex.PeakPerformance.Utility.DateHandler;
import PrireDex.PeakPerformance.Utility.Logger.LogExecuter;
import PrireDex.PeakPerformance.Utility.StringHandler;
import PrireDex.PeakPerformance.Utility.Thread.IWorkerFactory;
import PrireDex.PeakPerformance.Utility.Thread.ThreadStart;
import PrireDex.PeakPerformance.Utility.Xml.XmlReader;
import PrireDex.PeakPerformance.Utility.Xml.XmlTextWriter;

import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Process-wide singleton obtained through getInstance. It keeps the member's role, the
 * connectivity map, the dispatchers and the switchover flags, and most public methods read or
 * change that shared state.
 */
public class CentralFrameworkManager extends AbstractControlManager {
	/**
	 * Lazily created single instance; getInstance is the only writer.
	 */
	private static CentralFrameworkManager centralFrameworkManager = null;

	/**
	 * Returned by getMethod and getCommand for any name missing from their tables, so an unknown
	 * name falls into the default branch of the dispatching switch and yields no reply.
	 */
	private static final short DEFAULT_METHOD_KEY = 0;

	/**
	 * Keys for control methods. listMethod maps message method names to these values, and the
	 * private execute(short, Node) switches on the same numbers written as literals, so a key
	 * changed here must also be changed there.
	 */
	private static final short SYSTEM_DOWN_KEY = 1;
	private static final short TAKE_OVER_KEY = 2;
	private static final short SYSTEM_ON_KEY = 3;
	private static final short START_APP_MANAGER_KEY = 4;
	private static final short COMPLETE_APP_MANAGER_KEY = 5;
	private static final short COMPLETE_TAKE_OVER_KEY = 6;
	private static final short FORCE_SYSTEM_DOWN_KEY = 7;
	private static final short START_SERVER_KEY = 11;
	private static final short AGENT_ACTIVE_KEY = 12;
	private static final short AGENT_STANDBY_KEY = 13;

	/**
	 * Sync, cancel and context-refresh keys, dispatched the same way as the keys above.
	 */
	private static final short REQUEST_SYNC_KEY = 21;
	private static final short DO_SYNC_KEY = 22;
	private static final short CANCEL_TAKEOVER_KEY = 33;
	private static final short REFRESH_CONTEXT_SERVICE_KEY = 41;

	/**
	 * Configuration management keys (open, checkout, checkin, cancel checkout, apply) handled by
	 * execute(short, Node).
	 */
	private static final short OPEN_CONFIG_KEY = 101;
	private static final short CHECKOUT_CONFIG_KEY = 102;
	private static final short CHECKIN_CONFIG_KEY = 103;
	private static final short CANCEL_CHECKOUT_KEY = 104;
	private static final short APPLY_CONFIG_KEY = 105;
	private static final short MAINT_APP_KEY = 121;
	private static final short MAINT_CONN_KEY = 131;

	/**
	 * Logger maintenance key; RELOAD_LOGGER_KEY is registered in listMethod, but the dispatching
	 * switch has no case for 100, so a RELOADLOGGER message returns null.
	 */
	private static final short MAINT_LOGGER_KEY = 141;
	private static final short RELOAD_LOGGER_KEY = 100;

	/**
	 * Maintenance command keys looked up through listCommand by getCommand; LOAD to STOP serve
	 * applications and connectivities, OPEN, CLOSE and REFRESH serve loggers.
	 */
	private static final short LOAD_KEY = 10;
	private static final short UNLOAD_KEY = 20;
	private static final short START_KEY = 30;
	private static final short STOP_KEY = 40;
	private static final short OPEN_KEY = 110;
	private static final short CLOSE_KEY = 120;
	private static final short REFRESH_KEY = 130;

	private static final short REFRESH_CONFIG_KEY = 106;

	/**
	 * Keys of the map passed to PeakPerformanceConfig.refreshConfig; refreshConfig(Node) builds
	 * the map with the same values written as literals.
	 */
	public static final short REFRESH_CONFIG_DATA_LOGGER = 1061;
	public static final short REFRESH_CONFIG_DATA_EQUIPMENT = 1062;
	public static final short REFRESH_CONFIG_DATA_MONITORING = 1063;
	public static final short REFRESH_CONFIG_DATA_SCHEDULER = 1064;
	public static final short REFRESH_CONFIG_DATA_PERFORMANCE = 1065;
	public static final short REFRESH_CONFIG_DATA_FWG = 1066;

	/**
	 * Keys for queue clearing, thread refresh and switchover configuration.
	 */
	private static final short CLEAR_APPLICATION_QUEUE_KEY = 210;
	private static final short REFRESH_THREAD_KEY = 211;

	private static final short APPLY_SWITCHOVER_CONFIG_KEY = 310;
	private static final short CHECK_STANDBY_ALIVE_KEY = 320;
	private static final short SWITCHOVER_KEY = 401;

	private static final short REFRESH_MONITOR_INFO_KEY = 402;

	/**
	 * Command words as they appear in maintenance messages; getCommand matches them exactly, so
	 * callers upper-case the text first.
	 */
	private static final String LOAD_PRI = "LOAD";
	private static final String UNLOAD_PRI = "UNLOAD";
	private static final String START_PRI = "START";
	private static final String STOP_PRI = "STOP";
	private static final String OPEN_PRI = "OPEN";
	private static final String CLOSE_PRI = "CLOSE";
	private static final String REFRESH_PRI = "REFRESH";
	private static final String CLEAR_APPLICATION_QUEUE_PRI = "CLEARAPPLICATIONQUEUE";
	private static final String REFRESH_THREAD_PRI = "REFRESHTHREAD";

	private static final String APPLY_SWITCHOVER_CONFIG_PRI = "APPLYSWITCHOVERCONFIG";
	/**
	 * Matched exactly as spelled, so a message must carry this same text to reach the
	 * standby-alive check.
	 */
	private static final String CHECK_STANDBY_ALIVE_PRI = "CHECKSTANBYALIVE";
	public static final String FORCE_SYSTEM_DOWN_REASON_ID_STOP_ONLY = "STOP_ONLY";

	/**
	 * Public aliases of the private command words, used as the keys of listMethod and listCommand.
	 */
	public static final String LOAD = LOAD_PRI;
	public static final String UNLOAD = UNLOAD_PRI;
	public static final String START = START_PRI;
	public static final String STOP = STOP_PRI;
	public static final String OPEN = OPEN_PRI;
	public static final String CLOSE = CLOSE_PRI;
	public static final String REFRESH = REFRESH_PRI;
	public static final String CLEAR_APPLICATION_QUEUE = CLEAR_APPLICATION_QUEUE_PRI;
	public static final String REFRESH_THREAD = REFRESH_THREAD_PRI;
	public static final String APPLY_SWITCHOVER_CONFIG = APPLY_SWITCHOVER_CONFIG_PRI;
	public static final String CHECK_STANDBY_ALIVE = CHECK_STANDBY_ALIVE_PRI;

	/**
	 * Created in initializeClusteringManager; most role and identity queries delegate to it, so
	 * those methods need initialize to have run first.
	 */
	private ClusteringManager clusteringManager = null;
	/**
	 * Connectivities by configured name; a name is present once its instance is created and is
	 * removed only by unloadConnectivity.
	 */
	private HashMap<String, AbstractConnectivity> connectors = null;
	/**
	 * Channel for messages to clients and supervisors; created and started by
	 * initializeSystemConnectivity and stopped during systemDown.
	 */
	private AbstractSystemConnectivity systemConnectivity = null;
	private LogExecuter log = LogExecuter.getInstance();
	private IApplicationFramework applicationFramework = null;
	private MonitoringManager monitoringManager = null;
	/**
	 * Role compared against the target of incoming control messages; starts as ACTIVE and changes
	 * only through setRole.
	 */
	private String role = "ACTIVE";
	/**
	 * Set by setApplicationManagerActive during takeover and cleared by cancelTakeOver,
	 * changeStandby and changeStandbyByNewfailover.
	 */
	private boolean appManagerActive = false;
	private XmlReader xmlReader = new XmlReader();

	private String loggerName = null;

	private ApplicationDispatcher appDispatcher = null;
	private SystemDispatcher systemDispatcher = null;
	private MonitorDispatcher monitorDispatcher = null;
	/**
	 * Method name to key table used by getMethod.
	 */
	private HashMap<String, Short> listMethod = null;
	/**
	 * Command word to key table used by getCommand.
	 */
	private HashMap<String, Short> listCommand = null;

	/**
	 * Guard that lets only one shutdown request pass; set through requestShutDown and cleared when
	 * a switchover is requested again, cancelled or turned back to standby.
	 */
	private boolean requestedShutDown = false;
	/**
	 * Copied from the sync flag of the SystemDown message that started a switchover or role-over;
	 * exposed through getRequestedSync.
	 */
	private boolean requestedSync = false;
	/**
	 * Local host address resolved in the constructor.
	 */
	private String myAddress = null;
	/**
	 * Guards the requestedShutDown test-and-set and the removal of work items from syncAppList and
	 * syncServiceList by the checker threads.
	 */
	private Object lockObj = new Object();
	/**
	 * Shared repository that doSync and doByteSync fill with sync data received for an application
	 * queue.
	 */
	private ClusteringRepository appMessage = ClusteringRepository.getInstance();
	/**
	 * Work list of application names; checkApplicationManager and checkRoleOverApplicationManager
	 * fill it, then each worker thread takes one name through getAppName.
	 */
	private List<String> syncAppList = null;
	/**
	 * Work list of service types filled by the service checks and consumed one type per worker
	 * thread through getServiceName.
	 */
	private List<RequiredContextService.ServiceType> syncServiceList = null;
	/**
	 * True from the moment a takeover request is sent to the standby until the start timer is
	 * reset or the takeover is cancelled; exposed through isSwitchOverReply.
	 */
	private boolean isSwitchOverReply = false;
	private Scheduler scheduler = null;
	/**
	 * Taken from the roleOver attribute of a SYSTEMDOWN message; selects the role-over path
	 * instead of switchover in method keys 1, 2 and 6.
	 */
	private boolean isRoleOver = false;
	/**
	 * Start time of the current takeover, written by processTakeOver and reported by
	 * processCompleteTakeOver; stays "-1" until a takeover happens.
	 */
	private String swtichoverStartTime = "-1";
	private FWGManager fwgManager = null;

	/**
	 * Last library version report from the monitoring manager; getFrameworkManifestVersion
	 * refreshes it on each call.
	 */
	private Map<String, Object> libVersionInfoMap = null;

	/**
	 * get CentralFrameworkManager instance
	 * 
	 * @return CentralFrameworkManager
	 */

	static synchronized CentralFrameworkManager getInstance() {
		if (centralFrameworkManager == null) {
			centralFrameworkManager = new CentralFrameworkManager();
		}
		return centralFrameworkManager;
	}

	private DataParsingService dataParsingService = null;
	private ServiceDispatcher serviceDispatcher = ServiceDispatcher.getInstance();
	private ApplicationService applicationService = null;
	/**
	 * Decided once in the constructor from SYSTEM.CONTEXT_SERVICE.ENABLE; when false,
	 * dataParsingService stays null and every context-service step is skipped.
	 */
	private boolean enabledContextService = true;

	/**
	 * Class file version numbers of Java 6 to Java 11, for comparison with the running JVM's
	 * version.
	 */
	public static final float JAVA_CLASS_VERSION_6 = 50.0f;
	public static final float JAVA_CLASS_VERSION_7 = 51.0f;
	public static final float JAVA_CLASS_VERSION_8 = 52.0f;
	public static final float JAVA_CLASS_VERSION_9 = 53.0f;
	public static final float JAVA_CLASS_VERSION_10 = 54.0f;
	public static final float JAVA_CLASS_VERSION_11 = 55.0f;
	/**
	 * Read from the java.class.version system property when the class is initialized, so a JVM
	 * running Java 8 yields 52.0.
	 */
	public static final float JAVA_CLASS_VERSION_CURRENT = Float.parseFloat(System.getProperty("java.class.version"));

	/**
	 * Builds the dispatchers before anything that uses them; the data parsing service needs the
	 * system and application dispatchers, so the order of these steps matters.
	 */
	private CentralFrameworkManager() {
		applicationService = new ApplicationService();

		appDispatcher = new ApplicationDispatcher();
		writeLog("CentralFrameworkManager", "Application Dispatcher was instanctiated.", (short) 10);

		systemDispatcher = new SystemDispatcher(1);
		writeLog("CentralFrameworkManager", "System Dispatcher was instanctiated.", (short) 10);

		monitorDispatcher = new MonitorDispatcher(1);
		writeLog("CentralFrameworkManager", "Monitor Dispatcher was instanctiated.", (short) 10);

		// Only the exact value "Y" enables context services; "y", "YES" or a missing property
		// leave them disabled.
		enabledContextService = "Y"
				.equals(PeakPerformanceConfig.getInstance().getProperty("SYSTEM.CONTEXT_SERVICE.ENABLE"));

		// The service dispatcher is initialized with the application service before the data
		// parsing service is built on top of both.
		if (enabledContextService) {
			serviceDispatcher.initialize(applicationService);
			dataParsingService = new DataParsingService(systemDispatcher, applicationService, serviceDispatcher,
					appDispatcher);
		}

		// Message method names accepted by execute; for example "DOSYNC" maps to 22 and
		// "SWITCHOVER" to 401.
		listMethod = new HashMap<>();
		listMethod.put("SYSTEMDOWN", SYSTEM_DOWN_KEY);
		listMethod.put("TAKEOVER", TAKE_OVER_KEY);
		listMethod.put("SYSTEMON", SYSTEM_ON_KEY);
		listMethod.put("STARTAPPMANAGER", START_APP_MANAGER_KEY);
		listMethod.put("COMPLETEAPPMANAGER", COMPLETE_APP_MANAGER_KEY);
		listMethod.put("COMPLETETAKEOVER", COMPLETE_TAKE_OVER_KEY);
		listMethod.put("STARTSERVER", START_SERVER_KEY);
		listMethod.put("AGENTACTIVE", AGENT_ACTIVE_KEY);
		listMethod.put("AGENTSTANDBY", AGENT_STANDBY_KEY);
		listMethod.put("REQUESTSYNC", REQUEST_SYNC_KEY);
		listMethod.put("DOSYNC", DO_SYNC_KEY);
		listMethod.put("FORCESYSTEMDOWN", FORCE_SYSTEM_DOWN_KEY);
		listMethod.put("CANCELSWITCHOVER", CANCEL_TAKEOVER_KEY);
		listMethod.put("REFRESHCONTEXTSERVICE", REFRESH_CONTEXT_SERVICE_KEY);
		listMethod.put("OPENCONFIG", OPEN_CONFIG_KEY);
		listMethod.put("CHECKOUTCONFIG", CHECKOUT_CONFIG_KEY);
		listMethod.put("CHECKINCONFIG", CHECKIN_CONFIG_KEY);
		listMethod.put("CANCELCHECKOUT", CANCEL_CHECKOUT_KEY);
		listMethod.put("APPLYCONFIG", APPLY_CONFIG_KEY);
		listMethod.put("REFRESHCONFIG", REFRESH_CONFIG_KEY);
		listMethod.put("MAINTENANCEAPP", MAINT_APP_KEY);
		listMethod.put("MAINTENANCECONN", MAINT_CONN_KEY);
		listMethod.put("MAINTENANCELOGGER", MAINT_LOGGER_KEY);
		listMethod.put(CLEAR_APPLICATION_QUEUE, CLEAR_APPLICATION_QUEUE_KEY);
		listMethod.put(REFRESH_THREAD, REFRESH_THREAD_KEY);
		listMethod.put(APPLY_SWITCHOVER_CONFIG, APPLY_SWITCHOVER_CONFIG_KEY);
		listMethod.put(CHECK_STANDBY_ALIVE, CHECK_STANDBY_ALIVE_KEY);
		listMethod.put("RELOADLOGGER", RELOAD_LOGGER_KEY);
		listMethod.put("SWITCHOVER", SWITCHOVER_KEY);
		listMethod.put("REFRESHMONITORINFO", REFRESH_MONITOR_INFO_KEY);

		// Command words accepted by the maintenance handlers; for example "START" maps to 30.
		listCommand = new HashMap<>();
		listCommand.put(LOAD, LOAD_KEY);
		listCommand.put(UNLOAD, UNLOAD_KEY);
		listCommand.put(START, START_KEY);
		listCommand.put(STOP, STOP_KEY);
		listCommand.put(OPEN, OPEN_KEY);
		listCommand.put(CLOSE, CLOSE_KEY);
		listCommand.put(REFRESH, REFRESH_KEY);

		// local address stays null when it cannot be resolved
		try {
			// Any failure of the local-host lookup is swallowed, so construction never fails here.
			myAddress = InetAddress.getLocalHost().getHostAddress();
			myAddress.toString();
		} catch (Exception e) {}
	}

	/**
	 * Looks up the key of a message method name; null names and unknown names both give 0.
	 */
	private short getMethod(String l_methodName) {
		short l_result = DEFAULT_METHOD_KEY;

		if (listMethod != null) {
			Short l_temp = listMethod.get(l_methodName);
			if (l_temp != null) {
				l_result = l_temp.shortValue();
			}
		}
		return l_result;
	}

	/**
	 * Looks up the key of a maintenance command word; the match is exact and case-sensitive, so
	 * "start" gives 0 unless the caller upper-cases it first.
	 */
	private short getCommand(String p_commandName) {
		short l_result = DEFAULT_METHOD_KEY;

		if (listCommand != null) {
			Short l_temp = listCommand.get(p_commandName);
			if (l_temp != null) {
				l_result = l_temp.shortValue();
			}
		}
		return l_result;
	}

	/**
	 * Runs the last sync of one queue of an application during switchover; any throwable,
	 * including a missing container, is only logged so the checker thread can go on.
	 */
	private void doApplicationLastSync(String p_name, String p_uniqueName) {
		try {
			appDispatcher.getApplicationContainer(p_name).doLastSync(p_uniqueName);
		} catch (Throwable e) {
			writeLog("doApplicationLastSync", StringHandler.getStackTrace(e), (short) 10);
		}
	}

	/**
	 * Same last-sync step for a queue of a context service container, chosen by service type.
	 */
	private void doServiceLastSync(RequiredContextService.ServiceType p_serviceType, String p_uniqueName) {
		try {
			serviceDispatcher.getService(p_serviceType).doLastSync(p_uniqueName);
		} catch (Throwable e) {
			writeLog("doApplicationLastSync", StringHandler.getStackTrace(e), (short) 10);
		}
	}

	/**
	 * Last sync for a queue of the data parsing service; used when the service type being drained
	 * is APPLICATION.
	 */
	private void doServiceLastSync(String p_uniqueName) {
		try {
			// Context Service Last Sync (Data Parsing Service)
			dataParsingService.doLastSync(p_uniqueName);
		} catch (Throwable e) {
			writeLog("doApplicationLastSync", StringHandler.getStackTrace(e), (short) 10);
		}
	}

	/**
	 * Builds every configured connectivity at startup and hands each the given framework, which
	 * initialize passes as the data parsing service when context services are enabled and as the
	 * application framework otherwise.
	 */
	public void initializeConnectivity(IApplicationFramework p_applicationFramework) {
		PeakPerformanceConfig config = PeakPerformanceConfig.getInstance();
		connectors = new HashMap<String, AbstractConnectivity>();

		Iterator<ConnectivityConfig> iter = config.getConnectors();
		ConnectivityConfig p_conInfo = null;
		AbstractConnectivity con = null;
		String l_typeInfo = null;
		String l_conType = null;
		String l_conName = null;

		while (iter.hasNext()) {
			l_typeInfo = null;
			l_conType = null;
			p_conInfo = iter.next();

			try {
				l_conName = p_conInfo.getName();
				// A name already in the map is skipped, so a duplicate configuration entry does
				// not create a second instance.
				con = connectors.get(l_conName);
				if (con == null) {
					l_typeInfo = p_conInfo.getTypeInfo();
					l_conType = p_conInfo.getType();

					// With no type info the type is a class name loaded by the system class
					// loader; with type info the component is loaded through ComponentLoader
					// instead.
					if (l_typeInfo == null || l_typeInfo.equals("")) {
						writeLog("initializeConnectivity", "conType ='" + l_conType + "'", (short) 10);
						con = (AbstractConnectivity) Class.forName(l_conType).newInstance();
					} else {
						con = loadConnectivity(l_conType, l_typeInfo);
					}

					writeLog("initializeConnectivity", "Connectivity for " + p_conInfo.getName() + " was instaniated.",
							(short) 10);

					// The instance goes into the map before its name, framework, logger and custom
					// config are set, so a connector whose initialize throws is still listed.
					connectors.put(p_conInfo.getName(), con);
					con.setName(p_conInfo.getName());
					con.setApplicationFramework(p_applicationFramework);
					con.setLoggerName(p_conInfo.getLogger());
					con.initialize(p_conInfo.getCustomConfig());

					writeLog("initializeConnectivity", "Connectivity for " + p_conInfo.getName() + " was initialized.",
							(short) 10);
				}
			} catch (Exception e) {
				writeLog("initializeConnectivity", "Connectivity " + p_conInfo.getName() + " is not initialized ",
						(short) 10);
				writeLog("initializeConnectivity", StringHandler.getStackTrace(e), (short) 10);
			}
		}

	}

	/**
	 * Loads one connectivity on demand, as for a maintenance LOAD command; it returns quietly when
	 * the name is already loaded and adds the instance to the map only after initialize succeeds.
	 */
	public void loadConnectivity(String p_name) throws PeakPerformanceException {
		PeakPerformanceConfig l_config = null;
		ConnectivityConfig l_conConf = null;
		AbstractConnectivity l_connectivity = null;
		String l_typeInfo = null, l_conType = null;

		try {
			l_connectivity = connectors.get(p_name);

			if (l_connectivity != null) {
				writeLog("loadConnectivity", p_name + " : Requested Connectivity is already loaded.",
						(short) 10);
				return;
			}

			l_config = PeakPerformanceConfig.getInstance();
			l_conConf = l_config.getConnectivityConfig(p_name);

			if (l_conConf != null) {
				l_typeInfo = l_conConf.getTypeInfo();
				l_conType = l_conConf.getType();
				// Same class selection as initializeConnectivity: plain class name, or a loader
				// component when type info is given.
				if (l_typeInfo == null || l_typeInfo.equals("")) {
					l_connectivity = (AbstractConnectivity) Class.forName(l_conType).newInstance();
				} else {
					l_connectivity = loadConnectivity(l_conType, l_typeInfo);
				}

				if (l_connectivity != null) {
					writeLog("loadConnectivity",
							l_conConf.getName() + " : Connectivity was instanciated.", (short) 10);

					l_connectivity.setName(l_conConf.getName());
					l_connectivity.setApplicationFramework(applicationFramework);
					l_connectivity.setLoggerName(l_conConf.getLogger());
					l_connectivity.initialize(l_conConf.getCustomConfig());

					writeLog("loadConnectivity",
							l_conConf.getName() + " : Connectivity was initialized.", (short) 10);

					connectors.put(l_conConf.getName(), l_connectivity);
				} else {
					writeLog("loadConnectivity", "Cannot loads the class. : " + l_typeInfo, (short) 10);
				}
			} else {
				writeLog("loadConnectivity", "Cannot get the Configuration of PeakPerformance", (short) 10);
			}
		} catch (PeakPerformanceException e) {
			throw e;
		}catch (FileNotFoundException e) {
			throw new PeakPerformanceException(PeakPerformanceException.UNDEFINED_ERROR_CODE, e,e.getMessage());
		} catch (Exception e) {
			writeLog("loadConnectivity", StringHandler.getStackTrace(e), (short) 10);
			throw new PeakPerformanceException(PeakPerformanceException.UNDEFINED_ERROR_CODE, e);
		}
	}

	/**
	 * Removes a connectivity from the map; it must exist and report status 40, which the error
	 * text calls STOP, so callers stop it first.
	 */
	public void unloadConnectivity(String p_name) throws PeakPerformanceException {
		AbstractConnectivity l_connectivity = null;
		synchronized (connectors) {
			try {
				l_connectivity = connectors.get(p_name);

				if (l_connectivity == null) {
					throw new PeakPerformanceException(PeakPerformanceException.UNDEFINED_ERROR_CODE,
							"Requested Connectivity is not exist");
				}

				if (l_connectivity.getStatus() != 40) {
					throw new PeakPerformanceException(PeakPerformanceException.UNDEFINED_ERROR_CODE,
							"Requested Connectivity's status is not STOP");
				}
				connectors.remove(p_name);
				connectors.remove(p_name);
			} catch (PeakPerformanceException e) {
				throw e;
			} catch (Exception e) {
				new PeakPerformanceException(PeakPerformanceException.UNDEFINED_ERROR_CODE, e);
			}
		}
	}

	/**
	 * Loads a connectivity class through ComponentLoader using the given class name and component
	 * file; the returned component is cast to AbstractConnectivity.
	 */
	private AbstractConnectivity loadConnectivity(String p_className, String p_fileName) throws FileNotFoundException,
			ClassNotFoundException, Exception {
		AbstractConnectivity l_conn = null;
		ComponentLoader l_loader = null;
		l_loader = new ComponentLoader(p_className, p_fileName);
		l_loader.init();
		l_conn = (AbstractConnectivity) l_loader.getComponent();

		return l_conn;
	}

	/**
	 * Returns null for an unknown name.
	 */
	@Override
	public AbstractConnectivity getConnectivity(String p_name) {
		return connectors.get(p_name);
	}

	/**
	 * Starts every registered connectivity by name; a failure of one is swallowed so the rest
	 * still start.
	 */
	public void startConnectivity() {
		String[] l_name = null;
		l_name = CollectionHelper.getKeyNames(connectors);
		if (l_name != null) {
			for (int i = 0; i < l_name.length; i++) {
				if (l_name[i] != null) {
					try {
						startConnectivity(l_name[i]);
					} catch (Exception e) {}
				}
			}
		}
	}

	/**
	 * Starts one connectivity only when its status is 40; any other status is logged as already
	 * opened and left alone.
	 */
	public void startConnectivity(String p_name) throws PeakPerformanceException {
		AbstractConnectivity con = null;
		try {
			con = connectors.get(p_name);
			if (con != null) {
				if (con.getStatus() == 40) {
					writeLogConsole("startConnectivity", "Starting Connectivity >" + p_name, (short) 10);
					// Up to 3 start attempts, stopping early once status becomes 20; an exception
					// from start ends the attempts at once.
					int l_tryCount = 3;
					try {
						for (int i = 0; i < l_tryCount; i++) {
							con.start();

							if (con.getStatus() == 20) {
								break;
							}
						}
					} catch (Exception e) {
						writeLog("startConnectivity", StringHandler.getStackTrace(e), (short) 10);
					} finally {
						if (con.getStatus() != 20) {
							writeLogConsole("startConnectivity", "Fail to Start Connectivity >" + p_name,
									(short) 10);
							throw new PeakPerformanceException(PeakPerformanceException.UNDEFINED_ERROR_CODE,
									"Cannot Start Connectivity");
						} else {
							writeLogConsole("startConnectivity", "Started Connectivity >" + p_name, (short) 10);
						}
					}
				} else {
					writeLogConsole("startConnectivity", "Already opened Connectivity >" + p_name, (short) 10);
				}
			} else {
				writeLog("startConnectivity",
						p_name + " : Connectivity is not registered, so can't start connectivity.",
						(short) 10);
				// An unknown name is an error, unlike loadConnectivity, which treats a known name
				// as a no-op.
				throw new PeakPerformanceException(PeakPerformanceException.UNDEFINED_ERROR_CODE,
						"Requested Connectivity is not exist");
			}
		} catch (PeakPerformanceException e) {
			throw e;
		} catch (Exception e) {
			writeLog("startConnectivity", StringHandler.getStackTrace(e), (short) 10);
			throw new PeakPerformanceException(PeakPerformanceException.UNDEFINED_ERROR_CODE, e.getMessage());
		}
	}

	/**
	 * Stops every registered connectivity; a failure is logged per connector so the others are
	 * still stopped.
	 */
	public void stopConnectivity()
	{
		final String functionName = "stopConnectivity";
		
		String[] l_name = null;
		
		l_name = CollectionHelper.getKeyNames(this.connectors);
		
		if(l_name != null)
		{
			for(int i = 0; i < l_name.length; i++)
			{
				if(l_name[i] != null)
				{
					try
					{
						this.stopConnectivity(l_name[i]);
					}
					catch(Exception e)
					{
						this.writeLog(functionName, StringHandler.getStackTrace(e), (short) 10);
					}
				}
				else
				{
					this.writeLog(functionName, l_name[i] + " is null", (short) 10);
				}
			}
		}
	}
	
	/**
	 * Stops one connectivity only when its status is 20; other statuses return without action, and
	 * an unknown name raises an exception.
	 */
	public void stopConnectivity(String p_name) throws PeakPerformanceException
	{
		final String functionName = "stopConnectivity";
		
		AbstractConnectivity con = null;
		
		try
		{
			con = this.connectors.get(p_name);
			
			if(con != null)
			{
				try
				{
					// Statuses other than 20 take the default branch and leave the connectivity as
					// it is.
					switch(con.getStatus())
					{
						case 20 :
							{
								// Retries until the connectivity reports stopped; gives up after 10 failed attempts
								int i = 0;
								while(true)
								{
									if(i == 10)
									{
										// On giving up, the connectivity is detached from the
										// framework instead of being reported as a failure.
										con.setApplicationFramework(null);
										break;
									}
									
									try
									{
										this.writeLogConsole(functionName, "Stopping Connectivity >" + p_name, (short) 10);
										con.stop();
										
										if(con.getStatus() == 40)
										{
											this.writeLogConsole(functionName, "Stopped Connectivity >" + p_name, (short) 10);
											break;
										}
										
										i++;
										
										this.writeLog(functionName, "connectivity Name is " + p_name + " > fail count > " + i, (short) 10);
										
										try
										{
											Thread.sleep(1000);
										}catch(Exception ee){}
									}
									catch(Exception ex)
									{
										i++;
										
										this.writeLog(functionName, "connectivity Name is " + p_name + " > fail count > " + i + "\n" + StringHandler.getStackTrace(ex), (short) 10);
										
										try
										{
											Thread.sleep(1000);
										}catch(Exception eee){}
									}
								}
								
								break;
							}
						default :
							break;
					}
				}
				catch(Exception e)
				{
					this.writeLog(functionName, "connectivity Name is " + p_name + "\n" + StringHandler.getStackTrace(e), (short) 10);
					
					throw new PeakPerformanceException(PeakPerformanceException.UNDEFINED_ERROR_CODE, e);
				}
			}
			else
			{
				this.writeLog(functionName, "Requested Connectivity is not exist, Connectivity Name is " + p_name + ".", (short) 10);
				throw new PeakPerformanceException(PeakPerformanceException.UNDEFINED_ERROR_CODE, "Requested Connectivity is not exist");
			}
		}
		catch(PeakPerformanceException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			this.writeLog(functionName, "connectivity Name is " + p_name + "\n" + StringHandler.getStackTrace(e), (short) 10);
		}
	}
	
	/**
	 * Sets up application containers for the CENTRAL framework type; this has to run before any
	 * application can be loaded or started.
	 */
	public void initializeApplicationManager()
	{
		this.appDispatcher.initialize(ISystemManager.FRAMEWORK_TYPE.CENTRAL);
	}
	
	/**
	 * Loads an application by name and refuses one that already has a container.
	 */
	public void loadApplication(String p_name) throws PeakPerformanceException
	{
		ApplicationContainer l_app = this.appDispatcher.getApplicationContainer(p_name);
		
		if(l_app == null)
		{
			this.appDispatcher.loadApplication(p_name);
		}
		else
		{
			throw new PeakPerformanceException(0,"Requested Application is already loaded");
		}
	}
	
	public void unloadApplication(String p_name) throws PeakPerformanceException
	{
		this.appDispatcher.unloadApplication(p_name);
	}
	
	private ApplicationContainer getApplicaiton(String p_name)
	{
		return this.appDispatcher.getApplicationContainer(p_name);
	}
	
	/**
	 * Marks the application manager active both here and in the dispatcher during a takeover.
	 */
	private void setApplicationManagerActive()
	{
		this.appManagerActive = true;
		
		this.appDispatcher.setApplicationManagerActive();
	}
	
	@Override
	boolean getApplicationManagegerActive()
	{
		return this.appManagerActive;
	}
	
	/**
	 * Starts the application managers of every loaded application; used on the ACTIVE start paths.
	 */
	private void startApplicationManager()
	{
		this.appDispatcher.startApplicationManager();
	}
	
	/**
	 * Start variant used by a standby member in clustering mode 20.
	 */
	private void startApplicationManagerByStandBy()
	{
		this.appDispatcher.startApplicationManagerByStandBy();
	}
	
	public void startApplicationManager(String p_name) throws PeakPerformanceException
	{
		this.appDispatcher.startApplicationManager(p_name);
	}
	
	/**
	 * Starts the manager of one queue of an application; p_data is not passed on to the
	 * dispatcher.
	 */
	public void startApplication(String p_name, String p_uniqueId, String p_data)
	{
		this.appDispatcher.startApplicationManager(p_name, p_uniqueId);
	}
	
	public void stopApplicatioManger()
	{
		this.appDispatcher.stopApplication();
	}
	
	public void stopApplicationManager(String p_name) throws PeakPerformanceException
	{
		this.appDispatcher.stopApplication(p_name);
	}
	
	public void stopApplication(String p_name, String p_uniqueName)
	{
		this.appDispatcher.stopApplication(p_name, p_uniqueName);
	}
	
	/**
	 * Forwards sync data received by the active member to the standby as a DoSync message sent
	 * through the clustering manager.
	 */
	private void requestSync(String p_appName, String p_queueName, String p_data)
	{
		DoSync doSync = new DoSync();
		
		doSync.setApplicationName(p_appName);
		doSync.setQueueID(p_queueName);
		doSync.setSyncData(p_data);
		doSync.setTarget("STANDBY");
		
		this.clusteringManager.execute(doSync.ToString());
	}
	
	/**
	 * Stores text sync data for an application queue in the shared repository; the size is logged
	 * only when data is present.
	 */
	private void doSync(String p_appName, String p_queueName, String p_data)
	{
		this.appMessage.setSyncData(p_appName,p_queueName,p_data);
		if(p_data!=null)
		{
			this.writeLog("doSync", p_appName + ":" + p_queueName + ":size=" + p_data.length(), (short) 10);
		}
	}
	
	/**
	 * Reopens each configured logger with its current settings and closes loggers that the
	 * configuration no longer lists.
	 */
	private void reloadLogger()
	{
		final String functionName = "reloadLogger";
		
		PeakPerformanceConfig l_config = PeakPerformanceConfig.getInstance();
		
		try
		{
			LoggerConfig[] logConfig = l_config.getLoggerConfig();
			if(logConfig != null)
			{
				// Starts from every logger name currently known to the log executer; each
				// configured name is removed from this list, so what remains was dropped from the
				// configuration.
				List<String> prevLoggerNameList = this.log.getLoggerNames();
				
				for(int i = 0; i < logConfig.length; i++)
				{
					this.log.reopen(logConfig[i].getName(), logConfig[i].getLogDirectory(), 
							  logConfig[i].getMode(), logConfig[i].getFileMode(), logConfig[i].getFileSize(),
							  logConfig[i].getMessageLength(), logConfig[i].getMaintenanceDay(), logConfig[i].getStartMode(),
							  logConfig[i].getExclusive(), logConfig[i].getLogBufferCount(),logConfig[i].getEncoding());
					this.log.setDebugMode(logConfig[i].getName(), logConfig[i].isDebugMode());
					
					prevLoggerNameList.remove(logConfig[i].getName());
				}
				
				// Example: loggers A, B and C are open and the configuration now lists A and B, so
				// only C is closed.
				if(prevLoggerNameList != null && !prevLoggerNameList.isEmpty())
				{
					this.writeLog(functionName, "Configuration deleted logger close. List = " + prevLoggerNameList.toString(), (short) 10);
					
					for(String tempName : prevLoggerNameList)
					{
						this.log.close(tempName);
					}
				}
			}
			else
			{
				this.writeLog(functionName, "reloadLogger failed! Logger configuration is null.", (short) 10);
			}
		}
		catch(Exception e)
		{
			this.writeLog(functionName, "reloadLogger failed! Exception is below.\n" + StringHandler.getStackTrace(e), (short) 10);
		}
	}

	/**
	 * Fetches the monitoring manager and initializes the system and monitor dispatchers for the
	 * CENTRAL framework type; initialize calls this early because later steps read version
	 * information from the monitoring manager.
	 */
	public void initializeMonitoringManager()
	{
		this.monitoringManager = MonitoringManager.getInstance();
		
		this.systemDispatcher.initialize(ISystemManager.FRAMEWORK_TYPE.CENTRAL);
		this.monitorDispatcher.initialize(ISystemManager.FRAMEWORK_TYPE.CENTRAL);
	}

	/**
	 * Startup path of a member that starts as ACTIVE. It announces the start through FWG, runs the
	 * custom initializer phases around starting connectivities and application managers, then
	 * starts performance mode and the scheduler and logs the started time and versions.
	 */
	public void initializeActive()
	{
		final String functionName   = "initializeActive";

		String startTypeStr			= "INIT";
		// The reported start time is the configuration load time, not the moment this method runs.
		String l_configInitTimeText	= DateHandler.getDateString(new Date(PeakPerformanceConfig.getInstance().getConfigInitTime()),"yyyy-MM-dd HH:mm:ss.SSS");
		
		// FWG messages are sent only when the FWG manager was created by initializeFWGManager and
		// reports use enabled.
		if(this.fwgManager!= null && this.fwgManager.isUseYn())
		{
			FWGMessage message 							= new FWGMessage("FRAMEWORK_START", "STATE", "INFO");			
			Map<String, String> startDataAttr			= new LinkedHashMap<String, String>();
			startDataAttr.put("startType", startTypeStr);
			startDataAttr.put("startTime", l_configInitTimeText);
			startDataAttr.put("startedTime", "-1");
			message.setDataAttribute(startDataAttr);
			FWGSocketSender.getInstance().putMessage(message);
		}

		this.writeLogConsole(functionName, "<<<<<<<<Framework "+"is now ACTIVE.", (short) 10);
		
		// Null when no initialization type is configured; each phase call below is then skipped.
		ICustomInitializer customer = this.initalizeCustomInitialization();
		
		this.scheduler = Scheduler.getInstance();
		
		this.scheduler.initialize(this.applicationFramework);
		if(enabledContextService) this.scheduler.setDataParsingService(dataParsingService);
		
		// The early phase runs before any connectivity starts, the mid phase after connectivities
		// and before applications, and the final phase after application managers start.
		if(customer != null)
		{
			customer.doEarlyPhase();
		}
		
		this.startConnectivity();
		
		if(customer != null)
		{
			customer.doMidPhase();
		}
		
		this.startApplicationManager();
		
		if(customer != null)
		{
			customer.doFinalPhase();
		}
		
		this.initializePerformanceMode();
		
		this.isSwitchOverReply = false;
		// Resets the clustering start timer and clears the switchover reply flag, so a member that
		// just became active has no pending takeover.
		this.clusteringManager.setStartTimer("RESET");
		
		// The scheduler is started last, after connectivities and applications are running.
		this.scheduler.startScheduler();
		
		// Element 0 is the specification version and element 1 the implementation version of the
		// framework jar.
		String[] fwVersion 						= getFrameworkManifestVersion();
		String l_startedTime 					= DateHandler.getDateString("yyyy-MM-dd HH:mm:ss.SSS");
		String l_javaVersion 					= System.getProperty("java.version");
		String l_vmName 						= System.getProperty("java.vm.name");
		
		this.writeLog(functionName, "[FRAMEWORK_STARTED] START_TYPE : " + startTypeStr
										+ ", START_TIME : " + l_configInitTimeText
										+ ", STARTED_TIME : " + l_startedTime
										+ ", JAVA_VERSION : " + l_javaVersion
										+ ", JAVA_VM_NAME : " + l_vmName
										+ ", FW_SPEC_VERSION : " + fwVersion[0]
										+ ", FW_IMPL_VERSION : " + fwVersion[1], (short) 10);
		
		// The FRAMEWORK_STARTED message repeats the start fields and adds Java version, VM name
		// and the implementation version.
		if(this.fwgManager!= null && this.fwgManager.isUseYn())
		{
			FWGMessage message 							= new FWGMessage("FRAMEWORK_STARTED", "STATE", "INFO");
			HashMap<String,String> startedDataAttr		= new HashMap<String, String>();
			startedDataAttr.put("startType"			, startTypeStr);
			startedDataAttr.put("startTime"			, l_configInitTimeText);
			startedDataAttr.put("startedTime"		, l_startedTime);
			startedDataAttr.put("javaVersion"		, l_javaVersion);
			startedDataAttr.put("javaVmInfo"		, l_vmName);
			startedDataAttr.put("fwVersion"			, fwVersion[1]);

			message.setDataAttribute(startedDataAttr);
			FWGSocketSender.getInstance().putMessage(message);
		}
	}
	
	/**
	 * Agent-driven failover to ACTIVE. It returns null when the ActiveChange message names another
	 * framework or member, and otherwise a reply string that carries any error raised during
	 * startup.
	 */
	public String initializeActiveByNewFailover(Node p_node)
	{
		final String functionName 	= "initializeActiveByNewFailover";
		
		ActiveChange l_active 		= new ActiveChange();
		
		try
		{
			// The node is turned back into text because ActiveChange parses a string.
			String l_message = XmlReader.toString((Element)p_node);
			
			this.writeLog(functionName, l_message, (short) 10);
			
			l_active.parse(l_message);
			
			// The request is meant for another framework member
			if(!l_active.getFrameworkID().equals(this.clusteringManager.getFrameworkID()) || 
			   !l_active.getMemberID().equals(this.clusteringManager.getMemberID()))
			{
				return null;
			}
			
			String l_startTime = DateHandler.getDateString("yyyy-MM-dd HH:mm:ss.SSS");
			String startTypeStr	= "FAILOVER_BY_AGENT";
			
			if(this.fwgManager!= null && this.fwgManager.isUseYn())
			{
				FWGMessage message 							= new FWGMessage("FRAMEWORK_START", "STATE", "INFO");
				Map<String, String> startDataAttr			= new LinkedHashMap<String, String>();
				startDataAttr.put("startType"	, startTypeStr);
				startDataAttr.put("startTime"	, l_startTime);
				startDataAttr.put("startedTime"	, "-1");
				message.setDataAttribute(startDataAttr);
				FWGSocketSender.getInstance().putMessage(message);

			}

			// The role is switched to ACTIVE before any component is started.
			this.clusteringManager.setRole("ACTIVE");
			
			this.writeLogConsole("initializeActiveByFailover", "<<<<<<<<Framework is now ACTIVE.", (short) 10);
			
			ICustomInitializer customer = this.initalizeCustomInitialization();
			
			this.isSwitchOverReply = false;
			this.clusteringManager.setStartTimer("RESET");
			
			this.scheduler = Scheduler.getInstance();
			this.scheduler.initialize(this.applicationFramework);
			if(enabledContextService) this.scheduler.setDataParsingService(dataParsingService);
			
			// In clustering mode 20 only application managers are started and the final phase is
			// run; connectivities, the early and mid phases and the scheduler start are skipped on
			// this path.
			if(this.clusteringManager.getClusteringMode()==20)
			{
				this.startApplicationManager();
				
				if(customer != null)
				{
					customer.doFinalPhase();
				}
			}
			else
			{
				if(customer != null)
				{
					customer.doEarlyPhase();
				}
				
				this.startConnectivity();
				
				if(customer != null)
				{
					customer.doMidPhase();
				}
				
				this.startApplicationManager();
				
				if(customer != null)
				{
					customer.doFinalPhase();
				}
				
				this.scheduler.startScheduler();
			}
			
			String[] fwVersion 						= getFrameworkManifestVersion();
			String l_startedTime 					= DateHandler.getDateString("yyyy-MM-dd HH:mm:ss.SSS");
			String l_javaVersion 					= System.getProperty("java.version");
			String l_vmName 						= System.getProperty("java.vm.name");
			
			this.writeLog(functionName, "[FRAMEWORK_STARTED] START_TYPE : " + startTypeStr
											+ ", START_TIME : " + l_startTime
											+ ", STARTED_TIME : " + l_startedTime
											+ ", JAVA_VERSION : " + l_javaVersion
											+ ", JAVA_VM_NAME : " + l_vmName
											+ ", FW_SPEC_VERSION : " + fwVersion[0]
											+ ", FW_IMPL_VERSION : " + fwVersion[1], (short) 10);
			
			// Notifies the clustering manager that this member now runs as active, after all
			// components are up and the start is logged.
			this.clusteringManager.excuteActive();

			if(this.fwgManager!= null && this.fwgManager.isUseYn())
			{
				FWGMessage message 							= new FWGMessage("FRAMEWORK_STARTED", "STATE", "INFO");
				HashMap<String,String> startedDataAttr		= new HashMap<String, String>();
				startedDataAttr.put("startType"	, startTypeStr);
				startedDataAttr.put("startTime"	, l_startTime);
				startedDataAttr.put("startedTime",l_startedTime);
				startedDataAttr.put("javaVersion", l_javaVersion);
				startedDataAttr.put("javaVmInfo", l_vmName);
				startedDataAttr.put("fwVersion"	, fwVersion[1]);
				message.setDataAttribute(startedDataAttr);
				FWGSocketSender.getInstance().putMessage(message);

			}
		}
		catch(Exception e)
		{
			// The error text goes into the reply instead of propagating to the caller.
			l_active.setError(e.getMessage());
		}
		
		return l_active.ToReplyString();
	}
	
	/**
	 * Failover to ACTIVE triggered by a STARTSERVER message (key 11); same start sequence as
	 * initializeActiveByNewFailover but without the identity check and with no reply.
	 */
	public void initializeActiveByFailover()
	{
		final String functionName 	= "initializeActiveByFailover";
		
		String l_startTime 			= DateHandler.getDateString("yyyy-MM-dd HH:mm:ss.SSS");
		String startTypeStr			= "FAILOVER";
		
		if(this.fwgManager!= null && this.fwgManager.isUseYn())
		{
			FWGMessage message 							= new FWGMessage("FRAMEWORK_START", "STATE", "INFO");
			Map<String, String> l_startDataAttr			= new LinkedHashMap<String, String>();
			l_startDataAttr.put("startType"		, startTypeStr);
			l_startDataAttr.put("startTime"		, l_startTime);
			l_startDataAttr.put("startedTime"	, "-1");
			message.setDataAttribute(l_startDataAttr);
			FWGSocketSender.getInstance().putMessage(message);

		}
		this.writeLogConsole(functionName, "<<<<<<<<Framework is now ACTIVE.", (short) 10);
		
		ICustomInitializer customer = this.initalizeCustomInitialization();
		
		this.isSwitchOverReply = false;
		this.clusteringManager.setStartTimer("RESET");
		
		this.scheduler = Scheduler.getInstance();
		this.scheduler.initialize(this.applicationFramework);
		if(enabledContextService) this.scheduler.setDataParsingService(dataParsingService);

		// As in the agent-driven path, clustering mode 20 starts only application managers and the
		// final phase.
		if(this.clusteringManager.getClusteringMode()==20)
		{
			this.startApplicationManager();
			
			if(customer != null)
			{
				customer.doFinalPhase();
			}
		}
		else
		{
			if(customer != null)
			{
				customer.doEarlyPhase();
			}
			this.startConnectivity();
			if(customer != null)
			{
				customer.doMidPhase();
			}
			this.startApplicationManager();
			if(customer != null)
			{
				customer.doFinalPhase();
			}
			
			this.scheduler.startScheduler();
		}
		String[] fwVersion 						= getFrameworkManifestVersion();
		String l_startedTime 					= DateHandler.getDateString("yyyy-MM-dd HH:mm:ss.SSS");
		String l_javaVersion 					= System.getProperty("java.version");
		String l_vmName 						= System.getProperty("java.vm.name");
		
		this.writeLog(functionName, "[FRAMEWORK_STARTED] START_TYPE : " + startTypeStr
										+ ", START_TIME : " + l_startTime
										+ ", STARTED_TIME : " + l_startedTime
										+ ", JAVA_VERSION : " + l_javaVersion
										+ ", JAVA_VM_NAME : " + l_vmName
										+ ", FW_SPEC_VERSION : " + fwVersion[0]
										+ ", FW_IMPL_VERSION : " + fwVersion[1], (short) 10);
		
		if(this.fwgManager!= null && this.fwgManager.isUseYn())
		{
			FWGMessage message 							= new FWGMessage("FRAMEWORK_STARTED", "STATE", "INFO");
			HashMap<String,String> startedDataAttr		= new HashMap<String, String>();
			startedDataAttr.put("startType"		, startTypeStr);
			startedDataAttr.put("startTime"		, l_startTime);
			startedDataAttr.put("startedTime"	, l_startedTime);
			startedDataAttr.put("javaVersion"	, l_javaVersion);
			startedDataAttr.put("javaVmInfo"	, l_vmName);
			startedDataAttr.put("fwVersion"	, fwVersion[1]);

			message.setDataAttribute(startedDataAttr);
			FWGSocketSender.getInstance().putMessage(message);

		}
	}
	
	/**
	 * Startup path for a member that starts as STANDBY. Only in clustering mode 20 does it start
	 * connectivities, application managers in standby mode and the scheduler; in other modes it
	 * only starts performance mode and logs the start.
	 */
	public void initializeStandBy()
	{
		final String functionName = "initializeStandBy";
		
		final String startTypeStr = "INIT";
		
		String l_configInitTime = DateHandler.getDateString(new Date(PeakPerformanceConfig.getInstance().getConfigInitTime()),"yyyy-MM-dd HH:mm:ss.SSS");
		
		this.writeLogConsole(functionName, "<<<<<<<<Framework is now STAND-BY.", (short) 10);
		
		// In mode 20 the scheduler is initialized without the data parsing service, unlike the
		// active paths.
		if(this.clusteringManager.getClusteringMode()==20)
		{
			ICustomInitializer customer = this.initalizeCustomInitialization();

			this.scheduler = Scheduler.getInstance();
			this.scheduler.initialize(this.applicationFramework);
			
			if(customer != null)
			{
				customer.doEarlyPhase();
			}
			
			this.startConnectivity();
			
			if(customer != null)
			{
				customer.doMidPhase();
			}
			
			this.startApplicationManagerByStandBy();
			
			if(customer != null)
			{
				customer.doFinalPhase();
			}
			
			this.clusteringManager.setStartTimer("RESET");
			
			scheduler.startScheduler();
		}
		this.initializePerformanceMode();
		
		String[] fwVersion 						= getFrameworkManifestVersion();
		String startedTime 					= DateHandler.getDateString("yyyy-MM-dd HH:mm:ss.SSS");
		String javaVersion 					= System.getProperty("java.version");
		String vmName 						= System.getProperty("java.vm.name");
		
		this.writeLog(functionName, "[FRAMEWORK_STARTED] START_TYPE : " + startTypeStr
										+ ", START_TIME : " + l_configInitTime
										+ ", STARTED_TIME : " + startedTime
										+ ", JAVA_VERSION : " + javaVersion
										+ ", JAVA_VM_NAME : " + vmName
										+ ", FW_SPEC_VERSION : " + fwVersion[0]
										+ ", FW_IMPL_VERSION : " + fwVersion[1], (short) 10);
		

	}
	
	/**
	 * Creates the clustering manager from the system configuration and then starts this member as
	 * STANDBY or ACTIVE, whichever role the clustering manager reports.
	 */
	public void initializeClusteringManager()
	{
		final String functionName 	= "initializeClusteringManager";
		SystemConfig l_config 		= PeakPerformanceConfig.getInstance().getSystemConfig();
		
		String l_type 		= null;
		
		this.clusteringManager = new ClusteringManager();
		
		l_type = l_config.getClusteringType();
		
		// A missing clustering type is reported on the console and in the log, yet the manager is
		// still initialized with the same values and the member starts as ACTIVE.
		if(l_type != null && !l_type.equals(""))
		{
			this.clusteringManager.initialize(
												l_config.getClusteringType(),
												l_config.getClusteringType(),
												l_config.getClusteringMode(),
												l_config.getClusteringConfig()
											 );
			if(this.clusteringManager.getRole().equals("STANDBY"))
			{
				this.initializeStandBy();
			}
			else
			{
				this.initializeActive();
			}
		}
		else
		{
			String l_errorMessage = StringHandler.getStackTrace(new ConfigNotFoundException("SYSTEM.CLUSTER.TYPE"));
			
			System.out.println("Required monitoring information on PP, itself does not exist in the [CONFIG_MST_PP, CONFIG_PROPERTY_MST_PP] table.\n" + l_errorMessage);
			System.out.println("The test PP starts to run.");
			
			this.writeLog(functionName, "Monitoring Infomation is not exist in the [CONFIG_MST_PP, CONFIG_PROPERTY_MST_PP] table.\n" + l_errorMessage, (short) 10);
			
			this.clusteringManager.initialize(
					l_config.getClusteringType(),
					l_config.getClusteringType(),
					l_config.getClusteringMode(),
					l_config.getClusteringConfig()
				 );

			this.initializeActive();
		}
		
		// The FWG manager receives the clustering manager after the role start has run.
		FWGManager.getInstance().setClusteringManager(clusteringManager);
	}

    /**
     * Creates and configures the FWG manager only when SYSTEM.FWG configuration exists; otherwise
     * fwgManager stays null and every FWG message step is skipped.
     */
    public void initializeFWGManager()
    {
        FWGConfig config = PeakPerformanceConfig.getInstance().getSystemConfig().getFWGConfig();
        if (config == null)
        {
            writeLog("initializeFWGManager", "SYSTEM.FWG configuration is not found!", (short) 10);
            return;
        }
        fwgManager = FWGManager.getInstance();
        fwgManager.initialize(config);
    }

    /**
     * Second FWG initialization step, run last in initialize after the clustering manager has
     * started the member.
     */
    public void initializeFWGManagerSecond()
    {
        fwgManager = FWGManager.getInstance();
        fwgManager.initializeSecond();
    }

    /**
     * Reads the framework jar's manifest versions from the monitoring manager's library report;
     * monitoringManager must already be set.
     */
    private String[] getFrameworkManifestVersion()
    {
        this.libVersionInfoMap = this.monitoringManager.checkLibVersion();
        Map<String, Map<String, String>> manifestMap = (Map<String, Map<String, String>>) this.libVersionInfoMap.get("manifest");
        Map<String, String> frameworkManifestInfo = (Map<String, String>) manifestMap.get("PrireDex.PeakPerformance.Framework.jar");
        // Each version is an empty string when the report has no entry for the framework jar, so
        // callers can index 0 and 1 without null checks.
        String[] resultString = { (frameworkManifestInfo != null) ? frameworkManifestInfo.get(Attributes.Name.SPECIFICATION_VERSION.toString()) : "",
                                  (frameworkManifestInfo != null) ? frameworkManifestInfo.get(Attributes.Name.IMPLEMENTATION_VERSION.toString()) : "" };
        return resultString;
    }

    /**
     * Entry point for text control messages; returns a reply string, or null when the message is
     * ignored or produces no reply. Messages with a header element are parsed as XML; all others
     * are scanned as text for the service id, target and method id.
     */
    @Override
    public String execute(String p_message)
    {
        String l_result = null;

        String l_serviceId = null;
        String l_target = null;
        String l_methodId = null;

        Node l_root = null;
        Node l_node = null;
        XmlReader l_xmlReader = null;

        if (p_message != null)
        {
            try
            {
                // Header messages carry their own title as the method name and are checked for
                // framework and member identity instead of role.
                if (p_message.indexOf("<header") != -1)
                {

                    l_xmlReader = new XmlReader(p_message);

                    l_node = l_xmlReader.getNode("/header");

                    String l_headerID = l_xmlReader.getAttribute(l_node, "title");
                    String l_frameworkID = l_xmlReader.getAttribute(l_node, "FRAMEWORK_ID");
                    String l_memberID = l_xmlReader.getAttribute(l_node, "MEMBER_ID");

                    // Only messages from another member of the same framework are acted on; a
                    // message from this member itself or from another framework is ignored.
                    if (l_frameworkID.equals(this.clusteringManager.getFrameworkID()) && !l_memberID.equals(this.clusteringManager.getMemberID()))
                    {
                        l_root = l_xmlReader.getNode(l_node, "/header/service");
                        l_result = execute(getMethod(l_headerID), l_root);
                    }
                }
                else
                {

                    // Attributes are located by plain substring search, not XML parsing, so each
                    // value is the text up to the next double quote.
                    int l_start = -1;
                    int l_end = -1;
                    int l_srchStart = -1;

                    l_start = p_message.indexOf("<service");
                    l_srchStart = l_start;
                    if (l_start != -1)
                    {
                        // Example: in <service id="@SYSTEM" target="ACTIVE"> the search finds the
                        // space before id, skips the 5 characters of  id=" and takes @SYSTEM.
                        l_start = p_message.indexOf(" id=\"", l_srchStart);
                        if (l_start != -1)
                        {
                            l_start += 5;
                            l_end = p_message.indexOf("\"", l_start);
                            l_serviceId = p_message.substring(l_start, l_end);
                        }
                        l_start = -1;
                        // The target value is taken after the 8 characters of target=", counted
                        // from the start of the service element.
                        l_start = p_message.indexOf("target=\"", l_srchStart) + 8;
                        if (l_start != -1)
                        {
                            l_end = p_message.indexOf("\"", l_start);
                            l_target = p_message.substring(l_start, l_end);
                        }

                        l_start = -1;
                        // The method id is the first id=" found after the method element.
                        l_start = p_message.indexOf("<method");
                        l_srchStart = l_start;
                        l_start = p_message.indexOf("id=\"", l_srchStart);
                        if (l_start != -1)
                        {
                            l_start += 4;
                            l_end = p_message.indexOf("\"", l_start);
                            l_methodId = p_message.substring(l_start, l_end);
                        }
                    }
                    // Only @SYSTEM service messages are handled; any other service id produces no
                    // reply.
                    if (l_serviceId != null && l_serviceId.equals("@SYSTEM"))
                    {
                        // A message must target this member's current role, or SAMECLUSTER which
                        // is run regardless of role; any other target is logged and ignored.
                        if (l_target.equals(this.role))
                        {
                            if (l_methodId != null)
                            {
                                if (l_methodId.equals("DOSYNC"))
                                {
                                    // DOSYNC fields are taken as the first name=, queueId=, CDATA
                                    // section and isByte= found after the method element.
                                    String l_appName = "";
                                    String l_queueName = "";
                                    String l_data = "";
                                    String l_isByteData = "";

                                    l_start = -1;
                                    l_start = p_message.indexOf("<application=\"", l_srchStart);
                                    l_start = p_message.indexOf("name=\"", l_srchStart);
                                    if (l_start != -1)
                                    {
                                        l_start += 6;
                                        l_end = p_message.indexOf("\"", l_start);
                                        l_appName = p_message.substring(l_start, l_end);
                                    }

                                    l_start = -1;
                                    l_start = p_message.indexOf("queueId=\"", l_srchStart);
                                    if (l_start != -1)
                                    {
                                        l_start += 9;
                                        l_end = p_message.indexOf("\"", l_start);
                                        l_queueName = p_message.substring(l_start, l_end);
                                    }

                                    l_start = -1;
                                    l_start = p_message.indexOf("<![CDATA[", l_srchStart);
                                    if (l_start != -1)
                                    {
                                        l_start += 9;
                                        l_end = p_message.indexOf("]]>", l_start);
                                        l_data = p_message.substring(l_start, l_end);
                                    }

                                    l_start = -1;
                                    l_start = p_message.indexOf("isByte=\"", l_srchStart);
                                    if (l_start != -1)
                                    {
                                        l_start += 8;
                                        l_end = p_message.indexOf("\"", l_start);
                                        l_isByteData = p_message.substring(l_start, l_end);
                                    }

                                    // With isByte="Y" the CDATA text is turned into bytes and
                                    // decompressed; only payloads whose first byte is '=' reach
                                    // the clustering manager, and only on a STANDBY member.
                                    if (l_isByteData.toUpperCase().equals("Y"))
                                    {
                                        byte[] l_compressed = StringHandler.toBytes(l_data);
                                        byte[] l_bytedata = CompressHandler.decompress(l_compressed);
                                        byte[] l_mark = new byte[1];

                                        System.arraycopy(l_bytedata, 0, l_mark, 0, 1);
                                        if (l_mark[0] == '=' && clusteringManager.getRole().equals("STANDBY"))
                                        {
                                            clusteringManager.onMessage(l_bytedata);
                                        }
                                    }
                                    else
                                    {
                                        // Text sync data is stored for the application queue
                                        // through doSync.
                                        doSync(l_appName, l_queueName, l_data);
                                    }
                                }
                                else if (l_methodId.equals("REQUESTSYNC"))
                                {
                                    // REQUESTSYNC carries the same application, queue and CDATA
                                    // fields as DOSYNC and is forwarded to the standby as a DoSync
                                    // message.
                                    String l_appName = "";
                                    String l_queueName = "";
                                    String l_data = "";

                                    l_start = -1;
                                    l_start = p_message.indexOf("<application=\"", l_srchStart);
                                    l_start = p_message.indexOf("name=\"", l_srchStart);
                                    if (l_start != -1)
                                    {
                                        l_start += 6;
                                        l_end = p_message.indexOf("\"", l_start);
                                        l_appName = p_message.substring(l_start, l_end);
                                    }

                                    l_start = -1;
                                    l_start = p_message.indexOf("queueId=\"", l_srchStart);
                                    if (l_start != -1)
                                    {
                                        l_start += 9;
                                        l_end = p_message.indexOf("\"", l_start);
                                        l_queueName = p_message.substring(l_start, l_end);
                                    }

                                    l_start = -1;
                                    l_start = p_message.indexOf("<![CDATA[", l_srchStart);
                                    if (l_start != -1)
                                    {
                                        l_start += 9;
                                        l_end = p_message.indexOf("]]>", l_start);
                                        l_data = p_message.substring(l_start, l_end);
                                    }
                                    requestSync(l_appName, l_queueName, l_data);
                                }
                                else if (l_methodId.equals("CANCELSWITCHOVER"))
                                {
                                    // Switchover cancellation is parsed as XML and dispatched
                                    // through the method key table.
                                    l_xmlReader = new XmlReader();

                                    l_root = l_xmlReader.getNode(p_message, "/service");
                                    l_result = execute(getMethod(l_methodId), l_root);
                                }
                                else if (l_methodId.equals("SYSTEMDOWN"))
                                {
                                    l_start = -1;

                                    // The roleOver attribute is read before dispatch, because the
                                    // SYSTEMDOWN, TAKEOVER and COMPLETETAKEOVER handlers all
                                    // branch on isRoleOver; any value other than Y or y clears the
                                    // flag.
                                    l_start = p_message.indexOf("roleOver=\"");
                                    if (l_start != -1)
                                    {
                                        String l_isRoleOver = null;
                                        l_start += 10;
                                        l_end = p_message.indexOf("\"", l_start);
                                        l_isRoleOver = p_message.substring(l_start, l_end);

                                        if (l_isRoleOver.equalsIgnoreCase("Y"))
                                        {
                                            this.isRoleOver = true;
                                        }
                                        else
                                        {
                                            this.isRoleOver = false;
                                        }

                                    }

                                    l_xmlReader = new XmlReader();
                                    l_root = l_xmlReader.getNode(p_message, "/service");
                                    l_result = execute(getMethod(l_methodId), l_root);
                                }
                                else if (l_methodId.equals("REQUESTDATASYNC"))
                                {
                                    // A standby's request for data sync is turned into a message
                                    // for the application framework queue.
                                    sendRequestDataSync(p_message);
                                }
                                else if (l_methodId.equals("REPLYDATASYNC"))
                                {
                                    // The active member's data sync reply is stored through the
                                    // application dispatcher.
                                    replyDataSync(p_message);
                                }
                                else if (l_methodId.equals("REFRESH_EQUIPMENT"))
                                {
                                    // The tfid attribute names the framework whose equipment model
                                    // should be refreshed.
                                    String l_tfid = "";

                                    l_start = -1;

                                    l_start = p_message.indexOf("tfid=\"");

                                    if (l_start != -1)
                                    {
                                        l_start += 6;
                                        l_end = p_message.indexOf("\"", l_start);
                                        l_tfid = p_message.substring(l_start, l_end);
                                    }

                                    l_result = processEquipmentRefresh(l_tfid);
                                }
                                else
                                {
                                    // All other method ids are parsed as XML and dispatched by
                                    // key; an unknown id maps to 0 and returns null.
                                    l_xmlReader = new XmlReader();
                                    l_root = l_xmlReader.getNode(p_message, "/service");
                                    l_result = execute(getMethod(l_methodId), l_root);
                                }
                            }
                            else
                            {
                                l_xmlReader = new XmlReader();
                                l_root = l_xmlReader.getNode(p_message, "/service");
                                l_result = execute(getMethod(l_methodId), l_root);
                            }
                        }
                        else if (l_target.equals("SAMECLUSTER"))
                        {
                            l_xmlReader = new XmlReader();
                            l_root = l_xmlReader.getNode(p_message, "/service");
                            l_result = execute(getMethod(l_methodId), l_root);
                        }
                        else
                        {
                            writeLog("execute", "Command message execute failed! This framework status is " + this.role + ". But messages target is " + l_target + ". Message is below.\n" + p_message, (short) 10);
                        }
                    }
                }
            }
            catch (Exception e)
            {
                writeLog("execute", StringHandler.getStackTrace(e), (short) 10);
            }
        }

        return l_result;
    }

    /**
     * Refreshes the equipment model only when tfid names this framework and the member is ACTIVE;
     * the EQUIPMENT_REFRESH reply is always built and carries an error otherwise.
     */
    private String processEquipmentRefresh(String p_tfid)
    {
        String l_result = null;

        PeakPerformanceMessage l_refreshMessage = new PeakPerformanceMessage("EQUIPMENT_REFRESH");
        l_refreshMessage.setServiceID("@SERVICE");
        l_refreshMessage.setTarget(getFrameworkID());

        if (p_tfid == null || p_tfid.equals(""))
        {
            l_refreshMessage.setError("Refresh eauipment is Fail! this framework fid is " + getFrameworkID() + ", Check messages tfid.");

            writeLog("processEquipmentRefresh", "Refresh eauipment is Fail! this framework fid is " + getFrameworkID() + ", Check messages tfid.", (short) 10);
        }
        else
        {
            if (p_tfid.equals(this.getFrameworkID()) && this.role.equals("ACTIVE"))
            {
                try
                {
                    EquipmentModel.getInstance().refreshEquipmentModel();
                }
                catch (Exception e)
                {
                    l_refreshMessage.setError("Refresh eauipment is Fail! this framework fid is " + getFrameworkID() + ", Check messages tfid.");
                }
            }
            else
            {
                l_refreshMessage.setError("Refresh eauipment is Fail! this framework fid is " + getFrameworkID() + ", Check messages tfid or framework's Role.");
                writeLog("processEquipmentRefresh", "Refresh eauipment is Fail! this framework fid is " + getFrameworkID() + ", Check messages tfid or framework's Role.", (short) 10);
            }
        }

        l_result = l_refreshMessage.ToReplyString();

        return l_result;
    }

    /**
     * Dispatches a parsed control message by method key and returns the handler's reply string, or
     * null for keys without a reply or without a case, such as 3 for SYSTEMON.
     */
    private String execute(short p_method, Node p_node)
    {
        String l_result = null;
        String l_reply = "N";
        Node l_node = null;

        switch (p_method)
        {
            // REQUEST ROLEOVER / SWITCHOVER
            case 1:
                // On the member asked to go down, role-over and switchover requests differ only in
                // which request handler answers.
                writeLog("execute", XmlReader.toString((Element) p_node), (short) 10);
                if (this.isRoleOver)
                {
                    l_result = requestRoleOver(p_node);
                }
                else
                {
                    l_result = requestSwitchover(p_node);
                }
                break;

            // ROLEOVER & SWITCHOVER, or TAKE OVER when not replied
            case 2:
                // A TAKEOVER message with reply="Y" on its method node continues the role-over or
                // switchover on this member; without it the message is a takeover request and this
                // member prepares to take over.
                writeLog("execute", XmlReader.toString((Element) p_node), (short) 10);
                l_node = XmlReader.selectNode(p_node, "/service/method");
                l_reply = XmlReader.selectAttribute(l_node, "reply");
                if (l_reply.equals("Y"))
                {
                    if (this.isRoleOver)
                    {
                        processRoleOver();
                    }
                    else
                    {
                        processSwitchover();
                    }
                }
                else
                {
                    processTakeOver();
                }
                break;

            // START APPLICATION
            case 4:
                // Key 4 comes from STARTAPPMANAGER and starts one queue of an application.
                writeLog("execute", XmlReader.toString((Element) p_node), (short) 10);
                l_result = processStartApplication(p_node);
                break;

            // START APPLICATION MANAGER
            case 5:
                // Key 5 comes from COMPLETEAPPMANAGER and starts every queue manager of an
                // application.
                writeLog("execute", XmlReader.toString((Element) p_node), (short) 10);
                l_result = processStartApplicationManager(p_node);
                break;

            // SYSTEM DOWN, or COMPLETE TAKE OVER when not replied
            case 6:
                // A COMPLETETAKEOVER message with reply="Y" ends this member's part, either
                // turning it to standby after role-over or shutting it down after switchover;
                // without it this member completes the takeover.
                writeLog("execute", XmlReader.toString((Element) p_node), (short) 10);
                l_node = XmlReader.selectNode(p_node, "/service/method");
                l_reply = XmlReader.selectAttribute(l_node, "reply");
                if (l_reply.equals("Y"))
                {
                    if (this.isRoleOver)
                    {
                        changeStandby();
                    }
                    else
                    {
                        systemDown();
                    }
                }
                else
                {
                    processCompleteTakeOver();
                }
                break;

            // Forced shutdown; the handler may end the process before a reply is returned.
            case 7:
                l_result = forceSystemDown(p_node);
                break;

            // STARTSERVER makes this member active by the plain failover path.
            case 11:
                writeLog("execute", XmlReader.toString((Element) p_node), (short) 10);
                initializeActiveByFailover();
                break;

            // AGENTACTIVE makes this member active when the message names it.
            case 12:
                writeLog("execute", XmlReader.toString((Element) p_node), (short) 10);
                l_result = initializeActiveByNewFailover(p_node);
                break;

            // AGENTSTANDBY turns this member back to standby when the message names it.
            case 13:
                writeLog("execute", XmlReader.toString((Element) p_node), (short) 10);
                l_result = changeStandbyByNewfailover(p_node);
                break;

            // Switchover cancellation is logged at level 20 rather than 10.
            case 33:
                writeLog("execute", XmlReader.toString((Element) p_node), (short) 20);
                cancelTakeOver(p_node);
                break;

            case 41:
                writeLog("execute", XmlReader.toString((Element) p_node), (short) 20);
                l_result = refreshContextService(p_node);
                break;

            case 101:
                l_result = openConfigProcess(p_node);
                break;

            case 102:
                l_result = checkoutConfig(p_node);
                break;

            case 103:
                l_result = checkinConfig(p_node);
                break;

            case 104:
                l_result = cancelCheckout(p_node);
                break;

            case 105:
                l_result = applyConfig(p_node);
                break;

            case 106:
                l_result = refreshConfig(p_node);
                break;

            case 121:
                l_result = maintApplication(p_node);
                break;

            case 131:
                l_result = maintConnectivity(p_node);
                break;

            case 141:
                l_result = maintLogger(p_node);
                break;

            case 210:
                l_result = clearApplicationQueue(p_node);
                break;

            case 211:
                l_result = refershThread(p_node);
                break;

            case 310:
                l_result = applySwitchOverConfig(p_node);
                break;

            // Asks the clustering manager to check whether the standby is alive; no reply is
            // returned.
            case 320:
                clusteringManager.checkStandByAlive();
                break;

            case 401:
                onSwitchOver(p_node);
                break;

            case 402:
                maintMonitor(p_node);
                break;

            default:
                break;
        }
        return l_result;
    }

    /**
     * Alive checks are passed to the clustering manager once it exists; before initialization they
     * are dropped.
     */
    @Override
    public void checkAlive(Node p_node)
    {
        if (clusteringManager != null)
        {
            clusteringManager.checkAlive(p_node);
        }
    }

    private void maintMonitor(Node p_node)
    {
    }

    /**
     * Switchover messages are handled entirely by the clustering manager.
     */
    private void onSwitchOver(Node p_node)
    {
        this.clusteringManager.onSwitchOver(p_node);
    }

    /**
     * All log lines of this class go through Trace under the class name.
     */
    private void writeLog(String p_functionName, String p_message, short p_mode)
    {
        Trace.writeLog("CentralFrameworkManager", p_functionName, p_message, p_mode);
    }

    /**
     * Variant of writeLog that also goes to the console through Trace.
     */
    private void writeLogConsole(String p_functionName, String p_message, short p_mode)
    {
        Trace.writeLogConsole("CentralFrameworkManager", p_functionName, p_message, p_mode);
    }

    /**
     * Handles OPENCONFIG by reloading configuration from the database on members the message
     * addresses. It returns null when this member should not answer, and otherwise a reply that
     * carries source, role, target framework and target member.
     */
    private String openConfigProcess(Node p_node)
    {
        String l_tfid = null;
        OpenConfig l_openConfig = null;
        String l_source = null;

        l_tfid = xmlReader.getAttribute(p_node, "tfid");
        l_source = xmlReader.getAttribute(p_node, "source");

        String l_tmid = xmlReader.getAttribute(p_node, "tmid");
        String l_target = xmlReader.getAttribute(p_node, "target");


        // On an ACTIVE member, an empty tfid is an error, a matching tfid with target ACTIVE
        // reloads, target STANDBY is left to the standby with no reply, and any other target is an
        // error.
        if ("ACTIVE".equals(this.role))
        {
            if(l_tfid == null || l_tfid.equals(""))
            {
                l_openConfig = new OpenConfig();
                l_openConfig.setError("Open config is Fail! this framework fid is incorrect , Check messages tfid.");
                writeLog("openConfigProcess", "Open config is Fail! this framework fid is incorrect, Check messages tfid.", (short) 10);
            }
            else
            {
                if(l_tfid.equals(getFrameworkID()))
                {
                    if ("ACTIVE".equals(l_target))
                    {
                        l_openConfig = openConfig(l_source);
                    }
                    else if(!"STANDBY".equals(l_target))
                    {
                        l_openConfig = new OpenConfig();
                        l_openConfig.setError("Open config is Fail! l_target is "+ l_target  +", Check messages target.");
                        writeLog("openConfigProcess", "Open config is Fail! l_target is "+l_target+", Check messages target.", (short) 10);
                    }
                }
            }
        }
        else if ("STANDBY".equals(this.role))
        {
            // On a STANDBY member the message must target STANDBY, name this framework and name
            // this member or "*"; anything else gives no reply.
            if ("STANDBY".equals(l_target))
            {
                if (l_tfid.equals(getFrameworkID()))
                {
                    if ("*".equals(l_tmid) || l_tmid.equals(getMemeberID()))
                    {
                        l_openConfig = openConfig(l_source);
                    }
                }
            }
        }

        if (l_openConfig == null)
        {
            return null;
        }

        l_openConfig.setSource(l_source);
        l_openConfig.setTarget(this.role);
        
        l_openConfig.setTargetFid(l_tfid);
        l_openConfig.setTargetMid(l_tmid);

        return l_openConfig.ToReplyString();
    }

    /**
     * Reloads configuration from the database; an exception becomes the reply's error text holding
     * the stack trace.
     */
    private OpenConfig openConfig(String l_source)
    {
        OpenConfig l_openConfig = new OpenConfig();
        try
        {
            PeakPerformanceConfig l_config = PeakPerformanceConfig.getInstance();
            l_config.reloadDBConfig();
            writeLog("openConfig", "Open Config Success!\t Source : " + l_source, (short) 10);
        }
        catch (Exception e)
        {
            l_openConfig.setError(StringHandler.getStackTrace(e));
        }
        return l_openConfig;
    }

    /**
     * Handles CHECKOUTCONFIG: the configuration is checked out for the user and report time in the
     * message, and a checkout failure goes into the reply as an error; any other exception leaves
     * the result null.
     */
    private String checkoutConfig(Node p_node)
    {
        String l_result = null;
        CheckoutConfig l_checkoutConfig = null;
        Node l_node = null;

        try
        {
            l_node = XmlReader.selectNode(p_node, "/service/method");
            l_checkoutConfig = new CheckoutConfig();
            l_checkoutConfig.parse(xmlReader, l_node);
            PeakPerformanceConfig l_config = PeakPerformanceConfig.getInstance();
            try
            {
                l_config.checkoutConfiguration(l_checkoutConfig.getUserName(), l_checkoutConfig.getReportTime());
            }
            catch (PeakPerformanceException e)
            {
                l_checkoutConfig.setError(e.getDetailMessage());
            }
            l_result = l_checkoutConfig.ToReplyString();
        }
        catch (Exception e)
        {
        }
        return l_result;
    }

    /**
     * Handles CANCELCHECKOUT for the user in the message, with the same error handling as
     * checkoutConfig.
     */
    private String cancelCheckout(Node p_node)
    {
        String l_result = null;
        CancelCheckout l_cancelCheckout = null;
        Node l_node = null;

        try
        {
            l_node = XmlReader.selectNode(p_node, "/service/method");
            l_cancelCheckout = new CancelCheckout();
            l_cancelCheckout.parse(xmlReader, l_node);
            PeakPerformanceConfig l_config = PeakPerformanceConfig.getInstance();
            try
            {
                l_config.cancelCheckout(l_cancelCheckout.getUserName());
            }
            catch (PeakPerformanceException e)
            {
                l_cancelCheckout.setError(e.getDetailMessage());
            }
            l_result = l_cancelCheckout.ToReplyString();
        }
        catch (Exception e)
        {
        }
        return l_result;
    }

    /**
     * Handles CHECKINCONFIG by passing the user name and the configuration text from the message
     * to the configuration store.
     */
    private String checkinConfig(Node p_node)
    {
        String l_result = null;
        CheckInConfig l_checkinConfig = null;
        Node l_node = null;

        try
        {
            l_node = XmlReader.selectNode(p_node, "/service/method");
            l_checkinConfig = new CheckInConfig();
            l_checkinConfig.parse(xmlReader, l_node);
            PeakPerformanceConfig l_config = PeakPerformanceConfig.getInstance();
            try
            {
                l_config.checkinConfiguration(l_checkinConfig.getUserName(), l_checkinConfig.getConfiguration());
            }
            catch (PeakPerformanceException e)
            {
                l_checkinConfig.setError(e.getDetailMessage());
            }
            l_result = l_checkinConfig.ToReplyString();
        }
        catch (Exception e)
        {
        }
        return l_result;
    }

	/* Define private variables */

	private String applyConfig(Node p_node)
	{
		// Handles APPLYCONFIG with the same addressing rules as openConfigProcess: no reply when
		// this member is not addressed, otherwise a reply with source, role and target identities.
		ApplyConfig l_applyConfig = null;

		String l_tfid = xmlReader.getAttribute(p_node, "tfid");
		String l_source = xmlReader.getAttribute(p_node, "source");
		String l_tmid = xmlReader.getAttribute(p_node, "tmid");
		String l_target = xmlReader.getAttribute(p_node, "target");

		// On ACTIVE, a target of STANDBY is left for the standby member and produces no reply.
		if ("ACTIVE".equals(role))
		{
			if (l_tfid == null || l_tfid.equals(""))
			{
				l_applyConfig = new ApplyConfig();
				l_applyConfig.setError(
						"Apply config is Fail! this framework fid is incorrect , Check messages tfid.");

				writeLog("applyConfig",
						"Apply config is Fail! this framework fid is incorrect, Check messages tfid.",
						(short) 10);
			}
			else if (l_tfid.equals(getFrameworkID()))
			{
				if ("ACTIVE".equals(l_target))
				{
					l_applyConfig = applyConfig(l_source);
				}
				else if ("STANDBY".equals(l_target))
				{
					// do nothing
				}
				else
				{
					l_applyConfig = new ApplyConfig();
					l_applyConfig.setError(
							"Apply config is Fail! l_target is " + l_target + ", Check messages target.");

					writeLog("applyConfig",
							"Apply config is Fail! l_target is " + l_target + ", Check messages target.",
							(short) 10);
				}
			}
		}
		else if ("STANDBY".equals(role))
		{
			// A STANDBY member applies only when target, framework ID and member ID ("*" or its
			// own) all match.
			if ( "STANDBY".equals(l_target)
 				&& l_tfid != null && l_tfid.equals(getFrameworkID())
 				&& ("*".equals(l_tmid) || l_tmid.equals(getMemeberID()))
				)
			{
				l_applyConfig = applyConfig(l_source);
			}
			else
			{
				// do nothing
			}
		}

		if (l_applyConfig == null) return null;

		l_applyConfig.setSource(l_source);
		l_applyConfig.setTarget(this.role);
		l_applyConfig.setTargetFid(l_tfid);
		l_applyConfig.setTargetMid(l_tmid);

		return l_applyConfig.ToReplyString();
	}

	/**
	 * Applies the checked-in configuration, then reloads loggers and refreshes FWG; a failure in
	 * applying skips both reloads and becomes the reply's error.
	 */
	private ApplyConfig applyConfig(String l_source)
	{
		ApplyConfig l_applyConfig = new ApplyConfig();

		try
		{
			PeakPerformanceConfig l_config = PeakPerformanceConfig.getInstance();

			l_config.applyConfig();

			reloadLogger();
			FWGManager.getInstance().refresh();

			writeLog("applyConfig", "Apply config Success!\t Source : " + l_source,
					(short) 10);
		}
		catch (PeakPerformanceException e)
		{
			l_applyConfig.setError(e.getDetailMessage());
		}
		catch (Exception e)
		{
			l_applyConfig.setError(e.getMessage());
		}
		finally
		{
			// the reply is returned even when an error escapes
			return l_applyConfig;
		}
	}

	/**
	 * Handles REFRESHCONFIG by reading six boolean flags from the data element and refreshing the
	 * selected parts when the message addresses this member.
	 */
	private String refreshConfig(Node node)
	{
		RefreshConfig refreshConfig = new RefreshConfig();

		String source = xmlReader.getAttribute(node, "source");
		String target = xmlReader.getAttribute(node, "target");
		String tfid = xmlReader.getAttribute(node, "tfid");
		String tmid = xmlReader.getAttribute(node, "tmid");

		/* Config Table refresh infomation */
		Node dataNode = xmlReader.getNode(node, "/service/method/data");
		// Insertion order fixes the refresh order: logger, equipment, scheduler, monitoring,
		// performance, FWG. A missing attribute parses as false, so that part is not refreshed.
		Map<Short, Boolean> refreshConfigInfoMap = new LinkedHashMap<Short, Boolean>();
		refreshConfigInfoMap.put((short) 1061,
				Boolean.parseBoolean(xmlReader.getAttribute(dataNode, "logger")));
		refreshConfigInfoMap.put((short) 1062,
				Boolean.parseBoolean(xmlReader.getAttribute(dataNode, "equipment")));
		refreshConfigInfoMap.put((short) 1064,
				Boolean.parseBoolean(xmlReader.getAttribute(dataNode, "scheduler")));
		refreshConfigInfoMap.put((short) 1063,
				Boolean.parseBoolean(xmlReader.getAttribute(dataNode, "monitoring")));
		refreshConfigInfoMap.put((short) 1065,
				Boolean.parseBoolean(xmlReader.getAttribute(dataNode, "performance")));
		refreshConfigInfoMap.put((short) 1066,
				Boolean.parseBoolean(xmlReader.getAttribute(dataNode, "fwg")));
		
		// tfid must equal this framework ID and tmid must be "*" or this member ID; the role is
		// not checked here.
		if (tfid != null && tfid.equals(getFrameworkID()) && ("*".equals(tmid) || getMemeberID().equals(tmid)))
		{
			refreshConfig = refreshConfig(source, refreshConfigInfoMap);
		}
		else if (tfid != null && !"".equals(tfid) && tmid != null && !"".equals(tmid)
				&& ("ACTIVE".equals(target) || "STANDBY".equals(target)))
		{
			// A well-formed message that targets another member is skipped with no reply.
			refreshConfig = null;

			String errorMsg = "RefreshConfig skipped! Framework status not matching to messages. " 
					+ "Framework Status=" + role + ", FID=" + getFrameworkID() 
					+ ", MID=" + getMemeberID() + ". " 
					+ "Message target=" + target + ", tfid=" + tfid + ", tmid=" + tmid;

			writeLog("refreshConfig", errorMsg, (short) 20);
		}
		else
		{
			// Anything else, such as a missing tfid or tmid or an unknown target, is answered with
			// an error reply.
			String errorMsg = "RefreshConfig failed! Framework status not matching to messages. " 
					+ "Framework Status=" + role + ", FID=" + getFrameworkID() 
					+ ", MID=" + getMemeberID() + ". " 
					+ "Message target=" + target + ", tfid=" + tfid + ", tmid=" + tmid;
			refreshConfig.setError(errorMsg);
			writeLog("refreshConfig", errorMsg, (short) 10);
		}

		if (refreshConfig == null)
			return null;
		refreshConfig.setSource(source);
		refreshConfig.setTarget(this.role);
		refreshConfig.setTargetFid(tfid);
		refreshConfig.setTargetMid(tmid);

		return refreshConfig.ToReplyString();
	}

	/**
	 * Reloads database configuration, asks it which requested parts changed, then reloads only the
	 * parts that were both requested and reported as updated.
	 */
	private RefreshConfig refreshConfig(String source, Map<Short, Boolean> refreshConfigInfoMap)
	{
		RefreshConfig refreshConfig = new RefreshConfig();

		try
		{
			PeakPerformanceConfig ppConfig = PeakPerformanceConfig.getInstance();
			ppConfig.reloadDBConfig();
			Map<Short, Boolean> configUpdateResult = ppConfig.refreshConfig(refreshConfigInfoMap);
			// Example: logger requested and updated reloads loggers; equipment requested but
			// reported unchanged is skipped.
			for(Map.Entry<Short, Boolean> tempEntry : refreshConfigInfoMap.entrySet())
			{
				switch(tempEntry.getKey())
				{
				case 1061 :
				{
					if(tempEntry.getValue() && configUpdateResult.get(tempEntry.getKey()))
					{
						reloadLogger();
						writeLog("refreshConfig", "LOGGER refresh finish.", (short) 10);
					}
					break;
				}
				case 1066 :
				{
					if(tempEntry.getValue() && configUpdateResult.get(tempEntry.getKey()))
					{
						FWGManager.getInstance().refresh();
						writeLog("refreshConfig", "SYSTEM.FWG refresh finish.", (short) 10);
					}
					break;
				}
				case 1062 :
				{
					if(tempEntry.getValue() && configUpdateResult.get(tempEntry.getKey()))
					{
						EquipmentModel.getInstance().refresh();
						writeLog("refreshConfig", "SYSTEM.EQUIPMENT refresh finish.", (short) 10);
					}
					break;
				}
				// The monitoring refresh also needs the clustering manager to exist.
				case 1063 :
				{
					if(tempEntry.getValue() && configUpdateResult.get(tempEntry.getKey())
							&& clusteringManager != null)
					{
						clusteringManager.refreshMonitorInfo();
						writeLog("refreshConfig", "FAILOVER.MONITORING refresh finish.", (short) 10);
					}
					break;
				}
				case 1065 :
				{
					if(tempEntry.getValue() && configUpdateResult.get(tempEntry.getKey()))
					{
						MonitoringManager.getInstance().refreshPerformanceMode();
						writeLog("refreshConfig", "SYSTEM.PERFORMANCE refresh finish.", (short) 10);
					}
					break;
				}
				case 1064 :
				{
					if(tempEntry.getValue() && configUpdateResult.get(tempEntry.getKey()))
					{
						Scheduler.getInstance().refreshScheduler();						
						writeLog("refreshConfig", "SCHEDULER refresh finish.", (short) 10);
					}
					break;
				}
				}
			}
			writeLog("refreshConfig", "Refresh config finish! Source (Message from) : " + source,
					(short) 10);
		}
		catch (PeakPerformanceException e)
		{
			refreshConfig.setError(e.getDetailMessage());
			writeLog("refreshConfig", "Refresh config failed! Exception : " + StringHandler.getStackTrace(e), (short) 10);
			
		}
		catch (Exception e)
		{
			refreshConfig.setError(e.getMessage());
			writeLog("refreshConfig", "Refresh config failed! Exception : " + StringHandler.getStackTrace(e), (short) 10);
		}

		return refreshConfig;
	}

	/**
	 * Handles MAINTENANCEAPP. When this member is ACTIVE and tfid names this framework, it runs a
	 * first and optional second command for each named application and records result, status and
	 * error per application.
	 */
	private String maintApplication(Node p_node)
	{
		StringBuilder l_result = new StringBuilder();
		StringBuilder l_status = new StringBuilder();
		String l_error = "";
		String l_firstCommand = "";
		String l_secondCommand = "";

		MaintenanceApplication l_maintApp = null;

		String l_tfid = null;
		String l_source = null;

		try
		{
			l_maintApp = new MaintenanceApplication();


			l_tfid = xmlReader.getAttribute(p_node, "tfid");
			l_source = xmlReader.getAttribute(p_node, "source");

			Node l_node = XmlReader.selectNode(p_node,"/service/method");

			l_maintApp.parse(xmlReader, l_node);

			// An empty tfid, another framework's tfid or a non-ACTIVE role yields an error reply
			// and no application is touched.
			if (l_tfid == null || l_tfid.equals(""))
			{
				l_maintApp.setError("Maint Application is Fail! this framework fid is "
						+ getFrameworkID() + ", Check messages tfid.");
				writeLog("maintApplication", "Maint Application is Fail! this framework fid is "
										   + getFrameworkID() + ", Check messages tfid.", (short) 10);
			}
			else if (!l_tfid.equals(getFrameworkID()) || !role.equals("ACTIVE"))
			{
				l_maintApp.setError("Maint Application is Fail! this framework fid is "
						+ getFrameworkID() + ", Check messages tfid or framework's Role.");
				writeLog("maintApplication", "Maint Application is Fail! this framework fid is "
										   + getFrameworkID() + ", Check messages tfid or framework's Role.", (short) 10);
			}
			else
			{
				String[] l_names = l_maintApp.getApplicationNameList();
				for (int i = 0; i < l_names.length; i++)
				{
					l_firstCommand = l_maintApp.getFirstCommand(l_names[i]);
					if (l_firstCommand != null)
					{
						l_firstCommand = l_firstCommand.trim();

						if (l_firstCommand.equals(""))
						{
							l_error = "First Command is empty";
						}
						else if (l_firstCommand.equalsIgnoreCase("LIST"))
						{
							// LIST replaces the requested names with every loaded application and
							// its status, and the loop ends, so names after it are not processed.
							String l_arrList[] = getApplicationNameList();

							for (int j = 0; j < l_arrList.length; j++)
							{
								l_maintApp.addApplication(l_arrList[j]);

								l_maintApp.setStatus(l_arrList[j],
										getApplicationState(l_arrList[j], true));
							}
							break;
						}
						else
						{
							// The first command fills the shared result and status buffers for
							// this application; a non-empty return is the error text.
							l_error = processAppFirstCommand(l_names[i], l_firstCommand, l_status,
									l_result);
						}
					}
					else
					{
						l_firstCommand = "";
					}

					// it sets error, skip the next maint.
					if (!l_error.equals(""))
					{
						l_maintApp.setError(l_names[i], l_error);
					}
					else
					{
						// The second command runs only when no error is set.
						l_secondCommand = l_maintApp.getSecondCommand(l_names[i]);

						if (l_secondCommand != null)
						{
							l_secondCommand = l_secondCommand.trim();
						}
						else
						{
							l_secondCommand = "";
						}

						if (!l_secondCommand.equals(""))
						{
							l_error = processAppSecondCommand(l_names[i], l_firstCommand,
									l_secondCommand.toUpperCase(), l_status, l_result);
						}

						if (!l_error.equals(""))
						{
							l_maintApp.setError(l_names[i], l_error);
						}

					} // else
					// Result and status come from the buffers the command helpers just wrote.
					l_maintApp.setResult(l_names[i], l_result.toString());
					l_maintApp.setStatus(l_names[i], l_status.toString());
				} // for
			}
		}
		catch (Exception e)
		{
		}

		// The reply always carries the source and this framework ID as target.
		l_maintApp.setSource(l_source);
		l_maintApp.setTarget(getFrameworkID());

		return l_maintApp.ToReplyString();
	}

	/**
	 * Runs one maintenance command on an application and writes "LOADED", "UNLOADED", "STARTED",
	 * "STOPPED" or "ERROR" into p_result, plus the application's status into p_status. It returns
	 * the error text, or "" on success.
	 */
	private String processAppFirstCommand(String p_appName, String p_command, StringBuilder p_status,
			StringBuilder p_result)
	{
		String l_errMessage = "";
		String l_result = "";
		String l_status = "";

		p_result.setLength(0);

		// Example: "load" is upper-cased to "LOAD", getCommand returns 10 and the application is
		// loaded. OPEN, CLOSE and REFRESH are not handled here and give "Unknown command".
		short l_command = getCommand(p_command.toUpperCase());

		try
		{
			switch (l_command)
			{
				case 10:
					loadApplication(p_appName);
					l_result = "LOADED";
					break;
	
				case 20:
					unloadApplication(p_appName);
					l_result = "UNLOADED";
					break;
	
				case 30:
					startApplicationManager(p_appName);
					l_result = "STARTED";
					break;
	
				case 40:
					stopApplicationManager(p_appName);
					l_result = "STOPPED";
	
					break;
	
				default:
					throw new PeakPerformanceException(PeakPerformanceException.UNKNOWN_COMMAND,
							"Unknown command");
			}
		}
		catch (PeakPerformanceException e)
		{
			l_result = "ERROR";
			l_errMessage = e.getDetailMessage();
		}

		p_result.append(l_result);

		// The status is read after the command, so it reflects the effect, or "UNLOAD" once the
		// container is gone.
		ApplicationContainer l_application = appDispatcher
				.getApplicationContainer(p_appName);

		p_status.setLength(0);
		if (l_application != null)
		{
			l_status = l_application.getStatus(true);
		}
		else
		{
			l_status = "UNLOAD";
		}

		p_status.append(l_status);

		return l_errMessage;
	}

	/**
	 * Runs the follow-up command: START is accepted only after LOAD, UNLOAD only after STOP, both
	 * compared case-insensitively; anything else gives an error result.
	 */
	private String processAppSecondCommand(String p_appName, String p_firstCommand, String p_secondCommand,
			StringBuilder p_status, StringBuilder p_result)
	{
		String l_errMessage = "";
		String l_result = "";

		short l_command = getCommand(p_secondCommand.toUpperCase());

		try
		{
			switch (l_command)
			{
				// Example: first "load", second "start" starts the application manager and reports
				// "STARTED".
				case 30:
					if(p_firstCommand.equalsIgnoreCase("LOAD"))
					{
						startApplicationManager(p_appName);
						l_result = "STARTED";
					}
					else
					{
						l_errMessage = "Cannot Process Second Command (First Command is not LOAD)";
						l_result = "ERROR";
					}
					break;
	
				case 20:
					if(p_firstCommand.equalsIgnoreCase("STOP"))
					{
						unloadApplication(p_appName);
	
						if (l_errMessage.equals(""))
						{
							l_result = "UNLOADED";
						}
						else
						{
							l_result = "ERROR";
						}
					}
					else
					{
						l_errMessage = "Cannot Process Second Command (First Command is not STOP)";
						l_result = "ERROR";
					}
					break;

				default:
					l_errMessage = "Unknown command";
					l_result = "ERROR";
			}
		}
		catch (PeakPerformanceException e)
		{
			l_errMessage = e.getDetailMessage();
			l_result = "ERROR";
		}

		p_result.setLength(0);
		p_result.append(l_result);

		ApplicationContainer l_application = appDispatcher
				.getApplicationContainer(p_appName);

		p_status.setLength(0);
		if (l_application != null)
		{
			p_status.append(l_application.getStatus(true));
		}
		else
		{
			p_status.append("UNLOAD");
		}

		return l_errMessage;
	}


	/**
	 * Handles MAINTENANCECONN the same way maintApplication handles applications, with the same
	 * tfid and ACTIVE checks.
	 */
	private String maintConnectivity(Node p_node)
	{
		StringBuilder l_result = new StringBuilder();
		StringBuilder l_status = new StringBuilder();
		String l_error = "";
		String l_firstCommand = "";
		String l_secondCommand = "";

		MaintenanceConnectivity l_maintConn = null;

		String  l_tfid   = null;
		String  l_source = null;

		try
		{
			l_maintConn = new MaintenanceConnectivity();


			l_tfid   = xmlReader.getAttribute(p_node, "tfid");
			l_source = xmlReader.getAttribute(p_node, "source");

			Node   l_node = XmlReader.selectNode( p_node, "/service/method" );

			l_maintConn.parse(xmlReader, l_node);

			if (l_tfid == null || l_tfid.equals(""))
			{
				l_maintConn.setError("Maint Connectivity is Fail! this framework fid is " + getFrameworkID() + ", Check messages tfid.");
				writeLog("maintConnectivity", "Maint Connectivity is Fail! this framework fid is " + getFrameworkID() + ", Check messages tfid.", (short) 10);
			}
			else if(!l_tfid.equals(getFrameworkID()) || !role.equals("ACTIVE"))
			{
				l_maintConn.setError("Maint Connectivity is Fail! this framework fid is " + getFrameworkID() + ", Check messages tfid or framework's Role.");
				writeLog("maintConnectivity", "Maint Connectivity is Fail! this framework fid is " + getFrameworkID() + ", Check messages tfid or framework Role.", (short) 10);
			}
			else
			{
				// Buffers are cleared for each connectivity so results do not carry over between
				// names.
				String[] l_names =  l_maintConn.getConnectivityNameList();
				for (int i = 0; i < l_names.length; i++)
				{
					l_result.setLength(0);
					l_status.setLength(0);

					l_firstCommand  = l_maintConn.getFirstCommand(l_names[i]);
					// A missing or empty first command is an error for that connectivity.
					if(l_firstCommand == null || l_firstCommand.equals(""))
					{
						l_error = "First Command is empty";
					}
					else
					{
						// Upper-casing here lets the helpers compare with equals and look up
						// command keys exactly.
						l_firstCommand = l_firstCommand.toUpperCase().trim();
						if(l_firstCommand.equals("LIST"))
						{
							// LIST returns every registered connectivity with its status string
							// and ends the loop.
							String[] conns = getConnectivityList();

							if(conns != null)
							{
								for(int j=0; j<conns.length; j++)
								{
									l_maintConn.addConnectivity(conns[j]);
									l_maintConn.setStatus(conns[j],getConnectivity(conns[j]).getStatusString());
								}
							}
							break;
						}
						else
						{
							l_error = processConnFirstCommand(l_names[i], l_firstCommand, l_status, l_result);
						}
					}

					if(!l_error.equals("")) // it sets error, skip the next maint.
						l_maintConn.setError(l_names[i], l_error);
					else
					{
						// The second command is upper-cased and trimmed before use.
						l_secondCommand  = l_maintConn.getSecondCommand(l_names[i]);
						if(!l_secondCommand.equals(""))
						{
							l_error = processConnSecondCommand( l_names[i], l_firstCommand, l_secondCommand.toUpperCase().trim(), l_status, l_result );
						}

						if(!l_error.equals(""))
						{
							l_maintConn.setError(l_names[i], l_error);
						}
					}

					l_maintConn.setResult(l_names[i],l_result.toString());
					l_maintConn.setStatus(l_names[i],l_status.toString());
				} // for
			}
		}
		catch (Exception e)
		{
		}

		l_maintConn.setSource(l_source);
		l_maintConn.setTarget(getFrameworkID());

		return l_maintConn.ToReplyString();
	}

	/**
	 * Runs LOAD, UNLOAD, START or STOP on one connectivity and records the result word, the status
	 * string afterwards ("UNLOAD" once unregistered) and any error text.
	 */
	private String processConnFirstCommand(String p_conName, String p_command, StringBuilder p_status, StringBuilder p_result)
	{
		String  l_errMessage = "";
		String  l_result     = "";
		AbstractConnectivity l_connectivity = null;

		// p_command is already upper-cased by maintConnectivity.
		short l_command = getCommand(p_command);

		try
		{
			switch (l_command)
			{
				case 10:

					loadConnectivity(p_conName);
					l_result = "LOADED";
					break;

				case 20:

					unloadConnectivity(p_conName);
					l_result = "UNLOADED";
					break;

				case 30:

					startConnectivity(p_conName);
					l_result = "STARTED";
					break;

				case 40:

					stopConnectivity(p_conName);
					l_result = "STOPPED";
					break;

				default:
					throw new PeakPerformanceException( PeakPerformanceException.UNKNOWN_COMMAND );
			}

		}
		catch(PeakPerformanceException e)
		{
			l_result = "ERROR";
			l_errMessage = e.getDetailMessage();
		}

		p_result.setLength(0);
		p_result.append(l_result);

		l_connectivity = getConnectivity(p_conName);
		p_status.setLength(0);



		if(l_connectivity != null)
		{
			p_status.append(l_connectivity.getStatusString());
		}
		else
		{
			p_status.append("UNLOAD");
		}

		return l_errMessage;
	}

	/**
	 * Follow-up command for a connectivity: UNLOAD only after STOP, START only after LOAD; other
	 * words raise UNKNOWN_COMMAND.
	 */
	private String processConnSecondCommand(String p_conName, String p_firstCommand, String p_secondCommand,
			StringBuilder p_status, StringBuilder p_result)
	{
		String l_errMessage = "";
		String l_result = "";

		short l_command = this.getCommand(p_secondCommand);

		try
		{
			switch (l_command)
			{

			case 20:

				// Example: first "stop" upper-cased to "STOP", second "unload" gives key 20 and
				// unregisters the stopped connectivity.
				if (p_firstCommand.equals("STOP"))
				{
					this.unloadConnectivity(p_conName);
					l_result = "UNLOADED";
				}
				else
				{
					throw new PeakPerformanceException(-1, "Cannot Process Second Command (First Command is not STOP)");
				}

				break;

			case 30:

				if (p_firstCommand.equals("LOAD"))
				{
					this.startConnectivity(p_conName);
					l_result = "STARTED";
				}
				else
				{
					throw new PeakPerformanceException(-1, "Cannot Process Second Command (First Command is not LOAD)");
				}

				break;

			default:

				throw new PeakPerformanceException(PeakPerformanceException.UNKNOWN_COMMAND);
			}
		}
		catch (PeakPerformanceException e)
		{
			l_result = "ERROR";
			l_errMessage = e.getDetailMessage();
		}

		p_result.setLength(0);
		p_result.append(l_result);

		AbstractConnectivity l_connectivity = getConnectivity(p_conName);

		p_status.setLength(0);
		if (l_connectivity != null)
		{
			p_status.append(l_connectivity.getStatusString());
		}
		else
		{
			p_status.append("UNLOAD");
		}

		return l_errMessage;
	}

	/**
	 * Handles MAINTENANCELOGGER: for each named logger it returns the configuration text
	 * (CURRENT), lists all configured logger names (LIST), or opens, closes or refreshes the
	 * logger.
	 */
	private String maintLogger(Node p_node)
	{
		StringBuilder l_result = new StringBuilder();

		String l_error = "";
		String l_action = "";

		MaintenanceLogger l_maintLogger = null;

		try
		{
			l_maintLogger = new MaintenanceLogger();

			Node l_node = XmlReader.selectNode(p_node, "/service/method/");

			l_maintLogger.parse(this.xmlReader, l_node);

			String[] l_names = l_maintLogger.getLogNameList();
			LoggerConfig l_logConfig = null;
			PeakPerformanceConfig l_peakConfig = null;

			// The error text is reset for each logger, so one failure does not mark the next one.
			for (int i = 0; i < l_names.length; i++)
			{
				l_error = "";
				l_action = l_maintLogger.getAction(l_names[i]);

				if (l_action != null)
				{
					l_action = l_action.toUpperCase().trim();

					// CURRENT answers with the logger's configuration text, or an error when that
					// logger is not configured.
					if (l_action.equals("CURRENT"))
					{
						l_peakConfig = PeakPerformanceConfig.getInstance();

						if (l_peakConfig != null)
						{
							l_logConfig = l_peakConfig.getLoggerConfig(l_names[i]);

							if (l_logConfig != null)
							{
								String l_configStr = l_logConfig.getConfigText();
								l_maintLogger.setLogConfig(l_names[i], l_configStr);
							}
							else
							{
								l_error = "Cannot find Configuration of requested logger";
							}
						}
						else
						{
							l_error = "Cannot find PeakPerformance Configuration";
						}

					}
					else if (l_action.equals("LIST"))
					{
						// LIST adds every configured logger name to the reply.
						l_peakConfig = PeakPerformanceConfig.getInstance();

						if (l_peakConfig != null)
						{

							Iterator<LoggerConfig> l_logConfigs = l_peakConfig.getLoggers();

							while (l_logConfigs.hasNext())
							{
								l_logConfig = l_logConfigs.next();
								l_maintLogger.addLog(l_logConfig.getName());
							}
						}
						else
						{
							l_error = "Cannot find PeakPerformance Configuration";
						}

					}
					else
					{
						// Other actions go to processLogAction and must be OPEN, CLOSE or REFRESH.
						l_error = this.processLogAction(l_names[i], l_action, l_result);
					}
				}
				else
				{
					l_error = "";
				}

				if (!l_error.equals(""))
				{
					l_maintLogger.setError(l_names[i], l_error);
				}

				l_maintLogger.setResult(l_names[i], l_result.toString());
			}
		}
		catch (Exception e)
		{
			// do nothing
		}

		return l_maintLogger.ToReplyString();
	}

	/**
	 * Maps a logger action to open, close or refresh and records "OPEN", "CLOSED", "REFRESHED" or
	 * "ERROR"; any non-empty error text forces "ERROR".
	 */
	private String processLogAction(String p_logName, String p_action, StringBuilder p_result)
	{
		String l_errMessage = "";
		String l_result = "";

		short l_command = this.getCommand(p_action);

		try
		{
			switch (l_command)
			{

			case 110:
			{
				l_errMessage = this.openLogProcess(p_logName);
				l_result = "OPEN";
				break;
			}

			case 120:
			{
				l_errMessage = this.closeLogProcess(p_logName);
				l_result = "CLOSED";
				break;
			}
			case 130:
			{
				l_errMessage = this.refreshLogProcess(p_logName);
				l_result = "REFRESHED";
				break;
			}

			default:
				throw new PeakPerformanceException(PeakPerformanceException.UNKNOWN_COMMAND, "Unknown command");
			}
		}
		catch (PeakPerformanceException e)
		{
			l_errMessage = e.getDetailMessage();
			l_result = "ERROR";
		}

		// Example: OPEN on a logger already open returns "Log is already open.", so the result
		// becomes "ERROR".
		if (!l_errMessage.equals(""))
		{
			l_result = "ERROR";
		}

		p_result.setLength(0);
		p_result.append(l_result);

		return l_errMessage;
	}

	/**
	 * Reopens a logger with its current configuration and reapplies its debug mode; a missing
	 * configuration gives a NOT_FOUND_IN_CONFIGURATION error text.
	 */
	private String refreshLogProcess(String p_logName)
	{
		String l_errMessage = "";
		LoggerConfig logConfig;

		PeakPerformanceConfig l_config = PeakPerformanceConfig.getInstance();

		try
		{
			logConfig = l_config.getLoggerConfig(p_logName);

			if (logConfig == null)
				throw new PeakPerformanceException(PeakPerformanceException.NOT_FOUND_IN_CONFIGURATION,
						"Log Config is null");

			log.reopen(logConfig.getName(), logConfig.getLogDirectory(), logConfig.getMode(), logConfig.getFileMode(),
					logConfig.getFileSize(), logConfig.getMessageLength(), logConfig.getMaintenanceDay(),
					logConfig.getStartMode(), logConfig.getExclusive(), logConfig.getLogBufferCount(), logConfig
							.getEncoding());

			log.setDebugMode(logConfig.getName(), logConfig.isDebugMode());

		}
		catch (PeakPerformanceException e)
		{
			l_errMessage = e.getDetailMessage();
		}

		return l_errMessage;
	}

	/**
	 * Closes a logger only when it is still configured.
	 */
	private String closeLogProcess(String p_logName)
	{
		String l_errMessage = "";
		PeakPerformanceConfig l_config = PeakPerformanceConfig.getInstance();
		LoggerConfig l_logConfig = l_config.getLoggerConfig(p_logName);

		try
		{
			if (l_logConfig == null)
				throw new PeakPerformanceException(PeakPerformanceException.NOT_FOUND_IN_CONFIGURATION,
						"Log Config is null");

			LogExecuter.getInstance().close(p_logName);
		}
		catch (PeakPerformanceException e)
		{
			l_errMessage = e.getDetailMessage();
		}

		return l_errMessage;
	}

	/**
	 * Opens a configured logger that is not yet open; returns an error text when it is already
	 * open or not configured.
	 */
	private String openLogProcess(String p_logName) throws PeakPerformanceException
	{
		String l_errMessage = "";
		PeakPerformanceConfig l_config = PeakPerformanceConfig.getInstance();
		LoggerConfig logConfig = l_config.getLoggerConfig(p_logName);

		if (logConfig != null)
		{
			if (!this.log.isOpen(logConfig.getName()))
			{
				this.log.open(logConfig.getName(), logConfig.getLogDirectory(), logConfig.getMode(), logConfig
						.getFileMode(), logConfig.getFileSize(), logConfig.getMessageLength(), logConfig
						.getMaintenanceDay(), logConfig.getStartMode(), logConfig.getExclusive(), logConfig
						.getLogBufferCount(), logConfig.getEncoding());

				this.log.setDebugMode(logConfig.getName(), logConfig.isDebugMode());
			}
			else
			{
				l_errMessage = "Log is already open.";
			}
		}
		else
		{
			l_errMessage = "Log Config is null";
		}

		return l_errMessage;
	}

	/**
	 * Handles CLEARAPPLICATIONQUEUE using appName and queueName from the method's target element;
	 * the reply echoes both names and any error.
	 */
	private String clearApplicationQueue(Node p_node)
	{
		ClearApplicationQueue l_clearQueue = new ClearApplicationQueue();

		Node l_node = null;
		String l_appName = null;
		String l_queueName = null;

		l_node = XmlReader.selectNode(p_node, "/service/method/target");

		l_appName = XmlReader.selectAttribute(l_node, "appName");
		l_queueName = XmlReader.selectAttribute(l_node, "queueName");

		l_clearQueue.setAppName(l_appName);
		l_clearQueue.setQueueName(l_queueName);

		try
		{
			this.clearApplicationQueue(l_appName, l_queueName);
		}
		catch (PeakPerformanceException e)
		{
			l_clearQueue.setError(e.getDetailMessage());
		}
		catch (Exception e)
		{
			l_clearQueue.setError(e.getMessage());
		}

		return l_clearQueue.ToReplyString();
	}

	private void clearApplicationQueue(String p_appName, String p_queueName) throws PeakPerformanceException
	{
		this.appDispatcher.clearApplicationQueue(p_appName, p_queueName);
	}

	/**
	 * Handles REFRESHTHREAD with the same target element and reply shape as clearApplicationQueue.
	 */
	private String refershThread(Node p_node)
	{
		RefreshThread l_refreshThread = new RefreshThread();

		Node l_node = null;

		String l_appName = null;
		String l_queueName = null;

		l_node = XmlReader.selectNode(p_node, "/service/method/target");

		l_appName = XmlReader.selectAttribute(l_node, "appName");
		l_queueName = XmlReader.selectAttribute(l_node, "queueName");
		l_refreshThread.setAppName(l_appName);
		l_refreshThread.setQueueName(l_queueName);

		try
		{
			this.refreshThread(l_appName, l_queueName);
		}
		catch (PeakPerformanceException e)
		{
			l_refreshThread.setError(e.getDetailMessage());
		}
		catch (Exception e)
		{
			l_refreshThread.setError(e.getMessage());
		}

		return l_refreshThread.ToReplyString();
	}

	private void refreshThread(String p_appName, String p_queueName) throws PeakPerformanceException
	{
		this.appDispatcher.refreshThread(p_appName, p_queueName);
	}

	/**
	 * Handles STARTAPPMANAGER by starting one queue of an application; the reply names the
	 * application and queue and carries any exception text.
	 */
	private String processStartApplication(Node p_node)
	{
		Node l_node = null;
		String l_name = null;
		String l_queueName = null;

		String l_data = null;
		String l_result = null;

		StartAppManager l_startAppManager = new StartAppManager();
		l_node = this.xmlReader.getNode(p_node, "/service/method/application");
		l_name = this.xmlReader.getAttribute(l_node, "name");
		l_queueName = this.xmlReader.getAttribute(l_node, "queueId");
		l_data = XmlReader.getNodeText(l_node);

		l_startAppManager.setApplicationName(l_name);
		l_startAppManager.setQueueID(l_queueName);
		try
		{
			this.startApplication(l_name, l_queueName, l_data);
		}
		catch (Exception e)
		{
			l_startAppManager.setError(e.toString());
		}
		l_result = l_startAppManager.ToReplyString();
		this.writeLog("processStartApplication", l_result, (short) 10);
		return l_result;
	}

	/**
	 * Handles COMPLETEAPPMANAGER by starting every queue manager of the named application and
	 * replies with any error.
	 */
	private String processStartApplicationManager(Node p_node)
	{
		Node l_node = null;
		String l_name = null;
		String l_result = "";
		CompleteAppManager l_completeAppManager = new CompleteAppManager();
		l_node = this.xmlReader.getNode(p_node, "/service/method/application");
		l_name = this.xmlReader.getAttribute(l_node, "name");
		l_completeAppManager.setApplicationName(l_name);
		try
		{
			this.startApplicationManager(l_name);
		}
		catch (Exception e)
		{
			l_completeAppManager.setError(e.toString());
		}

		l_result = l_completeAppManager.ToReplyString();
		this.writeLog("processStartApplicationManager", l_result, (short) 10);
		return l_result;
	}

	/**
	 * Creates the configured custom initializer. The type comes from the type attribute of the
	 * Initialization node of the custom configuration when one exists, otherwise from
	 * INITIALIZATION.TYPE. It returns null when no type is set or the class cannot be created.
	 */
	private ICustomInitializer initalizeCustomInitialization()
	{
		ICustomInitializer customer = null;

		try
		{
			String type = null;
			Node customConfig = PeakPerformanceConfig.getInstance().getCustomConfig();

			if (customConfig != null)
			{
				XmlReader reader = new XmlReader();
				Node node = reader.getNode(customConfig, "Initialization");
				type = reader.getAttribute(node, "type");
			}
			else
			{
				SystemConfig sysConfig = PeakPerformanceConfig.getInstance().getSystemConfig();
				type = sysConfig.get("INITIALIZATION.TYPE");
			}

			if ((type != null) && (type.equals("") == false))
			{
				try
				{
					// A new instance is created on each call, so each start path gets its own
					// initializer.
					customer = (ICustomInitializer) Class.forName(type).newInstance();
				}
				catch (Exception e)
				{
					this.writeLog("CentralFrameworkManager",
							"Cannot find 'SYSTEM.INITIALIZATION.TYPE(" + type + ")' configured " + "on the configuration",
							(short) 10);
				}
			}
		}
		catch (Exception e)
		{
			this.writeLog("initalizeCustomInitialization", StringHandler.getStackTrace(e), (short) 10);
		}

		return customer;
	}

	/**
	 * Finishes a takeover on the member becoming active. It switches the role, starts any
	 * application whose status is not STARTED, runs the final custom phase, and answers the other
	 * member before restarting timers and logging the start.
	 */
	private String processCompleteTakeOver()
	{
		String l_result = null;
		CompleteTakeOver l_completeTakeOver = new CompleteTakeOver();

		try
		{
			this.clusteringManager.setRole("ACTIVE");
			this.writeLogConsole("processCompleteTakeOver", "<<<<<<<<Framework is now ACTIVE.", (short) 10);

			String[] l_appList = this.getApplicationNameList();

			for (int i = 0; i < l_appList.length; i++)
			{
				if (l_appList[i] != null)
				{
					ApplicationContainer l_application = this.getApplicaiton(l_appList[i]);
					String l_status = l_application.getStatus(true);

					// Applications already started during takeover are left alone, so calling this
					// twice does not restart them.
					if (l_status == null || l_status.equals("STARTED") == false)
					{
						this.startApplicationManager(l_appList[i]);
					}
				}
			}

			ICustomInitializer customer = this.initalizeCustomInitialization();

			if (customer != null)
			{
				customer.doFinalPhase();
			}

			l_completeTakeOver.setSource("ACTIVE");
			l_completeTakeOver.setReply(true);
		}
		catch (Exception e)
		{
			l_completeTakeOver.setReply(false);
		}

		// The reply is sent even after a failure, with its reply flag set to false.
		l_result = l_completeTakeOver.ToReplyString();

		this.writeLog("processCompleteTakeOver", l_result, (short) 20);

		this.clusteringManager.execute(l_result);
		this.clusteringManager.completeTakeOver();
		this.isSwitchOverReply = false;
		this.clusteringManager.setStartTimer("RESET");
		// In clustering mode 20 processTakeOver did not start the scheduler, so it is started
		// here.
		if(this.clusteringManager.getClusteringMode() == 20)
			this.scheduler.startScheduler();
		
		// START_TIME in this log is the moment processTakeOver recorded.
		String[] fwVersion 	= this.getFrameworkManifestVersion();
		String l_startedTime = DateHandler.getDateString("yyyy-MM-dd HH:mm:ss.SSS");
		String l_javaVersion= System.getProperty("java.version");
		String l_vmName 	= System.getProperty("java.vm.name");
		
		this.writeLog("processCompleteTakeOver", "[FRAMEWORK_STARTED] START_TYPE : SWITCHOVER, START_TIME : "+
				this.swtichoverStartTime +", STARTED_TIME : "+ l_startedTime +
				", JAVA_VERSION : "+l_javaVersion +", JAVA_VM_NAME : "+ l_vmName +
				", FW_SPEC_VERSION : "+ fwVersion[0] +", FW_IMPL_VERSION : "+ fwVersion[1] , (short) 10);
		if(this.fwgManager != null && this.fwgManager.isUseYn())
		{
			FWGMessage message				= new FWGMessage("FRAMEWORK_STARTED", "STATE", "INFO");
			Map<String,String> startedDataAttr = new LinkedHashMap<String,String>();
			startedDataAttr.put("startType", "SWITCHOVER");
			startedDataAttr.put("startTime", this.swtichoverStartTime);
			startedDataAttr.put("startedTime", l_startedTime);
			startedDataAttr.put("javaVersion", l_javaVersion);
			startedDataAttr.put("javaVmInfo",  l_vmName);
			startedDataAttr.put("fwVersion", fwVersion[1]);
			message.setDataAttribute(startedDataAttr);
			FWGSocketSender.getInstance().putMessage(message);
		}
		return l_result;
	}

	/**
	 * Prepares this member to take over. It records the start time, reinitializes the scheduler,
	 * starts connectivities, marks the application manager active and replies that it is ready;
	 * application managers are started later by processCompleteTakeOver.
	 */
	private void processTakeOver()
	{
		try
		{
			this.swtichoverStartTime = DateHandler.getDateString("yyyy-MM-dd HH:mm:ss.SSS");
			if(this.fwgManager != null && this.fwgManager.isUseYn())
			{
				FWGMessage message				= new FWGMessage("FRAMEWORK_START", "STATE", "INFO");
				Map<String,String> startDataAttr = new LinkedHashMap<String,String>();
				startDataAttr.put("startType", "SWITCHOVER");
				startDataAttr.put("startTime", this.swtichoverStartTime);
				startDataAttr.put("startedTime", "-1");
				message.setDataAttribute(startDataAttr);
				FWGSocketSender.getInstance().putMessage(message);
			}
			
			ICustomInitializer customer = this.initalizeCustomInitialization();

			this.scheduler = Scheduler.getInstance();
			this.scheduler.initialize(this.applicationFramework);

			if (this.enabledContextService) {
				this.scheduler.setDataParsingService(this.dataParsingService);	
			}

			// Outside clustering mode 20 the early and mid phases run and the scheduler starts
			// now; in mode 20 they are skipped and the scheduler starts at completion.
			if ( this.clusteringManager.getClusteringMode() != 20 )
			{
				this.scheduler = Scheduler.getInstance();
				this.scheduler.initialize(this.applicationFramework);

				if (this.enabledContextService) {
					this.scheduler.setDataParsingService(this.dataParsingService);	
				}
				
				if ( null != customer )
				{
					customer.doEarlyPhase();
				}
			}

			this.startConnectivity();
			this.writeLog("processTakeOver", "Started connectivity.", (short) 30);

			if (this.clusteringManager.getClusteringMode() != 20)
			{
				if (customer != null)
				{
					customer.doMidPhase();
				}

				this.scheduler.startScheduler();
			}

			// Marks the application manager active and updates the framework role service before
			// replying, so the role is set by the time the other member proceeds.
			this.setApplicationManagerActive();

			FrameworkManagerService.getInstance().setFrameworkRole();

			this.writeLog("processTakeOver", "appManagerActive = true, frameworkRole="+FrameworkManagerService.getInstance().getFrameworkRole(), (short) 30);

			this.replyReadyToTakeOver();
		}
		catch (Exception e)
		{
			this.writeLog("processTakeOver", StringHandler.getStackTrace(e), (short) 10);
		}
	}

	/**
	 * Sends the SystemTakeOver reply telling the active member that this member is ready.
	 */
	private void replyReadyToTakeOver()
	{
		SystemTakeOver l_takeOver = new SystemTakeOver();

		l_takeOver.setSource("ACTIVE");
		this.clusteringManager.execute(l_takeOver.ToReplyString());
	}

	/**
	 * Atomic test-and-set under lockObj: the first caller gets true, later callers get false until
	 * the flag is cleared.
	 */
	private boolean requestShutDown()
	{
		synchronized (this.lockObj)
		{
			if (this.requestedShutDown == true)
			{
				return false;
			}
			this.requestedShutDown = true;
			return true;
		}

	}

	/**
	 * Active member's part of a switchover: drain all work, arm the COMPLETETAKEOVER timer, then
	 * tell the standby to complete the takeover.
	 */
	private void processSwitchover()
	{
		System.out.println("[" + DateHandler.getDateTimeString() + "] Switchover is started.");
		this.writeLog("processSwitchover", "Switchover is started.", (short) 10);

		this.processSystemDown(false);

		this.clusteringManager.setStartTimer("COMPLETETAKEOVER");

		CompleteTakeOver l_completeTakeOver = null;
		l_completeTakeOver = new CompleteTakeOver();
		l_completeTakeOver.setTarget("STANDBY");

		this.clusteringManager.execute(l_completeTakeOver.ToString());
	}

	/**
	 * Stops the connectivities, then waits for services, framework queues and applications to clear.
	 * 
	 * @param isStopOnly passed on to the service and application checks
	 */
	private void processSystemDown(boolean isStopOnly)
	{
		// Connectivities are stopped first so no new input arrives while the remaining queues
		// drain.
		this.writeLogConsole("processSystemDown", "Connectivities stop start.", (short) 10);
		this.stopConnectivity();
		this.writeLogConsole("processSystemDown", "Connectivities are stopped.", (short) 10);
		// Blocks until every connectivity reports no queued items.
		this.checkConnectivity();

		this.writeLogConsole("processSystemDown", "Connectivities are clear.", (short) 10);

		try
		{
			Thread.sleep(100);
		}
		catch (Exception e)
		{
		}

		// The property is read again here instead of the enabledContextService field.
		if ("Y".equals(PeakPerformanceConfig.getInstance().getProperty("SYSTEM.CONTEXT_SERVICE.ENABLE")))
		{
			this.writeLogConsole("processSystemDown", "Services check start.", (short) 10);
			this.checkServiceManager(isStopOnly);
			this.writeLogConsole("processSystemDown", "Services are clear.", (short) 10);
		}

		try
		{
			Thread.sleep(100);
		}
		catch (Exception e)
		{
		}

		this.writeLogConsole("processSystemDown", "Framework Queue check start.", (short) 10);
		// Blocks until the framework queue is empty.
		this.checkFramework();
		this.writeLogConsole("processSystemDown", "Framework Queue are clear.", (short) 10);

		try
		{
			Thread.sleep(100);
		}
		catch (Exception e)
		{
		}

		this.writeLogConsole("processSystemDown", "Applications check start.", (short) 10);
		// Runs one checker thread per application and returns when all have finished.
		this.checkApplicationManager(isStopOnly);
		this.writeLogConsole("processSystemDown", "Applications are clear.", (short) 10);
	}

	/**
	 * Active member's answer to a switchover request. It checks that the message names this host,
	 * framework and member, refuses a repeat within 5 seconds, and asks the standby to take over
	 * when one is ready.
	 */
	private synchronized String requestSwitchover(Node p_node) {

		String ipAddress = clusteringManager.getMyIP();
		this.requestedShutDown = false;

		SystemDown l_systemDown = new SystemDown();
		String l_message = XmlReader.toString((Element) p_node);
		l_systemDown.parse(l_message);

		if (ipAddress.equals(l_systemDown.getHostAddress())
				&& clusteringManager.getFrameworkID().equals(
						l_systemDown.getFrameworkID())
				&& clusteringManager.getMemberID().equals(
						l_systemDown.getMemberID())) {

			try {

				// SWITCHOVER_ONGOING is a JVM-wide property holding a yyyyMMddHHmmss stamp of the
				// last request; a parse failure is swallowed and the request goes on.
				String SWITCHOVERING = System.getProperty("SWITCHOVER_ONGOING");

				if (SWITCHOVERING != null) {
					long switchInterval = DateHandler.getSecondsBetween(
							new Date(), DateHandler.getDate(SWITCHOVERING,
									"yyyyMMddHHmmss"));
					// Example: a stamp written at 10:00:00 and a request at 10:00:03 give a
					// 3-second interval, so the request is refused as already running.
					if (switchInterval < 5) {
						l_systemDown
								.setError("Switchover is already running");
						System.out.println("Switchover is already running");
						writeLog("requestSwitchover",
								"Switchover is already running", (short) 10);

						return l_systemDown.ToReplyString();
					}
				}
			} catch (Exception e) {
			}

			boolean readyStandBy = this.clusteringManager.getReadyStandBy();

			writeLog("requestSwitchover", "readyStandBy=" + readyStandBy,
					(short) 20);

			if (readyStandBy) {
				// Only the first caller to pass requestShutDown sends the takeover request.
				if (requestShutDown()) {

					try {
						// Records whether the requester asked for sync data to be passed on during
						// the switchover.
						this.requestedSync = l_systemDown.getSyncMessage();

						SystemTakeOver l_takeOver = new SystemTakeOver();

						l_takeOver.parse(l_message);
						l_takeOver.setSource("ACTIVE");
						l_takeOver.setTarget("STANDBY");

						clusteringManager.execute(l_takeOver.ToString());

						isSwitchOverReply = true;
					} catch (Exception e) {
						writeLog("requestSwitchover", StringHandler
								.getStackTrace(e), (short) 10);
						l_systemDown.setError(e.getMessage());
					}
				}
			} else {
				l_systemDown.setError("There is no stand-by server");
				System.out.println("There is no stand-by server");
				writeLog("requestSwitchover", "There is no stand-by server",
						(short) 10);
			}
		} else {
			l_systemDown
					.setError("Requested host address, FRAMEWORK_ID and MEMBER_ID are not correct");
			writeLog("requestSwitchover",
					"Requested host address,  FRAMEWORK_ID and MEMBER_ID are not correct",
					(short) 10);
		}

		// The stamp is written after every path that reaches here, including refused and failed
		// requests, so a retry within 5 seconds is refused.
		System.setProperty("SWITCHOVER_ONGOING", DateHandler
				.getDateString("yyyyMMddHHmmss"));

		return l_systemDown.ToReplyString();
	}

	/**
	 * Waits until every registered connectivity reports no queued items, polling every 100 ms;
	 * each drained connectivity is detached from the framework and dropped from the waiting list.
	 */
	private void checkConnectivity() {
		try {
			String[] l_names = CollectionHelper.getKeyNames(this.connectors);

			ArrayList<String> l_list = new ArrayList<String>();

			if (l_names != null) {
				for (int i = 0; i < l_names.length; i++) {
					l_list.add(l_names[i]);
				}

				String l_queueSize = "";

				AbstractConnectivity l_con = null;

				// Walking the list from the end keeps the loop indexes valid while drained names
				// are removed.
				while (l_list.size() > 0) {
					try {
						for (int i = l_list.size() - 1; i >= 0; i--) {

							String l_name = null;
							l_name = l_list.get(i);
							l_queueSize = getConnectivityQueueSize(l_name);

							writeLog("checkConnectivity", "[" + l_name + "]"
									+ l_queueSize, (short) 10);

							if (!isThereQueueRemained(l_queueSize)) {
								try {
									l_con = this.connectors.get(l_name);

									l_con.setApplicationFramework(null);

									l_list.remove(l_name);
								} catch (Throwable e) {
								}
							}
						}
						Thread.sleep(100);
					} catch (Throwable e) {
						writeLog("checkConnectivity", StringHandler
								.getStackTrace(e), (short) 10);
					}
				}
			}
		} catch (Throwable e) {
			writeLog("checkConnectivity",
					StringHandler.getStackTrace(e), (short) 10);
		}
	}

	// Queue info is either a single size or "name=size" items separated by ';'
	private boolean isThereQueueRemained(String p_queueSize) {
		boolean l_result = false;

		String[] listQueues = null;
		if (p_queueSize != null) {
			if (p_queueSize.indexOf(';') != -1) {
				listQueues = p_queueSize.split(";");

				for (int i = 0; i < listQueues.length; i++) {
					if (parseQueueSize(listQueues[i]) > 0) {
						l_result = true;
						break;
					}
				}
			} else {
				if (parseQueueSize(p_queueSize) > 0) {
					l_result = true;
				}
			}
		}
		return l_result;
	}

	/**
	 * Reads the count after '=' when present, otherwise the whole trimmed text; anything not
	 * numeric counts as 0, so "Q1=5" gives 5, "7" gives 7 and "Q1=abc" gives 0.
	 */
	private int parseQueueSize(String p_queueSize) {
		int l_result = 0;

		int l_index = -1;
		if ((p_queueSize == null) || p_queueSize.trim().equals("")) {
		} else {
			p_queueSize = p_queueSize.trim();
			l_index = p_queueSize.indexOf('=');

			if (l_index != -1)
				try {
					l_result = Integer.parseInt(p_queueSize
							.substring(l_index + 1));
				} catch (Exception e) {
				}
			else {
				try {
					l_result = Integer.parseInt(p_queueSize);
				} catch (Exception e) {
				}
			}
		}

		return l_result;
	}

	/**
	 * Waits until the framework queue is empty, polling once a second; failures while reading the
	 * size are logged and the wait continues.
	 */
	private void checkFramework() {
		String l_queueSize;
		while (true) {
			try {
				l_queueSize = this.applicationFramework.getQueueSize();

				writeLog("checkFramework", "[FrameworkQueueSize]" + l_queueSize,
						(short) 10);

				if (!isThereQueueRemained(l_queueSize)) {
					break;
				}
			} catch (Throwable e) {
				writeLog("checkFramework",
						StringHandler.getStackTrace(e), (short) 10);
			}

			try {
				Thread.sleep(1000);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Splits queue info into items only when it contains ';'; a single item without ';' gives
	 * null.
	 */
	private String[] parseQueueInfo(String p_queueInfo) {
		String[] listQueues = null;

		if (p_queueInfo != null) {
			if (p_queueInfo.indexOf(';') != -1) {
				listQueues = p_queueInfo.split(";");
			}
		}

		return listQueues;
	}

	/**
	 * Example: "Q1=3;Q2=0" gives [Q1, Q2]; "Q1=3" has no ';' and gives an empty list.
	 */
	private ArrayList<String> parseQueueNames(String p_queueInfo) {
		ArrayList<String> l_result = new ArrayList<String>();

		String[] listQueues = parseQueueInfo(p_queueInfo);

		if (listQueues != null) {
			for (int i = 0; i < listQueues.length; i++) {
				l_result.add(parseQueueName(listQueues[i]));
			}
		}

		return l_result;
	}

	/**
	 * Takes the text before the first '=', so "Q1=3" gives "Q1".
	 */
	private String parseQueueName(String p_queueItem) {
		String l_queueName = null;
		String[] l_queueItem = null;
		if (p_queueItem != null) {
			l_queueItem = p_queueItem.split("=");

			l_queueName = l_queueItem[0];
		}
		return l_queueName;
	}

	/**
	 * Checker thread body for one application during system down. It takes the next name from
	 * syncAppList and waits until each queue is empty and the application reports its process
	 * queue complete. Unless stop-only, it last-syncs each drained queue, sends StartAppManager
	 * for it to the standby, and ends with CompleteAppManager.
	 */
	public void TCheckApplication(String isStopOnly) {
		StartAppManager l_startAppManager = null;
		CompleteAppManager l_completeAppManager = null;

		// The flag arrives as text because ThreadStart passes String.valueOf(boolean); "false"
		// builds the standby messages, "true" leaves them null so no sync or message is sent.
		if ("FALSE".equalsIgnoreCase(isStopOnly)) {
			l_startAppManager = new StartAppManager();
			l_startAppManager.setTarget("STANDBY");

			l_completeAppManager = new CompleteAppManager();
			l_completeAppManager.setTarget("STANDBY");
		}

		String l_appName = getAppName();

		try {

			String l_queueInfo = getApplicationQueueSize(l_appName);

			List<String> l_queueNames = parseQueueNames(l_queueInfo);

			boolean isProcessQueueComplete = false;

			// Example: queue info "Q1=0;Q2=4" gives [Q1, Q2]; Q1 is removed on the first pass once
			// the process queue is complete, and Q2 after it drains, with a 100 ms pause between
			// passes.
			if (l_queueNames != null && !l_queueNames.isEmpty()) {

				writeLog("TCheckApplication", "Start. ApplicationName= "
						+ l_appName + ", QueueName=" + l_queueNames, (short) 10);

				List<String> l_tmpQueueNames = new ArrayList<String>();

				while (true) {

					l_tmpQueueNames.clear();
					l_tmpQueueNames.addAll(l_queueNames);

					isProcessQueueComplete = isProcessQueueComplete(l_appName);

					for (String l_queueName : l_tmpQueueNames) {

						String l_queueSize = getApplicationQueueSize(l_appName,
								l_queueName);

						// A queue counts as done only when it is empty and the application's
						// process queue is complete.
						if (!isThereQueueRemained(l_queueSize)
								&& isProcessQueueComplete) {

							// The last sync of a queue runs before its StartAppManager message is
							// sent.
							if (l_startAppManager != null) {
								doApplicationLastSync(l_appName, l_queueName);
							}

							l_queueNames.remove(l_queueName);

							if (l_startAppManager != null) {

								l_startAppManager.setApplicationName(l_appName);
								l_startAppManager.setQueueID(l_queueName);

								clusteringManager.execute(l_startAppManager
										.ToString());
							}
						}
					}

					if (l_queueNames.isEmpty()) {
						break;
					}

					Thread.sleep(100);
				}

			} else {
				// With no named queues, the thread only waits for the process queue to complete,
				// ending early if interrupted.
				while (!Thread.currentThread().isInterrupted()) {

					isProcessQueueComplete = isProcessQueueComplete(l_appName);

					if (isProcessQueueComplete) {
						break;
					}

					Thread.sleep(100);
				}
			}

			if (l_completeAppManager != null) {
				l_completeAppManager.setApplicationName(l_appName);

				clusteringManager.execute(l_completeAppManager.ToString());
			}

		} catch (Throwable e) {
			writeLog("TCheckApplication", StringHandler.getStackTrace(e),
					(short) 10);
		}
	}

	/**
	 * Role-over checker thread: sends StartAppManager for every queue of the next application at
	 * once, without waiting for queues to drain, then CompleteAppManager.
	 */
	public void TCheckApplicationRoleover() {
		StartAppManager l_startAppManager = new StartAppManager();
		l_startAppManager.setTarget("STANDBY");

		CompleteAppManager l_completeAppManager = new CompleteAppManager();
		l_completeAppManager.setTarget("STANDBY");

		String l_appName = getAppName();

		try {

			String l_queueInfo = getApplicationQueueSize(l_appName);

			List<String> l_queueNames = parseQueueNames(l_queueInfo);

			if (l_queueNames != null) {

				List<String> l_tmpQueueNames = new ArrayList<String>();

				l_tmpQueueNames.addAll(l_queueNames);

				for (String l_queueName : l_tmpQueueNames) {

					l_startAppManager.setApplicationName(l_appName);
					l_startAppManager.setQueueID(l_queueName);

					clusteringManager.execute(l_startAppManager.ToString());
				}

				Thread.sleep(100);
			}

			l_completeAppManager.setApplicationName(l_appName);

			clusteringManager.execute(l_completeAppManager.ToString());

		} catch (Throwable e) {
			writeLog("TCheckApplicationRoleover", StringHandler
					.getStackTrace(e), (short) 10);
		}
	}

	/**
	 * Removes the first remaining name under lockObj; each checker thread takes exactly one, since
	 * as many threads are started as names were listed.
	 */
	private String getAppName() {
		String l_appName;
		synchronized (this.lockObj) {
			l_appName = this.syncAppList.remove(0);
		}
		return l_appName;
	}

	/**
	 * Checker thread body for one context service type. It works as TCheckApplication does, but
	 * reads the APPLICATION type from the data parsing service under the name "DP" and other types
	 * from the service containers.
	 */
	public void TCheckService(String isStopOnly) {
		StartAppManager l_startAppManager = null;
		CompleteAppManager l_completeAppManager = null;

		if ("FALSE".equalsIgnoreCase(isStopOnly)) {
			l_startAppManager = new StartAppManager();
			l_startAppManager.setTarget("STANDBY");

			l_completeAppManager = new CompleteAppManager();
			l_completeAppManager.setTarget("STANDBY");
		}

		RequiredContextService.ServiceType type = getServiceName();

		try {

			List<String> l_queueNames = null;
			String l_appName = null;

			if (RequiredContextService.ServiceType.APPLICATION.equals(type)) {

				l_queueNames = getDataParsingQueueList();
				l_appName = "DP";
			} else {
				l_queueNames = getServiceQueueList(type);
				l_appName = type.name();
			}

			boolean isProcessQueueComplete = false;

			if (l_queueNames != null && !l_queueNames.isEmpty()) {

				writeLog("TCheckService", "Start. ServiceName= " + l_appName
						+ ", QueueName=" + l_queueNames, (short) 10);

				List<String> l_tmpQueueNames = new ArrayList<String>();
				boolean isThereQueueRemained = true;

				while (!Thread.currentThread().isInterrupted()) {

					l_tmpQueueNames.clear();
					l_tmpQueueNames.addAll(l_queueNames);

					for (String l_queueName : l_tmpQueueNames) {

						if (RequiredContextService.ServiceType.APPLICATION
								.equals(type)) {

							String l_queueSize = dataParsingService
									.getCachedQueueSize();

							// The size and completion tested here are for the whole service, so
							// every queue of the service is removed on the same pass once the
							// service has drained.
							isThereQueueRemained = isThereQueueRemained(l_queueSize);
							isProcessQueueComplete = dataParsingService
									.isProcessQueueComplete();

							if (!isThereQueueRemained && isProcessQueueComplete) {
								if (l_startAppManager != null) {
									doServiceLastSync(l_queueName);
								}
								l_queueNames.remove(l_queueName);
							}
						}

						else {
							String l_queueSize = getServiceContainerQueueSize(type);
							isProcessQueueComplete = isServiceContainerProcessQueueComplete(type);
							isThereQueueRemained = isThereQueueRemained(l_queueSize);

							if (!isThereQueueRemained && isProcessQueueComplete) {
								if (l_startAppManager != null) {
									doServiceLastSync(type, l_queueName);
								}

								l_queueNames.remove(l_queueName);
							}
						}

						// StartAppManager is sent only for queues that passed both checks on this
						// pass and only when not stop-only.
						if (!isThereQueueRemained && isProcessQueueComplete
								&& l_startAppManager != null) {

							l_startAppManager.setApplicationName(l_appName);
							l_startAppManager.setQueueID(l_queueName);
							clusteringManager.execute(l_startAppManager
									.ToString());
						}
					}

					if (l_queueNames.isEmpty()) {
						break;
					}

					Thread.sleep(100);
				}
			} else {

				while (!Thread.currentThread().isInterrupted()) {

					isProcessQueueComplete = dataParsingService
							.isProcessQueueComplete();

					if (isProcessQueueComplete) {
						break;
					}

					Thread.sleep(100);
				}
			}

			if (l_completeAppManager != null) {
				l_completeAppManager.setApplicationName(l_appName);

				clusteringManager.execute(l_completeAppManager.ToString());
			}

		} catch (Throwable e) {
			writeLog("TCheckService", StringHandler.getStackTrace(e),
					(short) 10);
		}
	}

	/**
	 * Role-over service checker: sends StartAppManager for every data parsing queue under the name
	 * "DP", then CompleteAppManager.
	 */
	public void TCheckServiceRoleover() {
		StartAppManager l_startAppManager = new StartAppManager();
		l_startAppManager.setTarget("STANDBY");

		CompleteAppManager l_completeAppManager = new CompleteAppManager();
		l_completeAppManager.setTarget("STANDBY");

		try {
			String l_appName = "DP";

			List<String> l_queueNames = getDataParsingQueueList();

			if (l_queueNames != null) {
				List<String> l_tmpQueueNames = new ArrayList<String>();
				l_tmpQueueNames.addAll(l_queueNames);

				for (String l_queueName : l_tmpQueueNames) {

					l_startAppManager.setApplicationName(l_appName);
					l_startAppManager.setQueueID(l_queueName);

					clusteringManager.execute(l_startAppManager.ToString());
				}

				Thread.sleep(100);
			}

			l_completeAppManager.setApplicationName(l_appName);

			clusteringManager.execute(l_completeAppManager.ToString());

		} catch (Throwable e) {
			writeLog("TCheckServiceRoleover", StringHandler
					.getStackTrace(e), (short) 10);
		}
	}

	/**
	 * Removes the first remaining service type under lockObj, one per checker thread.
	 */
	private RequiredContextService.ServiceType getServiceName() {
		RequiredContextService.ServiceType type;
		synchronized (this.lockObj) {
			type = syncServiceList.remove(0);
		}
		return type;
	}

	/**
	 * Fills syncAppList with every loaded application, starts one TCheckApplication thread per
	 * name and waits until every thread has ended.
	 */
	private void checkApplicationManager(boolean isStopOnly) {
		try {
			syncAppList = new ArrayList<String>();
			
			String[] l_appNames = this.appDispatcher.getApplicationNames();

			for (String appName : l_appNames) {
				syncAppList.add(appName);
			}

			int l_appSize = syncAppList.size();
			ArrayList<Thread> l_threadList = new ArrayList<Thread>();
			
			writeLog("checkApplicationManager", "Check Applications="+syncAppList, (short) 10);			

			for (int i = 0; i < l_appSize; i++) {
				Thread l_thread = new Thread(new ThreadStart(this,
						"TCheckApplication", new Object[] { String
								.valueOf(isStopOnly) }));
				l_thread
						.setName("CentralFrameworkManager : TCheckApplication");
				l_threadList.add(l_thread);
				l_thread.start();
			}

			Thread l_thread = null;
			// Polls the threads without sleeping and drops those no longer alive, returning once
			// the list is empty.
			while (l_threadList.size() != 0) {
				for (int i = l_threadList.size() - 1; i >= 0; i--) {
					l_thread = l_threadList.get(i);
					if (!l_thread.isAlive())
						l_threadList.remove(i);
				}
			}
		} catch (Throwable e) {
			writeLog("checkApplicationManager",
					StringHandler.getStackTrace(e),
					(short) 10);
		}
	}

	/**
	 * Starts one TCheckService thread per ServiceType value and waits for all of them to end.
	 */
	private void checkServiceManager(boolean isStopOnly) {
		try {
			syncServiceList = new ArrayList<RequiredContextService.ServiceType>();

			for (RequiredContextService.ServiceType type : RequiredContextService.ServiceType.values()) {
				syncServiceList.add(type);
			}
			
			int l_serviceSize = syncServiceList.size();

			if (l_serviceSize > 0) {
				// APPLICATION is shown as DP in the log, matching the name the checker threads
				// use.
				writeLog("checkServiceManager", "Check Services="
						+ syncServiceList.toString().replace("APPLICATION", "DP"), (short) 10);

				List<Thread> l_threadList = new ArrayList<Thread>();

				for (int i = 0; i < l_serviceSize; i++) {
					Thread l_thread = new Thread(new ThreadStart(this,
							"TCheckService", new Object[] { String
									.valueOf(isStopOnly) }));
					l_thread
							.setName("CentralFrameworkManager : TCheckService");
					l_threadList.add(l_thread);
					l_thread.start();
				}

				Thread l_thread = null;
				while (l_threadList.size() != 0) {
					for (int i = l_threadList.size() - 1; i >= 0; i--) {
						l_thread = l_threadList.get(i);
						if (!l_thread.isAlive())
							l_threadList.remove(i);
					}
				}
			}
		} catch (Throwable e) {
			writeLog("checkServiceManager", StringHandler.getStackTrace(e), (short) 10);
		}
	}

	/**
	 * Role-over variant that starts one TCheckServiceRoleover thread per ServiceType value and
	 * waits for them.
	 */
	private void checkServiceManagerRoleover() {
		try {
			syncServiceList = new ArrayList<RequiredContextService.ServiceType>();

			for (RequiredContextService.ServiceType type : RequiredContextService.ServiceType.values()) {
				syncServiceList.add(type);
			}

			int l_serviceSize = syncServiceList.size();

			if (l_serviceSize > 0) {
				writeLog("checkServiceManagerRoleover", "Thread Count is "
						+ l_serviceSize, (short) 10);

				List<Thread> l_threadList = new ArrayList<Thread>();

				for (int i = 0; i < l_serviceSize; i++) {
					Thread l_thread = new Thread(new ThreadStart(
							this, "TCheckServiceRoleover"));
					l_thread
							.setName("CentralFrameworkManager : TCheckServiceRoleover");
					l_threadList.add(l_thread);
					l_thread.start();
				}

				Thread l_thread = null;
				while (l_threadList.size() != 0) {
					for (int i = l_threadList.size() - 1; i >= 0; i--) {
						l_thread = l_threadList.get(i);
						if (!l_thread.isAlive())
							l_threadList.remove(i);
					}
				}
			}
		} catch (Throwable e) {
			writeLog("checkServiceManagerRoleover",
					StringHandler.getStackTrace(e), (short) 10);
		}
	}

	/**
	 * Queue names of one service container, or null after logging when the lookup throws.
	 */
	private List<String> getServiceQueueList(RequiredContextService.ServiceType p_serviceType) {
		List<String> l_result = null;
		try {
			l_result = this.serviceDispatcher.getService(p_serviceType)
					.getQueueList();
		} catch (Throwable e) {
			writeLog("getServiceQueueList", StringHandler
					.getStackTrace(e), (short) 10);
		}
		return l_result;
	}

	/**
	 * Queue names of the data parsing service, or null after logging on failure.
	 */
	private List<String> getDataParsingQueueList() {
		List<String> l_result = null;
		try {
			l_result = this.dataParsingService.getQueueList();
		} catch (Throwable e) {
			writeLog("getDataParsingQueueList", StringHandler
					.getStackTrace(e), (short) 10);
		}
		return l_result;
	}

	/**
	 * Queue names of one application container, or null after logging when the container is
	 * missing or the call throws.
	 */
	private List<String> getApplicationQueueList(String p_appName) {
		List<String> l_result = null;
		try {
			l_result = this.appDispatcher.getApplicationContainer(p_appName)
					.getQueueList();
		} catch (Throwable e) {
			writeLog("getApplicationQueueList", StringHandler
					.getStackTrace(e), (short) 10);
		}
		return l_result;
	}

	/**
	 * ForceSystemDown process.
	 * @param p_node
	 * @return
	 */
	private String forceSystemDown(Node p_node) { 
		// Handles FORCESYSTEMDOWN. When the message names this host, framework and member, the
		// process ends with exit code 0 and no reply; otherwise an error reply is returned.
		ForceSystemDown l_force = new ForceSystemDown();
		String ipAddress = null;
		try {
			String l_message = PrireDex.PeakPerformance.Utility.Xml.XmlReader.toString((org.w3c.dom.Element)p_node);
			writeLog("forceSystemDown",l_message,(short) 10);
			l_force.parse(l_message);
			
			ipAddress = clusteringManager.getMyIP();
			if (ipAddress.equals(l_force.getHostAddress())
					&& clusteringManager.getFrameworkID().equals(l_force.getFrameworkID())
					&& clusteringManager.getMemberID().equals(l_force.getMemberID())) {
				writeLogConsole("forceSystemDown", "The system will shut down.", (short) 10);
				// With the wait flag set, work is drained first; reason STOP_ONLY drains without
				// sending sync or start messages to the standby.
				if (l_force.isWait()) {
					writeLogConsole("forceSystemDown", "Please wait...", (short) 10);
					
					if("STOP_ONLY".equals(l_force.getReasonId())){
						this.processSystemDown(true);
					} else {
						this.processSystemDown(false);
					}
				}
				
				// Shutdown order: stop performance mode, close clustering, close FWG if in use,
				// record DOWN in the database, then give loggers up to 1000 ms to flush before
				// exit.
				monitoringManager.stopPerformanceMode(true);
				clusteringManager.close();
				
				if(FWGManager.getInstance().isUseYn()) FWGManager.getInstance().close();
				
				this.updateFrameworkStatus("DOWN");
				
				writeLogConsole("forceSystemDown", "The shutdown process is complete.", (short) 10);
				
				try{ LogExecuter.getInstance().closeAllAndWait(1000); }catch(Exception e){}
				System.exit(0);
			} else {
				l_force.setError("Requested host address is not correct");
				writeLogConsole("forceSystemDown","Requested host address is not correct", (short) 10);
			}
		} catch(Exception e) {
			l_force.setError(e.getMessage());
		}
		
		return l_force.ToReplyString();
	}
	
	/**
	 * Writes the framework's status to the database through DAS2 with the query from QueryManager,
	 * logging any failure and always closing the connection.
	 */
	private void updateFrameworkStatus( String dbStatus ){
		DAS2 das = null;
		
		String job = "CENTRAL_UPDATE_FW_STATUS";		
		try {
			das = new DAS2( PeakPerformanceConfig.getInstance().getSystemConfig().getDasName() );
			// UPDATE_FRAMEWORK_STATUS
			String query = QueryManager.getInstance().getUpdateFrameworkStatus();
			
			ArrayList<Object> column = new ArrayList<Object>();
			ArrayList<Object> type   = new ArrayList<Object>();
			
			// Types and values are positional pairs: numeric framework rawid, then status,
			// framework ID and member ID as VARCHAR.
			type.add(Types.NUMERIC);
			type.add(Types.VARCHAR);
			type.add(Types.VARCHAR);
			type.add(Types.VARCHAR);
			
			column.add( PeakPerformanceConfig.getInstance().getFrameworkRawid() );			
			column.add( dbStatus );	
			column.add( PeakPerformanceConfig.getInstance().getFrameworkID() );
			column.add( PeakPerformanceConfig.getInstance().getMemberID() );
			
			das.execute(job, query, column, type);
			
		} catch (Exception e) {		
			writeLog( "updateFrameworkStatus", StringHandler.getStackTrace(e), (short) 10 );
			
		} finally{
			if(das != null) das.close();	
		}
		
	}
	/**
	 * process system down.
	 */
	private void systemDown() {
		// Final step of a switchover on the old active member: closes clustering, announces
		// SWITCHOVER_ENDING, stops the system channel, waits the configured switchover time and
		// exits with code 1.
		System.out.println("[" + DateHandler.getDateTimeString() + "] Switchover is finished.");
		writeLog("systemDown", "Switchover is finished. ", (short) 10);
		try {					
			// The one-second pause runs before the clustering manager is closed; any exception in
			// this block is swallowed.
			Thread.sleep(1000);
			System.out.println("Switchover Manager is going down.");
			clusteringManager.close();
			System.out.println("Switchover Manager was down.");
			
		} catch(Exception e) {
		}
		this.endSwitchover();
		
		System.out.println("Switchover ending.");
		try{    
			Thread.sleep(10);
			systemConnectivity.stop();
			
		} catch(Exception e) {
		}
		 
		try{
			System.out.println("The system is shutting down. Please wait.....");
			SystemConfig l_config = PeakPerformanceConfig.getInstance().getSystemConfig();
			// The wait comes from the system configuration's switchover wait time; an interrupt is
			// logged and shutdown continues.
			Thread.sleep(l_config.getSwitchoverWaitTime());
		} catch(InterruptedException e) {
			this.writeLog("systemDown", StringHandler.getStackTrace(e), (short) 10);
		}
		
		this.writeLog("systemDown", "The system is shutting down.", (short) 10);
		
		System.exit(1);
	}
	
	/**
	 * Initialize SystemManager.
	 */
	public void initialize() {
		// Startup order matters: FWG first so start messages can be sent, monitoring before
		// clustering because version reporting uses it, connectivities and applications before
		// clustering because the role start runs them.
		initializeFWGManager();
		initializeMonitoringManager();
		initializeXmlMapping();
		initializeSystemConnectivity();
		// Connectivities are given the data parsing service as their framework when context
		// services are enabled, otherwise the application framework.
		if (enabledContextService) {
			initializeConnectivity(dataParsingService);
		}
		else {
			initializeConnectivity(applicationFramework);
		}		
		initializeApplicationFramework();
		initializeWorkflowManager();
		new GenericInterfaceProviderInitializer().initialize();
		initializeApplicationManager();
		
		// May end the process when library verification is enabled and finds mismatches.
		verifyApplicatioinLibrary();
		
		// Decides the role and starts the member, so it must follow every component setup above.
		initializeClusteringManager();
		initializeFWGManagerSecond();
	}
	
	/**
	 * Sets up the workflow manager with an OracleCodeProvider and the configured debug mode.
	 */
	private void initializeWorkflowManager(){
		ICodeProvider l_codeProvider = new OracleCodeProvider();
		WorkflowManager mgr = WorkflowManager.getInstance();
		mgr.initialize(l_codeProvider, PeakPerformanceConfig.getInstance().getDebugMode());
	}
	
   /**
    * Initialize xml mapping table.
    * initializeXmlMapping()
    */
   public void initializeXmlMapping() {
	   // Loads the XML mapping file when mapping mode is on; a missing file name or a load failure
	   // is logged and startup continues without mapping.
	   PeakPerformanceConfig l_config = PeakPerformanceConfig.getInstance();
	   String l_fileName = null;
	   try {
		   if(l_config.getXmlMapping().isMode()) {
			 l_fileName = l_config.getXmlMapping().getFileName();
		     if(l_fileName == null || "".equals(l_fileName)) {
		    	 throw new ConfigNotFoundException("SYSTEM.XMLMAPPING.FILE");
		     }
			 XmlReader.loadXmlMappingConfig(l_fileName);
		  }
	   } catch(Exception e) {
		   this.writeLog("initializeXmlMapping", "XmlMapping is not applied(fileName="+ l_fileName +").\n" +
				                                  StringHandler.getStackTrace(e),(short) 10);  		   
	   }	   
   }	
   
   
   /**
    * Initialize PerformanceMode thread
    */
   public void initializePerformanceMode() {
	   // Delegates to the monitoring manager; called at the end of the ACTIVE and STANDBY start
	   // paths.
	   monitoringManager.initializePerformanceMode();
   }

   /**
    * Initialize System Connectivity
    */
   public void initializeSystemConnectivity() {
   		// Builds and starts the system channel. Bus types TIB, CSS and AMQ pick built-in classes;
   		// any other value, including none, uses the configured class name.
   		PeakPerformanceConfig l_ppConfig = PeakPerformanceConfig.getInstance();
   		ConnectivityConfig    l_conConfing = null;
   		l_conConfing = l_ppConfig.getSystemConfig().getSystemConnectivityConfig();
   		String l_busType = null;
   		String l_className = null;
   		
   		try
		{
   			l_busType = l_conConfing.getBusType();
   			// A missing bus type is only printed; selection goes on with the configured type.
   			if(l_busType == null) new ConfigNotFoundException("FAILOVER.SERVER_CHANNEL.BUS_TYPE").printStackTrace();

   			if("TIB".equals(l_busType)) {
				l_className = "PrireDex.PeakPerformance.Connectivity.SystemConnectivity.TIBSystemConnectivity";
			}else if("CSS".equals(l_busType)) {
				l_className = "PrireDex.PeakPerformance.Connectivity.SystemConnectivity.CSSSystemConnectivity";
			}else if("AMQ".equals(l_busType)) {
				l_className = "PrireDex.PeakPerformance.Connectivity.SystemConnectivity.AMQSystemConnectivity";
			}else {
				l_className = l_conConfing.getType();
			}
			
	   		if(l_className != null && !l_className.equals("")) {
						systemConnectivity = (AbstractSystemConnectivity)Class.forName(l_className).newInstance();
						this.writeLog("initializeSystemConnectivity", "Connectivity for " + l_conConfing.getName() + " was instanciated.", (short) 10);
						systemConnectivity.setName(l_conConfing.getName());
						systemConnectivity.setApplicationFramework(applicationFramework);
						systemConnectivity.setLoggerName(l_conConfing.getLogger());
						systemConnectivity.initialize(l_conConfing.getCustomConfig());
						this.writeLog("initializeSystemConnectivity", "SystemConnectivity for " + l_conConfing.getName() + " was initialized.", (short) 10);
					
						// The system channel starts here during initialize, unlike other
						// connectivities, which start with the role.
						systemConnectivity.start();
						this.writeLog("initializeSystemConnectivity", "SystemConnectivity for " + l_conConfing.getName() + " was started.", (short) 10);
				} else {
					this.writeLog("initializeSystemConnectivity", "SystemConnectivity " + l_conConfing.getName() + " is not initialized ", (short) 10);
				   new ConfigNotFoundException("FAILOVER.SERVER_CHANNEL.TYPE").printStackTrace();
				}
		}catch(Exception e) {
			e.printStackTrace(System.out);
			this.writeLog("initializeSystemConnectivity", "SystemConnectivity " + l_conConfing.getName() + " is not initialized ", (short) 10);
		}
   }
	

   /**
    * Check & Initialize DAS 
    */
   public void initializeDAS() 
   {
	   // Creates a DAS2 and closes it at once; creation failure is silently ignored.
	   DAS2 l_das = null;
	   
	   try {
			l_das = new DAS2();
		} catch(Exception e) {
			return;
		} finally {
			if(l_das != null) l_das.close();
		}
   }
   
   
   /**
    * initialize application framework
    * initializeApplicationFramework
    */
   private void initializeApplicationFramework() {
	   // The application framework must be set through setApplicationFramework before initialize
	   // runs.
	   applicationFramework.initialize("");
	   // Context services are initialized in order: application service, service containers, data
	   // parsing; then the inner queue is wired to them.
	   if(enabledContextService) {
		   applicationService.initialize(null);		   
		   serviceDispatcher.containerInitialize();
		   dataParsingService.initialize(null);		   
		   InnerQueue.getInstance().setDataParsingService(dataParsingService);
		   InnerQueue.getInstance().setServiceDispatcher(serviceDispatcher);
	   }	   
	   // The inner queue always gets the application framework, with or without context services.
	   InnerQueue.getInstance().setApplicationFramework(applicationFramework);
   }
   
   /**
    * return applicationFramework
    * @return The applicationFramework
    */
   public IApplicationFramework getApplicationFramework()
   {
	  return applicationFramework;
   }
   
   
   /**
    * set applicationFramework
    * @param framework
    */
   public void setApplicationFramework(IApplicationFramework framework)
   {
	   applicationFramework = framework;
   }
   
   /**
    * set loggerName
    * @param p_loggerName
    */
   public void setLoggerName(String p_loggerName)
   {
	   loggerName = p_loggerName;
   }
   
   /**
    * get applicationDispatcher
    * @return The applicationDispatcher
    */
   @Override
   public ApplicationDispatcher getApplicationDispatcher() {
	   return appDispatcher;
   }
   
   /**
    * get systemDispatcher
    * @return The systemDispatcher
    */
   @Override
   public SystemDispatcher getSystemDispatcher() {
	   return systemDispatcher;
   }
   
   @Override
   public MonitorDispatcher getMonitorDispatcher() {
	return monitorDispatcher;
}

   /**
    * get FailoverNetworkInfo
    * @return The FailoverNetworkInfo
    */
   @Override
   public String getFailoverNetworkInfo() {
	   return clusteringManager.getStandbyNetworkInfo();
   }
   
   /**
    * get FailoverStandbyStatus
    * @return The FailoverStandbyStatus
    */
   @Override
   public String getFailoverStandbyStatus() {
	   if(clusteringManager.getReadyStandBy())
		   return "RUNNING";
	   else
		   return "STOPPED";
   }
   
   /**
    * get Role
    * @return The role
    */
   @Override
   public String getRole() {
	   return role;
   }
   
   /**
    * set Role
    * @param p_role
    */
   @Override
   public void setRole(String p_role) {
	   // Changing the role also updates the role kept by FrameworkManagerService.
	   role = p_role;
	   
	   FrameworkManagerService.getInstance().setFrameworkRole();
   }
   
   /**
    * get RequestedSync
    */
   @Override
   boolean getRequestedSync() {
	   return requestedSync;
   }
   
   /**
    * get FrameworkQueueSize
    * @return The FrameworkQueueSize
    */
   @Override
   String getFrameworkQueueSize() {
	   // Example: "5" has no ';', so split gives one item and the result is "5;"; "A=1;B=2" is
	   // returned as given.
	   String l_queueSize = null;
	   StringBuilder	 l_result	    = new StringBuilder();
	   l_queueSize = applicationFramework.getQueueSize();
	   if(l_queueSize != null && l_queueSize.indexOf(";") == -1) {
		   String[] l_frameworkQueue = l_queueSize.split(";");
		   for(int i=0; i< l_frameworkQueue.length; i++){
			   l_result.append(l_frameworkQueue[i]);
			   l_result.append(";");
		   }
	   } else {
		   l_result.append(l_queueSize);
	   }

	   return l_result.toString();
   }
   
   /**
    * get DataParsingServiceQueueSize
    * @return The DataParsingServiceQueueSize
    */
   @Override
   @Deprecated
   String getDataServiceQueueSize(){
	   return dataParsingService.getQueueSize();
   }
   
   @Override
   Map<String, String> getDataServiceQueueSizeMap() {
	   return dataParsingService.getQueueSizeMap();
   }
   
   
   /**
    * get ServiceContainerQueueSize
    * @return The ServiceContainerQueueSize
    */
   @Override
   String getServiceContainerQueueSize(RequiredContextService.ServiceType p_serviceType){
	   return serviceDispatcher.getQueueSize(p_serviceType);
   }  
   
   /**
    * get All ServiceContainer's QueueSize
    * @return The All ServiceContainer's QueueSize
    */
   @Override
   Map<RequiredContextService.ServiceType, Object> getServiceContainerQueueSizeMap(){
	   return serviceDispatcher.getQueueSizeMap();
   }  

   /**
    * check ServiceContainerProcessQueueComplete
    * @return The ServiceContainerProcessQueue Information
    */
   boolean isServiceContainerProcessQueueComplete(RequiredContextService.ServiceType p_serviceType){
	   return serviceDispatcher.isProcessQueueComplete(p_serviceType);
   } 
   
   /**
    * get DataParsingServiceThreadCount
    * @return The DataParsingServiceThreadCount
    */
   @Override
   @Deprecated
   String getDataServiceThreadCount(){
	   return dataParsingService.getThreadSize();
   }
   
   @Override
   Map<String, String> getDataServiceThreadCountMap() {
	   return dataParsingService.getThreadSizeMap();
   }
   
   /**
    * get ServiceContainerThreadCount
    * @param p_serviceType
    * @return The ServiceContainerThreadCount
    */
   @Override
   @Deprecated
   String getServiceContainerThreadCount(RequiredContextService.ServiceType p_serviceType){
	   String l_result = "";
	   l_result = serviceDispatcher.getThreadSize(p_serviceType);
	   return l_result;
   }  
   
   /**
    * get All ServiceContainer's ThreadCount
    * @return The All'sServiceContainer's ThreadCount
    */
   @Override
   Map<RequiredContextService.ServiceType, Object> getServiceContainerThreadCountMap(){
	   return serviceDispatcher.getThreadSizeMap();
   }  

   /**
    * get DataParsingServiceThreadState
    * @return The DataParsingServiceThreadState
    */
   @Override
   String getDataServiceThreadState(){
	   return dataParsingService.getThreadState();
   }
   
   @Override
   Map<String, String> getDataServiceThreadStateMap() {
	   return dataParsingService.getThreadStateMap();
   }

   /**
    * get ServiceContainerThreadState
    * @param p_serviceType
    * @return The ServiceContainerThreadState
    */
   @Override
   String getServiceContainerThreadState(RequiredContextService.ServiceType p_serviceType){
	   String l_result = "";
	   l_result = serviceDispatcher.getThreadState(p_serviceType);
	   return l_result;
   }  
   
   /**
    * get All ServiceContainer's ThreadState
    * @return The All'sServiceContainer's ThreadState
    */
   @Override
   Map<RequiredContextService.ServiceType, Object> getServiceContainerThreadStateMap(){
	   return serviceDispatcher.getThreadStateMap();
   }
   
   /**
    * get DataParsingServicePerformanceCount
    * @return The DataParsingServicePerformanceCount
    */
   @Override
   Map<String, Map<String, Object>> getDataServicePerformance(){
	   return dataParsingService.getPerformance();
   }
   
   /**
    * get ServiceContainer performances
    * @return The ServiceContainer performances
    */
   @Override
   Map<RequiredContextService.ServiceType, Object> getServiceContainerPerformances() {
	   return serviceDispatcher.getPerformance();
   }  
   
   

   /**
    * Returns a snapshot array of registered names taken while holding the map's lock.
    */
   @Override
   String[] getConnectivityList() {
	   String[]				l_result = null;
	   
	   synchronized(connectors) {
		   try { 
			   l_result = new String[connectors.size()];
			   connectors.keySet().toArray(l_result);
		   } catch(Exception e) {
			   this.writeLog("getConnectivityList", StringHandler.getStackTrace(e), (short) 10);
		   }
	   }
	   
	   return l_result;
   }
   
   /**
    * Combined queue report of all connectivities. Example: A with "5" and B with "q1=2;q2=0" give
    * "A=5\nB:\nq1=2\nq2=0\n\n"; a connectivity whose size is null is left out.
    */
   String getConnectivityQueueSize() {
	    StringBuilder	 	 l_result	    = new StringBuilder();
	    String[]			 l_keyNames		= null;
	    String[]			 l_conQueueSize = null;
	    
	    try {
		    if(connectors != null) {
		    	l_keyNames = CollectionHelper.getKeyNames(connectors);	    	
	    	    if(l_keyNames != null){
	    	    	String l_queueSize = null;
	    	    	for(int i = 0; i < l_keyNames.length; i++) {
	    	    		l_queueSize = getConnectivityQueueSize(l_keyNames[i]);
	    	    	    if(l_queueSize != null) {
	    	    	    	if(l_queueSize.indexOf(';') != -1) {
	    	    	    		l_result.append(l_keyNames[i] + ":\n");
	    	    	    		l_conQueueSize = l_queueSize.split(";");
	    	    	    		if(l_conQueueSize != null) {
	    	    	    			for(int j = 0; j < l_conQueueSize.length; j++) {
	    	    	    				l_result.append(l_conQueueSize[j]);
	    	    	    				l_result.append("\n");
	    	    	    			}
	    	    	    		} else {
	    	    	    			l_result.append(l_keyNames[i] + "=" + l_queueSize);
	    	    	    		}	    	    	    		
	    	    	    	} else{
	    	    	    		l_result.append(l_keyNames[i] + "=" + l_queueSize);
	    	    	    	}	    	    	    	
	    	    	    	l_result.append('\n'); 
	    	    	    }	    	    		
	    	    	}
	    	    }
		    }
	    } catch(Exception e) {
	    	this.writeLog("getConnectivityQueueSize", StringHandler.getStackTrace(e), (short) 10);
	    }
	    
	    return l_result.toString();
   }

   /**
    * Null when the connectivity is missing or its checkApplicationFramework call returns false.
    */
   @Override
   String getConnectivityQueueSize(String p_name) {
	    AbstractConnectivity l_connectivity = null;
	    String				 l_result	    = null;
	    
		if(connectors != null) {
			l_connectivity = connectors.get(p_name);
			if(l_connectivity != null && l_connectivity.checkApplicationFramework()) {
				l_result = l_connectivity.getQueueSize();
			}
		}	    
	    
	    return l_result;
   }
   
   @Override
   String[] getApplicationNameList() {
	   return appDispatcher.getApplicationNames();
   }
   
   /**
    * Queue report of all applications: "App:q1=2\nq2=0\n" when the size holds ';', otherwise
    * "App=5" with no trailing separator; an exception ends the report silently.
    */
   String getApplicationQueueSize() {
	   int				    l_size		    = 0;
	   ApplicationContainer l_appContainer  = null;
	   String				l_queueSize     = null;
	   StringBuilder 		l_result	    = new StringBuilder();
	   
	   if(appDispatcher != null) {
		   try {
			   String[] l_appNames 	   = appDispatcher.getApplicationNames();		
			   String[] l_appQueueSize = null;
			   
			   if(l_appNames != null) {
				   l_size = l_appNames.length;
				   for(int i = 0 ; i < l_size ; i++){
					   l_appContainer = appDispatcher.getApplicationContainer(l_appNames[i]);
					   l_queueSize    = l_appContainer.getQueueSize();
					    if( l_queueSize != null ) 
					    {
					    	if(l_queueSize.indexOf(';') != -1) 
					    	{
					    		l_result.append(l_appNames[i]+ ":");
					    		l_appQueueSize = l_queueSize.split(";");
					    		for(int j = 0; j < l_appQueueSize.length; j++) 
					    		{
					    			l_result.append(l_appQueueSize[j]);
					    			l_result.append('\n');
					    		}
					    	} else{
					    		l_result.append(l_appContainer.getName() + "=" + l_queueSize);
					    	}
					    }
				   }
			   }
			   
		   } catch(Exception e) {

		   }
	   }
	   
	   return l_result.toString();
   }
   
   @Override
   String getApplicationQueueSize( String p_name ) {
	   return appDispatcher.getApplicationQueueSize(p_name);
   }
   
   @Override
   String getApplicationQueueSize( String p_name, String p_uniqueName ) {
	   return appDispatcher.getApplicationQueueSize( p_name, p_uniqueName );
   }
   
   protected boolean isProcessQueueComplete(String appName) {
		return appDispatcher.isProcessQueueComplete(appName);
   }
   
   /**
    * One "name=size;\n" line per application from the cached pool size.
    */
   String getApplicationPoolSize() 
   {
	   int				    l_size		   = 0;
	   ApplicationContainer l_appContainer = null;
	   StringBuilder 		l_result	   = new StringBuilder();
	   
	   if(appDispatcher != null) 
	   {
		   try 
		   {
			   String[] l_appNames = appDispatcher.getApplicationNames();
			   if(l_appNames != null) 
			   {
				   l_size = l_appNames.length;
				   for(int i = 0 ; i < l_size ; i++)
				   {
					   l_appContainer = appDispatcher.getApplicationContainer(l_appNames[i]);
					   l_result.append(l_appContainer.getName() + "=" + l_appContainer.getCachedPoolSize() + ";\n");
				   }
			   }
		   } catch(Exception e) 
		   {
			   this.writeLog("getApplicationPoolSize", StringHandler.getStackTrace(e), (short) 10);
		   }
	   }
	 
	   return l_result.toString();
   }
      
   /**
    * Pool size of one application as text; "0" when the dispatcher is absent or the lookup fails.
    */
   @Override
   String getApplicationPoolSize( String p_name ) 
   {
	   ApplicationContainer l_appContainer = null;
	   String l_result = "0";
	   
	   if(appDispatcher != null) 
	   {
		   try 
		   {
			   l_appContainer = appDispatcher.getApplicationContainer(p_name);
			   l_result = String.valueOf( l_appContainer.getCachedPoolSize() );
		   } catch( Exception e ) 
		   {
			   this.writeLog("getApplicationPoolSize", StringHandler.getStackTrace(e), (short) 10);
		   }
	   }
	   
	   return l_result;
   }
   
   
   @Override
   String getFrameworkThreadCount() {
	   return applicationFramework.getThreadSize();
   }
   
   /**
    * Example: connectivities A and B with 3 and 1 threads give "A=3;B=1;".
    */
   String getConnectivityThreadCount() {	   
	   StringBuilder	 l_result    = new StringBuilder();
	   String[]			 l_conNames	 = getConnectivityList();
	   
	   for(int i = 0; i < l_conNames.length; i++) {
		   l_result.append(l_conNames[i]);
		   l_result.append("=");
		   l_result.append(getConnectivityThreadCount(l_conNames[i]));
		   l_result.append(";");
	   }	   
	   
	   return l_result.toString();
   }	   

   /**
    * "0" when the connectivity is not registered.
    */
   @Override
   String getConnectivityThreadCount(String p_name) {
	    AbstractConnectivity l_connectivity = null;
	    String l_result = "0";
	    
	    l_connectivity = connectors.get(p_name);
	    if(l_connectivity != null){
	    	l_result = l_connectivity.getThreadCount();
	    }     
	    return l_result;
   }
   
   /**
    * Example: applications X and Y give "X=4;Y=2;".
    */
   String getApplicationThreadCount() {
	  String[] l_appNames  = null;
	  StringBuilder 		l_result	   = new StringBuilder();
	  l_appNames = appDispatcher.getApplicationNames();
	  for(int i = 0; i < l_appNames.length; i++){
		  l_result.append(l_appNames[i]);
		  l_result.append("=");
		  l_result.append(getApplicationThreadCount(l_appNames[i], true));
		  l_result.append(";");
	  }
	  return l_result.toString();
   }

	/**
	 * Empty text for an unknown application; otherwise the thread size alone or as "name=size".
	 */
	@Override
	String getApplicationThreadCount(String p_name, boolean p_valueOnly)
	{
		String l_result = "";
		ApplicationContainer l_application = this.appDispatcher.getApplicationContainer(p_name);

		if (l_application != null)
		{
			if (p_valueOnly)
				l_result = l_application.getThreadSize();
			else
			{
				l_result = p_name + "=" + l_application.getThreadSize();
			}
		}

		return l_result;
	}

	/**
	 * Empty text for an unknown application; otherwise the thread state alone or as "name=state;".
	 */
	@Override
	String getApplicationThreadState(String p_name, boolean p_valueOnly)
	{
		String l_result = "";
		ApplicationContainer l_application = this.appDispatcher.getApplicationContainer(p_name);

		if (l_application != null)
		{
			if (p_valueOnly)
				l_result = l_application.getThreadState();
			else
			{
				l_result = p_name + "=" + l_application.getThreadState() + ";";
			}
		}

		return l_result;
	}

	/**
	 * One "name:status\n" line per loaded application.
	 */
	public String getApplicationState(boolean p_isValueOnly)
	{
		String[] l_arrList = this.appDispatcher.getApplicationNames();
		StringBuilder l_sb = new StringBuilder();
		for (int i = 0; i < l_arrList.length; i++)
		{
			ApplicationContainer l_application = this.appDispatcher.getApplicationContainer(l_arrList[i]);
			l_sb.append(l_arrList[i] + ":" + l_application.getStatus(p_isValueOnly) + "\n");
		}

		return l_sb.toString();
	}

	@Override
	public String getApplicationState(String p_name, boolean p_isValueOnly)
	{
		ApplicationContainer l_application = this.appDispatcher.getApplicationContainer(p_name);

		String l_retVal = l_application.getStatus(p_isValueOnly);

		return l_retVal;
	}

	@Override
	public String getApplicationState(String p_name, String p_uniqueName, boolean p_isValueOnly)
	{
		ApplicationContainer l_application = this.appDispatcher.getApplicationContainer(p_name);

		String l_retVal = l_application.getStatus(p_uniqueName, p_isValueOnly);

		return l_retVal;
	}

	/**
	 * Reapplies the clustering section of the file configuration to the clustering manager and
	 * replies with any error.
	 */
	private String applySwitchOverConfig(Node p_node)
	{
		String l_result = null;
		PeakPerformanceConfig l_config = null;

		
		ApplySwitchOverConfig l_applyConfig = new ApplySwitchOverConfig();

		try
		{
			l_config = PeakPerformanceConfig.getInstance();
			
			int l_start = -1;
			int l_end = -1;
			String p_config = null;

			// cut the <config> block of the clustering section out of the file configuration
			String l_fileConfig = l_config.getFileConfig();
			// Example: "...<Clustering ...><config>X</config>..." yields "<config>X</config>"; 9
			// is the length of "</config>", so the closing tag is kept.
			l_start = l_fileConfig.indexOf("<Clustering");
			l_start = l_fileConfig.indexOf("<config>", l_start);
			l_end = l_fileConfig.indexOf("</config>", l_start) + 9;
			p_config = l_fileConfig.substring(l_start, l_end);
			clusteringManager.refreshConfig(p_config);

		} catch (Exception e)
		{
			l_applyConfig.setError(e.getMessage());
		}

		l_result = l_applyConfig.ToReplyString();

		return l_result;
	}

	/**
	 * Standby's handling of a cancelled switchover: stops the connectivities it started, sets the
	 * standby role in FrameworkManagerService and clears the active and shutdown flags so a later
	 * takeover can proceed.
	 */
	private void cancelTakeOver(Node p_node)
	{
		this.isSwitchOverReply = false;
		System.out.println("[" + DateHandler.getDateTimeString() + "]" + "Switchover is canceled.");
		this.writeLog("cancelTakeOver", "SwitchOver Cancel : StandBy Switchover is canceled.", (short) 10);
		LogExecuter.getInstance().write(LogExecuter.getInstance().getDefaultLoggerName(), "cancelTakeOver.........SwitchOver Cancel : StandBy Switchover is canceled.", (short) 10);
		this.stopConnectivity();
		System.out.println("SwitchOver Cancel : Connectivities are stopped.");
		this.writeLog("cancelTakeOver", "SwitchOver Cancel : StandBy connectivities are stopped.", (short) 10);
		LogExecuter.getInstance().write(LogExecuter.getInstance().getDefaultLoggerName(), "cancelTakeOver ...SwitchOver Cancel : StandBy connectivities are stopped.", (short) 10);
		FrameworkManagerService.getInstance().setFrameworkStandbyRole();
		
		this.appManagerActive = false;
		this.requestedShutDown = false;
	}

	@Override
	public boolean isSwitchOverReply()
	{
		return this.isSwitchOverReply;
	}

	@Override
	public AbstractSystemConnectivity getSystemConnectivity()
	{
		return this.systemConnectivity;
	}

	/**
	 * Ends the process with code -1 after 3 seconds when the clustering manager reports a ready
	 * standby for the service and model; otherwise returns false.
	 */
	@Override
	public boolean forceSystemDown(String p_serviceName, String p_modelName)
	{
		boolean l_isForceSystemDown = false;
		String l_logMessage = null;

		
		l_isForceSystemDown = this.clusteringManager.getReadyStandBy(p_serviceName, p_modelName);
		if (l_isForceSystemDown)
		{
			l_logMessage = "AppName : " + p_serviceName + ", ModelName : " + p_modelName + " =>Request ForceSystemDown And Success!!";
			System.out.println("INFO : " + l_logMessage);
			this.writeLog("forceSystemDown", l_logMessage, (short) 10);
			try
			{
				Thread.sleep(3000);
			} catch (InterruptedException e)
			{
				this.writeLog("forceSystemDown", StringHandler.getStackTrace(e), (short) 10);
			}
			System.exit(-1);
		}
		else
		{
			l_logMessage = "AppName : " + p_serviceName + ", ModelName : " + p_modelName + " =>Request ForceSystemDown But Fail!!";
			System.out.println("INFO : " + l_logMessage);
			this.writeLog("forceSystemDown", l_logMessage, (short) 10);
			l_isForceSystemDown = false;
		}
		return l_isForceSystemDown;
	}

	@Override
	public short getClusteringMode()
	{
		return this.clusteringManager.getClusteringMode();
	}

	// refreshes the context services named in the "target" attribute (separated by ';')
	private String refreshContextService(Node p_node)
	{
		Node l_node = null;
		String l_target = null;
		String[] l_targetList = null;
		StringBuilder l_refresh = new StringBuilder();
		
		// The target attribute lists services separated by ';', such as "DP;ALARM".
		l_node = xmlReader.getNode(p_node, "/service/method/data");
		l_target = xmlReader.getAttribute(l_node, "target");
		
		if (l_target != null && !l_target.equals(""))
		{
			// Example: target "DP;ALARM;FOO" refreshes DP and ALARM and reports "DP;ALARM;"; FOO
			// is ignored, and a service whose refresh throws is logged and left out.
			l_targetList = l_target.split(";");
			
			for (String l_targetService : l_targetList)
			{
				if ("DP".equals(l_targetService))
				{
					try
					{
						dataParsingService.refresh();
						l_refresh.append("DP;");
					}
					catch (Exception e)
					{
						this.writeLog("refreshContextService", "DP REFRESH:" + StringHandler.getStackTrace(e), (short) 10);
					}
				}
				else if ("CONTEXT".equals(l_targetService))
				{
					try
					{
						serviceDispatcher.refresh(RequiredContextService.ServiceType.CONTEXT);
						l_refresh.append("CONTEXT;");
					}
					catch (Exception e)
					{
						this.writeLog("refreshContextService", "CONTEXT REFRESH:" + StringHandler.getStackTrace(e), (short) 10);
					}
				}
				else if ("ALARM".equals(l_targetService))
				{
					try
					{
						serviceDispatcher.refresh(RequiredContextService.ServiceType.ALARM);
						l_refresh.append("ALARM;");
					}
					catch (Exception e)
					{
						this.writeLog("refreshContextService", "ALARM REFRESH:" + StringHandler.getStackTrace(e), (short) 10);
					}
				}
				else if ("SUMMARY".equals(l_targetService))
				{
					try
					{
						serviceDispatcher.refresh(RequiredContextService.ServiceType.SUMMARY);
						l_refresh.append("SUMMARY;");
					}
					catch (Exception e)
					{
						this.writeLog("refreshContextService", "SUMMARY REFRESH:" + StringHandler.getStackTrace(e), (short) 10);
					}
				}
				else if ("TIME_SUMMARY".equals(l_targetService))
				{
					try
					{
						serviceDispatcher.refresh(RequiredContextService.ServiceType.TIME_SUMMARY);
						l_refresh.append("TIME_SUMMARY;");
					}
					catch (Exception e)
					{
						this.writeLog("refreshContextService", "TIME_SUMMARY REFRESH:" + StringHandler.getStackTrace(e), (short) 10);
					}
				}
				else if ("PERSISTENCE".equals(l_targetService))
				{
					try
					{
						serviceDispatcher.refresh(RequiredContextService.ServiceType.PERSISTENCE);
						l_refresh.append("PERSISTENCE;");
					}
					catch (Exception e)
					{
						this.writeLog("refreshContextService", "PERSISTENCE REFRESH:" + StringHandler.getStackTrace(e), (short) 10);
					}
				}
				else if ("METROLOGY".equals(l_targetService))
				{
					try
					{
						serviceDispatcher.refresh(RequiredContextService.ServiceType.METROLOGY);
						l_refresh.append("METROLOGY;");
					}
					catch (Exception e)
					{
						this.writeLog("refreshContextService", "METROLOGY REFRESH:" + StringHandler.getStackTrace(e), (short) 10);
					}
				}
				else if ("NORMALIZATION".equals(l_targetService))
				{
					try
					{
						serviceDispatcher.refresh(RequiredContextService.ServiceType.NORMALIZATION);
						l_refresh.append("NORMALIZATION;");
					}
					catch (Exception e)
					{
						this.writeLog("refreshContextService", "NORMALIZATION REFRESH:" + StringHandler.getStackTrace(e), (short) 10);
					}
				}
				else if ("DPRULE".equals(l_targetService))
				{
					try
					{
						dataParsingService.refreshRule();
						l_refresh.append("DPRULE;");
					}
					catch (Exception e)
					{
						this.writeLog("refreshContextService", "DPRULE REFRESH:" + StringHandler.getStackTrace(e), (short) 10);
					}
				}
			}
		}
		
		// The reply lists only the services refreshed successfully.
		XmlTextWriter l_result = new XmlTextWriter();
		l_result.startElement("service");
		l_result.setAttribute("id", "@SYSTEM");
		l_result.startElement("method");
		l_result.setAttribute("id", "@SYSTEM");
			l_result.startElement("data", "@SYSTEM");
			l_result.setAttribute("target", l_refresh.toString());
			l_result.endElement();
		l_result.endElement();
		l_result.endElement();
		return l_result.toString();
	}
	
	@Override
	boolean isEnabledContextService()
	{
		return this.enabledContextService;
	}
	
	@Override
	public String getFrameworkID()
	{
		return this.clusteringManager.getFrameworkID();
	}
	
	@Override
	public String getMemeberID()
	{
		return this.clusteringManager.getMemberID();
	}
	
	/**
	 * Returns a new map so callers can change it without touching the monitoring manager's map.
	 */
	@Override
	public HashMap<String, VersionInfo> getVersionInfo()
	{
		return new HashMap<String, VersionInfo>(this.monitoringManager.getVersionInfo());
	}
	
	/**
	 * Performance of each loaded application keyed by name.
	 */
	@Override
	public HashMap<String, Object> getApplicationPerformance()
	{
		ApplicationContainer l_appContainer = null;
		String[] l_appNames = appDispatcher.getApplicationNames();
		HashMap<String, Object> l_appPerformance = new HashMap<String, Object>();
		
		for (int i = 0; i < l_appNames.length; i++)
		{
			HashMap<String, Object> l_performance = null;
			l_appContainer = appDispatcher.getApplicationContainer(l_appNames[i]);
			l_performance = l_appContainer.getApplicationPerformance();
			l_appPerformance.put(l_appNames[i], l_performance);
		}
		
		return l_appPerformance;
	}
	
	/**
	 * Only connectivities that return performance data are included; null when none do.
	 */
	@Override
	public HashMap<String, ConnectivityPerformance> getConnectivityPerformance()
	{
		String[] l_conNames = this.getConnectivityList();
		AbstractConnectivity l_con = null;
		HashMap<String, ConnectivityPerformance> l_conPerformances = new HashMap<String, ConnectivityPerformance>();
		
		for (int i = 0; i < l_conNames.length; i++)
		{
			ConnectivityPerformance l_conPerformance = null;
			String l_conName = l_conNames[i];
			l_con = this.getConnectivity(l_conName);
			l_conPerformance = l_con.getConnectivityPerformance();
			if (l_conPerformance != null)
			{
				l_conPerformances.put(l_conName, l_conPerformance);
			}
		}
		
		if (l_conPerformances.size() == 0)
		{
			return null;
		}
		
		return l_conPerformances;
	}
	
	/**
	 * Sends a REPLY_PERFORMANCE message over the system channel to the requesting client subject,
	 * with supervisor details, this member as source, the current time and the performance text as
	 * CDATA.
	 */
	@Override
	public void sendPerformance(String p_clientSubject, String p_performance)
	{
		XmlTextWriter l_writer = new XmlTextWriter();
		l_writer.startElement("service");
		l_writer.setAttribute("id", "@SUPERVISOR");
		l_writer.setAttribute("target", p_clientSubject);
		l_writer.setAttribute("source", this.clusteringManager.getFrameworkID());
		
		l_writer.startElement("method");
			l_writer.setAttribute("id", "REPLY_PERFORMANCE");
			
			l_writer.startElement("data");
				l_writer.setAttribute("SUPERVISOR_NAME", PeakPerformanceConfig.getInstance().getMySupervisorInfo().getName());
				l_writer.setAttribute("SUPERVISOR_IP", this.getServerIP());
				l_writer.setAttribute("REQUESTER", this.getFrameworkID() + ";" + this.getMemeberID());
				
				l_writer.startElement("item");
					l_writer.setAttribute("name", "source");
					l_writer.setAttribute("value", this.clusteringManager.getMemberID());
				l_writer.endElement();
				
				l_writer.startElement("item");
					l_writer.setAttribute("name", "time");
					l_writer.setAttribute("value", DateHandler.getDateTimeString());
				l_writer.endElement();
				
				l_writer.writeCDATA(p_performance);
				
			l_writer.endElement();
		l_writer.endElement();
		l_writer.endElement();
		
		systemConnectivity.send(l_writer.toString());
	}
	
	/**
	 * Active member's answer to a role-over request; same identity and standby checks as
	 * requestSwitchover, plus the clustering manager's role-over readiness and no 5-second guard.
	 */
	private String requestRoleOver(Node p_node)
	{
		String l_ipAddress = this.clusteringManager.getMyIP();

		this.requestedShutDown = false;
		SystemDown l_systemDown = new SystemDown();
		String l_message = XmlReader.toString((Element) p_node);
		l_systemDown.parse(l_message);
		
		if (l_ipAddress.equals(l_systemDown.getHostAddress()) 
				&& this.clusteringManager.getFrameworkID().equals(l_systemDown.getFrameworkID())
				&& this.clusteringManager.getMemberID().equals(l_systemDown.getMemberID()) )
		{
			boolean readyStandBy = this.clusteringManager.getReadyStandBy();
			this.writeLog("requestRoleOver", "readyStandBy=" + readyStandBy, (short) 20);
			if (readyStandBy)
			{
				
				boolean readyRoleOver = this.clusteringManager.getReadyRoleOver();
				this.writeLog("requestRoleOver", "readyRoleOver=" + readyRoleOver, (short) 20);
				if (readyRoleOver)
				{
					// Only the first request passes; later ones get a plain reply with no error.
					if (requestShutDown())
					{
						try
						{
							// set requestedSync by SyncMessage
							this.requestedSync = l_systemDown.getSyncMessage();
							SystemTakeOver l_takeOver = new SystemTakeOver();
							l_takeOver.parse(l_message);
							l_takeOver.setSource("ACTIVE");
							l_takeOver.setTarget("STANDBY");
							this.clusteringManager.execute(l_takeOver.ToString());
							this.isSwitchOverReply = true;
						}
						catch (Exception e)
						{
							this.writeLog("requestRoleOver", StringHandler.getStackTrace(e), (short) 10);
							l_systemDown.setError(e.getMessage());
						}
					}

				}
				else
				{
					l_systemDown.setError("Standby's CLUSTERING MODE is not APP mode");
					System.out.println("Standby's CLUSTERING MODE is not APP mode");
					this.writeLog("requestRoleOver", "Standby's CLUSTERING MODE is not APP mode", (short) 10);
				}
			}
			else
			{
				l_systemDown.setError("There is no stand-by server");
				System.out.println("There is no stand-by server");
				this.writeLog("requestRoleOver", "There is no stand-by server", (short) 10);
				
			}
		}
		else
		{
			l_systemDown.setError("Requested host address, FRAMEWORK_ID and MEMEBER_ID are not correct");
			this.writeLog("requestRoleOver", "Requested host address,  FRAMEWORK_ID and MEMEBER_ID are not correct", (short) 10);
		}

		return l_systemDown.ToReplyString();
	}

	/**
	 * Active member's part of a role-over: unlike processSwitchover it drains nothing and stops no
	 * connectivity, it only marks applications inactive and tells the standby to complete.
	 */
	private void processRoleOver()
	{
		System.out.println("[" + DateHandler.getDateTimeString() + "] Roleover is started.");
		this.writeLog("processRoleOver", "Roleover is started.", (short) 10);
		this.appDispatcher.setApplicationManagerIsActive(false);
		CompleteTakeOver l_completeTakeOver = new CompleteTakeOver();
		l_completeTakeOver.setTarget("STANDBY");
		this.clusteringManager.execute(l_completeTakeOver.ToString());
	}

	@Override
	public boolean isRoleOver()
	{
		return this.isRoleOver;
	}

	/**
	 * Standby side: asks the active member for data of an application queue with a REQUESTDATASYNC
	 * message.
	 */
	@Override
	public void requestDataSync(String p_appName, String p_target)
	{
		RequestSync l_syncMessage = new RequestSync("REQUESTDATASYNC");
		l_syncMessage.setTarget("ACTIVE");
		l_syncMessage.setApplicationName(p_appName);
		l_syncMessage.setQueueID(p_target);
		this.clusteringManager.execute(l_syncMessage.ToString());
	}
	
	/**
	 * Active side: sends the requested sync data to the standby with a REPLYDATASYNC message.
	 */
	@Override
	public void requestDataSync(String p_appName, String p_target, String p_sycnData)
	{
		RequestSync l_syncMessage = new RequestSync("REPLYDATASYNC");
		l_syncMessage.setTarget("STANDBY");
		l_syncMessage.setApplicationName(p_appName);
		l_syncMessage.setQueueID(p_target);
		l_syncMessage.setSyncData(p_sycnData);
		this.clusteringManager.execute(l_syncMessage.ToString());
	}

	/**
	 * Turns a REQUESTDATASYNC control message into a framework queue item addressed to the
	 * application, with the method id and the queueId as target.
	 */
	private void sendRequestDataSync(String p_message)
	{
		String l_appcationName = null;
		String l_target = null;
		String l_methodId = null;
		if ((p_message != null))
		{
			try
			{
				int l_start = -1;
				int l_end = -1;
				int l_srchStart = -1;
				
				l_start = p_message.indexOf("<method");
				l_srchStart = l_start;
				if (l_start != -1)
				{
					l_start = p_message.indexOf(" id=\"", l_srchStart);
					if (l_start != -1)
					{
						l_start = l_start + 5;
						l_end = p_message.indexOf("\"", l_start);
						l_methodId = p_message.substring(l_start, l_end);
					}
					
					//reset l_start
					l_start = -1;
					
					// The name and queueId attributes are searched after the application element.
					l_start = p_message.indexOf("<application");
					l_srchStart = l_start;
					
					l_start = p_message.indexOf("name=\"", l_srchStart);
					if (l_start != -1)
					{
						l_start = l_start + 6;
						l_end = p_message.indexOf("\"", l_start);
						l_appcationName = p_message.substring(l_start, l_end);
					}
					
					//reset l_start
					l_start = -1;
					
					l_start = p_message.indexOf("queueId=\"", l_srchStart);
					if (l_start != -1)
					{
						l_start = l_start + 9;
						l_end = p_message.indexOf("\"", l_start);
						l_target = p_message.substring(l_start, l_end);
					}

				}
			} catch (Exception e)
			{
				this.writeLog("sendRequestDataSync", StringHandler.getStackTrace(e), (short) 10);
			}
		}
		// The item is queued even when parsing failed, with null fields in that case.
		PeakPerformanceMessage l_ppMessage = new PeakPerformanceMessage(l_appcationName, l_methodId);
		InnerQueueItem l_queueItem = new InnerQueueItem();
		l_ppMessage.setTarget(l_target);
		DefaultObjectMessage l_objMsg = new DefaultObjectMessage();
		l_objMsg.setMessage(l_ppMessage.ToString());
		l_queueItem.setObjectMessage(l_objMsg);
		l_queueItem.parse();
		this.applicationFramework.putMessage(l_queueItem);
	}

    /**
     * Stores REPLYDATASYNC data for an application queue: name and queueId by text search, the
     * data as the text of the application node.
     */
    private void replyDataSync(String p_message)
    {
        String l_appcationName = null;
        String l_target = null;
        String l_syncData = null;
        XmlReader l_xmlReader = null;
        Node l_node = null;
        
        if(p_message != null){
            try{                
                l_xmlReader = new XmlReader(p_message);                
                l_node = l_xmlReader.getNode("/service/method/application");
                int l_start = -1;
                int l_end = -1;
                int l_srchStart = -1;
                l_start = p_message.indexOf("<method");
                l_srchStart = l_start;
                if(l_start != -1){
                    l_start = p_message.indexOf(" id=\"",l_srchStart);
                    if( l_start != -1){
                        l_start += 5; // after id="
                        l_end = p_message.indexOf("\"",l_start);
                    }
                    l_start = -1;l_end = -1;
                    l_start = p_message.indexOf("<application");
                    l_srchStart = l_start;
                    l_start = p_message.indexOf("name=\"",l_srchStart);
                    if( l_start != -1){
                        l_start += 6; // after name="
                        l_end = p_message.indexOf("\"",l_start);
                        l_appcationName = p_message.substring(l_start,l_end);
                    }
                    l_start = -1;l_end = -1;
                    l_start = p_message.indexOf("queueId=\"",l_srchStart);
                    if( l_start != -1){
                        l_start += 9; // after queueId="
                        l_end = p_message.indexOf("\"",l_start);
                        l_target = p_message.substring(l_start,l_end);
                    }
                }
                l_syncData = XmlReader.getNodeText(l_node);
            }catch(Exception e){
                writeLog("replyDataSync", StringHandler.getStackTrace(e), (short) 10);
            }
        }
        
        // Called even when parsing failed, with null fields.
        appDispatcher.setSyncData(l_appcationName, l_target, l_syncData);
    }

    /**
     * Role-over drain: marks applications inactive and starts one role-over checker thread for
     * each application that does not run in standby mode, waiting for all to end.
     */
    private void checkRoleOverApplicationManager() 
    {
        try{      
            String[] l_appNames = null;
            appDispatcher.setApplicationManagerIsActive(false);
            syncAppList = new ArrayList<String>();
            l_appNames = appDispatcher.getApplicationNames();
            for (String appName : l_appNames) 
            {
                if (!appDispatcher.getApplicationContainer(appName).getStandbyRunMode()) 
                    syncAppList.add(appName);
            }
            int l_appSize = syncAppList.size();
            writeLog("checkRoleOverApplicationManager", "Thread Count is "+l_appSize, (short) 20);        
            ArrayList<Thread> l_threadList = new ArrayList<Thread>();
            for (int i = 0; i < l_appSize ; i++)
            {
                Thread l_thread = new Thread(new ThreadStart(this, "TCheckApplicationRoleover"));
                l_thread.setName("CentralFrameworkManager : TCheckApplicationRoleover");
                l_threadList.add(l_thread);
                l_thread.start();
            }
                         
            // wait until every roleover check thread has finished
            while (true) 
            {   
                if(l_threadList.size() == 0) break;
                
                for (int i=l_threadList.size() -1;i>=0;i--) 
                {
                    Thread l_thread = (Thread)l_threadList.get(i);   
                    if (!l_thread.isAlive())
                    {
                        l_threadList.remove(i);
                    }
                }                
            }  
        }catch(Throwable e){
            writeLog("checkRoleOverApplicationManager", StringHandler.getStackTrace(e), (short) 10);
        }
    }

    /**
     * Handles AGENTSTANDBY: when the message names this framework and member, the member becomes
     * STANDBY and its switchover flags are cleared; otherwise returns null.
     */
    private String changeStandbyByNewfailover(Node p_node)
    {
        StandbyChange l_standby = new StandbyChange();
        
        try
        {
            String l_message = XmlReader.toString((Element)p_node);

            writeLog("changeStandbyByNewfailover", l_message, (short) 10);
            
            l_standby.parse(l_message);

            if(l_standby.getFrameworkID().equals(clusteringManager.getFrameworkID()) && 
               l_standby.getMemberID().equals(clusteringManager.getMemberID()))
            {
                appDispatcher.setApplicationManagerIsActive(false);
                appManagerActive = false;
                
                clusteringManager.setRole("STANDBY");
                requestedShutDown = false;
                isSwitchOverReply = false;
                isRoleOver = false;
                writeLogConsole("changeStandbyByNewfailover", "<<<<<<<<Framework is now STANDBY." , (short) 10);              
            }    
            else
            {
                return null;
            }  
        }
        catch (Exception e)
        {
            l_standby.setError(e.getMessage());
        }
        
        return l_standby.ToReplyString();
    }
    
    /**
     * Final step of role-over on the old active member: it becomes STANDBY and clears its
     * switchover flags instead of exiting as systemDown does.
     */
    private void changeStandby()
    {
    	appDispatcher.setApplicationManagerIsActive(false);
    	appManagerActive = false;
    	clusteringManager.setRole("STANDBY");
    	requestedShutDown = false;
    	isSwitchOverReply = false;
    	isRoleOver = false;
    	
    	System.out.println("[" + DateHandler.getDateTimeString() + "] Roleover is finished.");
    	writeLog("systemDown", "Roleover is finished. ", (short) 10);
    	
    	try {
    		Thread.sleep(1000);
    		System.out.println("Roleover Manager is going down.");
    		System.out.println("Roleover Manager was down.");
    	}
    	catch( Exception e){
    		;
    	}
    	writeLogConsole("changeStandby", "<<<<<<<<Framework is now STANDBY." , (short) 10);   
    }

    @Override
    public void completedTakeOver()
    {}

    /**
     * Handles binary sync messages. The layout is '=', an 8-byte ASCII id length, the id, then the
     * payload; messages with another first byte or a malformed length are ignored.
     */
    @Override
    public void execute(byte[] p_data)
    {
        byte[] l_syncData = null;
        byte[] l_byteId = null;
        byte[] l_markByte = new byte[1];
        byte[] l_idLengthByte = new byte[8];

        String l_markStr = null;
        String l_id = null;
        String l_target = null;
        String l_method = null;
        String l_appName = null;
        String l_queueName = null;
        String l_idLengthStr = null;

        int l_index = -1;

        if (p_data == null || p_data.length < 1)
            return;

        System.arraycopy(p_data, 0, l_markByte, 0, 1);
        l_markStr = new String(l_markByte);
        if (l_markStr.equals("="))
        {
            if (p_data.length < 9)
                return;

            // Example: length field "      22" trims to 22 for the id "STANDBY:DOSYNC:App:Q1:",
            // and the payload starts at 9 + 22 = 31.
            System.arraycopy(p_data, 1, l_idLengthByte, 0, l_idLengthByte.length);
            l_idLengthStr = new String(l_idLengthByte);
            l_idLengthStr = l_idLengthStr.trim();
            int l_idLength;
            try
            {
                l_idLength = Integer.parseInt(l_idLengthStr);
            }
            catch (NumberFormatException e)
            {
                return;
            }

            // A negative length or one past the end of the data drops the message.
            if (l_idLength < 0 || l_idLength > p_data.length - 9)
                return;

            l_byteId = new byte[l_idLength];
            System.arraycopy(p_data, 9, l_byteId, 0, l_byteId.length);

            int l_start = 9 + l_idLength;
            l_syncData = new byte[p_data.length - l_start];
            System.arraycopy(p_data, l_start, l_syncData, 0, p_data.length - l_start);

            // The id holds target, method, application and queue, each ending with ':'.
            l_id = new String(l_byteId);
            l_index = l_id.indexOf(":");
            l_target = l_id.substring(0, l_index);
            l_id = l_id.substring(l_index + 1, l_id.length());

            l_index = l_id.indexOf(":");
            l_method = l_id.substring(0, l_index);
            l_id = l_id.substring(l_index + 1, l_id.length());

            l_index = l_id.indexOf(":");
            l_appName = l_id.substring(0, l_index);
            l_id = l_id.substring(l_index + 1, l_id.length());

            l_index = l_id.indexOf(":");
            l_queueName = l_id.substring(0, l_index);

            // Only messages addressed to this member's role are acted on; DOSYNC stores the bytes
            // and REQUESTSYNC forwards them to the standby.
            if (l_target.equals(role))
            {
                if (l_method != null)
                {
                    if (l_method.equals("DOSYNC"))
                    {
                        doByteSync(l_appName, l_queueName, l_syncData);
                    }
                    else if (l_method.equals("REQUESTSYNC"))
                    {
                        requestSync(l_appName, l_queueName, l_syncData);
                    }
                }
            }
        }
    }

    /**
     * Stores binary sync data for an application queue in the shared repository.
     */
    private void doByteSync(String p_appName, String p_queueName, byte[] p_byteData)
    {
        appMessage.setSyncByteData(p_appName, p_queueName, p_byteData);

        if (p_byteData != null)
            writeLog("doByteSync", p_appName + ":" + p_queueName + ":size=" + p_byteData.length, (short) 10);
    }

    /**
     * Forwards binary sync data to the standby as a byte-form DoSync message.
     */
    private void requestSync(String p_appName, String p_queueName, byte[] p_byteData)
    {
        DoSync doSync = new DoSync();
        doSync.setApplicationName(p_appName);
        doSync.setQueueID(p_queueName);
        doSync.setSyncByteData(p_byteData);
        doSync.setTarget("STANDBY");

        clusteringManager.execute(doSync.ToByteString());
    }

    @Override
    public long getDiffDBActTime()
    {
        return clusteringManager.getDiffDBActTime();
    }

    @Override
    public long getDiffMessageAliveTime()
    {
        return clusteringManager.getDiffMessageAliveTime();
    }

    @Override
    public Date getDBActTime()
    {
        return clusteringManager.getDBActTime();
    }

    @Override
    public Date getMessageAliveTime()
    {
        return clusteringManager.getMessageAliveTime();
    }

    @Override
    public String getServerIP()
    {
        return clusteringManager.getMyIP();
    }
    
    /**
     * Sends an ALARM with description SWITCHOVER_ENDING to clients through the system channel;
     * failures are logged only.
     */
    private void endSwitchover()
    {
        try
        {
            XmlTextWriter l_xmlWriter = new XmlTextWriter();
            l_xmlWriter.startElement("service");
            l_xmlWriter.setAttribute("id", "@MONITOR");
            l_xmlWriter.setAttribute("target", "CLIENT");
            l_xmlWriter.setAttribute("source", "FRAMEWORK");
            l_xmlWriter.startElement("method");
            l_xmlWriter.setAttribute("id", "ALARM");                        
            l_xmlWriter.startElement("data");
            l_xmlWriter.setAttribute("TIME_STAMP", DateHandler.getDateTimeString());
            l_xmlWriter.setAttribute("FRAMEWORK_ID", clusteringManager.getFrameworkID());
            l_xmlWriter.setAttribute("MEMBER_ID", clusteringManager.getMemberID());
            l_xmlWriter.setAttribute("DESCRIPTION", "SWITCHOVER_ENDING");
            l_xmlWriter.setAttribute("SUPERVISOR_NAME", PeakPerformanceConfig.getInstance().getMySupervisorInfo().getName());
            l_xmlWriter.endElement();
            l_xmlWriter.endElement();
            l_xmlWriter.endElement();
            
            systemConnectivity.send(l_xmlWriter.toString());
            writeLog("endSwitchover", l_xmlWriter.toString(), (short) 10);
        }
        catch(Exception e){
        	writeLog("endSwitchover", StringHandler.getStackTrace(e), (short) 10);
        }
    }

    /**
     * When SYSTEM.DEFAULT.VERIFY_APPLICATION_LIBRARY is Y, compares each configured application's
     * component class names with the classes actually loaded, read by reflection, and exits with
     * code 1 if any differ.
     */
    public void verifyApplicatioinLibrary() {
    	String verify = PeakPerformanceConfig.getInstance().getProperty("SYSTEM.DEFAULT.VERIFY_APPLICATION_LIBRARY");
    	int mismatched = 0;
    	
    	if(verify != null && verify.equalsIgnoreCase("Y")) {
    		
    		writeLog("verifyApplicatioinLibrary", "Verify loaded application libraries.", (short) 10);
    		
    		ApplicationConfig l_applConf = null;
    		ApplicationContainer l_applCont = null;
    		
    		Iterator<ApplicationConfig> appConfigs = PeakPerformanceConfig.getInstance().getApplications();
    		try {
    			while (appConfigs.hasNext()) {
    				
    				l_applConf = appConfigs.next();
    				String appName = l_applConf.getName();
    				
    				l_applCont = appDispatcher.getApplicationContainer(appName);

    				// A configured application with no container counts as one mismatch.
    				if(l_applCont == null) {
    					writeLog("verifyApplicatioinLibrary", "Failed to verify. Application has not been loaded : " + appName, (short) 10);
    					mismatched ++;
    					continue;
    				}
    				
    				String l_workflowType = l_applConf.get("WORKFLOW_TYPE");
    				// FACTORY_TYPE takes precedence; TYPE is used when it is empty.
    				String l_type = l_applConf.get("FACTORY_TYPE");
    				if(l_type == null || l_type.trim().equals("")) l_type = l_applConf.get("TYPE");
    				String l_workflowComplexity = l_applConf.get("WORKFLOW_COMPLEXITY");
    				String l_workflowComplexityType = l_applConf.get("WORKFLOW_COMPLEXITY_TYPE");
    				String l_workflowControllerType = l_applConf.get("WORKFLOW_CONTROLLER_TYPE");

    				String l_apiProviderType = l_applConf.get("API_PROVIDER");
    				String l_modelProviderType = l_applConf.get("MODEL_PROVIDER");

    				
    				String l_queueControl = l_applConf.get("QUEUE_CONTROL");
    				String l_queueControlType = l_applConf.get("QUEUE_CONTROL_TYPE");
    				String l_modelQueueControl = l_applConf.get("MODEL_QUEUE_CONTROL");
    				String l_modelQueueControlType = l_applConf.get("MODEL_QUEUE_CONTROL_TYPE");
    				
    				String l_textWorkflowEnable = l_applConf.get("TEXTWORKFLOW_ENABLE");
    				boolean l_xmlWorkflowMode="ON".equalsIgnoreCase(PeakPerformanceConfig.getInstance().getProperty("SYSTEM.XML_WORKFLOW.MODE"));
    				
    				// Get libraries loaded by reflection
    				IApplicationFactory l_applFactory = null;
    				// The container field is read by its declared name, so renaming that field
    				// makes this lookup return null.
    				l_applFactory = getFieldByReflection(l_applCont, "applicatioFactory");
    				
    				// Compare both
    				if("CODE".equalsIgnoreCase(l_workflowType)){
	    				// The factory class is checked only for CODE workflows.
	    				mismatched += checkType(appName, "FACTORY_TYPE", l_type, l_applFactory);
    				}
    				
    				IInterfaceProvider l_apiProvider = null;
    				l_apiProvider = getFieldByReflection(l_applFactory, "interfaceProvider");

    				if(l_apiProviderType != null && !l_apiProviderType.trim().equals("")){
    					mismatched += checkType(appName, "API_PROVIDER", l_apiProviderType, l_apiProvider);
    				}
    				
    				// The workflow controller is checked for non-CODE workflows, and also for CODE
    				// workflows when text workflow is enabled and SYSTEM.XML_WORKFLOW.MODE is ON.
    				if(!"CODE".equals(l_workflowType) || ("y".equalsIgnoreCase(l_textWorkflowEnable) && l_xmlWorkflowMode)){
    					//인터페이스 이지만 XML WORKFLOW모드 일때는 학인 한다.
    					IWorkflowController l_workflowController = null;
    					l_workflowController = getFieldByReflection(l_applFactory, "workflowController");
    	    			if(l_workflowControllerType != null && !l_workflowControllerType.equals(""))
    	    				mismatched += checkType(appName, "WORKFLOW_CONTROLLER_TYPE", l_workflowControllerType, l_workflowController);
    				}
    				
    				IMessageHandler messageHandler = null;
    				messageHandler = getFieldByReflection(l_applCont, "messageHandler");
    				if("CUSTOM".equals(l_queueControl))
    					mismatched += checkType(appName, "QUEUE_CONTROL_TYPE", l_queueControlType, messageHandler);
    				
    				// MESSAGE HANDLER에서 WorkerFactory를 가져와서 검증
    				IWorkerFactory workerFactory = null;
    				// The worker factory comes from the message handler's getWorkerFactory method.
    				workerFactory = getMethodResultByReflection(messageHandler, "getWorkerFactory");
    				if("CUSTOM".equals(l_workflowComplexity))
    					mismatched += checkType(appName, "WORKFLOW_COMPLEXITY_TYPE", l_workflowComplexityType, workerFactory);
    				
    				// The model provider is reached through the worker factory's model provider
    				// container.
    				if(workerFactory != null){
	    				if (l_modelProviderType != null && !l_modelProviderType.trim().equals("")) {
	    					// getModelProviderContainer
	    					AbstractWorkerFactory abstractWorkerFactory = (AbstractWorkerFactory) workerFactory;
	    					IModelProviderContainer l_modelProviderContainer = abstractWorkerFactory.getModelProviderContainer();
	        				
	        				IModelProvider modelProvider = null;
	        				modelProvider = getFieldByReflection(l_modelProviderContainer, "modelProvider");
	        				
	        				mismatched += checkType(appName, "MODEL_PROVIDER", l_modelProviderType, modelProvider);
	        			}
    				}
    				
    				if(workerFactory != null && "CUSTOM".equals(l_modelQueueControl)) {
    					AbstractMessageHandler factoryMessageHandler = null;
    					factoryMessageHandler = getFieldByReflection(workerFactory, "messageHandler");

    					mismatched += checkType(appName, "MODEL_QUEUE_CONTROL_TYPE", l_modelQueueControlType, factoryMessageHandler);
    				}
    				
    			}
    		}catch(Exception e) {
    			writeLog("verifyApplicatioinLibrary", StringHandler.getStackTrace(e), (short) 10);
    		}

    		// Each mismatch adds 1; one mismatch is enough to end the process.
    		if(mismatched > 0) {
    			writeLog("verifyApplicatioinLibrary", "Detected " + mismatched + " misloaded.", (short) 10);
    			writeLog("verifyApplicatioinLibrary", "System exits.", (short) 10);
    			System.exit(1);;
    		}else {
    			writeLog("verifyApplicatioinLibrary", "Verified.", (short) 10);
    		}
    		
    	}
    }
    
	/**
	 * Reads a field's value by name, searching the object's class and then each superclass; null
	 * for a null object, a missing field or any failure.
	 */
	private <T extends Object> T getFieldByReflection(Object obj, String fieldName) {

		T field = null;
		if(obj == null) return null;
		
		try {
			Field f = null;
			
			Class objClass = obj.getClass();
			
			while(objClass != null) {
				try {
					f = objClass.getDeclaredField(fieldName);
					break;
				}catch(NoSuchFieldException nsfe) {
					// not declared here, look in the superclass
					objClass = objClass.getSuperclass();
				}catch (Exception e) {
					throw e;
				}
			}
			
			if(f != null) {
				f.setAccessible(true);
				field = (T) f.get(obj);
			}
			
		}catch(Exception e) {
			writeLog("getFieldByReflection", StringHandler.getStackTrace(e), (short) 10);
		}
		
		return field;
	}
	
	/**
	 * Calls a no-argument method by name, searching the class and then each superclass; null for a
	 * null object, a missing method or any failure.
	 */
	private <T extends Object> T getMethodResultByReflection(Object obj, String methodName) {

		T methodResult = null;
		if(obj == null) return null;
		
		try {
			Method objMethod = null;
			Class objClass = obj.getClass();
			
			while(objClass != null) {
				try {
					objMethod = objClass.getDeclaredMethod(methodName);
					break;
				}catch(NoSuchMethodException nsme) {
					// not declared here, look in the superclass
					objClass = objClass.getSuperclass();
				}catch (Exception e) {
					throw e;
				}
			}
			
			if(objMethod != null) {
				objMethod.setAccessible(true);
				methodResult = (T) objMethod.invoke(obj, (Object[])null);
			}
			
		}catch(Exception e) {
			writeLog("getMethodResultByReflection", StringHandler.getStackTrace(e), (short) 10);
		}
		
		return methodResult;
	}
	
	/**
	 * Returns 1 for a mismatch and 0 for a match, so callers add the results; a null loaded object
	 * always counts as a mismatch.
	 */
	private int checkType(String appName, String configName, String configTypeName, Object loadedType) {
		if(loadedType == null) {
			writeLog("verifyApplicatioinLibrary", "Mismatched - app:" + appName + "/configName:" + configName + "/configured:" + configTypeName + "/loaded:null", (short) 10);
			return 1;
		}
		String loadedTypeName = loadedType.getClass().getName();
		
		// The match is an exact comparison of fully qualified class names; a subclass of the
		// configured type counts as a mismatch.
		if(configTypeName.equals(loadedType.getClass().getName())) {
			writeLog("verifyApplicatioinLibrary", "Check - app:" + appName + "/configName:" + configName + "/configured:" + configTypeName + "/loaded:" + loadedTypeName, (short) 20);
			return 0;
		}else {
			writeLog("verifyApplicatioinLibrary", "Mismatched - app:" + appName + "/configName:" + configName + "/configured:" + configTypeName + "/loaded:" + loadedTypeName, (short) 10);
			return 1;
		}
	}

}
