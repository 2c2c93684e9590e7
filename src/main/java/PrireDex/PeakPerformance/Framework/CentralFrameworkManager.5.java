package PrireDex.PeakPerformance.Framework;
import PrireDex.PeakPerformance.ContextService.DataParsingService;
import PrireDex.PeakPerformance.Exception.PeakPerformanceException;
import PrireDex.PeakPerformance.FWG.Connectivity.FWGSocketSender;
import PrireDex.PeakPerformance.FWG.FWGManager;
import PrireDex.PeakPerformance.FWG.Message.FWGMessage;
import PrireDex.PeakPerformance.Framework.Application.ApplicationContainer;
import PrireDex.PeakPerformance.Framework.Application.ApplicationDispatcher;
import PrireDex.PeakPerformance.Framework.Config.LoggerConfig;
import PrireDex.PeakPerformance.Framework.Config.PeakPerformanceConfig;
import PrireDex.PeakPerformance.Framework.Config.SystemConfig;
import PrireDex.PeakPerformance.Message.Scheduler;
import PrireDex.PeakPerformance.SystemMessage.API.ClearApplicationQueue;
import PrireDex.PeakPerformance.SystemMessage.API.CompleteAppManager;
import PrireDex.PeakPerformance.SystemMessage.API.CompleteTakeOver;
import PrireDex.PeakPerformance.SystemMessage.API.MaintenanceLogger;
import PrireDex.PeakPerformance.SystemMessage.API.RefreshThread;
import PrireDex.PeakPerformance.SystemMessage.API.StartAppManager;
import PrireDex.PeakPerformance.SystemMessage.API.SystemTakeOver;
import PrireDex.PeakPerformance.Utility.DateHandler;
import PrireDex.PeakPerformance.Utility.Logger.LogExecuter;
import PrireDex.PeakPerformance.Utility.StringHandler;
import PrireDex.PeakPerformance.Utility.Xml.XmlReader;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import org.w3c.dom.Node;

public class CentralFrameworkManager extends AbstractControlManager
{
	private ClusteringManager clusteringManager = null;

	private LogExecuter log = LogExecuter.getInstance();

	private IApplicationFramework applicationFramework = null;

	private XmlReader xmlReader = new XmlReader();
	private ApplicationDispatcher appDispatcher = null;
	private boolean requestedShutDown = false;
	private Object lockObj = new Object();

	private boolean isSwitchOverReply = false;
	private Scheduler scheduler = null;
	private String swtichoverStartTime = "-1";
	private FWGManager fwgManager = null;

	private DataParsingService dataParsingService = null;
	private boolean enabledContextService = true;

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

		return l_errMessage;
	}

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

			for (int i = 0; i < l_names.length; i++)
			{
				l_error = "";
				l_action = l_maintLogger.getAction(l_names[i]);

				if (l_action != null)
				{
					l_action = l_action.toUpperCase().trim();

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
				this.openLogProcess(p_logName);
				l_result = "OPEN";
				break;
			}

			case 120:
			{
				this.closeLogProcess(p_logName);
				l_result = "CLOSED";
				break;
			}
			case 130:
			{
				this.refreshLogProcess(p_logName);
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

		p_result.setLength(0);
		p_result.append(l_result);

		return l_errMessage;
	}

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

		l_result = l_completeTakeOver.ToReplyString();

		this.writeLog("processCompleteTakeOver", l_result, (short) 20);

		this.clusteringManager.execute(l_result);
		this.clusteringManager.completeTakeOver();
		this.isSwitchOverReply = false;
		this.clusteringManager.setStartTimer("RESET");
		if(this.clusteringManager.getClusteringMode() == 20)
			this.scheduler.startScheduler();
		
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

	private void replyReadyToTakeOver()
	{
		SystemTakeOver l_takeOver = new SystemTakeOver();

		l_takeOver.setSource("ACTIVE");
		this.clusteringManager.execute(l_takeOver.ToReplyString());
	}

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
		this.writeLogConsole("processSystemDown", "Connectivities stop start.", (short) 10);
		this.stopConnectivity();
		this.writeLogConsole("processSystemDown", "Connectivities are stopped.", (short) 10);
		this.checkConnectivity();

		this.writeLogConsole("processSystemDown", "Connectivities are clear.", (short) 10);

		try
		{
			Thread.sleep(100);
		}
		catch (Exception e)
		{
		}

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
		this.checkApplicationManager(isStopOnly);
		this.writeLogConsole("processSystemDown", "Applications are clear.", (short) 10);
	}

}
