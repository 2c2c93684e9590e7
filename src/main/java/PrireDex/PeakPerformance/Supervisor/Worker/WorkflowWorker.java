package PrireDex.PeakPerformance.Supervisor.Worker;

import PrireDex.PeakPerformance.Supervisor.Monitoring.CyclicalWCMMonitoring;
import PrireDex.PeakPerformance.Supervisor.Monitoring.MonitoringStrategyFactory;

/**
 * Watches the workflows of the supervised PPs, as FrameworkWorker watches the PPs: each doMonitoring() runs the WCM
 * check, which marks DOWN the equipment whose workflow has stopped processing.
 */
public class WorkflowWorker
{
	private CyclicalWCMMonitoring monitoringBehavior = null;

	public void doMonitoring()
	{
		// Made on the first call and kept, so every later cycle checks with the same instance.
		if (this.monitoringBehavior == null)
		{
			monitoringBehavior = MonitoringStrategyFactory.createCyclicalWCMMonitoring();
		}

		monitoringBehavior.checkAbnormal();
	}
}
