/*
 * Gives workflows access to sub-applications by forwarding to the enhanced application returned by
 * getApplication. The cast fails with ClassCastException if that application is not an enhanced
 * one, and a null application yields null or no action.
 */
package PrireDex.PeakPerformance.Application;

public abstract class AbstractEnhancedWorkflow extends AbstractPeakPerformanceWorkflow
{

    public AbstractSubApplication getSubApplication(String p_applicationName, String p_model)
    {
        AbstractSubApplication l_subApp = null;
        AbstractEnhancedPeakPerformanceApplication l_application = (AbstractEnhancedPeakPerformanceApplication)this.getApplication();

        if (l_application != null) {
            l_subApp = l_application.getSubApplication(p_applicationName, p_model);
        }
        return l_subApp;
    }

    public final void setSubApplication(AbstractSubApplication p_subApplication)
    {
        AbstractEnhancedPeakPerformanceApplication l_application = (AbstractEnhancedPeakPerformanceApplication)this.getApplication();

        if (l_application != null){
            l_application.setSubApplication(p_subApplication);
        }
    }
}
