/*
 * Generation rule that supplies an application for a name, a model name and a service name.
 */
package PrireDex.PeakPerformance.Application;

import PrireDex.PeakPerformance.Utility.Thread.IGenerationRule;

public abstract interface IApplicationGenerationRule extends IGenerationRule {
    public abstract IPeakPerformanceApplication getApplication(String p_name, String p_modelName, String p_serviceName);
}
