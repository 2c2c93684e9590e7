package PrireDex.PeakPerformance.Utility.Thread;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

public class ThreadTest
{
	/**
	 * Records each call of TRun and TCheck in order, so the test sees what ThreadStart invoked.
	 */
	public final List<String> calls = new ArrayList<String>();

	public void TRun()
	{
		calls.add("TRun");
	}

	public void TCheck(String p_isStopOnly)
	{
		calls.add("TCheck " + p_isStopOnly);
	}

	@Test
	void threadStartCallsTheNamedMethodAndRejectsAMissingOne() throws Exception
	{
		Thread l_thread = new Thread(new ThreadStart(this, "TRun"));
		l_thread.start();
		// Joining before the direct run fixes the list order as TRun, then TCheck.
		l_thread.join();
		new ThreadStart(this, "TCheck", new Object[] { "true" }).run();
		assertEquals(List.of("TRun", "TCheck true"), calls);
		// a wrong name or argument count fails where the thread is made, not silently in the thread
		assertThrows(IllegalArgumentException.class, () -> new ThreadStart(this, "TMissing"));
		// TRun takes no parameters, so one argument does not match.
		assertThrows(IllegalArgumentException.class, () -> new ThreadStart(this, "TRun", new Object[] { "x" }));
	}

	// a worker that waits on its own thread until stopped, like the framework's workers
	static class Worker implements IWorkerThread
	{
		final String name;
		/**
		 * ready and stopped are set under the worker's own lock, and notifyAll wakes whichever of
		 * isReady or run is waiting.
		 */
		boolean ready = false;
		boolean stopped = false;

		Worker(String p_name)
		{
			name = p_name;
		}

		/**
		 * Sets ready and notifies before the wait loop, so a caller blocked in isReady is released
		 * once the thread runs; an interrupt ends run.
		 */
		public synchronized void run()
		{
			ready = true;
			notifyAll();
			while (!stopped)
			{
				try { wait(); } catch (InterruptedException e) { return; }
			}
		}

		public String getName() { return name; }
		public synchronized boolean isReady()
		{
			while (!ready) { try { wait(); } catch (InterruptedException e) { return false; } }
			return true;
		}
		public void setReturn(boolean p_isReturn) { }
		public WorkerThreadState getThreadState() { return stopped ? WorkerThreadState.NON_ACTIVE : WorkerThreadState.WAITING; }
		public synchronized void stop() { stopped = true; notifyAll(); }
		public boolean hasQueueItem(Object p_item) { return false; }
		public Map<String, Object> getPerformance() { return new HashMap<String, Object>(); }
	}

	static class Factory implements IWorkerFactory
	{
		final List<Worker> made = new ArrayList<Worker>();

		public IWorkerThread createNewWorkerThread(WorkerThreadPool p_pool, IWorkerService p_service)
		{
			// Workers are named W1, W2 and so on from the count made so far, and made lets the
			// test check that every worker was stopped.
			Worker l_worker = new Worker("W" + (made.size() + 1));
			made.add(l_worker);
			return l_worker;
		}

		public void setUsingKey(boolean p_usingKey) { }
		public void setName(String p_name) { }
		public int getCachedPoolSize() { return 0; }
		public String getQueueSize() { return ""; }
		public String getCurrentThreadSize() { return ""; }
		public String getThreadState() { return ""; }
	}

	@Test
	void poolGrowsToItsMaximumThenWaitsForAWorkerToComeBack() throws Exception
	{
		Factory l_factory = new Factory();
		// Minimum 1 and maximum 2 workers, with no service; initialize creates just the minimum.
		WorkerThreadPool l_pool = new WorkerThreadPool(l_factory, null, 1, 2);
		l_pool.initialize();
		assertEquals(1, l_pool.getCreatedSize());
		assertEquals(1, l_pool.getAvailableSize());

		IWorkerThread l_first = l_pool.getWorkerThread();
		// No worker is free after the first is taken, so this request creates a second one,
		// reaching the maximum.
		IWorkerThread l_second = l_pool.getWorkerThread();
		assertNotSame(l_first, l_second);
		assertEquals(2, l_pool.getCreatedSize());
		assertEquals(2, l_pool.getWorkingSize());

		// at the maximum a handler waits until a worker gives itself back, and then gets that same worker
		CompletableFuture<IWorkerThread> l_waiting = CompletableFuture.supplyAsync(l_pool::getWorkerThread);
		// The pause lets the async caller reach the pool and block before isDone is checked.
		Thread.sleep(200);
		assertFalse(l_waiting.isDone());
		l_pool.addWorkerThread(l_first);
		assertSame(l_first, l_waiting.get(5, TimeUnit.SECONDS));
		// The factory count stays at 2, so the blocked caller was not given a newly created
		// worker.
		assertEquals(2, l_factory.made.size());

		// close stops the workers and wakes a waiting handler with null
		CompletableFuture<IWorkerThread> l_closed = CompletableFuture.supplyAsync(l_pool::getWorkerThread);
		Thread.sleep(100);
		l_pool.close();
		assertNull(l_closed.get(5, TimeUnit.SECONDS));
		assertTrue(l_factory.made.stream().allMatch(w -> w.stopped));
		// An added worker is not kept after close, so none is available.
		l_pool.addWorkerThread(l_second);
		assertEquals(0, l_pool.getAvailableSize());
	}
}
