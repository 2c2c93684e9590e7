package PrireDex.PeakPerformance.SystemMessage.API;

/** Tells the STANDBY that a switch-over was cancelled (passing on the SYSTEMDOWN report). */
public class CancelSwitchOver extends ReportMessage
{
	public CancelSwitchOver()
	{
		// parse(String) has to run first, or no report is passed on.
		super("CANCELSWITCHOVER");
	}
}
