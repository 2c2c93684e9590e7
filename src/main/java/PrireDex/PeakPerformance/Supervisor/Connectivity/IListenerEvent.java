package PrireDex.PeakPerformance.Supervisor.Connectivity;

/**
 * Receives the messages a supervisor channel listener takes off its bus.
 */
public interface IListenerEvent
{
	public void onMessage(String p_message);
}
