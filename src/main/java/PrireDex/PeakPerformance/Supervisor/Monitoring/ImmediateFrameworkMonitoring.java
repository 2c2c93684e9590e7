/*
 * Strategy whose check always throws UnsupportedOperationException, so calling it fails at once.
 */
package PrireDex.PeakPerformance.Supervisor.Monitoring;

public class ImmediateFrameworkMonitoring extends AbstractMonitoringStrategy
{

	@Override
	public void checkAbnormal() throws UnsupportedOperationException
	{
		throw new UnsupportedOperationException();
	}
}
