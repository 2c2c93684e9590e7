package PrireDex.PeakPerformance.SystemMessage.API;

/** Agent's request to make this framework (FID and MID of its report) ACTIVE. */
public class ActiveChange extends ReportMessage
{
	public ActiveChange()
	{
		// getFrameworkID and getMemberID return the host element of the report that parse(String)
		// read.
		super("AGENTACTIVE");
	}
}
