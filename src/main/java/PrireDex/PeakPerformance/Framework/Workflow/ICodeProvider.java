/*
 * Looks up a workflow's binary code by key and lists deployed workflows with timestamps.
 */
package PrireDex.PeakPerformance.Framework.Workflow;

import java.util.ArrayList;

public interface ICodeProvider
{
	public IBinaryCode getBinaryCode(String p_keyName, String p_deployedTime);

	public ArrayList<String[]> getWorkflowInfo(String p_appName, String p_deployedTime);

}
