package PrireDex.PeakPerformance.Framework;

import PrireDex.PeakPerformance.API.RequiredContextService;
import PrireDex.PeakPerformance.Application.ClusteringRepository;
import PrireDex.PeakPerformance.Connectivity.AbstractConnectivity;
import PrireDex.PeakPerformance.Connectivity.AbstractSystemConnectivity;
import PrireDex.PeakPerformance.ContextService.ApplicationService;
import PrireDex.PeakPerformance.ContextService.DataParsingService;
import PrireDex.PeakPerformance.ContextService.ServiceDispatcher;
import PrireDex.PeakPerformance.Exception.PeakPerformanceException;
import PrireDex.PeakPerformance.FWG.FWGManager;
import PrireDex.PeakPerformance.Framework.Application.ApplicationDispatcher;
import PrireDex.PeakPerformance.Framework.Config.ConnectivityConfig;
import PrireDex.PeakPerformance.Framework.Config.PeakPerformanceConfig;
import PrireDex.PeakPerformance.Message.Scheduler;
import PrireDex.PeakPerformance.Utility.Collections.CollectionHelper;
import PrireDex.PeakPerformance.Utility.Logger.LogExecuter;
import PrireDex.PeakPerformance.Utility.StringHandler;
import PrireDex.PeakPerformance.Utility.Xml.XmlReader;

import java.io.FileNotFoundException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CentralFrameworkManager extends AbstractControlManager {
	private static CentralFrameworkManager centralFrameworkManager = null;

	private static final short DEFAULT_METHOD_KEY = 0;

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

	private static final short REQUEST_SYNC_KEY = 21;
	private static final short DO_SYNC_KEY = 22;
	private static final short CANCEL_TAKEOVER_KEY = 33;
	private static final short REFRESH_CONTEXT_SERVICE_KEY = 41;

	private static final short OPEN_CONFIG_KEY = 101;
	private static final short CHECKOUT_CONFIG_KEY = 102;
	private static final short CHECKIN_CONFIG_KEY = 103;
	private static final short CANCEL_CHECKOUT_KEY = 104;
	private static final short APPLY_CONFIG_KEY = 105;
	private static final short MAINT_APP_KEY = 121;
	private static final short MAINT_CONN_KEY = 131;

	private static final short MAINT_LOGGER_KEY = 141;
	private static final short RELOAD_LOGGER_KEY = 100;

	private static final short LOAD_KEY = 10;
	private static final short UNLOAD_KEY = 20;
	private static final short START_KEY = 30;
	private static final short STOP_KEY = 40;
	private static final short OPEN_KEY = 110;
	private static final short CLOSE_KEY = 120;
	private static final short REFRESH_KEY = 130;

	private static final short REFRESH_CONFIG_KEY = 106;

	public static final short REFRESH_CONFIG_DATA_LOGGER = 1061;
	public static final short REFRESH_CONFIG_DATA_EQUIPMENT = 1062;
	public static final short REFRESH_CONFIG_DATA_MONITORING = 1063;
	public static final short REFRESH_CONFIG_DATA_SCHEDULER = 1064;
	public static final short REFRESH_CONFIG_DATA_PERFORMANCE = 1065;
	public static final short REFRESH_CONFIG_DATA_FWG = 1066;

	private static final short CLEAR_APPLICATION_QUEUE_KEY = 210;
	private static final short REFRESH_THREAD_KEY = 211;

	private static final short APPLY_SWITCHOVER_CONFIG_KEY = 310;
	private static final short CHECK_STANDBY_ALIVE_KEY = 320;
	private static final short SWITCHOVER_KEY = 401;

	private static final short REFRESH_MONITOR_INFO_KEY = 402;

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
	private static final String CHECK_STANDBY_ALIVE_PRI = "CHECKSTANBYALIVE";
	public static final String FORCE_SYSTEM_DOWN_REASON_ID_STOP_ONLY = "STOP_ONLY";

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

	private ClusteringManager clusteringManager = null;
	private HashMap<String, AbstractConnectivity> connectors = null;
	private AbstractSystemConnectivity systemConnectivity = null;
	private LogExecuter log = LogExecuter.getInstance();
	private IApplicationFramework applicationFramework = null;
	private MonitoringManager monitoringManager = null;
	private String role = "ACTIVE";
	private boolean appManagerActive = false;
	private XmlReader xmlReader = new XmlReader();

	private String loggerName = null;

	private ApplicationDispatcher appDispatcher = null;
	private SystemDispatcher systemDispatcher = null;
	private MonitorDispatcher monitorDispatcher = null;
	private HashMap<String, Short> listMethod = null;
	private HashMap<String, Short> listCommand = null;

	private boolean requestedShutDown = false;
	private boolean requestedSync = false;
	private String myAddress = null;
	private Object lockObj = new Object();
	private ClusteringRepository appMessage = ClusteringRepository.getInstance();
	private List<String> syncAppList = null;
	private List<RequiredContextService.ServiceType> syncServiceList = null;
	private boolean isSwitchOverReply = false;
	private Scheduler scheduler = null;
	private boolean isRoleOver = false;
	private String swtichoverStartTime = "-1";
	private FWGManager fwgManager = null;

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
	private boolean enabledContextService = true;

	public static final float JAVA_CLASS_VERSION_6 = 50.0f;
	public static final float JAVA_CLASS_VERSION_7 = 51.0f;
	public static final float JAVA_CLASS_VERSION_8 = 52.0f;
	public static final float JAVA_CLASS_VERSION_9 = 53.0f;
	public static final float JAVA_CLASS_VERSION_10 = 54.0f;
	public static final float JAVA_CLASS_VERSION_11 = 55.0f;
	public static final float JAVA_CLASS_VERSION_CURRENT = Float.parseFloat(System.getProperty("java.class.version"));

	private CentralFrameworkManager() {
		applicationService = new ApplicationService();

		appDispatcher = new ApplicationDispatcher();
		writeLog("CentralFrameworkManager", "Application Dispatcher was instanctiated.", (short) 10);

		systemDispatcher = new SystemDispatcher(1);
		writeLog("CentralFrameworkManager", "System Dispatcher was instanctiated.", (short) 10);

		monitorDispatcher = new MonitorDispatcher(1);
		writeLog("CentralFrameworkManager", "Monitor Dispatcher was instanctiated.", (short) 10);

		enabledContextService = "Y"
				.equals(PeakPerformanceConfig.getInstance().getProperty("SYSTEM.CONTEXT_SERVICE.ENABLE"));

		if (enabledContextService) {
			serviceDispatcher.initialize(applicationService);
			dataParsingService = new DataParsingService(systemDispatcher, applicationService, serviceDispatcher,
					appDispatcher);
		}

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
			myAddress = InetAddress.getLocalHost().getHostAddress();
			myAddress.toString();
		} catch (Exception e) {}
	}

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

	private void doApplicationLastSync(String p_name, String p_uniqueName) {
		try {
			appDispatcher.getApplicationContainer(p_name).doLastSync(p_uniqueName);
		} catch (Throwable e) {
			writeLog("doApplicationLastSync", StringHandler.getStackTrace(e), (short) 10);
		}
	}

	private void doServiceLastSync(RequiredContextService.ServiceType p_serviceType, String p_uniqueName) {
		try {
			serviceDispatcher.getService(p_serviceType).doLastSync(p_uniqueName);
		} catch (Throwable e) {
			writeLog("doApplicationLastSync", StringHandler.getStackTrace(e), (short) 10);
		}
	}

	private void doServiceLastSync(String p_uniqueName) {
		try {
			// Context Service Last Sync (Data Parsing Service)
			dataParsingService.doLastSync(p_uniqueName);
		} catch (Throwable e) {
			writeLog("doApplicationLastSync", StringHandler.getStackTrace(e), (short) 10);
		}
	}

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
				con = connectors.get(l_conName);
				if (con == null) {
					l_typeInfo = p_conInfo.getTypeInfo();
					l_conType = p_conInfo.getType();

					if (l_typeInfo == null || l_typeInfo.equals("")) {
						writeLog("initializeConnectivity", "conType ='" + l_conType + "'", (short) 10);
						con = (AbstractConnectivity) Class.forName(l_conType).newInstance();
					} else {
						con = loadConnectivity(l_conType, l_typeInfo);
					}

					writeLog("initializeConnectivity", "Connectivity for " + p_conInfo.getName() + " was instaniated.",
							(short) 10);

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

	private AbstractConnectivity loadConnectivity(String p_className, String p_fileName) throws FileNotFoundException,
			ClassNotFoundException, Exception {
		AbstractConnectivity l_conn = null;
		ComponentLoader l_loader = null;
		l_loader = new ComponentLoader(p_className, p_fileName);
		l_loader.init();
		l_conn = (AbstractConnectivity) l_loader.getComponent();

		return l_conn;
	}

	@Override
	public AbstractConnectivity getConnectivity(String p_name) {
		return connectors.get(p_name);
	}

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

	public void startConnectivity(String p_name) throws PeakPerformanceException {
		AbstractConnectivity con = null;
		try {
			con = connectors.get(p_name);
			if (con != null) {
				if (con.getStatus() == 40) {
					writeLogConsole("startConnectivity", "Starting Connectivity >" + p_name, (short) 10);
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
			}
		} catch (PeakPerformanceException e) {
			throw e;
		} catch (Exception e) {
			writeLog("startConnectivity", StringHandler.getStackTrace(e), (short) 10);
			throw new PeakPerformanceException(PeakPerformanceException.UNDEFINED_ERROR_CODE, e.getMessage());
		}
	}

}
