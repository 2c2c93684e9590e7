/*
 * Accepts local TCP clients one at a time and turns each UTF-8 line a client sends into a queue
 * item that it hands to the framework with putMessage. startListener opens the server socket and
 * starts the accept thread. stopListener closes the socket, which ends that thread's loop. All
 * items from one connection share that connection's writer, so their replies go back on the same
 * socket, one line each.
 */
package APP1;

import PrireDex.PeakPerformance.API.AbstractObjectMessage;
import PrireDex.PeakPerformance.Connectivity.AbstractConnectivity;
import PrireDex.PeakPerformance.Connectivity.AbstractQueueItem;
import PrireDex.PeakPerformance.Framework.Config.PeakPerformanceConfig;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.StringHandler;
import PrireDex.PeakPerformance.Utility.Thread.ThreadStart;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Example: a host connectivity (CONNECTIVITY.<name>.TYPE = APP1.LineConnectivity). It listens on the loopback port
 * CONNECTIVITY.<name>.PORT; each line a client writes is one message, e.g.
 * &lt;service id="APP1" target="EQP01"&gt;&lt;method id="HELLO" reply="Y"/&gt;&lt;/service&gt;, and its reply goes back as one line.
 */
public class LineConnectivity extends AbstractConnectivity
{
	/**
	 * Set by startListener; once it is closed, TAccept stops looping and no longer logs errors.
	 */
	private ServerSocket server = null;

	@Override
	public void initialize(String p_config)
	{
	}

	@Override
	public void startListener() throws Exception
	{
		// Integer.parseInt throws NumberFormatException when PORT is missing or not a number, so
		// the listener does not start.
		int l_port = Integer.parseInt(PeakPerformanceConfig.getInstance().getConnectivityConfig(getName()).get("PORT"));
		// Backlog 50, bound to the loopback address, so only clients on this host can connect.
		server = new ServerSocket(l_port, 50, InetAddress.getLoopbackAddress());
		Thread l_thread = new Thread(new ThreadStart(this, "TAccept"), getName() + " : TAccept");
		// Daemon, so the accept thread does not keep the process alive on its own.
		l_thread.setDaemon(true);
		l_thread.start();
	}

	@Override
	public void stopListener() throws Exception
	{
		server.close();
	}

	/** Reads the clients one after another, a message a line. */
	public void TAccept()
	{
		while (!server.isClosed())
		{
			Socket l_socket = null;
			try
			{
				l_socket = server.accept();
				BufferedReader l_reader = new BufferedReader(new InputStreamReader(l_socket.getInputStream(), "UTF-8"));
				PrintWriter l_writer = new PrintWriter(l_socket.getOutputStream(), true);
				String l_line = null;
				// Blocks on this client until it closes the connection; other clients wait in the
				// backlog meanwhile.
				while ((l_line = l_reader.readLine()) != null)
				{
					LineQueueItem l_item = new LineQueueItem(l_writer);
					l_item.createObjectMessage().setRawData(l_line);
					putMessage(l_item);
				}
			}
			catch (Exception e)
			{
				// After stopListener, accept throws because the socket is closed; that case is not
				// logged, and the outer loop then ends.
				if (!server.isClosed())
					Trace.writeLog("LineConnectivity", "TAccept", StringHandler.getStackTrace(e), (short) 10);
			}
			finally
			{
				try
				{
					if (l_socket != null)
						l_socket.close();
				}
				catch (Exception e)
				{
				}
			}
		}
	}

	@Override
	public AbstractQueueItem createQueueItem()
	{
		return new LineQueueItem(null);
	}

	@Override
	public String getQueueSize()
	{
		return "0";
	}

	static class LineQueueItem extends AbstractQueueItem
	{
		private final PrintWriter writer;

		LineQueueItem(PrintWriter p_writer)
		{
			writer = p_writer;
		}

		@Override
		public void reply(String p_message)
		{
			// The lock keeps concurrent replies on one connection from interleaving; the writer
			// was created with autoflush, so each println is sent at once.
			synchronized (writer)
			{
				writer.println(p_message);
			}
		}

		@Override
		public void reply(AbstractObjectMessage p_message)
		{
			reply(p_message.getMessage());
		}
	}
}
