package PrireDex.PeakPerformance.Utility.Thread;

/**
 * Creates the workers of a WorkerThreadPool and reports on them for monitoring.
 */
public interface IWorkerFactory
{
	/**
	 * WorkerThreadPool calls this under its own lock and starts the returned worker on a new
	 * Thread itself, so the factory must not start it.
	 */
	public IWorkerThread createNewWorkerThread(WorkerThreadPool p_pool, IWorkerService p_service);

	public void setUsingKey(boolean p_usingKey);

	public void setName(String p_name);

	public int getCachedPoolSize();

	public String getQueueSize();

	public String getCurrentThreadSize();

	public String getThreadState();
}
