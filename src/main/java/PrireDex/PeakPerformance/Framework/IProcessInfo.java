/*
 * Implemented by HPProcessInfo, which resolves a process ID from framework and member IDs.
 */
package PrireDex.PeakPerformance.Framework;

public abstract interface IProcessInfo
{
	public abstract String getProcessID(String p_frameworkID, String p_memberID);
}
