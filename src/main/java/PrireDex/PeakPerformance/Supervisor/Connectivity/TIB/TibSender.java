package PrireDex.PeakPerformance.Supervisor.Connectivity.TIB;

import PrireDex.PeakPerformance.Exception.TimeOutException;
import PrireDex.PeakPerformance.Framework.Config.GeneralConfig;
import PrireDex.PeakPerformance.Supervisor.Connectivity.AbstractSender;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.StringHandler;

import com.tibco.tibrv.Tibrv;
import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvRvdTransport;
import com.tibco.tibrv.TibrvTransport;

/**
 * Sender of one supervisor channel on the TIB bus: publishes the text in field "DATA" on the channel's SUBJECT
 * (sendToServer, sendToClient) or on a given subject (sendToClient(subject, text)), over a transport made of the
 * channel's SERVICE, NETWORK and DAEMON, as TibListener listens.
 */
public class TibSender extends AbstractSender
{
	private TibrvTransport transport = null;
	private String subject = null;

	@Override
	public void initialize(GeneralConfig p_config)
	{
		// SUBJECT is read before the transport is opened, so it is set even when opening fails.
		subject = p_config.getProperty("SUBJECT");
		try
		{
			Tibrv.open(Tibrv.IMPL_NATIVE);
			transport = new TibrvRvdTransport(p_config.getProperty("SERVICE"), p_config.getProperty("NETWORK"), p_config.getProperty("DAEMON"));
		}
		catch (TibrvException e)
		{
			// On failure transport stays null: every later publish logs the resulting exception,
			// and sendWait logs it and returns null.
			Trace.writeLog("TibSender", "initialize", "Failed to open the TIB transport.\n" + StringHandler.getStackTrace(e), (short) 10);
		}
	}

	@Override
	public void sendToServer(String p_message)
	{
		// Server and client sends differ only in which channel configured this sender; both use
		// its SUBJECT.
		publish(subject, p_message);
	}

	@Override
	public void sendToClient(String p_message)
	{
		publish(subject, p_message);
	}

	@Override
	public void sendToClient(String p_subject, String p_message)
	{
		publish(p_subject, p_message);
	}

	/**
	 * Sends a request on SUBJECT and waits p_timeout milliseconds for the reply's "DATA".
	 */
	@Override
	public Object sendWait(String p_message, long p_timeout) throws TimeOutException
	{
		TibrvMsg l_reply = null;
		try
		{
			// p_timeout is in milliseconds and TIB takes seconds, so 2500 ms becomes 2.5 s. A null
			// reply means nothing came in time.
			l_reply = transport.sendRequest(createMessage(subject, p_message), p_timeout / 1000.0);
			if (l_reply != null)
			{
				// Null when the reply has no DATA field, as it is when sending failed; only a
				// timeout throws.
				return l_reply.get("DATA");
			}
		}
		catch (Exception e)
		{
			Trace.writeLog("TibSender", "sendWait", StringHandler.getStackTrace(e), (short) 10);
			return null;
		}
		throw new TimeOutException();
	}

	private void publish(String p_subject, String p_message)
	{
		try
		{
			transport.send(createMessage(p_subject, p_message));
		}
		catch (Exception e)
		{
			Trace.writeLog("TibSender", "send", "Failed to send on " + p_subject + ".\n" + StringHandler.getStackTrace(e), (short) 10);
		}
	}

	/**
	 * Throws TibrvException when the message can't be built; publish and sendWait catch it.
	 */
	private static TibrvMsg createMessage(String p_subject, String p_message) throws TibrvException
	{
		TibrvMsg l_msg = new TibrvMsg();
		l_msg.setSendSubject(p_subject);
		l_msg.add("DATA", p_message);
		return l_msg;
	}
}
