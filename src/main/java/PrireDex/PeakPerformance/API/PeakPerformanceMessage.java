/*
 * Writes one service element holding one method element, built from the fields. The service id is
 * @SYSTEM and the target is empty unless the constructor or a setter changes them. For example,
 * new PeakPerformanceMessage("PING").ToReplyString() gives service id @SYSTEM, target empty,
 * method id PING and reply Y.
 */
package PrireDex.PeakPerformance.API;

import PrireDex.PeakPerformance.Utility.Xml.XmlTextWriter;

/**
 * Generic framework message: <service id target><method id reply error/></service>, sent as a request (ToString)
 * or as a reply (ToReplyString, reply="Y" unless setReply(false)).
 */
public class PeakPerformanceMessage
{
	private String serviceID = "@SYSTEM";
	private String methodID = null;
	private String target = "";
	private String error = null;
	private boolean reply = true;

	public PeakPerformanceMessage(String p_methodId)
	{
		methodID = p_methodId;
	}

	public PeakPerformanceMessage(String p_serviceId, String p_methodId)
	{
		serviceID = p_serviceId;
		methodID = p_methodId;
	}

	public void setServiceID(String p_id)
	{
		serviceID = p_id;
	}

	public void setTarget(String p_target)
	{
		target = p_target;
	}

	public void setError(String p_error)
	{
		error = p_error;
	}

	public void setReply(boolean p_reply)
	{
		reply = p_reply;
	}

	public String ToString()
	{
		return build(false);
	}

	public String ToReplyString()
	{
		return build(reply);
	}

	private String build(boolean p_reply)
	{
		XmlTextWriter l_writer = new XmlTextWriter();
		l_writer.startElement("service");
		// Null ids and a null target are written as empty attributes rather than left out; error
		// is written only when set.
		l_writer.setAttribute("id", serviceID == null ? "" : serviceID);
		l_writer.setAttribute("target", target == null ? "" : target);
		l_writer.startElement("method");
		l_writer.setAttribute("id", methodID == null ? "" : methodID);
		l_writer.setAttribute("reply", p_reply ? "Y" : "N");
		if (error != null)
		{
			l_writer.setAttribute("error", error);
		}
		// The first endElement closes method and the second closes service, so method sits inside
		// service.
		l_writer.endElement();
		l_writer.endElement();
		return l_writer.toString();
	}
}
