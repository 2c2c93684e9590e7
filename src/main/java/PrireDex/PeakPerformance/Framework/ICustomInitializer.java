/*
 * Initialization hook with early, middle and final phase callbacks, all without arguments.
 */
package PrireDex.PeakPerformance.Framework;

public abstract interface ICustomInitializer
{
	public abstract void doEarlyPhase();

	public abstract void doMidPhase();

	public abstract void doFinalPhase();
}
