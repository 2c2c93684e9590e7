package PrireDex.PeakPerformance.Framework;
import PrireDex.PeakPerformance.API.RequiredContextService;
import PrireDex.PeakPerformance.Connectivity.AbstractConnectivity;
import PrireDex.PeakPerformance.Connectivity.AbstractSystemConnectivity;
import PrireDex.PeakPerformance.ContextService.ApplicationService;
import PrireDex.PeakPerformance.ContextService.DataParsingService;
import PrireDex.PeakPerformance.ContextService.ServiceDispatcher;
import PrireDex.PeakPerformance.DAS2.DBHandler.DAS2;
import PrireDex.PeakPerformance.DatabaseSupport.QueryManager;
import PrireDex.PeakPerformance.Exception.ConfigNotFoundException;
import PrireDex.PeakPerformance.FWG.FWGManager;
import PrireDex.PeakPerformance.Framework.Application.ApplicationContainer;
import PrireDex.PeakPerformance.Framework.Application.ApplicationDispatcher;
import PrireDex.PeakPerformance.Framework.Config.ConnectivityConfig;
import PrireDex.PeakPerformance.Framework.Config.PeakPerformanceConfig;
import PrireDex.PeakPerformance.Framework.Config.SystemConfig;
import PrireDex.PeakPerformance.Framework.Workflow.ICodeProvider;
import PrireDex.PeakPerformance.Framework.Workflow.OracleCodeProvider;
import PrireDex.PeakPerformance.Framework.Workflow.WorkflowManager;
import PrireDex.PeakPerformance.Message.InnerQueue;
import PrireDex.PeakPerformance.SystemMessage.API.ForceSystemDown;
import PrireDex.PeakPerformance.Utility.Collections.CollectionHelper;
import PrireDex.PeakPerformance.Utility.DateHandler;
import PrireDex.PeakPerformance.Utility.Logger.LogExecuter;
import PrireDex.PeakPerformance.Utility.StringHandler;
import PrireDex.PeakPerformance.Utility.Xml.XmlReader;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CentralFrameworkManager extends AbstractControlManager {
	private  ClusteringManager      clusteringManager = null;
	private  HashMap<String, AbstractConnectivity>  connectors        = null;
	private  AbstractSystemConnectivity       systemConnectivity = null;

	private  IApplicationFramework applicationFramework      = null;
	
	private  MonitoringManager monitoringManager = null;
	private  String role   = "ACTIVE";
	
	private  String loggerName       = null;

	private  ApplicationDispatcher appDispatcher = null;
	private  SystemDispatcher systemDispatcher = null;
	private  MonitorDispatcher monitorDispatcher = null;
	
	private  boolean requestedSync = false;
	
	private DataParsingService dataParsingService = null;	
	private ServiceDispatcher serviceDispatcher = ServiceDispatcher.getInstance();
	private ApplicationService applicationService = null;
	
	private boolean enabledContextService = true;
	
	/**
	 * ForceSystemDown process.
	 * @param p_node
	 * @return
	 */
	private String forceSystemDown(Node p_node) { 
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
				if (l_force.isWait()) {
					writeLogConsole("forceSystemDown", "Please wait...", (short) 10);
					
					if("STOP_ONLY".equals(l_force.getReasonId())){
						this.processSystemDown(true);
					} else {
						this.processSystemDown(false);
					}
				}
				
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
	
	private void updateFrameworkStatus( String dbStatus ){
		DAS2 das = null;
		
		String job = "CENTRAL_UPDATE_FW_STATUS";		
		try {
			das = new DAS2( PeakPerformanceConfig.getInstance().getSystemConfig().getDasName() );
			// UPDATE_FRAMEWORK_STATUS
			String query = QueryManager.getInstance().getUpdateFrameworkStatus();
			
			ArrayList<Object> column = new ArrayList<Object>();
			ArrayList<Object> type   = new ArrayList<Object>();
			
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
		System.out.println("[" + DateHandler.getDateTimeString() + "] Switchover is finished.");
		writeLog("systemDown", "Switchover is finished. ", (short) 10);
		try {					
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
		initializeFWGManager();
		initializeMonitoringManager();
		initializeXmlMapping();
		initializeSystemConnectivity();
		if (enabledContextService) {
			initializeConnectivity(dataParsingService);
		}
		else {
			initializeConnectivity(applicationFramework);
		}		
		initializeApplicationFramework();
		initializeWorkflowManager();
		initializeApplicationManager();
		
		verifyApplicatioinLibrary();
		
		initializeClusteringManager();
		initializeFWGManagerSecond();
	}
	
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
	   monitoringManager.initializePerformanceMode();
   }

   /**
    * Initialize System Connectivity
    */
   public void initializeSystemConnectivity() {
   		PeakPerformanceConfig l_ppConfig = PeakPerformanceConfig.getInstance();
   		ConnectivityConfig    l_conConfing = null;
   		l_conConfing = l_ppConfig.getSystemConfig().getSystemConnectivityConfig();
   		String l_busType = null;
   		String l_className = null;
   		
   		try
		{
   			l_busType = l_conConfing.getBusType();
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
	   applicationFramework.initialize("");
	   if(enabledContextService) {
		   applicationService.initialize(null);		   
		   serviceDispatcher.containerInitialize();
		   dataParsingService.initialize(null);		   
		   InnerQueue.getInstance().setDataParsingService(dataParsingService);
		   InnerQueue.getInstance().setServiceDispatcher(serviceDispatcher);
	   }	   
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
	    	    	    		l_result.append(l_keyNames[i] + "=0");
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
}
