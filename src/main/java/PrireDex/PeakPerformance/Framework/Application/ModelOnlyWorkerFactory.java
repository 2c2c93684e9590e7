/*
 * Creates ModelOnlyWorker instances for the thread pool. Each one is named by the factory index
 * and given the factory's model provider container for target-to-model lookups.
 */
package PrireDex.PeakPerformance.Framework.Application;

import PrireDex.PeakPerformance.ContextService.IMessageService;
import PrireDex.PeakPerformance.Utility.Thread.IWorkerService;
import PrireDex.PeakPerformance.Utility.Thread.WorkerThreadPool;

/**
 * This class is the factory of model only worker.
 */
public class ModelOnlyWorkerFactory extends AbstractWorkerFactory {
	public ModelOnlyWorkerFactory() {
		super();
	}

	public ModelOnlyWorkerFactory(final String p_applicationName) {
		super(p_applicationName);
	}

	@Override
	public ModelOnlyWorker createNewWorkerThread(final WorkerThreadPool p_threadPool,
			final IWorkerService p_workerService) {
		// The worker service is cast to IMessageService, so the pool must supply a service of that
		// type.
		return new ModelOnlyWorker(this.getApplicationName(), this.getGenerationRule(), String.valueOf(this.getIndex()),
				p_threadPool, (IMessageService) p_workerService, this.isUsingKey(),
				this.getModelProviderContainer());
	}
}
