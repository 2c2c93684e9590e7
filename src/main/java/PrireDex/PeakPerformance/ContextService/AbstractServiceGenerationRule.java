/*
 * Keeps the factory passed to its constructor and creates services by model name through it; its
 * refresh, validate and sync hooks do nothing unless a subclass overrides them.
 */
package PrireDex.PeakPerformance.ContextService;

import java.util.List;

public abstract class AbstractServiceGenerationRule implements IServiceGenerationRule {
	private final IServiceFactory serviceFractory;

	public AbstractServiceGenerationRule(IServiceFactory p_serviceFractory) {
		serviceFractory = p_serviceFractory;
	}

	protected IService createService(String p_modelName) {
		return serviceFractory.createService(p_modelName);
	}

	public void refresh(String p_target) {

	}

	public void validate() {

	}

	public void setSyncData(String p_uniqueId, String p_data) {

	}

	public void doLastSync(String p_uniqueName) {

	}

	/**
	 * Returns null rather than an empty list, so callers must check for null.
	 */
	public List<String> getKeyList() {
		return null;
	}

}
