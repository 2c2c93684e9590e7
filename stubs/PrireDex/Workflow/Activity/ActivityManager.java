// Stand-in for the XML-workflow engine (PrireDex.Workflow.Activity.ActivityManager): keeps the activity settings.
package PrireDex.Workflow.Activity;

public class ActivityManager
{
	private static final ActivityManager instance = new ActivityManager();
	private boolean debug;
	private IActivityCodeProvider codeProvider;
	private MailActivityInfo mailInfo;

	public static ActivityManager getActivityManager()
	{
		return instance;
	}

	public void initialize(boolean p_debug, IActivityCodeProvider p_codeProvider, MailActivityInfo p_mailInfo)
	{
		debug = p_debug;
		codeProvider = p_codeProvider;
		mailInfo = p_mailInfo;
	}
}
