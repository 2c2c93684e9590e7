/*
 * Produces a service on every request by calling createService, then initializing it with the same
 * key, keeping no pool.
 */
package PrireDex.PeakPerformance.ContextService;

public class NewGenerationRule extends AbstractServiceGenerationRule {

	public NewGenerationRule(IServiceFactory fractory) {
		super(fractory);
	}

	@Override
	public IService getService(String p_key) {
		
		IService l_result = null;
		
		l_result = this.createService(p_key);
		l_result.initialize(p_key);
		
		return l_result;
	}

	@Override
	public int getCachedPoolSize() {
		// Reports zero because this rule holds no instances between calls.
		return 0;
	}

}
