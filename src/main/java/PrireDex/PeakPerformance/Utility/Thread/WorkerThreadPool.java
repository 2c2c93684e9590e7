package PrireDex.PeakPerformance.Utility.Thread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Pool of worker threads made by an IWorkerFactory. initialize() starts the minimum count; getWorkerThread() hands
 * out an idle worker, starts a new one while fewer than the maximum exist, and otherwise waits until a worker gives
 * itself back with addWorkerThread (null once the pool is closed).
 */
public class WorkerThreadPool
{
	private final IWorkerFactory factory;
	private final IWorkerService service;
	private final int minCount;
	private final int maxCount;
	private final List<IWorkerThread> created = new ArrayList<IWorkerThread>();
	/**
	 * Holds only workers that are also in created, each at most once. Idle workers are handed out
	 * oldest-returned first.
	 */
	private final LinkedList<IWorkerThread> available = new LinkedList<IWorkerThread>();
	private boolean closed = false;

	public WorkerThreadPool(IWorkerFactory p_factory, IWorkerService p_service, int p_minCount, int p_maxCount)
	{
		this.factory = p_factory;
		this.service = p_service;
		this.minCount = p_minCount;
		this.maxCount = p_maxCount;
	}

	public synchronized void initialize()
	{
		// A closed pool can be opened again. This refills it up to minCount, and does nothing
		// while that many already exist.
		closed = false;
		while (created.size() < minCount)
		{
			available.add(createWorker());
		}
	}

	// starts a worker and waits until it waits for its first item; from then on it returns itself after each item
	private IWorkerThread createWorker()
	{
		IWorkerThread l_worker = factory.createNewWorkerThread(this, service);
		Thread l_thread = new Thread(l_worker);
		l_thread.setName(l_worker.getName());
		l_thread.start();
		// This runs under the pool's lock, so the caller and other getWorkerThread callers wait
		// until the new thread waits for its first item. The worker's addWorkerThread cannot run
		// before created.add.
		l_worker.isReady();
		l_worker.setReturn(true);
		created.add(l_worker);
		return l_worker;
	}

	public synchronized IWorkerThread getWorkerThread()
	{
		try
		{
			// Waits only while no worker is idle and maxCount workers exist. With maxCount 0 or
			// less, new workers are never made and callers wait for a returned worker.
			while (!closed && available.isEmpty() && created.size() >= maxCount)
			{
				wait();
			}
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
			// An interrupt gives null, as a closed pool does. The interrupt flag is kept.
			return null;
		}
		if (closed)
		{
			return null;
		}
		if (!available.isEmpty())
		{
			return available.removeFirst();
		}
		return createWorker();
	}

	/**
	 * A worker calls this after each item once setReturn(true) is set. Unknown workers and a
	 * second return of the same worker are ignored, so a worker is never handed out twice.
	 */
	public synchronized void addWorkerThread(IWorkerThread p_worker)
	{
		// a worker of before close() is not taken back
		if (!closed && created.contains(p_worker) && !available.contains(p_worker))
		{
			available.add(p_worker);
			notifyAll();
		}
	}

	public void close()
	{
		List<IWorkerThread> l_workers;
		synchronized (this)
		{
			closed = true;
			l_workers = new ArrayList<IWorkerThread>(created);
			// With both lists empty, later addWorkerThread calls do nothing, and woken waiters
			// return null.
			created.clear();
			available.clear();
			notifyAll();
		}
		// outside the lock: a worker that finishes calls addWorkerThread while holding its own lock
		for (IWorkerThread l_worker : l_workers)
		{
			l_worker.stop();
		}
	}

	public synchronized boolean hasQueueItem(Object p_item)
	{
		for (IWorkerThread l_worker : created)
		{
			if (l_worker.hasQueueItem(p_item))
			{
				return true;
			}
		}
		return false;
	}

	public synchronized int getCreatedSize()
	{
		return created.size();
	}

	public synchronized int getAvailableSize()
	{
		return available.size();
	}

	public synchronized int getWorkingSize()
	{
		// Handed-out workers. For example, 5 created with 2 idle gives 3.
		return created.size() - available.size();
	}

	public synchronized HashMap<String, IWorkerThread.WorkerThreadState> getThreadState()
	{
		HashMap<String, IWorkerThread.WorkerThreadState> l_result = new HashMap<String, IWorkerThread.WorkerThreadState>();
		for (IWorkerThread l_worker : created)
		{
			l_result.put(l_worker.getName(), l_worker.getThreadState());
		}
		return l_result;
	}

	/** The workers' performance data since the last call, by thread name (a HashMap, as the handlers cast it). */
	public synchronized Map<String, Object> getPerformance()
	{
		HashMap<String, Object> l_result = new HashMap<String, Object>();
		for (IWorkerThread l_worker : created)
		{
			// Keys are thread names, so workers with the same name overwrite each other's entries.
			l_result.putAll(l_worker.getPerformance());
		}
		return l_result;
	}
}
