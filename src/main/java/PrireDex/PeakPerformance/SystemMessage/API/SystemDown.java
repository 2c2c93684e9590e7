package PrireDex.PeakPerformance.SystemMessage.API;

/** Request to switch over (or role over) the framework named by host address, FID and MID; sync="Y" asks for queue sync. */
public class SystemDown extends ReportMessage
{
	public SystemDown()
	{
		super("SYSTEMDOWN");
	}

	public boolean getSyncMessage()
	{
		// Case-insensitive, so "y" also asks for sync; any other value, or null, means no sync.
		return "Y".equalsIgnoreCase(sync);
	}
}
