// Stand-in for the XML-workflow engine (PrireDex.Workflow.Engine.IWorkflowModelPropertyProvider): source of workflow
// model properties; nothing reads them here.
package PrireDex.Workflow.Engine;

public interface IWorkflowModelPropertyProvider
{
}
