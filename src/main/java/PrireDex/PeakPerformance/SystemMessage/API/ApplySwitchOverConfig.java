package PrireDex.PeakPerformance.SystemMessage.API;

/** Reply to APPLYSWITCHOVERCONFIG: the error of refreshing the clustering configuration, if any. */
public class ApplySwitchOverConfig extends AbstractSystemMessage
{
	public ApplySwitchOverConfig()
	{
		// Has no body; the reply carries only the error given to setError.
		super("APPLYSWITCHOVERCONFIG");
	}
}
