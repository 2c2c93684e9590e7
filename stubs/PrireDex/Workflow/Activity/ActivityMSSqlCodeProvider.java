// Stand-in for the XML-workflow engine (PrireDex.Workflow.Activity.ActivityMSSqlCodeProvider): the MS SQL variant
// of ActivityDatabaseCodeProvider.
package PrireDex.Workflow.Activity;

public class ActivityMSSqlCodeProvider extends ActivityDatabaseCodeProvider
{
	public ActivityMSSqlCodeProvider(String p_dasName)
	{
		super(p_dasName);
	}
}
