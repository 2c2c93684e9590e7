package PrireDex.PeakPerformance.Supervisor;

import PrireDex.PeakPerformance.Framework.Config.GeneralConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * IMessageSender on the TIB bus (SenderFactory, BUS_TYPE TIB): the channel's properties (SUBJECT, SERVICE, NETWORK,
 * DAEMON) configure a Connectivity.TIB.TibSender, and send/sendWait go to its SUBJECT.
 */
public class TibSender extends PrireDex.PeakPerformance.Supervisor.Connectivity.TIB.TibSender implements IMessageSender
{
	@Override
	public void init(HashMap<String, String> p_channelList)
	{
		GeneralConfig l_config = new GeneralConfig("TIB", null);
		for (Map.Entry<String, String> l_entry : p_channelList.entrySet())
		{
			l_config.setProperty(l_entry.getKey(), l_entry.getValue());
		}
		initialize(l_config);
	}

	@Override
	public void send(String p_message)
	{
		sendToServer(p_message);
	}

	@Override
	public void send(byte[] p_message)
	{
		sendToServer(new String(p_message));
	}
}
