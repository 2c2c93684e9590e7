/*
 * Contract for a provider initialized with a DAS name and a logger name.
 */
package PrireDex.PeakPerformance.Application;

public abstract interface IInterfaceProvider {
    public abstract void initialize(String p_dasName, String p_loggerName);
}
