package PrireDex.PeakPerformance.SystemMessage.API;

/** Request to shut down the framework named by host address, FID and MID; wait="Y" drains it first, reason STOP_ONLY only stops it (no hand-over to the standby). */
public class ForceSystemDown extends ReportMessage
{
	public ForceSystemDown()
	{
		super("FORCESYSTEMDOWN");
	}

	public String getReasonId()
	{
		return reasonId;
	}

	public boolean isWait()
	{
		// Y in any case means drain first; an empty or missing wait doesn't drain.
		return "Y".equalsIgnoreCase(wait);
	}
}
