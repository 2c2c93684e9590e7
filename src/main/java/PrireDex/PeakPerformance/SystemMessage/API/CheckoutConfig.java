package PrireDex.PeakPerformance.SystemMessage.API;

import PrireDex.PeakPerformance.Utility.Xml.XmlReader;

import org.w3c.dom.Node;

/** CHECKOUTCONFIG: <method><report time><user id/></report></method>; the reply carries the error, if any. */
public class CheckoutConfig extends AbstractSystemMessage
{
	public CheckoutConfig()
	{
		super("CHECKOUTCONFIG");
	}

	/**
	 * p_node is the method element; a missing user or time reads as "".
	 */
	public void parse(XmlReader p_reader, Node p_node)
	{
		parseReport(p_node);
	}

	public String getUserName()
	{
		return userName;
	}

	public String getReportTime()
	{
		return reportTime;
	}
}
