/*
 * Contract for an application instance that runs messages three ways: one message with a flag and
 * no result, a list of messages reduced to one result, or one message expanded into several
 * results. It also takes a unique name, a revoke flag, its owning factory and sync data, and
 * reports its model name, validity and initialization.
 */
package PrireDex.PeakPerformance.Application;

import PrireDex.PeakPerformance.API.AbstractObjectMessage;

import java.util.ArrayList;
import java.util.List;

public abstract interface IPeakPerformanceApplication {
    public abstract void execute(AbstractObjectMessage paramAbstractObjectMessage, boolean paramBoolean)
            throws Exception;

    public abstract AbstractObjectMessage execute(ArrayList<AbstractObjectMessage> paramArrayList)
            throws Exception;

    public abstract List<AbstractObjectMessage> executes(AbstractObjectMessage paramAbstractObjectMessage)
            throws Exception;

    public abstract void initialize();

    public abstract void setUniqueName(String paramString);

    public abstract String getModelName();

    public abstract void setRevoke(boolean paramBoolean);

    public abstract void setApplicationFactory(IApplicationFactory paramIApplicationFactory);

    public abstract boolean isValid();

    public abstract void setSyncData(String paramString);

    public abstract void doLastSync();

    public abstract boolean isInitialized();
}
