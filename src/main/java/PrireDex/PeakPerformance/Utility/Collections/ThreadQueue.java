package PrireDex.PeakPerformance.Utility.Collections;

import java.util.LinkedList;

/**
 * FIFO queue between threads: dequeue() waits for the next item. After close() the items left are still handed
 * out, then dequeue() returns null; an interrupted reader also gets null (its interrupt flag stays set).
 */
public class ThreadQueue<T>
{
	private final LinkedList<T> items = new LinkedList<T>();
	private boolean closed = false;

	public synchronized void enqueue(T p_item)
	{
		items.add(p_item);
		// Every waiting reader wakes and re-checks; only one of them gets this item.
		notifyAll();
	}

	public synchronized T dequeue()
	{
		try
		{
			// The condition is re-checked after each wake, covering spurious wakeups and another
			// reader having taken the item.
			while (items.isEmpty() && !closed)
			{
				wait();
			}
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
			return null;
		}
		// Null only when the queue is closed and empty.
		return items.poll();
	}

	public synchronized int getCount()
	{
		return items.size();
	}

	public synchronized void clear()
	{
		// Does not close the queue: waiting readers keep waiting.
		items.clear();
	}

	public synchronized void close()
	{
		closed = true;
		notifyAll();
	}
}
