/*
 * Extends the base application with a sub-application manager, set by the manager that creates it,
 * and a slot for an API provider. Sub-applications are looked up through the shared
 * sub-application manager. Each app name's model is remembered so that revokeWorkflow can later
 * pass the same pair to revoke.
 */
package PrireDex.PeakPerformance.Application;

import PrireDex.PeakPerformance.Framework.Application.SubApplicationManager;

import java.util.HashMap;

public abstract class AbstractEnhancedPeakPerformanceApplication extends AbstractPeakPerformanceApplication
{
    private AbstractAPIProvider apiProvider;
    private SubApplicationManager subApplicationManager;

    public AbstractEnhancedPeakPerformanceApplication(String p_serviceName, String p_name, String p_das2Name)
    {
        super(p_serviceName, p_name, p_das2Name);
    }

    public final void setSubApplicationManager(SubApplicationManager p_subApplicationManager)
    {
        this.subApplicationManager = p_subApplicationManager;
    }

    /**
     * Does nothing until setSubApplicationManager has been called.
     */
    public final void setSubApplication(AbstractSubApplication p_subApplication)
    {
        if (this.subApplicationManager != null)
            this.subApplicationManager.setApplication(p_subApplication);
    }

    public final void setAPIProvider(AbstractAPIProvider p_apiProvider)
    {
        this.apiProvider = p_apiProvider;
    }

    protected final AbstractAPIProvider getAPIProvider()
    {
        return this.apiProvider;
    }

    public final void revokeWorkflow(String p_appName)
    {
        if (this.subApplicationManager != null) {
            // A name never passed to getSubApplication has no recorded model, so nothing is
            // revoked.
            String l_modelName = this.getModelName(p_appName);
            if (l_modelName != null){
                this.subApplicationManager.revoke(p_appName, l_modelName);
            }
        }
    }
    
    private String getModelName(String p_appName){
    	return listModel.get(p_appName);
    }
    
    /**
     * Maps app name to model name, and the last write wins: a second getSubApplication call for
     * the same app name with another model replaces the first.
     */
    private HashMap<String, String> listModel = new HashMap<String, String>();

    public final AbstractSubApplication getSubApplication(String p_appName, String p_modelName)
    {
        if (this.subApplicationManager != null)
        {
        	this.listModel.put(p_appName, p_modelName);
            // The mapping is recorded before the lookup, so it stays even when the lookup returns
            // null.
            return this.subApplicationManager.getApplication(p_appName, p_modelName, this.das2Name);
        }

        return null;
    }
}
