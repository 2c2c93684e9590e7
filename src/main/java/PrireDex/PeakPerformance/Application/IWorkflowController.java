/*
 * Hooks around workflow tasks: initialize receives the DAS name, logger name and interface
 * provider. preTask takes a task id, the engine and either one reply or a list of replies, and
 * postTask takes a single reply.
 */
package PrireDex.PeakPerformance.Application;

import PrireDex.PeakPerformance.API.AbstractObjectMessage;
import PrireDex.Workflow.Engine.WorkflowExecuter;

import java.util.ArrayList;

public abstract interface IWorkflowController {
    public abstract void initialize(String p_dasName, String p_loggerName, IInterfaceProvider p_ifProvider);

    public abstract void preTask(String p_taskId, AbstractObjectMessage p_reply, WorkflowExecuter p_wfEngine)
            throws Exception;

    public abstract void preTask(String p_taskId, ArrayList<AbstractObjectMessage> p_replySet, WorkflowExecuter p_wfEngine)
            throws Exception;

    public abstract void postTask(String p_taskId, AbstractObjectMessage p_reply, WorkflowExecuter p_wfEngine)
            throws Exception;
}
