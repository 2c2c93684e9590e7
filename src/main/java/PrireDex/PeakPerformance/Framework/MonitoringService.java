/*
 * Gives read-only access to monitoring figures by forwarding each call to the monitoring manager,
 * the process-time manager or the DAS2 pool, and adds no logic of its own.
 */
package PrireDex.PeakPerformance.Framework;

import PrireDex.PeakPerformance.DAS2.DBHandler.DAS2;

import java.util.Date;

public class MonitoringService {

	/**
	 * Created when the class is loaded, so both manager instances are fetched at that point. The
	 * constructor is public, so further instances can be made, and each one captures the managers
	 * on construction.
	 */
	private static MonitoringService monitoringService = new MonitoringService();

	private MonitoringManager monitoringManager = null;
	private ProcessTimeManager processTimeManager = null;

	public static MonitoringService getInstance() {
		return monitoringService;
	}

	public MonitoringService() {
		monitoringManager = MonitoringManager.getInstance();
		processTimeManager = ProcessTimeManager.getInstance();
	}

	public String getApplicationThreadSize(String p_appName) {
		return monitoringManager.getApplicationThreadSize(p_appName);
	}

	public String getApplicationQueueSize() {
		return monitoringManager.getApplicationQueueSize();
	}
	
	public String getApplicationQueueSize(String p_appName) {
		return monitoringManager.getApplicationQueueSize(p_appName);
	}
	
	public String getApplicationQueueSize(String p_appName, String p_queueName) {
		return monitoringManager.getApplicationQueueSize(p_appName, p_queueName);
	}

	public String getConnectivityQueueSize() {
		return monitoringManager.getConnectivityQueueSize();
	}
	public String getConnectivityQueueSize(String p_name) {
		return monitoringManager.getConnectivityQueueSize(p_name);
	}
	
	/**
	 * Returns null when no process-time record was ever created for the application name, because
	 * ProcessTimeManager gives no empty array in that case.
	 */
	public ProcessTimeManager.ProcessTimeInfo[] getProcessTimeInfo(String p_appName) {
		return processTimeManager.getProcessTimeInfo(p_appName);
	}

	public long getDiffDBActTime(){
		return monitoringManager.getDiffDBActTime();
	}
	
	public long getDiffMessageAliveTime(){
		return monitoringManager.getDiffMessageAliveTime();
	}
	public String getRole() {
		return monitoringManager.getRole();
	}

	public Date getDBActTime() {
		return monitoringManager.getDBActTime();
	}
	
	public Date getMessageAliveTime(){
		return monitoringManager.getMessageAliveTime();
	}
	
	public String getServerIP() {
		return monitoringManager.getServerIP();
	}
	
	/**
	 * Calls DAS2 directly rather than through a manager, and lets its exception reach the caller.
	 */
	public int getDAS2CurrentPooledConnectionCount( String p_dasName ) throws Exception{
	    
	    return DAS2.getCurrentPooledConnectionCount(p_dasName);
	    
	}
}
