// Stand-in for the XML-workflow engine (PrireDex.Workflow.Engine.SubWorkflowDatabaseCodeProvider): sub-workflow
// definitions, read as WorkflowDatabaseCodeProvider reads workflows.
package PrireDex.Workflow.Engine;

public class SubWorkflowDatabaseCodeProvider extends WorkflowDatabaseCodeProvider
{
	public SubWorkflowDatabaseCodeProvider(String p_dasName)
	{
		super(p_dasName);
	}
}
