/*
 * Service contract consisting of a single no-argument start method.
 */
package PrireDex.PeakPerformance.Framework;

public abstract interface IFrameworkService
{
	void start();
}
