package PrireDex.PeakPerformance.SystemMessage.API;

/** Switch-over handshake: the ACTIVE asks the STANDBY to take over (passing on the SYSTEMDOWN report); the STANDBY replies when ready. */
public class SystemTakeOver extends ReportMessage
{
	public SystemTakeOver()
	{
		// One class serves both directions of the handshake, with the name TAKEOVER either way.
		super("TAKEOVER");
	}
}
