/*
 * Tells DataParsingService, per method name, whether an item goes to the parallel or serial pool;
 * refreshRule forwards to refresh.
 */
package PrireDex.PeakPerformance.ContextService;

public abstract interface IDPDispatchRule {
	public abstract boolean isParallel(String p_service);
	
	public void refresh();
}
