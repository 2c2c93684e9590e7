/*
 * Receives supervisor messages over TIBCO Rendezvous and hands each message's DATA field to
 * putMessage. initialize reads subject, service, network and daemon from configuration, opens
 * Tibrv and builds an RVD transport, then starts a thread whose run registers this object as the
 * callback on the default queue and dispatches forever. transport and subject are set before that
 * thread starts, so run sees them filled in.
 */
package PrireDex.PeakPerformance.Supervisor.Connectivity.TIB;

import PrireDex.PeakPerformance.Supervisor.API.AbstractSupervisorListener;

import com.tibco.tibrv.Tibrv;
import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvListener;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgCallback;
import com.tibco.tibrv.TibrvRvdTransport;
import com.tibco.tibrv.TibrvTransport;

public class TibListener extends AbstractSupervisorListener implements TibrvMsgCallback, Runnable
{
	private TibrvTransport transport = null;
	private String subject = null;
	
	public TibListener()
	{
	}
	
	public void initialize(String p_channelType)
	{
		subject = configuration.getProperty("SUBJECT");
		String l_service = configuration.getProperty("SERVICE");
		String l_network = configuration.getProperty("NETWORK");
		String l_daemon = configuration.getProperty("DAEMON");
		try
		{
			Tibrv.open(2);
		}
		catch(TibrvException e)
		{
			System.err.println("Failed to open Tibrv in native implementation:");
			e.printStackTrace(System.out);
			// A failure here ends the whole JVM with exit status 0, not a nonzero code.
			System.exit(0);
		}
		
		try
		{
			transport = new TibrvRvdTransport(l_service, l_network, l_daemon);
		}
		catch(TibrvException e)
		{
			System.err.println("Failed to create TibrvRvdTransport:");
			e.printStackTrace(System.out);
			System.exit(0);
		}
		Thread l_thread = new Thread(this);
		l_thread.start();
	}
	
	@Override
	public void onMsg(TibrvListener p_listener, TibrvMsg p_msg)
	{
		String l_data = null;
		try
		{
			// If get throws, the trace is printed and null is still passed on to putMessage.
			l_data = p_msg.get("DATA").toString();
		}
		catch(TibrvException e)
		{
			e.printStackTrace();
		}
		putMessage(l_data);
	}
	
	@Override
	public void run()
	{
		try
		{
			new TibrvListener(Tibrv.defaultQueue(), this, transport, subject, null);
			System.out.println("Started TIB Listener >>");
		}
		catch(TibrvException e)
		{
			System.err.println("Failed to create listener:");
			e.printStackTrace();
			System.exit(0);
		}
		
		while (true)
		{
			try
			{
				// Each dispatch blocks until an event arrives and runs onMsg on this thread; the
				// loop only ends through System.exit.
				Tibrv.defaultQueue().dispatch(); // blocking call
			}
			catch(TibrvException e)
			{
				System.err.println("Exception dispatching default queue:");
				e.printStackTrace();
				System.exit(0);
			}
			catch(InterruptedException ie)
			{
				System.exit(0);
			}
		}
	}
}
