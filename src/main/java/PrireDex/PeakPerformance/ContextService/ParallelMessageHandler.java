/*
 * Queues incoming items and hands each one to a pooled worker from a dedicated dispatch thread.
 * putMessage enqueues items. TDispatchMessage takes them off the queue, records each in
 * completeCandidateQueue and passes it to a worker from the WorkerThreadPool. notifyCompleted
 * later removes the item, so pending work is always the queued count plus the in-flight count, and
 * both the size report and the completeness check add these two together. initialize must run
 * before start, start acts only in state "STOPPED", and stop closes both the queue and the pool.
 */
package PrireDex.PeakPerformance.ContextService;

import PrireDex.PeakPerformance.Application.IPeakPerformanceWorker;
import PrireDex.PeakPerformance.Connectivity.AbstractQueueItem;
import PrireDex.PeakPerformance.Exception.PeakPerformanceException;
import PrireDex.PeakPerformance.Framework.CustomComparator;
import PrireDex.PeakPerformance.Message.AbstractMessageHandler;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.Collections.ThreadQueue;
import PrireDex.PeakPerformance.Utility.StringHandler;
import PrireDex.PeakPerformance.Utility.Thread.IWorkerThread;
import PrireDex.PeakPerformance.Utility.Thread.ThreadStart;
import PrireDex.PeakPerformance.Utility.Thread.WorkerThreadPool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ParallelMessageHandler extends AbstractMessageHandler
{
    /**
     * Null until initialize runs; after a stop, start replaces it with a fresh queue.
     */
    private ThreadQueue<AbstractQueueItem> queue = null;
    private WorkerThreadPool threadPool;
    private Thread dispatchThread = null;
	/**
	 * Makes start run one caller at a time, so concurrent calls cannot each launch a dispatch
	 * thread.
	 */
	private Object lockObj = new Object();
    /**
     * Set by stop. It makes the dispatch loop drop the item it has just taken and makes the next
     * start build a new queue.
     */
    private boolean isFinished = false;
    private String LOGGING_NAME;
    /**
     * Items already given to a worker but not yet removed by notifyCompleted. The dispatch thread
     * adds to it while other callers remove, hence the concurrent queue.
     */
    private ConcurrentLinkedQueue<AbstractQueueItem> completeCandidateQueue = new ConcurrentLinkedQueue<AbstractQueueItem>(); 

    /**
     * Before initialize all three counts are zero. Example: 4 created, 1 available, 3 working
     * gives "Created=4,Available=1,Working=3;", followed by the factory's text when that text is
     * not null.
     */
    public String getCurrentThreadSize() {
    	String l_result = null;
        if(this.threadPool == null)
        {
            l_result = "Created="+0+","+"Available="+0+";Working="+0;
        }
        else
        {
        	String l_currentThreadSize = getWorkerFactory().getCurrentThreadSize();
        	if(l_currentThreadSize == null)
        	{
        		 l_result = "Created="+this.threadPool.getCreatedSize()+","+"Available="+this.threadPool.getAvailableSize()+",Working="+this.threadPool.getWorkingSize()+";";
        	}
        	else
        	{
        		 l_result = "Created="+this.threadPool.getCreatedSize()+","+"Available="+this.threadPool.getAvailableSize()+",Working="+this.threadPool.getWorkingSize()+";"+l_currentThreadSize;
           	}      	
        }
        return l_result;
    }

    /**
     * Counts waiting plus in-flight items. Example: handler "Alarm" with 2 queued and 1 dispatched
     * gives "Alarm=3;", and the factory's text is appended when it is not null.
     */
    public String getQueueSize() {
    	String l_result = null;
        if(this.queue == null)
        {
            l_result = this.getName()+"=0;";
        }
        else
        {
        	String l_queueSize = getWorkerFactory().getQueueSize();
        	if(l_queueSize == null)
        	{
        		l_result = this.getName()+"="+(this.queue.getCount()+this.completeCandidateQueue.size())+";";
        	}
        	else
        	{
        		l_result = this.getName()+"="+(this.queue.getCount()+this.completeCandidateQueue.size())+";"+ l_queueSize;
        	}
        }
        return l_result;
    }
    
    /**
     * The unique name is not used; the result is the same as getQueueSize().
     */
    public String getQueueSize(String p_uniqueName) {

    	return getQueueSize();
    }
    
    /**
     * True only when nothing is waiting and every dispatched item has been removed through
     * notifyCompleted. The queue must already exist, so initialize has to run first.
     */
    public boolean isProcessQueueComplete() {
    	
    	if (this.queue.getCount() > 0 || this.completeCandidateQueue.size() > 0)
    	{
        	return false;
    	}
        else
        {
            return true;
        }
    }
    
    /**
     * Must precede start: creates the queue and a worker pool sized by the configured minimum and
     * maximum thread counts, and builds the log name from the handler name and the class's simple
     * name.
     */
    public void initialize(String config) {
        this.LOGGING_NAME = this.getName() + ":"+ this.getClass().getSimpleName();
        this.queue = new ThreadQueue<AbstractQueueItem>();
        this.threadPool = new WorkerThreadPool(getWorkerFactory(), this, this.getThreadMinCount(), this.getThreadMaxCount());
    }
    
    public void start() {
        synchronized (this.lockObj)
        {
            // Any state other than "STOPPED" makes start do nothing. An exception is logged and
            // leaves the state at "STARTING".
            if (this.appState == "STOPPED") {
                this.appState = "STARTING";        	
	            try {
	            	// A previous stop closed the old queue, so a new one is needed before items
	            	// can be accepted again.
	            	if (this.isFinished) {
	            		this.isFinished = false;
	            		this.queue = new ThreadQueue<AbstractQueueItem>();
	            	}
	            	this.threadPool.initialize();
		            // The dispatch thread is built from this handler and the method name
		            // "TDispatchMessage".
		            this.dispatchThread = new Thread(new ThreadStart(this, "TDispatchMessage"));
		            this.dispatchThread.setName( this.getName() + ":TDispatchMessage");
		            this.dispatchThread.start();
		            this.appState = "STARTED";        	                
	            } 
	            catch (Exception e)
	            {
	            	writeLog(this.LOGGING_NAME, "start", StringHandler.getStackTrace(e), (short)10);            	
	            }
            }
        }                
    }
    
    public void stop() {
        this.appState = "STOPPING";
        // Set before the queue closes, so any item the dispatch thread takes afterwards is dropped
        // rather than dispatched.
        this.isFinished = true;
        this.queue.close();
        this.threadPool.close();
        this.appState = "STOPPED";
    }
    
    public void putMessage(AbstractQueueItem p_queueItem) {
        // Items that arrive before initialize or while stopped are logged at level 10 and
        // discarded; accepted items are logged at level 20.
        if(this.queue == null || isStopped()) {
            Trace.writeLog(System.getProperty("MID"),p_queueItem.getPid() , p_queueItem.getTid(), p_queueItem.getApplicationName(), p_queueItem.getEqpId(),  "FRAMEWORK TRACE", this.LOGGING_NAME, "PutMessage", (short)10, "QUEUE IS NULL OR THREAD IS STOPPED");
        } else {
            this.queue.enqueue(p_queueItem);                    
            Trace.writeLog(System.getProperty("MID") ,p_queueItem.getPid() , p_queueItem.getTid(), p_queueItem.getApplicationName(), p_queueItem.getEqpId(),  "FRAMEWORK TRACE", this.LOGGING_NAME, "PutMessage", (short)20, "PASS");
        }
        
    }
    


    /**
     * Each pass takes an item, records it as in flight, gets a worker from the pool and gives it
     * the item. Any Throwable is logged and the loop goes on. The loop ends once the queue is
     * empty and the handler reports stopped, a check made both in finally and in the loop
     * condition.
     */
    public void TDispatchMessage() {             
        AbstractQueueItem l_queueItem = null;
        IPeakPerformanceWorker l_worker = null;
        do
        {
            try {
            	l_queueItem = null;
            	l_queueItem = (AbstractQueueItem)this.queue.dequeue();
            	if (this.isFinished) break;
            	// Recorded before handing over, so the item still counts as pending while the
            	// worker runs.
            	this.completeCandidateQueue.add(l_queueItem);
            	l_worker = (IPeakPerformanceWorker) this.threadPool.getWorkerThread();
            	l_worker.setQueueItem(l_queueItem);
            }catch (Throwable e)
            {
            	writeLog(this.LOGGING_NAME, "TDispatchMessage", StringHandler.getStackTrace(e), (short)10);
     
            }
            finally 
            {
        		if((this.queue.getCount() == 0 && this.isStopped())) {
        			return;
        		}      
            }            
        } while(!(this.queue.getCount() == 0 && this.isStopped()));
    }
    
	public int getThreadSize() {
		if (this.threadPool == null)
		{
			return 0;
		} 
		else
		{
			return this.threadPool.getCreatedSize();
		}				
	}
	
  	/**
  	 * Writes one "[handler]worker=state;" entry per worker, with names ordered by
  	 * CustomComparator, then appends the factory's state text when it is not empty. Example:
  	 * handler "Context" with worker "1" gives "[Context]1=<state>;".
  	 */
  	public String getThreadState() {
  		if (this.threadPool == null) return "";
  		
  		StringBuilder l_sb = new StringBuilder();
  		HashMap<String, IWorkerThread.WorkerThreadState> l_threadState = this.threadPool.getThreadState();
  		
  		List<String> keyList = new ArrayList<String>(l_threadState.keySet());
        
        Collections.sort(keyList, new CustomComparator());

		for( String l_name : keyList) {
			l_sb.append("[");
			l_sb.append(this.getName());
			l_sb.append("]");
			l_sb.append(l_name);
			l_sb.append("=");
			l_sb.append(l_threadState.get(l_name).toString());
			l_sb.append(";");
		}

		String l_thState = getWorkerFactory().getThreadState();
		if (l_thState != null)
		{
			if(!l_thState.equals("")) {
				l_sb.append(l_thState);
			}
				
		}
					
		return l_sb.toString();
  	}

	/**
	 * Message를 clear한다.
	 * @param p_queueName Queue Name
	 * @throws PeakPerformanceException 
	 */
  	@Override
	public void clearQueue(String p_queueName) throws PeakPerformanceException {
  		// Clears only waiting items. The queue name is not used, and in-flight entries stay in
  		// completeCandidateQueue.
  		this.queue.clear();
  	}

  	@Override
  	public void notifyCompleted(AbstractQueueItem queueItem)
  	{
  		// An item that is not found leaves the collection unchanged.
  		this.completeCandidateQueue.remove(queueItem);
  	}
  	
	@Override
	public HashMap<String, Object> getApplicationPerformance()
	{
		Map<String, Object> l_result = null;;
		
    	// The pool's performance map is returned as a HashMap; initialize must have created the
    	// pool.
    	l_result = threadPool.getPerformance();

		return (HashMap<String, Object>) l_result;
	}  	
}
