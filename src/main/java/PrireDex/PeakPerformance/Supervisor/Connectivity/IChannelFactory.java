package PrireDex.PeakPerformance.Supervisor.Connectivity;

import PrireDex.PeakPerformance.Framework.Config.GeneralConfig;
import PrireDex.PeakPerformance.Supervisor.API.AbstractSupervisorListener;
import PrireDex.PeakPerformance.Supervisor.API.ISender;

/**
 * Makes the sender and the listener of one supervisor channel (FAILOVER.SERVER_CHANNEL / CLIENT_CHANNEL) for its bus.
 */
public interface IChannelFactory
{
	/**
	 * For TIB the sender reads SUBJECT, SERVICE, NETWORK and DAEMON from p_config.
	 */
	public ISender createSender(GeneralConfig p_config);

	public AbstractSupervisorListener createListener(GeneralConfig p_config);
}
