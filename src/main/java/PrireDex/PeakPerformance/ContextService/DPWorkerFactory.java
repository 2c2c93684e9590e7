/*
 * Creates DPWorker instances for a WorkerThreadPool. The context, alarm, metrology and
 * normalization containers are looked up once at construction; the factory also keeps the dpType
 * and key flag handed to each worker. setGenerationRule must be called before workers are created
 * or the cached pool size is read, since both use that rule. Worker names come from a counter
 * starting at "1".
 */
package PrireDex.PeakPerformance.ContextService;

import PrireDex.PeakPerformance.API.RequiredContextService;
import PrireDex.PeakPerformance.Application.IApplicationGenerationRule;
import PrireDex.PeakPerformance.Utility.Thread.IGenerationRule;
import PrireDex.PeakPerformance.Utility.Thread.IWorkerFactory;
import PrireDex.PeakPerformance.Utility.Thread.IWorkerService;
import PrireDex.PeakPerformance.Utility.Thread.IWorkerThread;
import PrireDex.PeakPerformance.Utility.Thread.WorkerThreadPool;

public class DPWorkerFactory implements IWorkerFactory
{
	private final ApplicationService appService;
	private final ServiceContainer contextService;
	private final ServiceContainer alarmService;
	private final ServiceContainer metrologyService;
	private final ServiceContainer normalizationService;
	private IApplicationGenerationRule applicationGenerationRule;
	private int index = 0;
	/**
	 * Copied into each worker when it is created, so a later setUsingKey call affects only workers
	 * created afterwards.
	 */
	private boolean isUsingKey = false;
	
	/**
	 * Passed unchanged to every worker this factory creates.
	 */
	private String dpType = null;
	
	public DPWorkerFactory(String dpType, ServiceDispatcher p_serviceDispatcher, ApplicationService p_appService)
	{
		contextService = p_serviceDispatcher.getService(RequiredContextService.ServiceType.CONTEXT);
		appService = p_appService;
		alarmService = p_serviceDispatcher.getService(RequiredContextService.ServiceType.ALARM);
		metrologyService = p_serviceDispatcher.getService(RequiredContextService.ServiceType.METROLOGY);
		normalizationService = p_serviceDispatcher.getService(RequiredContextService.ServiceType.NORMALIZATION);
		this.dpType = dpType;
	}

	@Override
	public IWorkerThread createNewWorkerThread(WorkerThreadPool p_threadPool, IWorkerService p_service)
	{
		// The pre-increment makes the first worker's name "1"; the pool's worker service is cast
		// to IMessageService, so any other type throws ClassCastException.
		return new DPWorker(this.dpType, applicationGenerationRule, String.valueOf(++index), p_threadPool, contextService,alarmService, metrologyService, normalizationService, appService, (IMessageService) p_service,isUsingKey);
	}

	@Override
	public void setUsingKey(boolean p_isUsingKey)
	{
		isUsingKey = p_isUsingKey;
	}

	@Override
	public void setName(String p_name)
	{
		
	}

	public void setGenerationRule(IGenerationRule p_rule)
	{
		// Throws ClassCastException unless the rule implements IApplicationGenerationRule.
		applicationGenerationRule = (IApplicationGenerationRule) p_rule;
	}

	@Override
	public String getQueueSize() {
		return "";
	}

	@Override
	public int getCachedPoolSize()
	{
		// Reports the count held by the application generation rule shared by all workers.
		return applicationGenerationRule.getCachedPoolSize();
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
