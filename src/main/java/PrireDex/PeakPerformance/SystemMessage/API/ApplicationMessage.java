package PrireDex.PeakPerformance.SystemMessage.API;

import PrireDex.PeakPerformance.Utility.Xml.XmlTextWriter;

import java.io.ByteArrayOutputStream;

/**
 * Base of the switch-over and sync commands on an application queue:
 * <method><application name queueId [isByte]>[<![CDATA[sync data]]>]</application></method>. The byte form of a
 * sync is "=" + id length (8 characters) + "target:method:application:queue:" + data, as execute(byte[]) reads it.
 */
abstract class ApplicationMessage extends AbstractSystemMessage
{
	String applicationName = "";
	String queueId = "";
	String isByte = null;
	String syncData = null;
	byte[] syncByteData = null;

	ApplicationMessage(String p_methodId)
	{
		super(p_methodId);
	}

	public void setApplicationName(String p_name)
	{
		applicationName = p_name;
	}

	public void setQueueID(String p_id)
	{
		queueId = p_id;
	}

	byte[] frame()
	{
		// A null target or name becomes the text "null". The length counts bytes in the default
		// charset, not characters.
		byte[] l_id = (target + ":" + methodId + ":" + applicationName + ":" + queueId + ":").getBytes();
		ByteArrayOutputStream l_frame = new ByteArrayOutputStream();
		// The length is right-aligned in 8 characters, so a 23-byte id gives "=      23" and the
		// header is 9 bytes up to 99999999.
		l_frame.writeBytes(String.format("=%8d", l_id.length).getBytes());
		l_frame.writeBytes(l_id);
		if (syncByteData != null)
		{
			l_frame.writeBytes(syncByteData);
		}
		return l_frame.toByteArray();
	}

	@Override
	void writeBody(XmlTextWriter p_writer)
	{
		p_writer.startElement("application");
		setAttribute(p_writer, "name", applicationName);
		setAttribute(p_writer, "queueId", queueId);
		// Null leaves the attribute out: only DoSync sets it, to "N" or "Y".
		setAttribute(p_writer, "isByte", isByte);
		if (syncData != null)
		{
			// syncByteData never goes into the XML; only frame() carries it.
			p_writer.writeCDATA(syncData);
		}
		p_writer.endElement();
	}
}
