// Stand-in for the XML-workflow engine (PrireDex.Workflow.Engine.WorkflowModelMSSqlPropertyProvider): the MS SQL
// variant of WorkflowModelDatabasePropertyProvider.
package PrireDex.Workflow.Engine;

public class WorkflowModelMSSqlPropertyProvider extends WorkflowModelDatabasePropertyProvider
{
	public WorkflowModelMSSqlPropertyProvider(String p_dasName)
	{
		super(p_dasName);
	}
}
