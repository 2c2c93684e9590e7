/*
 * Base for a named group of models whose member list subclasses supply, ordered by comparing model
 * names with String.compareTo, so groups sort lexicographically and case-sensitively by name.
 */
package PrireDex.PeakPerformance.Application;

import java.util.ArrayList;

public abstract class AbstractModelGroup implements IModelGroup
{
    private final String modelName;

    protected AbstractModelGroup(String p_modelName)
    {
        this.modelName = p_modelName;
    }

    @Override
    public abstract ArrayList<IModel> getModelList(String p_name);

    @Override
    public String getModelName()
    {
        return this.modelName;
    }

    @Override
    public int compareTo(IModelGroup p_target)
    {
        return this.modelName.compareTo(p_target.getModelName());
    }
}
