package PrireDex.PeakPerformance.Supervisor.Connectivity;

import PrireDex.PeakPerformance.Exception.TimeOutException;
import PrireDex.PeakPerformance.Supervisor.API.ISender;

import java.util.HashMap;

/**
 * Base of the senders of the built-in buses (TIB, SOCKET). They are configured by initialize(GeneralConfig) and send
 * with sendToServer/sendToClient; the HashMap-configured and plain send methods of ISender do nothing here.
 */
public abstract class AbstractSender implements ISender
{
	@Override
	public void initServerChannel(HashMap<String, String> p_channelList)
	{
	}

	@Override
	public void initClientChannel(HashMap<String, String> p_channelList)
	{
	}

	@Override
	public void init(HashMap<String, String> p_channelList)
	{
	}

	@Override
	public void send(String p_message)
	{
	}

	/**
	 * Returns null at once and never throws TimeOutException; only a sender that overrides it, as
	 * TibSender does, waits for a reply.
	 */
	@Override
	public Object sendWait(String p_message, long p_timeout) throws TimeOutException
	{
		return null;
	}

	@Override
	public void send(byte[] p_data)
	{
	}
}
