/*
 * Builds AlarmWorker instances for a WorkerThreadPool. Each worker gets the application
 * dispatcher, the context and persistence containers (looked up once when the factory is built)
 * and the service generation rule held here. setGenerationRule has to be called before workers are
 * created or the pool size is read, because both use that rule. Workers are named from a counter,
 * so the first is "1", the next "2", and so on.
 */
package PrireDex.PeakPerformance.ContextService;

import PrireDex.PeakPerformance.API.RequiredContextService;
import PrireDex.PeakPerformance.Utility.Thread.IGenerationRule;
import PrireDex.PeakPerformance.Utility.Thread.IWorkerFactory;
import PrireDex.PeakPerformance.Utility.Thread.IWorkerService;
import PrireDex.PeakPerformance.Utility.Thread.WorkerThreadPool;

public class AlarmWorkerFactory implements IWorkerFactory
{
	private final ApplicationService appService;
	private final ServiceContainer contextService;
	private final ServiceContainer persistenceService;
	/**
	 * Set only through setGenerationRule; every worker this factory creates receives this same
	 * rule instance.
	 */
	private IServiceGenerationRule serviceGenerationRule;
	private int index = 0;
	
	public AlarmWorkerFactory(ApplicationService p_appService, ServiceDispatcher p_serviceDispatcher)
	{
		appService = p_appService;
		contextService = p_serviceDispatcher.getService(RequiredContextService.ServiceType.CONTEXT);
		persistenceService = p_serviceDispatcher.getService(RequiredContextService.ServiceType.PERSISTENCE);
	}
	
	@Override
	public AlarmWorker createNewWorkerThread(WorkerThreadPool p_threadPool, IWorkerService p_workerService)
	{
		// The pre-increment makes the first name "1". The worker service from the pool is cast to
		// IMessageService, so any other type throws ClassCastException here.
		return new AlarmWorker(serviceGenerationRule, String.valueOf(++index),
							   p_threadPool, appService, 
							   contextService, persistenceService, 
							   (IMessageService)p_workerService);
	}

	@Override
	public void setUsingKey(boolean key)
	{
		
	}

	@Override
	public void setName(String p_name)
	{
		
	}

	public void setGenerationRule(IGenerationRule p_serviceGenerationRule)
	{
		// Throws ClassCastException unless the rule also implements IServiceGenerationRule.
		serviceGenerationRule = (IServiceGenerationRule) p_serviceGenerationRule;
	}

	@Override
	public int getCachedPoolSize()
	{
		// Reports the count held by the shared rule, not anything this factory tracks itself.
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
