/*
 * Builds socket channel objects for the supervisor; neither method reads the config argument.
 */
package PrireDex.PeakPerformance.Supervisor.Connectivity.Socket;

import PrireDex.PeakPerformance.Framework.Config.GeneralConfig;
import PrireDex.PeakPerformance.Supervisor.API.AbstractSupervisorListener;
import PrireDex.PeakPerformance.Supervisor.API.ISender;
import PrireDex.PeakPerformance.Supervisor.Connectivity.IChannelFactory;

public class SocketChannelFactory implements IChannelFactory
{
	public SocketChannelFactory()
	{
	}

	@Override
	public ISender createSender(GeneralConfig p_config)
	{
		SocketSender l_sender = null;
		// Each call returns a new SocketSender that has not been initialized.
		l_sender = new SocketSender();
		return l_sender;
	}

	@Override
	public AbstractSupervisorListener createListener(GeneralConfig p_config)
	{
		// No socket listener is built; callers get null here.
		return null;
	}
}
