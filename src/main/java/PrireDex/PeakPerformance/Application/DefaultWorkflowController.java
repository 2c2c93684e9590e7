/*
 * IWorkflowController implementation whose initialize and task hooks all have empty bodies, so
 * tasks get no extra handling before or after.
 */
package PrireDex.PeakPerformance.Application;

import PrireDex.PeakPerformance.API.AbstractObjectMessage;
import PrireDex.Workflow.Engine.WorkflowExecuter;

import java.util.ArrayList;

public class DefaultWorkflowController implements IWorkflowController {

    public DefaultWorkflowController() {
    }

    @Override
    public void initialize(String das, String loggerName, IInterfaceProvider interfaceProvider) {
    }

    /**
     * Neither preTask overload nor postTask ever throws, although the interface allows it.
     */
    @Override
    public void preTask(String taskID, AbstractObjectMessage reply, WorkflowExecuter taskGroup) throws Exception {
    }

    @Override
    public void preTask(String taskID, ArrayList<AbstractObjectMessage> dataSet, WorkflowExecuter taskGroup) throws Exception {
    }

    @Override
    public void postTask(String taskID, AbstractObjectMessage reply, WorkflowExecuter taskGroup) throws Exception {
    }
}
