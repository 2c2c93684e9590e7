/*
 * Creates GeneralWorker instances for the thread pool. Each one is named by the factory's current
 * index and shares the factory's application name, generation rule and key setting.
 */
package PrireDex.PeakPerformance.Framework.Application;

import PrireDex.PeakPerformance.ContextService.IMessageService;
import PrireDex.PeakPerformance.Utility.Thread.IWorkerService;
import PrireDex.PeakPerformance.Utility.Thread.WorkerThreadPool;

/**
 * This class is the factory of general worker thread.
 */
public class GeneralWorkerFactory extends AbstractWorkerFactory {
	public GeneralWorkerFactory() {
		super();
	}

	public GeneralWorkerFactory(final String p_applicationName) {
		super(p_applicationName);
	}

	@Override
	public GeneralWorker createNewWorkerThread(final WorkerThreadPool p_threadPool,
			final IWorkerService p_workerService) {
		// The worker service must implement IMessageService; any other service fails this cast
		// with a ClassCastException.
		return new GeneralWorker(this.getApplicationName(), this.getGenerationRule(), String.valueOf(this.getIndex()),
				p_threadPool, (IMessageService) p_workerService, this.isUsingKey());
	}
}
