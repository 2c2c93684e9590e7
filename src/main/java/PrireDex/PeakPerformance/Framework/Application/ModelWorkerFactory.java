/*
 * Builds ModelWorker threads for a worker pool, each given the factory's application name,
 * generation rule, current index as worker name, key flag and shared model provider container.
 */
package PrireDex.PeakPerformance.Framework.Application;

import PrireDex.PeakPerformance.ContextService.IMessageService;
import PrireDex.PeakPerformance.Utility.Thread.IWorkerService;
import PrireDex.PeakPerformance.Utility.Thread.WorkerThreadPool;

public class ModelWorkerFactory extends AbstractWorkerFactory {

	public ModelWorkerFactory() {
		super();
	}

	public ModelWorkerFactory(String p_applicationName) {
		super(p_applicationName);
	}

	public ModelWorker createNewWorkerThread(WorkerThreadPool p_threadPool, IWorkerService p_workerService) {
		ModelWorker l_result = null;
		// The worker service is cast to IMessageService, so any other implementation fails with
		// ClassCastException.
		l_result = new ModelWorker(getName(), getGenerationRule(), String.valueOf(getIndex()), p_threadPool, (IMessageService) p_workerService, isUsingKey(),
				getModelProviderContainer());
		return l_result;
	}
}
