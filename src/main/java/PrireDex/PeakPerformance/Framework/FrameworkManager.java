/*
 * Holds the process-wide control manager chosen by framework type. getInstance returns null until
 * setFrameworkType runs. CENTRAL, DEBUG and UNIT each select that type's singleton, and any other
 * type leaves the current choice unchanged.
 */
package PrireDex.PeakPerformance.Framework;

public class FrameworkManager {

    private FrameworkManager frameworkManager = new FrameworkManager();
    
    private static AbstractControlManager controlManager = null;

    public static AbstractControlManager getInstance() {
        return controlManager;
       
    }

    public static void setFrameworkType(ISystemManager.FRAMEWORK_TYPE p_frameworkType) {
    	switch(p_frameworkType){
    		case CENTRAL :
    			controlManager = CentralFrameworkManager.getInstance();
    			break;
    		case DEBUG :
    			controlManager = DebugWorkflowManager.getInstance();
    			break;
    		case UNIT :
    			controlManager = UnitFrameworkManager.getInstance();
    			break;
    		default: break;
    	}
    }

}
