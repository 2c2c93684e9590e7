package PrireDex.PeakPerformance.SystemMessage.API;

/** Switch-over: the ACTIVE tells the STANDBY that one application queue is drained, so it starts it there. */
public class StartAppManager extends ApplicationMessage
{
	/**
	 * The application queue to start travels in the ApplicationMessage fields; this class adds
	 * none.
	 */
	public StartAppManager()
	{
		super("STARTAPPMANAGER");
	}
}
