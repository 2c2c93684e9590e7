/*
 * Base for a pooled worker whose run loop processes one queue item at a time. setQueueItem stores
 * an item and wakes the loop. The loop records timing around the subclass's execute, reports
 * completion to the message service, closes AMQ items and clears the item. Then, under the
 * object's monitor, it optionally returns itself to the pool, checks for stop, marks itself ready
 * and waits again. isReady blocks callers until that first wait, and stop ends the loop.
 * Per-worker performance entries build up in a map that getPerformance swaps out.
 */
package PrireDex.PeakPerformance.Framework.Application;

import PrireDex.PeakPerformance.Application.IApplicationGenerationRule;
import PrireDex.PeakPerformance.Application.IPeakPerformanceApplication;
import PrireDex.PeakPerformance.Application.IPeakPerformanceWorker;
import PrireDex.PeakPerformance.Connectivity.AbstractQueueItem;
import PrireDex.PeakPerformance.ContextService.IMessageService;
import PrireDex.PeakPerformance.FWG.FWGManager;
import PrireDex.PeakPerformance.Framework.ProcessTimeManager;
import PrireDex.PeakPerformance.Monitoring.ApplicationPerformance;
import PrireDex.PeakPerformance.Monitoring.WorkflowTimeManager;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.StringHandler;
import PrireDex.PeakPerformance.Utility.Thread.IWorkerThread;
import PrireDex.PeakPerformance.Utility.Thread.WorkerThreadPool;
import PrireDex.PeakPerformance.Utility.Xml.XmlTextWriter;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractPeakPerformanceWorker implements IPeakPerformanceWorker {

    private final String applicationName;

    private final IApplicationGenerationRule applicationGenerationRule;

    private final String workerName;

    /**
     * Item handed over by setQueueItem; run sets it back to null after each item, so a non-null
     * value means work is pending or in progress.
     */
    private AbstractQueueItem queueItem = null;

    private WorkerThreadPool threadPool;

    private final IMessageService messageService;

    /**
     * Set to true by setReady the first time run reaches its wait, and never reset afterwards.
     */
    private boolean isReady = false;

    /**
     * When true, run gives this worker back to its thread pool on every pass before waiting,
     * including the first pass before any item arrives.
     */
    private boolean isReturn = false;

    private final boolean isUsingKey;

    /**
     * NON_ACTIVE before the first wait and after the loop ends, WAITING while blocked in wait, and
     * WORKING after each wake-up.
     */
    private IWorkerThread.WorkerThreadState threadState = IWorkerThread.WorkerThreadState.NON_ACTIVE;

    /**
     * run checks this both before and after waiting, so a stop takes effect whether it arrives
     * while the worker is idle or busy.
     */
    private boolean isStopped = false;

	/**
	 * Maps a worker name of the form application:worker to its ApplicationPerformance;
	 * getPerformance replaces the whole map.
	 */
	protected HashMap<String,Object> monitoringInfos = null;

    public AbstractPeakPerformanceWorker(final String p_applicationName, final IApplicationGenerationRule p_applicationGenerationRule, final String p_workerName, final WorkerThreadPool p_threadPool, final IMessageService p_messageService, final boolean p_isUsingKey){
        this.applicationName = p_applicationName;
        this.applicationGenerationRule = p_applicationGenerationRule;
        this.workerName = p_workerName;
        this.threadPool = p_threadPool;
        this.messageService = p_messageService;
        this.isUsingKey = p_isUsingKey;
		this.monitoringInfos = new HashMap<String,Object>();
    }

    public String getName() {
        // For example, application A with worker W1 gives A:W1; run uses this string as the key
        // into monitoringInfos.
        return this.applicationName + ":" + this.workerName;
    }

    @Override
    public final void setQueueItem(final AbstractQueueItem p_queueItem) {
        // The item is stored before notify so that the woken thread finds it on its next pass;
        // notify needs the monitor, hence the synchronized block.
        this.queueItem = p_queueItem;
        synchronized (this) {
            this.notify();
        }
    }

    /**
     * Matches only an AbstractQueueItem that equals the item currently held; any other type, or no
     * held item, gives false.
     */
    public boolean hasQueueItem(Object o_queueItem) {
        if (o_queueItem instanceof AbstractQueueItem) {
            AbstractQueueItem p_queueItem = (AbstractQueueItem) o_queueItem;
            if (queueItem != null && queueItem.equals(p_queueItem)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Waits in one-second slices, so either a notifyAll from setReady or the timeout rechecks the
     * flag. An interrupt or other exception leaves the loop, and the method returns true in every
     * case.
     */
    public final boolean isReady() {

        if (this.isReady == false) {
            synchronized (this) {
                try {

                    // Blocks until the worker thread has entered its wait loop
                    while (this.isReady == false) {
                        this.wait(1000);
                    }

                } catch (Exception e) {
                }
            }
        }

        return true;
    }

    /**
     * Called by run inside its synchronized block just before the first wait, waking every thread
     * blocked in isReady.
     */
    private void setReady() {
        if (this.isReady == false) {
            synchronized (this) {
                this.isReady = true;
                this.notifyAll();
            }
        }
    }

    public final void setReturn(final boolean p_isReturn) {
        this.isReturn = p_isReturn;
    }

    protected final String getApplicationName() {
        return this.applicationName;
    }

    /**
     * Delegates the lookup to the generation rule given at construction.
     */
    protected final IPeakPerformanceApplication getApplication(final String p_uniqueName, final String p_workflowModelType, final String p_workflowModelName) {

        IPeakPerformanceApplication l_application = null;
        l_application = this.applicationGenerationRule.getApplication(p_uniqueName, p_workflowModelType, p_workflowModelName);
        return l_application;
    }

    /**
     * Each pass processes the held item if there is one. Then, under the monitor, it may return to
     * the pool, checks for stop, marks ready and waits for the next setQueueItem or stop.
     */
    public final void run() {
    	ProcessTimeManager.ProcessTimeInfo l_procInfo = null;
        ProcessTimeManager l_procMgr = ProcessTimeManager.getInstance();
        // One process-time record is created per call to run and refilled for each item.
        l_procInfo = l_procMgr.createNewProcessInfo(this.getApplicationName(), "", "");
        
        ApplicationPerformance l_performanceInfo = null;
        
        long l_startTime = 0L;
        long l_endTime = 0L;		
		String l_workerName = null;	
        String l_target = null;
        String l_method = null;
		WorkflowTimeManager l_timeManager =  null;
		l_timeManager = WorkflowTimeManager.getInstance();
        
        while (true) {
            try {
                if (queueItem != null) {
                    try {
						l_workerName = getName();
						l_startTime = System.currentTimeMillis();

						l_target = null;
                        l_method = null;
						
						l_target = queueItem.getEqpId();
						l_method = queueItem.getMethod();
						
                        // Workflow timing is recorded only when this is true. It is read once per
                        // item, so the before and after records stay paired.
                        boolean fwgAvailable = FWGManager.getInstance().isUseYn();
						
                        // The performance entry is looked up by worker name and created on first
                        // use.
                        l_performanceInfo = getPerformanceInfo(l_workerName);
						if( l_performanceInfo == null){
							l_performanceInfo = new ApplicationPerformance(queueItem.getApplicationName());
							l_performanceInfo.setThreadName(l_workerName);
							this.setPerformanceInfo(l_performanceInfo);
						}
						
						l_performanceInfo.setPreData(l_target,l_method);
						// The item's hash code, as text, ties the before and after workflow-time
						// records together.
						String l_hashCode = String.valueOf(queueItem.hashCode());
                        if (fwgAvailable){
	    					l_timeManager.setWorkflowBeforeData(l_hashCode, this.getName(), this.getApplicationName(), l_target, l_method, queueItem.getModelName(), l_workerName, this.getWorkerType().name(), queueItem.getStartTime(), l_startTime, queueItem.getMessage());
                        }
							
						// The item's execute and end times are stamped around execute, and
						// setAllData reads them back right after.
						queueItem.setExecuteTime();
                        execute(queueItem);
                        queueItem.setEndTime();
						
                        if (l_procInfo != null) {
                            l_procInfo.setAllData(l_target, this.getWorkerType(), queueItem.getModelName(), l_method, queueItem.getProcessTime(), queueItem.getExecutionTime(), queueItem.getEndTime());
                        }
						
						// The elapsed time sent to the workflow record is the end minus the start
						// taken at the top of the item; for example, start 1000 ms and end 1250 ms
						// give 250.
						l_endTime = System.currentTimeMillis();
                        if (fwgAvailable){
                            l_timeManager.setWorkflowAfterData(l_hashCode,l_endTime - l_startTime,l_endTime);
                        }
						
						// Looked up again because getPerformance may have replaced the map while
						// the item ran, leaving the new map without this entry.
						l_performanceInfo = getPerformanceInfo(l_workerName);
						if( l_performanceInfo == null){
							l_performanceInfo = new ApplicationPerformance(queueItem.getApplicationName());
							l_performanceInfo.setThreadName(l_workerName);
							this.setPerformanceInfo(l_performanceInfo);
						}
						
						l_performanceInfo.setPreData(l_target,l_method);
						l_performanceInfo.setData(l_target,l_method,l_startTime,l_endTime);
						
                    } catch (Throwable e) {
                        // Any Throwable from processing, including Errors, is logged and
                        // swallowed; the finally block still completes and clears the item.
                        Trace.writeLog(System.getProperty("MID"),
                                queueItem.getTid(),
                                queueItem.getTid(),
                                queueItem.getApplicationName(),
                                queueItem.getEqpId(),
                                "ERROR",
                                "AbstractPeakPerformanceWorker",
                                "run",
                                (short) 10,
								StringHandler.getStackTrace(e));						
                    } finally {
                        // Completion is reported to the message service whether execute succeeded
                        // or threw.
                        this.notifyCompleted(queueItem);
                        try{
                            // AMQ queue items must be closed explicitly once processed
                            if(queueItem != null && (queueItem.getClass().getName().equals("PrireDex.PeakPerformance.Connectivity.SystemConnectivity.AMQQueueItem") ||
								queueItem.getClass().getName().equals("PrireDex.PeakPerformance.Connectivity.AMQ.AMQQueueItem"))) {
                                // Matching by class name and invoking close reflectively needs no
                                // compile-time reference to the AMQ item classes.
                                // getDeclaredMethod finds only a close declared on that exact
                                // class, not an inherited one.
                                final Method closeMethod = queueItem.getClass().getDeclaredMethod("close");
                                closeMethod.invoke(queueItem);
                            }
                        }catch(Exception ex){
                            Trace.writeLog(System.getProperty("MID"),
                                    queueItem.getTid(),
                                    queueItem.getTid(),
                                    queueItem.getApplicationName(),
                                    queueItem.getEqpId(),
                                    "ERROR",
                                    "AbstractPeakPerformanceWorker",
                                    "run",
                                    (short) 10,
									StringHandler.getStackTrace(ex));
                        }
                        // Clearing the item makes the next pass skip processing until setQueueItem
                        // supplies another.
                        queueItem = null;
                    }
                }
                synchronized (this) {

                    if (isReturn) {
                        this.threadPool.addWorkerThread(this);
                    }

                    if (this.isStopped == true){
                        break;
                    }

                    setReady();

                    this.threadState = IWorkerThread.WorkerThreadState.WAITING;
                    // Waits with no timeout until setQueueItem or stop calls notify.
                    this.wait();
                    this.threadState = IWorkerThread.WorkerThreadState.WORKING;

                    // This second check catches a stop that is what woke the wait.
                    if (this.isStopped == true){
                        break;
                    }
                }
            } catch (InterruptedException ie) {
                // An interrupted wait is logged with whatever item is held, and the loop starts
                // again; only isStopped ends the loop.
                final AbstractQueueItem l_item = queueItem;
                Trace.writeLog(System.getProperty("MID"),
                        l_item != null ? l_item.getTid() : null,
                        l_item != null ? l_item.getTid() : null,
                        l_item != null ? l_item.getApplicationName() : null,
                        l_item != null ? l_item.getEqpId() : null,
                        "ERROR",
                        "AbstractPeakPerformanceWorker",
                        "run",
                        (short) 10,
						StringHandler.getStackTrace(ie));
            } catch (Throwable e) {
                final AbstractQueueItem l_item = queueItem;
                Trace.writeLog(System.getProperty("MID"),
                        l_item != null ? l_item.getTid() : null,
                        l_item != null ? l_item.getTid() : null,
                        l_item != null ? l_item.getApplicationName() : null,
                        l_item != null ? l_item.getEqpId() : null,
                        "ERROR",
                        "AbstractPeakPerformanceWorker",
                        "run",
                        (short) 10,
						StringHandler.getStackTrace(e));
            }
        }

        // Reached only after a stop check breaks out of the loop.
        this.threadState = IWorkerThread.WorkerThreadState.NON_ACTIVE;

    }

    protected final String buildErrorMessage(final String p_message) {
        // Uses an empty tid and an empty method id.
        return buildErrorMessage("", "", p_message);
    }

    protected final String buildErrorMessage(final String p_method, final String p_message) {
        return buildErrorMessage("", p_method, p_message);
    }

    /**
     * Produces a service element carrying the application name and the tid. It wraps one method
     * element that carries the method id, reply set to Y, and the error text as an attribute.
     */
    protected final String buildErrorMessage(final String p_tid, final String p_method, final String p_message) {
        XmlTextWriter l_writer = new XmlTextWriter();
        l_writer.startElement("service");
        l_writer.setAttribute("id", this.applicationName);

        l_writer.setAttribute("tid", p_tid);

        l_writer.startElement("method");
        l_writer.setAttribute("id", p_method);
        l_writer.setAttribute("reply", "Y");

        l_writer.setAttribute("error", p_message);

        l_writer.endElement();
        l_writer.endElement();

        return l_writer.toStringComplete();
    }

    @Override
    public void notifyCompleted(final AbstractQueueItem p_queueItem) {
        this.messageService.notifyCompleted(p_queueItem);
    }

    public IWorkerThread.WorkerThreadState getThreadState() {
        return this.threadState;
    }

    public void stop() {
        // The flag is set before notify so a waiting worker sees it on wake-up; a busy worker sees
        // it at the check before its next wait.
        this.isStopped = true;
        synchronized (this) {
            this.notify();
        }
    }

    public abstract void execute(AbstractQueueItem p_item);

    public abstract WorkerType getWorkerType();

	/**
	 * Hands the current map to the caller and starts a fresh empty one, so each call returns only
	 * the entries recorded since the previous call.
	 */
	public Map<String,Object> getPerformance(){
        final Map<String, Object> l_new = new HashMap<String, Object>();
		final Map<String, Object> l_result = this.monitoringInfos;
		this.monitoringInfos = (HashMap<String,Object>) l_new;
		return l_result;
	}

	public ApplicationPerformance getPerformanceInfo(String p_threadName){
		ApplicationPerformance l_performance = null;
		// Gives null when no entry exists for that name, and run then creates one.
		l_performance = (ApplicationPerformance) this.monitoringInfos.get(p_threadName);
		return l_performance;
	}

	public void setPerformanceInfo(ApplicationPerformance p_performance){
		// Keyed by the entry's own thread name, so a later entry with the same name replaces the
		// earlier one.
		this.monitoringInfos.put(p_performance.getThreadName(),p_performance);
	}
	
	public int getMonitoringInfoSize(){
		return this.monitoringInfos.size();
	}
}
