package PrireDex.PeakPerformance.ContextService;

import PrireDex.PeakPerformance.Connectivity.AbstractQueueItem;

/**
 * A queue item under its key (target) with a time, as kept in Utility.Collections.SortedHashMap:
 * ordered by time, earliest first.
 */
public class TimeQueueItem implements Comparable<TimeQueueItem>
{
	private final String key;
	private final long time;
	private final AbstractQueueItem item;

	public TimeQueueItem(String p_key, long p_time, AbstractQueueItem p_item)
	{
		this.key = p_key;
		this.time = p_time;
		this.item = p_item;
	}

	public String getKey()
	{
		return key;
	}

	public long getTime()
	{
		return time;
	}

	public AbstractQueueItem getItem()
	{
		return item;
	}

	@Override
	public int compareTo(TimeQueueItem p_other)
	{
		// Only the time counts: items with the same time compare as 0 whatever their key.
		// Long.compare avoids the overflow of subtracting two times.
		return Long.compare(time, p_other.time);
	}
}
