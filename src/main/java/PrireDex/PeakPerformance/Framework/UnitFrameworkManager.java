/*
 * Runs one node of a clustered messaging framework as a singleton control manager. It loads
 * pluggable connectivities and loggers from PeakPerformanceConfig, starts and stops them, and
 * drives applications through an ApplicationDispatcher. Text messages from the clustering layer
 * are parsed in execute(String), either as an XML header or by scanning service and method
 * attributes, then mapped through listMethod to a short key and dispatched by the private
 * execute(short, Node) switch to handlers that mostly return reply strings. Switch-over runs
 * across both nodes: requestTakeOver, a timeout thread, processSystemDown with queue draining and
 * per-application hand-off threads, processCompleteTakeOver on the standby, and finally
 * systemDown. These steps share the connectors map, the role and the flags requestedShutDown,
 * isSwitchOverReply and timeOutCheck.
 */
package PrireDex.PeakPerformance.Framework;

import PrireDex.PeakPerformance.API.PeakPerformanceMessage;
import PrireDex.PeakPerformance.Application.ClusteringRepository;
import PrireDex.PeakPerformance.Connectivity.AbstractConnectivity;
import PrireDex.PeakPerformance.Connectivity.AbstractExclusiveConnectivity;
import PrireDex.PeakPerformance.Connectivity.AbstractSystemConnectivity;
import PrireDex.PeakPerformance.DAS2.DBHandler.DAS2;
import PrireDex.PeakPerformance.DMI.GenericInterfaceProviderInitializer;
import PrireDex.PeakPerformance.Exception.ConfigNotFoundException;
import PrireDex.PeakPerformance.Exception.PeakPerformanceException;
import PrireDex.PeakPerformance.Framework.Application.ApplicationContainer;
import PrireDex.PeakPerformance.Framework.Application.ApplicationDispatcher;
import PrireDex.PeakPerformance.Framework.Config.ConnectivityConfig;
import PrireDex.PeakPerformance.Framework.Config.EquipmentMappingConfig;
import PrireDex.PeakPerformance.Framework.Config.LoggerConfig;
import PrireDex.PeakPerformance.Framework.Config.PeakPerformanceConfig;
import PrireDex.PeakPerformance.Framework.Config.SystemConfig;
import PrireDex.PeakPerformance.Framework.Workflow.DiskCodeProvider;
import PrireDex.PeakPerformance.Framework.Workflow.ICodeProvider;
import PrireDex.PeakPerformance.Framework.Workflow.WorkflowManager;
import PrireDex.PeakPerformance.Logger.Logger;
import PrireDex.PeakPerformance.Message.EqpTypeAttribute;
import PrireDex.PeakPerformance.Message.InnerQueue;
import PrireDex.PeakPerformance.Message.Scheduler;
import PrireDex.PeakPerformance.Message.VersionInfo;
import PrireDex.PeakPerformance.Monitoring.ConnectivityPerformance;
import PrireDex.PeakPerformance.SystemMessage.API.ApplyConfig;
import PrireDex.PeakPerformance.SystemMessage.API.ApplySwitchOverConfig;
import PrireDex.PeakPerformance.SystemMessage.API.CancelCheckout;
import PrireDex.PeakPerformance.SystemMessage.API.CancelSwitchOver;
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
import PrireDex.PeakPerformance.SystemMessage.API.RefreshThread;
import PrireDex.PeakPerformance.SystemMessage.API.StartAppManager;
import PrireDex.PeakPerformance.SystemMessage.API.SystemDown;
import PrireDex.PeakPerformance.SystemMessage.API.SystemTakeOver;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.Collections.CollectionHelper;
import PrireDex.PeakPerformance.Utility.DateHandler;
import PrireDex.PeakPerformance.Utility.Logger.LogExecuter;
import PrireDex.PeakPerformance.Utility.StringHandler;
import PrireDex.PeakPerformance.Utility.Thread.ThreadStart;
import PrireDex.PeakPerformance.Utility.Xml.XmlReader;

import java.io.FileNotFoundException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Control manager for the unit framework type; getInstance gives the single instance, and the
 * framework objects must be set with the setters before initialize() is called, because several
 * initializers dereference them.
 */
public class UnitFrameworkManager extends AbstractControlManager {
	/**
	 * Lazily created by getInstance; the constructor is private, so every caller in the package
	 * shares this one instance and its dispatchers, maps and flags.
	 */
	private static UnitFrameworkManager unitManager = null;

	/**
	 * Value getMethod returns for a name missing from listMethod; no case in the dispatch switch
	 * matches it, so such a message falls to default and yields a null reply.
	 */
	private static final short DEFAULT_METHOD_KEY = 0;

	/**
	 * Keys from here down to REFRESH_MONITOR_INFO_KEY are the values stored in listMethod and
	 * matched by the private execute switch; two keys may share a number only if they never meet
	 * in the same map.
	 */
	private static final short SYSTEM_DOWN_KEY = 1;
	private static final short TAKE_OVER_KEY = 2;
	private static final short SYSTEM_ON_KEY = 3;

	/**
	 * Application hand-off keys: STARTAPPMANAGER and COMPLETEAPPMANAGER are sent by
	 * TCheckApplication to the standby, and COMPLETETAKEOVER closes a switch-over on either side
	 * depending on its reply attribute.
	 */
	private static final short START_APP_MANAGER_KEY = 4;
	private static final short COMPLETE_APP_MANAGER_KEY = 5;
	private static final short COMPLETE_TAKE_OVER_KEY = 6;
	private static final short FORCE_SYSTEM_DOWN_KEY = 7;

	/**
	 * STARTSERVER makes this node run initializeActiveBySwitchOver.
	 */
	private static final short START_SERVER_KEY = 11;

	/**
	 * REQUESTSYNC and DODYNC-style sync traffic is mostly handled inline in execute(String) before
	 * this map is consulted; these entries cover the same names when they arrive by another path.
	 */
	private static final short REQUEST_SYNC_KEY = 21;
	private static final short DO_SYNC_KEY = 22;

	/**
	 * Stored under the message name CANCELSWITCHOVER and handled by cancelTakeOver.
	 */
	private static final short CANCEL_TAKEOVER_KEY = 33;

	private static final short REFRESH_CONTEXT_SERVICE_KEY = 41;

	/**
	 * Configuration session keys: open, check out, check in, cancel and apply; each handler
	 * returns a reply built from the matching SystemMessage object.
	 */
	private static final short OPEN_CONFIG_KEY = 101;
	private static final short CHECKOUT_CONFIG_KEY = 102;
	private static final short CHECKIN_CONFIG_KEY = 103;
	private static final short CANCEL_CHECKOUT_KEY = 104;
	private static final short APPLY_CONFIG_KEY = 105;

	/**
	 * Maintenance keys for applications, connectivities and loggers; each handler reads per-name
	 * commands from the message and fills per-name results into the reply.
	 */
	private static final short MAINT_APP_KEY = 121;
	private static final short MAINT_CONN_KEY = 131;
	private static final short MAINT_LOGGER_KEY = 141;
	/**
	 * Mapped under RELOADLOGGER in listMethod; the dispatch switch has no case for this value, so
	 * such a message reaches default and returns null.
	 */
	private static final short RELOAD_LOGGER_KEY = 100;

	/**
	 * Command keys live in listCommand, a map separate from listMethod, so their numbers can
	 * overlap method keys without clashing; they are matched by the process*Command helpers.
	 */
	private static final short LOAD_KEY = 10;
	private static final short UNLOAD_KEY = 20;
	private static final short START_KEY = 30;
	private static final short STOP_KEY = 40;

	/**
	 * Logger commands handled by processLogAction; the text names are OPEN, CLOSE and REFRESH.
	 */
	private static final short OPEN_KEY = 110;
	private static final short CLOSE_KEY = 120;
	private static final short REFRESH_KEY = 130;

	/**
	 * These four keys are reached through listMethod using the public name constants below rather
	 * than literal strings.
	 */
	private static final short CLEAR_APPLICATION_QUEUE_KEY = 210;
	private static final short REFRESH_THREAD_KEY = 211;
	private static final short APPLY_SWITCHOVER_CONFIG_KEY = 310;
	private static final short CHECK_STANDBY_ALIVE_KEY = 320;
	
	private static final short SWITCHOVER_KEY = 401;
	private static final short REFRESH_MONITOR_INFO_KEY = 402;

	/**
	 * Text names used as map keys; the public aliases below let other classes build messages and
	 * commands with the same exact spelling.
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
	 * The map key is this literal text, so a sender must use exactly this spelling or the
	 * CHECK_STANDBY_ALIVE constant for the message to be recognised.
	 */
	private static final String CHECK_STANDBY_ALIVE_PRI = "CHECKSTANBYALIVE";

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
	 * Created by initializeClusteringManager; request, takeover, sync and status handlers all
	 * dereference it, so that call must come before clustering messages arrive.
	 */
	private ClusteringManager clusteringManager = null;

	/**
	 * Connectivities keyed by their configured name; initializeConnectivity and
	 * initializeEqpConfig replace the whole map, while initializeExclusiveConnectivity and
	 * loadConnectivity add to it. Only unloadConnectivity and getConnectivityList lock on it.
	 */
	private HashMap<String, AbstractConnectivity> connectors = null;

	/**
	 * Set and started by initializeSystemConnectivity; systemDown stops it before the process
	 * exits.
	 */
	private AbstractSystemConnectivity systemConnectivity = null;

	// Log
	private LogExecuter log = LogExecuter.getInstance();

	// EAI API ( framework )
	private IApplicationFramework applicationFramework = null;
	/**
	 * Framework handed to unit (exclusive) connectivities, while applicationFramework goes to
	 * ordinary connectivities, the scheduler, the system connectivity and InnerQueue.
	 */
	private IApplicationFramework unitApplicationFramework = null;

	// Control Manager
	private MonitoringManager monitoringManager = null;

	// Context
	private String role = "ACTIVE";
	/**
	 * Returned by getApplicationManagegerActive; in this class it is only written by
	 * cancelTakeOver, which sets it false.
	 */
	private boolean appManagerActive = false;

	// Utility
	private XmlReader xmlReader = new XmlReader();

	private String loggerName = null;

	// Dispatcher
	private ApplicationDispatcher appDispatcher = null;
	/**
	 * System and monitor dispatchers are built in the constructor and initialized in
	 * initializeMonitoringManager.
	 */
	private SystemDispatcher systemDispatcher = null;
	private MonitorDispatcher monitorDispatcher = null;

	/**
	 * listMethod turns a message method name into a dispatch key; listCommand turns a maintenance
	 * command name into a command key. Both are filled once in the constructor.
	 */
	private HashMap<String, Short> listMethod = null;
	private HashMap<String, Short> listCommand = null;

	/**
	 * Guarded by lockObj in requestShutDown so only one switch-over request proceeds at a time;
	 * reset by requestTakeOver when no reply is pending and by cancelTakeOver.
	 */
	private boolean requestedShutDown = false;

	/**
	 * Copied from the SystemDown message's sync flag when a takeover is sent and reported through
	 * getRequestedSync.
	 */
	private boolean requestedSync = false;

	/**
	 * Local host address resolved in the constructor; stays null if the lookup fails.
	 */
	private String myAddress = null;

	private Object lockObj = new Object();

	/**
	 * Shared repository that doSync writes the incoming standby sync data into.
	 */
	private ClusteringRepository appMessage = ClusteringRepository.getInstance();
	/**
	 * Created by checkApplicationManager for each system-down run and shared by all
	 * TCheckApplication threads, which take, return and remove application queue entries from it.
	 */
	private SyncApplicationList syncAppList = null;

	/**
	 * Loop flag of TRequestTimeCheck: processSystemDown clears it to end the timer once the
	 * standby answers, the timer clears it after its timeout, and cancelTakeOver sets it back to
	 * true. isTakeOverReply exposes it.
	 */
	private boolean timeOutCheck = true;
	/**
	 * True from the moment a SystemTakeOver is sent until the timeout fires or a cancel arrives;
	 * while it is true, a new SYSTEMDOWN does not reset requestedShutDown.
	 */
	private boolean isSwitchOverReply = false;
	/**
	 * Saved by requestTakeOver so the timeout thread can build a CancelSwitchOver from the same
	 * message.
	 */
	private org.w3c.dom.Node takeOverNode = null;
	/**
	 * Seconds counted by TRequestTimeCheck; reset to zero at the start of each timer run.
	 */
	private int checkCount;
	/**
	 * Set from Scheduler.getInstance by each initialization path before it is initialized and
	 * started.
	 */
	private Scheduler scheduler = null;
	
	/**
	 * Filled by intializeService from the monitoring manager's library version check.
	 */
	private Map<String, Object> libVersionInfoMap = null;
	
	/**
	 * Package-private and synchronized, so concurrent first calls still create only one instance.
	 */
	static synchronized UnitFrameworkManager getInstance() {
		if (unitManager == null) {
			unitManager = new UnitFrameworkManager();
		}
		return unitManager;
	}

	/**
	 * Builds the three dispatchers and the two name-to-key maps; the dispatchers exist from here
	 * on, but their initialize calls happen later in initializeApplicationManager and
	 * initializeMonitoringManager.
	 */
	private UnitFrameworkManager() {
		appDispatcher = new ApplicationDispatcher();
		writeLog("FrameworkManager", "Application Dispatcher was instanctiated.", (short) 10);
		systemDispatcher = new SystemDispatcher(1);
		writeLog("FrameworkManager", "System Dispatcher was instanctiated.", (short) 10);
		monitorDispatcher = new MonitorDispatcher(1);
		writeLog("FrameworkManager", "Monitor Dispatcher was instanctiated.", (short) 10);

		// Keys are upper-case names as they appear in a header title or a method id attribute;
		// HashMap lookup is case-sensitive, so a lower-case name is not found.
		listMethod = new HashMap<String, Short>();
		listMethod.put("SYSTEMDOWN", new Short(SYSTEM_DOWN_KEY));
		listMethod.put("TAKEOVER", new Short(TAKE_OVER_KEY));
		listMethod.put("SYSTEMON", new Short(SYSTEM_ON_KEY));

		listMethod.put("STARTAPPMANAGER", new Short(START_APP_MANAGER_KEY));
		listMethod.put("COMPLETEAPPMANAGER", new Short(COMPLETE_APP_MANAGER_KEY));
		listMethod.put("COMPLETETAKEOVER", new Short(COMPLETE_TAKE_OVER_KEY));

		listMethod.put("STARTSERVER", new Short(START_SERVER_KEY));

		listMethod.put("REQUESTSYNC", new Short(REQUEST_SYNC_KEY));
		listMethod.put("DOSYNC", new Short(DO_SYNC_KEY));
		listMethod.put("FORCESYSTEMDOWN", new Short(FORCE_SYSTEM_DOWN_KEY));

		listMethod.put("CANCELSWITCHOVER", new Short(CANCEL_TAKEOVER_KEY));

		listMethod.put("REFRESHCONTEXTSERVICE", new Short(REFRESH_CONTEXT_SERVICE_KEY));

		listMethod.put("OPENCONFIG", new Short(OPEN_CONFIG_KEY));
		listMethod.put("CHECKOUTCONFIG", new Short(CHECKOUT_CONFIG_KEY));
		listMethod.put("CHECKINCONFIG", new Short(CHECKIN_CONFIG_KEY));
		listMethod.put("CANCELCHECKOUT", new Short(CANCEL_CHECKOUT_KEY));
		listMethod.put("APPLYCONFIG", new Short(APPLY_CONFIG_KEY));

		listMethod.put("MAINTENANCEAPP", new Short(MAINT_APP_KEY));
		listMethod.put("MAINTENANCECONN", new Short(MAINT_CONN_KEY));
		listMethod.put("MAINTENANCELOGGER", new Short(MAINT_LOGGER_KEY));

		listMethod.put(CLEAR_APPLICATION_QUEUE, new Short(CLEAR_APPLICATION_QUEUE_KEY));
		listMethod.put(REFRESH_THREAD, new Short(REFRESH_THREAD_KEY));
		listMethod.put(APPLY_SWITCHOVER_CONFIG, new Short(APPLY_SWITCHOVER_CONFIG_KEY));
		listMethod.put(CHECK_STANDBY_ALIVE, new Short(CHECK_STANDBY_ALIVE_KEY));

		listMethod.put("RELOADLOGGER", new Short(RELOAD_LOGGER_KEY));

		listMethod.put("SWITCHOVER", new Short(SWITCHOVER_KEY));
		listMethod.put("REFRESHMONITORINFO", new Short(REFRESH_MONITOR_INFO_KEY));

		// Command lookups use upper-case names: maintApplication and processAppFirstCommand
		// upper-case before lookup, and maintConnectivity upper-cases the first command before
		// passing it on.
		listCommand = new HashMap<String, Short>();
		listCommand.put(LOAD, new Short(LOAD_KEY));
		listCommand.put(UNLOAD, new Short(UNLOAD_KEY));
		listCommand.put(START, new Short(START_KEY));
		listCommand.put(STOP, new Short(STOP_KEY));

		listCommand.put(OPEN, new Short(OPEN_KEY));
		listCommand.put(CLOSE, new Short(CLOSE_KEY));
		listCommand.put(REFRESH, new Short(REFRESH_KEY));

		// A failed lookup is ignored and leaves myAddress null; the clustering manager's own
		// address is what request checks compare against.
		try {
			myAddress = InetAddress.getLocalHost().getHostAddress();
			myAddress.toString();
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the key stored for the name, or DEFAULT_METHOD_KEY when the map is missing or has no
	 * entry; for example "TAKEOVER" gives 2, while "takeover" gives 0 and is ignored by the
	 * switch.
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
	 * Same lookup over listCommand; 0 matches no command case, so an unknown command lands in each
	 * caller's default branch, which reports Unknown command.
	 */
	private short getCommand(String p_commandName) {
		short l_result = 0;
		if (listCommand != null) {
			Short l_temp = listCommand.get(p_commandName);
			if (l_temp != null) {
				l_result = l_temp.shortValue();
			}
		}
		return l_result;
	}

	/**
	 * Catches every Throwable, including a null container for an unknown name, so one failing
	 * application does not end the TCheckApplication thread that is handing over the others.
	 */
	private void doApplicationLastSync(String p_name, String p_uniqueName) {
		try {
			appDispatcher.getApplicationContainer(p_name).doLastSync(p_uniqueName);
		} catch (Throwable e) {
			Trace.writeLog("FrameworkManager", "doApplicationLastSync", StringHandler.getStackTrace(e),
					(short) 10);
		}
	}

	// //////////////////////////////////////////////////////////////
	// //////////// Connectivity ////////////////
	// //////////////////////////////////////////////////////////////
	public void initializeConnectivity(IApplicationFramework p_applicationFramework) {

		// Loads every configured connectivity that is not a unit entry into a fresh map, wiring
		// each to the given framework. It replaces the map, so initialize() must call it before
		// initializeExclusiveConnectivity, which only adds to an existing map.
		PeakPerformanceConfig config = PeakPerformanceConfig.getInstance();

		this.connectors = new HashMap<String, AbstractConnectivity>();

		// Step 1. Get Connecity list
		Iterator<ConnectivityConfig> iter = config.getConnectors();

		// Step 2. Class Load( class name, customConfig )
		ConnectivityConfig l_conInfo = null;
		AbstractConnectivity con = null;
		String l_typeInfo = null;
		String l_conType = null;
		String l_conName = null;
		while (iter.hasNext()) {
			l_typeInfo = null;
			l_conType = null;
			l_conInfo = iter.next();

			try {
				l_conName = l_conInfo.getName();
				con = (AbstractConnectivity) this.connectors.get(l_conName);
				// A name already in the map is skipped, so with duplicate names in the
				// configuration the first entry wins; unit entries are left for
				// initializeExclusiveConnectivity.
				if (con == null && !l_conInfo.isUnit()) {

					l_typeInfo = l_conInfo.getTypeInfo();
					l_conType = l_conInfo.getType();

					// A non-empty type info names a file for ComponentLoader to load the class
					// from; otherwise the class is loaded by name from the class path through its
					// no-argument constructor.
					if (l_typeInfo != null && !l_typeInfo.equals("")) {
						con = this.loadConnectivity(l_conType, l_typeInfo);
					} else {
						con = (AbstractConnectivity) Class.forName(l_conType).newInstance();
					}

					writeLog("initializeConnectivity", "Connectivity for " + l_conInfo.getName() + " was instaniated.",
							(short) 10);

					// The entry is registered before initialize runs, so a connectivity whose
					// initialize throws stays in the map even though the catch below reports it as
					// not initialized.
					this.connectors.put(l_conInfo.getName(), con);
					con.setName(l_conInfo.getName());
					con.setApplicationFramework(p_applicationFramework);
					con.setLoggerName(l_conInfo.getLogger());
					con.initialize(l_conInfo.getCustomConfig());

					writeLog("initializeConnectivity", "Connectivity for " + l_conInfo.getName() + " was initialized.",
							(short) 10);

				}
			} catch (Exception e) {
				writeLog("initializeConnectivity", "Connectivity " + l_conInfo.getName() + " is not initialized ",
						(short) 10);
			}
		}
	}

	/**
	 * Loads only unit entries, creating the map when none exists yet, and wires each to the unit
	 * framework plus its equipment name and type from the application's equipment mapping.
	 */
	public void initializeExclusiveConnectivity(IApplicationFramework p_applicationFramework) {
		PeakPerformanceConfig l_ppConfig = PeakPerformanceConfig.getInstance();

		if (this.connectors == null) {
			this.connectors = new HashMap<String, AbstractConnectivity>();
		}

		// Step 1. Get Connecity list
		Iterator<ConnectivityConfig> iter = l_ppConfig.getConnectors();

		// Step 2. Class Load( class name, customConfig )
		ConnectivityConfig l_conInfo = null;
		AbstractConnectivity con = null;
		String l_typeInfo = null;
		String l_conType = null;
		String l_conName = null;
		while (iter.hasNext()) {
			l_typeInfo = null;
			l_conType = null;
			l_conInfo = iter.next();

			try {
				l_conName = l_conInfo.getName();

				// check whether connecitivity is already loaded or not.
				con = (AbstractConnectivity) this.connectors.get(l_conName);

				// Only unit entries that are not already loaded are handled here, the mirror image
				// of the test in initializeConnectivity.
				if (con == null && l_conInfo.isUnit()) {

					l_typeInfo = l_conInfo.getTypeInfo();
					l_conType = l_conInfo.getType();

					if (l_typeInfo != null && !l_typeInfo.equals("")) {
						// The cast to AbstractExclusiveConnectivity means a configured class of
						// another kind throws ClassCastException, which the per-entry catch logs.
						con = (AbstractExclusiveConnectivity) this.loadConnectivity(l_conType, l_typeInfo);
					} else {
						con = (AbstractExclusiveConnectivity) Class.forName(l_conType).newInstance();
					}

					writeLog("initializeExclusiveConnectvitiy", "Connectivity for " + l_conName + " was instaniated.",
							(short) 10);

					((AbstractExclusiveConnectivity) con).setUnitApplicationFramework(p_applicationFramework);
					con.setLoggerName(l_conInfo.getLogger());

					String l_appName = l_conInfo.getApplicationName();

					// The equipment mapping is looked up by the entry's application name; a
					// missing mapping throws and is caught per entry, while a missing attribute is
					// handled just below.
					EquipmentMappingConfig l_eqpConfig = l_ppConfig.getEqpMappingConfig(l_appName);
					EqpTypeAttribute l_eqpTypeAtt = l_eqpConfig.getEqpConnectivityInfo(l_conName);

					// Without an equipment attribute the connectivity is dropped before
					// registration, so it never appears in the map or in LIST replies.
					if (l_eqpTypeAtt == null) {
						writeLog(
								"initializeExclusiveConnectvitiy",
								new StringBuilder().append(l_conName)
										.append(" : EquipmentConnectivity attribute doesn't exist. ")
										.append("So, connectivity is not initialized.").toString(), (short) 10);
						continue;
					}

					// Registered only after the equipment attribute is found, then named and given
					// its application, equipment name and connectivity type before initialize.
					this.connectors.put(l_conName, con);
					con.setName(l_conName);
					((AbstractExclusiveConnectivity) con).setApplicationName(l_appName);
					((AbstractExclusiveConnectivity) con).setEqpName(l_eqpTypeAtt.getName());

					((AbstractExclusiveConnectivity) con).setConnectivityType(l_eqpTypeAtt.getConnectivityType(l_conName));

					con.initialize(l_conInfo.getCustomConfig());

					writeLog("initializeExclusiveConnectvitiy", "Connectivity for " + l_conName + " was initialized.",
							(short) 10);
				}
			} catch (Exception e) {
				writeLog("initializeExclusiveConnectvitiy", "Connectivity " + l_conInfo.getName() + " is not initialized. ", (short) 10);
			}
		}
	}

	public void initializeEqpConfig(String p_eqpConfig, IApplicationFramework p_applicationFramework) {

		// Loads every configured connectivity, unit or not, into a fresh map and wires each to the
		// given framework with setApplicationFramework, without any equipment mapping step.
		PeakPerformanceConfig config = PeakPerformanceConfig.getInstance();

		this.connectors = new HashMap<String, AbstractConnectivity>();

		// Step 1. Get Connecity list
		Iterator<ConnectivityConfig> iter = config.getConnectors();

		// Step 2. Class Load( class name, customConfig )
		ConnectivityConfig p_conInfo = null;
		AbstractConnectivity con = null;
		String l_typeInfo = null;
		String l_conType = null;
		String l_conName = null;
		// Same per-entry pattern as initializeConnectivity: skip names already loaded, load from
		// file or class path, register, then initialize, logging any failure and continuing.
		while (iter.hasNext()) {
			l_typeInfo = null;
			l_conType = null;
			p_conInfo = iter.next();

			try {
				l_conName = p_conInfo.getName();
				con = (AbstractConnectivity) this.connectors.get(l_conName);
				if (con == null) {
					l_typeInfo = p_conInfo.getTypeInfo();
					l_conType = p_conInfo.getType();

					if (l_typeInfo != null && !l_typeInfo.equals("")) {
						con = this.loadConnectivity(l_conType, l_typeInfo);
					} else {
						con = (AbstractConnectivity) Class.forName(l_conType).newInstance();
					}

					writeLog("initializeConnectivity", "Connectivity for " + p_conInfo.getName() + " was instaniated.",
							(short) 10);

					this.connectors.put(p_conInfo.getName(), con);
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
			}
		}
	}

	public void loadConnectivity(String p_name) throws PeakPerformanceException {

		// Loads one connectivity on demand, as used by the LOAD maintenance command. An
		// already-loaded name only logs. Unit entries get the unit framework and equipment data;
		// others get applicationFramework. Unlike the bulk loaders, the map entry is added only
		// after initialize succeeds.
		ConnectivityConfig l_conConf = null;
		AbstractConnectivity l_connectivity = null;
		String l_typeInfo = null;
		String l_conType = null;

		try {
			// check connectivity in memory
			l_connectivity = (AbstractConnectivity) this.connectors.get(p_name);
			if (l_connectivity != null) {
				writeLog("loadConnectivity", p_name + " Requested Connectivity is already loaded.", (short) 10);
			} else {
				// get connectivity configuration
				PeakPerformanceConfig l_config = PeakPerformanceConfig.getInstance();
				l_conConf = l_config.getConnectivityConfig(p_name);

				if (l_conConf != null) {
					// Unit entries have their own inner catch, so any failure in this branch,
					// including a missing equipment attribute, is only logged and the method
					// returns normally without registering.
					if (l_conConf.isUnit()) {
						try {
							l_typeInfo = l_conConf.getTypeInfo();
							l_conType = l_conConf.getType();

							if (l_typeInfo != null && !l_typeInfo.equals("")) {
								l_connectivity = (AbstractExclusiveConnectivity) this.loadConnectivity(l_conType, l_typeInfo);
							} else {
								l_connectivity = (AbstractExclusiveConnectivity) Class.forName(l_conType)
										.newInstance();
							}

							if (l_connectivity != null) {
								writeLog("loadConnectivity", l_conConf.getName() + " : Connectivity was instanciated.",
										(short) 10);

								l_connectivity.setName(l_conConf.getName());
								((AbstractExclusiveConnectivity) l_connectivity)
										.setUnitApplicationFramework(this.unitApplicationFramework);
								l_connectivity.setLoggerName(l_conConf.getLogger());

								// get eqp info.
								String l_appName = l_conConf.getApplicationName();
								EquipmentMappingConfig l_eqpConfig = l_config.getEqpMappingConfig(l_appName);
								// The equipment attribute is used without a null check; if it is
								// absent the resulting exception lands in the inner catch above
								// and the connectivity is not registered.
								EqpTypeAttribute l_eqpTypeAtt = l_eqpConfig.getEqpConnectivityInfo(p_name);

								((AbstractExclusiveConnectivity) l_connectivity).setApplicationName(l_appName);
								((AbstractExclusiveConnectivity) l_connectivity).setEqpName(l_eqpTypeAtt.getName());
								((AbstractExclusiveConnectivity) l_connectivity).setConnectivityType(l_eqpTypeAtt
										.getConnectivityType(p_name));

								l_connectivity.initialize(l_conConf.getCustomConfig());

								writeLog("loadConnectivity", l_conConf.getName()
										+ " : Connectivity was initialized.", (short) 10);

								this.connectors.put(l_conConf.getName(), l_connectivity);

							} else {
								writeLog("loadConnectivity", p_name + " : Cannot get the Configuration of Connectivity",
										(short) 10);
							}

						} catch (Exception e) {
							writeLog("loadConnectivity", "Connectivity " + p_name + " is not initialized ",
									(short) 10);
						}

					} else {
						// Failures in the non-unit branch are not caught locally, so they reach
						// the outer handlers and leave the method as PeakPerformanceException.
						l_typeInfo = l_conConf.getTypeInfo();
						l_conType = l_conConf.getType();

						if (l_typeInfo != null && !l_typeInfo.equals("")) {
							l_connectivity = this.loadConnectivity(l_conType, l_typeInfo);
						} else {
							l_connectivity = (AbstractConnectivity) Class.forName(l_conType).newInstance();
						}

						if (l_connectivity != null) {
							writeLog("loadConnectivity", l_conConf.getName() + " Connectivity was instanciated.",
									(short) 10);

							l_connectivity.setName(l_conConf.getName());
							l_connectivity.setApplicationFramework(this.applicationFramework);
							l_connectivity.setLoggerName(l_conConf.getLogger());
							l_connectivity.initialize(l_conConf.getCustomConfig());

							writeLog("loadConnectivity", l_conConf.getName()
									+ " Connectivity was initialized.", (short) 10);

							this.connectors.put(l_conConf.getName(), l_connectivity);

						} else {
							writeLog("loadConnectivity", "Cannot loads the class. : " + l_typeInfo, (short) 10);
						}
					}
				} else {
					// A name absent from the configuration is only logged; no exception reaches
					// the caller, so the LOAD command still reports LOADED.
					writeLog("loadConnectivity", "Cannot get the Configuration of PeakPerformance", (short) 10);
				}
			}

		}catch (PeakPerformanceException e) {
			throw e;
		}catch(FileNotFoundException e) {
			throw new PeakPerformanceException(PeakPerformanceException.UNDEFINED_ERROR_CODE,e, e.getMessage());
		}catch(Exception e){
			writeLog("loadConnectivity", StringHandler.getStackTrace(e), (short) 10);
			throw new PeakPerformanceException(PeakPerformanceException.UNDEFINED_ERROR_CODE,e);
		}
	}

	public void unloadConnectivity(String p_name) throws PeakPerformanceException {
		// Removes a connectivity from the map only when it exists and reports status 40 (stopped);
		// it does not stop the connectivity itself, so callers must stop it first, as the STOP
		// then UNLOAD command pair does.
		AbstractConnectivity l_connectivity = null;

		// Locks on the map so the check and removal do not interleave with getConnectivityList,
		// the other method that locks it.
		synchronized (this.connectors) {

			try {
				l_connectivity = (AbstractConnectivity) this.connectors.get(p_name);
				if (l_connectivity == null) {
					throw new PeakPerformanceException(PeakPerformanceException.UNDEFINED_ERROR_CODE,
							"Requested Connectivity is not exist");
				}

				// 40 : stopped
				if (l_connectivity.getStatus() != 40) {
					throw new PeakPerformanceException(PeakPerformanceException.UNDEFINED_ERROR_CODE,
							"Requested Connectivity's status is not STOP");
				}

				this.connectors.remove(p_name);

				this.connectors.remove(p_name);

			} catch (PeakPerformanceException e) {
				throw e;
			} catch (Exception e) {
				new PeakPerformanceException(PeakPerformanceException.UNDEFINED_ERROR_CODE, e);
			}
		}
	}

	/**
	 * Creates a ComponentLoader for the class and file, lets it load the class, then casts the
	 * component it returns; loader exceptions pass straight to the caller.
	 */
	private AbstractConnectivity loadConnectivity(String p_className, String p_fileName)
			throws FileNotFoundException, ClassNotFoundException, Exception {
		AbstractConnectivity l_conn = null;
		ComponentLoader l_loader = null;

		// StepA. Create Loader
		l_loader = new ComponentLoader(p_className, p_fileName);

		// StepB. Class Load
		l_loader.init();

		// StepC. Get Component
		l_conn = (AbstractConnectivity) l_loader.getComponent();

		return l_conn;
	}

	/**
	 * Returns null for a name that is not loaded; callers such as maintConnectivity and
	 * getConnectivityPerformance dereference the result directly.
	 */
	@Override
	public AbstractConnectivity getConnectivity(String p_name) {
		return (AbstractConnectivity) this.connectors.get(p_name);
	}

	/**
	 * Starts every loaded connectivity from a snapshot of the key names; a failure to start one is
	 * ignored so the rest still start.
	 */
	public void startConnectivity() {
		String[] l_name = null;
		l_name = CollectionHelper.getKeyNames(this.connectors);
		if (l_name != null) {
			for (int i = 0; i < l_name.length; i++) {
				if (l_name[i] != null) {
					try {
						startConnectivity(l_name[i]);
					} catch (Exception e) {
					}
				}
			}
		}
	}

	public void startConnectivity(String p_name) throws PeakPerformanceException {
		// Starts one connectivity, treating status 20 as already started. Otherwise it calls start
		// up to three times and stops as soon as the status reads 20; the finally block then
		// throws if the status is still not 20.
		AbstractConnectivity con = null;
		boolean l_isAready = false;

		try {
			con = (AbstractConnectivity) this.connectors.get(p_name);
			if (con != null) {
				try {
					// 20 : started
					if (con.getStatus() == 20) {
						l_isAready = true;
					}
					if (!l_isAready) {
						System.out.println("Starting Connectivity >" + p_name);
						writeLog("startConnectivity", "Starting Connectivity >" + p_name, (short) 10);
						// For example, if the first start leaves the status unchanged and the
						// second sets it to 20, the loop returns during its second pass and the
						// finally block logs Started.
						int l_tryCount = 3;
						for (int i = 0; i < l_tryCount; i++) {
							con.start();

							if (con.getStatus() == 20) {
								return;
							}
						}

					}
				} catch (Exception e) {
					writeLog("startConnectivity", StringHandler.getStackTrace(e), (short) 10);

				} finally {

					// This check runs on every path, including the early return, so a connectivity
					// that never reached status 20 always makes the method throw.
					if (con.getStatus() != 20) {
						System.out.println("Fail to Start Connectivity >" + p_name);
						throw new PeakPerformanceException(PeakPerformanceException.UNDEFINED_ERROR_CODE,
								"Cannot Start Connectivity");
					} else if (!l_isAready) {
						System.out.println("Started Connectivity >" + p_name);
						writeLog("startConnectivity", "Started Connectivity >" + p_name, (short) 10);
					}
				}
			} else {
				writeLog("startConnectivity",
						p_name + " : Connectivity is not registered, so can't start connectivity.", (short) 10);
				// An unknown name is an error here, unlike in loadConnectivity, so a START command
				// for a missing connectivity reports ERROR.
				throw new PeakPerformanceException(PeakPerformanceException.UNDEFINED_ERROR_CODE,
						"Requested Connectivity is not exist");
			}
		} catch(PeakPerformanceException e){
			throw e;
		}catch (Exception e) {
			writeLog("startConnectivity", StringHandler.getStackTrace(e), (short) 10);
			throw new PeakPerformanceException(PeakPerformanceException.UNDEFINED_ERROR_CODE, e.getMessage());
		}
	}

	/**
	 * Stops every loaded connectivity from a snapshot of the key names; each failure is logged and
	 * the loop continues.
	 */
	public void stopConnectivity() {
		String[] l_name = null;
		l_name = CollectionHelper.getKeyNames(connectors);
		if (l_name != null) {
			for (int i = 0; i < l_name.length; i++) {
				if (l_name[i] != null) {
					try {
						stopConnectivity(l_name[i]);
					} catch (Exception e) {
						writeLog("stopConnectivity", StringHandler.getStackTrace(e), (short) 10);
					}
				} else {
					writeLog("stopConnectivity", l_name[i] + " is null", (short) 10);
				}
			}
		}
	}

	public void stopConnectivity(String p_name) throws PeakPerformanceException {
		// Acts only on status 20 (started); any other status is left alone and the method returns
		// quietly. An unknown name throws.
		AbstractConnectivity con = null;

		try {
			con = (AbstractConnectivity) this.connectors.get(p_name);
			if (con != null) {
				try {
					switch (con.getStatus()) {

					// 20 : started
					case 20: {
						// Up to ten stop attempts; after the tenth failure the connectivity is
						// detached from its framework and left as it is. For example, ten
						// consecutive exceptions take about ten seconds because of the one-second
						// sleep after each.
						int i = 0;
						while (true) {
							if (i == 10) {
								con.setApplicationFramework(null);
								break;
							}
							try {

								System.out.println("Stopping Connectivity >" + p_name);
								writeLog("stopConnectivity", "Stopping Connectivity >" + p_name, (short) 10);

								con.stop();
								// 40 : stopped
								if (con.getStatus() == 40) {
									System.out.println("Stopped Connectivity >" + p_name);
									writeLog("stopConnectivity", "Stopped Connectivity >" + p_name, (short) 10);
									break;
								}
								i++;

							} catch (Exception ex) {
								i++;
								writeLog("stopConnectivity", "connectivity Name is " + p_name + " > fail count > " + i
										+ "\n" + StringHandler.getStackTrace(ex), (short) 10);
								try {
									Thread.sleep(1000);
								} catch (Exception e) {
								}
							}
						}
						break;
					}

					default:
						break;
					}

				} catch (Exception e) {
					writeLog("stopConnectivity", "connectivity Name is " + p_name + "\n"
							+ StringHandler.getStackTrace(e), (short) 10);
					throw new PeakPerformanceException(PeakPerformanceException.UNDEFINED_ERROR_CODE, e);
				}
			} else {
				writeLog("stopConnectivity", "Requested Connectivity is not exist, Connectivity Name is " + p_name
						+ ".", (short) 10);
				throw new PeakPerformanceException(PeakPerformanceException.UNDEFINED_ERROR_CODE,
						"Requested Connectivity is not exist");
			}
		} catch (PeakPerformanceException e) {
			throw e;
		} catch (Exception e) {
			writeLog("stopConnectivity",
					"connectivity Name is " + p_name + "\n" + StringHandler.getStackTrace(e), (short) 10);
		}
	}

	// //////////////////////////////////////////////////////////////
	// //////////// Application ////////////////
	// //////////////////////////////////////////////////////////////
	public void initializeApplicationManager() {
		// Prepares the application dispatcher for the unit framework type; initialize() calls it
		// after the application frameworks are ready.
		this.appDispatcher.initialize(ISystemManager.FRAMEWORK_TYPE.UNIT);
	}

	public void loadApplication(String p_name) throws PeakPerformanceException {
		// Loading a name twice is refused with an exception, which the maintenance reply shows as
		// ERROR with this message.
		ApplicationContainer l_app = this.appDispatcher.getApplicationContainer(p_name);
		if (l_app == null) {
			this.appDispatcher.loadApplication(p_name);
		} else {
			throw new PeakPerformanceException(0, "Requested Application is already loaded");
		}
	}

	public void unloadApplication(String p_name) throws PeakPerformanceException {
		this.appDispatcher.unloadApplication(p_name);
	}

	/**
	 * Plain lookup that returns null for an unknown name.
	 */
	private ApplicationContainer getApplicaiton(String p_name) {
		return this.appDispatcher.getApplicationContainer(p_name);
	}

	@Override
	boolean getApplicationManagegerActive() {
		return this.appManagerActive;
	}

	/**
	 * Starts every application; used by the active-side initialization paths.
	 */
	private void startApplicationManager() {
		this.appDispatcher.startApplicationManager();
	}

	/**
	 * Variant used when this node starts as standby.
	 */
	private void startApplicationManagerByStandBy() {
		this.appDispatcher.startApplicationManagerByStandBy();
	}

	public void startApplicationManager(String p_name) throws PeakPerformanceException {
		this.appDispatcher.startApplicationManager(p_name);
	}

	/**
	 * Starts one unique instance of an application through the dispatcher; the standby uses it
	 * when it receives STARTAPPMANAGER.
	 */
	public void startApplication(String p_name, String p_uniqueId, String p_data) {
		this.appDispatcher.startApplicationManager(p_name, p_uniqueId);
	}

	/**
	 * Stops every application through the dispatcher.
	 */
	public void stopApplicatioManger() {
		this.appDispatcher.stopApplication();
	}

	public void stopApplicationManager(String p_name) throws PeakPerformanceException {
		this.appDispatcher.stopApplication(p_name);
	}

	/**
	 * Stops one unique instance of an application.
	 */
	public void stopApplication(String p_name, String p_uniqueName) {
		this.appDispatcher.stopApplication(p_name, p_uniqueName);
	}

	// //////////////////////////////////////////////////////////////
	// //////////// Log ////////////////
	// //////////////////////////////////////////////////////////////
	public void initializeLogger() {
		// Sets the default directory, buffer count and logger name, opens every configured logger
		// with its debug mode, then initializes Trace. initialize() calls this before any other
		// subsystem.
		LoggerConfig logInfo = null;
		Iterator<LoggerConfig> iter = null;
		PeakPerformanceConfig config = PeakPerformanceConfig.getInstance();

		// Step 1. log Initialization ( using config )
		this.log = LogExecuter.getInstance();

		this.log.setDefaultLogDirectory(config.getDefaultLogDirectory());
		this.log.setDefaultLogBufferCount(config.getDefaultLogBufferCount());
		this.setLoggerName(config.getDefaultLoggerName());
		// The default logger name is set both on this object and on the shared LogExecuter
		// instance.
		LogExecuter.getInstance().setDefaultLoggerName(config.getDefaultLoggerName());

		// Step 2. log open ( using config )
		iter = config.getLoggers();

		logInfo = null;
		while (iter.hasNext()) {
			logInfo = iter.next();

			this.log.open(logInfo.getName(), logInfo.getLogDirectory(), logInfo.getMode(), logInfo.getFileMode(),
					logInfo.getFileSize(), logInfo.getMessageLength(), logInfo.getMaintenanceDay(),
					logInfo.getStartMode(), logInfo.getExclusive(), logInfo.getLogBufferCount(), logInfo.getEncoding());
			this.log.setDebugMode(logInfo.getName(), logInfo.isDebugMode());
		}
		// Step 3. Trace initialization
		Trace.init();
	}

	/**
	 * Forwards sync data to the standby as a DoSync message sent through the clustering manager.
	 */
	private void requestSync(String p_appName, String p_queueName, String p_data) {
		DoSync doSync = new DoSync();
		doSync.setApplicationName(p_appName);
		doSync.setQueueID(p_queueName);
		doSync.setSyncData(p_data);
		doSync.setTarget("STANDBY");

		clusteringManager.execute(doSync.ToString());
	}

	/**
	 * Stores the received sync data in the shared repository under its application and queue; a
	 * null payload is stored but not logged.
	 */
	private void doSync(String p_appName, String p_queueName, String p_data) {
		appMessage.setSyncData(p_appName, p_queueName, p_data);
		if (p_data != null) {
			writeLog("doSync", p_appName + ":" + p_queueName + ":size=" + p_data.length(), (short) 10);
		}
	}

	/**
	 * Reopens every configured logger with its current settings; it returns an empty string on
	 * success or the exception's detail message, and only PeakPerformanceException is caught.
	 */
	private String reloadLogger() {
		String l_errMessage = "";
		LoggerConfig[] logConfig = null;
		PeakPerformanceConfig l_config = PeakPerformanceConfig.getInstance();

		try {

			logConfig = l_config.getLoggerConfig();

			if (logConfig == null) {
				throw new PeakPerformanceException(PeakPerformanceException.NOT_FOUND_IN_CONFIGURATION,
						"Log Config is null");
			}

			for (int i = 0; i < logConfig.length; i++) {
				this.log.reopen(logConfig[i].getName(), logConfig[i].getLogDirectory(), logConfig[i].getMode(),
						logConfig[i].getFileMode(), logConfig[i].getFileSize(), logConfig[i].getMessageLength(),
						logConfig[i].getMaintenanceDay(), logConfig[i].getStartMode(), logConfig[i].getExclusive(),
						logConfig[i].getLogBufferCount(), logConfig[i].getEncoding());
				this.log.setDebugMode(logConfig[i].getName(), logConfig[i].isDebugMode());
			}

		} catch (PeakPerformanceException e) {
			l_errMessage = e.getDetailMessage();
		}

		return l_errMessage;
	}

	// //////////////////////////////////////////////////////////////
	// //////////// Monitoring System ////////////////
	// //////////////////////////////////////////////////////////////
	public void initializeMonitoringManager() {
		// Must run before intializeService and initializePerformanceMode, which both use
		// monitoringManager.
		this.monitoringManager = MonitoringManager.getInstance();
		this.systemDispatcher.initialize(ISystemManager.FRAMEWORK_TYPE.UNIT);
		this.monitorDispatcher.initialize(ISystemManager.FRAMEWORK_TYPE.UNIT);
	}

	/**
	 * Active start: prepares the scheduler with applicationFramework, starts connectivities, then
	 * applications, enables performance mode, and only then starts the scheduler.
	 */
	public void initializeActive() {
		System.out.println(Logger.getDateString() + " <<<<<<<<" + "Framework is now " + "ACTIVE.");
		writeLog("FrameworkManager", "<<<<<<<<" + "Framework is now " + "ACTIVE.", (short) 10);

		// The initialization type is read from the custom config's Initialization node when
		// present, otherwise from the system config; a read failure is only logged.
		String type = null;
		try {
			Node customConfig = PeakPerformanceConfig.getInstance().getCustomConfig();
			if (customConfig != null) {
				XmlReader reader = new XmlReader();
				Node node = reader.getNode(customConfig, "Initialization");
				type = reader.getAttribute(node, "type");

			} else {
				SystemConfig sysConfig = PeakPerformanceConfig.getInstance().getSystemConfig();
				type = sysConfig.get("INITIALIZATION.TYPE");
			}

		} catch (Exception e) {
			writeLog("FrameworkManager", StringHandler.getStackTrace(e), (short) 10);
		}

		// Initialize Scheduler
		this.scheduler = Scheduler.getInstance();
		// The scheduler is initialized before connectivities and applications start but is started
		// only after both are up.
		scheduler.initialize(applicationFramework);

		// Start Process
		this.startConnectivity();
		this.startApplicationManager();
		this.initializePerformanceMode();

		// Start Scheduler
		scheduler.startScheduler();
	}

	/**
	 * Final step of initialize(): sets the role to ACTIVE first, so message targets compare
	 * against it, then starts connectivities and applications, enables performance mode, starts
	 * the scheduler with startIAScheduler and records library versions.
	 */
	public void intializeService() {
		System.out.println(Logger.getDateString() + " <<<<<<<<" + "Framework is now " + "ACTIVE.");
		writeLog("FrameworkManager", "<<<<<<<<" + "Framework is now " + "ACTIVE.", (short) 10);

		this.setRole("ACTIVE");

		// Initialize Scheduler
		this.scheduler = Scheduler.getInstance();
		scheduler.initialize(applicationFramework);

		// Start Process
		this.startConnectivity();
		this.startApplicationManager();
		this.initializePerformanceMode();

		// Start Scheduler
		scheduler.startIAScheduler();
		
		this.libVersionInfoMap = this.monitoringManager.checkLibVersion();
	}	
	
	public void initializeActiveBySwitchOver() {
		// Brings this node up as active after a STARTSERVER message, running an optional custom
		// initializer's phases around the start of connectivities and applications.
		System.out.println(Logger.getDateString() + " <<<<<<<<" + "Framework is now " + "ACTIVE.");
		writeLog("FrameworkManager", "<<<<<<<<" + "Framework is now " + "ACTIVE.", (short) 10);

		// GET custom initializer
		ICustomInitializer customer = null;
		String type = null;
		try {
			Node customConfig = PeakPerformanceConfig.getInstance().getCustomConfig();
			if (customConfig != null) {
				XmlReader reader = new XmlReader();
				Node node = reader.getNode(customConfig, "Initialization");
				type = reader.getAttribute(node, "type");

			} else {
				SystemConfig sysConfig = PeakPerformanceConfig.getInstance().getSystemConfig();
				type = sysConfig.get("INITIALIZATION.TYPE");
			}
			// An empty or missing type means no custom initializer; a class that fails to load or
			// cast is logged and every phase call below is skipped.
			if (type != null && !type.equals("")) {
				customer = (ICustomInitializer) Class.forName(type).newInstance();
			}

		} catch (Exception e) {
			writeLog("FrameworkManager", StringHandler.getStackTrace(e), (short) 10);
		}

		// Initialize Scheduler
		this.scheduler = Scheduler.getInstance();
		scheduler.initialize(applicationFramework);

		// Start Process
		if (clusteringManager.getClusteringMode() == 20) {
			this.startApplicationManager();
			if (customer != null) {
				customer.doFinalPhase();
			}
		} else {
			if (customer != null) {
				customer.doEarlyPhase();
			}
			this.startConnectivity();
			if (customer != null) {
				customer.doMidPhase();
			}
			this.startApplicationManager();
			if (customer != null) {
				customer.doFinalPhase();
			}
		}

		// Start Scheduler
		scheduler.startScheduler();
	}

	/**
	 * Standby start: when the clustering mode is 20 it runs the early phase, starts
	 * connectivities, runs the mid phase and starts applications in standby form; in every mode it
	 * then enables performance mode.
	 */
	public void initializeStandBy() {
		System.out.println(Logger.getDateString() + " <<<<<<<<" + "Framework is now " + "STAND-BY.");
		writeLog("FrameworkManager", "<<<<<<<<" + "Framework is now " + "STAND-BY.", (short) 10);
		if (clusteringManager.getClusteringMode() == 20) {
			// GET custom initializer
			ICustomInitializer customer = null;
			String type = null;
			try {
				Node customConfig = PeakPerformanceConfig.getInstance().getCustomConfig();
				if (customConfig != null) {
					XmlReader reader = new XmlReader();
					Node node = reader.getNode(customConfig, "Initialization");
					type = reader.getAttribute(node, "type");

				} else {
					SystemConfig sysConfig = PeakPerformanceConfig.getInstance().getSystemConfig();
					type = sysConfig.get("INITIALIZATION.TYPE");
				}
				if (type != null && !type.equals("")) {
					customer = (ICustomInitializer) Class.forName(type).newInstance();
				}

			} catch (Exception e) {
				writeLog("FrameworkManager", StringHandler.getStackTrace(e), (short) 10);
			}

			// Start Process
			if (customer != null) {
				customer.doEarlyPhase();
			}
			this.startConnectivity();
			if (customer != null) {
				customer.doMidPhase();
			}

			this.startApplicationManagerByStandBy();
		}
		this.initializePerformanceMode();
	}

	public void initializeClusteringManager() {
		// Creates the clustering manager, initializes it from the system config, then picks
		// standby or active start from its role. With no clustering type configured it still
		// initializes the manager and starts as active.
		SystemConfig l_config = PeakPerformanceConfig.getInstance().getSystemConfig();
		String l_type = null;

		this.clusteringManager = new ClusteringManager();
		l_type = l_config.getClusteringType();
		if(l_type == null || l_type.equals("")){
			System.out.println("Required monitoring information on PP, itself does not exist in the [CONFIG_MST_PP, CONFIG_PROPERTY_MST_PP] table.");
			System.out.println("The test PP starts to run.");
			Trace.writeLog("FrameworkManager", "initializeClusteringManager",
					"Monitoring Infomation is not exist in the [CONFIG_MST_PP, CONFIG_PROPERTY_MST_PP] table", (short) 10);
			// The clustering type is passed as both of the first two arguments, on both branches.
			this.clusteringManager.initialize(l_config.getClusteringType(), l_config.getClusteringType(),
					l_config.getClusteringMode(), l_config.getClusteringConfig());
			
			this.initializeActive();
		}else{
			this.clusteringManager.initialize(l_config.getClusteringType(), l_config.getClusteringType(),
					l_config.getClusteringMode(), l_config.getClusteringConfig());
			
			// Only the exact role STANDBY selects the standby start; any other role starts as
			// active.
			if (this.clusteringManager.getRole().equals("STANDBY")) {
				this.initializeStandBy();
			} else {
				this.initializeActive();
			}
		}
	}

	// //////////////////////////////////////////////////////////////
	// //////////// Clustering ////////////////
	// //////////////////////////////////////////////////////////////
	@Override
	public String execute(String p_message) {
		// Accepts a raw clustering message in one of two forms and returns the reply text, or null
		// when the message is ignored, unknown or fails to parse; every exception is logged and
		// swallowed.
		String l_result = null;

		String l_serviceId = null;
		String l_target = null;
		String l_methodId = null;

		org.w3c.dom.Node l_root = null;
		org.w3c.dom.Node l_node = null;
		XmlReader l_xmlReader = null;

		if (p_message != null) {
			try {
				// Header form: the title attribute names the method, and the message is handled
				// only when its FRAMEWORK_ID equals this node's and its MEMBER_ID differs, so
				// messages from other members of the same framework are processed and this
				// member's own messages are ignored.
				if (p_message.indexOf("<header") != -1) {
					l_xmlReader = new XmlReader(p_message);

					l_node = ((org.w3c.dom.Node) (l_xmlReader.getNode("/header")));
					String l_headerID = l_xmlReader.getAttribute(l_node, "title");
					String l_frameworkID = l_xmlReader.getAttribute(l_node, "FRAMEWORK_ID");
					String l_memberID = l_xmlReader.getAttribute(l_node, "MEMBER_ID");

					if (l_frameworkID.equals(clusteringManager.getFrameworkID())
							&& !l_memberID.equals(clusteringManager.getMemberID())) {
						l_root = (org.w3c.dom.Node) l_xmlReader.getNode(l_node, "/header/service");
						l_result = execute(getMethod(l_headerID), l_root);
					}
				} else {
					// Service form: id, target and method id are read by scanning the text rather
					// than by DOM parsing; a full parse happens only for the methods sent to the
					// private execute.
					int l_start = -1;
					int l_end = -1;

					int l_srchStart = -1;

					l_start = p_message.indexOf("<service");
					l_srchStart = l_start;

					if (l_start != -1) {
						// The search for a space before id skips attributes such as queueId; plus
						// 5 steps past the space, id, equals sign and quote. For example, in a
						// service element with id="@SYSTEM", the substring runs from just after
						// that quote to the next quote, giving @SYSTEM.
						l_start = p_message.indexOf(" id=\"", l_srchStart);
						if (l_start != -1) {
							l_start += 5;
							l_end = p_message.indexOf("\"", l_start);
							l_serviceId = p_message.substring(l_start, l_end);
						}

						// target
						l_start = -1;
						// The target is searched from the service element's start; plus 8 skips
						// target=" so the value runs to the next quote.
						l_start = p_message.indexOf("target=\"", l_srchStart) + 8;
						if (l_start != -1) {
							l_end = p_message.indexOf("\"", l_start);
							l_target = p_message.substring(l_start, l_end);
						}

						// method
						l_start = -1;
						// The method id is searched from the start of the method element without a
						// leading space, so the first id=" after that point is taken; plus 4 skips
						// the id=" text.
						l_start = p_message.indexOf("<method");
						l_srchStart = l_start;

						l_start = p_message.indexOf("id=\"", l_srchStart);
						if (l_start != -1) {
							l_start += 4;
							l_end = p_message.indexOf("\"", l_start);
							l_methodId = p_message.substring(l_start, l_end);
						}
					}
					// Only the @SYSTEM service is handled; any other service id leaves the reply
					// null.
					if (l_serviceId != null && l_serviceId.equals("@SYSTEM")) {
						// A target equal to the current role is for this node; DOSYNC and
						// REQUESTSYNC are handled inline by text scanning, and every other method
						// is parsed as a DOM under /service and dispatched.
						if (l_target.equals(role)) {
							if (l_methodId != null) {
								if (l_methodId.equals("DOSYNC")) {
									String l_appName = "";
									String l_queueName = "";
									String l_data = "";

									l_start = -1;
									l_start = p_message.indexOf("<application=\"", l_srchStart);
									// The application name is the first name=" after the method
									// element's start; plus 6 skips name=" so the value runs to
									// the next quote.
									l_start = p_message.indexOf("name=\"", l_srchStart);
									if (l_start != -1) {
										l_start += 6;
										l_end = p_message.indexOf("\"", l_start);
										l_appName = p_message.substring(l_start, l_end);
									}

									l_start = -1;
									// Plus 9 skips queueId=" to reach the queue name.
									l_start = p_message.indexOf("queueId=\"", l_srchStart);
									if (l_start != -1) {
										l_start += 9;
										l_end = p_message.indexOf("\"", l_start);
										l_queueName = p_message.substring(l_start, l_end);
									}

									l_start = -1;
									// The payload is the CDATA section's content: plus 9 skips the
									// CDATA opening marker and the text runs up to the first ]]>
									// after it, so the payload itself cannot contain ]]>.
									l_start = p_message.indexOf("<![CDATA[", l_srchStart);

									if (l_start != -1) {
										l_start += 9;
										l_end = p_message.indexOf("]]>", l_start);
										l_data = p_message.substring(l_start, l_end);
									}

									doSync(l_appName, l_queueName, l_data);
								} else if (l_methodId.equals("REQUESTSYNC")) {
									String l_appName = "";
									String l_queueName = "";
									String l_data = "";

									l_start = -1;
									// REQUESTSYNC is scanned the same way as DOSYNC, but the data
									// is forwarded to the standby instead of being stored here.
									l_start = p_message.indexOf("<application=\"", l_srchStart);
									l_start = p_message.indexOf("name=\"", l_srchStart);
									if (l_start != -1) {
										l_start += 6;
										l_end = p_message.indexOf("\"", l_start);
										l_appName = p_message.substring(l_start, l_end);
									}

									l_start = -1;
									l_start = p_message.indexOf("queueId=\"", l_srchStart);
									if (l_start != -1) {
										l_start += 9;
										l_end = p_message.indexOf("\"", l_start);
										l_queueName = p_message.substring(l_start, l_end);
									}

									l_start = -1;
									l_start = p_message.indexOf("<![CDATA[", l_srchStart);

									if (l_start != -1) {
										l_start += 9;
										l_end = p_message.indexOf("]]>", l_start);
										l_data = p_message.substring(l_start, l_end);
									}

									requestSync(l_appName, l_queueName, l_data);
								} else if (l_methodId.equals("CANCELSWITCHOVER")) {
									l_xmlReader = new XmlReader();
									l_root = (org.w3c.dom.Node) l_xmlReader.getNode(p_message, "/service");
									l_result = execute(getMethod(l_methodId), l_root);
								} else {
									l_xmlReader = new XmlReader();
									l_root = (org.w3c.dom.Node) l_xmlReader.getNode(p_message, "/service");
									l_result = execute(getMethod(l_methodId), l_root);
								}
							} else {
								l_xmlReader = new XmlReader();
								l_root = (org.w3c.dom.Node) l_xmlReader.getNode(p_message, "/service");
								l_result = execute(getMethod(l_methodId), l_root);
							}
						} else if (l_target.equals("SAMECLUSTER")) {
							l_xmlReader = new XmlReader();
							l_root = (org.w3c.dom.Node) l_xmlReader.getNode(p_message, "/service");
							l_result = execute(getMethod(l_methodId), l_root);
						} else {
							PeakPerformanceMessage l_message = new PeakPerformanceMessage("NOTSUPPORT");
							l_message.setServiceID("@SYSTEM");
							l_message.setReply(false);

							l_result = l_message.ToReplyString();
						}
					}
				}
			} catch (Exception e) {
				writeLog("execute", StringHandler.getStackTrace(e), (short) 10);
			}
		}
		return l_result;
	}

	/* Invocation Gateway */

	private String execute(short p_method, org.w3c.dom.Node p_node) {
		// Central dispatch: runs the handler for the key and returns its reply text; cases that
		// only trigger an action, and unknown keys, return null.
		String l_result = null;
		String l_reply = "N";
		org.w3c.dom.Node l_node = null;

		switch (p_method) {
		// A SYSTEMDOWN request starts the switch-over from the active side; requestTakeOver builds
		// a reply string, but this case leaves the result null.
		case SYSTEM_DOWN_KEY:
			writeLog("execute", XmlReader.toString((Element) p_node), (short) 10);
			requestTakeOver(p_node);
			break;

		case TAKE_OVER_KEY:
			writeLog("execute", XmlReader.toString((Element) p_node), (short) 10);

			// A TAKEOVER with reply="Y" runs processSystemDown here, passing true only when the
			// reason id is STOP_ONLY; any other reply value goes to processTakeOver.
			l_node = XmlReader.selectNode(p_node, "/service/method");
			l_reply = XmlReader.selectAttribute(l_node, "reply");

			l_node = XmlReader.selectNode(p_node, "/service/method/report/reason");
			String reasonId = XmlReader.selectAttribute(l_node, "id");
			if (l_reply.equals("Y")) {
				if ("STOP_ONLY".equals(reasonId)) {
					processSystemDown(true);
				} else {
					processSystemDown(false);
				}
			} else {
				processTakeOver();
			}
			break;

		case START_APP_MANAGER_KEY:
			writeLog("execute", XmlReader.toString((Element) p_node), (short) 10);
			l_result = processStartApplication(p_node);
			break;

		case COMPLETE_APP_MANAGER_KEY:
			writeLog("execute", XmlReader.toString((Element) p_node), (short) 10);
			l_result = processStartApplicationManager(p_node);
			break;

		// COMPLETETAKEOVER with reply="Y" ends this process through systemDown; otherwise this
		// node runs processCompleteTakeOver and becomes active.
		case COMPLETE_TAKE_OVER_KEY:
			writeLog("execute", XmlReader.toString((Element) p_node), (short) 10);
			l_node = XmlReader.selectNode(p_node, "/service/method");
			l_reply = XmlReader.selectAttribute(l_node, "reply");
			if (l_reply.equals("Y")) {
				systemDown();
			} else {
				processCompleteTakeOver(p_node);
			}
			break;

		case FORCE_SYSTEM_DOWN_KEY:
			// forceSystemDown exits the process when the message matches this node, so a reply is
			// returned only when it does not.
			l_result = forceSystemDown(p_node);
			break;

		case START_SERVER_KEY:
			writeLog("execute", XmlReader.toString((Element) p_node), (short) 10);
			initializeActiveBySwitchOver();
			break;

		case CANCEL_TAKEOVER_KEY:
			writeLog("execute", XmlReader.toString((Element) p_node), (short) 20);
			cancelTakeOver(p_node);
			break;

		case OPEN_CONFIG_KEY:
			l_result = openConfigProcess(p_node);
			break;

		case CHECKOUT_CONFIG_KEY:
			l_result = checkoutConfig(p_node);
			break;

		case CHECKIN_CONFIG_KEY:
			l_result = checkinConfig(p_node);
			break;

		case CANCEL_CHECKOUT_KEY:
			l_result = cancelCheckout(p_node);
			break;

		case APPLY_CONFIG_KEY:
			l_result = applyConfig(p_node);
			break;

		case MAINT_APP_KEY:
			l_result = maintApplication(p_node);
			break;

		case MAINT_CONN_KEY:
			l_result = maintConnectivity(p_node);
			break;

		case MAINT_LOGGER_KEY:
			l_result = maintLogger(p_node);
			break;

		case CLEAR_APPLICATION_QUEUE_KEY:
			l_result = this.clearApplicationQueue(p_node);
			break;

		case REFRESH_THREAD_KEY:
			l_result = this.refershThread(p_node);
			break;

		case APPLY_SWITCHOVER_CONFIG_KEY:
			l_result = this.applySwitchOverConfig(p_node);
			break;

		// Standby liveness checks are handled entirely by the clustering manager.
		case CHECK_STANDBY_ALIVE_KEY:
			this.clusteringManager.checkStandByAlive();
			break;

		case SWITCHOVER_KEY:
			this.onSwitchOver(p_node);
			break;
		case REFRESH_MONITOR_INFO_KEY:
			this.maintMonitor(p_node);
			break;
		// Unknown names, mapped to key 0 by getMethod, and keys without a case end here with a
		// null result.
		default:
			break;
		}

		return l_result;
	}

	@Override
	public void checkAlive(org.w3c.dom.Node p_node) {
		// Liveness messages are passed straight to the clustering manager.
		this.clusteringManager.checkAlive(p_node);
	}

	private void maintMonitor(org.w3c.dom.Node p_node) {

	}

	private void onSwitchOver(org.w3c.dom.Node p_node) {
		this.clusteringManager.onSwitchOver(p_node);
	}

	/**
	 * Every log line from this class goes through Trace with the class name as its source.
	 */
	private void writeLog(String p_functionName, String p_message, short p_mode) {
		Trace.writeLog("UnitFrameworkManager", p_functionName, p_message, p_mode);
	}

	/**
	 * Replies with both the file configuration and the configuration loaded in memory; any failure
	 * returns null instead of a reply.
	 */
	private String openConfigProcess(org.w3c.dom.Node p_node) {
		String l_result = null;
		OpenConfig l_openConfig = null;

		try {
			l_openConfig = new OpenConfig();
			l_openConfig.parse(this.xmlReader, p_node);

			PeakPerformanceConfig l_config = PeakPerformanceConfig.getInstance();
			l_openConfig.setFileConfiguration(l_config.getFileConfig());
			l_openConfig.setMemoryConfiguration(l_config.getMemoryLoadedConfig());

			l_result = l_openConfig.ToReplyString();
		} catch (Exception e) {
		}

		return l_result;
	}

	/**
	 * A checkout refused by the configuration is reported in the reply's error; any other failure,
	 * such as a parse error, returns null.
	 */
	private String checkoutConfig(org.w3c.dom.Node p_node) {
		String l_result = null;
		CheckoutConfig l_checkoutConfig = null;
		org.w3c.dom.Node l_node = null;

		try {
			l_node = XmlReader.selectNode(p_node, "/service/method");

			l_checkoutConfig = new CheckoutConfig();
			l_checkoutConfig.parse(this.xmlReader, l_node);

			PeakPerformanceConfig l_config = PeakPerformanceConfig.getInstance();

			try {
				l_config.checkoutConfiguration(l_checkoutConfig.getUserName(), l_checkoutConfig.getReportTime());
			} catch (PeakPerformanceException e) {
				l_checkoutConfig.setError(e.getDetailMessage());
			}

			l_result = l_checkoutConfig.ToReplyString();

		} catch (Exception e) {
		}

		return l_result;
	}

	/**
	 * Same pattern as checkoutConfig, for the named user's pending checkout.
	 */
	private String cancelCheckout(org.w3c.dom.Node p_node) {
		String l_result = null;
		CancelCheckout l_cancelCheckout = null;
		org.w3c.dom.Node l_node = null;

		try {
			l_node = XmlReader.selectNode(p_node, "/service/method");

			l_cancelCheckout = new CancelCheckout();
			l_cancelCheckout.parse(this.xmlReader, l_node);

			PeakPerformanceConfig l_config = PeakPerformanceConfig.getInstance();

			try {
				l_config.cancelCheckout(l_cancelCheckout.getUserName());
			} catch (PeakPerformanceException e) {
				l_cancelCheckout.setError(e.getDetailMessage());
			}

			l_result = l_cancelCheckout.ToReplyString();

		} catch (Exception e) {
		}

		return l_result;
	}

	/**
	 * Same pattern, storing the configuration text carried in the message for the named user.
	 */
	private String checkinConfig(org.w3c.dom.Node p_node) {
		String l_result = null;
		CheckInConfig l_checkinConfig = null;
		org.w3c.dom.Node l_node = null;

		try {
			l_node = XmlReader.selectNode(p_node, "/service/method");

			l_checkinConfig = new CheckInConfig();
			l_checkinConfig.parse(this.xmlReader, l_node);

			PeakPerformanceConfig l_config = PeakPerformanceConfig.getInstance();

			try {
				l_config.checkinConfiguration(l_checkinConfig.getUserName(), l_checkinConfig.getConfiguration());
			} catch (PeakPerformanceException e) {
				l_checkinConfig.setError(e.getDetailMessage());
			}

			l_result = l_checkinConfig.ToReplyString();

		} catch (Exception e) {
		}

		return l_result;
	}

	/**
	 * Applies the checked-in configuration and then reopens every logger so logger settings take
	 * effect; a reply is always returned, with the error set if applying throws.
	 */
	private String applyConfig(org.w3c.dom.Node p_node) {
		String l_result = null;
		PeakPerformanceConfig l_config = null;
		ApplyConfig l_applyConfig = new ApplyConfig();

		try {
			l_config = PeakPerformanceConfig.getInstance();
			l_config.applyConfig();

			reloadLogger();
		} catch (PeakPerformanceException e) {
			l_applyConfig.setError(e.getDetailMessage());
		} catch (Exception e) {
			l_applyConfig.setError(e.getMessage());
		}

		l_result = l_applyConfig.ToReplyString();

		return l_result;
	}

	private String maintApplication(org.w3c.dom.Node p_node) {
		// Runs maintenance on each named application: the first command, then an optional second
		// command when the first raised no error. Result and status buffers are written by the
		// helpers and copied into the reply per name. For example, LOAD then START calls
		// loadApplication then startApplicationManager and leaves result STARTED.
		StringBuilder l_result = new StringBuilder();
		StringBuilder l_status = new StringBuilder();

		String l_error = "";
		String l_firstCommand = "";
		String l_secondCommand = "";

		MaintenanceApplication l_maintApp = null;

		try {
			l_maintApp = new MaintenanceApplication();

			org.w3c.dom.Node l_node = XmlReader.selectNode(p_node, "/service/method");
			l_maintApp.parse(this.xmlReader, l_node);

			String[] l_names = l_maintApp.getApplicationNameList();

			for (int i = 0; i < l_names.length; i++) {
				l_firstCommand = l_maintApp.getFirstCommand(l_names[i]);

				if (l_firstCommand != null) {
					l_firstCommand = l_firstCommand.trim();

					if (l_firstCommand.equals("")) {
						l_error = "First Command is empty";
					} else {
						// LIST adds every loaded application with its status and ends the whole
						// loop, so names after it are not processed and it gets no result or
						// status of its own.
						if (l_firstCommand.equalsIgnoreCase("LIST")) {
							String[] l_arrList = getApplicationNameList();
							for (int j = 0; j < l_arrList.length; j++) {
								l_maintApp.addApplication(l_arrList[j]);
								l_maintApp.setStatus(l_arrList[j], this.getApplicationState(l_arrList[j], true));
							}

							break;
						} else {
							l_error = processAppFirstCommand(l_names[i], l_firstCommand, l_status, l_result);
						}
					}
				} else {
					// A missing first command becomes an empty string; any second command then
					// fails its check, since START needs LOAD and UNLOAD needs STOP first.
					l_firstCommand = "";
				}
				if (!l_error.equals("")) {
					l_maintApp.setError(l_names[i], l_error);
				} else {
					// The second command is trimmed and upper-cased before it is handled, and an
					// absent one is treated as empty and skipped.
					l_secondCommand = l_maintApp.getSecondCommand(l_names[i]);
					if (l_secondCommand != null) {
						l_secondCommand = l_secondCommand.trim();
					} else {
						l_secondCommand = "";
					}

					if (!l_secondCommand.equals("")) {
						l_error = processAppSecondCommand(l_names[i], l_firstCommand, l_secondCommand.toUpperCase(),
								l_status, l_result);
					}
					if (!l_error.equals("")) {
						l_maintApp.setError(l_names[i], l_error);
					}
				}

				l_maintApp.setResult(l_names[i], l_result.toString());
				l_maintApp.setStatus(l_names[i], l_status.toString());
			}
		} catch (Exception e) {
		}

		// Any exception ends the loop and returns the reply filled so far.
		return l_maintApp.ToReplyString();
	}

	private String processAppFirstCommand(String p_appName, String p_command, StringBuilder p_status,
			StringBuilder p_result) {
		String l_errMessage = "";
		String l_result = "";
		String l_status = "";
		p_result.setLength(0);

		short l_command = getCommand(p_command.toUpperCase());

		try {
			switch (l_command) {
			case LOAD_KEY:
				loadApplication(p_appName);
				l_result = "LOADED";
				break;

			case UNLOAD_KEY:
				unloadApplication(p_appName);
				l_result = "UNLOADED";
				break;

			case START_KEY:
				startApplicationManager(p_appName);
				l_result = "STARTED";
				break;

			case STOP_KEY:
				stopApplicationManager(p_appName);
				l_result = "STOPPED";
				break;

			default:
				throw new PeakPerformanceException(PeakPerformanceException.UNKNOWN_COMMAND, "Unknown command");
			}

		} catch (PeakPerformanceException e) {
			l_result = "ERROR";
			l_errMessage = e.getDetailMessage();
		}

		p_result.append(l_result);

		ApplicationContainer l_application = this.appDispatcher.getApplicationContainer(p_appName);

		p_status.setLength(0);
		if (l_application != null) {
			l_status = l_application.getStatus(true);
		} else {
			l_status = "UNLOAD";
		}
		p_status.append(l_status);

		return l_errMessage;
	}

	private String processAppSecondCommand(String p_appName, String p_firstCommand, String p_secondCommand,
			StringBuilder p_status, StringBuilder p_result) {
		String l_errMessage = "";
		String l_result = "";

		short l_command = getCommand(p_secondCommand.toUpperCase());

		try {
			switch (l_command) {
			case UNLOAD_KEY:
				if (p_firstCommand.equalsIgnoreCase(STOP)) {
					unloadApplication(p_appName);
					if (l_errMessage.equals("")) {
						l_result = "UNLOADED";
					} else {
						l_result = "ERROR";
					}
				} else {
					l_errMessage = "Cannot Process Second Command (First Command is not STOP)";
					l_result = "ERROR";
				}
				break;

			case START_KEY:
				if (p_firstCommand.equalsIgnoreCase(LOAD)) {
					startApplicationManager(p_appName);
					l_result = "STARTED";
				} else {
					l_errMessage = "Cannot Process Second Command (First Command is not LOAD)";
					l_result = "ERROR";
				}
				break;

			default:
				l_errMessage = "Unknown command";
				l_result = "ERROR";
				break;
			}
		} catch (PeakPerformanceException e) {
			l_errMessage = e.getDetailMessage();
			l_result = "ERROR";
		}

		p_result.setLength(0);
		p_result.append(l_result);

		ApplicationContainer l_application = this.appDispatcher.getApplicationContainer(p_appName);

		p_status.setLength(0);
		if (l_application != null) {
			p_status.append(l_application.getStatus(true));
		} else {
			p_status.append("UNLOAD");
		}

		return l_errMessage;
	}

	private String maintConnectivity(org.w3c.dom.Node p_node) {
		// Connectivity version of maintApplication; it clears the result and status buffers for
		// each name, upper-cases and trims the first command, and treats a missing or empty first
		// command as an error.
		StringBuilder l_result = new StringBuilder();
		StringBuilder l_status = new StringBuilder();

		String l_error = "";
		String l_firstCommand = "";
		String l_secondCommand = "";
		MaintenanceConnectivity l_maintConn = null;

		try {
			l_maintConn = new MaintenanceConnectivity();
			org.w3c.dom.Node l_node = XmlReader.selectNode(p_node, "/service/method");
			l_maintConn.parse(this.xmlReader, l_node);

			String[] l_names = l_maintConn.getConnectivityNameList();

			for (int i = 0; i < l_names.length; i++) {
				l_result.setLength(0);
				l_status.setLength(0);
				l_firstCommand = l_maintConn.getFirstCommand(l_names[i]);

				if (l_firstCommand != null && !l_firstCommand.equals("")) {
					l_firstCommand = l_firstCommand.toUpperCase().trim();

					// LIST adds every loaded connectivity with its status string and stops the
					// loop, like LIST in maintApplication.
					if (l_firstCommand.equals("LIST")) {
						String[] conns = getConnectivityList();
						if (conns != null) {
							for (int j = 0; j < conns.length; j++) {
								l_maintConn.addConnectivity(conns[j]);
								l_maintConn.setStatus(conns[j], ((AbstractConnectivity) getConnectivity(conns[j]))
										.getStatusString());
							}
						}
						break;
					} else {
						l_error = processConnFirstCommand(l_names[i], l_firstCommand, l_status, l_result);
					}
				} else {
					l_error = "First Command is empty";
				}

				if (!l_error.equals("")) {
					l_maintConn.setError(l_names[i], l_error);
				} else {
					l_secondCommand = l_maintConn.getSecondCommand(l_names[i]);
					// The second command is upper-cased and trimmed before it reaches
					// processConnSecondCommand.
					if (!l_secondCommand.equals("")) {
						l_error = processConnSecondCommand(l_names[i], l_firstCommand,
								l_secondCommand.toUpperCase().trim(), l_status, l_result);
					}

					if (!l_error.equals("")) {
						l_maintConn.setError(l_names[i], l_error);
					}
				}

				l_maintConn.setResult(l_names[i], l_result.toString());
				l_maintConn.setStatus(l_names[i], l_status.toString());
			}

		} catch (Exception e) {
		}

		return l_maintConn.ToReplyString();
	}

	private String processConnFirstCommand(String p_conName, String p_command, StringBuilder p_status,
			StringBuilder p_result) {
		String l_errMessage = "";
		String l_result = "";
		AbstractConnectivity l_connectivity = null;

		short l_command = getCommand(p_command);

		try {
			switch (l_command) {
			case LOAD_KEY:
				loadConnectivity(p_conName);
				l_result = "LOADED";
				break;

			case UNLOAD_KEY:
				unloadConnectivity(p_conName);
				l_result = "UNLOADED";
				break;

			case START_KEY:
				startConnectivity(p_conName);
				l_result = "STARTED";
				break;

			case STOP_KEY:
				stopConnectivity(p_conName);
				l_result = "STOPPED";
				break;

			default:
				throw new PeakPerformanceException(PeakPerformanceException.UNKNOWN_COMMAND);
			}

		} catch (PeakPerformanceException e) {
			l_result = "ERROR";
			l_errMessage = e.getDetailMessage();
		}

		p_result.setLength(0);
		p_result.append(l_result);

		l_connectivity = (AbstractConnectivity) getConnectivity(p_conName);
		p_status.setLength(0);
		if (l_connectivity != null) {
			p_status.append(l_connectivity.getStatusString());
		} else {
			p_status.append("UNLOAD");
		}

		return l_errMessage;
	}

	private String processConnSecondCommand(String p_conName, String p_firstCommand, String p_secondCommand,
			StringBuilder p_status, StringBuilder p_result) {
		String l_errMessage = "";
		String l_result = "";
		short l_command = getCommand(p_secondCommand);

		try {
			switch (l_command) {
			case UNLOAD_KEY:
				if (p_firstCommand.equals(STOP)) {
					unloadConnectivity(p_conName);
					l_result = "UNLOADED";
				} else {
					throw new PeakPerformanceException(-1,
							"Cannot Process Second Command (First Command is not STOP)");
				}
				break;

			case START_KEY:
				if (p_firstCommand.equals(LOAD)) {
					startConnectivity(p_conName);
					l_result = "STARTED";
				} else {
					throw new PeakPerformanceException(-1,
							"Cannot Process Second Command (First Command is not LOAD)");
				}
				break;

			default:
				throw new PeakPerformanceException(PeakPerformanceException.UNKNOWN_COMMAND);
			}
		} catch (PeakPerformanceException e) {
			l_result = "ERROR";
			l_errMessage = e.getDetailMessage();
		}

		p_result.setLength(0);
		p_result.append(l_result);

		AbstractConnectivity l_connectivity = getConnectivity(p_conName);
		p_status.setLength(0);
		if (l_connectivity != null) {
			p_status.append(l_connectivity.getStatusString());
		} else {
			p_status.append("UNLOAD");
		}

		return l_errMessage;
	}

	private String maintLogger(org.w3c.dom.Node p_node) {
		// Handles each named logger: CURRENT returns its configuration text, LIST adds every
		// configured logger name, and other actions go to processLogAction. Errors are set per
		// name and the result buffer is copied in for each name.
		StringBuilder l_result = new StringBuilder();
		String l_error = "";

		String l_action = "";

		MaintenanceLogger l_maintLogger = null;
		try {
			l_maintLogger = new MaintenanceLogger();
			org.w3c.dom.Node l_node = XmlReader.selectNode(p_node, "/service/method/");
			l_maintLogger.parse(this.xmlReader, l_node);

			String[] l_names = l_maintLogger.getLogNameList();

			PeakPerformanceConfig l_peakConfig = null;
			LoggerConfig l_logConfig = null;

			for (int i = 0; i < l_names.length; i++) {
				l_action = l_maintLogger.getAction(l_names[i]);

				if (l_action != null) {
					l_action = l_action.toUpperCase().trim();
					if (l_action.equals("CURRENT")) {
						l_peakConfig = PeakPerformanceConfig.getInstance();
						if (l_peakConfig != null) {
							l_logConfig = l_peakConfig.getLoggerConfig(l_names[i]);
							if (l_logConfig != null) {
								String l_configStr = l_logConfig.getConfigText();
								l_maintLogger.setLogConfig(l_names[i], l_configStr);
							} else {
								l_error = "Cannot find Configuration of requested logger";
							}
						} else {
							l_error = "Cannot find PeakPerformance Configuration";
						}
					} else if (l_action.equals("LIST")) {
						l_peakConfig = PeakPerformanceConfig.getInstance();
						if (l_peakConfig != null) {
							Iterator<LoggerConfig> l_logConfigs = l_peakConfig.getLoggers();

							l_logConfig = null;
							while (l_logConfigs.hasNext()) {
								l_logConfig = (LoggerConfig) l_logConfigs.next();
								l_maintLogger.addLog(l_logConfig.getName());
							}
						} else {
							l_error = "Cannot find PeakPerformance Configuration";
						}
					} else {
						l_error = processLogAction(l_names[i], l_action, l_result);
					}
				} else {
					l_error = "";
				}

				if (!l_error.equals("")) {
					l_maintLogger.setError(l_names[i], l_error);
				}

				l_maintLogger.setResult(l_names[i], l_result.toString());
			}
		} catch (Exception e) {
		}

		return l_maintLogger.ToReplyString();
	}

	private String processLogAction(String p_logName, String p_action, StringBuilder p_result) {
		// Runs OPEN, CLOSE or REFRESH for one logger; a non-empty message from the helper also
		// turns the result into ERROR. For example, OPEN on a logger that is already open returns
		// "Log is already open." with result ERROR.
		String l_errMessage = "";

		String l_result = "";

		short l_command = this.getCommand(p_action);

		try {
			switch (l_command) {
			case OPEN_KEY:
				l_errMessage = this.openLogProcess(p_logName);
				l_result = "OPEN";
				break;

			case CLOSE_KEY:
				l_errMessage = this.closeLogProcess(p_logName);
				l_result = "CLOSED";
				break;

			case REFRESH_KEY:
				l_errMessage = refreshLogProcess(p_logName);
				l_result = "REFRESHED";
				break;

			default:
				throw new PeakPerformanceException(PeakPerformanceException.UNKNOWN_COMMAND, "Unknown command");

			}
		} catch (PeakPerformanceException e) {
			l_errMessage = e.getDetailMessage();
			l_result = "ERROR";
		}

		if (!l_errMessage.equals("")) {
			l_result = "ERROR";
		}

		p_result.setLength(0);
		p_result.append(l_result);

		return l_errMessage;
	}

	private String refreshLogProcess(String p_logName) {
		// Reopens one logger with its configured settings and debug mode; a logger missing from
		// the configuration yields "Log Config is null".
		String l_errMessage = "";
		PeakPerformanceConfig l_config = PeakPerformanceConfig.getInstance();

		try {
			LoggerConfig logConfig = l_config.getLoggerConfig(p_logName);

			if (logConfig == null) {
				throw new PeakPerformanceException(PeakPerformanceException.NOT_FOUND_IN_CONFIGURATION,
						"Log Config is null");
			}

			this.log.reopen(logConfig.getName(), logConfig.getLogDirectory(), logConfig.getMode(),
					logConfig.getFileMode(), logConfig.getFileSize(), logConfig.getMessageLength(),
					logConfig.getMaintenanceDay(), logConfig.getStartMode(), logConfig.getExclusive(),
					logConfig.getLogBufferCount(), logConfig.getEncoding());

			this.log.setDebugMode(logConfig.getName(), logConfig.isDebugMode());

		} catch (PeakPerformanceException e) {
			l_errMessage = e.getDetailMessage();
		}

		return l_errMessage;
	}

	// //////////////////////////////////////////////////////////////////
	// closeLogProcess( logName)
	// ->getLoggerConfig( logName)
	// ->log.close( logName)
	// //////////////////////////////////////////////////////////////////
	private String closeLogProcess(String p_logName) {
		// Returns an empty string on success; the close goes through the shared LogExecuter
		// instance rather than the log field.
		String l_errMessage = "";
		PeakPerformanceConfig l_config = PeakPerformanceConfig.getInstance();
		LoggerConfig l_logConfig = l_config.getLoggerConfig(p_logName);

		try {
			if (l_logConfig == null) {
				throw new PeakPerformanceException(PeakPerformanceException.NOT_FOUND_IN_CONFIGURATION,
						"Log Config is null");
			}

			LogExecuter.getInstance().close(p_logName);
		} catch (PeakPerformanceException e) {
			l_errMessage = e.getDetailMessage();
		}

		return l_errMessage;
	}

	// //////////////////////////////////////////////////////////////////
	// openLogProcess( logName)
	// ->getLoggerConfig( logName)
	// ->log.open( logConfig)
	// ->log.setDebugMode( logConfig)
	// //////////////////////////////////////////////////////////////////
	private String openLogProcess(String p_logName) throws PeakPerformanceException {
		// Opens the logger only when it is not already open; the already-open and not-configured
		// cases return messages rather than throwing.
		String l_errMessage = "";
		PeakPerformanceConfig l_config = PeakPerformanceConfig.getInstance();
		LoggerConfig logConfig = l_config.getLoggerConfig(p_logName);

		if (logConfig != null) {
			if (!this.log.isOpen(logConfig.getName())) {
				this.log.open(logConfig.getName(), logConfig.getLogDirectory(), logConfig.getMode(),
						logConfig.getFileMode(), logConfig.getFileSize(), logConfig.getMessageLength(),
						logConfig.getMaintenanceDay(), logConfig.getStartMode(), logConfig.getExclusive(),
						logConfig.getLogBufferCount(), logConfig.getEncoding());

				this.log.setDebugMode(logConfig.getName(), logConfig.isDebugMode());
			} else {
				l_errMessage = "Log is already open.";
			}
		} else {
			l_errMessage = "Log Config is null";
		}

		return l_errMessage;
	}

	private String clearApplicationQueue(org.w3c.dom.Node p_node ){
		// Reads appName and queueName from the method's target element, echoes them in the reply,
		// and records any error from clearing the queue.
		ClearApplicationQueue l_clearQueue = new ClearApplicationQueue();
		
		org.w3c.dom.Node l_node = null;
		String l_appName = null;
		String l_queueName = null;
		
		l_node = XmlReader.selectNode(p_node, "/service/method/target");
		l_appName = XmlReader.selectAttribute(l_node, "appName" );
		l_queueName = XmlReader.selectAttribute(l_node, "queueName" );
		
		l_clearQueue.setAppName(l_appName);
		l_clearQueue.setQueueName(l_queueName);
		
		try{
			clearApplicationQueue( l_appName, l_queueName );
			
		}catch(PeakPerformanceException e){
			l_clearQueue.setError(e.getDetailMessage());
		}catch(Exception e){
			l_clearQueue.setError(e.getMessage());
		}
		
		return l_clearQueue.ToReplyString();
	}
	
	/**
	 * Delegates to the application dispatcher, which decides what an unknown application or queue
	 * does.
	 */
	private void clearApplicationQueue(String p_appName, String p_queueName ) throws PeakPerformanceException {
		this.appDispatcher.clearApplicationQueue(p_appName,p_queueName);
	}
	
	private String refershThread(org.w3c.dom.Node p_node) {
		// Same shape as clearApplicationQueue but asks the dispatcher to refresh the worker thread
		// for that application queue.
		RefreshThread l_refreshThread = new RefreshThread();
		
		org.w3c.dom.Node l_node = null;
		String l_appName = null;
		String l_queueName = null;
		
		l_node = XmlReader.selectNode(p_node, "/service/method/target");
		l_appName = XmlReader.selectAttribute(l_node, "appName" );
		l_queueName = XmlReader.selectAttribute(l_node, "queueName" );
		
		l_refreshThread.setAppName(l_appName);
		l_refreshThread.setQueueName(l_queueName);
		
		try{
			refreshThread( l_appName, l_queueName  );
			
		}catch(PeakPerformanceException e){
			l_refreshThread.setError(e.getDetailMessage());
		}catch(Exception e){
			l_refreshThread.setError(e.getMessage());
		}
		
		return l_refreshThread.ToReplyString();
	}
	
	private void refreshThread(String p_appName, String p_queueName ) throws PeakPerformanceException {
		this.appDispatcher.refreshThread(p_appName, p_queueName);
	}
	
	private String processStartApplication(org.w3c.dom.Node p_node) {
		// Handles STARTAPPMANAGER on the receiving node: reads the application name, queue id and
		// element text, starts that instance, and replies naming the application and queue, with
		// the error text if starting throws.
		org.w3c.dom.Node l_node = null;
		String l_name = null;
		String l_queueName = null;
		String l_data = null;
		String l_result = null;

		StartAppManager l_startAppManager = new StartAppManager();

		l_node = xmlReader.getNode(p_node, "/service/method/application");
		l_name = xmlReader.getAttribute(l_node, "name");
		l_queueName = xmlReader.getAttribute(l_node, "queueId");
		l_data = XmlReader.getNodeText(l_node);

		l_startAppManager.setApplicationName(l_name);
		l_startAppManager.setQueueID(l_queueName);

		try {
			startApplication(l_name, l_queueName, l_data);
		} catch (Exception e) {
			l_startAppManager.setError(e.toString());
		}

		l_result = l_startAppManager.ToReplyString();

		writeLog("processStartApplication", l_result, (short) 10);

		return l_result;
	}

	private String processStartApplicationManager(org.w3c.dom.Node p_node) {
		// Handles COMPLETEAPPMANAGER by starting the whole named application, replying with its
		// name and any error text.
		org.w3c.dom.Node l_node = null;
		String l_name = null;
		String l_result = "";

		CompleteAppManager l_completeAppManager = new CompleteAppManager();

		l_node = xmlReader.getNode(p_node, "/service/method/application");
		l_name = xmlReader.getAttribute(l_node, "name");

		l_completeAppManager.setApplicationName(l_name);

		try {
			startApplicationManager(l_name);
		} catch (Exception e) {
			l_completeAppManager.setError(e.toString());
		}
		l_result = l_completeAppManager.ToReplyString();

		writeLog("processStartApplicationManager", l_result, (short) 10);

		return l_result;
	}

	private String processCompleteTakeOver(org.w3c.dom.Node p_node) {
		// Standby side of a completed takeover. It takes the ACTIVE role in the clustering
		// manager, starts every application whose status is not STARTED, prepares the scheduler,
		// runs the custom initializer's final phase, replies with source ACTIVE, sends that reply
		// through the clustering manager and starts the scheduler.
		String l_result = null;

		CompleteTakeOver l_completeTakeOver = new CompleteTakeOver();

		try {
			this.clusteringManager.setRole("ACTIVE");
			System.out.println(Logger.getDateString() + " <<<<<<<<" + "Framework is now " + "ACTIVE.");
			writeLog("FrameworkManager", "<<<<<<<<" + "Framework is now " + "ACTIVE.", (short) 10);

			// Start StandBy's application
			String[] l_appList = getApplicationNameList();

			for (int i = 0; i < l_appList.length; i++) {
				if (l_appList[i] != null) {
					ApplicationContainer l_application = getApplicaiton(l_appList[i]);
					String l_status = l_application.getStatus(true);
					// A null status counts as not started, so that application is started too.
					if (l_status == null) {
						startApplicationManager(l_appList[i]);
					} else {
						if (l_status.equals("STARTED")) {

						} else {
							startApplicationManager(l_appList[i]);
						}
					}
				}
			}

			// Initialize Scheduler
			this.scheduler = Scheduler.getInstance();
			scheduler.initialize(applicationFramework);

			// GET custom initializer
			ICustomInitializer customer = null;
			String type = null;
			try {
				Node customConfig = PeakPerformanceConfig.getInstance().getCustomConfig();
				if (customConfig != null) {
					XmlReader reader = new XmlReader();
					Node node = reader.getNode(customConfig, "Initialization");
					type = reader.getAttribute(node, "type");

				} else {
					SystemConfig sysConfig = PeakPerformanceConfig.getInstance().getSystemConfig();
					type = sysConfig.get("INITIALIZATION.TYPE");
				}
				if (type != null && !type.equals("")) {
					customer = (ICustomInitializer) Class.forName(type).newInstance();
				}

			} catch (Exception e) {
				writeLog("FrameworkManager", StringHandler.getStackTrace(e), (short) 10);
			}

			// Start Process
			if (customer != null) {
				customer.doFinalPhase();
			}

			l_completeTakeOver.setSource("ACTIVE");
			l_completeTakeOver.setReply(true);

		} catch (Exception e) {
			l_completeTakeOver.setReply(false);
		}

		l_result = l_completeTakeOver.ToReplyString();
		writeLog("processCompleteTakeOver", l_result, (short) 20);

		this.clusteringManager.execute(l_result);

		// Start Scheduler
		this.scheduler.startScheduler();

		return l_result;
	}

	private void processTakeOver() {
	}

	private boolean requestShutDown() {
		// Test and set under lockObj: the first caller gets true and later callers get false until
		// requestedShutDown is reset.
		synchronized (lockObj) {
			if (requestedShutDown) {
				return false;
			}

			requestedShutDown = true;
		}

		return true;
	}

	/**
	 * process system down
	 */
	private void processSystemDown(boolean isStopOnly) {
		// check switch over time count
		this.timeOutCheck = false;

		// Active side of a switch-over once the standby accepts. Clearing timeOutCheck first ends
		// the timeout thread so it does not send a cancel. The steps then run in order: stop
		// connectivities, wait for their queues to drain, wait for the framework queue, hand over
		// applications, and send CompleteTakeOver to the standby.
		System.out.println("[" + DateHandler.getDateString(new Date(), "yyyy-MM-dd hh:mm:ss.SSS") + "] "
				+ "Switch Over is started.");

		writeLog("processSystemDown", "Switch Over is started.", (short) 10);

		// stop connectivity
		this.stopConnectivity();
		System.out.println("Connectivities are stopped.");
		writeLog("processSystemDown", "Connectivities are stopped.", (short) 10);

		// wait to complete transaction of connectivity
		this.checkConnectivity();
		System.out.println("Connectivities are clear.");
		writeLog("processSystemDown", "Connectivities are clear.", (short) 10);

		// Blocks until the framework queue reports nothing pending; there is no time limit.
		this.checkFramework();
		System.out.println("Framework are clear.");
		writeLog("processSystemDown", "Framework are clear.", (short) 10);

		// Blocks until every application queue has been handed over or dropped by the
		// TCheckApplication threads.
		this.checkApplicationManager(isStopOnly);
		System.out.println("Applications are clear.");
		writeLog("processSystemDown", "Applications are clear.", (short) 10);

		CompleteTakeOver l_completeTakeOver = new CompleteTakeOver();
		l_completeTakeOver.setTarget("STANDBY");

		this.clusteringManager.execute(l_completeTakeOver.ToString());

		// Starts the clustering manager's timer named COMPLETETAKEOVER once the completion message
		// has gone to the standby.
		this.clusteringManager.setStartTimer("COMPLETETAKEOVER");
	}

	private String requestTakeOver(org.w3c.dom.Node p_node) {
		// Starts a switch-over when the request names this node's host, FRAMEWORK_ID and MEMBER_ID
		// and a standby is ready. It sends SystemTakeOver to the standby, marks a reply as pending
		// and starts the timeout thread. The reply records any error.
		boolean readyStandBy = false;
		String ipAddress = null;

		this.takeOverNode = p_node;
		Thread checkThread = null;
		// The timeout thread is built on every call but started only after the takeover message
		// has been sent.
		checkThread = new Thread(new ThreadStart(this, "TRequestTimeCheck"));
		checkThread.setName("TRequestTimeCheck : SwitchOver TimeOut Check");

		// With no reply pending the shutdown guard is reset so a new request can proceed; while a
		// reply is pending a repeated request fails requestShutDown and returns a reply with no
		// error set.
		if (!this.isSwitchOverReply) {
			this.requestedShutDown = false;
		}

		SystemDown l_systemDown = new SystemDown();

		String l_message = XmlReader.toString((Element) p_node);

		writeLog("requestTakeOver", l_message, (short) 10);

		l_systemDown.parse(l_message);
		ipAddress = this.clusteringManager.getMyIP();
		// All three values must match this node, otherwise the request is answered with an error
		// and nothing else happens.
		if (ipAddress.equals(l_systemDown.getHostAddress())
				&& this.clusteringManager.getFrameworkID().equals(l_systemDown.getFrameworkID())
				&& this.clusteringManager.getMemberID().equals(l_systemDown.getMemberID())) {

			readyStandBy = this.clusteringManager.getReadyStandBy();
			writeLog("requestTakeOver", "readyStandBy=" + readyStandBy, (short) 20);
			if (readyStandBy) {
				if (requestShutDown()) {

					try {
						this.requestedSync = l_systemDown.getSyncMessage();

						SystemTakeOver l_takeOver = new SystemTakeOver();
						l_takeOver.parse(l_message);

						l_takeOver.setSource("ACTIVE");
						l_takeOver.setTarget("STANDBY");

						this.clusteringManager.execute(l_takeOver.ToString());
						this.isSwitchOverReply = true;
						checkThread.start();

					} catch (Exception e) {
						writeLog("requestTakeOver", StringHandler.getStackTrace(e), (short) 10);
						l_systemDown.setError(e.getMessage());
					}
				}
			} else {
				l_systemDown.setError("There is no stand-by server");
				System.out.println("There is no stand-by server");
				writeLog("requestTakeOver", "There is no stand-by server", (short) 10);
			}
		} else {
			l_systemDown.setError("Requested host address, FRAMEWORK_ID and MEMBER_ID are not correct");

			writeLog("requestTakeOver", "Requested host address,  FRAMEWORK_ID and MEMBER_ID are not correct",
					(short) 10);
		}

		return l_systemDown.ToReplyString();
	}

	public void TRequestTimeCheck() {
		// Timeout for the standby's answer: it sleeps one second per pass and, at the fifth pass
		// (about five seconds) if processSystemDown has not cleared timeOutCheck, clears the
		// pending flags and sends one CancelSwitchOver to the standby built from the saved
		// request.
		this.checkCount = 0;
		String l_message = XmlReader.toString((Element) this.takeOverNode);

		this.timeOutCheck = true;
		boolean l_checkFlat = true;
		while (this.timeOutCheck) {
			try {
				Thread.sleep(1000);
				this.checkCount++;
				if (this.checkCount == 5) {
					System.out.println("***TakeOver Time Out Error!!!***\n***SwitchOver Cancel!!!***");
					this.timeOutCheck = false;
					this.isSwitchOverReply = false;
					l_checkFlat = false;
				}

				// The cancel is sent in the same pass that detected the timeout; timeOutCheck is
				// already false, so the loop then ends.
				if (!l_checkFlat) {
					CancelSwitchOver l_cancle = new CancelSwitchOver();
					l_cancle.parse(l_message);

					l_cancle.setSource("ACTIVE");
					l_cancle.setTarget("STANDBY");

					this.clusteringManager.execute(l_cancle.ToString());
					writeLog("TRequestTimeCheck", "SwitchOver is canceled. Reply TimeOut!!!", (short) 10);
				}
			} catch (Exception e) {
				writeLog("TRequestTimeCheck", StringHandler.getStackTrace(e), (short) 10);
			}
		}
	}

	/**
	 * Waits until every loaded connectivity reports no queued work, detaching each drained one
	 * from its framework and dropping it from the wait list, polling once a second. A connectivity
	 * that keeps reporting queued work keeps this loop going.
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
				while (l_list.size() > 0) {
					try {
						// Walking the list from the end keeps removals from shifting entries not
						// yet visited in this pass.
						for (int i = l_list.size() - 1; i >= 0; i--) {
							String l_name = null;
							l_name = (String) l_list.get(i);
							// Once detached, a connectivity's queue size reads as null, which
							// counts as drained on later passes.
							l_queueSize = getConnectivityQueueSize(l_name);

							writeLog("checkConnectivity", "[" + l_name + "]" + l_queueSize, (short) 20);
							if (!isThereQueueRemained(l_queueSize)) {
								try {
									l_con = (AbstractConnectivity) this.connectors.get(l_name);
									l_con.setApplicationFramework(null);

									l_list.remove(l_name);
								} catch (Throwable e) {
								}
							}
						}

						Thread.sleep(1000);
					} catch (Throwable e) {
						writeLog("checkConnectivity", StringHandler.getStackTrace(e), (short) 10);
					}
				}
			}
		} catch (Throwable e) {
			writeLog("checkConnectivity", StringHandler.getStackTrace(e), (short) 10);
		}

	}

	/**
	 * True when any entry parses to a positive size. For example "A=0;B=3" gives true, "5" gives
	 * true, and null or "A=x" gives false.
	 */
	private boolean isThereQueueRemained(String p_queueSize) {
		boolean l_result = false;
		String[] listQueues = null;

		if (p_queueSize != null) {
			if (p_queueSize.indexOf(';') != -1) {
				listQueues = p_queueSize.split(";");

				for (int i = 0; i < listQueues.length; i++) {
					if (this.parseQueueSize(listQueues[i]) > 0) {
						l_result = true;
						break;
					}
				}

			} else if (this.parseQueueSize(p_queueSize) > 0) {
				l_result = true;
			}
		}
		return l_result;
	}

	/**
	 * Reads the number after the first equals sign, or the whole trimmed text when there is none;
	 * unparsable text gives 0. For example "Q1=7" gives 7, while "Q1= 7" gives 0 because the space
	 * before the digit makes parsing fail.
	 */
	private int parseQueueSize(String p_queueSize) {
		int l_result = 0;
		int l_index = -1;

		if (p_queueSize != null && !p_queueSize.trim().equals("")) {
			p_queueSize = p_queueSize.trim();
			l_index = p_queueSize.indexOf('=');
			if (l_index != -1) {
				try {
					l_result = Integer.parseInt(p_queueSize.substring(l_index + 1));
				} catch (Exception e) {

				}
			} else {
				try {
					l_result = Integer.parseInt(p_queueSize);
				} catch (Exception e) {
				}
			}
		}

		return l_result;
	}

	/**
	 * Polls the application framework's queue size once a second until it reports nothing pending;
	 * a failure in the check is logged and retried.
	 */
	private void checkFramework() {
		while (true) {
			try {
				String l_queueSize = this.applicationFramework.getQueueSize();
				writeLog("checkFramework", "[FrameworkQueueSize]" + l_queueSize, (short) 20);

				if (!isThereQueueRemained(l_queueSize)) {
					break;
				}
			} catch (Throwable e) {
				writeLog("checkFramework", StringHandler.getStackTrace(e), (short) 10);
			}

			try {
				Thread.sleep(1000);
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Splits on semicolons only when at least one is present, otherwise it returns null. For
	 * example "Q1=3" gives null and "Q1=3;Q2=0" gives two entries.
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
	 * Collects queue names from a queue-size string. A single entry without a semicolon yields an
	 * empty list, so that application contributes no queues to the hand-off.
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
	 * Returns the text before the first equals sign, or the whole item when there is none; for
	 * example "Q1=3" gives Q1.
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

	public void TCheckApplication(String isStopOnly) {
		// Hand-off worker; several run at once on the shared syncAppList, each taking "app;queue"
		// entries until the list gives null. A drained queue gets a last sync and STARTAPPMANAGER
		// to the standby, plus COMPLETEAPPMANAGER once removeApplication returns true; an
		// undrained entry is returned for another try.
		StartAppManager l_startAppManager = null;
		CompleteAppManager l_completeAppManager = null;

		// With stop-only the messages are not created, so drained entries are taken and not
		// returned, and nothing is sent to the standby.
		if ("FALSE".equalsIgnoreCase(isStopOnly)) {
			l_startAppManager = new StartAppManager();
			l_startAppManager.setTarget("STANDBY");

			l_completeAppManager = new CompleteAppManager();
			l_completeAppManager.setTarget("STANDBY");
		}

		String l_name = null;
		String l_appName = null;
		String l_queueName = null;

		String[] l_queue = null;
		String l_queueSize = null;

		while (true) {
			try {

				l_name = this.syncAppList.nextSyncApplication();
				if (l_name == null) {
					break;
				}
				l_queue = l_name.split(";");
				// An entry that does not split into exactly two parts is taken from the list and
				// not returned.
				if (l_queue.length == 2) {
					l_appName = l_queue[0];
					l_queueName = l_queue[1];

					l_queueSize = this.getApplicationQueueSize(l_appName, l_queueName);
					if (!this.isThereQueueRemained(l_queueSize)) {
						if (l_startAppManager != null) {
							doApplicationLastSync(l_appName, l_queueName);
						}
						if (l_startAppManager != null) {
							l_startAppManager.setApplicationName(l_appName);
							l_startAppManager.setQueueID(l_queueName);

							this.clusteringManager.execute(l_startAppManager.ToString());
							if (this.syncAppList.removeApplication(l_appName, l_queueName)) {
								l_completeAppManager.setApplicationName(l_appName);
								this.clusteringManager.execute(l_completeAppManager.ToString());
							}
						}
					} else {
						this.syncAppList.returnApplication(l_appName, l_queueName);
					}
				}

			} catch (Throwable e) {
				writeLog("TCheckApplication", StringHandler.getStackTrace(e), (short) 10);
				try {
					Thread.sleep(100);
				} catch (Exception ex) {
				}
			}
		}
	}

	private void checkApplicationManager(boolean isStopOnly) {
		// Builds a map from each application to its queue names, wraps it in a new
		// SyncApplicationList, starts one TCheckApplication thread per application, all sharing
		// that list, and waits for all of them to end. For example, three applications start three
		// threads.
		try {
			ArrayList<String> l_appNames = new ArrayList<String>();
			HashMap<String, ArrayList<String>> l_appQueueNames = new HashMap<String, ArrayList<String>>();

			ArrayList<String> l_queueNames = null;
			String l_appName = null;
			String l_queueSize = null;

			int l_appSize = 0;

			CollectionHelper.add(l_appNames, this.appDispatcher.getApplicationNames());

			l_appSize = l_appNames.size();

			for (int i = 0; i < l_appSize; i++) {
				l_appName = (String) l_appNames.get(i);
				l_queueSize = getApplicationQueueSize(l_appName);
				l_queueNames = parseQueueNames(l_queueSize);
				l_appQueueNames.put(l_appName, l_queueNames);
			}

			this.syncAppList = new SyncApplicationList(l_appQueueNames);

			Thread l_thread = null;
			ArrayList<Thread> l_threadList = new ArrayList<Thread>();

			writeLog("checkApplicationManager", "Thread Count is " + l_appSize, (short) 10);

			for (int i = 0; i < l_appSize; i++) {
				// ThreadStart is given this object, the method name and the stop-only flag as a
				// string, which TCheckApplication compares with FALSE ignoring case.
				l_thread = new Thread(new ThreadStart(this, "TCheckApplication", new Object[]{String.valueOf(isStopOnly)}));
				l_threadList.add(l_thread);
				l_thread.start();
			}

			// Waits by checking isAlive over and over with no sleep until every worker has ended.
			while (l_threadList.size() != 0) {
				for (int i = l_threadList.size() - 1; i >= 0; i--) {
					l_thread = (Thread) l_threadList.get(i);

					if (!l_thread.isAlive()) {
						l_threadList.remove(i);
					}
				}
			}
		} catch (Throwable e) {
			writeLog("checkApplicationManager", StringHandler.getStackTrace(e), (short) 10);
		}
	}

	private String forceSystemDown(org.w3c.dom.Node p_node) {
		// Ends the process with status 1 after closing the clustering manager when the request
		// names this node's host, FRAMEWORK_ID and MEMBER_ID; otherwise it replies with an error.
		ForceSystemDown l_force = new ForceSystemDown();
		String ipAddress = null;

		try {
			String l_message = XmlReader.toString((Element) p_node);
			writeLog("forceSystemDown", l_message, (short) 10);

			l_force.parse(l_message);
			ipAddress = this.clusteringManager.getMyIP();
			if (ipAddress.equals(l_force.getHostAddress())
					&& this.clusteringManager.getFrameworkID().equals(l_force.getFrameworkID())
					&& this.clusteringManager.getMemberID().equals(l_force.getMemberID())) {
				this.clusteringManager.close();
				System.exit(1);
			} else {
				l_force.setError("Requested host address is not correct");
				writeLog("forceSystemDown", "Requested host address is not correct", (short) 10);
			}
		} catch (Exception e) {
			l_force.setError(e.getMessage());
		}

		return l_force.ToReplyString();
	}

	private void systemDown() {
		// Active side's last step: waits one second, closes the clustering manager, stops the
		// system connectivity, waits the configured switch-over time, and exits with status 1.
		// Failures in the first two steps are ignored so the exit is still reached.
		System.out.println("[" + new Date() + "] " + "Switch Over is finished.");
		writeLog("systemDown", "Switch Over is finished. ", (short) 10);

		try {
			Thread.sleep(1000);
			System.out.println("Switch Over Manager is going down.");
			this.clusteringManager.close();
			System.out.println("Switch Over Manager was down.");
		} catch (Exception e) {
		}
		
		try {
			this.systemConnectivity.stop();
		} catch (Exception e) {
		}

		try {
			System.out.println("The system is shutting down. Please wait.....");
			SystemConfig l_config = PeakPerformanceConfig.getInstance().getSystemConfig();
			Thread.sleep(l_config.getSwitchoverWaitTime());
		} catch (InterruptedException e) {
			writeLog("systemDown", StringHandler.getStackTrace(e), (short) 10);
		}

		System.exit(1);
	}

	public void initialize() {
		// Startup order: loggers, monitoring, database check, ordinary then unit connectivities,
		// application frameworks, workflow, interface providers, applications, then service start.
		// Both framework fields must be set beforehand, and initializeConnectivity must precede
		// initializeExclusiveConnectivity because it replaces the connectors map.
		this.initializeLogger();
		this.initializeMonitoringManager();
		this.initializeDAS();
		this.initializeConnectivity(applicationFramework);
		this.initializeExclusiveConnectivity(unitApplicationFramework);
		this.initializeApplicationFramework();
		this.initializeWorkflowManager();
		new GenericInterfaceProviderInitializer().initialize();
		this.initializeApplicationManager();
		this.intializeService();
	}

	private void initializeWorkflowManager() {
		// Workflow code is read from the directory named by WORKFLOWPATH in the system config,
		// using the configuration's debug mode.
		String l_workflowDir = PeakPerformanceConfig.getInstance().getSystemConfig()
				.get("WORKFLOWPATH");
		ICodeProvider l_codeProvider = new DiskCodeProvider(l_workflowDir);

		WorkflowManager mgr = WorkflowManager.getInstance();
		mgr.initialize(l_codeProvider, PeakPerformanceConfig.getInstance().getDebugMode());
	}

	public void initializeXmlMapping() {
		// When XML mapping is enabled it loads the mapping file; a missing file name raises
		// ConfigNotFoundException, which is logged along with any other failure, and the mapping
		// is then not applied.
		PeakPerformanceConfig l_config = PeakPerformanceConfig.getInstance();
		String l_fileName = null;

		try {
			if (l_config.getXmlMapping().isMode()) {
				l_fileName = l_config.getXmlMapping().getFileName();
				if (l_fileName == null || "".equals(l_fileName)) {
					throw new ConfigNotFoundException("SYSTEM.XMLMAPPING.FILE");
				}
				XmlReader.loadXmlMappingConfig(l_config.getXmlMapping().getFileName());
			}
		} catch (Exception e) {
			writeLog("initializeXmlMapping", "XmlMapping is not applied(fileName=" + l_fileName + ").\n"
					+ StringHandler.getStackTrace(e), (short) 10);
		}
	}

	public void initializePerformanceMode() {
		// Requires initializeMonitoringManager to have run first.
		this.monitoringManager.initializePerformanceMode();
	}

	/**
	 * <pre>
	 * Initialize System Connectivity
	 * </pre>
	 * 
	 */
	public void initializeSystemConnectivity(){
		// Does nothing when the system connectivity type is empty. Bus type TIB or CSS selects a
		// built-in class and any other bus type uses the type as the class name. The connectivity
		// is wired to applicationFramework, initialized and started at once; any failure is
		// printed and logged.
		PeakPerformanceConfig l_ppConfig = PeakPerformanceConfig.getInstance();
		ConnectivityConfig l_conConfing = null;
		
		l_conConfing = l_ppConfig.getSystemConfig().getSystemConnectivityConfig();
		
		String l_busType = null;
		String l_className = null;

		try {
			if ( l_conConfing.getType() != null && !l_conConfing.getType().equals("")){
				l_busType = l_conConfing.getBusType();
				if(l_busType.equals("TIB")){
					l_className = "PrireDex.PeakPerformance.Connectivity.SystemConnectivity.TIBSystemConnectivity";
				}else if(l_busType.equals("CSS")){
					l_className = "PrireDex.PeakPerformance.Connectivity.SystemConnectivity.CSSSystemConnectivity";
				}else{
					l_className = l_conConfing.getType();
				}
				
				if ( l_className != null && !l_className.equals("")) {
					
					this.systemConnectivity = (AbstractSystemConnectivity)Class.forName(l_className).newInstance();
					
					writeLog("initializeSystemConnectivity", "Connectivity for " + l_conConfing.getName() + " was instaniated.", (short) 10);
					
					this.systemConnectivity.setName(l_conConfing.getName()) ;
					this.systemConnectivity.setApplicationFramework(this.applicationFramework);
					this.systemConnectivity.setLoggerName(l_conConfing.getLogger());
					this.systemConnectivity.initialize(l_conConfing.getCustomConfig());
					
					writeLog("initializeSystemConnectivity", "SystemConnectivity for " + l_conConfing.getName() + " was initialized.", (short) 10);
					
					this.systemConnectivity.start();
					
					writeLog("initializeSystemConnectivity", "SystemConnectivity for " + l_conConfing.getName() + " was started.", (short) 10);
				}else{
					writeLog("initializeSystemConnectivity", "SystemConnectivity " + l_conConfing.getName() + " is not initialized ", (short) 10);
				}	
			}
		} catch (Exception e) {
			e.printStackTrace(System.out);
			writeLog("initializeSystemConnectivity", "SystemConnectivity " + l_conConfing.getName() + " is not initialized ", (short) 10);
		}
		
	}
	
	
	/**
	 * <pre>
	 * Make sure to use a Database  
	 * </pre>
	 * 
	 */
	public void initializeDAS() {
		// Creates a DAS2 instance and closes it straight away; a constructor failure is swallowed,
		// so startup continues either way.
		DAS2 l_das = null;
		try {
			l_das = new DAS2();

		} catch (Exception e) {

		} finally {
			if (l_das != null) {
				l_das.close();
			}
		}
	}

	/**
	 * initialize application frameworks
	 */
	private void initializeApplicationFramework() {
		// Both frameworks are initialized with an empty string, then InnerQueue is given the
		// ordinary framework; a missing framework field throws here.
		this.applicationFramework.initialize("");
		this.unitApplicationFramework.initialize("");

		InnerQueue.getInstance().setApplicationFramework(this.applicationFramework);
	}

	public IApplicationFramework getApplicationFramework() {
		return applicationFramework;
	}

	/**
	 * Must be called before initialize(), which hands this framework to connectivities, the
	 * scheduler and InnerQueue.
	 */
	public void setApplicationFramework(IApplicationFramework framework) {
		applicationFramework = framework;
	}

	public void setLoggerName(String p_loggerName) {
		loggerName = p_loggerName;
	}

	@Override
	public ApplicationDispatcher getApplicationDispatcher() {
		return this.appDispatcher;
	}

	@Override
	public SystemDispatcher getSystemDispatcher() {
		return this.systemDispatcher;
	}

	@Override
	public MonitorDispatcher getMonitorDispatcher() {
		return this.monitorDispatcher;
	}

	@Override
	public String getFailoverNetworkInfo() {
		// Network details of the standby as reported by the clustering manager.
		return this.clusteringManager.getStandbyNetworkInfo();
	}

	@Override
	public String getFailoverStandbyStatus() {
		// RUNNING when the clustering manager reports a ready standby, otherwise STOPPED.
		String l_status = "STOPPED";
		if (this.clusteringManager.getReadyStandBy()) {
			l_status = "RUNNING";
		}
		return l_status;
	}

	// /////////////////////////////////////////
	// getters setters

	@Override
	public String getRole() {
		return role;
	}

	@Override
	public void setRole(String p_role) {
		// Besides storing the role that execute(String) compares message targets against, it
		// notifies FrameworkManagerService.
		this.role = p_role;
		
		FrameworkManagerService.getInstance().setFrameworkRole();
	}

	@Override
	boolean getRequestedSync() {
		// Reflects the sync flag of the last accepted SystemDown request.
		return this.requestedSync;
	}

	@Override
	String getFrameworkQueueSize() {
		// When the framework's size text has no semicolon, the single element gets one appended;
		// text with semicolons is returned unchanged. For example "Q=3" becomes "Q=3;" and
		// "A=1;B=2" stays as it is.
		String l_queueSize = null;
		StringBuilder l_result = new StringBuilder();

		l_queueSize = this.applicationFramework.getQueueSize();
		if (l_queueSize != null && l_queueSize.indexOf(";") == -1) {
			String[] l_frameworkQueue = l_queueSize.split(";");

			for (int i = 0; i < l_frameworkQueue.length; i++) {
				l_result.append(l_frameworkQueue[i]);
				l_result.append(";");
			}
		} else {
			l_result.append(l_queueSize);
		}

		return l_result.toString();
	}

	@Override
	String[] getConnectivityList() {
		// Copies the key names under the map lock and returns a snapshot; a failure is logged and
		// returns null.
		String[] l_result = null;
		synchronized (this.connectors) {
			try {
				l_result = new String[this.connectors.size()];
				this.connectors.keySet().toArray(l_result);
			} catch (Exception e) {
				writeLog("getConnectivityList", StringHandler.getStackTrace(e), (short) 10);
			}
		}
		return l_result;
	}

	String getConnectivityQueueSize() {

		// Builds a report of every connectivity's queues. For example C1 reporting "q1=2;q2=0"
		// adds "C1:", "q1=2", "q2=0" and a blank line, while C2 reporting "5" adds "C2=5";
		// connectivities whose size is null are left out.
		StringBuilder l_result = new StringBuilder();
		String[] l_keyNames = null;

		try {
			if (this.connectors != null) {
				l_keyNames = CollectionHelper.getKeyNames(this.connectors);

				if (l_keyNames != null) {
					String l_queueSize = null;
					for (int i = 0; i < l_keyNames.length; i++) {
						l_queueSize = getConnectivityQueueSize(l_keyNames[i]);

						if (l_queueSize != null) {
							if (l_queueSize.indexOf(';') != -1) {
								l_result.append(l_keyNames[i] + ":\n");

								String[] l_conQueueSize = l_queueSize.split(";");
								if (l_conQueueSize != null) {
									for (int j = 0; j < l_conQueueSize.length; j++) {
										l_result.append(l_conQueueSize[j]);
										l_result.append("\n");
									}
								} else {
									l_result.append(l_keyNames[i] + "=" + l_queueSize);
								}
							} else {
								l_result.append(l_keyNames[i] + "=" + l_queueSize);
							}

							l_result.append('\n');
						}
					}
				}
			}
		} catch (Exception e) {
			writeLog("getConnectivityQueueSize", StringHandler.getStackTrace(e), (short) 10);
		}

		return l_result.toString();
	}

	@Override
	String getConnectivityQueueSize(String p_name) {
		// Null when the name is not loaded or the connectivity is detached from its framework,
		// which checkConnectivity treats as drained.
		AbstractConnectivity l_connectivity = null;
		String l_result = null;

		if (this.connectors != null) {
			l_connectivity = (AbstractConnectivity) this.connectors.get(p_name);
			if (l_connectivity != null) {
				if (l_connectivity.checkApplicationFramework()) {
					l_result = l_connectivity.getQueueSize();
				}
			}
		}
		return l_result;
	}

	@Override
	String[] getApplicationNameList() {
		// Names come straight from the application dispatcher.
		return this.appDispatcher.getApplicationNames();
	}

	String getApplicationQueueSize() {
		// Builds an application queue report. For example A reporting "q1=1;q2=0" adds "A:q1=1",
		// then "q2=0", each followed by a newline, while B reporting "3" adds "B=3" with no
		// separator after it; failures are swallowed.
		int l_size = 0;

		ApplicationContainer l_appContainer = null;
		String l_queueSize = null;
		String[] l_appNames;
		String[] l_appQueueSize = null;

		StringBuilder l_result = new StringBuilder();

		if (this.appDispatcher != null) {
			try {
				l_appNames = this.appDispatcher.getApplicationNames();

				if (l_appNames != null) {
					l_size = l_appNames.length;
					for (int i = 0; i < l_size; i++) {
						l_appContainer = this.appDispatcher.getApplicationContainer(l_appNames[i]);
						l_queueSize = l_appContainer.getQueueSize();
						if (l_queueSize != null) {
							if (l_queueSize.indexOf(';') != -1) {
								l_result.append(l_appNames[i] + ":");

								l_appQueueSize = l_queueSize.split(";");
								for (int j = 0; j < l_appQueueSize.length; j++) {
									l_result.append(l_appQueueSize[j]);
									l_result.append("\n");
								}
							} else {
								l_result.append(l_appContainer.getName() + "=" + l_queueSize);
							}
						}
					}
				}
			} catch (Exception e) {
			}
		}

		return l_result.toString();
	}

	@Override
	String getApplicationQueueSize(String p_name) {
		// The dispatcher's per-application size text is what parseQueueNames splits during
		// hand-off.
		return this.appDispatcher.getApplicationQueueSize(p_name);
	}

	@Override
	String getApplicationQueueSize(String p_name, String p_uniqueName) {
		// Size of one unique instance's queue; TCheckApplication polls this to decide whether an
		// entry is drained.
		return this.appDispatcher.getApplicationQueueSize(p_name, p_uniqueName);
	}

	String getApplicationPoolSize() {
		// One "name=size;" line per application using the cached pool size; a failure is logged
		// and the report built so far is returned.
		int l_size = 0;

		ApplicationContainer l_appContainer = null;
		String[] l_appNames;

		StringBuilder l_result = new StringBuilder();

		if (this.appDispatcher != null) {
			try {
				l_appNames = this.appDispatcher.getApplicationNames();

				if (l_appNames != null) {
					l_size = l_appNames.length;
					for (int i = 0; i < l_size; i++) {
						l_appContainer = this.appDispatcher.getApplicationContainer(l_appNames[i]);
						l_result.append(l_appContainer.getName() + "=" + l_appContainer.getCachedPoolSize() + ";\n");
					}
				}

			} catch (Exception e) {
				writeLog("getApplicationPoolSize", StringHandler.getStackTrace(e), (short) 10);
			}
		}

		return l_result.toString();
	}

	@Override
	String getApplicationPoolSize(String p_name) {
		ApplicationContainer l_appContainer = null;
		String l_result = "0";

		if (this.appDispatcher != null) {
			try {
				l_appContainer = this.appDispatcher.getApplicationContainer(p_name);
				l_result = String.valueOf(l_appContainer.getCachedPoolSize());
			} catch (Exception e) {
				writeLog("getApplicationPoolSize", StringHandler.getStackTrace(e), (short) 10);
			}
		}

		return l_result;
	}

	@Override
	String getFrameworkThreadCount() {

		// Thread count text comes straight from the application framework.
		return this.applicationFramework.getThreadSize();
	}

	String getConnectivityThreadCount() {
		// One "name=count;" entry per loaded connectivity.
		StringBuilder l_result = new StringBuilder();
		String[] l_conNames = this.getConnectivityList();

		for (int i = 0; i < l_conNames.length; i++) {
			l_result.append(l_conNames[i]);
			l_result.append("=");
			l_result.append(this.getConnectivityThreadCount(l_conNames[i]));
			l_result.append(";");
		}
		return l_result.toString();
	}

	@Override
	String getConnectivityThreadCount(String p_name) {
		// "0" when the name is not loaded.
		String l_result = "0";
		AbstractConnectivity l_connectivity = (AbstractConnectivity) this.connectors.get(p_name);

		if (l_connectivity != null) {
			l_result = l_connectivity.getThreadCount();
		}

		return l_result;
	}

	String getApplicationThreadCount() {
		// One "name=count;" entry per application, using value-only counts.
		StringBuilder l_result = new StringBuilder();
		String[] l_appNames = this.appDispatcher.getApplicationNames();
		for (int i = 0; i < l_appNames.length; i++) {
			l_result.append(l_appNames[i]);
			l_result.append("=");
			l_result.append(this.getApplicationThreadCount(l_appNames[i], true));
			l_result.append(";");
		}
		return l_result.toString();
	}

	@Override
	String getApplicationThreadCount(String p_name, boolean p_valueOnly) {
		// Empty string for an unknown application; with p_valueOnly false the count is prefixed by
		// "name=".
		String l_result = "";
		ApplicationContainer l_application = this.appDispatcher.getApplicationContainer(p_name);
		if (l_application != null) {
			if (p_valueOnly) {
				l_result = l_application.getThreadSize();
			} else {
				l_result = p_name + "=" + l_application.getThreadSize();
			}
		}
		return l_result;
	}

	@Override
	String getApplicationThreadState(String p_name, boolean p_valueOnly) {
		// Same shape as the thread count, with a trailing semicolon added when not value-only.
		String l_result = "";
		ApplicationContainer l_application = this.appDispatcher.getApplicationContainer(p_name);
		if (l_application != null) {
			if (p_valueOnly) {
				l_result = l_application.getThreadState();
			} else {
				l_result = p_name + "=" + l_application.getThreadState() + ";";
			}
		}
		return l_result;
	}

	public String getApplicationState(boolean p_isValueOnly) {
		// One "name:status" line per application.
		String[] l_arrList = this.appDispatcher.getApplicationNames();
		StringBuilder l_sb = new StringBuilder();

		ApplicationContainer l_application = null;
		for (int i = 0; i < l_arrList.length; i++) {
			l_application = this.appDispatcher.getApplicationContainer(l_arrList[i]);
			l_sb.append(l_arrList[i] + ":" + l_application.getStatus(p_isValueOnly) + "\n");
		}

		return l_sb.toString();
	}

	@Override
	public String getApplicationState(String p_name, boolean p_isValueOnly) {
		// Expects a loaded application name, since the container is used without a null check.
		ApplicationContainer l_application = this.appDispatcher.getApplicationContainer(p_name);
		String l_retVal = l_application.getStatus(p_isValueOnly);

		return l_retVal;
	}

	@Override
	public String getApplicationState(String p_name, String p_uniqueName, boolean p_isValueOnly) {
		// Status of one unique instance; likewise expects a loaded application name.
		ApplicationContainer l_application = this.appDispatcher.getApplicationContainer(p_name);
		String l_retVal = l_application.getStatus(p_uniqueName, p_isValueOnly);

		return l_retVal;
	}

	private String applySwitchOverConfig(org.w3c.dom.Node p_node) {
		// Cuts the first config element after the Clustering tag out of the file configuration
		// text and hands it to the clustering manager; if the tags are missing, the resulting
		// exception is recorded in the reply.
		String l_result = null;
		PeakPerformanceConfig l_config = null;
		ApplySwitchOverConfig l_applyConfig = new ApplySwitchOverConfig();

		int l_start = -1;
		int l_end = -1;

		String p_config = null;

		try {
			l_config = PeakPerformanceConfig.getInstance();
			String l_fileConfig = l_config.getFileConfig();

			l_start = l_fileConfig.indexOf("<Clustering");
			l_start = l_fileConfig.indexOf("<config>", l_start);
			// The end index includes the closing tag, so the extracted text runs from its opening
			// config tag through its closing config tag.
			l_end = l_fileConfig.indexOf("</config>", l_start) + "</config>".length();

			p_config = l_fileConfig.substring(l_start, l_end);

			this.clusteringManager.refreshConfig(p_config);
		} catch (Exception e) {
			l_applyConfig.setError(e.getMessage());
		}

		l_result = l_applyConfig.ToReplyString();
		return l_result;
	}

	public boolean isTakeOverReply() {
		// True while the timeout thread runs or no takeover is in progress; false once
		// processSystemDown ended the timer or a timeout fired.
		return this.timeOutCheck;
	}

	private void cancelTakeOver(org.w3c.dom.Node p_node) {
		// Handles CANCELSWITCHOVER: clears the pending reply, stops all connectivities, switches
		// the framework service back to the standby role, and resets the flags so a later
		// switch-over can start again.
		this.isSwitchOverReply = false;
		// System Out
		System.out.println("[" + new Date() + "]" + "Switch Over is canceled.");
		writeLog("cancelTakeOver", "SwitchOver Cancel : StandBy switch Over is canceled.", (short) 10);
		LogExecuter.getInstance().write(LogExecuter.getInstance().getDefaultLoggerName(),
				"cancelTakeOver.........SwitchOver Cancel : StandBy switch Over is canceled.", (short) 10);

		// stop connectivity
		this.stopConnectivity();
		System.out.println("SwitchOver Cancel : Connectivities are stopped.");
		writeLog("cancelTakeOver", "SwitchOver Cancel : StandBy connectivities are stopped.", (short) 10);
		LogExecuter.getInstance().write(LogExecuter.getInstance().getDefaultLoggerName(),
				"cancelTakeOver ...SwitchOver Cancel : StandBy connectivities are stopped.", (short) 10);

		FrameworkManagerService.getInstance().setFrameworkStandbyRole();
		this.appManagerActive = false;
		this.requestedShutDown = false;
		this.timeOutCheck = true;
	}

	@Override
	public boolean isSwitchOverReply() {
		// True between sending SystemTakeOver and either a cancel or the timeout.
		return this.isSwitchOverReply;
	}

	@Override
	public AbstractSystemConnectivity getSystemConnectivity() {
		return systemConnectivity;
	}

	@Override
	public boolean forceSystemDown(String p_serviceName, String p_modelName){
		
		// Asks the clustering manager whether a standby is ready for the given service and model;
		// if so it logs, waits three seconds and exits with status -1, so the method only returns,
		// with false, when no standby is ready.
		boolean l_isForceSystemDown = false;
		String l_logMessage = null;
		
		l_isForceSystemDown = this.clusteringManager.getReadyStandBy(p_serviceName, p_modelName);
		if(l_isForceSystemDown){
			l_logMessage = "AppName : "+p_serviceName+", ModelName : "+p_modelName+" =>Request ForceSystemDown And Success!!";
			
			this.writeLog("forceSystemDown", l_logMessage, (short) 10);
			System.out.println("INFO : "+l_logMessage);
			
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				this.writeLog("TRequestTimeCheck", StringHandler.getStackTrace(e), (short) 10);
			}
			
			System.exit(-1);
		}else{
			l_logMessage = "AppName : "+p_serviceName+", ModelName : "+p_modelName+" =>Request ForceSystemDown But Fail!!";
			System.out.println("INFO : "+l_logMessage);
			
			l_isForceSystemDown = false;
		}
		
		return l_isForceSystemDown;
	}
	
	@Override
	public short getClusteringMode(){
		// Value comes from the clustering manager; initialization paths branch on it.
		return this.clusteringManager.getClusteringMode();
	}

	public IApplicationFramework getUnitApplicationFramework() {
		return unitApplicationFramework;
	}

	public void setUnitApplicationFramework(IApplicationFramework unitApplicationFramework) {
		this.unitApplicationFramework = unitApplicationFramework;
	}

	@Override
	public String getFrameworkID(){
		// Read from the FID system property, not from the clustering manager.
		return System.getProperty("FID");
	}
	
	@Override
	public String getMemeberID(){
		// Read from the MID system property.
		return System.getProperty("MID");
	}
	
	@Override
	public HashMap<String, VersionInfo> getVersionInfo() {
		// Returns a new map holding the monitoring manager's version entries, so callers changing
		// it do not alter that map.
		return new HashMap<String, VersionInfo>(this.monitoringManager.getVersionInfo());
	}
	
	@Override
	public void sendPerformance(String p_clientSubject, String p_performance) {
		
	}

	@Override
	public HashMap<String, Object> getApplicationPerformance() {
		// Maps each application name to the performance map its container reports.
		ApplicationContainer l_appContainer  = null;
		String[] l_appNames = this.appDispatcher.getApplicationNames();
		
		
		HashMap<String, Object> l_appPerformance = new HashMap<String, Object>();	
		
		for (int i = 0; i < l_appNames.length; i++) {
			HashMap<String, Object> l_performance = null;
			
			l_appContainer = this.appDispatcher.getApplicationContainer(l_appNames[i]);
			l_performance = l_appContainer.getApplicationPerformance();
			
			l_appPerformance.put(l_appNames[i], l_performance);
		}
		
		return l_appPerformance;
	}

	@Override
	public HashMap<String, ConnectivityPerformance> getConnectivityPerformance(){
		// Only connectivities that report performance are included, and null is returned instead
		// of an empty map when none do.
		String[] l_conNames = this.getConnectivityList();
		AbstractConnectivity l_con = null;
		HashMap<String, ConnectivityPerformance> l_conPerformances = new HashMap<String, ConnectivityPerformance>();
		
		for (int i = 0; i < l_conNames.length; i++) {
			ConnectivityPerformance l_conPerformance = null;
			
			String l_conName = l_conNames[i];
			l_con  = this.getConnectivity(l_conName);
			
			
			l_conPerformance = l_con.getConnectivityPerformance();
			if(l_conPerformance != null){
				l_conPerformances.put(l_conName, l_conPerformance);
			}
		}
		
		if(l_conPerformances.size() == 0){
			return null;
		}
		
		return l_conPerformances;
	}

	@Override
	public String getServerIP(){
		// Address as known to the clustering manager, the same one takeover and force-down
		// requests are checked against.
		return this.clusteringManager.getMyIP();
	}
}
