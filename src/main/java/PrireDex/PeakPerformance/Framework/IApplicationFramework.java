/*
 * Application framework contract: takes queue items, is initialized from a string, and reports
 * queue and thread sizes.
 */
package PrireDex.PeakPerformance.Framework;

import PrireDex.PeakPerformance.Connectivity.AbstractQueueItem;

public abstract interface IApplicationFramework
{
	public abstract void putMessage(AbstractQueueItem item);

	public abstract void initialize(String upf);

	public abstract String getQueueSize();

	public abstract String getThreadSize();
}
