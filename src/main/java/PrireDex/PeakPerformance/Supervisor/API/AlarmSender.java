/*
 * Builds ALARM messages as nested service, method and data XML elements and pushes them to the
 * client channel, which is taken from SupervisorResources at construction, so that singleton must
 * already hold a communication resource. The send overloads differ only in the data attributes:
 * some carry framework and member IDs and some do not, and the server-IP variant only writes a log
 * entry. Failures while building or sending are logged and swallowed, so callers never see them.
 */
package PrireDex.PeakPerformance.Supervisor.API;

import PrireDex.PeakPerformance.Logger.Logger;
import PrireDex.PeakPerformance.Supervisor.Resource.SupervisorResources;
import PrireDex.PeakPerformance.Supervisor.Utility;
import PrireDex.PeakPerformance.Utility.StringHandler;
import PrireDex.PeakPerformance.Utility.Xml.XmlTextWriter;

import java.util.Date;
import java.util.HashMap;

/**
 * Alarm 을 생성하여 Client 로 전송하는 Class
 * 
 * */
public class AlarmSender
{

	/**
	 * The client channel is captured once in the constructor, so this field keeps that reference
	 * even if the resource later returns a different channel.
	 */
	private ISender sender = null;

	public AlarmSender(HashMap<String, String> p_clientChannelList)
	{

		this.sender = SupervisorResources.getInstance().getCommunicationResource().getClientChannel();
	}

	/**
	 * Only writes the message to the log; nothing is sent.
	 * 
	 * @param p_msg
	 * @param p_serverIP
	 */
	public void send(String p_msg, String p_serverIP)
	{

		this.writeLog("send", p_msg, (short) 40);
	}

	/**
	 * Sends an ALARM message for a framework member to the client channel.
	 * 
	 * @param p_frameworkID
	 * @param p_memberID
	 * @param p_msg
	 * @param p_serverIP
	 * @param p_curTime
	 */
	public void send(String p_frameworkID, String p_memberID, String p_msg, String p_serverIP, Date p_curTime)
	{

		try {
			XmlTextWriter l_xmlWriter = new XmlTextWriter();

			l_xmlWriter.startElement("service");
			l_xmlWriter.setAttribute("id", "EES_PP_MONITOR");
			l_xmlWriter.setAttribute("target", "CLIENT");
			l_xmlWriter.setAttribute("source", "SUPERVISOR");

			l_xmlWriter.startElement("method");
			l_xmlWriter.setAttribute("id", "ALARM");

			l_xmlWriter.startElement("data");
			// The time is written with a three-digit millisecond field after the seconds.
			l_xmlWriter.setAttribute("TIME_STAMP", Utility.getDateString(p_curTime, "yyyy-MM-dd HH:mm:ss SSS"));
			l_xmlWriter.setAttribute("FRAMEWORK_ID", p_frameworkID);
			l_xmlWriter.setAttribute("MEMBER_ID", p_memberID);
			l_xmlWriter.setAttribute("DESCRIPTION", p_msg);
			// The three endElement calls close data, method and service in that order, and
			// dropping one leaves the document unbalanced.
			l_xmlWriter.endElement();

			l_xmlWriter.endElement();
			l_xmlWriter.endElement();


			this.sender.sendToClient(l_xmlWriter.toString());
			// This is logged only after sendToClient returns, so a failed send shows up as a stack
			// trace instead of the message.
			this.writeLog("send", l_xmlWriter.toString(), (short) 20);

		} catch (Exception e) {
			this.writeLog("send", StringHandler.getStackTrace(e), (short) 10);
		}
	}

	/**
	 * Sends an ALARM message to the client channel.
	 * 
	 * @param p_msg
	 * @param p_curTime
	 */
	public void send(String p_msg, Date p_curTime)
	{

		try {
			XmlTextWriter l_xmlWriter = new XmlTextWriter();

			l_xmlWriter.startElement("service");
			l_xmlWriter.setAttribute("id", "EES_PP_MONITOR");
			l_xmlWriter.setAttribute("target", "CLIENT");
			l_xmlWriter.setAttribute("source", "SUPERVISOR");

			l_xmlWriter.startElement("method");
			l_xmlWriter.setAttribute("id", "ALARM");

			l_xmlWriter.startElement("data");
			l_xmlWriter.setAttribute("TIME_STAMP", Utility.getDateString(p_curTime, "yyyy-MM-dd HH:mm:ss SSS"));
			l_xmlWriter.setAttribute("DESCRIPTION", p_msg);
			l_xmlWriter.endElement();

			l_xmlWriter.endElement();
			l_xmlWriter.endElement();


			this.sender.sendToClient(l_xmlWriter.toString());
			this.writeLog("send", l_xmlWriter.toString(), (short) 20);

		} catch (Exception e) {
			this.writeLog("send", StringHandler.getStackTrace(e), (short) 10);
		}
	}

	protected void writeLog(String functionName, String message, short mode)
	{

		Logger.write(SupervisorResources.getInstance().getLogName(), "AlarmSender", functionName, message, mode);
	}

	public ISender getSender()
	{
		return this.sender;
	}

	/**
	 * Unlike the send overloads, this method has no catch, so any exception from the channel
	 * reaches the caller.
	 */
	public void sendPerformance(String p_clientSubject, String p_msg)
	{

		this.sender.sendToClient(p_clientSubject, p_msg);
	}

}
