/*
 * Forwards queue items to the process-wide InnerQueue singleton. initialize must run before
 * putMessage, because the queue reference stays null until then; the framework type argument plays
 * no part.
 */
package PrireDex.PeakPerformance.ContextService;

import PrireDex.PeakPerformance.Connectivity.AbstractQueueItem;
import PrireDex.PeakPerformance.Framework.IMessageDispatcher;
import PrireDex.PeakPerformance.Framework.ISystemManager;
import PrireDex.PeakPerformance.Message.InnerQueue;

public class ApplicationService implements IMessageDispatcher
{
	private InnerQueue innerQueue = null;
	
	public void initialize(ISystemManager.FRAMEWORK_TYPE p_type)
	{
		innerQueue = InnerQueue.getInstance();
	}
	
	public void putMessage(AbstractQueueItem p_item)
	{
		innerQueue.putMessage(p_item);
	}
}
