/*
 * Socket listener whose initialize always throws UnsupportedOperationException, so it can never be
 * started.
 */
package PrireDex.PeakPerformance.Supervisor.Connectivity.Socket;

import PrireDex.PeakPerformance.Supervisor.API.AbstractSupervisorListener;

public class SocketListener extends AbstractSupervisorListener
{

	@Override
	public void initialize(String p_channelType) 
	{
		throw new UnsupportedOperationException();
	}
}
