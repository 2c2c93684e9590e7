/*
 * Contract for a factory that creates IPeakPerformanceApplication instances for a service, model
 * and unique name. It also holds the settings handed to them: DAS name, workflow controller,
 * interface provider, logger name, active state and workflow engine executer.
 */
package PrireDex.PeakPerformance.Application;

import PrireDex.PeakPerformance.Framework.WorkflowEngineExecuter;

public interface IApplicationFactory {
    public String getName();

    public void setName(String p_name);

    public IPeakPerformanceApplication createApplication(String p_serviceName, String p_modelName, String p_uniqueName);

    public void setDASName(String p_dasName);

    public void setWorkflowController(IWorkflowController p_wfController);

    public void setActive(boolean p_active);

    public boolean isActive();

    public String getLoggerName();

    public void setLoggerName(String loggerName);

    public void setInterfaceProvider(IInterfaceProvider p_ifProvider);

    void setIsActive(boolean isActive);

    void setWorkflowEngineExecuter(WorkflowEngineExecuter workflowEngineExecuter);

    WorkflowEngineExecuter getWorkflowEngineExecuter();
}
