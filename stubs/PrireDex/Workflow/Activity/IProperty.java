// Stand-in for the XML-workflow engine (PrireDex.Workflow.Activity.IProperty): the property set of an activity.
package PrireDex.Workflow.Activity;

public interface IProperty
{
}
