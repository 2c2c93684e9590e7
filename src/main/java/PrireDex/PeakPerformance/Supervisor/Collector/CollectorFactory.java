/*
 * Creates a new collector on each call; no instance is cached or shared.
 */
package PrireDex.PeakPerformance.Supervisor.Collector;

public class CollectorFactory
{

	public static FrameworkCollector createFrameworkCollector()
	{

		return new FrameworkCollector();
	}

	public static PerformanceCollector createPerformanceCollector()
	{
		return new PerformanceCollector();
	}
}
