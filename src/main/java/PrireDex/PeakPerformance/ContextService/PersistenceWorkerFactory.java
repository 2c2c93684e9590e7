/*
 * Supplies PersistenceWorker instances to a WorkerThreadPool. Each worker shares the generation
 * rule and the ApplicationService and is named by a counter starting at "1". setGenerationRule
 * must come before getCachedPoolSize, which reads the rule. The three report methods return empty
 * strings.
 */
package PrireDex.PeakPerformance.ContextService;

import PrireDex.PeakPerformance.Utility.Thread.IGenerationRule;
import PrireDex.PeakPerformance.Utility.Thread.IWorkerFactory;
import PrireDex.PeakPerformance.Utility.Thread.IWorkerService;
import PrireDex.PeakPerformance.Utility.Thread.WorkerThreadPool;

public class PersistenceWorkerFactory implements IWorkerFactory
{
	private IServiceGenerationRule serviceGenerationRule;
	private final ApplicationService appDispatcher;
	private int index = 0;

	/** Creates a new instance of WorkerFactory */
	public PersistenceWorkerFactory(ApplicationService p_appDispatcher)
	{
		this.appDispatcher = p_appDispatcher;
	}

	public PersistenceWorker createNewWorkerThread(WorkerThreadPool p_threadPool, IWorkerService p_service)
	{
		// The pool's service must be an IMessageService, or this cast throws.
		return new PersistenceWorker(serviceGenerationRule, String.valueOf(++index), p_threadPool, this.appDispatcher,(IMessageService)p_service);
	}

	public void setUsingKey(boolean key)
	{
	}

	public void setName(String p_name)
	{
	}
	
	public void setGenerationRule(IGenerationRule p_rule)
	{
		// The rule must be an IServiceGenerationRule; any other rule makes this cast throw
		// ClassCastException.
		serviceGenerationRule = ((IServiceGenerationRule)p_rule);
	}
	@Override
	public int getCachedPoolSize()
	{
		return serviceGenerationRule.getCachedPoolSize();
	}

	@Override
	public String getQueueSize()
	{
		return "";
	}

	@Override
	public String getCurrentThreadSize()
	{
		return "";
	}

	@Override
	public String getThreadState()
	{
		return "";
	}

	

	

}
