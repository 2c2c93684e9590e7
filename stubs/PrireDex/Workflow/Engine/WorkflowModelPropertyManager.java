// Stand-in for the XML-workflow engine (PrireDex.Workflow.Engine.WorkflowModelPropertyManager): keeps the model
// property provider.
package PrireDex.Workflow.Engine;

public class WorkflowModelPropertyManager
{
	private static final WorkflowModelPropertyManager instance = new WorkflowModelPropertyManager();
	private IWorkflowModelPropertyProvider provider;

	public static WorkflowModelPropertyManager getInstance()
	{
		return instance;
	}

	public void initialize(IWorkflowModelPropertyProvider p_provider)
	{
		provider = p_provider;
	}
}
