package PrireDex.PeakPerformance.SystemMessage.API;

import PrireDex.PeakPerformance.Utility.Xml.XmlReader;
import PrireDex.PeakPerformance.Utility.Xml.XmlTextWriter;

import org.w3c.dom.Node;

/** OPENCONFIG: reloads the configuration; the reply carries the file and in-memory configuration where given. */
public class OpenConfig extends AbstractSystemMessage
{
	private String fileConfiguration = null;
	private String memoryConfiguration = null;

	public OpenConfig()
	{
		super("OPENCONFIG");
	}

	/** Reads the requester (source) and target from the service element, where the reply goes. */
	public void parse(XmlReader p_reader, Node p_node)
	{
		// Unlike the other parse methods, p_node is the service element. ToReplyString swaps
		// source and target, so the reply goes to the requester.
		source = getAttribute(p_node, "source");
		target = getAttribute(p_node, "target");
	}

	public void setFileConfiguration(String p_config)
	{
		fileConfiguration = p_config;
	}

	public void setMemoryConfiguration(String p_config)
	{
		memoryConfiguration = p_config;
	}

	@Override
	void writeBody(XmlTextWriter p_writer)
	{
		// Each is written only when set, file first; an empty string still writes an empty
		// element.
		for (String[] l_config : new String[][] { { "fileConfiguration", fileConfiguration }, { "memoryConfiguration", memoryConfiguration } })
		{
			if (l_config[1] != null)
			{
				p_writer.startElement(l_config[0]);
				p_writer.writeCDATA(l_config[1]);
				p_writer.endElement();
			}
		}
	}
}
