/*
 * Gives every provider method an empty default: initialize does nothing and each lookup returns
 * null. Subclasses override only what they support, and callers must handle null from the rest.
 */
package PrireDex.PeakPerformance.Application;

import java.util.HashMap;
import java.util.List;

public abstract class AbstractModelProvider implements IModelProvider
{
    @Override
    public void initialize(String p_dasName, String p_loggerName)
    {
    }

    @Override
    public IModelGroup getGroupModel(String pModelName)
    {
        return null;
    }

    @Override
    public HashMap<String, String> getUniqueModelList()
    {
        return null;
    }

    /**
     * Returns null for every name until a subclass overrides it.
     */
    @Override
    public String getUniqueModel(String p_modelName)
    {
        return null;
    }

    @Override
    public HashMap<String, IModelGroup> getGroupModelList()
    {
        return null;
    }

    @Override
    public List<IModelGroup> getRefreshedGroupModel(String pModelName)
    {
        return null;
    }

    @Override
    public HashMap<String, IModelGroup> getRefreshedGroupModelList(String pModelName)
    {
        return null;
    }

    @Override
    public HashMap<String, String> getRefreshedUniqueModelList(String pModelName)
    {
        return null;
    }
}
