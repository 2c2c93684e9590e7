package PrireDex.PeakPerformance.Utility.Collections;

import java.util.LinkedHashMap;

/**
 * Map that keeps its keys in insertion order.
 */
public class ListHashMap<K, V> extends LinkedHashMap<K, V>
{
	private static final long serialVersionUID = 1L;
}
