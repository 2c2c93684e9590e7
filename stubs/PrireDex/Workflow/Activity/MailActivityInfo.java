// Stand-in for the XML-workflow engine (PrireDex.Workflow.Activity.MailActivityInfo): the mail sender class name
// and its settings (e.g. "Address").
package PrireDex.Workflow.Activity;

import java.util.HashMap;

public class MailActivityInfo
{
	private final String sendMailType;
	private final HashMap<String, String> entries = new HashMap<>();

	public MailActivityInfo(String p_sendMailType)
	{
		sendMailType = p_sendMailType;
	}

	public void put(String p_key, String p_value)
	{
		entries.put(p_key, p_value);
	}
}
