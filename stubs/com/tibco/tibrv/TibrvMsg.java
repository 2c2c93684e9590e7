// Stand-in for TIBCO Rendezvous (com.tibco.tibrv.TibrvMsg): named fields plus send and reply subjects;
// travels Java-serialized.
package com.tibco.tibrv;

import java.io.Serializable;
import java.util.HashMap;

public class TibrvMsg implements Serializable
{
	private final HashMap<String, Object> fields = new HashMap<>();
	private String sendSubject;
	String replySubject;

	public TibrvMsg()
	{
	}

	public void add(String p_name, Object p_value) throws TibrvException
	{
		// Here a repeated name overwrites the earlier value; in Rendezvous, add keeps both fields.
		fields.put(p_name, p_value);
	}

	public Object get(String p_name) throws TibrvException
	{
		return fields.get(p_name);
	}

	public void setSendSubject(String p_subject) throws TibrvException
	{
		sendSubject = p_subject;
	}

	public String getSendSubject()
	{
		return sendSubject;
	}

	public String getReplySubject()
	{
		return replySubject;
	}
}
