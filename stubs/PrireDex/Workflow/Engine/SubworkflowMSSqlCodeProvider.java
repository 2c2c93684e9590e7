// Stand-in for the XML-workflow engine (PrireDex.Workflow.Engine.SubworkflowMSSqlCodeProvider): the MS SQL variant
// of SubWorkflowDatabaseCodeProvider.
package PrireDex.Workflow.Engine;

public class SubworkflowMSSqlCodeProvider extends SubWorkflowDatabaseCodeProvider
{
	public SubworkflowMSSqlCodeProvider(String p_dasName)
	{
		super(p_dasName);
	}
}
