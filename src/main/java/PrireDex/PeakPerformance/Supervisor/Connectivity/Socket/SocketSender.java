/*
 * Socket sender whose initialize and three send methods all have empty bodies, so every message
 * given to it is dropped.
 */
package PrireDex.PeakPerformance.Supervisor.Connectivity.Socket;

import PrireDex.PeakPerformance.Framework.Config.GeneralConfig;
import PrireDex.PeakPerformance.Supervisor.Connectivity.AbstractSender;

public class SocketSender extends AbstractSender
{

	@Override
	public void initialize(GeneralConfig p_config) 
	{
	}

	@Override
	public void sendToServer(String p_message) 
	{
		
	}

	@Override
	public void sendToClient(String p_message) 
	{
		
	}

	@Override
	public void sendToClient(String p_subject, String message) 
	{
		
	}
}
