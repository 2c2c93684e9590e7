// Stand-in for the XML-workflow engine (PrireDex.Workflow.Engine.WorkflowLoader): holds the code provider that
// workflow definitions are read from.
package PrireDex.Workflow.Engine;

public class WorkflowLoader
{
	final IWorkflowCodeProvider codeProvider;

	public WorkflowLoader(IWorkflowCodeProvider p_codeProvider)
	{
		codeProvider = p_codeProvider;
	}
}
