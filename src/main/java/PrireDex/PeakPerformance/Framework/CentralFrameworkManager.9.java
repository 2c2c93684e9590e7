package PrireDex.PeakPerformance.Framework;

import PrireDex.PeakPerformance.Application.ClusteringRepository;
import PrireDex.PeakPerformance.Application.IApplicationFactory;
import PrireDex.PeakPerformance.Application.IInterfaceProvider;
import PrireDex.PeakPerformance.Application.IModelProvider;
import PrireDex.PeakPerformance.Application.IWorkflowController;
import PrireDex.PeakPerformance.Connectivity.AbstractSystemConnectivity;
import PrireDex.PeakPerformance.Framework.Application.AbstractWorkerFactory;
import PrireDex.PeakPerformance.Framework.Application.ApplicationContainer;
import PrireDex.PeakPerformance.Framework.Application.ApplicationDispatcher;
import PrireDex.PeakPerformance.Framework.Application.IModelProviderContainer;
import PrireDex.PeakPerformance.Framework.Config.ApplicationConfig;
import PrireDex.PeakPerformance.Framework.Config.PeakPerformanceConfig;
import PrireDex.PeakPerformance.Message.AbstractMessageHandler;
import PrireDex.PeakPerformance.Message.IMessageHandler;
import PrireDex.PeakPerformance.SystemMessage.API.DoSync;
import PrireDex.PeakPerformance.SystemMessage.API.StandbyChange;
import PrireDex.PeakPerformance.Utility.DateHandler;
import PrireDex.PeakPerformance.Utility.StringHandler;
import PrireDex.PeakPerformance.Utility.Thread.IWorkerFactory;
import PrireDex.PeakPerformance.Utility.Thread.ThreadStart;
import PrireDex.PeakPerformance.Utility.Xml.XmlReader;
import PrireDex.PeakPerformance.Utility.Xml.XmlTextWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CentralFrameworkManager extends AbstractControlManager
{
    private ClusteringManager               clusteringManager       = null;
    private AbstractSystemConnectivity      systemConnectivity      = null;
    
    private String                          role                    = "ACTIVE";
    private boolean                         appManagerActive        = false;
    private ApplicationDispatcher           appDispatcher           = null;

    private boolean                         requestedShutDown       = false;
    private ClusteringRepository            appMessage              = ClusteringRepository.getInstance();
    
    private List<String>                    syncAppList             = null;

    private boolean                         isSwitchOverReply       = false;
    private boolean                         isRoleOver              = false;
    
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
        
        appDispatcher.setSyncData(l_appcationName, l_target, l_syncData);
    }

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

            if (l_idLength < 0 || l_idLength > p_data.length - 9)
                return;

            l_byteId = new byte[l_idLength];
            System.arraycopy(p_data, 9, l_byteId, 0, l_byteId.length);

            int l_start = 9 + l_idLength;
            l_syncData = new byte[p_data.length - l_start];
            System.arraycopy(p_data, l_start, l_syncData, 0, p_data.length - l_start);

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

    private void doByteSync(String p_appName, String p_queueName, byte[] p_byteData)
    {
        appMessage.setSyncByteData(p_appName, p_queueName, p_byteData);

        if (p_byteData != null)
            writeLog("doByteSync", p_appName + ":" + p_queueName + ":size=" + p_byteData.length, (short) 10);
    }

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

    				if(l_applCont == null) {
    					writeLog("verifyApplicatioinLibrary", "Failed to verify. Application has not been loaded : " + appName, (short) 10);
    					mismatched ++;
    					continue;
    				}
    				
    				String l_workflowType = l_applConf.get("WORKFLOW_TYPE");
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
    				l_applFactory = getFieldByReflection(l_applCont, "applicatioFactory");
    				
    				// Compare both
    				if("CODE".equalsIgnoreCase(l_workflowType)){
	    				mismatched += checkType(appName, "FACTORY_TYPE", l_type, l_applFactory);
    				}
    				
    				IInterfaceProvider l_apiProvider = null;
    				l_apiProvider = getFieldByReflection(l_applFactory, "interfaceProvider");

    				if(l_apiProviderType != null && !l_apiProviderType.trim().equals("")){
    					mismatched += checkType(appName, "API_PROVIDER", l_apiProviderType, l_apiProvider);
    				}
    				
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
    				workerFactory = getMethodResultByReflection(messageHandler, "getWorkerFactory");
    				if("CUSTOM".equals(l_workflowComplexity))
    					mismatched += checkType(appName, "WORKFLOW_COMPLEXITY_TYPE", l_workflowComplexityType, workerFactory);
    				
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

    		if(mismatched > 0) {
    			writeLog("verifyApplicatioinLibrary", "Detected " + mismatched + " misloaded.", (short) 10);
    			writeLog("verifyApplicatioinLibrary", "System exits.", (short) 10);
    			System.exit(1);;
    		}else {
    			writeLog("verifyApplicatioinLibrary", "Verified.", (short) 10);
    		}
    		
    	}
    }
    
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
	
	private int checkType(String appName, String configName, String configTypeName, Object loadedType) {
		if(loadedType == null) {
			writeLog("verifyApplicatioinLibrary", "Mismatched - app:" + appName + "/configName:" + configName + "/configured:" + configTypeName + "/loaded:null", (short) 10);
			return 1;
		}
		String loadedTypeName = loadedType.getClass().getName();
		
		if(configTypeName.equals(loadedType.getClass().getName())) {
			writeLog("verifyApplicatioinLibrary", "Check - app:" + appName + "/configName:" + configName + "/configured:" + configTypeName + "/loaded:" + loadedTypeName, (short) 20);
			return 0;
		}else {
			writeLog("verifyApplicatioinLibrary", "Mismatched - app:" + appName + "/configName:" + configName + "/configured:" + configTypeName + "/loaded:" + loadedTypeName, (short) 10);
			return 1;
		}
	}
	
    
}
