/*
 * Entry point that starts the unit framework. It loads the configuration for the UNIT type, sets
 * the unit framework manager's logger and its two application frameworks, and then initializes the
 * manager.
 */
package PrireDex.PeakPerformance.Framework;

import PrireDex.PeakPerformance.Framework.Config.PeakPerformanceConfig;

public class UnitPeakPerformance implements IFrameworkService 
{		
	public static void main(String[] p_args)
	{
		new UnitPeakPerformance().start();
	}

	@Override
	public void start() 
	{

		UnitFrameworkManager l_unitFrameworkManager = null;
		PeakPerformanceConfig config = null;
		
		config = PeakPerformanceConfig.getInstance();
		config.initialize(ISystemManager.FRAMEWORK_TYPE.UNIT);
		
		l_unitFrameworkManager = UnitFrameworkManager.getInstance();
		FrameworkManager.setFrameworkType(ISystemManager.FRAMEWORK_TYPE.UNIT);
		l_unitFrameworkManager.setLoggerName(config.getDefaultLoggerName());
		l_unitFrameworkManager.setApplicationFramework(new PeakPerformanceFramework());
		l_unitFrameworkManager.setUnitApplicationFramework(new UnitApplicationFramework());
		// Called after every setter above, so the manager starts with its logger and both
		// frameworks in place.
		l_unitFrameworkManager.initialize();
		
	}

}
