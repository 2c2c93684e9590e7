/*
 * Holds the header fields and DATA of one received message. FWGMessageParser fills them through
 * the setters and sets the broken flag when a tag was missing or bad. String fields start as null
 * and index and length as -1, so a -1 in toString means that tag was never set. Only toString
 * reads did, index and length.
 */
package PrireDex.PeakPerformance.FWG.Message;

import java.util.Date;

/**
 * Incoming FWG protocol message, filled by FWG/Parser/FWGMessageParser. Broken when a tag was missing or bad.
 */
public class FWGReceiveMessage
{
	private String sid = null;
	private String did = null;
	private String command = null;
	private String messageType = null;
	private String type = null;
	/**
	 * -1 until setIndex succeeds; length below follows the same rule.
	 */
	private int index = -1;
	private int length = -1;
	private String time = null;
	private String timePattern = null;
	private Date timeDate = null;
	private String data = null;
	private boolean broken = false;

	public String getSid()
	{
		return sid;
	}

	public void setSid(String p_sid)
	{
		this.sid = p_sid;
	}

	public void setDid(String p_did)
	{
		this.did = p_did;
	}

	public String getCommand()
	{
		return command;
	}

	public void setCommand(String p_command)
	{
		this.command = p_command;
	}

	public String getMessageType()
	{
		return messageType;
	}

	public void setMessageType(String p_messageType)
	{
		this.messageType = p_messageType;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String p_type)
	{
		this.type = p_type;
	}

	/**
	 * @throws NumberFormatException when the INDEX text is not a number
	 */
	public void setIndex(String p_index)
	{
		// " 3 " gives 3; when parsing throws, the field keeps its previous value.
		this.index = Integer.parseInt(p_index.trim());
	}

	/**
	 * @throws NumberFormatException when the LENGTH text is not a number
	 */
	public void setLength(String p_length)
	{
		this.length = Integer.parseInt(p_length.trim());
	}

	public String getTime()
	{
		return time;
	}

	public void setTime(String p_time)
	{
		this.time = p_time;
	}

	public String getTimePattern()
	{
		return timePattern;
	}

	public void setTimePattern(String p_timePattern)
	{
		this.timePattern = p_timePattern;
	}

	public Date getTimeDate()
	{
		return timeDate;
	}

	public void setTimeDate(Date p_timeDate)
	{
		this.timeDate = p_timeDate;
	}

	public String getData()
	{
		return data;
	}

	public void setData(String p_data)
	{
		this.data = p_data;
	}

	public boolean isBroken()
	{
		return broken;
	}

	public void setBroken(boolean p_broken)
	{
		this.broken = p_broken;
	}

	@Override
	public String toString()
	{
		// Lists every field except the time pattern and the parsed date, with DATA last.
		return "SID=" + sid + ", DID=" + did + ", COMMAND=" + command + ", MESSAGETYPE=" + messageType + ", TYPE=" + type + ", INDEX=" + index
				+ ", LENGTH=" + length + ", TIME=" + time + ", BROKEN=" + broken + ", DATA=" + data;
	}
}
