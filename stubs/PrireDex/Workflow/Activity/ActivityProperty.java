// Stand-in for the XML-workflow engine (PrireDex.Workflow.Activity.ActivityProperty): an activity's properties,
// written "key=value,key=value". A key's value is literal unless "key.type" says variable or userVariable;
// an array variable's index is "key.index", "key.indexType=variable" when the index is a variable's name.
package PrireDex.Workflow.Activity;

import java.util.HashMap;

public class ActivityProperty implements IProperty
{
	private final HashMap<String, String> values = new HashMap<>();

	public ActivityProperty(String p_property)
	{
		for (String l_entry : p_property.split(","))
		{
			String[] l_pair = l_entry.split("=", 2);
			values.put(l_pair[0].trim(), l_pair.length > 1 ? l_pair[1] : "");
		}
	}

	public String getType(String p_key)
	{
		return values.getOrDefault(p_key + ".type", "value");
	}

	public String getValue(String p_key)
	{
		return values.get(p_key);
	}

	public String getIndexType(String p_key)
	{
		return values.get(p_key + ".indexType");
	}

	public String getIndex(String p_key)
	{
		return values.get(p_key + ".index");
	}
}
