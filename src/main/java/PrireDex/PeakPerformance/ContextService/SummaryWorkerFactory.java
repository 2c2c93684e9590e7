/*
 * Builds SummaryWorker instances for a worker pool. The persistence, normalization and
 * time-summary containers are looked up once in the constructor and shared by every worker, so the
 * dispatcher must already hold them. The generation rule arrives later through setGenerationRule
 * and is passed to each worker as it is created.
 */
package PrireDex.PeakPerformance.ContextService;

import PrireDex.PeakPerformance.API.RequiredContextService;
import PrireDex.PeakPerformance.Utility.Thread.IGenerationRule;
import PrireDex.PeakPerformance.Utility.Thread.IWorkerFactory;
import PrireDex.PeakPerformance.Utility.Thread.IWorkerService;
import PrireDex.PeakPerformance.Utility.Thread.WorkerThreadPool;

public class SummaryWorkerFactory implements IWorkerFactory
{
	private IServiceGenerationRule serviceGenerationRule;
	private final ApplicationService appDispatcher;
	private final ServiceContainer persistenceService;
	private final ServiceContainer normalizationService;
	private final ServiceContainer timeSummaryService;
	/**
	 * Numbers the workers from one: the first worker is named 1, the next 2, and so on.
	 */
	private int index = 0;

	public SummaryWorkerFactory(ApplicationService p_appDispatcher, ServiceDispatcher p_serviceDispatcher)
	{
		this.appDispatcher = p_appDispatcher;
		// Looked up only once, here; a container registered after this point is not seen, and the
		// field keeps null.
		this.persistenceService = p_serviceDispatcher.getService(RequiredContextService.ServiceType.PERSISTENCE);
		this.normalizationService = p_serviceDispatcher.getService(RequiredContextService.ServiceType.NORMALIZATION);
		this.timeSummaryService = p_serviceDispatcher.getService(RequiredContextService.ServiceType.TIME_SUMMARY);
	}
	
	public SummaryWorker createNewWorkerThread(WorkerThreadPool p_threadPool, IWorkerService p_service)
	{
		// p_service must implement IMessageService, and the rule should already be set, otherwise
		// the worker receives a null rule.
		return new SummaryWorker(this.serviceGenerationRule,
				String.valueOf(++this.index),
				p_threadPool,
				appDispatcher,
				persistenceService,
				normalizationService,
				this.timeSummaryService,
				(IMessageService)p_service);
	}

	public void setName(String p_name) {}

	public void setUsingKey(boolean key) {}

	public void setGenerationRule(IGenerationRule p_rule)
	{
		// Accepts only an IServiceGenerationRule; any other implementation throws
		// ClassCastException.
		this.serviceGenerationRule = (IServiceGenerationRule)p_rule;
	}

	public int getCachedPoolSize()
	{
		// setGenerationRule must have been called first.
		return this.serviceGenerationRule.getCachedPoolSize();
	}

	public String getQueueSize()
	{
		// The factory keeps no queue or thread figures of its own; these three getters return
		// empty strings.
		return "";
	}

	public String getCurrentThreadSize()
	{
		return "";
	}

	public String getThreadState()
	{
		return "";
	}

}
