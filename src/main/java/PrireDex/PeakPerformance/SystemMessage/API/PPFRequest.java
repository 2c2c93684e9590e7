/*
 * Reads the requested name from the request's method element and writes the XML the handler set
 * with setData into the reply's method element as it is.
 */
package PrireDex.PeakPerformance.SystemMessage.API;

import PrireDex.PeakPerformance.Utility.Xml.XmlReader;
import PrireDex.PeakPerformance.Utility.Xml.XmlTextWriter;

import org.w3c.dom.Node;

/** @MONITOR PPFREQUEST: <method id="PPFREQUEST" name="(empty)|CONFIGURATION"/>; the reply carries the requested XML. */
public class PPFRequest extends AbstractSystemMessage
{
	private String reqName = "";
	private String data = null;

	public PPFRequest()
	{
		super("@MONITOR", "PPFREQUEST");
	}

	public void parse(XmlReader p_reader, Node p_node)
	{
		reqName = getAttribute(p_node, "name");
	}

	public String getReqName()
	{
		return reqName;
	}

	public void setData(String p_data)
	{
		data = p_data;
	}

	@Override
	void writeBody(XmlTextWriter p_writer)
	{
		if (data != null)
		{
			// The data is written raw, so it must already be well-formed XML to keep the reply
			// parseable.
			p_writer.writeRaw(data);
		}
	}
}
