// Stand-in for TIBCO Rendezvous (com.tibco.tibrv.TibrvTransport): carries messages between the processes of this
// machine through a relay on a loopback port. The relay hands every frame (int length, then the Java-serialized
// TibrvMsg) to every connected transport; a transport queues each message for its listeners of the message's send
// subject. The first transport that finds no relay on its port starts one in its own process (daemon threads), as rvd
// is started on demand; when that process exits, the other transports reconnect and one of them starts a new relay.
package com.tibco.tibrv;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

public abstract class TibrvTransport
{
	// a frame holds a message of text fields: no other classes are read
	private static final ObjectInputFilter FRAME_FILTER = ObjectInputFilter.Config.createFilter("java.lang.*;java.util.*;com.tibco.tibrv.*;!*");
	final List<TibrvListener> listeners = new CopyOnWriteArrayList<>();
	private int port;
	private Socket socket;
	private DataOutputStream out;
	private volatile boolean destroyed;

	void open(int p_port) throws TibrvException
	{
		port = p_port;
		try
		{
			connect(null);
		}
		catch (IOException e)
		{
			throw new TibrvException(e);
		}
		daemon(this::receive);
	}

	public synchronized void send(TibrvMsg p_msg) throws TibrvException
	{
		try
		{
			ByteArrayOutputStream l_bytes = new ByteArrayOutputStream();
			ObjectOutputStream l_stream = new ObjectOutputStream(l_bytes);
			l_stream.writeObject(p_msg);
			l_stream.flush();
			for (int l_try = 0; ; l_try++)
			{
				Socket l_socket = socket;
				try
				{
					write(out, l_bytes.toByteArray());
					return;
				}
				catch (IOException e)
				{
					if (l_try > 0) throw e;
					connect(l_socket);
				}
			}
		}
		catch (IOException e)
		{
			throw new TibrvException(e);
		}
	}

	// sends the request with a new inbox as reply subject and waits for the first reply there (null on timeout)
	public TibrvMsg sendRequest(TibrvMsg p_msg, double p_timeoutSeconds) throws TibrvException
	{
		TibrvMsg[] l_reply = new TibrvMsg[1];
		TibrvQueue l_queue = new TibrvQueue();
		TibrvListener l_inbox = new TibrvListener(l_queue, (p_listener, p_reply) -> l_reply[0] = p_reply, this, "_INBOX." + UUID.randomUUID(), null);
		try
		{
			p_msg.replySubject = l_inbox.subject;
			send(p_msg);
			Runnable l_event = l_queue.events.poll((long) (p_timeoutSeconds * 1000), TimeUnit.MILLISECONDS);
			if (l_event != null) l_event.run();
			return l_reply[0];
		}
		catch (InterruptedException e)
		{
			throw new TibrvException(e);
		}
		finally
		{
			l_inbox.destroy();
		}
	}

	public void sendReply(TibrvMsg p_reply, TibrvMsg p_request) throws TibrvException
	{
		p_reply.setSendSubject(p_request.getReplySubject());
		send(p_reply);
	}

	public synchronized void destroy()
	{
		destroyed = true;
		try
		{
			socket.close();
		}
		catch (IOException e)
		{
		}
	}

	// connects to the relay, starting one in this process when none answers; p_broken is the socket found broken
	// (null at first): nothing to do when another thread has replaced it already
	private synchronized Socket connect(Socket p_broken) throws IOException
	{
		if (p_broken != null) p_broken.close();
		for (int l_try = 0; socket == p_broken; l_try++)
		{
			if (destroyed) throw new IOException("transport destroyed");
			try
			{
				Socket l_socket = new Socket(InetAddress.getLoopbackAddress(), port);
				out = new DataOutputStream(new BufferedOutputStream(l_socket.getOutputStream()));
				socket = l_socket;
			}
			catch (IOException e)
			{
				if (l_try == 50) throw e;
				try
				{
					startRelay();
				}
				catch (IOException e2)
				{
					LockSupport.parkNanos(100000000L); // another process is starting its relay
				}
			}
		}
		return socket;
	}

	// reads the messages from the relay and queues them for the listeners of their subject; reconnects on loss
	private void receive()
	{
		Socket l_socket = socket;
		while (!destroyed)
		{
			try
			{
				DataInputStream l_in = new DataInputStream(new BufferedInputStream(l_socket.getInputStream()));
				while (true)
				{
					byte[] l_frame = new byte[l_in.readInt()];
					l_in.readFully(l_frame);
					ObjectInputStream l_frameIn = new ObjectInputStream(new ByteArrayInputStream(l_frame));
					l_frameIn.setObjectInputFilter(FRAME_FILTER);
					TibrvMsg l_msg = (TibrvMsg) l_frameIn.readObject();
					for (TibrvListener l_listener : listeners)
					{
						if (Objects.equals(l_listener.subject, l_msg.getSendSubject()))
						{
							l_listener.queue.events.add(() -> l_listener.callback.onMsg(l_listener, l_msg));
						}
					}
				}
			}
			catch (Exception e)
			{
				try
				{
					l_socket = connect(l_socket);
				}
				catch (IOException e2)
				{
				}
			}
		}
	}

	// the relay: every frame read from one transport goes to all connected transports
	private void startRelay() throws IOException
	{
		ServerSocket l_server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		List<DataOutputStream> l_clients = new CopyOnWriteArrayList<>();
		daemon(() -> {
			while (true)
			{
				try
				{
					Socket l_socket = l_server.accept();
					DataOutputStream l_out = new DataOutputStream(new BufferedOutputStream(l_socket.getOutputStream()));
					l_clients.add(l_out);
					daemon(() -> relay(l_socket, l_out, l_clients));
				}
				catch (IOException e)
				{
				}
			}
		});
	}

	private static void relay(Socket p_socket, DataOutputStream p_out, List<DataOutputStream> p_clients)
	{
		try
		{
			DataInputStream l_in = new DataInputStream(new BufferedInputStream(p_socket.getInputStream()));
			while (true)
			{
				byte[] l_frame = new byte[l_in.readInt()];
				l_in.readFully(l_frame);
				for (DataOutputStream l_out : p_clients)
				{
					try
					{
						write(l_out, l_frame);
					}
					catch (IOException e)
					{
						p_clients.remove(l_out);
					}
				}
			}
		}
		catch (IOException e)
		{
			p_clients.remove(p_out);
			try
			{
				p_socket.close();
			}
			catch (IOException e2)
			{
			}
		}
	}

	private static void write(DataOutputStream p_out, byte[] p_frame) throws IOException
	{
		synchronized (p_out)
		{
			p_out.writeInt(p_frame.length);
			p_out.write(p_frame);
			p_out.flush();
		}
	}

	private static void daemon(Runnable p_task)
	{
		Thread l_thread = new Thread(p_task, "TibrvTransport");
		l_thread.setDaemon(true);
		l_thread.start();
	}
}
