/*
 * A named model group that lists its models for a string key and can be ordered against other
 * groups.
 */
package PrireDex.PeakPerformance.Application;

import java.util.ArrayList;

public abstract interface IModelGroup extends Comparable<IModelGroup> {
    public abstract String getModelName();

    public abstract ArrayList<IModel> getModelList(String paramString);
}
