// Stand-in for the XML-workflow engine (PrireDex.Workflow.Engine.WorkflowManager): keeps the loader that
// WorkflowExecuter reads the workflows through.
package PrireDex.Workflow.Engine;

public class WorkflowManager
{
	private static final WorkflowManager instance = new WorkflowManager();
	volatile WorkflowLoader loader;

	public static WorkflowManager getWorkflowManager()
	{
		return instance;
	}

	public void initialize(WorkflowLoader p_loader)
	{
		loader = p_loader;
	}
}
