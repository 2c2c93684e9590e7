package PrireDex.PeakPerformance.SystemMessage.API;

/** Injected by the clustering connectivity when the peer is lost: this framework, now ACTIVE, starts serving. */
public class StartServer extends AbstractSystemMessage
{
	public StartServer()
	{
		super("STARTSERVER");
		// The only message here that fixes its target role, and it fixes it to ACTIVE.
		target = "ACTIVE";
	}
}
