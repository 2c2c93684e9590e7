package PrireDex.PeakPerformance.SystemMessage.API;

import PrireDex.PeakPerformance.Utility.Xml.XmlReader;
import PrireDex.PeakPerformance.Utility.Xml.XmlTextWriter;

import org.w3c.dom.Node;

/**
 * Base of the commands read from a request text with a report (SYSTEMDOWN, FORCESYSTEMDOWN, AGENTACTIVE, ...):
 * <method id [wait] [sync]><report time><user id/><host address frameworkID memberID/><reason id>text</reason>
 * </report></method>. The report is passed on unchanged in what the command builds.
 */
abstract class ReportMessage extends AbstractSystemMessage
{
	private String report = null;
	private String hostAddress = "";
	private String frameworkID = "";
	private String memberID = "";
	String reasonId = "";
	String wait = "";
	String sync = "";

	ReportMessage(String p_methodId)
	{
		super(p_methodId);
	}

	public void parse(String p_message)
	{
		// Missing attributes become "", never null.
		Node l_service = new XmlReader().getNode(p_message, "/service");
		source = getAttribute(l_service, "source");
		target = getAttribute(l_service, "target");
		Node l_method = XmlReader.selectNode(l_service, "method");
		wait = getAttribute(l_method, "wait");
		sync = getAttribute(l_method, "sync");
		Node l_host = XmlReader.selectNode(l_method, "report/host");
		hostAddress = getAttribute(l_host, "address");
		frameworkID = getAttribute(l_host, "frameworkID");
		memberID = getAttribute(l_host, "memberID");
		reasonId = getAttribute(XmlReader.selectNode(l_method, "report/reason"), "id");

		// The report is copied as raw text, from the first "<report" to its "</report>", or to the
		// first '>' for a self-closing one. The body repeats it byte for byte.
		int l_start = p_message.indexOf("<report");
		if (l_start != -1)
		{
			int l_end = p_message.indexOf("</report>", l_start);
			report = l_end == -1 ? p_message.substring(l_start, p_message.indexOf('>', l_start) + 1)
					: p_message.substring(l_start, l_end + "</report>".length());
		}
	}

	public String getHostAddress()
	{
		return hostAddress;
	}

	public String getFrameworkID()
	{
		return frameworkID;
	}

	public String getMemberID()
	{
		return memberID;
	}

	@Override
	void writeBody(XmlTextWriter p_writer)
	{
		// Without a report, the method element is empty.
		if (report != null)
		{
			p_writer.writeRaw(report);
		}
	}
}
