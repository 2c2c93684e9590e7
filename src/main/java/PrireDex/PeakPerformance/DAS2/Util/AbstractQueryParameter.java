package PrireDex.PeakPerformance.DAS2.Util;

import java.util.Collection;
import java.util.LinkedHashMap;

/**
 * Named parameters of a DAS2.select: bound in insertion order to the query's '?' marks
 * (putting a name again replaces its value in place).
 */
public abstract class AbstractQueryParameter
{
	/**
	 * Insertion order is the binding order; a plain HashMap would bind in an arbitrary order.
	 */
	private final LinkedHashMap<String, Object> parameters = new LinkedHashMap<String, Object>();

	public void put(String p_name, String p_value)
	{
		parameters.put(p_name, p_value);
	}

	public void put(String p_name, int p_value)
	{
		parameters.put(p_name, Integer.valueOf(p_value));
	}

	public Collection<Object> values()
	{
		// The order here must match the '?' marks of the query.
		return parameters.values();
	}
}
