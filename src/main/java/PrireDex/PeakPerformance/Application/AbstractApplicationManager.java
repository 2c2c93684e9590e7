/*
 * Base class for managers that own a message handler, an application pool built by subclasses, and
 * a background thread that revokes workflows by model name. init() runs the subclass setup, builds
 * the pool and the message handler, reads the latest deployment time from the database, and starts
 * the revoke thread. start() then starts the handler and enables the manager. Incoming items reach
 * the handler through putMessage only while the manager is enabled. Model names queued by
 * putRevokeWorkflow, or found by revokeWorkflow() to have a deployment time newer than
 * deployedTime, are passed to revokeWorkflow(String). Status and queue queries are forwarded to
 * the same handler.
 */
package PrireDex.PeakPerformance.Application;

import PrireDex.PeakPerformance.Connectivity.AbstractQueueItem;
import PrireDex.PeakPerformance.DAS2.DBHandler.DAS2;
import PrireDex.PeakPerformance.DAS2.DBHandler.DBRecord;
import PrireDex.PeakPerformance.DAS2.Util.IHashMap;
import PrireDex.PeakPerformance.DataAccessService.DataService;
import PrireDex.PeakPerformance.DatabaseSupport.QueryManager;
import PrireDex.PeakPerformance.Exception.PeakPerformanceException;
import PrireDex.PeakPerformance.Framework.WorkflowEngineExecuter;
import PrireDex.PeakPerformance.FrameworkTrace;
import PrireDex.PeakPerformance.Logger.Logger;
import PrireDex.PeakPerformance.Message.IMessageHandler;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.Collections.ThreadQueue;
import PrireDex.PeakPerformance.Utility.StringHandler;
import PrireDex.PeakPerformance.Utility.Thread.ThreadStart;

/**
 * This is class that is super class of model adapter manager.
 */
public abstract class AbstractApplicationManager implements IApplicationManager {

    /**
     * Created in init() by createMessageHandler. Several methods below dereference it without a
     * null check, so they need init() to have run first.
     */
    private IMessageHandler messageHandler = null;
    private String name;
    private String loggerName;
    private String dasName;
    private String das2Name;

    /**
     * Latest deployment time seen, as epoch milliseconds in string form. It is null until
     * initDeployTime succeeds and empty when no row matched; revokeWorkflow() treats both as -1.
     */
    private String deployedTime = null;

    private boolean standbyRunMode = false;

    /**
     * Model names waiting to be revoked: filled by putRevokeWorkflow, drained by TRevokeWorkflow
     * on the revoke thread, and closed by stop().
     */
    private ThreadQueue<String> revokeQueue = new ThreadQueue<String>();
    private Thread revoke = null;
    /**
     * Gates putMessage. It is set by start(), setEnabled and setActive, but not by init(), so
     * items are not forwarded between init() and start().
     */
    private boolean enabled = false;
    /**
     * setActive moves active and enabled together, while setIsActive changes only active.
     */
    private boolean active = false;
    
    /**
     * @uml.property  name="interfaceProvider"
     * @uml.associationEnd  multiplicity="(0 1)"
     */
    private IInterfaceProvider interfaceProvider	= null;
    
    /**
     * @uml.property  name="workflowEngineExecuter"
     * @uml.associationEnd  multiplicity="(0 1)"
     */
    WorkflowEngineExecuter workflowEngineExecuter = null;

    protected final void writeLog(String p_sourceName,String functionName, String message, short mode) {
        // Logging is skipped silently when no logger name has been set.
        if (loggerName != null)
            Logger.write(loggerName, p_sourceName, functionName, message, mode);
    }

    /**
     * Return Application by model name.
     * @param p_model
     *            Model name
     * @return Model Adapter
     */
    public AbstractPeakPerformanceApplication getApplication(String p_model) {
        // Delegates with an empty name, so subclasses receive an empty string rather than null as
        // the second argument.
        return this.getApplication(p_model, "");
    }
    
    /**
     * Return Application by model name.
     * @param p_model
     *            Model name
     * @return Model Adapter
     */
    public abstract AbstractPeakPerformanceApplication getApplication(String p_model, String p_name);

    public abstract void setApplication(AbstractPeakPerformanceApplication p_application);

    /**
     * Put revoke workflow to queue.
     * @param p_modelName
     *            Model Name
     */
    public void putRevokeWorkflow(String p_modelName) {
        // Null names are dropped here because a null dequeued item is what ends the
        // TRevokeWorkflow loop.
        if (revokeQueue != null && p_modelName != null) {
            revokeQueue.enqueue(p_modelName);
        }
    }

    /**
     * Put message to message handler.
     * @param item
     *            AbstractQueueItem
     */
    public void putMessage(AbstractQueueItem item) {
        // A missing handler and a disabled manager both fall to the else branch, where the item is
        // traced as having no handler and is not forwarded. The item must be non-null, because its
        // sequence id is read on either path.
        if (this.messageHandler != null && getEnabled()) {
            this.messageHandler.putMessage(item);
            FrameworkTrace.getInstance().writeLog("AbstractApplicationManager", "PutMessage", item.getUniqueSeqId(), "PASS", (short) 20);
        } else {
            FrameworkTrace.getInstance().writeLog("AbstractApplicationManager", "PutMessage", item.getUniqueSeqId(), "MESSAGE HANDLER IS NULL", (short) 10);
        }
    }

    /**
     * Start application manager.
     */
    public void init(String p_config) {
        // Order matters: subclass initialize must run before createObjectPool. The message handler
        // must exist before its logger name is set and before start() or putMessage can use it.
        Trace.writeLog("AbstractModelApplicationManager", "init", "Configuration is " + p_config, (short) 10);
        this.initialize(p_config);
        Trace.writeLog("AbstractModelApplicationManager", "init", this.getName() + " Application Manager was initialized.", (short) 10);
        this.createObjectPool();

        Trace.writeLog("AbstractModelApplicationManager", "init", "Message Handler is creating.", (short) 10);
        this.messageHandler = this.createMessageHandler();
        this.messageHandler.setLoggerName(this.getLoggerName());
        // The deployment baseline is read before the revoke thread starts, so later
        // revokeWorkflow() passes compare against the deployment time current at startup.
        this.initDeployTime();
        // The thread is built from this object and the name of the TRevokeWorkflow method below,
        // which drains revokeQueue. The thread name joins the manager name and that method name,
        // e.g. MGR : TRevokeWorkflow for a manager named MGR.
        this.revoke = new Thread(new ThreadStart(this, "TRevokeWorkflow"));
        this.revoke.setName(this.getName() + " : " + "TRevokeWorkflow");
        this.revoke.start();
    }

    /**
     * Create Object Pool.
     */
    public abstract void createObjectPool();

    public void setEnabled(boolean p_enable) {
        this.enabled = p_enable;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setActive(boolean p_active) {
        this.active = p_active;
        // Activating also enables message intake and deactivating disables it; setIsActive, by
        // contrast, leaves enabled unchanged.
        this.enabled = p_active;
    }

    public boolean getActive() {
        return this.active;
    }

    public boolean isActive() {
        return this.getActive();
    }

    /**
     * Start all message handler.
     */
    public void start() {
        if (this.messageHandler != null) {
            // Enabling happens only after the handler's start() has returned. With no handler,
            // enabled is left as it was.
            this.messageHandler.start();
            setEnabled(true);
        }
    }

    /**
     * Start the message handler specified by Unique name.
     * @param p_name
     *            Unique name
     */
    public void start(String p_name) {
        if (this.messageHandler != null) {
            // Starting a single handler by unique name does not change enabled.
            this.messageHandler.start(p_name);
        }
    }

    /**
     * Stop all message handler.
     */
    public void stop() {
        if (this.messageHandler != null) {
            this.messageHandler.stop();
        }
        // The revoke queue is closed even when no handler exists; stop(String) below leaves it
        // open.
        this.revokeQueue.close();
    }

    /**
     * Stop the message handler specified by Unique name.
     * @param p_name
     *            Unique name
     */
    public void stop(String p_name) {
        if (this.messageHandler != null) {
            this.messageHandler.stop(p_name);
        }
    }

    /**
     * Init deploy time.
     */
    private void initDeployTime() {
        // On any exception, deployedTime keeps its previous value (null on the first call) and the
        // error is only traced.
        DAS2 l_das = null;
        IHashMap l_columnMap = null;
        String l_job = "MAX_DEPLOYED_TIME_QUERY";
        try {
            l_das = new DAS2();
            String l_query = QueryManager.getInstance().getSelectMaxDeployedTimeRuntimeCode();
            l_columnMap = new IHashMap();
            // The parameter value is % followed by the manager name, the same form
            // revokeWorkflow() uses when it strips the manager name back off the matched names.
            l_columnMap.put("application_name", "%" + this.getName());
            l_das.select(l_job, l_query, l_columnMap);
            if (l_das.next(l_job)) {
                DBRecord l_record = l_das.getRecord(l_job);
                // Stored as epoch milliseconds converted to a string, which is the form compared
                // in revokeWorkflow().
                deployedTime = l_record.getDate("last_update_dtts").getTime() + "";
            } else {
                // No matching row leaves an empty string, which revokeWorkflow() replaces with -1.
                deployedTime = "";
            }
        } catch (Exception e) {
            Trace.writeLog("AbstractModelApplicationManager", "initDeployTime", StringHandler.getStackTrace(e), (short) 10);
        } finally {
            if (l_das != null) {
                l_das.close();
            }
        }
    }

    /**
     * return created application pool size.
     */
    public abstract int getCreatedApplicationPoolSize(String p_name);

    /**
     * return available application pool size.
     */
    public abstract int getAvailableApplicationPoolSize(String p_name);

    /**
     * return created application pool size.
     */
    public abstract long getCreatedApplicationPoolSize();

    /**
     * return available application pool size.
     */
    public abstract long getAvailableApplicationPoolSize();

    /**
     * Return Current Thread Size.
     * @return String
     */
    public String getThreadSize() {
        // Needs init() to have created the handler; unlike getQueueSize, there is no null check
        // here or in getThreadState.
        return String.valueOf(this.messageHandler.getThreadSize());
    }

    /**
     * Return Current Thread State.
     * @return String
     */
    public String getThreadState() {
        return String.valueOf(this.messageHandler.getThreadState());
    }

    /**
     * Return Current Thread Status.
     * @return String
     */
    public String getStatus(boolean p_valueOnly) {
        // Both branches read the handler without a null check. With p_valueOnly false, the status
        // is wrapped as the manager name, an equals sign, the status and a semicolon, e.g. MGR=
        // followed by the status and ; for a manager named MGR.
        String l_retVal = "";
        if (!p_valueOnly) {
            l_retVal = this.name + "=" + this.messageHandler.getStatus() + ";";
        } else {
            l_retVal = this.messageHandler.getStatus();
        }
        return l_retVal;
    }

    /**
     * Return Current Thread Status.
     * @return String
     */
    public String getStatus(String p_uniqueName, boolean p_isValueOnly) {
        String l_retVal = "";
        if (!p_isValueOnly) {
            l_retVal = this.name + "=" + this.messageHandler.getStatus(p_uniqueName) + ";";
        } else {
            l_retVal = this.messageHandler.getStatus(p_uniqueName);
        }
        return l_retVal;
    }

    /**
     * Return Current total Queue Size.
     * @return String
     */
    public String getQueueSize() {
        // Returns an empty string rather than null when init() has not created a handler.
        if (this.messageHandler != null)
            return this.messageHandler.getQueueSize();
        else
            return "";
    }

    /**
     * Return Current Queue Size by Unique Name.
     * @param p_uniqueName
     *            Unique Name
     * @return String
     */
    public String getQueueSize(String p_uniqueName) {
        if (this.messageHandler != null)
            return this.messageHandler.getQueueSize(p_uniqueName);
        else
            return "";
    }

    /**
     * Revoke workflow in revoke queue.
     */
    public void TRevokeWorkflow() {
        String l_modelName = null;
        // Runs on the revoke thread, revoking one name at a time, so a slow revoke delays every
        // name queued behind it.
        while (true) {
            l_modelName = (String) this.revokeQueue.dequeue();
            // The interrupt check comes after dequeue, so an interrupt is noticed only once
            // dequeue returns; a null item ends the loop as well.
            if (Thread.currentThread().isInterrupted() || l_modelName == null) {
                return;
            }
            this.revokeWorkflow(l_modelName);
        }
    }

    /**
     * Get revoke workflow list from DB. And revoke workflow about new workflow list.
     */
    public void revokeWorkflow() {
        // Scans rows whose application name matches this manager and revokes each whose deployment
        // time is newer than deployedTime, advancing deployedTime as it goes.
        String p_nextDeployedTime = null;
        String p_appName = "";
        String p_targetName = "";
        DAS2 l_das = null;
        IHashMap l_columnMap = null;
        String l_job = null;

        try {
            l_das = new DAS2();
            l_columnMap = new IHashMap();
            // A missing baseline becomes -1. As a string, -1 sorts before any string of digits, so
            // every row counts as newer until deployedTime advances.
            if (deployedTime == null || deployedTime.equals("")) {
                deployedTime = "-1";
            }
            String l_query = QueryManager.getInstance().getSelectDeployedTimeRuntimeCode();
            l_columnMap.put("application_name", "%" + this.getName());
            l_das.select(l_job, l_query, l_columnMap);
            while (l_das.next(l_job)) {
                DBRecord l_record = l_das.getRecord(l_job);
                p_appName = l_record.getValue("application_name");
                p_nextDeployedTime = (l_record.getDate("last_update_dtts")).getTime() + "";

                // Times are compared as strings; for equal-length millisecond strings this follows
                // time order, e.g. 1700000000000 is greater than 1600000000000. Because
                // deployedTime is raised inside the loop, a row is revoked only if it is newer
                // than the baseline and every earlier row in result order.
                if (p_nextDeployedTime != null && (deployedTime.compareTo(p_nextDeployedTime) < 0)) {
                    deployedTime = p_nextDeployedTime;

                    // Removes the manager name plus one preceding character from the end, e.g.
                    // FLOW_MGR with manager MGR gives FLOW. A name shorter than that suffix throws
                    // here, which ends the scan in the catch below.
                    p_targetName = p_appName.substring(0, p_appName.length() - (this.getName().length() + 1));
                    this.revokeWorkflow(p_targetName);
                    Trace.writeLog("AbstractModelApplicationManager", "revokeWorkflow", "" + p_targetName + " in " + this.getName() + " was revoked.", (short) 40);
                }
            }
        } catch (Exception ex) {
            // Any failure ends the scan, and deployedTime keeps the value it had reached, so rows
            // already processed are not revoked again on the next pass.
            Trace.writeLog("AbstractModelApplicationManager", "revokeWorkflow", ex.toString(), (short) 10);
        } finally {
            if (l_das != null) {
                l_das.close();
            }
        }
    }

    public DAS2 getDAS() {
        // Looks up the DAS registered under dasName; getDAS2 below uses das2Name instead.
        return DataService.getInstance().getDAS2(this.getDASName());
    }

    public AbstractPeakPerformanceApplication createApplication(String p_modelType, String p_modelName, String p_name) {
        // The model type is not used; only the model name and name reach the subclass factory.
        return createApplication(p_modelName, p_name);
    }

    public void setWorkflowController(IWorkflowController p_workflowController){
    }

    public abstract IMessageHandler createMessageHandler();

    public abstract AbstractPeakPerformanceApplication createApplication(String p_modelName, String p_name);

	/**
	 * @see IApplicationManager#getName()
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * @see IApplicationManager#setName(String)
	 */
	@Override
	public void setName(String p_name) {
		this.name = p_name;
	}

	/**
	 * @see IApplicationManager#getLoggerName()
	 * @uml.property  name="loggerName"
	 */
	@Override
	public String getLoggerName() {
		return loggerName;
	}

	/**
	 * @see IApplicationManager#setLoggerName(String)
	 * @uml.property  name="loggerName"
	 */
	@Override
	public void setLoggerName(String p_loggerName) {
		this.loggerName = p_loggerName;

	}

	/**
	 * @see IApplicationManager#getDASName()
	 * @uml.property  name="dasName"
	 */
	@Override
	public String getDASName() {
		return dasName;
	}

	/**
	 * @see IApplicationManager#setDASName(String)
	 * @uml.property  name="dasName"
	 */
	@Override
	public void setDASName(String p_dasName) {
		this.dasName = p_dasName;

	}

	@Override
	public void doLastSync(String p_uniqueName) {
		// This method, clearApplicationQueue and refreshThread all forward straight to the
		// handler, so they need init() to have run.
		this.messageHandler.doLastSync(p_uniqueName);

	}

	@Override
	public void clearApplicationQueue(String p_queueName)
			throws PeakPerformanceException {
		this.messageHandler.clearQueue(p_queueName);
	}

	@Override
	public void refreshThread(String p_queueName)
			throws PeakPerformanceException {
		this.messageHandler.refreshThread(p_queueName);		
	}

	@Override
	public boolean getStandbyRunMode() {
		return this.standbyRunMode;
	}

	@Override
	public void setStandbyRunMode(boolean p_standbyRunMode) {
		this.standbyRunMode  = p_standbyRunMode;
		
	}
	
	@Override
	public void setDAS2Name(String p_das2Name) {
	    this.das2Name = p_das2Name;
	}
	 
	@Override
	public String getDAS2Name() {
	    return this.das2Name;
	}
	 
	@Override
	public DAS2 getDAS2() {
	    return DataService.getInstance().getDAS2(this.getDAS2Name());
	}

	/**
	 * get Interface Provider.
	 * @return IInterfaceProvider
	 * @uml.property  name="interfaceProvider"
	 */
	protected IInterfaceProvider getInterfaceProvider() {
		return interfaceProvider;
	}

	/**
	 * @see IApplicationManager#setInterfaceProvider(IInterfaceProvider)
	 * @uml.property  name="interfaceProvider"
	 */
	public void setInterfaceProvider(IInterfaceProvider p_interfaceProvider) {
		this.interfaceProvider = p_interfaceProvider;
	}

	/**
	 * @see IApplicationManager#setIsActive(boolean)
	 * @uml.property  name="active"
	 */
	@Override
	public void setIsActive(boolean p_isActive) {
		// Unlike setActive, this leaves enabled unchanged, so putMessage is unaffected.
		this.active = p_isActive;
	}

	@Override
	public void setWorkflowEngineExecuter (	WorkflowEngineExecuter p_workflowEngineExecuter){
		this.workflowEngineExecuter = p_workflowEngineExecuter;
	}

	@Override	
	public WorkflowEngineExecuter getWorkflowEngineExecuter() {
		return this.workflowEngineExecuter;
	}

}
