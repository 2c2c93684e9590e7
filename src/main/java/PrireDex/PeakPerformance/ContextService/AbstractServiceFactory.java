/*
 * Abstract base for service factories; it adds no members to IServiceFactory, so concrete
 * factories supply createService.
 */
package PrireDex.PeakPerformance.ContextService;

public abstract class AbstractServiceFactory implements IServiceFactory {

}
