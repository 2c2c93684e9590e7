/*
 * Holds one attribute map per named item, filled from a request by parse or by the subclasses' add
 * and set calls, and writes each map back as an element with the item name in the reply. Items and
 * their attributes keep insertion order, and the name attribute comes first in each map, so the
 * reply lists items as they were added.
 */
package PrireDex.PeakPerformance.SystemMessage.API;

import PrireDex.PeakPerformance.Utility.Xml.XmlReader;
import PrireDex.PeakPerformance.Utility.Xml.XmlTextWriter;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base of the maintenance commands: one element per application, connectivity or logger in the method element,
 * <item name="..." (request attributes)/>; the reply returns each with the result, status, error the manager set.
 */
abstract class ItemMessage extends AbstractSystemMessage
{
	private final String itemName;
	private final LinkedHashMap<String, Map<String, String>> items = new LinkedHashMap<String, Map<String, String>>();

	ItemMessage(String p_methodId, String p_itemName)
	{
		super(p_methodId);
		itemName = p_itemName;
	}

	public void parse(XmlReader p_reader, Node p_node)
	{
		NodeList l_list = XmlReader.selectNodeList(p_node, itemName);
		for (int i = 0; l_list != null && i < l_list.getLength(); i++)
		{
			NamedNodeMap l_attributes = l_list.item(i).getAttributes();
			// Every attribute of the element, name included, is stored under its name value;
			// elements without a name all go under the empty name and so share one entry.
			Node l_name = l_attributes.getNamedItem("name");
			for (int j = 0; j < l_attributes.getLength(); j++)
			{
				set(l_name == null ? "" : l_name.getNodeValue(), l_attributes.item(j).getNodeName(), l_attributes.item(j).getNodeValue());
			}
		}
	}

	/** The commands of an application or connectivity (MAINTENANCEAPP, MAINTENANCECONN). */
	public String getFirstCommand(String p_name)
	{
		return get(p_name, "firstCommand");
	}

	public String getSecondCommand(String p_name)
	{
		return get(p_name, "secondCommand");
	}

	public void setStatus(String p_name, String p_status)
	{
		set(p_name, "status", p_status);
	}

	public void setResult(String p_name, String p_result)
	{
		set(p_name, "result", p_result);
	}

	public void setError(String p_name, String p_error)
	{
		set(p_name, "error", p_error);
	}

	String[] names()
	{
		return items.keySet().toArray(new String[0]);
	}

	String get(String p_name, String p_key)
	{
		Map<String, String> l_item = items.get(p_name);
		// Unknown items and missing keys both read as empty, never null.
		String l_value = l_item == null ? null : l_item.get(p_key);
		return l_value == null ? "" : l_value;
	}

	void set(String p_name, String p_key, String p_value)
	{
		Map<String, String> l_item = items.get(p_name);
		if (l_item == null)
		{
			l_item = new LinkedHashMap<String, String>();
			l_item.put("name", p_name);
			items.put(p_name, l_item);
		}
		// A null key only creates the item entry, which is how the add methods register a name
		// with no other attributes.
		if (p_key != null)
		{
			// Null values are stored as empty, so writeBody never writes a null attribute.
			l_item.put(p_key, p_value == null ? "" : p_value);
		}
	}

	@Override
	void writeBody(XmlTextWriter p_writer)
	{
		for (Map<String, String> l_item : items.values())
		{
			p_writer.startElement(itemName);
			for (Map.Entry<String, String> l_entry : l_item.entrySet())
			{
				p_writer.setAttribute(l_entry.getKey(), l_entry.getValue());
			}
			p_writer.endElement();
		}
	}
}
