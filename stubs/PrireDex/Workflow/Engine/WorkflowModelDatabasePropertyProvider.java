// Stand-in for the XML-workflow engine (PrireDex.Workflow.Engine.WorkflowModelDatabasePropertyProvider): the model
// property source of a data source; nothing reads model properties here, so it holds nothing.
package PrireDex.Workflow.Engine;

public class WorkflowModelDatabasePropertyProvider implements IWorkflowModelPropertyProvider
{
	public WorkflowModelDatabasePropertyProvider(String p_dasName)
	{
	}
}
