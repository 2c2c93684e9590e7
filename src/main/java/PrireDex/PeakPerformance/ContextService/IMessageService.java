/*
 * Contract for the named message handlers: they receive a worker factory and a name, and are
 * notified when each queue item finishes processing.
 */
package PrireDex.PeakPerformance.ContextService;

import PrireDex.PeakPerformance.Connectivity.AbstractQueueItem;
import PrireDex.PeakPerformance.Utility.Thread.IWorkerFactory;
import PrireDex.PeakPerformance.Utility.Thread.IWorkerService;

public interface IMessageService extends IWorkerService
{
	public void notifyCompleted(AbstractQueueItem p_item);
	public void setWorkerFactory(IWorkerFactory p_workerFactory);
	public void setName(String p_name);
	public String getName();
}
