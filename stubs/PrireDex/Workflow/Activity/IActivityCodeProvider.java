// Stand-in for the XML-workflow engine (PrireDex.Workflow.Activity.IActivityCodeProvider): source of activity code;
// here the activities are classes on the class path, loaded by name.
package PrireDex.Workflow.Activity;

public interface IActivityCodeProvider
{
}
