package PrireDex.PeakPerformance.Framework;
import PrireDex.PeakPerformance.Application.ClusteringRepository;
import PrireDex.PeakPerformance.Connectivity.AbstractConnectivity;
import PrireDex.PeakPerformance.ContextService.DataParsingService;
import PrireDex.PeakPerformance.Exception.ConfigNotFoundException;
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
import PrireDex.PeakPerformance.SystemMessage.API.ActiveChange;
import PrireDex.PeakPerformance.SystemMessage.API.DoSync;
import PrireDex.PeakPerformance.Utility.Collections.CollectionHelper;
import PrireDex.PeakPerformance.Utility.DateHandler;
import PrireDex.PeakPerformance.Utility.Logger.LogExecuter;
import PrireDex.PeakPerformance.Utility.StringHandler;
import PrireDex.PeakPerformance.Utility.Xml.XmlReader;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CentralFrameworkManager extends AbstractControlManager {

	private ClusteringManager clusteringManager				= null;

	private HashMap<String, AbstractConnectivity> connectors = null;
	
	private LogExecuter log 								= LogExecuter.getInstance();
	private IApplicationFramework applicationFramework 		= null;
	private MonitoringManager monitoringManager 			= null;
	
	private boolean appManagerActive						= false;

	private ApplicationDispatcher appDispatcher			= null;
	private SystemDispatcher systemDispatcher 				= null;
	private MonitorDispatcher monitorDispatcher 			= null;
	
	private ClusteringRepository appMessage 				= ClusteringRepository.getInstance();
	
	private boolean isSwitchOverReply 						= false;

	private Scheduler scheduler									= null;
	
	private FWGManager fwgManager								= null;

	private DataParsingService dataParsingService				= null;
	
	  private boolean enabledContextService						= true;
	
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
			}
		}
		catch(Exception e)
		{
			this.writeLog(functionName, "connectivity Name is " + p_name + "\n" + StringHandler.getStackTrace(e), (short) 10);
		}
	}
	
	public void initializeApplicationManager()
	{
		this.appDispatcher.initialize(ISystemManager.FRAMEWORK_TYPE.CENTRAL);
	}
	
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
	
	private void startApplicationManager()
	{
		this.appDispatcher.startApplicationManager();
	}
	
	private void startApplicationManagerByStandBy()
	{
		this.appDispatcher.startApplicationManagerByStandBy();
	}
	
	public void startApplicationManager(String p_name) throws PeakPerformanceException
	{
		this.appDispatcher.startApplicationManager(p_name);
	}
	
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
	
	private void requestSync(String p_appName, String p_queueName, String p_data)
	{
		DoSync doSync = new DoSync();
		
		doSync.setApplicationName(p_appName);
		doSync.setQueueID(p_queueName);
		doSync.setSyncData(p_data);
		doSync.setTarget("STANDBY");
		
		this.clusteringManager.execute(doSync.ToString());
	}
	
	private void doSync(String p_appName, String p_queueName, String p_data)
	{
		this.appMessage.setSyncData(p_appName,p_queueName,p_data);
		if(p_data!=null)
		{
			this.writeLog("doSync", p_appName + ":" + p_queueName + ":size=" + p_data.length(), (short) 10);
		}
	}
	
	private void reloadLogger()
	{
		final String functionName = "reloadLogger";
		
		PeakPerformanceConfig l_config = PeakPerformanceConfig.getInstance();
		
		try
		{
			LoggerConfig[] logConfig = l_config.getLoggerConfig();
			if(logConfig != null)
			{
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

	public void initializeMonitoringManager()
	{
		this.monitoringManager = MonitoringManager.getInstance();
		
		this.systemDispatcher.initialize(ISystemManager.FRAMEWORK_TYPE.CENTRAL);
		this.monitorDispatcher.initialize(ISystemManager.FRAMEWORK_TYPE.CENTRAL);
	}

	public void initializeActive()
	{
		final String functionName   = "initializeActive";

		String startTypeStr			= "INIT";
		String l_configInitTimeText	= DateHandler.getDateString(new Date(PeakPerformanceConfig.getInstance().getConfigInitTime()),"yyyy-MM-dd HH:mm:ss.SSS");
		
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
		
		ICustomInitializer customer = this.initalizeCustomInitialization();
		
		this.scheduler = Scheduler.getInstance();
		
		this.scheduler.initialize(this.applicationFramework);
		if(enabledContextService) this.scheduler.setDataParsingService(dataParsingService);
		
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
		this.clusteringManager.setStartTimer("RESET");
		
		this.scheduler.startScheduler();
		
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
	
	public String initializeActiveByNewFailover(Node p_node)
	{
		final String functionName 	= "initializeActiveByNewFailover";
		
		ActiveChange l_active 		= new ActiveChange();
		
		try
		{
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

			this.clusteringManager.setRole("ACTIVE");
			
			this.writeLogConsole("initializeActiveByFailover", "<<<<<<<<Framework is now ACTIVE.", (short) 10);
			
			ICustomInitializer customer = this.initalizeCustomInitialization();
			
			this.isSwitchOverReply = false;
			this.clusteringManager.setStartTimer("RESET");
			
			this.scheduler = Scheduler.getInstance();
			this.scheduler.initialize(this.applicationFramework);
			if(enabledContextService) this.scheduler.setDataParsingService(dataParsingService);
			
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
			l_active.setError(e.getMessage());
		}
		
		return l_active.ToReplyString();
	}
	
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
	
	public void initializeStandBy()
	{
		final String functionName = "initializeStandBy";
		
		final String startTypeStr = "INIT";
		
		String l_configInitTime = DateHandler.getDateString(new Date(PeakPerformanceConfig.getInstance().getConfigInitTime()),"yyyy-MM-dd HH:mm:ss.SSS");
		
		this.writeLogConsole(functionName, "<<<<<<<<Framework is now STAND-BY.", (short) 10);
		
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
	
	public void initializeClusteringManager()
	{
		final String functionName 	= "initializeClusteringManager";
		SystemConfig l_config 		= PeakPerformanceConfig.getInstance().getSystemConfig();
		
		String l_type 		= null;
		
		this.clusteringManager = new ClusteringManager();
		
		l_type = l_config.getClusteringType();
		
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
		
		FWGManager.getInstance().setClusteringManager(clusteringManager);
	}
	
}
