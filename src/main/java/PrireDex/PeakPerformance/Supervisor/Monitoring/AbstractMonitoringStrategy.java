/*
 * Base type for monitoring strategies; subclasses implement one abnormality check.
 */
package PrireDex.PeakPerformance.Supervisor.Monitoring;

public abstract class AbstractMonitoringStrategy
{
	public abstract void checkAbnormal();
}
