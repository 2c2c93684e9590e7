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
		Collections.addAll(p_target, p_items);
	}

	/** The map's keys as strings (a snapshot, safe while others change the map). */
	public static String[] getKeyNames(Map<?, ?> p_map)
	{
		return p_map.keySet().stream().map(String::valueOf).toArray(String[]::new);
	}
}
