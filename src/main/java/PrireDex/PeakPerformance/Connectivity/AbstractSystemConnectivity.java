/*
 * Provides the base for connectivity components. Subclasses supply the listener and the queue
 * items, and this class wraps them in a locked lifecycle that moves status through STOP, STARTING,
 * RUNNING and STOPPING. putMessage skips REMOTESUPERVISOR and CLIENT traffic, parses each
 * remaining item and hands it to the application framework when the item's TFID is empty or
 * matches the FID recorded by start(). messageParse and replyParse find tags by plain string
 * search, and either parse a text header or turn a HEXA value into a deserialized object message.
 * setApplicationFramework must be called first, or putMessage forwards nothing.
 */
package PrireDex.PeakPerformance.Connectivity;

import PrireDex.PeakPerformance.API.AbstractObjectMessage;
import PrireDex.PeakPerformance.API.DefaultObjectMessage;
import PrireDex.PeakPerformance.Exception.TimeOutException;
import PrireDex.PeakPerformance.Framework.FrameworkManagerService;
import PrireDex.PeakPerformance.Framework.IApplicationFramework;
import PrireDex.PeakPerformance.Logger.Logger;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.CompressHandler;
import PrireDex.PeakPerformance.Utility.ObjectHandler;
import PrireDex.PeakPerformance.Utility.StringHandler;

public abstract class AbstractSystemConnectivity implements IConnectivity {

	private IApplicationFramework applicationFramework = null;
	private String name = null;
	private String loggerName = null;

	/**
	 * Starts at STOP so the first start() call goes ahead; start() and stop() write it only inside
	 * the lockObj block.
	 */
	private short status = STOP;

	/**
	 * Holds the FID system property captured by start(). It stays null until then, so any item
	 * carrying a non-empty TFID is dropped before the first start.
	 */
	private String myFrameworkID = null;
	
	/**
	 * Lifecycle codes that getStatusString maps to names; the Trace calls also reuse STARTING as
	 * their log mode.
	 */
	public static final short STARTING = 10;
	public static final short RUNNING = 20;
	public static final short STOPPING = 30;
	public static final short STOP = 40;

	private Object lockObj = new Object();
	
	/**
	 * Filled by messageParse and reset to null at the start of each call, so they describe only
	 * the last parsed message.
	 */
	protected String appName = null;
	protected String target = null;
	protected AbstractObjectMessage objectMsg = null;

	public final void setApplicationFramework(final IApplicationFramework p_applicationFramework) {
		applicationFramework = p_applicationFramework;
	}

	public final boolean checkApplicationFramework() {
		if (applicationFramework == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * AbstractQueueItem을 제공한다.
	 */
	public AbstractQueueItem getQueueItem() {
		// createQueueItem may return null; only a non-null item receives the logger name.
		AbstractQueueItem l_queueItem = createQueueItem();
		if (l_queueItem != null) {
			l_queueItem.setLoggerName(loggerName);
		}
		return l_queueItem;
	}

	public abstract AbstractQueueItem createQueueItem();
	public abstract String getQueueSize();
	public String getThreadCount() {
		return "0";
	}
	
	public final void start() throws Exception {
		synchronized (lockObj) {
			// Only a STOP status starts the listener. On failure the status returns to STOP and
			// the exception is rethrown, so a later call can retry.
			if (status == STOP) {
				status = STARTING;
				try {
					Trace.writeLog("AbstractSystemConnectivity", "start", "SystemConnectivity "+name+" is starting a listener.", STARTING);
					startListener();
					status = RUNNING;					
				} catch (Exception e) {
					status = STOP;
					throw e;
				}
			}	
			// Runs on every call, even when the component was already running, so the FID is
			// re-read each time.
			myFrameworkID = System.getProperty("FID");
		}
	}

	public final void stop() throws Exception {
		// The trace is written before the lock is taken, so it appears even when the component is
		// not running.
		Trace.writeLog("AbstractSystemConnectivity", "stop", "SystemConnectivity "+name+" is stopping a listener.", STARTING);
		synchronized (lockObj) {
			// Only a RUNNING status stops the listener; a failed stop restores RUNNING and
			// rethrows.
			if (status == RUNNING) {
				status = STOPPING;
				try {
					stopListener();		
					status = STOP;
				} catch (Exception e) {
					status = RUNNING;
					throw e;
				}
			}
		}
	}

	public final short getStatus() {
		return status;
	}
	
	public final String getStatusString() {
		String l_result = null;
		switch (status) {
			case STARTING :
				l_result = "STARTING";
				break;
			case RUNNING :
				l_result = "RUNNING";
				break;
			case STOPPING :
				l_result = "STOPPING";
				break;
			case STOP :
				l_result = "STOP";
				break;
		}
		return l_result;
	}

	public abstract void initialize(String p_loggerName);
	
	public abstract void startListener() throws Exception;
	public abstract void stopListener() throws Exception;

	public final void putMessage(final AbstractQueueItem item) {
		if (item.getObjectMessage() == null) {
			
			// REMOTESUPERVISOR 또는 Client의 요청 정보이면 skip
			if (applicationFramework != null && item.getMessage().indexOf("REMOTESUPERVISOR") == -1 && item.getMessage().indexOf("target=\"CLIENT\"") == -1) {
				try {					
					// Both the start time and the parse are set before the TFID check, so an item
					// dropped for a foreign TFID has still been parsed.
					item.setStartTime();
					item.parse();
					
					// TFID가 자신과 같을 때만 putMessage 함.
					if (!item.getTfid().equals("")) {
						
						if (item.getTfid().equals(myFrameworkID)) {
							applicationFramework.putMessage(item);	
						}
						
					} else {
						applicationFramework.putMessage(item);
					}					
				} catch (Exception e) {
					// Failures while parsing or forwarding are only traced; the item is dropped
					// and the caller gets no exception.
					Trace.writeLog("AbstractSystemConnectivity",	"putMessage", StringHandler.getStackTrace(e),	STARTING);
				}
			}
		} else {
			String l_target = item.getObjectMessage().getTarget();
			// Turning a null target into an empty string lets the equals tests below run without a
			// null check.
			if (l_target == null) {
				l_target = "";
			}
			// REMOTESUPERVISOR 또는 Client의 요청 정보이면 skip
			if (applicationFramework != null && (!l_target.equals("REMOTESUPERVISOR") && l_target.equals("CLIENT") == false)) {
				try {					
					item.setStartTime();
					item.parse();
					
					// TFID가 자신과 같을 때만 putMessage 함.
					if (item.getTfid() == null || item.getTfid().equals("")) { 
						applicationFramework.putMessage(item);	
						
					} else {
						if (item.getTfid().equals(myFrameworkID)) {
							applicationFramework.putMessage(item);	
						}						
					}
				} catch (Exception e) {
					Trace.writeLog("AbstractSystemConnectivity", "putMessage", StringHandler.getStackTrace(e), STARTING);
				}
			}
		}
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String p_name) {
		this.name = p_name;
	}

	public void setLoggerName(String p_loggerName) {
		this.loggerName = p_loggerName;
	}

	@Override
	public void send(Object p_connectivityName, Object p_message) {
		
	}
	
	@Override
	public Object sendWait(Object p_connectivityName, Object p_message) {
		
		return null;
	}
	
	@Override
	public Object sendWait(Object p_connectivityName, Object p_message, long p_timeout) throws TimeOutException {
		
		return null;
	}
	
	public void send(String p_message) {
		
	}
	
	public Object sendWait(String p_message) throws TimeOutException {
		
		return null;
	}

	/**
	 * Writes only after setLoggerName has been called. It passes the MID system property as the
	 * framework ID and leaves the message-context fields blank.
	 */
	protected final void writeLog(String p_sourceName, String functionName, String message, short mode) {
		if (loggerName != null) {
			Logger.write(loggerName, System.getProperty("MID"), "", "", "", "", "", p_sourceName, functionName, mode, message);
		}
	}

	protected final void writeLog(String frameworkID, String msgParentID, String messageTID, String appName, String equipmentID, String loggerType,
			String className, String methodName, short logMode, String message) {
		if (loggerName != null) {
			Logger.write(loggerName, frameworkID, msgParentID, messageTID, appName, equipmentID, loggerType, className, methodName, logMode, message);
		}
	}
	
	public boolean messageParse(String p_message){
		appName = null;
		target = null;
		objectMsg = null;
		boolean l_result = false;
		String l_appName = null;
		String l_sfid = null;
		String l_targetName = null;
		String l_hexaMsg = null;
		boolean l_isStringMessage = true;
		int l_start = -1;
		int l_end = -1;
		int l_srchStart = -1;
		
		DefaultObjectMessage l_objMessage = null;

		l_start = p_message.indexOf("<service");
		l_srchStart = l_start;
		// If no <service tag exists, the start index is -1, which indexOf treats as 0, so the
		// attribute is searched across the whole message.
		l_start = p_message.indexOf(" sfid=\"", l_srchStart);
		
		if(l_start != -1){
			// Seven is the length of the sfid prefix, so the value runs up to the next quote; for
			// example, sfid="F1" yields F1.
			l_start += 7;
			l_end = p_message.indexOf("\"",l_start);
			l_sfid = p_message.substring(l_start,l_end);
			
			l_start = -1;
			l_end = -1;
			l_srchStart = -1;
			l_start = p_message.indexOf("<service");
			l_srchStart = l_start;
			l_start = p_message.indexOf(" id=\"", l_srchStart);
			if (l_start != -1) {
				// Five is the length of the id prefix.
				l_start += 5;
				l_end = p_message.indexOf("\"",l_start);
				l_appName = p_message.substring(l_start,l_end);
				
				if(l_appName.equals("@SYSTEM") || l_appName.equals("@MONITOR")){
					l_result = true;
				} else if(l_sfid.equals(System.getProperty("FID"))){
					l_result = false;
				} else if (FrameworkManagerService.getInstance().getFrameworkRole() == 0) {
					l_result = true;
				} else if (FrameworkManagerService.getInstance().getFrameworkRole() == 10) {
					if (FrameworkManagerService.getInstance().getClusteringMode() == 20) {
						l_result = true;
					} else {
						l_result = false;
					}						
				}
								
			} else {
				l_result = false;
			}
		} else {
			l_result = true;
		}
		
		if(l_result) {
			l_start = -1;
			l_end = -1;
			l_srchStart = -1;
			
			// The HEXA path is taken only when a <data tag exists and the dataType marker appears
			// after it; everything else is parsed as text.
			l_start = p_message.indexOf("<data");
			l_srchStart = l_start;
			if (l_start != -1) {
				l_start = p_message.indexOf("dataType=\"HEXA\"", l_srchStart);
				if (l_start != -1) {
					l_srchStart = l_start;
					l_isStringMessage = false;
				}
			}
			
			if(l_isStringMessage){
				// On the text path, objectMsg stays null and only appName and target come from the
				// parsed header.
				l_objMessage = new DefaultObjectMessage();
				l_objMessage.setMessage(p_message);
				l_objMessage.parseHeader();
				
				l_appName = l_objMessage.getServiceID();
				if(l_appName != null && !"".equals(l_appName)){
					setAppName(l_appName);
					Trace.writeLog("AbstractSystemConnectivity",	"messageParse", "Application Name is :"+l_appName, (short) 40);
				} else{
					Trace.writeLog("AbstractSystemConnectivity",	"messageParse", "can't find a servieID.", (short) 40);
				}
				
				l_targetName = l_objMessage.getTarget();
				if(l_targetName != null && !"".equals(l_targetName)){
					setEqpId(l_targetName);
					Trace.writeLog("AbstractSystemConnectivity",	"messageParse", "Equipment ID is :"+l_targetName, (short) 40);
				} else{
					Trace.writeLog("AbstractSystemConnectivity",	"messageParse", "can't find a target.", (short) 40);
				}
			}else{
				Trace.writeLog("AbstractSystemConnectivity",	"messageParse", "object message", (short) 40);

				// The value attribute is searched from the position of the dataType marker, and
				// eight is the length of its prefix.
				l_start = p_message.indexOf(" value=\"", l_srchStart);
				if(l_start != -1){
					l_start += 8;
					l_end = p_message.indexOf("\"",l_start);
					l_hexaMsg = p_message.substring(l_start,l_end);
					
			    	byte[] l_byte = null;
			    	byte[] l_resultByte = null;
			    	
					try {
						l_byte = StringHandler.toBytes(l_hexaMsg);
						// 첫 바이트가 62이면 gzip 압축, 60이면 표시 바이트만 제거
						int l_mark = (int) l_byte[0];
				    	if(l_mark == 62){
				    		byte[] l_compressByte = new byte[l_byte.length - 1];
				    		System.arraycopy(l_byte, 1, l_compressByte, 0, l_byte.length - 1);
				    		l_resultByte = CompressHandler.gzipDecompress(l_compressByte);
				    	}else if(l_mark == 60){
			    			l_resultByte = new byte[l_byte.length - 1];
			    			System.arraycopy(l_byte, 1, l_resultByte, 0, l_byte.length - 1);
				    	}else{
				    		l_resultByte = new byte[l_byte.length];
			    			System.arraycopy(l_byte, 0, l_resultByte, 0, l_byte.length);
				    	}
				    	
						// If decoding fails, objectMsg, appName and target stay null, but the
						// method still returns true.
						objectMsg = (AbstractObjectMessage)ObjectHandler.deserializedObject(l_resultByte);
						setAppName(objectMsg.getServiceID());
						setEqpId(objectMsg.getTarget());
												
					} catch (Exception e) {
						Trace.writeLog("AbstractSystemConnectivity",	"messageParse", "Application Name is :"+l_appName + "\n" + StringHandler.getStackTrace(e), (short) 10);
					}
					
					// The logged name is the id attribute from the service tag, or null when no
					// sfid was found, not the deserialized service ID.
					Trace.writeLog("AbstractSystemConnectivity",	"messageParse", "Application Name is :"+l_appName, (short) 40);
				}
			}
		}
		
		return l_result;
	}

	/**
	 * Decodes the data section the same way as messageParse, but skips the routing check and
	 * leaves the fields unchanged. It returns null when a HEXA message has no value attribute or
	 * fails to decode.
	 */
	public AbstractObjectMessage replyParse(String p_replyMessage){
		AbstractObjectMessage l_result = null;
		
		String l_appName = null;
		String l_hexaMsg = null;
		boolean l_isStringMessage = true;
		int l_start = -1;
		int l_end = -1;
		int l_srchStart = -1;
		
		
		l_start = -1;
		l_end = -1;
		l_srchStart = -1;
		
		l_start = p_replyMessage.indexOf("<data");
		l_srchStart = l_start;
		if (l_start != -1) {
			l_start = p_replyMessage.indexOf("dataType=\"HEXA\"", l_srchStart);
			if (l_start != -1) {
				l_srchStart = l_start;
				l_isStringMessage = false;
			}
		}
		
		if(l_isStringMessage){
			l_result = new DefaultObjectMessage();
			l_result.setMessage(p_replyMessage);
			l_result.parseHeader();
		}else{
			Trace.writeLog("AbstractSystemConnectivity",	"messageParse", "object message", (short) 40);

			l_start = p_replyMessage.indexOf(" value=\"", l_srchStart);
			if(l_start != -1){
				l_start += 8;
				l_end = p_replyMessage.indexOf("\"",l_start);
				l_hexaMsg = p_replyMessage.substring(l_start,l_end);
				
				try {				
			    	byte[] l_byte = null;
			    	byte[] l_resultByte = null;
					l_byte = StringHandler.toBytes(l_hexaMsg);
					// 첫 바이트가 62이면 gzip 압축, 60이면 표시 바이트만 제거
					int l_mark = (int) l_byte[0];
			    	if(l_mark == 62){
			    		byte[] l_compressByte = new byte[l_byte.length - 1];
			    		System.arraycopy(l_byte, 1, l_compressByte, 0, l_byte.length - 1);
			    		l_resultByte = CompressHandler.gzipDecompress(l_compressByte);
			    	}else if(l_mark == 60){
			    			l_resultByte = new byte[l_byte.length - 1];
			    			System.arraycopy(l_byte, 1, l_resultByte, 0, l_byte.length - 1);
			    	}else{
			    		l_resultByte = new byte[l_byte.length];
			    			System.arraycopy(l_byte, 0, l_resultByte, 0, l_byte.length);
			    	}
			    	
					l_result = (AbstractObjectMessage)ObjectHandler.deserializedObject(l_resultByte);
				} catch (Exception e) {
					Trace.writeLog("AbstractSystemConnectivity",	"replyParse", StringHandler.getStackTrace(e), STARTING);
				}
				
				Trace.writeLog("AbstractSystemConnectivity",	"replyParse", "Application Name is :"+l_appName, (short) 40);
			}
		}
		
		return l_result;
	}
	
	
	protected void setAppName(String p_appName){
		this.appName = p_appName;
	}
	
	protected void setEqpId(String p_target){
		this.target = p_target;
	}
	
	public String getAppName(){
		return this.appName;
	}
	
	public String getTarget(){
		return this.target;
	}
}
