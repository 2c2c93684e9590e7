package PrireDex.PeakPerformance.SystemMessage.API;

/** Reply to APPLYCONFIG: the applied configuration's error, if any. */
public class ApplyConfig extends AbstractSystemMessage
{
	public ApplyConfig()
	{
		// Has no body; the reply carries only the error given to setError.
		super("APPLYCONFIG");
	}
}
