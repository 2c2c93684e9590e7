package PrireDex.PeakPerformance.SystemMessage.API;

/** Switch-over: the ACTIVE tells the STANDBY that an application is drained, so it starts it there. */
public class CompleteAppManager extends ApplicationMessage
{
	public CompleteAppManager()
	{
		// Only the application name and queueId are filled; isByte stays null, so that attribute
		// is left out.
		super("COMPLETEAPPMANAGER");
	}
}
