/*
 * Describes a model by its name, base name and configuration name, and whether it requires a
 * reply.
 */
package PrireDex.PeakPerformance.Application;

public abstract interface IModel {
    public abstract String getModelName();

    public abstract boolean isRequiredReply();

    public abstract String getBaseModelName();

    public abstract String getConfigModelName();
}
