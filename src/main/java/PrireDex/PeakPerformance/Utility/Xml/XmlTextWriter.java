package PrireDex.PeakPerformance.Utility.Xml;

import java.util.ArrayDeque;

/**
 * Builds XML text element by element: attributes go into the element last started (before any content is written
 * into it), values are escaped, an element without content is closed as "&lt;name .../&gt;". Null values are
 * written as "", null raw text or CDATA is left out.
 */
public class XmlTextWriter
{
	private final StringBuilder text = new StringBuilder();
	private final ArrayDeque<String> openElements = new ArrayDeque<String>();
	/**
	 * True while the last start tag still lacks its '>', so attributes can still be added.
	 */
	private boolean startTagOpen = false;

	public void clear()
	{
		text.setLength(0);
		openElements.clear();
		startTagOpen = false;
	}

	public void startElement(String p_name)
	{
		closeStartTag();
		text.append('<').append(p_name);
		openElements.push(p_name);
		startTagOpen = true;
	}

	/** Starts an element with an id attribute, e.g. &lt;data id="@SYSTEM"&gt;. */
	public void startElement(String p_name, String p_id)
	{
		startElement(p_name);
		setAttribute("id", p_id);
	}

	public void setAttribute(String p_name, String p_value)
	{
		// Attributes set after content has been written are dropped without notice.
		if (startTagOpen)
		{
			text.append(' ').append(p_name).append("=\"").append(escape(p_value)).append('"');
		}
	}

	/** Writes p_text as it is (already XML) into the current element. */
	public void writeRaw(String p_text)
	{
		if (p_text != null)
		{
			closeStartTag();
			text.append(p_text);
		}
	}

	public void writeCDATA(String p_text)
	{
		if (p_text != null)
		{
			closeStartTag();
			text.append("<![CDATA[").append(p_text).append("]]>");
		}
	}

	public void endElement()
	{
		// Throws NoSuchElementException when no element is open.
		String l_name = openElements.pop();

		// Nothing was written since the start tag, so the element is self-closed, e.g. <a x="1"/>.
		if (startTagOpen)
		{
			text.append("/>");
		}
		else
		{
			text.append("</").append(l_name).append('>');
		}
		startTagOpen = false;
	}

	/** Ends the elements still open and returns the text. */
	public String toStringComplete()
	{
		while (!openElements.isEmpty())
		{
			endElement();
		}
		return toString();
	}

	@Override
	public String toString()
	{
		return text.toString();
	}

	private void closeStartTag()
	{
		if (startTagOpen)
		{
			text.append('>');
			startTagOpen = false;
		}
	}

	private static String escape(String p_value)
	{
		if (p_value == null)
		{
			return "";
		}
		// '&' goes first so the entities added after it are not escaped again. For example, a<"b
		// becomes a&lt;&quot;b.
		return p_value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
