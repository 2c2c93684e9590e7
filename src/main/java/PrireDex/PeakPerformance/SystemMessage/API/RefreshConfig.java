package PrireDex.PeakPerformance.SystemMessage.API;

/** Reply to REFRESHCONFIG: the error of reloading the configuration tables, if any. */
public class RefreshConfig extends AbstractSystemMessage
{
	public RefreshConfig()
	{
		// Has no body; the reply carries only the error given to setError.
		super("REFRESHCONFIG");
	}
}
