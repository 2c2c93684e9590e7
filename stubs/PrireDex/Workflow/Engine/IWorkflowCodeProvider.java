// Stand-in for the XML-workflow engine (PrireDex.Workflow.Engine.IWorkflowCodeProvider): gives the definition text
// of a workflow (format in WorkflowExecuter), null when there is none.
package PrireDex.Workflow.Engine;

public interface IWorkflowCodeProvider
{
	String getWorkflowCode(String p_appName, String p_modelType, String p_modelName, String p_methodId) throws Exception;
}
