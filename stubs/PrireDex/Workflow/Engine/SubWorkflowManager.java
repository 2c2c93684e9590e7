// Stand-in for the XML-workflow engine (PrireDex.Workflow.Engine.SubWorkflowManager): keeps the sub-workflow loader.
package PrireDex.Workflow.Engine;

public class SubWorkflowManager
{
	private static final SubWorkflowManager instance = new SubWorkflowManager();
	private WorkflowLoader loader;

	public static SubWorkflowManager getInstance()
	{
		return instance;
	}

	public void initialize(WorkflowLoader p_loader)
	{
		loader = p_loader;
	}
}
