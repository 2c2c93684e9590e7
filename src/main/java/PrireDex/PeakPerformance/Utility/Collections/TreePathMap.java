package PrireDex.PeakPerformance.Utility.Collections;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Map keyed by delimited paths (default delimiter "/"): get(path) returns the value of the path or, when it has
 * none, of its nearest parent path, so a value put on "FAB/LINE" covers "FAB/LINE/EQP1".
 */
public class TreePathMap<T extends Comparable<T>>
{
	private final String delimiter;
	private final ConcurrentHashMap<String, T> map = new ConcurrentHashMap<String, T>();

	public TreePathMap()
	{
		this("/");
	}

	public TreePathMap(String p_pathDelimiter)
	{
		this.delimiter = p_pathDelimiter;
	}

	public void put(String p_path, T p_value)
	{
		// ConcurrentHashMap rejects a null path or value with NullPointerException.
		map.put(p_path, p_value);
	}

	public T get(String p_path)
	{
		String l_path = p_path;
		while (l_path != null)
		{
			T l_value = map.get(l_path);
			if (l_value != null)
			{
				return l_value;
			}
			int l_index = l_path.lastIndexOf(delimiter);
			// Steps up one level: "FAB/LINE/EQP1", then "FAB/LINE", then "FAB", then stop. At
			// index 0 ("/A") it stops instead of trying "".
			l_path = l_index > 0 ? l_path.substring(0, l_index) : null;
		}
		return null;
	}

	public String[] getKeyList()
	{
		return map.keySet().toArray(new String[0]);
	}

	/** Puts p_value in place of every value that compares equal to it (e.g. a model group of the same model). */
	public void refresh(T p_value)
	{
		for (Map.Entry<String, T> l_entry : map.entrySet())
		{
			if (l_entry.getValue().compareTo(p_value) == 0)
			{
				// The three-argument replace swaps only if the entry still holds the value just
				// compared.
				map.replace(l_entry.getKey(), l_entry.getValue(), p_value);
			}
		}
	}
}
