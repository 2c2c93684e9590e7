/*
 * Builds MetrologyWorker instances for a worker pool and names each one from a running counter
 * ("1", "2", and so on). All workers share the application dispatcher and the persistence and
 * normalization containers, which are looked up once at construction. setGenerationRule must be
 * called before the pool creates workers or asks for the cached pool size, since both use that
 * rule. The reporting methods return empty strings, and the name and key setters ignore their
 * arguments.
 */
package PrireDex.PeakPerformance.ContextService;

import PrireDex.PeakPerformance.API.RequiredContextService;
import PrireDex.PeakPerformance.Utility.Thread.IGenerationRule;
import PrireDex.PeakPerformance.Utility.Thread.IWorkerFactory;
import PrireDex.PeakPerformance.Utility.Thread.IWorkerService;
import PrireDex.PeakPerformance.Utility.Thread.WorkerThreadPool;

public class MetrologyWorkerFactory implements IWorkerFactory {

	private IServiceGenerationRule serviceGenerationRule;
	private final ApplicationService appDispatcher;
	private final ServiceContainer persistenceService;
	private final ServiceContainer normalizationService;
	private int index = 0;

	public MetrologyWorkerFactory(ApplicationService p_appDispatcher, ServiceDispatcher p_serviceDispatcher) {
		this.appDispatcher = p_appDispatcher;
		this.persistenceService = p_serviceDispatcher.getService(RequiredContextService.ServiceType.PERSISTENCE);
		this.normalizationService = p_serviceDispatcher.getService(RequiredContextService.ServiceType.NORMALIZATION);
	}

	@Override
	public MetrologyWorker createNewWorkerThread(WorkerThreadPool p_threadPool, IWorkerService p_service) {
		// The pre-increment makes the first worker "1". The service argument must be an
		// IMessageService, or the cast fails.
		return new MetrologyWorker(serviceGenerationRule, String.valueOf(++index), p_threadPool, appDispatcher, persistenceService, normalizationService, (IMessageService)p_service);
	}
	
	@Override
	public void setUsingKey(boolean key) {
	}

	@Override
	public void setName(String name) {
	}

	public void setGenerationRule(IGenerationRule p_rule) {
		serviceGenerationRule = (IServiceGenerationRule)p_rule;
	}

	@Override
	public int getCachedPoolSize() {
		// Delegates to the rule set by setGenerationRule.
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
