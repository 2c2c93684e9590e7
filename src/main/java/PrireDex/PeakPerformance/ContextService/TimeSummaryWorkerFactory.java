/*
 * Builds TimeSummaryWorker instances that share one summary container, looked up when the factory
 * is constructed, and the generation rule set through setGenerationRule.
 */
package PrireDex.PeakPerformance.ContextService;

import PrireDex.PeakPerformance.API.RequiredContextService;
import PrireDex.PeakPerformance.Utility.Thread.IGenerationRule;
import PrireDex.PeakPerformance.Utility.Thread.IWorkerFactory;
import PrireDex.PeakPerformance.Utility.Thread.IWorkerService;
import PrireDex.PeakPerformance.Utility.Thread.WorkerThreadPool;

public class TimeSummaryWorkerFactory implements IWorkerFactory {

	private IServiceGenerationRule serviceGenerationRule;
	private final ApplicationService appDispatcher;
	private final ServiceContainer summaryService;
	/**
	 * Incremented before use, so workers are named 1, 2 and so on.
	 */
	private int index = 0;

	public TimeSummaryWorkerFactory(ApplicationService appDispatcher, ServiceDispatcher serviceDispatcher) {
		this.appDispatcher = appDispatcher;
		// The dispatcher must already hold the SUMMARY container, or this field keeps null.
		this.summaryService = serviceDispatcher.getService(RequiredContextService.ServiceType.SUMMARY);
	}
	
	@Override
	public TimeSummaryWorker createNewWorkerThread(WorkerThreadPool threadPool, IWorkerService service) {
		// The rule should be set first, and service must implement IMessageService.
		return new TimeSummaryWorker(this.serviceGenerationRule,
				String.valueOf(++this.index),
				threadPool,
				this.appDispatcher,
				this.summaryService,
				(IMessageService) service);
	}

	@Override
	public void setName(String name) {}

	@Override
	public void setUsingKey(boolean key) {}

	public void setGenerationRule(IGenerationRule rule) {
		// Any rule that is not an IServiceGenerationRule throws ClassCastException.
		this.serviceGenerationRule = (IServiceGenerationRule) rule;
	}

	@Override
	public int getCachedPoolSize() {
		// Requires setGenerationRule to have run first.
		return this.serviceGenerationRule.getCachedPoolSize();
	}

	@Override
	public String getQueueSize() {
		// No figures are tracked here, so the status getters return empty strings.
		return "";
	}

	@Override
	public String getCurrentThreadSize() {
		return "";
	}

	@Override
	public String getThreadState() {
		return "";
	}

}
