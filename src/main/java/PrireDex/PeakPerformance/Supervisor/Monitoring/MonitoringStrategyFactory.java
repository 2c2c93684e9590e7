/*
 * Static factory methods that build a fresh monitoring strategy on every call; nothing is cached,
 * so each caller gets its own instance.
 */
package PrireDex.PeakPerformance.Supervisor.Monitoring;

public class MonitoringStrategyFactory
{
	public static CyclicalFrameworkMonitoring createCyclicalFrameworkMonitoring()
	{
		return new CyclicalFrameworkMonitoring();
	}

	public static CyclicalWCMMonitoring createCyclicalWCMMonitoring()
	{
		return new CyclicalWCMMonitoring();
	}

	public static ImmediateFrameworkMonitoring createImmediateFrameworkMonitoring()
	{
		return new ImmediateFrameworkMonitoring();
	}
}
