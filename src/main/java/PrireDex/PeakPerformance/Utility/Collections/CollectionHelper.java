package PrireDex.PeakPerformance.Utility.Collections;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Small collection helpers.
 */
public final class CollectionHelper
{
	private CollectionHelper()
	{
	}

	public static void add(List<String> p_target, String[] p_items)
	{
		// Appends in array order; a null array throws NullPointerException.
		Collections.addAll(p_target, p_items);
	}

	/** The map's keys as strings (a snapshot, safe while others change the map). */
	public static String[] getKeyNames(Map<?, ?> p_map)
	{
		Object[] l_keys = p_map.keySet().toArray();
		String[] l_result = new String[l_keys.length];

		for (int i = 0; i < l_keys.length; i++)
		{
			// A null key becomes "null" instead of throwing.
			l_result[i] = String.valueOf(l_keys[i]);
		}
		return l_result;
	}
}
