/*
 * Keeps a two-node active/standby pair in touch over one TCP connection. initialize reads the
 * local and remote endpoints from XML or from system config, then tries to connect to a remote
 * active node a set number of times. If it connects, this node becomes STANDBY; if not, it becomes
 * ACTIVE and listens. Once a socket exists, startCommunication starts threads that send queued
 * strings as frames with a 4-byte big-endian length, parse incoming frames and send periodic
 * keep-alives. Liveness probes (REQUESTALIVE/REPLYALIVE) meet through lockCheckerObject. A missed
 * reply makes the standby drop the link and take over as ACTIVE, and a lost link on either side
 * leads to a reconnect or to listening again.
 */
package PrireDex.PeakPerformance.Framework;

import PrireDex.PeakPerformance.Framework.Config.PeakPerformanceConfig;
import PrireDex.PeakPerformance.Framework.Config.SystemConfig;
import PrireDex.PeakPerformance.SystemMessage.API.StartServer;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.StringHandler;
import PrireDex.PeakPerformance.Utility.Thread.ThreadStart;
import PrireDex.PeakPerformance.Utility.Xml.XmlReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.rmi.ConnectException;
import java.util.Date;

import org.w3c.dom.Node;

public class SocketClusteringConnectivity extends AbstractClusteringConnectivity
{
	/**
	 * Control strings sent as ordinary frames; TReceive answers or consumes them itself instead of
	 * passing them to receiveQueue.
	 */
	private static final String REQUEST_ALIVE = "REQUESTALIVE";
	private static final String REPLY_ALIVE = "REPLYALIVE";
	
	private String localAddress = "";
	/**
	 * Stays -1 when the port setting is missing or not numeric, because initialize ignores parse
	 * errors.
	 */
	private int localPort = -1;
	
	private String remoteAddress = "";
	private int remotePort = -1;
	/**
	 * Milliseconds slept after each failed connect attempt.
	 */
	private long interval = 1000;
	/**
	 * Number of connect attempts; with 0, initialize never tries and the node goes straight to
	 * ACTIVE.
	 */
	private int retry = 0;
	/**
	 * Milliseconds to wait for REPLYALIVE; -1 means no standby checker is started.
	 */
	private long timeOut = -1;
	/**
	 * Pause in milliseconds between TCheck probe rounds.
	 */
	private long intervalAlive = 60000;
	/**
	 * Cleared only by a checkReply value of exactly N; when false, probes are still sent but
	 * replies are not awaited.
	 */
	private boolean checkReply = true;
	
	private ServerSocket server = null;
	private Socket socket = null;
	
	private OutputStream out = null;
	private InputStream in = null;
	
	private Thread receiver = null;
	private Thread send = null;
	private Thread iAmHere = null;
	private Thread message = null;
	private Thread checker = null;
	
	/**
	 * Set while a deliberate teardown is running, so that TReceive's finally block does not
	 * reconnect or relisten and TListen rejects new peers in the meantime.
	 */
	private boolean sysClosed = false;
	
	/**
	 * Read and written only under lockCheckerObject; set by setReplyAlive when a REPLYALIVE frame
	 * arrives.
	 */
	private boolean replied = false;
	
	private boolean checkerEnabled = false;
	
	/**
	 * Guards replied and checkerEnabled, and is the monitor that checkReplyAlive waits on.
	 */
	private Object lockCheckerObject = new Object();
	
	
	/**
	 * Settings come from the XML in p_config when it is given, and from the CLUSTER.* system
	 * config keys otherwise; any numeric value that fails to parse keeps its field default. A
	 * successful connection means another node is already active, so this one becomes STANDBY;
	 * otherwise it listens and becomes ACTIVE.
	 */
	@Override
	public void initialize(String p_config) {
		boolean l_connected = false;
		
		String l_localPort = null;
		String l_remotePort = null;
		String l_retry = null;
		String l_interval = null;
		String l_timeOut = null;
		String l_intervalAlive = null;
		String l_checkReply = null;
		
		if(p_config != null) {
			XmlReader xmlReader = new XmlReader(p_config);
			
			Node l_node = xmlReader.getNode("/config");
			Node l_local = xmlReader.getNode(l_node, "Local");
			
			localAddress = xmlReader.getAttribute(l_local, "address");
			l_localPort = xmlReader.getAttribute(l_local, "port");
			
			Node l_remote = xmlReader.getNode(l_node, "Remote");
			remoteAddress = xmlReader.getAttribute(l_remote, "address");
			l_remotePort = xmlReader.getAttribute(l_remote, "port");
			l_retry = xmlReader.getAttribute(l_remote, "retry");
			l_interval = xmlReader.getAttribute(l_remote, "interval");
			l_timeOut = xmlReader.getAttribute(l_remote, "timeOut");
			l_intervalAlive = xmlReader.getAttribute(l_remote, "intervalAlive");
			l_checkReply = xmlReader.getAttribute(l_remote, "checkReply");
		} else {
			SystemConfig sysConfig = PeakPerformanceConfig.getInstance().getSystemConfig();
			localAddress = sysConfig.get("CLUSTER.LOCAL_ADDRESS");
			l_localPort = sysConfig.get("CLUSTER.LOCAL_PORT");
			
			remoteAddress = sysConfig.get("CLUSTER.REMOTE_ADDRESS");
			l_remotePort = sysConfig.get("CLUSTER.REMOTE_PORT");
			l_retry = sysConfig.get("CLUSTER.REMOTE_RETRY");
			l_interval = sysConfig.get("CLUSTER.REMOTE_INTERVAL");
			l_timeOut = sysConfig.get("CLUSTER.REMOTE_TIMEOUT");
			l_intervalAlive = sysConfig.get("CLUSTER.REMOTE_INTERVAL_ALIVE");
			l_checkReply = sysConfig.get("CLUSTER.REMOTE_CHECK_REPLY");
		}
		
		try
		{
			localPort = Integer.parseInt(l_localPort);
		} catch (Exception e)
		{	
		}
		try
		{
			remotePort = Integer.parseInt(l_remotePort);
		} catch (Exception e)
		{	
		}
		try
		{
			retry = Integer.parseInt(l_retry);
		} catch (Exception e)
		{	
		}
		try
		{
			interval = Long.parseLong(l_interval);
		} catch (Exception e)
		{	
		}
		try
		{
			timeOut = Long.parseLong(l_timeOut);
			// Any negative timeout becomes -1, the value that disables the checker.
			if(timeOut < 0) {
				timeOut = -1;
			}
		} catch (Exception e)
		{	
		}
		try
		{
			intervalAlive = Long.parseLong(l_intervalAlive);
		} catch (Exception e)
		{	
		}
		try
		{
			// Only the exact string N turns reply checking off; null or any other value leaves it
			// on.
			if("N".equals(l_checkReply)) {
				checkReply = false;
			}
		} catch (Exception e)
		{	
		}
		
		// The sleep also follows the last failed attempt, so with retry 3 and interval 1000 a node
		// with no peer waits about 3 s plus connect time before it becomes ACTIVE.
		for(int i=0; i<retry; i++) {
			System.out.println("try " + (i+1));
			if(tryConnectToActive()) {
				l_connected = true;
				
				break; 
			}
			
			try
			{
				Thread.sleep(interval);
			} catch (Exception e)
			{
			}
		}
		
		if(l_connected == false) {
			startListener();
			
			clusteringManager.setRole("ACTIVE");
		} else {
			// The role is set only after startCommunication returns, so the checker decision
			// inside it uses the role held before this call.
			startCommunication();
			
			clusteringManager.setRole("STANDBY");
		}
	}
	
	/**
	 * Ready whenever the connection is not marked closed.
	 */
	@Override
	public boolean getReadyStandBy() {
		return !getClosed();
	}
	
	@Override
	public String getRemoteNetworkInfo() {
		return remoteAddress + ":" + remotePort;
	}
	
	/**
	 * Needs socket to be connected already. It opens the streams and starts the receive, send,
	 * message and keep-alive threads. On a STANDBY node with a timeout set, it first polls each
	 * second until any running checker ends, then starts a new one. On any other role it only
	 * clears the checker flag.
	 */
	private void startCommunication() {
		try
		{
			// Cleared first because TIAmHere leaves its loop as soon as it sees the closed flag
			// set.
			setClosed(false);
			
			out = socket.getOutputStream();
			in = socket.getInputStream();
			
			receiver = new Thread(new ThreadStart(this, "TReceive"));
			receiver.setName("SocketClusteringConnectivity : TReceive");
			receiver.start();
			
			send = new Thread(new ThreadStart(this, "TSend"));
			send.setName("SocketClusteringConnectivity : TSend");
			send.start();
			
			message = new Thread(new ThreadStart(this, "TReceiveMessage"));
			message.setName("SocketClusteringConnectivity : TReceiveMessage");
			message.start();
			
			iAmHere = new Thread(new ThreadStart(this, "TIAmHere"));
			iAmHere.setName("SocketClusteringConnectivity : TIAmHere");
			iAmHere.start();
			
			if("STANDBY".equals(clusteringManager.getRole())) {
				if(timeOut != -1) {
					if(checker != null && checker.isAlive()) {
						setCheckerEnable(false);
						
						do {
							try
							{
								Thread.sleep(1000);
							} catch (Exception e)
							{	
							}
						} while(checker != null && checker.isAlive());
					}

					setCheckerEnable(true);
					
					checker = new Thread(new ThreadStart(this, "TCheck"));
					checker.setName("SocketClusteringConnectivity : TCheck");
					checker.start();
				}
			} else {
				setCheckerEnable(false);
			}
		} catch (IOException ioe)
		{
			Trace.writeLog("SocketClusteringConnectivity", "startCommunication", StringHandler.getStackTrace(ioe), (short) 10);
		}	
	}
	
	/**
	 * Called from TReceive on REPLYALIVE; notifyAll wakes a checkReplyAlive waiting on the same
	 * lock.
	 */
	private void setReplyAlive() {
		synchronized(lockCheckerObject) {
			replied = true;
			
			lockCheckerObject.notifyAll();
		}
	}
	
	/**
	 * Waits in 1-second slices, since wait releases the lock so setReplyAlive can get in. It
	 * returns true once replied is set and false on the first wake-up after more than timeOut ms.
	 * replied is cleared on entry so that a reply to an earlier probe does not count. With timeOut
	 * 3000 and no reply, it returns false after about 4 s; with -1 it returns false after the
	 * first second unless a reply came in.
	 */
	private boolean checkReplyAlive() {
		boolean l_result = false;
		
		long l_sentTime = System.currentTimeMillis();
		
		synchronized(lockCheckerObject) {
			try
			{
				replied = false;
				
				while(true) {
					lockCheckerObject.wait(1000);
					
					if(replied) {
						replied = false;
						
						l_result = true;
						
						break; 
					}
					
					if(System.currentTimeMillis() - l_sentTime > timeOut) {
						l_result = false;
						
						break;
					}
				}
			}
			catch(Exception e) { 
				writeLog("checkReplyAlive", StringHandler.getStackTrace(e), (short) 10);
			}
		}
		
		return l_result;
	}
	
	private void setCheckerEnable(boolean p_enable) {
		synchronized(lockCheckerObject) {
			checkerEnabled = p_enable;
		}
	}
	
	private boolean getCheckerEnable() {
		boolean l_result = false;
		
		synchronized(lockCheckerObject) {
			l_result = checkerEnabled;
		}
		
		return l_result;
	}
	
	/**
	 * Runs while checkerEnabled is true. Each round queues REQUESTALIVE, and if replies are
	 * checked and none arrives within timeOut, it closes the streams and socket and waits for the
	 * four communication threads to end. It then listens, becomes ACTIVE and passes a StartServer
	 * message to the clustering manager. Every round, a takeover included, is followed by a sleep
	 * of intervalAlive ms.
	 */
	public void TCheck() {
		long l_timeOut = timeOut;
		
		while(getCheckerEnable()) {
			try
			{
				sendQueue.enqueue(REQUEST_ALIVE);
				
				if(checkReply) {
					if(checkReplyAlive() == false) {
						setClosed(true);
						// sysClosed keeps TReceive's finally block from starting its own reconnect
						// while this thread takes over.
						sysClosed = true;
						
						if(in != null) {
							try
							{
								in.close();
								in = null;
							} catch (Exception e)
							{	
							}
						}
						
						if(out != null) {
							try
							{
								out.close();
								out = null;
							} catch (Exception e)
							{	
							}
						}
						
						if(socket != null) {
							try
							{
								socket.close();
								socket = null;
							} catch (Exception e)
							{	
							}
						}
						
						// Polls every 300 ms until all four communication threads have exited, and
						// only then clears sysClosed.
						while(receiver != null && receiver.isAlive() 
								|| send != null && send.isAlive()
								|| iAmHere != null && iAmHere.isAlive()
								|| message != null && message.isAlive()) {
							try
							{
								Thread.sleep(300);
							} catch (Exception e)
							{	
							}
						}
						
						sysClosed = false;
						// Clearing the flag makes this loop end after the current sleep.
						setCheckerEnable(false);
						
						startListener();
						
						clusteringManager.setRole("ACTIVE");

						StartServer msg = new StartServer();
						clusteringManager.onMessage(msg.ToString());
					}
				}
			} catch (Exception e)
			{
				writeLog("TCheck", StringHandler.getStackTrace(e), (short) 10);
			} finally {
				try
				{
					Thread.sleep(intervalAlive);
				} catch (Exception e)
				{	
				}
			}
		}
	}
	
	/**
	 * Turns the checker off, then accepts connections on a new thread so the caller does not
	 * block.
	 */
	private void startListener() {
		setCheckerEnable(false);
		
		Thread t = new Thread(new ThreadStart(this, "TListen"));
		t.setName("SocketClusteringConnectivity : TListen");
		t.start();
	}
	
	/**
	 * Creates the server socket only if none is open, binding to localAddress when it resolves and
	 * to all interfaces otherwise; a port already in use ends the process. The accept loop rejects
	 * a new peer with a REJECT frame while a connected socket exists or a teardown is running.
	 * Otherwise the peer becomes the link and communication starts.
	 */
	public void TListen() {
		InetAddress address = null;
		
		if(server == null || server.isClosed()) {
			try {
				if(localAddress != null && !localAddress.equals("")) {
					try {
						address = InetAddress.getByName(localAddress);
					} catch (Exception e) {
						Trace.writeLog("SocketClusteringConnectivity", "TListen", StringHandler.getStackTrace(e), (short) 10);
					}
				}
				
				try
				{
					if(address == null) {
						server = new ServerSocket(localPort);
					} else {
						// A backlog of -1 makes ServerSocket use its default queue length.
						server = new ServerSocket(localPort, -1, address);
					}
				} catch (BindException be) {
					Trace.writeLog("SocketClusteringConnecitivty", "TListen", localPort + " port is already in use.", (short) 10);
					
					System.out.println(localPort + " port is already in use.");
					
					System.exit(1);
				} catch (Exception e) {
					Trace.writeLog("SocketClusteringConnectivity", "TListen", StringHandler.getStackTrace(e), (short) 10);
				}
			} catch (Exception e) {
				Trace.writeLog("SocketClusteringConnectivity", "TListen", StringHandler.getStackTrace(e), (short) 10);
			}
		}
		
		if(server != null) {
			while((server == null || !server.isClosed())) {
				try
				{
					Socket l_socket = server.accept();
					
					if(socket != null && socket.isConnected() || sysClosed) {
						rejectStandBy(l_socket);
					} else {
						socket = l_socket;
						
						startCommunication();
					}
				} catch (Exception e)
				{
					Trace.writeLog("SocketClusteringConnectivity", "TListen", StringHandler.getStackTrace(e), (short) 10);
				}
			}
		}
	}
	
	/**
	 * Writes a single REJECT frame in the same length-prefixed format TReceive reads, then closes
	 * the peer. REJECT is 6 bytes, so the header is 0,0,0,6. Errors are ignored because the peer
	 * is dropped either way.
	 */
	private void rejectStandBy(Socket p_socket) {
		OutputStream out = null;
		
		try
		{
			String l_message = "REJECT";
			
			byte[] bytes = l_message.getBytes();
			int length = bytes.length;
			
			byte[] byteLength = new byte[4];
			
			byteLength[3] = (byte) (length & 0xFF);
			byteLength[2] = (byte) ((length & 0xFF00) >> 8);
			byteLength[1] = (byte) ((length & 0xFF0000) >> 16);
			byteLength[0] = (byte) ((length & 0xFF000000) >> 24);
		
			out = p_socket.getOutputStream();
			
			out.write(byteLength);
			out.write(bytes);
			out.flush();
			
			out.close();
			p_socket.close();
		} catch (Exception e)
		{	
		}
	}
	
	/**
	 * Closes any previous socket, then opens a new one to the remote endpoint. An unknown host or
	 * any other I/O failure is logged and gives false.
	 */
	private boolean tryConnectToActive() {
		boolean l_result = false;
		
		try
		{
			if(socket != null) {
				try
				{
					socket.close();
				} catch (Exception e)
				{	
				}
			}
			
			socket = new Socket(remoteAddress, remotePort);
			l_result = true;
		} catch (UnknownHostException uhe) {
			Trace.writeLog("SocketClusteringConnectivity", "tryConnectToActive", StringHandler.getStackTrace(uhe), (short) 10);
		} catch (ConnectException ce) {
			Trace.writeLog("SocketClusteringConnectivity", "tryConnectToActive", StringHandler.getStackTrace(ce), (short) 10);
		}catch (IOException ioe) {
			Trace.writeLog("SocketClusteringConnectivity", "tryConnectToActive", StringHandler.getStackTrace(ioe), (short) 10);
		}
		
		return l_result;
	}
	
	/**
	 * Reads frames until the stream ends or an I/O error occurs. S1F1 keep-alives are dropped and
	 * REJECT ends the process. REQUESTALIVE is answered with REPLYALIVE, REPLYALIVE wakes
	 * checkReplyAlive, and anything else goes to receiveQueue. When reading stops, the link is
	 * marked closed. Unless a teardown is running, a standby then retries the active node and
	 * takes over if it cannot reach it, while an active node drops the socket and listens again.
	 */
	public void TReceive() {
		String l_message;
		byte[] byteData = null;
		
		int readCount =0;
		
		int intLength=0;
		int intReceivedBytes=0;
		long startedReadTime =0;
		long diffTime=0;
		
		if(in != null) {
			try
			{
				boolean l_closed = false;
				
				while(true) {
					try
					{
						// Each frame is a 4-byte big-endian length followed by the message bytes
						while(true) {
							intLength=4;
							intReceivedBytes=0;
							startedReadTime =System.currentTimeMillis();
							diffTime = startedReadTime;
							
							byte[] byteLength = new byte[4];
							byteData = null;
							
							// The loop is actually left through l_closed, which is set when read
							// returns -1 at end of stream.
							if(in.available() < 0 || l_closed) {
								break;
							}
							
							// read may return fewer bytes than asked for, so it repeats until all
							// four header bytes are in.
							while(intReceivedBytes < intLength) {
								readCount = in.read(byteLength, intReceivedBytes, intLength - intReceivedBytes);
								
								if(readCount == -1) {
									l_closed = true;
									
									break;
								}
								
								intReceivedBytes += readCount;
							}
							
							if(in.available() < 0 || l_closed) {
								break;
							}
							
							if(intReceivedBytes == 4) {
								// The masks undo the sign extension of each byte; for example,
								// header bytes 0,0,1,2 give 1*256+2 = 258.
								intLength = (byteLength[0] << 24) & 0xFF000000;
								intLength += (byteLength[1] << 16) & 0xFF0000;
								intLength += (byteLength[2] << 8) & 0xFF00;
								intLength += (byteLength[3]) & 0xFF;
							
								byteData = new byte[intLength];
								
								intReceivedBytes =0;
								
								while(intReceivedBytes < intLength) {
									readCount= in.read(byteData, intReceivedBytes, intLength-intReceivedBytes);
									
									if(readCount == -1) {
										l_closed = true;
										
										break;
									}
									
									intReceivedBytes += readCount;
								}
							}
							
							
							if(byteData != null) {		
								// Decoded with the platform default charset, the same one
								// getBytes() uses on the sending side.
								l_message = new String(byteData);
								if(l_message != null && l_message.equals("S1F1") == false) {
									if(l_message.equals("REJECT")) {
										Trace.writeLog("SocketClusteringConnectivity", "TReceive", "Framework for StandBy is already running.", (short) 10);
										System.out.println("Framework for StandBy is already running.");
										
										// A REJECT means the remote active node already has a
										// standby, so this process exits.
										System.exit(1);
									} else if(REQUEST_ALIVE.equals(l_message)) {
										sendQueue.enqueue(REPLY_ALIVE);
									} else if(REPLY_ALIVE.equals(l_message)) {
										setReplyAlive();
									} else {
										receiveQueue.enqueue(l_message);
									}					
								}
							} 
							
							if(in.available() < 0) {
								break;
							}
						}
						
						break;
					} catch (IOException ioe) {
						Trace.writeLog("SocketClusteringConnectivity", "TReceive", StringHandler.getStackTrace(ioe), (short) 10);
						
						break;
					} catch (Exception e)
					{
						Trace.writeLog("SocketClusteringConnectivity", "TReceive", StringHandler.getStackTrace(e), (short) 10);
					}
				}
			} catch (Exception e)
			{
				Trace.writeLog("SocketClusteringConnectivity", "TReceive", StringHandler.getStackTrace(e), (short) 10);
			}  finally {
				if(in != null) {
					try
					{
						in.close();
						in = null;
					} catch (Exception e)
					{	
					}
				}
				
				setClosed(true);
				
				if(sysClosed == false) {
					if(clusteringManager.getRole().equals("STANDBY")) {
						boolean l_connected = false;
						for(int i=0; i<retry; i++) {
							System.out.println("try " + (i+1));
							if(tryConnectToActive() == true) {
								l_connected = true;
								
								break; 
							}
							
							try
							{
								Thread.sleep(interval);
							} catch (Exception e)
							{
							}
						}
						
						if(l_connected == false) {
							if(socket != null) {
								try
								{
									socket.close();
									socket = null;
								} catch (Exception e)
								{	
								}
							}
							startListener();
							
							clusteringManager.setRole("ACTIVE");

							StartServer msg = new StartServer();
							clusteringManager.onMessage(msg.ToString());
						} else {
							startCommunication();
						}
					} else {					
						if(socket != null) {
							try
							{
								socket.close();
								socket = null;
							} catch (Exception e)
							{	
							}
						}
						startListener();
					}
				}
			}
		}
	}
	
	/**
	 * Set by TSend before each write and read by TIAmHere to decide when a keep-alive is due.
	 */
	private long lastSentTime = -1;
	
	private synchronized void setLastSentTime() {
		lastSentTime = System.currentTimeMillis();
	}
	
	/**
	 * Drains sendQueue and writes each string as a length-prefixed frame. A null from dequeue ends
	 * the draining, after which the output stream is closed and the thread returns. Exceptions are
	 * logged and draining resumes.
	 */
	public void TSend() {
		if(out != null) {
			while(true) {
				try {
					do {
						byte[] bytes;
						int length;
						byte[] byteLength;
						String l_message = null;
		
						l_message = (String) sendQueue.dequeue();
		
						if(l_message == null)
							break;
						
						// Recorded before the write, so even a failed write puts off the next
						// S1F1.
						setLastSentTime();
						
						bytes = l_message.getBytes();
						length = bytes.length;
						byteLength = new byte[4];
						
						// Big-endian header; for example, a 12-byte message gives 0,0,0,12.
						byteLength[3] = (byte) (length & 0xFF);
						byteLength[2] = (byte) ((length & 0xFF00) >> 8);
						byteLength[1] = (byte) ((length & 0xFF0000) >> 16);
						byteLength[0] = (byte) ((length & 0xFF000000) >> 24);
						
						out.write(byteLength);
						out.write(bytes);
						out.flush();
					} while(true);
				}
				catch (IOException ioe) {
					Trace.writeLog("SocketClusteringConnectivity", "TSend", StringHandler.getStackTrace(ioe), (short) 10);
					
					continue;
				} 
				catch (Exception e)
				{
					Trace.writeLog("SocketClusteringConnectivity", "TSend", StringHandler.getStackTrace(e), (short) 10);
					
					continue;
				}
				
				try
				{
					out.close();
				} catch (Exception e)
				{	
				}
				
				return;
			}
		}
	}
	
	/**
	 * Every 5 s, if the queue is empty and nothing has been sent for over 45 s, queues an S1F1
	 * keep-alive, which the peer's TReceive discards. The closed check sits in finally, so the
	 * loop also stops after an exception once the link is closed.
	 */
	public void TIAmHere()
	{	
		try
		{
			while (true)
			{
				try
				{
					if (sendQueue.getCount() == 0)
					{
						// lastSentTime starts at -1, so a fresh instance queues a keep-alive on
						// its first check.
						if(System.currentTimeMillis() - lastSentTime > 45000) {
							sendQueue.enqueue("S1F1");
						}
					}
				}
				catch (Exception e)
				{
					Trace.writeLog("SocketClusteringConnectivity", "TIAmHere", StringHandler.getStackTrace(e), (short) 10);
				}
				finally
				{
					if (getClosed())
							break;

					Thread.sleep(5000);
				}
			}
		}
		catch (Exception e)
		{
			Trace.writeLog("SocketClusteringConnectivity", "TIAmHere", StringHandler.getStackTrace(e), (short) 10);
		}
	}

	/**
	 * Sets sysClosed first so that the receive thread ended by these closes does not reconnect or
	 * relisten. The fields are closed but not set to null.
	 */
	@Override
	public void close() {
		sysClosed = true;
		
		if(in != null) {
			try
			{
				in.close();
			} catch (Exception e)
			{	
			}
		}
		
		if(out != null) {
			try
			{
				out.close();
			} catch (Exception e)
			{	
			}
		}
		
		if(socket != null) {
			try
			{
				socket.close();
			} catch (Exception e)
			{	
			}
		}
			
		if(server != null) {
			try
			{
				server.close();
			} catch (Exception e)
			{	
			}
		}
	}

	/**
	 * Reloads only the Remote timeOut. Any running checker is disabled and waited out in steps of
	 * intervalAlive ms before the new value is applied. Unlike initialize, negative values other
	 * than -1 are kept as they are, and only -1 prevents a new checker on a standby.
	 */
	@Override
	public void refreshConfig(String p_config) {
		XmlReader xmlReader = new XmlReader(p_config);
		
		Node l_node = xmlReader.getNode("/config");
		Node l_remote = xmlReader.getNode(l_node, "Remote");
		
		String l_timeOut = xmlReader.getAttribute(l_remote, "timeOut");
		
		while(checker != null && checker.isAlive()) {
			setCheckerEnable(false);
			try
			{
				Thread.sleep(intervalAlive);
			} catch (Exception e)
			{	
			}
		}
		
		try
		{
			timeOut = Long.parseLong(l_timeOut);
		} catch (Exception e)
		{	
		}
		
		if("STANDBY".equals(clusteringManager.getRole())) {
			if(timeOut != -1) {
				setCheckerEnable(true);
				
				checker = new Thread(new ThreadStart(this, "TCheck"));
				checker.setName("SocketClusteringConnectivity : TCheck");
				checker.start();
			}
		} else {
			setCheckerEnable(false);
		}
	}

	private void writeLog(String p_functionName, String p_message, short p_mode) {
		Trace.writeLog("SocketClusteringConnectivity", p_functionName, p_message, p_mode);
	}

	@Override
	public String getFrameworkID() {
		return "";
	}

	@Override
	public String getMemberID() {
		return "";
	}

	/**
	 * Acts only on an ACTIVE node with an open socket. It queues one REQUESTALIVE and, when
	 * replies are checked, tears the link down if two waits bring no reply. It does not relisten;
	 * a listening loop whose server socket is still open can accept a new standby once sysClosed
	 * is false again.
	 */
	@Override
	public void checkStandByAlive() {
		boolean l_closed = false;
		
		if("ACTIVE".equals(clusteringManager.getRole())) {
			if(socket != null && !socket.isClosed()) {
				sendQueue.enqueue(REQUEST_ALIVE);
				
				if(checkReply) {
					// Close the connection only when no reply arrives in two attempts
					l_closed = true;
					
					// Only one probe is queued, so the second wait just gives it more time; with
					// timeOut 3000, a silent standby is dropped after about 8 s.
					for(int i=0; i<2; i++) {
						if(checkReplyAlive()) {
							l_closed = false;
							
							break;
						}
					}
					
					if(l_closed) {
						setClosed(true);
						sysClosed = true;
						
						if(in != null) {
							try
							{
								in.close();
								in = null;
							} catch (Exception e)
							{	
							}
						}
						
						if(out != null) {
							try
							{
								out.close();
								out = null;
							} catch (Exception e)
							{	
							}
						}
						
						if(socket != null) {
							try
							{
								socket.close();
								socket = null;
							} catch (Exception e)
							{	
							}
						}
						
						while(receiver != null && receiver.isAlive() 
								|| send != null && send.isAlive()
								|| iAmHere != null && iAmHere.isAlive()
								|| message != null && message.isAlive()) {
							try
							{
								Thread.sleep(300);
							} catch (Exception e)
							{	
							}
						}
						
						sysClosed = false;
					}
				}
			}
		}
	}

	/**
	 * The service and model names are ignored; the result is the same as the no-argument form.
	 */
	@Override
	public boolean getReadyStandBy(String p_serviceName, String p_modelName) {
		boolean l_result = false;
		
		l_result = getReadyStandBy();
		
		return l_result;
	}

	/**
	 * This and the overrides below have no behaviour in this socket transport and return null,
	 * false, 0 or nothing.
	 */
	@Override
	public String getMyIP() {
		return null;
	}

	@Override
	public boolean getReadyRoleOver() {
		return false;
	}

	@Override
	public void setStartTimer(String p_method) {
	}
	
	@Override
	public void excuteActive() {		
	}
	
	@Override
	public long getDiffDBActTime() {		
		return 0;
	}
	
	@Override
	public long getDiffMessageAliveTime() {		
		return 0;
	}
	
	@Override
	public Date getDBActTime() {		
		return null;
	}
	
	@Override
	public Date getMessageAliveTime() {		
		return null;
	}
}
