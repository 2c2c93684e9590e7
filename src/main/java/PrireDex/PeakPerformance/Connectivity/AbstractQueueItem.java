/*
 * Queue item carrying one inbound message either as a raw XML-like string or as an object message,
 * together with routing fields, trace identifiers and timing stamps. Most getters prefer the
 * attached object message and fall back to fields set directly or filled by parsing. For a string
 * message, parse must run before routing fields are read: it scans the string for attributes of
 * the service and method elements, fills the fields, inserts a source FID when absent and assigns
 * a unique sequence ID. Subclasses supply reply and may override newObjectMessage to choose the
 * object message type.
 */
package PrireDex.PeakPerformance.Connectivity;

import PrireDex.PeakPerformance.API.AbstractObjectMessage;
import PrireDex.PeakPerformance.API.DefaultObjectMessage;
import PrireDex.PeakPerformance.Logger.Logger;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.DateHandler;
import PrireDex.PeakPerformance.Utility.ObjectHandler;
import PrireDex.PeakPerformance.Utility.UniqueKey;
import PrireDex.PeakPerformance.Utility.Xml.XmlTextWriter;

public abstract class AbstractQueueItem implements Cloneable
{
	private boolean isSync = false;
	private boolean isReply = false;
	private String message = null;
	private String appName = null; 
	/**
	 * Starts as empty rather than null, which setUniqueSeqId relies on when it tests for an empty
	 * equipment ID.
	 */
	private String eqpId = "";
	private String modelName = null;
	private String userName = null;
	private String customKey = null;
	private String loggerName = null;
	private String method = null;
	private String preProcess = null;
	private String source = null;
	private String pid = null;
	private String tid = null;
	/**
	 * Each stamp defaults to construction time until its setter runs.
	 */
	private long startTime = System.currentTimeMillis();
	private long executeTime = System.currentTimeMillis();
	private long endTime  = System.currentTimeMillis();
	private String sfid = "";
	private String tfid = "";
	private String uniqueSeqID = null;
	/**
	 * When true, getApplicationName returns the field set by setApplicationName even if an object
	 * message is attached.
	 */
	private boolean ignoreServiceIdInObjectMessage = false;
	private AbstractObjectMessage objectMessage = null;
	public abstract void reply(String p_message);
	
	/**
	 * Tags each log line with this item's pid, tid, application name and equipment ID, and writes
	 * nothing until a logger name is set.
	 */
	protected void writeLog(String p_sourceName,String functionName,String message,short mode)
	{
		if(this.loggerName != null)
		{
			Logger.write(loggerName, System.getProperty("MID"), this.pid, this.tid, this.appName, this.eqpId, "TRACE", p_sourceName,functionName,mode,message);
		}
	}
	
	public void setIgnoreServiceIdInObjectMessage(boolean p_ignoreServiceIdInObjectMessage)
	{
		this.ignoreServiceIdInObjectMessage = p_ignoreServiceIdInObjectMessage;
	}
	public String getApplicationName() 
	{
		if(this.objectMessage != null && this.ignoreServiceIdInObjectMessage == false)
		{
			return objectMessage.getServiceID();
		}
		return appName;
	}
	public String getEqpId() 
	{
		// The object message's target wins even when it is null; the empty-string fallback applies
		// only without an object message.
		if(this.objectMessage != null)
		{
			return objectMessage.getTarget();	
		}
		if(eqpId != null)
		{
			return eqpId;
		}
		return "";
	}
	public boolean getReply() 
	{
		if(this.objectMessage != null)
		{
			return objectMessage.isReply();	
		}
		return isReply;
	}
	public boolean getSync() { 
		return isSync;
	}
	public String getMessage() 
	{
		if(this.objectMessage != null)
		{
			return objectMessage.getMessage();	
		}
		return message;
	}
	public void setApplicationName(String p_appName) {
		this.appName = p_appName;
	}
	public void setEqpId(String p_eqpId) {
		this.eqpId = p_eqpId;
	}
	public void setReply(boolean p_isReply) {
		this.isReply = p_isReply;
	}
	public void setSync(boolean p_isSync) {
		this.isSync = p_isSync;
	}
	
	public void setMessage(String p_message) {
		this.message = p_message;
	}
	public void setStartTime()
	{
		this.startTime = System.currentTimeMillis();
	}
	
	public void setExecuteTime()
	{
		this.executeTime = System.currentTimeMillis();
	}	
	
	public void setEndTime()
	{
		this.endTime = System.currentTimeMillis();
	}
	
	/**
	 * Both durations end at endTime, so setEndTime must be called before they reflect the finished
	 * work.
	 */
	public String getProcessTime()
	{
		return DateHandler.getDuration(this.startTime, this.endTime);
	}
	
	public String getExecutionTime()
	{
		return DateHandler.getDuration(this.executeTime, this.endTime);
	}
	
	public long getEndTime()
	{
		return endTime;
	}	
	
	public final void parse()
	{
		String l_message = null;
		String l_sfid = null;
		// Object messages carry their own header: only the header is parsed, and sfid is taken
		// from the FID system property rather than from the message.
		if(objectMessage != null)
		{
			this.objectMessage.parseHeader();
			l_message = this.objectMessage.getRawData();
			Trace.writeLog("AbstractQueueItem", "parse", "Message is :" + l_message,(short) 40);
			l_sfid = System.getProperty("FID");
			setSfid(l_sfid);
			setTID(this.objectMessage.getTid()+"");
			setPid(this.objectMessage.getPid());
		}
		else
		{
			l_message = this.getMessage();
			messageParse(l_message);
		}
	}
	
	/**
	 * Scans by plain substring search, not an XML parser: each attribute is found with indexOf
	 * from the position of <service and its value runs to the next double quote. If there is no
	 * <service, nothing is set and the message is left unchanged. Example: for <service id="APP"
	 * target="EQ1"> the id value starts at the match plus 5, so APP becomes the application name
	 * and EQ1 the equipment ID.
	 */
	private void messageParse(String p_message)
	{
		String l_appName =  null;
		String l_targetName = null;
		String l_customKey = null;
		String l_method = null;
		String l_preProcess = null;
		int l_start = -1;
		int l_end = -1;
		int l_srchStart = -1;
		String l_sfid = null;
		String l_tfid = null;
		String l_tid = null;
		
		l_start = p_message.indexOf("<service");
		l_srchStart = l_start;
		
		if(l_start != -1)
		{
			// The leading space keeps this from matching inside attributes such as _pid or sfid.
			l_start = p_message.indexOf(" id=\"",l_srchStart);
			if(l_start != -1)
			{
				l_start += 5;
				l_end = p_message.indexOf("\"", l_start);
				l_appName = p_message.substring(l_start, l_end);
				Trace.writeLog("AbstractQueueItem", "messageParse", "Application Name is :" + l_appName,(short) 40);
				this.setApplicationName(l_appName);
			}
			else
			{
				Trace.writeLog("AbstractQueueItem", "messageParse", "can't find a servieID : " + l_start + " => External Message",(short) 40);
			}
			l_start = -1;
			l_start = p_message.indexOf("target=\"",l_srchStart);
			if(l_start != -1)
			{
				Trace.writeLog("AbstractQueueItem", "messageParse", "Message : " + p_message + "\r\nfind a target : " + l_start,(short) 40);
				l_start += 8;
				l_end = p_message.indexOf("\"", l_start);
				l_targetName = p_message.substring(l_start, l_end);
				Trace.writeLog("AbstractQueueItem", "messageParse", "Equipment ID is :" + l_targetName,(short) 40);
				this.setEqpId(l_targetName);
			}
			else
			{
				Trace.writeLog("AbstractQueueItem", "messageParse", "can't find a target : " + l_start, (short) 40);
			}
			
			l_start = -1;
			//Checking Source FID
			l_start = p_message.indexOf("sfid=\"",l_srchStart);
			if(l_start != -1)
			{
				//Source FID exists.
				l_start += 6;
				l_end = p_message.indexOf("\"", l_start);
				l_sfid = p_message.substring(l_start, l_end);
				// An empty sfid is filled with this process's FID by splicing the value between
				// the quotes, e.g. sfid="" becomes sfid="F1" when FID is F1.
				if(l_sfid.equals(""))
				{
					l_sfid = System.getProperty("FID");
					this.setSfid(l_sfid);
					Trace.writeLog("AbstractQueueItem", "messageParse", "Source SFID is :" + l_sfid, (short) 40);
					l_start = -1;
					l_start = p_message.indexOf("sfid=\"") ;
					p_message = p_message.substring(0,l_start + 6) + l_sfid + p_message.substring(l_start + 6);
				}
				else
				{
					Trace.writeLog("AbstractQueueItem", "messageParse", "Source SFID is :" + l_sfid,(short) 40);
					this.setSfid(l_sfid);
				}
			}
			else
			{
				// Source fid doesn't exist => append sfid 
				l_sfid = System.getProperty("FID");
				this.setSfid(l_sfid);
				Trace.writeLog("AbstractQueueItem", "messageParse", "Source SFID is :" + l_sfid, (short) 40);
				l_sfid = "sfid=\"" + l_sfid + "\" ";
				l_start = -1;
				// With no sfid attribute, one followed by a space is inserted after the target
				// attribute, or after the id attribute when there is no target. Example:
				// target="EQ1" found at p gives p + 3 + 10 = p + 13, just past the space that
				// follows the closing quote at p + 11.
				if(l_targetName == null)
				{
					// Without a service ID no insertion point is computed and the message gets no
					// sfid, though the sfid field still holds the FID.
					if(appName == null)
					{
						Trace.writeLog("AbstractQueueItem", "messageParse", "Cannot add Source FID. Because there is not service id." + l_sfid, (short) 40);	
					}
					else
					{
						l_start = p_message.indexOf("id=\"",l_srchStart) + appName.length() + 6;
					}
				}
				else
				{
					l_start = p_message.indexOf("target=\"",l_srchStart) + l_targetName.length() +10;
				}
				if(l_start != -1)
				{
					p_message = p_message.substring(0,l_start) + l_sfid + p_message.substring(l_start);
				}
				
			}
			l_start = -1;
			// Checking Target FID
			l_start = p_message.indexOf("tfid=\"",l_srchStart);
			if(l_start != -1)
			{
				l_start += 6;
				l_end = p_message.indexOf("\"", l_start);
				l_tfid = p_message.substring(l_start, l_end);
				Trace.writeLog("AbstractQueueItem", "parse", "Target FID is :" + l_tfid, (short) 40);
				this.setTfid(l_tfid);
			}
			// Checking TID
			l_start = -1; 
			l_start = p_message.indexOf("tid=\"",l_srchStart);
			if(l_start != -1)
			{
				l_start += 5;
				l_end = p_message.indexOf("\"", l_start);
				l_tid = p_message.substring(l_start, l_end);
				Trace.writeLog("AbstractQueueItem", "parse", "TID is :" + l_tid, (short) 40);
				this.setTID(l_tid);
			}
			l_start = -1; 
			l_start = p_message.indexOf("_pid=\"",l_srchStart);
			if(l_start != -1)
			{
				l_start += 6;
				l_end = p_message.indexOf("\"", l_start);
				String l_pid = p_message.substring(l_start, l_end);
				this.setPid(l_pid);
			}
			
			l_start = -1; 
			l_start = p_message.indexOf("customKey=\"",l_srchStart);
			if(l_start != -1)
			{
				l_start += 11;
				l_end = p_message.indexOf("\"", l_start);
				l_customKey = p_message.substring(l_start, l_end);
				Trace.writeLog("AbstractQueueItem", "parse", "Custom Key is :" + l_customKey, (short) 40);
				this.setCustomKey(l_customKey);
			}
			
			l_start = -1;
			// Method attributes are searched from <method onward, so the method id is not confused
			// with the service id.
			l_start = p_message.indexOf("<method");
			if(l_start != -1)
			{
				l_srchStart = l_start;
				l_start = p_message.indexOf(" id=\"",l_srchStart);
				if(l_start != -1)
				{
					l_start += 5;
					l_end = p_message.indexOf("\"", l_start);
					l_method = p_message.substring(l_start, l_end);
					this.setMethod(l_method);
				}
				
				l_start = -1;
				l_start = p_message.indexOf("preProcess=\"", l_srchStart);
				if(l_start != -1)
				{
					l_start += 12;
					l_end = p_message.indexOf("\"", l_start);
					l_preProcess = p_message.substring(l_start, l_end);
					this.setPreProcess(l_preProcess);
				}
				
				// Only the exact value Y turns reply on; any other value leaves the reply flag as
				// it was.
				l_start = p_message.indexOf("reply=\"", l_srchStart);
				if(l_start != -1)
				{
					l_start += 7;
					l_end = p_message.indexOf("\"", l_start);
					if("Y".equals(p_message.substring(l_start, l_end)))
					{
						this.setReply(true);
					}					
				}
			}
			setUniqueSeqId();
			// Messages for @MONITOR skip the framework trace; the trace shows the message as
			// received, before any sfid insertion, with tabs and line breaks removed.
			if(!"@MONITOR".equals(this.appName))
			{
				Trace.writeLog(System.getProperty("MID"), this.pid, this.tid, this.appName, this.eqpId, "FRAMEWORK TRACE", "AbstractQueueItem", "parse", (short) 40, this.message.replaceAll("\t", "").replaceAll("\r", "").replaceAll("\n", ""));
			}
			// The possibly rewritten string, with sfid added, replaces the stored message, so
			// later getMessage calls see it.
			this.message = p_message;
		}
		else
		{
			Trace.writeLog("AbstractQueueItem", "parse", "can't find a servieID : " + l_start + " => External Message", (short) 40);
		}
	}

	public void reply(AbstractObjectMessage p_message)
	{
		
	}
	
	public String getModelName() 
	{
		// Never returns null; callers get an empty string when no model name was set.
		if(modelName == null)
		{
			return "";
		}
		else
		{
			return modelName;
		}
	}
	
	public void setModelName(String p_modelName) 
	{
		this.modelName = p_modelName;
	}
	
	public String getUserName() 
	{
		if(this.objectMessage != null)
		{
			return this.objectMessage.getUser();
		}
		return userName;
	}
	public void setUserName(String p_userName) {
		this.userName = p_userName;
	}
	public String getCustomKey() 
	{
		if(this.objectMessage != null)
		{
			return this.objectMessage.getCustomKey();
		}
		return customKey;
	}
	public void setCustomKey(String p_customKey) {
		this.customKey = p_customKey;
	}
	
	public void setLoggerName(String p_loggerName) {
		this.loggerName = p_loggerName;
	}

	public String getMethod() 
	{
		if(this.objectMessage != null)
		{
			return this.objectMessage.getMethodID();
		}
		return method;
	}

	public void setMethod(String p_methodId) {
		this.method = p_methodId;
	}

	public String getPreProcess() 
	{
		if(this.objectMessage != null)
		{
			return this.objectMessage.getPreProcess();
		}
		return preProcess;
	}

	public void setPreProcess(String p_preProcess) {
		this.preProcess = p_preProcess;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String p_pid) {
		this.pid = p_pid;
	}

	public String getSource() {
		if(this.objectMessage != null)
		{
			return this.objectMessage.getSource();
		}
		return source;
	}	

	public String getTid() {
		return tid;
	}
	
	public long getStartTime()
	{
		return startTime;
	}
	
	public String getUniqueSeqId()
	{
		return this.uniqueSeqID;
	}
	
	private void setUniqueSeqId()
	{
		// Assigned at most once per item; stays NOT ASSIGNED unless both application name and
		// method were found. Example: app A, method M and an empty equipment ID give A_M_EMPTY_
		// followed by the next UniqueKey value.
		if(this.uniqueSeqID == null)
		{
			this.uniqueSeqID = "NOT ASSIGNED";
			if(this.appName != null && this.method != null)
			{
				if(this.eqpId.equals(""))
				{
					this.uniqueSeqID = this.appName + "_" + this.method + "_" + "EMPTY" + "_" + UniqueKey.getInstance().getKey();
				}	
				else
				{
					this.uniqueSeqID = this.appName + "_" + this.method + "_" + this.eqpId + "_" + UniqueKey.getInstance().getKey();
				}
			}
		}
	}
	
	public AbstractObjectMessage getObjectMessage() {
		return objectMessage;
	}
	
	/**
	 * Replaces any attached object message with a fresh one from the overridable newObjectMessage,
	 * after which the getters read from it.
	 */
	public final AbstractObjectMessage createObjectMessage() 
	{
		this.objectMessage = newObjectMessage();
		return this.objectMessage;
	}
	
	public AbstractObjectMessage newObjectMessage()
	{
		return new DefaultObjectMessage();
	}
	
	public final void setObjectMessage(AbstractObjectMessage p_objectMessage)
	{
		this.objectMessage = p_objectMessage;
	}

	public String getSfid() {
		return sfid;
	}

	private void setSfid(String p_sfid) {
		this.sfid = p_sfid;
	}

	private void setTID(String p_tid) {
		this.tid = p_tid;
	}
	
	public String getTfid() {
		return tfid;
	}

	private void setTfid(String p_tfid) {
		this.tfid = p_tfid;
	}

	public Object clone()
	{
		Object o = null;
		try
		{
			// Object.clone makes a shallow copy, so the clone shares the object message and other
			// references; on failure null is returned.
			o = super.clone();
		}
		catch(Exception e)
		{
			System.out.println("can't clone object");
		}
		return o;
	}
	
	
	/**
	 * Builds a service element holding a method element holding a data element whose value is the
	 * serialized object message, labelled HEXA; requestReply is true for a send-and-wait. The sfid
	 * comes from the FID system property, and tfid and targetType are left empty.
	 */
	public String buildMessageNode(AbstractObjectMessage p_objMessage, boolean p_isSendWait)
	{
		String l_requestReply = null;
		XmlTextWriter l_xmlWriter = null;
		
		if(p_isSendWait)
		{
			l_requestReply = "true";	
		}
		else
		{
			l_requestReply = "false";
		}
		
		if(l_xmlWriter == null)
		{
			l_xmlWriter = new XmlTextWriter();
		}
		
		l_xmlWriter.clear();
		
		l_xmlWriter.startElement("service");
		l_xmlWriter.setAttribute("id", p_objMessage.getServiceID());
		l_xmlWriter.setAttribute("_pid", p_objMessage.getPid());
		l_xmlWriter.setAttribute("user", p_objMessage.getUser());
		l_xmlWriter.setAttribute("targetType", "");
		l_xmlWriter.setAttribute("target", p_objMessage.getTarget());
		l_xmlWriter.setAttribute("sfid", System.getProperty("FID"));
		l_xmlWriter.setAttribute("tfid", "");
		l_xmlWriter.setAttribute("source", p_objMessage.getSource());
		l_xmlWriter.setAttribute("tid", String.valueOf(p_objMessage.getTid()));
		l_xmlWriter.setAttribute("requestReply", l_requestReply);

		l_xmlWriter.startElement("method");
		l_xmlWriter.setAttribute("id", p_objMessage.getMethodID());
		l_xmlWriter.setAttribute("preprocess", p_objMessage.getPreProcess());

		l_xmlWriter.startElement("data");
		l_xmlWriter.setAttribute("dataType", "HEXA");
		l_xmlWriter.setAttribute("value", ObjectHandler.serializedObject(p_objMessage,false));

		// The three endElement calls close data, method and service in that order.
		l_xmlWriter.endElement();
		l_xmlWriter.endElement();
		l_xmlWriter.endElement();

		return l_xmlWriter.toString();
	}
}
