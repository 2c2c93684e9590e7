package PrireDex.PeakPerformance.Utility;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Process-wide sequence for the unique ids of queue items.
 */
public class UniqueKey
{
	private static final UniqueKey instance = new UniqueKey();
	private final AtomicLong key = new AtomicLong();

	public static UniqueKey getInstance()
	{
		return instance;
	}

	public long getKey()
	{
		// Starts at 1 and is unique within one process only. The count starts over when the
		// process does.
		return key.incrementAndGet();
	}
}
