package PrireDex.PeakPerformance.SystemMessage.API;

/** Agent's request to make this framework (FID and MID of its report) STANDBY. */
public class StandbyChange extends ReportMessage
{
	/**
	 * The FID and MID travel in the ReportMessage fields; this class adds none of its own.
	 */
	public StandbyChange()
	{
		super("AGENTSTANDBY");
	}
}
