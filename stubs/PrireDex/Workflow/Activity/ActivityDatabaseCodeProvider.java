// Stand-in for the XML-workflow engine (PrireDex.Workflow.Activity.ActivityDatabaseCodeProvider): activity code
// source of a data source; the activities are classes on the class path here, so it holds nothing.
package PrireDex.Workflow.Activity;

public class ActivityDatabaseCodeProvider implements IActivityCodeProvider
{
	public ActivityDatabaseCodeProvider(String p_dasName)
	{
	}
}
