package PrireDex.PeakPerformance.Utility.Thread;

import java.util.Map;

/**
 * A worker of a WorkerThreadPool: runs on its own thread, waits for an item, and (when setReturn(true))
 * gives itself back to the pool with addWorkerThread after each item.
 */
public interface IWorkerThread extends Runnable
{
	public enum WorkerThreadState
	{
		NON_ACTIVE, WAITING, WORKING
	}

	public String getName();

	/** Waits until the worker thread waits for its first item. */
	public boolean isReady();

	/**
	 * The pool sets this only after isReady() has returned. Until then the worker does not give
	 * itself back.
	 */
	public void setReturn(boolean p_isReturn);

	public WorkerThreadState getThreadState();

	/**
	 * WorkerThreadPool.close calls this outside the pool's lock, after the worker is already out
	 * of the pool's lists.
	 */
	public void stop();

	public boolean hasQueueItem(Object p_item);

	/** Performance data gathered since the last call, by thread name. */
	public Map<String, Object> getPerformance();
}
