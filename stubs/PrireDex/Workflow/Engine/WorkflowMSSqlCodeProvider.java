// Stand-in for the XML-workflow engine (PrireDex.Workflow.Engine.WorkflowMSSqlCodeProvider): the MS SQL variant of
// WorkflowDatabaseCodeProvider (same table and query).
package PrireDex.Workflow.Engine;

public class WorkflowMSSqlCodeProvider extends WorkflowDatabaseCodeProvider
{
	public WorkflowMSSqlCodeProvider(String p_dasName)
	{
		super(p_dasName);
	}
}
