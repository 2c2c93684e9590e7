/*
 * Creates TargetModelWorker threads for a worker pool, passing the factory's application name,
 * generation rule and key setting, and using the current index as the worker name.
 */
package PrireDex.PeakPerformance.Framework.Application;

import PrireDex.PeakPerformance.ContextService.IMessageService;
import PrireDex.PeakPerformance.Utility.Thread.IWorkerService;
import PrireDex.PeakPerformance.Utility.Thread.WorkerThreadPool;

public class TargetModelWorkerFactory extends AbstractWorkerFactory
{
	public TargetModelWorkerFactory()
	{
		super();
	}
	
	public TargetModelWorkerFactory(String p_applicationName)
	{
		super(p_applicationName);
	}

	@Override
	public TargetModelWorker createNewWorkerThread(WorkerThreadPool p_threadPool, IWorkerService p_workerService)
	{
		return new TargetModelWorker(this.getApplicationName(), 
									this.getGenerationRule(),
									String.valueOf(this.getIndex()), 
									p_threadPool, 
									(IMessageService) p_workerService, 
									this.isUsingKey());
	}
}
