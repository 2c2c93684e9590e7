package PrireDex.PeakPerformance.Connectivity.SystemConnectivity;

import PrireDex.PeakPerformance.API.AbstractObjectMessage;
import PrireDex.PeakPerformance.Connectivity.AbstractQueueItem;
import PrireDex.PeakPerformance.Connectivity.AbstractSystemConnectivity;
import PrireDex.PeakPerformance.Exception.TimeOutException;
import PrireDex.PeakPerformance.Framework.Config.ConnectivityConfig;
import PrireDex.PeakPerformance.Framework.Config.PeakPerformanceConfig;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.StringHandler;
import PrireDex.PeakPerformance.Utility.Thread.ThreadStart;

import com.tibco.tibrv.Tibrv;
import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvListener;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgCallback;
import com.tibco.tibrv.TibrvRvdTransport;
import com.tibco.tibrv.TibrvTransport;

/**
 * System connectivity on the TIB bus (SERVER_CHANNEL with BUS_TYPE TIB). It listens on the channel's SUBJECT over a
 * transport of its SERVICE, NETWORK and DAEMON, hands each message (field "DATA") to the framework as a TIBQueueItem,
 * whose replies go to the request's reply subject, and sends (send) or sends and waits for the reply (sendWait) on
 * the bus: to the given subject, or to SUBJECT when none is given.
 */
public class TIBSystemConnectivity extends AbstractSystemConnectivity implements TibrvMsgCallback
{
	// one thread per process dispatches the default queue for all TIB system connectivities
	private static Thread dispatcher = null;

	private ConnectivityConfig config = null;
	private String subject = null;
	private TibrvTransport transport = null;
	private TibrvListener listener = null;

	/**
	 * The channel properties come from the system connectivity config (FAILOVER.SERVER_CHANNEL).
	 */
	@Override
	public void initialize(String p_customConfig)
	{
		// Every instance reads the same system config, so all listen on the same SUBJECT;
		// p_customConfig is not used.
		config = PeakPerformanceConfig.getInstance().getSystemConfig().getSystemConnectivityConfig();
		subject = config.get("SUBJECT");
	}

	@Override
	public void startListener() throws Exception
	{
		// The native implementation must be open before any transport or listener is created.
		Tibrv.open(Tibrv.IMPL_NATIVE);
		transport = new TibrvRvdTransport(config.get("SERVICE"), config.get("NETWORK"), config.get("DAEMON"));
		// Messages go to the process-wide default queue; onMsg runs only once the dispatcher
		// thread dispatches it.
		listener = new TibrvListener(Tibrv.defaultQueue(), this, transport, subject, null);

		synchronized (TIBSystemConnectivity.class)
		{
			// The class lock makes concurrent starts create a single dispatcher; a dead one is
			// replaced. Since it serves the shared queue, each listener's callback still reaches
			// its own instance.
			if (dispatcher == null || !dispatcher.isAlive())
			{
				dispatcher = new Thread(new ThreadStart(this, "TDispatch"));
				dispatcher.setName("TIBSystemConnectivity : TDispatch");
				dispatcher.setDaemon(true);
				dispatcher.start();
			}
		}
	}

	@Override
	public void stopListener() throws Exception
	{
		// The listener is destroyed before the transport it uses; the dispatcher thread keeps
		// running.
		listener.destroy();
		transport.destroy();
	}

	/**
	 * Dispatches the TIB default queue (blocking), which calls onMsg for each message.
	 */
	public void TDispatch()
	{
		while (true)
		{
			try
			{
				// Blocks until an event arrives. Other exceptions are logged and the loop goes on;
				// only an interrupt ends it.
				Tibrv.defaultQueue().dispatch();
			}
			catch (InterruptedException e)
			{
				return;
			}
			catch (Exception e)
			{
				Trace.writeLog("TIBSystemConnectivity", "TDispatch", StringHandler.getStackTrace(e), (short) 10);
			}
		}
	}

	/**
	 * Synchronized because messageParse leaves its results in objectMsg and appName, which are
	 * read right after.
	 */
	@Override
	public synchronized void onMsg(TibrvListener p_listener, TibrvMsg p_msg)
	{
		try
		{
			String l_message = p_msg.get("DATA").toString();
			writeLog("TIBSystemConnectivity", "onMsg", l_message, (short) 40);

			// Messages that messageParse rejects are dropped without a reply.
			if (messageParse(l_message))
			{
				// The cast relies on createQueueItem, which makes TIBQueueItem.
				TIBQueueItem l_item = (TIBQueueItem) getQueueItem();
				// The request is kept for its reply subject.
				l_item.request = p_msg;
				l_item.setMessage(l_message);

				if (objectMsg != null)
				{
					l_item.setObjectMessage(objectMsg);
				}
				else if (appName != null && !appName.startsWith("@"))
				{
					// the workers of an application work on the object form
					l_item.createObjectMessage().setMessage(l_message);
				}
				putMessage(l_item);
			}
		}
		catch (Exception e)
		{
			Trace.writeLog("TIBSystemConnectivity", "onMsg", StringHandler.getStackTrace(e), (short) 10);
		}
	}

	@Override
	public AbstractQueueItem createQueueItem()
	{
		return new TIBQueueItem();
	}

	/**
	 * Messages are handed on as they arrive; there is no queue of its own.
	 */
	@Override
	public String getQueueSize()
	{
		return "0";
	}

	@Override
	public void send(Object p_subject, Object p_message)
	{
		try
		{
			// Failures are logged, not thrown, so the caller cannot tell that a send failed.
			transport.send(createMessage(p_subject, p_message));
		}
		catch (Exception e)
		{
			Trace.writeLog("TIBSystemConnectivity", "send", StringHandler.getStackTrace(e), (short) 10);
		}
	}

	@Override
	public void send(String p_message)
	{
		send(null, p_message);
	}

	/**
	 * Sends a request and waits p_timeout milliseconds for the reply.
	 *
	 * @return the reply as an object message (replyParse), null when the bus failed
	 * @throws TimeOutException when no reply came in time
	 */
	@Override
	public Object sendWait(Object p_subject, Object p_message, long p_timeout) throws TimeOutException
	{
		TibrvMsg l_reply = null;
		try
		{
			// The timeout is given in ms; the TIB call takes seconds, so 2500 becomes 2.5.
			l_reply = transport.sendRequest(createMessage(p_subject, p_message), p_timeout / 1000.0);
			// A null reply means the time ran out; the TimeOutException is thrown after the try.
			if (l_reply != null)
			{
				return replyParse(l_reply.get("DATA").toString());
			}
		}
		catch (Exception e)
		{
			Trace.writeLog("TIBSystemConnectivity", "sendWait", StringHandler.getStackTrace(e), (short) 10);
			// A bus failure returns null, unlike a timeout, which throws.
			return null;
		}
		throw new TimeOutException();
	}

	private TibrvMsg createMessage(Object p_subject, Object p_message) throws TibrvException
	{
		TibrvMsg l_msg = new TibrvMsg();
		// With no subject given, SUBJECT is used; otherwise the subject's toString().
		l_msg.setSendSubject(p_subject == null ? subject : p_subject.toString());
		l_msg.add("DATA", p_message.toString());
		return l_msg;
	}

	/**
	 * A message taken off the bus. Its replies go to the request's reply subject; there are none for a plain send.
	 */
	private class TIBQueueItem extends AbstractQueueItem
	{
		private TibrvMsg request = null;

		@Override
		public void reply(String p_message)
		{
			// Plain sends carry no reply subject; a reply to them is skipped without notice.
			if (request == null || request.getReplySubject() == null)
			{
				return;
			}
			try
			{
				TibrvMsg l_reply = new TibrvMsg();
				l_reply.add("DATA", p_message);
				transport.sendReply(l_reply, request);
			}
			catch (Exception e)
			{
				Trace.writeLog("TIBSystemConnectivity", "reply", StringHandler.getStackTrace(e), (short) 10);
			}
		}

		/**
		 * Replies with the object message in its HEXA form, which the requester's replyParse reads back.
		 */
		@Override
		public void reply(AbstractObjectMessage p_message)
		{
			reply(buildMessageNode(p_message, false));
		}
	}
}
