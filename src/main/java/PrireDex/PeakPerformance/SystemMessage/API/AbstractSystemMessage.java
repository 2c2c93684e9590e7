package PrireDex.PeakPerformance.SystemMessage.API;

import PrireDex.PeakPerformance.Utility.Xml.XmlReader;
import PrireDex.PeakPerformance.Utility.Xml.XmlTextWriter;

import org.w3c.dom.Node;

/**
 * Base of the system command messages: <service id="@SYSTEM" target source [tfid tmid]><method id reply [error]>
 * body</method></service>. ToString() sends the command to its target (reply="N"); ToReplyString() answers it,
 * addressed back to the source (target and source swap) with reply="Y".
 */
abstract class AbstractSystemMessage
{
	private final String serviceId;
	final String methodId;
	String source = null;
	String target = null;
	String targetFid = null;
	String targetMid = null;
	String error = null;
	/**
	 * ToReplyString writes reply="Y" unless a subclass clears this
	 * (CompleteTakeOver.setReply(false)); ToString always writes "N".
	 */
	boolean reply = true;
	String userName = "";
	String reportTime = "";

	AbstractSystemMessage(String p_methodId)
	{
		this("@SYSTEM", p_methodId);
	}

	AbstractSystemMessage(String p_serviceId, String p_methodId)
	{
		serviceId = p_serviceId;
		methodId = p_methodId;
	}

	public void setSource(String p_source)
	{
		source = p_source;
	}

	public void setTarget(String p_target)
	{
		target = p_target;
	}

	public void setTargetFid(String p_fid)
	{
		targetFid = p_fid;
	}

	public void setTargetMid(String p_mid)
	{
		targetMid = p_mid;
	}

	public void setError(String p_error)
	{
		error = p_error;
	}

	public String ToString()
	{
		return build(false);
	}

	public String ToReplyString()
	{
		return build(true);
	}

	/** Writes the content of the method element. */
	void writeBody(XmlTextWriter p_writer)
	{
	}

	private String build(boolean p_isReply)
	{
		XmlTextWriter l_writer = new XmlTextWriter();
		l_writer.startElement("service");
		l_writer.setAttribute("id", serviceId);
		// A reply goes back to the sender: its target is the request's source, and its source is
		// the request's target. The target attribute is always written, empty when unset.
		String l_target = p_isReply ? source : target;
		l_writer.setAttribute("target", l_target == null ? "" : l_target);
		setAttribute(l_writer, "source", p_isReply ? target : source);
		setAttribute(l_writer, "tfid", targetFid);
		setAttribute(l_writer, "tmid", targetMid);
		l_writer.startElement("method");
		l_writer.setAttribute("id", methodId);
		// The method element is always closed before the service element.
		l_writer.setAttribute("reply", p_isReply && reply ? "Y" : "N");
		setAttribute(l_writer, "error", error);
		writeBody(l_writer);
		l_writer.endElement();
		l_writer.endElement();
		return l_writer.toString();
	}

	/** Reads the requester from the method element: <report time><user id/></report>. */
	void parseReport(Node p_method)
	{
		// Attributes missing from the report are read as empty strings, not null.
		Node l_report = XmlReader.selectNode(p_method, "report");
		reportTime = getAttribute(l_report, "time");
		userName = getAttribute(XmlReader.selectNode(l_report, "user"), "id");
	}

	/**
	 * A null value leaves the attribute out; an empty string writes it empty.
	 */
	static void setAttribute(XmlTextWriter p_writer, String p_name, String p_value)
	{
		if (p_value != null)
		{
			p_writer.setAttribute(p_name, p_value);
		}
	}

	static String getAttribute(Node p_node, String p_name)
	{
		String l_value = XmlReader.selectAttribute(p_node, p_name);
		return l_value == null ? "" : l_value;
	}
}
