/*
 * Names the application and queue that a queue command acts on and writes them as the target
 * element of the method body.
 */
package PrireDex.PeakPerformance.SystemMessage.API;

import PrireDex.PeakPerformance.Utility.Xml.XmlTextWriter;

/** Base of the commands on one application queue: <method><target appName queueName/></method>. */
abstract class QueueMessage extends AbstractSystemMessage
{
	private String appName = null;
	private String queueName = null;

	QueueMessage(String p_methodId)
	{
		super(p_methodId);
	}

	public void setAppName(String p_name)
	{
		appName = p_name;
	}

	public void setQueueName(String p_name)
	{
		queueName = p_name;
	}

	@Override
	void writeBody(XmlTextWriter p_writer)
	{
		p_writer.startElement("target");
		// Null names are left out, so a command with neither set writes a target element with no
		// attributes.
		setAttribute(p_writer, "appName", appName);
		setAttribute(p_writer, "queueName", queueName);
		p_writer.endElement();
	}
}
