package PrireDex.PeakPerformance.Supervisor.Commander;

import PrireDex.PeakPerformance.Supervisor.Entity.FrameworkInfo;

public abstract class AbstractCommander
{
	/**method for getting the Process ID of the process whose command line contains the identifier
	 * @param	p_identifier
	 * @return	the Process ID, or "NOTHING" if no such process is found
	 */
	public abstract String getProcessID(String p_identifier);

	/**
	 * Finds the process whose command line carries both the framework ID and the member ID.
	 * Returns "NOTHING" when no process matches.
	 */
	public abstract String getProcessID(String p_frameworkID, String p_memberID);

	/**
	 * Returns the Process ID of this supervisor's own process.
	 */
	public abstract String getProcessID();

	/**method for stopping the specific frameworks
	 * @param	p_framework
	 */
	public abstract void stopFrameworks(FrameworkInfo p_framework);

	/**method for starting the specific frameworks
	 * @param	p_framework
	 */
	public abstract void startFramework(FrameworkInfo p_framework);

	/**method for initializing the state of frameworks
	 * @param	p_framework
	 */
	public abstract void initFrameworkStatus(FrameworkInfo p_framework);
}
