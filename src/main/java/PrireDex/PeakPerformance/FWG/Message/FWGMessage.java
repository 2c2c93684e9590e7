package PrireDex.PeakPerformance.FWG.Message;

import PrireDex.PeakPerformance.FWG.Parser.FWGMessageParser;
import PrireDex.PeakPerformance.Utility.DateHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Outgoing FWG protocol message. Sent as one line, the form FWG/Parser/FWGMessageParser reads:
 * <PRIREDEX-MESSAGE><HEADER><SID/><DID/><COMMAND/><MESSAGETYPE/><TYPE/><INDEX/><LENGTH/><TIME/></HEADER><DATA/></PRIREDEX-MESSAGE> CR LF.
 * The whole DATA goes in one frame (INDEX 1, LENGTH = characters of DATA).
 */
public class FWGMessage
{
	private final String messageType;
	private final String command;
	private final String type;
	/**
	 * Fixed at construction, so TIME carries the build time, not the send time.
	 */
	private final Date date = new Date();
	private String sid = null;
	private String did = null;
	private String data = "";

	public FWGMessage(String p_messageType, String p_command, String p_type)
	{
		this.messageType = p_messageType;
		this.command = p_command;
		this.type = p_type;
	}

	public String getMessageType()
	{
		return messageType;
	}

	public String getCommand()
	{
		return command;
	}

	public String getDid()
	{
		return did;
	}

	/**
	 * @return the time the message was built.
	 */
	public Date getDate()
	{
		return date;
	}

	/**
	 * Sets the sender (SID, "set.FID.MID") and the agent it goes to (DID); FID and MID are already part of the SID.
	 */
	public void setSourceDest(String p_sid, String p_fid, String p_mid, String p_did)
	{
		this.sid = p_sid;
		this.did = p_did;
	}

	/**
	 * DATA as "KEY=VALUE,KEY=VALUE" in the map's order.
	 */
	public void setDataAttribute(Map<String, String> p_dataAttributes)
	{
		StringBuilder l_data = new StringBuilder();

		// An empty map gives an empty DATA with LENGTH 0.
		for (Map.Entry<String, String> l_entry : p_dataAttributes.entrySet())
		{
			if (l_data.length() > 0)
			{
				l_data.append(',');
			}
			// Keys and values go in as they stand; escape() later covers only XML characters, not
			// ',' or '='.
			l_data.append(l_entry.getKey()).append('=').append(l_entry.getValue());
		}
		this.data = l_data.toString();
	}

	public void setBuildedMessage(String p_data)
	{
		this.data = (p_data == null) ? "" : p_data;
	}

	/**
	 * @return the frames to write to the agent, each a complete line ending in CR LF.
	 */
	public List<String> getSendMessage()
	{
		List<String> l_result = new ArrayList<String>();

		// LENGTH counts DATA before escaping, so the escaped text on the wire can be longer; e.g.
		// "a<b" gives LENGTH 3 and is sent as "a&lt;b".
		l_result.add("<PRIREDEX-MESSAGE><HEADER><SID>" + escape(sid) + "</SID><DID>" + escape(did) + "</DID><COMMAND>" + escape(command)
				+ "</COMMAND><MESSAGETYPE>" + escape(messageType) + "</MESSAGETYPE><TYPE>" + escape(type) + "</TYPE><INDEX>1</INDEX><LENGTH>"
				+ data.length() + "</LENGTH><TIME>" + DateHandler.getDateString(date, FWGMessageParser.RCV_MSG_TIME_FORMAT)
				+ "</TIME></HEADER><DATA>" + escape(data) + "</DATA></PRIREDEX-MESSAGE>\r\n");

		return l_result;
	}

	// XML text escape; CR and LF become character references so that a message stays on one line.
	private static String escape(String p_text)
	{
		if (p_text == null)
		{
			// A field still unset is sent as an empty element, e.g. <SID></SID> before
			// setSourceDest.
			return "";
		}
		// "&" is replaced first so the references added afterwards are not escaped again; "<"
		// becomes "&lt;", not "&amp;lt;".
		return p_text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\r", "&#13;").replace("\n", "&#10;");
	}
}
