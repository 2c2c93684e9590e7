/*
 * Starts the central framework from the command line.
 */
package PrireDex.PeakPerformance.Framework;

import PrireDex.PeakPerformance.Framework.Config.PeakPerformanceConfig;

public class PeakPerformance implements IFrameworkService {
	public PeakPerformance() {
	}

	public static void main(String[] p_args) {
		new PeakPerformance().start();
	}

	@Override
	public void start() {
		// The config is initialized for CENTRAL before its logger name is read, and the type,
		// logger and application framework are all set before initialize runs.
		PeakPerformanceConfig config = PeakPerformanceConfig.getInstance();
		config.initialize(ISystemManager.FRAMEWORK_TYPE.CENTRAL);

		CentralFrameworkManager l_frameworkManager = CentralFrameworkManager.getInstance();
		FrameworkManager.setFrameworkType(ISystemManager.FRAMEWORK_TYPE.CENTRAL);
		l_frameworkManager.setLoggerName(config.getDefaultLoggerName());
		l_frameworkManager.setApplicationFramework(new PeakPerformanceFramework());
		l_frameworkManager.initialize();
	}
}
