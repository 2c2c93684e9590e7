/*
 * Subtype of IApplicationFramework that declares no methods of its own.
 */
package PrireDex.PeakPerformance.Framework;

public abstract interface IDebugWorkflowFramework extends IApplicationFramework
{

}
