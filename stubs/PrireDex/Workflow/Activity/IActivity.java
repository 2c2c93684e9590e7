// Stand-in for the XML-workflow engine (PrireDex.Workflow.Activity.IActivity): one step of a workflow.
package PrireDex.Workflow.Activity;

import PrireDex.Workflow.Engine.WorkflowContext;

public interface IActivity
{
	void execute(String p_name, String p_methodName, WorkflowContext p_context, IProperty p_property, ActivityOutput p_output) throws Exception;

	IProperty getProperty(String p_method, String p_property);
}
