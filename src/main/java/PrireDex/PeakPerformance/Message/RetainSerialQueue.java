/*
 * Holds a queue of items and runs one dispatcher thread, started through ThreadStart with the
 * method name "TDispatchMessage", that takes items one at a time. Each item may first go through
 * the "PeakPerformance" general application, whose non-empty reply replaces the item's message. It
 * may then go to an application looked up by the equipment's model name; the final reply goes back
 * through item.reply, and timings are recorded. The status and refresh flags, read under lockObj
 * after each item, decide when the loop ends. Both applications are fetched on first use and
 * cached for the queue's life until stopThread releases them.
 */
package PrireDex.PeakPerformance.Message;

import PrireDex.PeakPerformance.Application.AbstractPeakPerformanceApplication;
import PrireDex.PeakPerformance.Application.IApplicationManager;
import PrireDex.PeakPerformance.Connectivity.AbstractQueueItem;
import PrireDex.PeakPerformance.Framework.ProcessTimeManager;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.Collections.ThreadQueue;
import PrireDex.PeakPerformance.Utility.StringHandler;
import PrireDex.PeakPerformance.Utility.Thread.ThreadStart;
import PrireDex.PeakPerformance.Utility.Xml.XmlTextWriter;

public class RetainSerialQueue
{
    /**
     * Pending items; producers call addQueue, and only the dispatcher thread takes items out.
     */
    private ThreadQueue                          queue           = null;

    private IApplicationManager                  appManager      = null;

    private String                               name            = null;

    private String                               loggerName      = null;

    /**
     * True from start until stop; once false, the loop ends as soon as the queue count is zero.
     */
    private boolean                              status          = false;

    /**
     * Set by stopThread to end the loop after the current item whatever is still pending; start
     * resets it.
     */
    private boolean                              refresh         = false;

    /**
     * Current dispatcher thread; start replaces it only after it has ended.
     */
    private Thread                               thread          = null;

    private EquipmentModel                              eqpModel        = null;

    /**
     * Guards the use of both applications and the loop-exit check.
     */
    private Object                               lockObj         = new Object();

    /**
     * Fetched for the first item that has a non-empty model name and reused for every later item,
     * whatever that item's model name.
     */
    private AbstractPeakPerformanceApplication   application     = null;

    /**
     * Application named "PeakPerformance", fetched for the first item that needs pre-processing.
     */
    private AbstractPeakPerformanceApplication   generalApplication = null;
    
    private boolean isCheckReply = false;

    private boolean isObjectMessage = false;

    public RetainSerialQueue()
    {
        this.queue = new ThreadQueue();

        this.eqpModel = EquipmentModel.getInstance();
    }

    /**
     * False before the first start and after the dispatcher thread has ended.
     */
    public boolean isThreadAlive()
    {
        boolean l_result = false;

        if (this.thread != null)
        {
            l_result = thread.isAlive();
        }

        return l_result;
    }

    /**
     * Does nothing while a thread is alive. Otherwise it sets status, clears refresh so a queue
     * ended by stopThread can run again, and launches a new dispatcher.
     */
    public void start()
    {
        if (this.thread == null || this.thread.isAlive() == false)
        {
            this.thread = new Thread(new ThreadStart(this, "TDispatchMessage"));

            this.thread.setName(this.getApplicationManager().getName() + ":RetainSerialQueue:" + this.name + "TDispatchMessage");

            this.status = true;

            this.refresh = false;

            this.thread.start();
        }
    }

    public void addQueue(AbstractQueueItem item)
    {
        this.queue.enqueue(item);
    }

    /**
     * Only lowers the flag; the dispatcher keeps working until its queue is drained.
     */
    public void stop()
    {
        this.status = false;
    }

    public boolean getThreadState()
    {
        boolean l_result = false;

        if (this.thread != null)
        {
            l_result = this.thread.isAlive();
        }

        return l_result;
    }

    /**
     * Produces a service element with id, source, _pid and tid attributes, holding one method
     * element with id "ERROR" and the given text in its error attribute.
     */
    private String buildErrorMessage(String p_serviceId, String p_source, String p_pid, String p_tid, String p_message)
    {
        XmlTextWriter xmlWriter = new XmlTextWriter();

        xmlWriter.startElement("service");

        xmlWriter.setAttribute("id", p_serviceId);

        xmlWriter.setAttribute("source", p_source);

        xmlWriter.setAttribute("_pid", p_pid);

        xmlWriter.setAttribute("tid", p_tid);

        xmlWriter.startElement("method");

        xmlWriter.setAttribute("id", "ERROR");

        xmlWriter.setAttribute("error", p_message);

        xmlWriter.endElement();

        xmlWriter.endElement();

        return xmlWriter.toString();
    }
    
    /**
     * Created on the dispatcher's first run and kept across later restarts of the thread.
     */
    private ProcessTimeManager.ProcessTimeInfo procInfo = null;
    
    /**
     * Null until a dispatcher has created the process-time record.
     */
    ProcessTimeManager.ProcessTimeInfo getProcessTimeInfo(){
        
        return procInfo;
    }
    
    
    /**
     * Runs until the exit check in finally breaks the loop. Each item gets its model name from its
     * equipment id, then optionally passes through the general application, then the model
     * application if allowed. It then replies and records timing; any Throwable is logged and the
     * loop moves on to the next item.
     */
    public void TDispatchMessage()
    {
        AbstractQueueItem item = null;

        String replyMessage = null;
        
        String l_preProcess = null; 
        
        boolean l_isPreProcess = false;
        
        boolean l_isPass = false;
        
        String l_serviceId = null;
        String l_source = null;
        String l_pid = null;
        String l_tid = null;
        
        try{
            
            // Created once per queue; a failure here is only logged.
            if(procInfo == null){
                
                ProcessTimeManager l_procMgr = ProcessTimeManager.getInstance();
                
                procInfo = l_procMgr.createNewProcessInfo(this.getApplicationManager().getName(), "", "");
            }
        }catch(Exception e){
            Trace.writeLog("RetainSerialQueue", "TDispatchMessage",
                    StringHandler.getStackTrace(e), (short) 10);
        }
        
        while (true)
        {
            try
            {
                // Cleared per iteration so nothing from the previous item, including a reply left
                // by a failed run, carries over.
                replyMessage = null;
                
                item = null;
                
                l_preProcess = null; 
                
                l_isPreProcess = false;
                
                l_isPass = false;
                
                l_serviceId = null;
                l_source = null;
                l_pid = null;
                l_tid = null;

                item = getQueue();
                
                item.setExecuteTime();
                
                l_serviceId = item.getApplicationName();
                l_source = item.getSource();
                l_pid = item.getPid();
                l_tid = item.getTid();
                
                // Null when the equipment id has no model, which later skips the model stage.
                item.setModelName(getModelName(item.getEqpId()));
                
                l_preProcess = item.getPreProcess();
                                
                // Pre-processing applies when the item's preProcess is exactly "general" or this
                // is the fallback queue. For example, "general" on queue "EQ01" runs it, null on
                // "EQ01" skips it, and any item on "PeakPerformance" runs it.
                if (!(l_preProcess == null || !l_preProcess.equals("general")) || this.getName().equals("PeakPerformance")) {
                    l_isPreProcess = true;
                }
                
                if (l_isPreProcess)
                {
                    this.writeLog("TDispatchMessage", "General Application for " + this.name + " is required." , (short) 40);
                    
                    synchronized (this.lockObj)
                    {
                        // Fetched once per queue under lockObj and then reused for every
                        // pre-processed item.
                        if (this.generalApplication == null)
                        {
                            generalApplication = this.appManager.getApplication("PeakPerformance", this.getName());
                            
                            this.writeLog("TDispatchMessage", "General Application for " +  this.name + "  is ready.", (short) 40);
                        }
                        
                        replyMessage = this.generalApplication.execute(item.getMessage(), item.getObjectMessage(), true);
                    }

                    this.writeLog("TDispatchMessage", "General Application for " +  this.name + "  was executed.", (short) 40);
                    
                    this.writeLog("TDispatchMessage", "The reply message of General Application for " +  this.name + "  is >" + replyMessage + "<", (short) 40);
                    
                    // A null or empty reply leaves l_isPass false, so the model application is
                    // skipped and item.reply receives that empty reply.
                    if (replyMessage == null || replyMessage.equals(""))
                    {
                        this.writeLog("TDispatchMessage", "The reply message of General Application for " +  this.name + "  is null or empty.", (short) 40);                        
                    }
                    else
                    {
                        item.setMessage(replyMessage);
                        
                        // With reply checking, the reply is parsed into the item; the item
                        // continues to the model stage only when getReply() is false, and
                        // otherwise the general reply is final.
                        if (isCheckReply)
                        {
                            item.parse();
                            
                            if (!item.getReply())
                            {
                                l_isPass = true;
                            }
                        }
                        else
                        {
                            //default
                            l_isPass = true; 
                        }
                    }
                }
                else
                {
                    // Items without pre-processing go straight to the model stage.
                    l_isPass = true;
                }
                
                if (l_isPass)
                {
                    // With no model name, replyMessage keeps the general application's reply, or
                    // stays null when there was none.
                    if (!(item.getModelName() == null || item.getModelName().equals("")))
                    {
                        this.writeLog("TDispatchMessage", "Model Name is " + item.getModelName() + " for Application for " + this.name + "." , (short) 40);
                        
                        synchronized (this.lockObj)
                        {
                            // Cached after the first fetch, so later items reuse this instance; if
                            // the fetch returns null it is tried again on the next item.
                            if (this.application == null)
                            {
                                this.application = this.appManager.getApplication(item.getModelName(), this.getName());
                            }
        
                            if (this.application == null)
                            {
                               this.writeLog("TDispatchMessage", item.getModelName() + " Application for " + this.name + "  is null.", (short) 40);
                            }
                            else
                            {
                                this.writeLog("TDispatchMessage", item.getModelName() + " Application for " + this.name + "  is ready.", (short) 40);
                                
                                replyMessage = this.application.execute(item.getMessage(), item.getObjectMessage(), false);
                                
                                this.writeLog("TDispatchMessage", item.getModelName() + " Application for " + this.name + "  was executed.", (short) 40);
             
                                this.writeLog("TDispatchMessage", "The reply message of Application for " +  this.name + "  is >" + replyMessage + "<", (short) 40);                        
                            }
                        }
                    }
                }

                // Reached by every item that did not throw, even when replyMessage is null.
                item.reply(replyMessage);
                
                item.setEndTime();
                
                // Records the item's process, execution and end times against its equipment id,
                // model name and method.
                procInfo.setAllData(item.getEqpId(),item.getModelName(), item.getMethod(), 
                        item.getProcessTime(), item.getExecutionTime(), item.getEndTime());
            }
            catch (Throwable e)
            {
                // Catching Throwable keeps one failing item from ending the dispatcher thread.
                this.writeLog("TDispatchMessage", StringHandler.getStackTrace(e), (short) 10);
            }
            finally
            {
                // Runs after failures too, so a stop or refresh is honored even when the last item
                // threw. The loop exits when status is false and no items remain, or as soon as
                // refresh is set.
                synchronized (this.lockObj)
                {
                    if ((this.status == false && this.queue.getCount() == 0) || refresh)
                    {
                        break;
                    }
                }
            }
        }
    }

    private void writeLog(String p_functionName, String p_message, short p_mode)
    {
        Trace.writeLog("RetainSerialQueue", p_functionName, p_message, p_mode);
    }

    /**
     * Null when no equipment model is set or the id is unknown to it.
     */
    private String getModelName(String p_eqpId)
    {
        String l_modelName = null;

        if (this.eqpModel != null)
        {
            l_modelName = this.eqpModel.getEquipmentModel(p_eqpId);
        }
        
        return l_modelName;
    }

    private AbstractQueueItem getQueue()
    {
        return (AbstractQueueItem)this.queue.dequeue();
    }

    public int getQueueSize()
    {
        return this.queue.getCount();
    }

    public IApplicationManager getApplicationManager()
    {
        return this.appManager;
    }

    public void setApplicationManager(IApplicationManager manager)
    {
        this.appManager = manager;
    }

    public void setLoggerName(String p_loggerName)
    {
        this.loggerName = p_loggerName;
    }
    
    public String getName()
    {
        return this.name;
    } 
    
    void setName(String p_name)
    {
        this.name = p_name;
    }

    /**
     * Syncs the model application when there is one, else the general application, else does
     * nothing.
     */
    public void doLastSync()
    {
        if(this.application!= null ) {
            this.application.doLastSync();
        } else if(this.generalApplication!= null) {
            this.generalApplication.doLastSync();
        } 
        
    }

    public void clear()
    {
        this.queue.clear();
    }
    
    /**
     * Releases the applications of this queue and signals the dispatcher thread to end.
     */
    public void stopThread() {
        
        // Local copies let the fields be cleared before the applications are handed back to the
        // manager.
        AbstractPeakPerformanceApplication l_generalApp = this.generalApplication;
        AbstractPeakPerformanceApplication l_modelApp = this.application;
        try
        {
            // With the fields cleared, this queue would fetch both applications afresh if it ran
            // again.
            this.generalApplication = null;
            this.application = null;
            
            if(l_generalApp!=null) {
                this.appManager.removeApplication(l_generalApp);
            }
            
            if(l_modelApp!=null) {
                this.appManager.removeApplication(l_modelApp);
            }
        }
        catch (Throwable e){
            
        }
        // Any error from removeApplication is swallowed above, so the loop-exit flags are always
        // set.
        this.refresh = true;        
        this.stop();
        if (this.thread != null) {
            // Interrupting wakes the dispatcher if it is blocked in an interruptible wait.
            this.thread.interrupt();
        }
    }
    
    public void setCheckReply(boolean isCheckReply)
    {
        this.isCheckReply = isCheckReply;
    }
 
}
