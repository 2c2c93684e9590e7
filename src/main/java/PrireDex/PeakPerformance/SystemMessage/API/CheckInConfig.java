/*
 * Parses a configuration check-in request: parse reads the requester from the report and the
 * configuration text from the method node, and the getters hand both to the handler.
 */
package PrireDex.PeakPerformance.SystemMessage.API;

import PrireDex.PeakPerformance.Utility.StringHandler;
import PrireDex.PeakPerformance.Utility.Xml.XmlReader;

import org.w3c.dom.Node;

/**
 * CHECKINCONFIG: <method><report time><user id/></report><configuration><![CDATA[config xml]]></configuration>
 * </method>; the reply carries the error, if any.
 */
public class CheckInConfig extends AbstractSystemMessage
{
	private String configuration = "";

	public CheckInConfig()
	{
		super("CHECKINCONFIG");
	}

	public void parse(XmlReader p_reader, Node p_node)
	{
		parseReport(p_node);
		// The text goes through StringHandler.replaceNull with an empty default before it replaces
		// the field's empty start value.
		configuration = StringHandler.replaceNull(XmlReader.getNodeText(XmlReader.selectNode(p_node, "configuration")), "");
	}

	public String getUserName()
	{
		return userName;
	}

	public String getConfiguration()
	{
		return configuration;
	}
}
