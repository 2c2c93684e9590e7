/*
 * Creates ContextWorker instances for a WorkerThreadPool. Each worker gets the application
 * dispatcher and the persistence, summary, time-summary and normalization containers, all fetched
 * from the dispatcher once at construction, plus the service generation rule held here.
 * setGenerationRule must be called before workers are created or the cached pool size is read,
 * since both use that rule. Worker names come from a counter starting at "1".
 */
package PrireDex.PeakPerformance.ContextService;

import PrireDex.PeakPerformance.API.RequiredContextService;
import PrireDex.PeakPerformance.Utility.Thread.IGenerationRule;
import PrireDex.PeakPerformance.Utility.Thread.IWorkerFactory;
import PrireDex.PeakPerformance.Utility.Thread.IWorkerService;
import PrireDex.PeakPerformance.Utility.Thread.WorkerThreadPool;

public class ContextWorkerFactory implements IWorkerFactory
{
	private final ApplicationService appDispatcher;
	private final ServiceContainer persistenceService;
	private final ServiceContainer summaryService;
	private final ServiceContainer timeSummaryService;
	/**
	 * Shared by every worker this factory creates; stays null until setGenerationRule is called.
	 */
	private IServiceGenerationRule serviceGenerationRule;
	private int index = 0;
	private final ServiceContainer normalizationService;


	public ContextWorkerFactory(ApplicationService p_appDispatcher, ServiceDispatcher p_serviceDispatcher)
	{
		appDispatcher = p_appDispatcher;
		persistenceService = p_serviceDispatcher.getService(RequiredContextService.ServiceType.PERSISTENCE);
		summaryService = p_serviceDispatcher.getService(RequiredContextService.ServiceType.SUMMARY);
		timeSummaryService = p_serviceDispatcher.getService(RequiredContextService.ServiceType.TIME_SUMMARY);
		normalizationService = p_serviceDispatcher.getService(RequiredContextService.ServiceType.NORMALIZATION);
	}

	public ContextWorker createNewWorkerThread(WorkerThreadPool p_threadPool, IWorkerService p_service)
	{
		// The ContextWorker constructor takes normalization before time summary, so this order
		// matters: swapping the two would send NORMALIZATION and TIME_SUMMARY messages to each
		// other's containers. The service is cast to IMessageService.
		return new ContextWorker (serviceGenerationRule, String.valueOf(++index), p_threadPool,
								  appDispatcher, persistenceService, summaryService,normalizationService,timeSummaryService,(IMessageService) p_service);
	}
	
	/**
	 * The key flag is discarded, since ContextWorker takes no such setting.
	 */
	@Override
	public void setUsingKey(boolean key)
	{

	}

	@Override
	public void setName(String p_name)
	{
		
	}

	public void setGenerationRule(IGenerationRule p_rule)
	{
		// Throws ClassCastException unless the rule implements IServiceGenerationRule.
		serviceGenerationRule = (IServiceGenerationRule) p_rule;
	}

	@Override
	public int getCachedPoolSize()
	{
		// Reports the count from the shared rule, not from this factory.
		return serviceGenerationRule.getCachedPoolSize();
	}

	@Override
	public String getQueueSize() {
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
