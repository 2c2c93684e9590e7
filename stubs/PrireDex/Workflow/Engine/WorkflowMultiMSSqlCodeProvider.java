// Stand-in for the XML-workflow engine (PrireDex.Workflow.Engine.WorkflowMultiMSSqlCodeProvider): the MS SQL variant
// of WorkflowMultiCodeProvider.
package PrireDex.Workflow.Engine;

public class WorkflowMultiMSSqlCodeProvider extends WorkflowMultiCodeProvider
{
	public WorkflowMultiMSSqlCodeProvider(String p_dasName, String p_debugDir)
	{
		super(p_dasName, p_debugDir);
	}
}
