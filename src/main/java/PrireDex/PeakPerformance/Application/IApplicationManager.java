/*
 * Contract for a manager that extends the factory. It adds application lookup by model or by lot
 * and model, message queuing, workflow revocation, pool statistics, queue and thread status, start
 * and stop control, and standby mode. Several operations are declared both for a single key and
 * for all keys, and DAS and DAS2 names each have their own getter and setter.
 */
package PrireDex.PeakPerformance.Application;

import PrireDex.PeakPerformance.Connectivity.AbstractQueueItem;
import PrireDex.PeakPerformance.DAS2.DBHandler.DAS2;
import PrireDex.PeakPerformance.Exception.PeakPerformanceException;

public abstract interface IApplicationManager extends IApplicationFactory {
    public abstract AbstractPeakPerformanceApplication getApplication(String p_modelName);

    public abstract AbstractPeakPerformanceApplication getApplication(String p_lotId, String p_modelName);

    public abstract void setApplication(AbstractPeakPerformanceApplication p_ppApplication);

    public abstract String getName();

    public abstract void setName(String p_container);

    public abstract void putMessage(AbstractQueueItem p_message);

    public abstract void putRevokeWorkflow(String p_workflowName);

    public abstract void setLoggerName(String p_loggerName);

    public abstract void setDASName(String p_dasName);

    public abstract void setDAS2Name(String p_das2Name);

    public abstract DAS2 getDAS();

    public abstract DAS2 getDAS2();

    public abstract String getDASName();

    public abstract String getDAS2Name();

    public abstract void init(String p_workflowClass);

    public abstract void initialize(String p_workflowClass);

    /**
     * Per-key counts are int, while the totals for all keys below are long.
     */
    public abstract int getCreatedApplicationPoolSize(String p_key);

    public abstract int getAvailableApplicationPoolSize(String p_key);

    public abstract long getCreatedApplicationPoolSize();

    public abstract long getAvailableApplicationPoolSize();

    public abstract String getStatus(boolean p_output);

    public abstract String getStatus(String p_type, boolean p_output);

    public abstract boolean getStandbyRunMode();

    public abstract void setStandbyRunMode(boolean p_standby);

    public abstract String getQueueSize();

    public abstract String getQueueSize(String p_key);

    public abstract String getThreadSize();

    public abstract String getThreadState();

    public abstract void revokeWorkflow();

    public abstract void revokeWorkflow(String p_workflowName);

    public abstract void setEnabled(boolean p_enabled);

    public abstract boolean getEnabled();

    public abstract void setActive(boolean p_active);

    public abstract boolean getActive();

    public abstract void start();

    public abstract void start(String p_key);

    public abstract void stop();

    public abstract void stop(String p_key);

    public abstract void doLastSync(String p_lotId);

    /**
     * This and refreshThread are the only members that declare PeakPerformanceException.
     */
    public abstract void clearApplicationQueue(String p_serviceName) throws PeakPerformanceException;

    public abstract void refreshThread(String p_name) throws PeakPerformanceException;

    public abstract void removeApplication(AbstractPeakPerformanceApplication p_application);
}
