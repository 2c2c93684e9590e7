/*
 * Contract for a source of model definitions, initialized with two strings. It returns unique
 * models as name maps and model groups as maps or lists, either as currently held or refreshed for
 * a given string argument.
 */
package PrireDex.PeakPerformance.Application;

import java.util.HashMap;
import java.util.List;

public abstract interface IModelProvider {
    public abstract void initialize(String paramString1, String paramString2);

    public abstract HashMap<String, String> getUniqueModelList();

    public abstract HashMap<String, IModelGroup> getGroupModelList();

    public abstract String getUniqueModel(String paramString);

    public abstract IModelGroup getGroupModel(String paramString);

    public abstract HashMap<String, String> getRefreshedUniqueModelList(String paramString);

    public abstract HashMap<String, IModelGroup> getRefreshedGroupModelList(String paramString);

    public abstract List<IModelGroup> getRefreshedGroupModel(String paramString);
}
