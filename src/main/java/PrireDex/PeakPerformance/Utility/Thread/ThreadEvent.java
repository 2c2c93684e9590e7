package PrireDex.PeakPerformance.Utility.Thread;

/**
 * One-shot event between threads: fire() sets it once, isFired() waits until it is set.
 */
public class ThreadEvent
{
	/**
	 * Never reset. Once fired, every later isFired() returns at once.
	 */
	private boolean fired = false;

	public synchronized void fire()
	{
		fired = true;
		notifyAll();
	}

	public synchronized boolean isFired()
	{
		try
		{
			while (!fired)
			{
				wait();
			}
		}
		catch (InterruptedException e)
		{
			// On interrupt the flag is set again and the current value, possibly false, is
			// returned without waiting further.
			Thread.currentThread().interrupt();
		}
		return fired;
	}
}
