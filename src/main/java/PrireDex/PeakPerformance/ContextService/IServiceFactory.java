/*
 * Builds an IService instance for a given service name.
 */
package PrireDex.PeakPerformance.ContextService;

public interface IServiceFactory
{
	public IService createService(String p_service);
}
