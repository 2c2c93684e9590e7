/*
 * A lazily created singleton that reads IDs and timing settings from PeakPerformanceConfig and an
 * FWGConfig. It then drives two daemon timers: one runs FWGModelingManager every modelingInterval
 * ms, and the other runs FWGAliveStatusSender every ppmonInterval ms. The expected order is
 * initialize, then initializeSecond; refresh, restartModeling, stopModeling and close later cancel
 * or replace the timers. setModelingInfo decides whether to create, reconnect or shut down the
 * socket handler, based on useYn and whether the modeling information changed.
 */
package PrireDex.PeakPerformance.FWG;

import PrireDex.PeakPerformance.FWG.Common.FWGAliveStatusSender;
import PrireDex.PeakPerformance.FWG.Common.FWGModelingManager;
import PrireDex.PeakPerformance.FWG.Config.FWGModelingInfo;
import PrireDex.PeakPerformance.FWG.Connectivity.FWGSocketHandler;
import PrireDex.PeakPerformance.FWG.Connectivity.FWGStreamController;
import PrireDex.PeakPerformance.Framework.ClusteringManager;
import PrireDex.PeakPerformance.Framework.Config.FWGConfig;
import PrireDex.PeakPerformance.Framework.Config.PeakPerformanceConfig;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.StringHandler;

import java.util.Timer;

public class FWGManager {
	private String sid = null;
	private String setID = null;
	private String frameworkID = null;
	private String memberID = null;
	
	/**
	 * This flag gates whether timers start and whether setModelingInfo opens a socket handler.
	 */
	private boolean useYn = false;
	
	/**
	 * Stays -1 until initialize runs; here it is only stored and exposed through a getter.
	 */
	private long wfCheckInterval = -1;
	private long wfWarnExetime = -1;
	/**
	 * Used until initialize replaces it with the monitor setting converted to milliseconds.
	 */
	private long ppmonInterval = 20000; // Default 20second

	private Timer timerModeling = null;
	private Timer timerAliveStatus = null;
	private FWGModelingInfo modelingInfo = null;
	private FWGSocketHandler socketHandler = null;

	/**
	 * Must be positive when the timers are scheduled, because Timer rejects a non-positive period
	 * with IllegalArgumentException.
	 */
	private long modelingInterval = 0L;
	
	private ClusteringManager clusteringManager = null;
	
	private FWGManager() {
	}
	
	/**
	 * The holder class is initialized by the JVM on the first getInstance call, which builds the
	 * single instance exactly once.
	 */
	private static class Instance{
		final static FWGManager INSTANCE = new FWGManager();
	}
	
	public static FWGManager getInstance(){
		return Instance.INSTANCE;
	}
	
	public void initialize(FWGConfig config){
		setID = PeakPerformanceConfig.getInstance().getFrameworkSetID();
		frameworkID = PeakPerformanceConfig.getInstance().getFrameworkID();
		memberID = PeakPerformanceConfig.getInstance().getMemberID();
		// For example, setID A, frameworkID B and memberID C give the sid "A.B.C".
		sid = setID + "." + frameworkID + "." + memberID;
		
		wfCheckInterval = config.getWfCheckInterval();
		wfWarnExetime = config.getWfWarnExetime();
		modelingInterval = config.getModelingInterval();
		// The monitor value is multiplied by 1000L, so 20 becomes 20000 ms, using long arithmetic.
		ppmonInterval = PeakPerformanceConfig.getInstance().getMonitorConfig().getPpMonInterval() * 1000L;
		
		if(config.isUseYn()){
			useYn = true;
		}
		else{
			useYn = false;
			Trace.writeLog(FWGManager.class.getSimpleName(), "initialize", "FWGManager standby. Because SYSTEM.FWG.USE_YN is N.", (short) 10);
		}
		
		Trace.writeLog(FWGManager.class.getSimpleName(), "initialize", "FWG Configuration = " + config.toString(), (short) 10);
	}
	
	/**
	 * When useYn is false, this only logs. Both timers are daemon threads and run first with no
	 * delay. A scheduling failure is logged, and any timer already started keeps running.
	 */
	public void initializeSecond(){
		if(useYn){
			try{
				timerModeling = new Timer(FWGModelingManager.class.getSimpleName(), true);
				timerModeling.scheduleAtFixedRate(new FWGModelingManager(this), 0, modelingInterval);
				
				timerAliveStatus = new Timer(FWGAliveStatusSender.class.getSimpleName(), true);
				timerAliveStatus.scheduleAtFixedRate(new FWGAliveStatusSender(), 0, ppmonInterval);
				
				Trace.writeLog(FWGManager.class.getSimpleName(), "initializeSecond", "Initialized. Modeling interval : " + modelingInterval + "ms", (short) 10);
			}
			catch (Exception e){
				Trace.writeLog(FWGManager.class.getSimpleName(), "initializeSecond", "Initialize failed!\n" + StringHandler.getStackTrace(e), (short) 10);
			}
		}

		Trace.writeLog(FWGManager.class.getSimpleName(), "initializeSecond", "Finish.", (short) 10);
	}
	
	public void refresh(){
		try
		{
			// The interval settings are read again here, but ppmonInterval is not, so the alive
			// sender keeps the value from initialize or setPpmonInterval.
			FWGConfig config = PeakPerformanceConfig.getInstance().getSystemConfig().getFWGConfig();
			Trace.writeLog(FWGManager.class.getSimpleName(), "refresh", "Refresh FWG configuration. Config : " + ((config != null) ? config.toString() : "null"), (short) 10);
			
			if(config != null){
				wfCheckInterval = config.getWfCheckInterval();
				wfWarnExetime = config.getWfWarnExetime();
				modelingInterval = config.getModelingInterval();
			}
			
			if(config != null && socketHandler != null){
				socketHandler.refreshConfig();
			}
			
			// The cancel calls are wrapped because the timers are still null if they were never
			// scheduled. A cancelled Timer cannot be reused, so fresh instances are created below.
			try{timerModeling.cancel();}catch(Exception e){}
			try{timerAliveStatus.cancel();}catch(Exception e){}
			
			// A null config is handled like a disabled one, so everything is torn down.
			if(config != null && config.isUseYn()){
				// The log says REFRESH when the feature was already on and START when it was off.
				if(useYn == true){
					Trace.writeLogConsole(FWGManager.class.getSimpleName(), "refresh", "FWGManager REFRESH by configuration.", (short) 10);
				}
				else{
					Trace.writeLogConsole(FWGManager.class.getSimpleName(), "refresh", "FWGManager START by configuration.", (short) 10);
				}
				
				useYn = true;

				timerModeling = new Timer(FWGModelingManager.class.getSimpleName(), true);
				timerModeling.scheduleAtFixedRate(new FWGModelingManager(this), 0, modelingInterval);
				
				timerAliveStatus = new Timer(FWGAliveStatusSender.class.getSimpleName(), true);
				timerAliveStatus.scheduleAtFixedRate(new FWGAliveStatusSender(), 0, ppmonInterval);
			}
			else{
				if(useYn == true){
					Trace.writeLogConsole(FWGManager.class.getSimpleName(), "refresh", "FWGManager STOP by configuration.", (short) 10);
				}
				
				useYn = false;

				// The handler is closed and its dispatch stopped only while it is still open; the
				// handler object itself is kept.
				if(socketHandler != null && !socketHandler.isClosed()){
					socketHandler.close();
					socketHandler.dispatchStop();
				}
				
				FWGStreamController.getInstance().stopDispatch();
				
				// Clearing this means the next valid setModelingInfo sees no previous information
				// and so reconnects the kept handler.
				modelingInfo = null;
			}
			Trace.writeLog(FWGManager.class.getSimpleName(), "refresh", "FWGManager refresh complete.", (short) 10);
		}
		catch(Exception e)
		{
			Trace.writeLog(FWGManager.class.getSimpleName(), "refresh", "FWGManager refresh failed. Exception : " + StringHandler.getStackTrace(e), (short) 10);
		}
	}
	
	/**
	 * Performs the same teardown as the disabled branch of refresh, but leaves useYn unchanged.
	 */
	public void close(){
		try
		{
			Trace.writeLog(FWGManager.class.getSimpleName(), "close", "Close FWG", (short) 10);

			try{timerModeling.cancel();}catch(Exception e){}
			try{timerAliveStatus.cancel();}catch(Exception e){}
			
			if(socketHandler != null && !socketHandler.isClosed()){
				socketHandler.close();
				socketHandler.dispatchStop();
			}
			FWGStreamController.getInstance().stopDispatch();
			
			modelingInfo = null;

			Trace.writeLog(FWGManager.class.getSimpleName(), "close", "FWGManager close complete.", (short) 10);
		}
		catch(Exception e)
		{
			Trace.writeLog(FWGManager.class.getSimpleName(), "close", "FWGManager close failed. Exception : " + StringHandler.getStackTrace(e), (short) 10);
		}
	}
	
	/**
	 * Only the modeling timer stops; the alive status sender keeps running.
	 */
	public void stopModeling(){
		try{timerModeling.cancel();}catch(Exception e){}

		Trace.writeLog(FWGManager.class.getSimpleName(), "stopModeling", "Modeling stopped.", (short) 10);
	}
	
	/**
	 * Closes any socket handler, cancels both timers and schedules them again, with the alive
	 * sender starting immediately.
	 */
	public void restartModeling(boolean isDelayed){
		Trace.writeLogConsole(FWGManager.class.getSimpleName(), "restartModeling", "restart modeling.",  (short) 10);
		if(socketHandler != null){
			socketHandler.close();
		}
		
		try{timerModeling.cancel();}catch(Exception e){}
		try{timerAliveStatus.cancel();}catch(Exception e){}

		// For example, with modelingInterval 60000 the first modeling run waits 60000 ms if
		// isDelayed is true and 2000 ms if it is false.
		long delayedInterval = 2000L;
		
		if(isDelayed){
			delayedInterval = modelingInterval;
		}
		
		timerModeling = new Timer(FWGModelingManager.class.getSimpleName(), true);
		timerModeling.scheduleAtFixedRate(new FWGModelingManager(this), delayedInterval, modelingInterval);
		
		timerAliveStatus = new Timer(FWGAliveStatusSender.class.getSimpleName(), true);
		timerAliveStatus.scheduleAtFixedRate(new FWGAliveStatusSender(), 0, ppmonInterval);
	}
	
	public boolean isUseYn() {
		return useYn;
	}

	public FWGModelingInfo getModelingInfo() {
		return modelingInfo;
	}

	/**
	 * A null argument is logged and changes nothing. Otherwise the new information is stored
	 * first, while the old value is kept for comparison. An update is logged only when the new
	 * information differs.
	 */
	public void setModelingInfo(FWGModelingInfo modelingInfo) {
		if(modelingInfo != null){
			if(this.modelingInfo == null || !this.modelingInfo.equalTo(modelingInfo)){
				Trace.writeLog(FWGManager.class.getSimpleName(), "setModelingInfo", "Modeling information update = " + modelingInfo.toString(), (short) 10);
			}
			
			FWGModelingInfo previousInfo = this.modelingInfo;
			this.modelingInfo = modelingInfo;
			
			// With no handler yet, a handler is created and initialized only while useYn is true;
			// otherwise nothing happens.
			if(socketHandler == null && modelingInfo.isValid()){
				if(useYn == true){
					Trace.writeLogConsole(FWGManager.class.getSimpleName(), "setModelingInfo", "FWG feature is on.", (short) 10);
					socketHandler = new FWGSocketHandler(modelingInfo);
					socketHandler.initialize();
				}
			}
			else if(socketHandler != null && modelingInfo.isValid()){
				// When the feature is off, the existing handler receives the information and is
				// then closed and its dispatch stopped, along with the stream controller.
				if(useYn == false){
					Trace.writeLogConsole(FWGManager.class.getSimpleName(), "setModelingInfo", "FWG feature is off.", (short) 10);
					
					socketHandler.setModelingInfo(modelingInfo);
					socketHandler.close();
					socketHandler.dispatchStop();
					
					FWGStreamController.getInstance().stopDispatch();
				}
				else if(!socketHandler.isAvailable() || previousInfo == null || !previousInfo.equalTo(modelingInfo)){
					Trace.writeLogConsole(FWGManager.class.getSimpleName(), "setModelingInfo", "FWG feature is reconnect.", (short) 10);
					socketHandler.setModelingInfo(modelingInfo);
					socketHandler.reconnect();
				}
			}
			else{
				// Invalid information is still stored above; only the socket handling is skipped.
				Trace.writeLog(FWGManager.class.getSimpleName(), "setModelingInfo", "SocketConnectivity handling canceled. Modeling information invalid = " + modelingInfo.toString(), (short) 10);
			}
		}
		else{
			Trace.writeLog(FWGManager.class.getSimpleName(), "setModelingInfo", "setModelingInfo canceled. Modeling information is not exist.", (short) 10);
		}
	}
	public String getSid() {
		return sid;
	}

	public String getSetID() {
		return setID;
	}

	public String getFrameworkID() {
		return frameworkID;
	}

	public String getMemberID() {
		return memberID;
	}

	public long getWfCheckInterval() {
		return wfCheckInterval;
	}

	public long getWfWarnExetime() {
		return wfWarnExetime;
	}

	public long getPpmonInterval() {
		return ppmonInterval;
	}

	/**
	 * Timers that are already scheduled keep their period; the new value applies only to timers
	 * created after this call.
	 */
	public void setPpmonInterval(long ppmonInterval) {
		this.ppmonInterval = ppmonInterval;
	}

	public ClusteringManager getClusteringManager() {
		return clusteringManager;
	}

	public void setClusteringManager(ClusteringManager clusteringManager) {
		this.clusteringManager = clusteringManager;
	}
}
