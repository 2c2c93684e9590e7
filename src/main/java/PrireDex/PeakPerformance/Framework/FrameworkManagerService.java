/*
 * Singleton facade through which application code reaches the current control manager for
 * connectivity, cluster role, sync requests and version data. The control manager is captured
 * once, when the class is initialized, so FrameworkManager.setFrameworkType must already have been
 * called. Sync requests reuse one RequestSync object under a lock: each call fills it, sends it
 * through the control manager and clears its payload. frameworkRole starts at ROLE_NOT_DEFINED and
 * changes only through setFrameworkRole or setFrameworkStandbyRole.
 */
package PrireDex.PeakPerformance.Framework;

import PrireDex.PeakPerformance.Connectivity.IConnectivity;
import PrireDex.PeakPerformance.Framework.Application.ApplicationDispatcher;
import PrireDex.PeakPerformance.Message.VersionInfo;
import PrireDex.PeakPerformance.SystemMessage.API.RequestSync;
import PrireDex.PeakPerformance.Trace;

import java.util.HashMap;

public class FrameworkManagerService {

	public static final int ROLE_ACTIVE = 0;
	public static final int ROLE_ACTIVE_SWITCH = 5;
	public static final int ROLE_STANDBY = 10;
	public static final int ROLE_STANDBY_SWITCH = 15;
	public static final int ROLE_NOT_DEFINED = -1;
	
	/**
	 * Created eagerly when the class is initialized, which is the moment the control manager is
	 * read.
	 */
	private static FrameworkManagerService service= new FrameworkManagerService();
	private AbstractControlManager controlManager = null;
	private RequestSync requestSync = new RequestSync();
	/**
	 * -1 is the same value as ROLE_NOT_DEFINED.
	 */
	private int frameworkRole = -1;
	/**
	 * Guards the shared requestSync object. Without it, concurrent callers could send one
	 * another's application name, queue ID or data.
	 */
	private Object lockObj = new Object();
	
	public static FrameworkManagerService getInstance(){return service;}
	
	private FrameworkManagerService(){
		controlManager = FrameworkManager.getInstance();
	}
	
	public IConnectivity getConnectivity(String p_name){
		return controlManager.getConnectivity(p_name);
	}
	
	public IConnectivity getSystemConnectivity(){
		return controlManager.getSystemConnectivity();
	}
	
	public void requestSync(String p_applicationName, String p_queueId, String p_data){
		// When the control manager reports that sync is not requested, the call returns without
		// sending or logging.
		if(controlManager.getRequestedSync()){
			synchronized(lockObj){
				
				requestSync.setTarget(ClusteringManager.ACTIVE);
				requestSync.setApplicationName(p_applicationName);
				requestSync.setQueueID(p_queueId);
				requestSync.setSyncData(p_data);
				
				// The request is always addressed to the ACTIVE role and sent in its string form.
				controlManager.execute(requestSync.ToString());
				
				// Only the payload length is logged, never the data itself.
				if(p_data!=null)
					writeLog("requestSync", p_applicationName +":"+p_queueId+":size="+p_data.length(),(short) 10);
				
				// Clears the payload so the shared object keeps no data between calls.
				requestSync.setSyncData(null);
			}
		}
	}
	
	
	/**
	 * STANDBY while the application manager is active maps to ROLE_STANDBY_SWITCH (15), and
	 * STANDBY otherwise maps to ROLE_STANDBY (10). Any other role, including null, maps to
	 * ROLE_ACTIVE (0).
	 */
	synchronized void setFrameworkRole(){
		String l_role = controlManager.getRole();
		if(ClusteringManager.STANDBY.equals(l_role)){
			if(controlManager.getApplicationManagegerActive()) frameworkRole = ROLE_STANDBY_SWITCH;
			else frameworkRole = ROLE_STANDBY;
		} else {
			frameworkRole = ROLE_ACTIVE;
		}
		
	}
	
	/**
	 * Sets ROLE_STANDBY directly, without consulting the control manager.
	 */
	void setFrameworkStandbyRole(){
		frameworkRole = ROLE_STANDBY;
	}
	
	public int getFrameworkRole(){
		return frameworkRole;
	}
	
	public boolean forceSystemDown(String p_serviceName, String p_modelName){
		
		boolean l_isForceSystemDwon = false;
		l_isForceSystemDwon  = controlManager.forceSystemDown(p_serviceName, p_modelName);
		
		return l_isForceSystemDwon;
	}
	
	private void writeLog(String p_functionName, String p_message, short p_mode){
		Trace.writeLog("FrameworkManagerService", p_functionName, p_message, p_mode);
	}
	
	public short getClusteringMode(){
		return controlManager.getClusteringMode();
	}
	
	public boolean isSwitchOverReply(){
		return controlManager.isSwitchOverReply();
	}
	
	public String getFrameworkID(){
		return controlManager.getFrameworkID();
	}
	
	public String getMemeberID(){
		return controlManager.getMemeberID();
	}

    public HashMap<String, VersionInfo> getVersionInfo() {
        return controlManager.getVersionInfo();
    }

    public ApplicationDispatcher getApplicationDispatcher() {
        return controlManager.getApplicationDispatcher();
    }

    public boolean isRoleOver() {
    	return controlManager.isRoleOver();
    }

    public void completedTakeOver() {
    	controlManager.completedTakeOver();
    			
    }
    
    /**
     * Byte-payload form of requestSync. It uses the same lock and target and is sent as bytes
     * through ToByte.
     */
    public void requestSync(String p_applicationName, String p_queueId, byte[] p_byteData){
		if(controlManager.getRequestedSync()){
			synchronized(lockObj)		{
				requestSync.setTarget(ClusteringManager.ACTIVE);
				requestSync.setApplicationName(p_applicationName);
				requestSync.setQueueID(p_queueId);
				requestSync.setSyncByteData(p_byteData);
				
				controlManager.execute(requestSync.ToByte());
				
				if(p_byteData!=null)
					writeLog("requestSync", p_applicationName +":"+p_queueId+":size="+p_byteData.length,(short) 10);
				
				requestSync.setSyncData(null);
				
			}
		}
	}
    
    public void requestDataSync(String p_appName, String p_target){
    	controlManager.requestDataSync(p_appName, p_target);
	}
    
	public void requestDataSync(String p_appName, String p_target, String p_syncData){
		controlManager.requestDataSync(p_appName, p_target, p_syncData);
	}
}
