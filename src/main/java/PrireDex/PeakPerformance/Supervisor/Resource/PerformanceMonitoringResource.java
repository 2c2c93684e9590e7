/*
 * Holder for performance-monitoring state: a thread reference, a string-to-string map and a lock
 * object. None of its methods synchronize; callers sharing the map can coordinate through the
 * object from getLockObject. The constructor starts with no thread, an empty map and a new lock.
 */
package PrireDex.PeakPerformance.Supervisor.Resource;

import java.util.HashMap;

public class PerformanceMonitoringResource
{
	private Thread checkMonitoringTime;
	private HashMap<String, String> performanceMonitoring;
	private Object lockObject;

	public PerformanceMonitoringResource()
	{
		checkMonitoringTime = null;
		performanceMonitoring = new HashMap<String, String>();
		lockObject = new Object();
	}

	public Thread getCheckMonitoringTime()
	{
		return checkMonitoringTime;
	}

	public void setCheckMonitoringTime(Thread p_checkMonitoringTime)
	{
		checkMonitoringTime = p_checkMonitoringTime;
	}

	public HashMap<String, String> getPerformanceMonitoring()
	{
		return performanceMonitoring;
	}

	public void setPerformanceMonitoring(HashMap<String, String> p_performanceMonitoring)
	{
		performanceMonitoring = p_performanceMonitoring;
	}

	public Object getLockObject()
	{
		return lockObject;
	}

	public void setLockObject(Object p_lockObject)
	{
		lockObject = p_lockObject;
	}
}
