/*
 * Keeps one TCP connection to an FWG agent, whose address and identifiers come from an
 * FWGModelingInfo, and carries its message traffic both ways. connect opens the socket, builds the
 * streams under lockObject, starts a receiver thread, then sends a CONNECTION request and waits up
 * to three seconds for an OK reply that the receiver delivers through FWGStreamController.
 * sendMessage writes under the same lock with up to three attempts, while the receiver thread
 * reads lines, parses them and queues them in FWGStreamController. close runs the steps in
 * reverse: DISCONNECTION request, receiver stop, stream close, then socket close, and it clears
 * both connection flags. Socket failures clear isSocketConnect and may ask FWGManager to restart
 * modeling; configured test percentages can randomly corrupt outgoing bytes or incoming lines.
 */
package PrireDex.PeakPerformance.FWG.Connectivity;

import PrireDex.PeakPerformance.FWG.Config.FWGModelingInfo;
import PrireDex.PeakPerformance.FWG.FWGManager;
import PrireDex.PeakPerformance.FWG.Message.FWGMessage;
import PrireDex.PeakPerformance.FWG.Message.FWGReceiveMessage;
import PrireDex.PeakPerformance.FWG.Parser.FWGMessageParser;
import PrireDex.PeakPerformance.Framework.Config.PeakPerformanceConfig;
import PrireDex.PeakPerformance.Supervisor.Entity.FrameworkInfo;
import PrireDex.PeakPerformance.Supervisor.Entity.Provider.FrameworkEntityProvider;
import PrireDex.PeakPerformance.Supervisor.Resource.SupervisorResources;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.DateHandler;
import PrireDex.PeakPerformance.Utility.StringHandler;
import PrireDex.PeakPerformance.Utility.Thread.ThreadStart;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * State here is shared between callers and the receiver thread: the socket, the streams and the
 * two flags are read by both, and only stream creation, writes and closing are guarded by
 * lockObject.
 */
public class FWGSocketHandler {

	/**
	 * Taken from FWGSocketSender.getInstance() in the constructor, and bound to this handler and
	 * its modeling info by setModelingInfo.
	 */
	private FWGSocketSender socketSender = null;
	private String agentName = "";
	private String ipAddr = "";
	private int port = 1;
	/**
	 * socket, output and input are all null while the handler is closed; close sets each back to
	 * null, and isClosed checks all three.
	 */
	private Socket socket = null;
	private BufferedOutputStream output = null;
	private BufferedReader input = null;
	
	private FWGModelingInfo modelingInfo = null;
	
	/**
	 * Set true once the TCP connect returns, and set false by close, by a failed or refused write,
	 * and by an IOException in the receiver.
	 */
	private boolean isSocketConnect = false;
	/**
	 * True only after the agent has answered the CONNECTION request with data equal to "OK".
	 */
	private boolean isFwgConnect = false;
	
	private Thread receiverThread = null;
	
	/**
	 * Total write attempts per message piece, with a 100 ms pause between attempts.
	 */
	private final int RE_SEND_COUNT = 3;
	/**
	 * Used both as the socket connect timeout and as the wait for CONNECTION and DISCONNECTION
	 * responses, in milliseconds.
	 */
	private final long CONNECT_TIMEOUT = 3000;
	
	/**
	 * Guards creating, writing and closing the streams, so that a write never runs while close is
	 * swapping output to null.
	 */
	private final Object lockObject = new Object();
	
	/**
	 * Percentages from 0 to 100 read by refreshConfig; 0 turns the matching corruption off.
	 */
	private int testBrokenReceiveMessagePercentage = 0;
	private int testBrokenSendMessagePercentage = 0;
	/**
	 * When true, only received lines containing CFGUPDATE are passed to the corruption step, and
	 * testBrokenReceiveMessagePercentage still decides how often it fires.
	 */
	private boolean testBrokenCfgupdateMessage = false;
	
	/**
	 * The sender must be fetched before setModelingInfo runs, because setModelingInfo calls
	 * socketSender.initialize.
	 */
	public FWGSocketHandler(FWGModelingInfo modelingInfo) {
		socketSender = FWGSocketSender.getInstance();
		setModelingInfo(modelingInfo);
		refreshConfig();
	}
	
	/**
	 * Only copies the DID, IP and port; an open socket is not touched, so a new address takes
	 * effect on the next connect.
	 */
	public void setModelingInfo(FWGModelingInfo modelingInfo) {
		this.modelingInfo = modelingInfo;
		agentName = this.modelingInfo.getDid();
		this.ipAddr = this.modelingInfo.getIp();
		this.port = this.modelingInfo.getPort();

		// The sender is re-initialized with this handler each time the modeling info changes.
		socketSender.initialize(this.modelingInfo, this);
	}
	
	/**
	 * Refresh Config.
	 */
	public void refreshConfig() {
		// Re-reads all three test settings from the FWG system config; the constructor calls this,
		// and later calls pick up changed values.
		testBrokenReceiveMessagePercentage = PeakPerformanceConfig.getInstance().getSystemConfig().getFWGConfig().getTestBrokenReceiveMessagePercentage();
		testBrokenSendMessagePercentage = PeakPerformanceConfig.getInstance().getSystemConfig().getFWGConfig().getTestBrokenSendMessagePercentage();
		testBrokenCfgupdateMessage = PeakPerformanceConfig.getInstance().getSystemConfig().getFWGConfig().isTestBrokenCfgupdateMessage();
	}
	
	/**
	 * Stops the sender's dispatching only; the socket, streams and receiver thread stay as they
	 * are.
	 */
	public void dispatchStop() {
		if (socketSender != null) {
			socketSender.dispatchStop();
		}
	}
	
	/**
	 * Connect to FWG Agent.
	 * 
	 * @return boolean
	 */
	public boolean initialize() {
		// result stays false if connect throws; the exception is logged and not rethrown.
		boolean result = false;
		
		try {
			result = this.connect();
			
			if (result) {
				Trace.writeLogConsole("FWGSocketHandler", "initialize", "FWG Agent Connect Success.", (short) 10);
				// Dispatching starts only after both the TCP connect and the CONNECTION handshake
				// have succeeded.
				socketSender.dispatchStart();
				
			} else {
				Trace.writeLogConsole("FWGSocketHandler", "initialize", "FWG Agent Connect Failed.", (short) 10);
				// A failed connect may still have left an open socket and a running receiver, when
				// the handshake was the part that failed, so close releases them.
				this.close();
			}
			
		} catch (Exception e) {
			Trace.writeLogConsole("FWGSocketHandler", "initialize", StringHandler.getStackTrace(e), (short) 10);
		}
		
		return result;
	}
	
	/**
	 * Reconnect to FWG Agent.
	 * 
	 * @return boolean
	 */
	public boolean reconnect() {
		Trace.writeLogConsole("FWGSocketHandler", "reconnect", "FWG Agent Reconnect Start", (short) 10);
		boolean result = false;
		// Closing first releases the old socket, streams and receiver thread before connect
		// replaces them; close sends DISCONNECTION only while isAvailable is true.
		this.close();
		
		try {		
			result = connect();
			
			if (result) {
				Trace.writeLogConsole("FWGSocketHandler", "reconnect", "FWG Agent Reconnect Success.", (short) 10);
				socketSender.dispatchStart();
			} else {
				Trace.writeLogConsole("FWGSocketHandler", "reconnect", "FWG Agent Reconnect Failed.", (short) 10);
				this.close();
			}
			
		} catch (Exception e) {
			Trace.writeLogConsole("FWGSocketHandler", "reconnect", StringHandler.getStackTrace(e), (short) 10);
		}
		
		return result;
	}
	
	/**
	 * Connect to FWG Agent.
	 * 
	 * @return boolean
	 */
	public boolean connect() throws Exception {
		// Returns true only when the socket connects and the agent accepts the CONNECTION request;
		// connect failures are caught below and turned into false.
		try {
			// FWG DID Modeling Info 의 Agent IP 로 Socket Connection 시도
			Trace.writeLogConsole("FWGSocketHandler", "connect", "FWG Agent Connect Start", (short) 10);
			socket = new Socket();
			// The send buffer size is set before connecting, so it applies from the first write.
			socket.setSendBufferSize(4096);
			// Blocks for at most 3000 ms; a timeout surfaces as SocketTimeoutException, which is
			// not a ConnectException and so reaches the generic catch and is logged with a full
			// stack trace.
			socket.connect(new InetSocketAddress(ipAddr, port), (int) CONNECT_TIMEOUT);
			
			// Socket Connected
			if (socket.isConnected()) {
				isSocketConnect = true;
				writeLogConnect("FWG Agent Connected.", null, false);
				
				// Socket Bufferd Writer, Reader 생성
				synchronized (lockObject) {
					// The receiver thread reads input without the lock, so the lock here only
					// orders stream creation against sendMessage and close.
					output = new BufferedOutputStream(socket.getOutputStream());
					input = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				}
				
				// Message Receive Thread Start
				this.receiverStart();
				
				// FWG 의 DID 정보를 등록할 수 있도록 FWG 에 Connect Message 전송
				isFwgConnect = connectMessage();
				
				// The handshake reply is read by the receiver thread started just above and handed
				// to the future in connectMessage; without the receiver running, the wait would
				// end in a timeout.
				if (isFwgConnect) {
					Trace.writeLogConsole("FWGSocketHandler", "connect", "FWG Agent Connection communicate success.", (short) 10);
					
					// FWGManager Modeling Stop.
					FWGManager.getInstance().stopModeling();
				} else {
					Trace.writeLogConsole("FWGSocketHandler", "connect", "FWG Agent Connection communicate failed.", (short) 10);
				}
				
				return (isSocketConnect && isFwgConnect);
				
			} else {
				return false;
			}
			
		} catch (ConnectException ce) {
			// Refused and unknown-host failures are logged with only the exception message unless
			// trace logging is on.
			writeLogConnect("FWG Agent Connect Refuse.", ce, false);
			
		} catch (UnknownHostException ue) {
			writeLogConnect("FWG Agent Connect Failed. Agent is Unknown Host.", ue, false);
			
		} catch (Exception e) {
			writeLogConnect("FWG Agent Connect Failed.", e, true);
		}
		
		// Reached only through one of the catch blocks.
		return false;
	}
	
	/**
	 * Builds one console line such as "FWG Agent Connect Refuse. AgentName : D1, IP : <ip>, PORT :
	 * 9000, SenderQueueSize : 0, Error message = ...", with the AgentName part dropped when
	 * modelingInfo is null.
	 */
	private void writeLogConnect(String prefixMsg, Exception e, boolean isError) {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(prefixMsg);
		
		if (modelingInfo != null) {
			strBuilder.append(" AgentName : ").append(modelingInfo.getDid()).append(",");
		}
		
		strBuilder.append(" IP : ").append(ipAddr).append(", PORT : ").append(port).append(", SenderQueueSize : ").append((socketSender != null ? socketSender.getQueueSize() : 0));
		
		if (e != null) {
			// A full stack trace is appended when trace logging is on or the caller marks the
			// failure as an error; otherwise only the exception message is added.
			if (isTraceEnabled() || isError) {
				strBuilder.append("\n").append(StringHandler.getStackTrace(e));
				
			} else {
				strBuilder.append(", Error message = ").append(e.getMessage());
			}
		}
		
		Trace.writeLogConsole("FWGSocketHandler", "connect", strBuilder.toString(), (short) 10);
	}
	
	/**
	 * FWG Agent 와 Disconnect 한다.
	 */
	public void close() {
		// Nothing is sent or closed when socket is already null, but the finally block still
		// clears both flags.
		try {
			if (socket != null) {
				Trace.writeLogConsole("FWGSocketHandler", "close", "FWG Agent Disconnect Start", (short) 10);
				
				// Disconnect Message 전송
				disconnectMessage();
				
				// Message Receive Thread Stop
				receiverStop();
				
				// Socket Bufferd Reader, Writer Close
				synchronized (lockObject) {
					try {
						// Each close is attempted on its own and its failure is ignored, so a
						// failing output close does not stop input or the socket from being
						// closed.
						output.close();
					} catch (Exception e) { 
						//ignore
					}
					
					output = null;
					
					try {
						input.close();
					} catch (Exception e) { 
						//ignore
					}
					
					input = null;
				}
				
				// Socket Close
				try {
					socket.close();
				} catch (Exception e) { 
					//ignore
				}
				
				// With socket null, isClosed can report true and sendMessage takes its "Socket is
				// closed." path.
				socket = null;
				
				Trace.writeLogConsole("FWGSocketHandler", "close", "Disconnect complete.", (short) 10);
			}
			
		} catch (Exception e) {
			Trace.writeLog("FWGSocketHandler", "close", "Disconnect failed.\n" + StringHandler.getStackTrace(e), (short) 10);
		
		} finally {
			// Reset even when the disconnect or a close step failed, so isAvailable is false after
			// any close call.
			isFwgConnect = false;
			isSocketConnect = false;
		}
	}
	
	/**
	 * FWG Agent Closed Check
	 * 
	 * @return boolean
	 */
	public boolean isClosed() {
		// A handler that has never connected also counts as closed, since all references start as
		// null and no receiver thread exists.
		return (output == null && input == null && socket == null && (receiverThread == null || !receiverThread.isAlive()));
	}
	
	public boolean isSocketConnect() {
		return isSocketConnect;
	}
	
	/**
	 * FWG Modeling 성공 여부
	 * 
	 * @return boolean
	 */
	public boolean isFwgConnect() {
		return isFwgConnect;
	}
	
	/**
	 * FWG Agent 로의 Socket 및 FWG Connect 성공 여부.
	 * 
	 * @return boolean
	 */
	public boolean isAvailable() {
		return (isSocketConnect && isFwgConnect);
	}
	
	public boolean isInitialized() {
		// Valid only when modeling info is set and reports itself valid; this does not look at the
		// connection.
		if (modelingInfo != null && modelingInfo.isValid()) {
			return true;
		}
		
		return false;
	}
	
	private boolean isTraceEnabled() {
		return Trace.getDefaultLoggerInfo().isTraceEnabled();
	}
	
	private boolean isDebugEnabled() {
		return Trace.getDefaultLoggerInfo().isDebugEnabled();
	}
	
	public boolean sendFWGMessage(FWGMessage message) {
		// The message may be split into several pieces, which are sent in order; the first failed
		// piece ends the loop. With three pieces where the second fails, the result is false and
		// the third is never sent. A null or empty list also gives false.
		boolean result = false;
		List<String> messageList = null;
		
		try {
			// Split 된 Message 목록
			messageList = message.getSendMessage();

			if (messageList != null && !messageList.isEmpty()) {
				for (int i = 0; i < messageList.size(); i++) {
					// Split 된 Message 를 FWG Agent 로 전송
					if (sendMessage(message, messageList.get(i))) {
						result = true;

					} else {
						result = false;
						break;
					}
				}
			}

		} catch (Exception e) {
			Trace.writeLog("FWGSocketHandler", "sendFWGMessage", StringHandler.getStackTrace(e), (short) 10);
		}

		return result;
	}
	
	/**
	 * Returns true once the bytes are written and flushed; it does not wait for any reply from the
	 * agent.
	 */
	private boolean sendMessage(FWGMessage fwgMmessage, String message) {
		boolean result = false;

		try {
			if (socket == null) {
				writeLogSendMessage("Socket is closed.", fwgMmessage, message, null, true, 0);
				
			} else if (socket.isConnected()) {
				// Convert to Bytes
				byte[] l_byteMsg = message.getBytes();

				// In test mode, randomly corrupt the outgoing message
				if (this.testBrokenSendMessagePercentage > 0) {
					l_byteMsg = testBrokenSendMessage(l_byteMsg);
				}

				// Send socket message
				for (int i = 0; i < RE_SEND_COUNT; i++) {
					// Each attempt holds the lock for one write and flush, and break leaves the
					// retry loop on success. Failures on attempts 0 and 1 are logged at trace
					// level and followed by a 100 ms sleep; on attempt 2 (RE_SEND_COUNT - 1) the
					// exception is rethrown to the outer catch blocks.
					try {
						synchronized (lockObject) {
							// Message Send
							output.write(l_byteMsg, 0, l_byteMsg.length);
							output.flush();
							break;
						}
					} catch (Exception e) {
						if (i >= (RE_SEND_COUNT - 1)) {
							throw e;
						} else {
							if (isTraceEnabled()) {
								writeLogSendMessage("FWG Message send inner error : " + e.getMessage() + ".", fwgMmessage, null, null, false, 40);
							}
							try {
								Thread.sleep(100);
							} catch (InterruptedException ie) {}
						}
					}
				}
				
				// Reached only after a successful write, because the last failed attempt rethrows.
				result = true;

				if (isTraceEnabled()) {
					// PPMON performance data is logged without its body, while other messages
					// include their text.
					if ("PPMON".equals(fwgMmessage.getMessageType())) {
						writeLogSendMessage("FWG Message sended. Performance(PPMON) Data.", fwgMmessage, null, null, false, 0);
						
					} else {
						writeLogSendMessage("FWG Message sended.", fwgMmessage, message, null, false, 0);
					}
				}
				
			} else {
				// An unconnected socket is treated like a refusal; clearing the flag makes the
				// finally block request a modeling restart.
				isSocketConnect = false;
				writeLogSendMessage("FWG Agent Connect Refuse.", fwgMmessage, message, null, true, 0);
			}
			
		} catch (IOException ie) {
			// A write IOException clears isSocketConnect, which lets the finally block decide on a
			// restart.
			isSocketConnect = false;
			writeLogSendMessage("FWG Agent Connect Refuse.", fwgMmessage, message, ie, true, 0);
			
		} catch (Exception e) {
			writeLogSendMessage("FWG Agent Message send error.", fwgMmessage, message, e, true, 0);
			
		} finally {
			// A restart is requested only while a socket exists and is marked disconnected, and
			// never for CONNECTION or DISCONNECTION messages, whose outcome is handled by connect
			// and close.
			if (socket != null && !isSocketConnect && !"CONNECTION".equals(fwgMmessage.getCommand()) && !"DISCONNECTION".equals(fwgMmessage.getCommand())) {
				FWGManager.getInstance().restartModeling(true);
			}
		}
		
		return result;
	}
	
	/**
	 * Randomly corrupt the send message for test.
	 * 
	 * @param byteMsg
	 * @return byte[]
	 */
	private byte[] testBrokenSendMessage(byte[] byteMsg) {
		// Corrupts the array in place. With a percentage of 20, a draw from 0 to 99 below 20
		// triggers it; a 95-byte message then gets 9 random positions (repeats possible)
		// overwritten with values from 0 to 127, which Byte.parseByte accepts. Messages shorter
		// than 10 bytes are left unchanged.
		try {
			Random random = new Random();
			
			int randomResult = random.nextInt(100);
			
			if (randomResult < testBrokenSendMessagePercentage) {
				for (int i = 0; i < (byteMsg.length / 10); i++) {
					int randomPos = random.nextInt(byteMsg.length);
					randomResult = random.nextInt(128);
					
					byteMsg[randomPos] = Byte.parseByte(Integer.toString(randomResult));
				}
			}
			
		} catch (Exception e) {
			//ignore
		}
		
		return byteMsg;
	}
	
	/**
	 * Picks one summary log: errors go to the console at level 10, trace with reqLogLevel of 40 or
	 * more goes to level 40, and otherwise debug goes to level 20. The message body is logged
	 * separately, without CRLFs, only under trace or for errors.
	 */
	private void writeLogSendMessage(String prefixMsg, FWGMessage fwgMmessage, String message, Exception e, boolean isError, int reqLogLevel) {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(prefixMsg);
		strBuilder.append(" AgentName : ").append(fwgMmessage != null ? fwgMmessage.getDid() : "");
		strBuilder.append(", IP : ").append(ipAddr);
		strBuilder.append(", PORT : ").append(port);
		strBuilder.append(", CommandType : ").append(fwgMmessage != null ? fwgMmessage.getCommand() : "");
		strBuilder.append(", MessageType : ").append(fwgMmessage != null ? fwgMmessage.getMessageType() : "");
		strBuilder.append(", SenderQueueSize : ").append((socketSender != null ? socketSender.getQueueSize() : 0));
		
		if (e != null) {
			if (isTraceEnabled()) {
				strBuilder.append("\n").append(StringHandler.getStackTrace(e));
				
			} else {
				strBuilder.append(", Error message = ").append(e.getMessage());
			}
		}
		
		if (isError) {
			Trace.writeLogConsole("FWGSocketHandler", "sendMessage", strBuilder.toString(), (short) 10);
		
		} else if (isTraceEnabled() && reqLogLevel >= 40) {
			Trace.writeLog("FWGSocketHandler", "sendMessage", strBuilder.toString(), (short) 40);
			
		} else if (isDebugEnabled()) {
			Trace.writeLog("FWGSocketHandler", "sendMessage", strBuilder.toString(), (short) 20);
		}
		
		if (isTraceEnabled() || isError) {
			if (message != null) {
				short logLevel = isTraceEnabled() ? (short) 40 : (short) 10;
				Trace.writeLog("FWGSocketHandler", "sendMessage", prefixMsg + " Message : " + message.replaceAll("\r\n", ""), logLevel);
			}
		}
	}
	
	/**
	 * FWG 에서 DID 정보를 Modeling 할 수 있도록 해당 DID 의 Application 정보를 FWG Agent 로 전송한다.
	 * 
	 * @return boolean
	 */
	public boolean connectMessage() {
		// Sends a CONNECTION REQUEST whose body is comma-separated KEY=value pairs describing this
		// application, then waits up to CONNECT_TIMEOUT for a CONNECTION_RESPONSE; the result is
		// true only if that response's data is exactly "OK".
		boolean result = false;

		FWGMessage message = new FWGMessage("", "CONNECTION", "REQUEST");
		message.setSourceDest(modelingInfo.getSid(), modelingInfo.getFid(), modelingInfo.getMid(), modelingInfo.getDid());
		
		SupervisorResources l_resource = SupervisorResources.getInstance();
		FrameworkEntityProvider l_frwProvider = l_resource.getFrameworkEntityProvider();
		// Framework info is looked up with the key "fid/mid" taken from the modeling info.
		FrameworkInfo l_frwInfo = l_frwProvider.getSingleInfo(modelingInfo.getFid()+"/"+modelingInfo.getMid());
		int splitPos = -1;
		String shellPath = l_frwInfo.getShellPath();
		String exefolder = "";
		String exefile = "";
		try {	
			File shellFile = new File(shellPath);
			// Only an existing regular file is split; in every other case splitPos stays -1 and
			// EXEFILE and EXEFOLDER are sent empty.
			if(shellFile.isFile() && shellFile.exists()) {
				shellPath = shellFile.getPath();
				splitPos = shellPath.lastIndexOf(File.separator);
			}
		}catch(Exception e) {
			Trace.writeLog("FWGSocketHandler", "connectMessage", "Sell Path check failed! Exception is below.\n"+StringHandler.getStackTrace(e), (short) 10);
		}
		if(splitPos != -1) {
			// For a shell path "/app/bin/run.sh", the split at the last separator gives EXEFOLDER
			// "/app/bin" and EXEFILE "run.sh".
			exefolder = shellPath.substring(0,splitPos);
			exefile = shellPath.substring(splitPos+1,shellPath.length());
		}else {
			Trace.writeLog("FWGSocketHandler", "connectMessage", "Sell Path is invalid! Please check shell path : "+shellPath, (short) 10);
			
		}
		
		
		RuntimeMXBean runtimeBean = ManagementFactory.getRuntimeMXBean();
		// The JVM start time is reported as STARTTIME, formatted to milliseconds.
		long startTime = runtimeBean.getStartTime();
        Date startDate = new Date(startTime);
        
        StringBuilder sb = new StringBuilder();
        sb.append("APPID="+modelingInfo.getSid());
        sb.append(",APPIP="+PeakPerformanceConfig.getInstance().getServerIp());
        sb.append(",STARTTIME="+DateHandler.getDateString(startDate, "yyyy-MM-dd HH:mm:ss.SSS"));
        sb.append(",PID="+PeakPerformanceConfig.getInstance().getProcessID());
        // HEALTHCHECKTIME carries the configured PPMON monitor interval.
        sb.append(",HEALTHCHECKTIME="+PeakPerformanceConfig.getInstance().getMonitorConfig().getPpMonInterval());
        sb.append(",EXEFILE="+exefile);
        sb.append(",EXEFOLDER="+exefolder);
        message.setBuildedMessage(sb.toString());
        
		// Only the first split piece of the CONNECTION message is sent.
		boolean sendResult = this.sendMessage(message, (String)message.getSendMessage().get(0));
		
		if (sendResult) {
			// Response Wait.
			FWGReceiveMessage resultMessage = null;
			
			Future<FWGReceiveMessage> future = FWGStreamController.getInstance().getReceiveMessage(message.getCommand() + "_" + "RESPONSE");
			
			try {
				// A timeout or any other failure while waiting leaves resultMessage null, so the
				// result stays false.
				resultMessage = future.get(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS);
				
			} catch (Exception ex) {
				//ignore
				
			} finally {
				try {
					// The future is cancelled in every case, including after a normal result.
					future.cancel(true);
				} catch (Exception e) {
					//ignore
				}
			}
			
			if (resultMessage != null) {
				// Any reply data other than exactly "OK" leaves the result false, but the reply is
				// still logged.
				if (resultMessage.getData().equals("OK")) {
					result = true;
					
				}
				Trace.writeLog("FWGSocketHandler", "connectMessage", "response message for connect  : " + resultMessage.toString(), (short) 20);
				
			} else {
				Trace.writeLog("FWGSocketHandler", "connectMessage", "response message is null", (short) 20);
			}
		}
		
		return result;
	}
	
	/**
	 * FWG DID 정보 Modeling Disable Message 전송
	 * 
	 * @return boolean
	 */
	public boolean disconnectMessage() {
		boolean result = false;

		// Runs only while both flags are true, so a handler whose handshake failed sends no
		// DISCONNECTION.
		if (isAvailable()) {
			// Cleared before sending, so isFwgConnect is false afterwards even when the send or
			// the reply fails.
			isFwgConnect = false;
			FWGMessage message = new FWGMessage("", "DISCONNECTION", "REQUEST");
			message.setSourceDest(modelingInfo.getSid(), modelingInfo.getFid(), modelingInfo.getMid(), modelingInfo.getDid());
			
			boolean sendResult = this.sendMessage(message, (String)message.getSendMessage().get(0));
			
			if (sendResult) {
				try {
					// Response Wait.
					FWGReceiveMessage resultMessage = null;
					
					Future<FWGReceiveMessage> future = FWGStreamController.getInstance().getReceiveMessage(message.getCommand() + "_" + "RESPONSE");
					
					try {
						resultMessage = future.get(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS);
						
					} catch (Exception e) {
						//ignore
					}
					
					if (resultMessage != null) {
						if (resultMessage.getData().equals("OK")) {
							result = true;
							
						}
						
						Trace.writeLog("FWGSocketHandler", "disconnectMessage", "response message for disconnect  : " + resultMessage.toString(), (short) 20);
						
					} else {
						Trace.writeLog("FWGSocketHandler", "disconnectMessage", "response message is null", (short) 20);
					}
				} catch (Exception e) {
					Trace.writeLog("FWGSocketHandler", "disconnectMessage", StringHandler.getStackTrace(e), (short) 10);
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Message Receive Thread Stop
	 */
	public void receiverStop() {
		// The stop sequence runs as follows: interrupt sets the flag, and shutdownInput gives
		// readLine end of stream, so it returns null. The receiver then calls Thread.sleep, which
		// throws InterruptedException because the flag is set, and the loop breaks. The wait below
		// polls every 100 ms with no upper limit.
		if (receiverThread != null && receiverThread.isAlive()) {
            receiverThread.interrupt();
            
            // readLine() does not wake on an interrupt: end its read
            try {
            	socket.shutdownInput();
            } catch (Exception e) {
            	//ignore
            }
            
            // the receiver itself, restarting after a read error, ends once this returns
            while (receiverThread.isAlive() && receiverThread != Thread.currentThread()) {
            	try {
            		Thread.sleep(100);
            	} catch (InterruptedException e) {
            		//ignore
            	}
            }
        }
	}
	
	/**
	 * Message Receive Thread Start
	 */
	public void receiverStart() {
		// A second receiver is not started while one is still alive, so repeated connects share
		// one thread.
		if (receiverThread == null || !receiverThread.isAlive()) {
			receiverThread = new Thread(new ThreadStart(this, "TResponseReceiver"));
			receiverThread.setName("FWGTResponseReceiver");
			receiverThread.start();
		}
	}
	
	/**
	 * FWG Agent 로부터 Message 를 Receive 한다.
	 */
	public void TResponseReceiver() {
		// One parser instance is reused for every line read by this thread.
		FWGMessageParser messageParser = new FWGMessageParser(null);
		String response = null;
		FWGReceiveMessage receiveMessage = null;
		
		while (!Thread.currentThread().isInterrupted()) {
			try {
				// input is null between close and the next connect; the thread keeps polling every
				// 100 ms instead of ending.
				if (input == null) {
					Thread.sleep(100);
					response = null;
					receiveMessage = null;
					continue;
				}
				
				// Response Message Read from FWG Agent.
				response = input.readLine();
				
				// A null line means end of stream, either from the agent closing or from
				// shutdownInput; the sleep here is where an interrupt from receiverStop takes
				// effect.
				if (response == null) {
					Thread.sleep(100);
					response = null;
					receiveMessage = null;
					continue;
				}
				
				// In test mode, randomly corrupt the received message
				if ((testBrokenCfgupdateMessage && response.contains("CFGUPDATE")) || (!testBrokenCfgupdateMessage && testBrokenReceiveMessagePercentage > 0)) {
					// With the CFGUPDATE flag on, only lines containing CFGUPDATE reach
					// corruption; with it off, every line does once the percentage is above 0.
					response = testBrokenReceiveMessage(response);
				}

				// Response Parsing
				receiveMessage = messageParser.parse(response);
				
				// A line that fails to parse is logged with its raw text and is not queued.
				if (receiveMessage != null) {
					// Receive Message to Queue
					FWGStreamController.getInstance().putReceiveMessage(receiveMessage);
				} else {
					writeLogReceiveMessage("Receive message parsing failed!", receiveMessage, response, null, true);
				}
				
				if (isTraceEnabled()) {
					writeLogReceiveMessage("FWG Message received.", receiveMessage, response, null, false);
				}
				
			} catch (InterruptedException e) {
				writeLogReceiveMessage("Thread Stop by Interrupt.", null, null, null, false);
				
				// Restore the interrupt flag so the loop ends
				Thread.currentThread().interrupt();
				response = null;
				receiveMessage = null;
				break;
				
			} catch (IOException ie) {
				// The loop keeps running after an IOException; it ends only on interrupt.
				isSocketConnect = false;
				writeLogReceiveMessage("FWG Agent Connect Refuse.", receiveMessage, response, ie, true);
				
				// Restart FWG Modeling
				FWGManager.getInstance().restartModeling(true);
				
			} catch (Exception e) {
				// Other failures are logged and the loop goes on to the next line.
				writeLogReceiveMessage("FWG Agent Message receive error.", receiveMessage, response, e, true);
				
			} finally {
				response = null;
				receiveMessage = null;
			}
		}
	}
	
	/**
	 * Randomly corrupt the received message for test.
	 * 
	 * @param message
	 * @return String
	 */
	private String testBrokenReceiveMessage(String message) {
		// A draw r from 0 to 99 picks the mode: r below both 50 and the percentage overwrites five
		// random characters, while r from 50 up to just below the percentage removes one tag. With
		// a percentage of 30, only the character mode happens, for r 0 to 29. With 80, r 0 to 49
		// overwrites characters, 50 to 79 removes a tag, and anything higher leaves the line
		// unchanged.
		try {
			Random random = new Random();
			
			int randomResult = random.nextInt(100);
			
			if (randomResult < 50 && randomResult < testBrokenReceiveMessagePercentage) {
				List<Character> resCharList = new ArrayList<Character>();
				
				for (int i = 0; i < message.length(); i++) {
					resCharList.add(message.charAt(i));
				}
				
				for (int i = 0; i < 5; i++) {
					int randomPos = random.nextInt(message.length());
					randomResult = random.nextInt(128);
					
					resCharList.set(randomPos, new Character((char) randomResult));
				}
				
				StringBuilder strBuilder = new StringBuilder();
				
				for (int i = 0; i < resCharList.size(); i++) {
					strBuilder.append(resCharList.get(i));
				}
				
				message = strBuilder.toString();
				
			} else if (randomResult < testBrokenReceiveMessagePercentage) {
				Map<Integer, Integer> nodePosMap = new LinkedHashMap<Integer, Integer>();
				
				// Records each '<'...'>' span and jumps i to its '>'. For "<A><B>x</B></A>" the
				// spans are (0,2), (3,5), (7,10) and (11,14).
				for (int i = 0; i < message.length(); i++) {
					int startPos = message.indexOf('<', i);
					int endPos = message.indexOf('>', startPos);
					
					// No further complete node
					if (startPos < 0 || endPos < 0) {
						break;
					}
					
					i = endPos;
					
					nodePosMap.put(startPos, endPos);
				}
				
				if (nodePosMap.size() > 0) {
					// Picks an even index below 2*(size/2). With four spans, index 0 removes "<A>"
					// and "</A>", giving "<B>x</B>"; index 2 picks "</B>", whose built end node
					// "<//B>" is absent, giving "<A><B>x</A>". With one span, nextInt(0) throws
					// and the catch below leaves the message unchanged.
					int evenNumBase = (nodePosMap.size() / 2);
					randomResult = random.nextInt(evenNumBase) * 2;
					List<Integer> keyArray = new ArrayList<Integer>(nodePosMap.keySet());
					int startPos = keyArray.get(randomResult).intValue();
					int endPos = nodePosMap.get(startPos).intValue();
					
					String startNode = message.substring(startPos, endPos + 1);
					String endNode = "</" + startNode.substring(1, startNode.length() - 1) + ">";
					
					// replace removes every occurrence of the tag, not only the chosen one.
					message = message.replace(startNode, "").replace(endNode, "");
				}
			}
						
		} catch (Exception e) {
			//ignore
		}
		
		return message;
	}
	
	/**
	 * AgentName shows the received message's SID, or the configured DID when no message was
	 * parsed; errors go to the console at level 10, other entries go to level 20.
	 */
	private void writeLogReceiveMessage(String prefixMsg, FWGReceiveMessage fwgMmessage, String message, Exception e, boolean isError) {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(prefixMsg);
		strBuilder.append(" AgentName : ").append(fwgMmessage != null ? fwgMmessage.getSid() : agentName);
		strBuilder.append(", IP : ").append(ipAddr);
		strBuilder.append(", PORT : ").append(port);
		strBuilder.append(", CommandType : ").append(fwgMmessage != null ? fwgMmessage.getCommand() : "");
		strBuilder.append(", MessageType : ").append(fwgMmessage != null ? fwgMmessage.getMessageType() : "");
		strBuilder.append(", ReceivedMessageSize : ").append(FWGStreamController.getInstance().getReceiveMessageSize());
		
		if (e != null) {
			if (isTraceEnabled()) {
				strBuilder.append("\n").append(StringHandler.getStackTrace(e));
				
			} else {
				strBuilder.append(", Error message = ").append(e.getMessage());
			}
		}
		
		if (isError) {
			Trace.writeLogConsole("FWGSocketHandler", "TResponseReceiver", strBuilder.toString(), (short) 10);
			
		} else {
			Trace.writeLog("FWGSocketHandler", "TResponseReceiver", strBuilder.toString(), (short) 20);
		}
		
		if ((isTraceEnabled() || isError)) {
			if (message != null) {
				short logLevel = isTraceEnabled() ? (short) 40 : (short) 10;
				Trace.writeLog("FWGSocketHandler", "TResponseReceiver", prefixMsg + " Message : " + message.replaceAll("\r\n", ""), logLevel);
			}
		}
	}
	
}
