/*
 * Dispatcher contract: accepts queue items and is initialized with a framework type of CENTRAL,
 * UNIT or DEBUG.
 */
package PrireDex.PeakPerformance.Framework;

import PrireDex.PeakPerformance.Connectivity.AbstractQueueItem;

public abstract interface IMessageDispatcher
{
	public abstract void putMessage(AbstractQueueItem p_message);

	public abstract void initialize(ISystemManager.FRAMEWORK_TYPE p_type);
}
