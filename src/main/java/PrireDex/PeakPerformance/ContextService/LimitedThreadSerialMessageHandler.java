/*
 * Serializes message handling per target, where the target is each item's equipment id. putMessage
 * feeds a shared queue, and the TCheckTarget thread moves each item either into candidate or into
 * that target's waiting list in hashTarget. TDispatchMessage takes candidate items, records them
 * in workingItem and hands them to pooled workers; notifyCompleted then promotes the target's next
 * waiting item. TCheckCandidate releases items left working too long. The maps are shared under
 * lockObject, and initialize must run before start because it builds the worker pool.
 */
package PrireDex.PeakPerformance.ContextService;

import PrireDex.PeakPerformance.Application.IPeakPerformanceWorker;
import PrireDex.PeakPerformance.Connectivity.AbstractQueueItem;
import PrireDex.PeakPerformance.Exception.PeakPerformanceException;
import PrireDex.PeakPerformance.Framework.CustomComparator;
import PrireDex.PeakPerformance.Message.AbstractMessageHandler;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.Collections.SortedHashMap;
import PrireDex.PeakPerformance.Utility.Collections.ThreadQueue;
import PrireDex.PeakPerformance.Utility.StringHandler;
import PrireDex.PeakPerformance.Utility.Thread.IWorkerThread;
import PrireDex.PeakPerformance.Utility.Thread.ThreadStart;
import PrireDex.PeakPerformance.Utility.Thread.WorkerThreadPool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LimitedThreadSerialMessageHandler extends AbstractMessageHandler {

	/**
	 * Incoming items not yet sorted by target. start() replaces this queue after a stop, because
	 * stop closes it.
	 */
	private ThreadQueue<AbstractQueueItem> queue = new ThreadQueue<AbstractQueueItem>();
	private WorkerThreadPool threadPool;

	private Thread checkTargetThread = null;
	private Thread dipatchThread = null;
	private Thread checkCandidate = null;
	/**
	 * All three loop threads read this without the lock. stop sets it so each loop exits at its
	 * next check.
	 */
	private volatile boolean isFinished = false;
	
	/**
	 * Per-target lists of items waiting their turn, oldest first. An entry stays in the map after
	 * its list empties, and getStatus depends on that.
	 */
	private HashMap<String, ArrayList<TimeQueueItem>> hashTarget = new HashMap<String, ArrayList<TimeQueueItem>>();
	/**
	 * Holds items that are ready for dispatch or being worked. Calling containsKey on a target
	 * decides whether new items for that target must wait.
	 */
	private SortedHashMap<TimeQueueItem> candidate = new SortedHashMap<TimeQueueItem>();
	/**
	 * Maps each dispatched item to its wrapper so notifyCompleted can find the target key. If the
	 * item has no entry here, notifyCompleted does nothing.
	 */
	private HashMap<AbstractQueueItem, TimeQueueItem> workingItem = new HashMap<AbstractQueueItem, TimeQueueItem>();

	/**
	 * Guards hashTarget, candidate, workingItem and startedQueue. It is also the monitor that
	 * getTimeQueueItem waits on for new candidates.
	 */
	private Object lockObject = new Object();
	
	/**
	 * Set in initialize to "<name>:LimitedThreadSerialMessageHandler" and null before that.
	 */
	private String LOGGING_NAME;
	
	public LimitedThreadSerialMessageHandler() {
		
	}

	@Override
	public String getQueueSize() {
		// Builds "name=[WAIT=queued,ING=candidates];", then "target=waiting;" for each target in
		// CustomComparator order, then the factory's text. For example, 3 queued items, 1
		// candidate and 2 waiting for EQ1 give "H=[WAIT=3,ING=1];EQ1=2;". If anything throws, it
		// is logged and the text built so far is returned.
		StringBuilder l_buffer = new StringBuilder();
		try {
			l_buffer.append(getName()+"=[WAIT="+queue.getCount()+",ING="+candidate.getCount()+"];");
			List<String> keyList = new ArrayList(hashTarget.keySet());
			Collections.sort(keyList, new CustomComparator());
			
			ArrayList<TimeQueueItem> l_list = null;
			for (int i = 0; i < keyList.size(); i++) {
				l_list = hashTarget.get(keyList.get(i));
				if(l_list != null) {
					l_buffer.append(keyList.get(i)+"="+l_list.size()+";");
				}
			}
			
			String l_queueSize = getWorkerFactory().getQueueSize();
			if(l_queueSize != null) {
				l_buffer.append(l_queueSize);
			}
		}catch(Exception e) {
			writeLog(LOGGING_NAME, "getQueueSize", StringHandler.getStackTrace(e), (short) 10);
		}
		return l_buffer.toString();
	}

	@Override
	public String getQueueSize(String p_uniqueName) {

		// Counts only the items waiting for the target, not the one in candidate. An unknown
		// target gives "0".
		String l_result = "";
		 ArrayList<TimeQueueItem> l_list = hashTarget.get(p_uniqueName);
		if (l_list != null) {
			l_result = String.valueOf(l_list.size());
		} else {
			l_result = "0";
		}
		return l_result;
	}

	public boolean isProcessQueueComplete() {
		boolean l_result = false;
		// Items parked in hashTarget are not counted, so this can be true while targets still have
		// waiting items.
		if(queue.getCount() <= 0 && candidate.getCount() <= 0) {
			l_result = true;
		}
		return l_result;
	}

	@Override
	public void initialize(String configXml) {
		LOGGING_NAME = getName()+":"+this.getClass().getSimpleName();
		queue = new ThreadQueue<AbstractQueueItem>();
		// start depends on this pool, because startDispatchThread initializes it.
		threadPool = new WorkerThreadPool(getWorkerFactory(), this, getThreadMinCount(), getThreadMaxCount());
	}


	@Override
	public void start() {

		synchronized (lockObject) {
			// Only a STOPPED handler starts; in any other state the call does nothing.
			if (appState.equals("STOPPED")) {
				appState = "STARTING";
				// After a stop the old queue is closed, so a fresh queue is made.
				// checkTargetThread is reset so that startDispatchThread spawns new threads.
				if (isFinished) {
					isFinished = false;
					queue = new ThreadQueue<AbstractQueueItem>();
					checkTargetThread = null;
				}
				try {
					
					startDispatchThread();
					appState = "STARTED";

					// Once STARTED, TCheckTarget sends every non-busy target straight to
					// candidate, so the per-target start marks are no longer needed.
					startedQueue.clear();
				} catch (Exception e) {
					// If starting fails, the state stays STARTING and later start() calls do
					// nothing.
					writeLog(LOGGING_NAME, "start",
							StringHandler.getStackTrace(e), (short) 10);
				}
			}
		}
	}
	
	private void startDispatchThread() {
		// checkTargetThread serves as the started flag, so only the first call spawns the three
		// threads and initializes the pool.
		if (checkTargetThread == null) {

			checkTargetThread = new Thread(new ThreadStart(this, "TCheckTarget"));
			checkTargetThread.setName(getName() + ":" + "TCheckTarget");
			checkTargetThread.start();
	
			dipatchThread = new Thread(new ThreadStart(this, "TDispatchMessage"));
			dipatchThread.setName(getName() + ":" + "TDispatchMessage");
			dipatchThread.start();
	
			checkCandidate = new Thread(new ThreadStart(this, "TCheckCandidate"));
			checkCandidate.setName(getName() + ":" + "TCheckCandidate");
			checkCandidate.start();
			
			threadPool.initialize();
		}
	}
	
	/**
	 * Targets allowed to dispatch while the handler itself is not STARTED. Key and value are the
	 * same name.
	 */
	private HashMap<String,String> startedQueue = new HashMap<String,String>();

	@Override
	public void start(String p_name) {
		
		startDispatchThread();
		synchronized (lockObject) {
			startedQueue.put(p_name, p_name);
			// Releases the first item already waiting for this target, since nothing was promoted
			// while the target was unstarted.
			ArrayList<TimeQueueItem> l_list = hashTarget.get(p_name);
			if(l_list != null && l_list.size() > 0) {
				TimeQueueItem l_item = l_list.remove(0);
				if(l_item != null){
					candidate.put(l_item);
					lockObject.notifyAll();
				}
			}
		}
	}

	@Override
	public void stop() {
		
		appState = "STOPPING";
		// Set before closing the queue and pool so the loops see it on their next check rather
		// than running again.
		isFinished = true;

		queue.close();

		threadPool.close();
		
		appState = "STOPPED";
	}
	
	@Override
	public void putMessage(AbstractQueueItem p_item) {

		if (p_item != null) {
			Trace.writeLog(System.getProperty("MID"),p_item.getPid(),p_item.getTid(), p_item.getApplicationName(), p_item.getEqpId(), "FRAMEWORK TRACE",LOGGING_NAME,"PutMessage",(short) 20, "PASS");
		} else {
			Trace.writeLog(System.getProperty("MID"),"","","","", "FRAMEWORK TRACE",LOGGING_NAME,"PutMessage",(short) 20, "PASS. But item is null");
		}

		// Items that arrive while isStopped() reports true are traced but dropped.
		if (queue != null && isStopped() == false)
			queue.enqueue(p_item);

	}
	
	public void TCheckTarget() {

		ArrayList<TimeQueueItem> l_list = null;
		AbstractQueueItem l_item = null;
		String l_target = null;

		while (!isFinished) {
			try {
				// Takes the next incoming item. Any exception here or below is logged, and the
				// loop carries on with the next item.
				l_item = (AbstractQueueItem) queue.dequeue();
				l_target = l_item.getEqpId();

				synchronized (lockObject) {
					// Targets already in progress, or not yet started, wait in hashTarget;
					// all others go straight into the candidate map
					if (candidate.containsKey(l_target) == true) {
						if (hashTarget.containsKey(l_target) == false) {
							l_list = new ArrayList<TimeQueueItem>();
							hashTarget.put(l_target, l_list);
						} else {
							l_list = hashTarget.get(l_target);
						}
						// This timestamp is what TCheckCandidate later measures age from.
						l_list.add(new TimeQueueItem(l_target, System.currentTimeMillis(), l_item));
					} else if ("STARTED".equals(appState) == false && startedQueue.containsKey(l_target) == false) {
						if (hashTarget.containsKey(l_target) == false) {
							l_list = new ArrayList<TimeQueueItem>();
							hashTarget.put(l_target, l_list);
						} else {
							l_list = hashTarget.get(l_target);
						}
						l_list.add(new TimeQueueItem(l_target, System.currentTimeMillis(), l_item));
					} else {
						// notifyAll wakes getTimeQueueItem, which waits on the same lock.
						candidate.put(new TimeQueueItem(l_target, System.currentTimeMillis(), l_item));
						lockObject.notifyAll();
					}
				}
			} catch (Exception e) {
				writeLog(LOGGING_NAME, "TCheckTarget",StringHandler.getStackTrace(e), (short) 10);
			}
		}// end while
	}
	
	private TimeQueueItem getTimeQueueItem() {

		TimeQueueItem l_item = null;
		synchronized (lockObject) {
			// Waits in one-second slices, so a stop is noticed within about a second even if
			// nothing notifies.
			while(!isFinished) {
				l_item = (TimeQueueItem) candidate.peek();
				if (l_item != null) 
					break;
				try {
					lockObject.wait(1000);
				} catch (InterruptedException ie) {}
			}
			// Null only when the handler is finishing, and that ends TDispatchMessage.
			if (l_item == null)
				return null;
			// The item stays in candidate, which keeps its target busy until notifyCompleted runs
			// for it.
			this.workingItem.put(l_item.getItem(),l_item);

			return l_item;
		}

	}

	public void TDispatchMessage() {

		AbstractQueueItem l_queueItem = null;
		TimeQueueItem l_timeQueue = null;
		IPeakPerformanceWorker l_worker = null;

		while (true) {
			try {
				l_timeQueue = null;
				l_timeQueue = getTimeQueueItem();
				if (l_timeQueue == null)
					break;
				l_queueItem = (AbstractQueueItem) l_timeQueue.getItem();
				
				// The target is freed only when notifyCompleted receives this same item object,
				// because workingItem is keyed by it.
				l_worker = (IPeakPerformanceWorker) threadPool.getWorkerThread();
				l_worker.setQueueItem(l_queueItem);

			} catch (Throwable e) {
				writeLog(LOGGING_NAME, "TDispatchMessage", StringHandler.getStackTrace(e), (short) 10);

			} finally {
				// Also leaves the loop once the handler is stopped and no incoming items remain.
				if (isFinished || (queue.getCount() == 0 && isStopped()))
					break;
			}
		}
	}
	
	@Override
	public int getThreadSize() {
		if (threadPool == null)
			return 0;
		else
			return threadPool.getCreatedSize();
	}

	@Override
	public String getThreadState() {
		if (threadPool == null)
			return "";
		// Produces "[name]thread=state;" for each pool thread in CustomComparator order, followed
		// by any non-empty factory state text.
		StringBuilder l_sb = new StringBuilder();

		HashMap<String, IWorkerThread.WorkerThreadState> l_threadState = threadPool.getThreadState();
		List<String> keyList = new ArrayList(l_threadState.keySet());
		Collections.sort(keyList, new CustomComparator());
		
		for (String l_name : keyList) {
			l_sb.append("[");
			l_sb.append(getName());
			l_sb.append("]");
			l_sb.append(l_name);
			l_sb.append("=");
			l_sb.append(l_threadState.get(l_name).toString());
			l_sb.append(";");
		}
		
		String l_thState = getWorkerFactory().getThreadState();
		if(l_thState != null && !l_thState.equals("")) {
			l_sb.append(l_thState);
		}
		
		return l_sb.toString();
	}

	@Override
	public void clearQueue(String p_queueName) throws PeakPerformanceException {
		// Drops the target's waiting items but keeps the list itself. The item in candidate or
		// workingItem is not touched.
		ArrayList<TimeQueueItem> l_list  = hashTarget.get(p_queueName);
		if(l_list != null) {
			l_list.clear();
		}
	}

	@Override
	public void notifyCompleted(AbstractQueueItem p_queueItem) {
		
		synchronized (lockObject) {
			TimeQueueItem l_item = null;
			ArrayList<TimeQueueItem> l_list = null;
			
			// Removing first makes a repeated call for the same item do nothing, so the target is
			// released only once.
			l_item = workingItem.remove(p_queueItem);
			if(l_item != null){
				l_list = hashTarget.get(l_item.getKey());
				if(l_list != null && l_list.size() > 0) {
					// The next waiting item becomes the candidate, which keeps one target's items
					// in arrival order.
					TimeQueueItem l_tempItem = l_list.remove(0);
					candidate.put(l_tempItem);
					lockObject.notifyAll();
				}
				else {
					// Nobody is waiting, so the finished item leaves candidate and TCheckTarget
					// treats the target as free again.
					candidate.remove(l_item);
					lockObject.notifyAll();
				}
			}
		}
		
	}
	
	// Releases items working for more than 10 seconds that the pool no longer holds
	public void TCheckCandidate() {
		
		while (!isFinished) {
			try {
				// The snapshot is taken without the lock. A change during copying raises
				// ConcurrentModificationException, which is logged, and the next pass tries again.
				Object[] arrary = workingItem.values().toArray();
				TimeQueueItem timeQueue;
				int duration = 0;
				for (int i = 0; arrary != null && i < arrary.length; i++) {
					timeQueue = (TimeQueueItem) arrary[i];
					
					// Age is counted in whole seconds from when TCheckTarget wrapped the item, not
					// from dispatch. For example, 12,500 ms gives 12, which passes the check,
					// while 10,999 ms gives 10, which does not.
					duration = (int) (System.currentTimeMillis() - timeQueue.getTime());
					duration = duration / 1000;

					if (duration > 10) {
						if (timeQueue.getItem() == null) {
							writeLog(LOGGING_NAME, "TCheckCandidate", "There is not exist AbstractQueueItem in TimeQueueItem ", (short) 10);
							continue;
						}
						// Only items the pool no longer holds are released, so an item still being
						// worked keeps its target busy however long it runs.
						if (threadPool.hasQueueItem(timeQueue.getItem()) == false) {
							notifyCompleted(timeQueue.getItem());
						}
					}
				}
			} catch (ConcurrentModificationException e) {
				writeLog(LOGGING_NAME, "TCheckCandidate","modification occured in map access", (short) 20);
			} catch (Exception e) {
				writeLog(LOGGING_NAME, "TCheckCandidate", StringHandler.getStackTrace(e), (short) 10);
			} finally {
				try {
					// With a five-second pass, an item the pool has dropped is freed about 11 to
					// 16 seconds after it was wrapped.
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public String getCurrentThreadSize() {
		String l_result = null;
		if(threadPool == null) {
			l_result = "Created=0,Available=0;Working=0";
		} else {
			// Pool counts as "Created=..,Available=..,Working=..;", followed by the factory's text
			// when it returns any.
			String l_currentThreadSize = getWorkerFactory().getCurrentThreadSize();
			if(l_currentThreadSize == null) {
				l_result = "Created="+threadPool.getCreatedSize()+",Available="+threadPool.getAvailableSize()+",Working="+threadPool.getWorkingSize()+";";
			} else {
				l_result = "Created="+threadPool.getCreatedSize()+",Available="+threadPool.getAvailableSize()+",Working="+threadPool.getWorkingSize()+";"+l_currentThreadSize;
			}
		}
		return l_result;
	}

	@Override
	public String getStatus(String p_uniqueName) {
		// While running, any target that has ever had a list in hashTarget reports STARTED, even
		// after clearQueue empties that list. Once stopped, a target needs a list with waiting
		// items, or a list plus an item in candidate.
		String l_result = "STOPPED";
		ArrayList<TimeQueueItem> l_list = null;
		
		synchronized(lockObject) {
			l_list = hashTarget.get(p_uniqueName);
			if(isStopped()) {
				if(l_list != null && (l_list.size() > 0 || candidate.containsKey(p_uniqueName))){
					l_result = "STARTED";
				} 
			} else {
				if(l_list != null) {
					l_result = "STARTED";
				}
			}
		}
		
		return l_result;
	}

	@SuppressWarnings("unchecked")
	@Override
	public HashMap<String, Object> getApplicationPerformance() {
		// initialize must have run, since threadPool is used here without a check.
		Map<String, Object> l_result = null;
		l_result = threadPool.getPerformance();
		return (HashMap<String, Object>)l_result;
	}
}
