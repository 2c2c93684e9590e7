/*
 * Subtype of IMessageDispatcher that declares no methods of its own.
 */
package PrireDex.PeakPerformance.Framework;

public abstract interface IDebugWorkflowMessageDispatcher extends IMessageDispatcher
{

}
