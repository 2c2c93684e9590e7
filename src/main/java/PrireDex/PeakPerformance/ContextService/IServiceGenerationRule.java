/*
 * A generation rule that also returns IService instances looked up by service name.
 */
package PrireDex.PeakPerformance.ContextService;

import PrireDex.PeakPerformance.Utility.Thread.IGenerationRule;

public interface IServiceGenerationRule extends IGenerationRule
{
	public IService getService(String p_service);
}
