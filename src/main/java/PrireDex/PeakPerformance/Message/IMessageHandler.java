/*
 * Contract for a named message handler that takes queue items through putMessage and runs them on
 * worker threads against applications. It reports queue, thread and status information as strings.
 * The lifecycle runs through initialize, start and stop, and per-name overloads act on a single
 * thread or queue.
 */
package PrireDex.PeakPerformance.Message;

import PrireDex.PeakPerformance.Application.AbstractPeakPerformanceApplication;
import PrireDex.PeakPerformance.Application.IApplicationManager;
import PrireDex.PeakPerformance.Connectivity.AbstractQueueItem;
import PrireDex.PeakPerformance.Exception.PeakPerformanceException;

import java.util.HashMap;

public interface IMessageHandler {

	public void setName(String p_name);
	
	public String getName();
	
	public int getCachedPoolSize();
	
	public String getQueueSize();
	
	/**
	 * ModelParallelMessageHandler ignores the name here and reports its single queue as
	 * "appName=count;".
	 */
	public String getQueueSize(String p_queueName);
	
	public int getThreadSize();
	
	public String getCurrentThreadSize();
	
	public void setThreadCount(int p_min, int p_max);
	
	public int getThreadMinCount();
	
	public int getThreadMaxCount();
	
	public String getThreadState();
	
	public void putMessage(AbstractQueueItem p_item);
	
	public void initialize(String config);
	
	public void setApplicationManager(IApplicationManager objAppMgr);
	
	public boolean isStopped();
	
	public AbstractPeakPerformanceApplication getApplication(String p_appId);
	
	public void setLoggerName(String p_name);
	
	public void start();
	
	public void start(String p_name);
	
	public void stop();
	
	public void stop(String p_name);
	
	public String getStatus();
	
	public String getStatus(String p_name);
	
	public void doLastSync(String p_name);
    
    /**
     * ModelParallelMessageHandler empties its one queue whatever name is given.
     */
    public void clearQueue(String p_queueName) throws PeakPerformanceException;
    
    public void refreshThread(String p_modelName) throws PeakPerformanceException;

    public void revokeWorkflow();
    
    public HashMap<String, Object> getApplicationPerformance();
    
	public void setSyncData(String p_method, String p_message);
}
