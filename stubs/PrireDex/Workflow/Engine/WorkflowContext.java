// Stand-in for the XML-workflow engine (PrireDex.Workflow.Engine.WorkflowContext): the variables of one workflow run
// (workflow variables by name, activity outputs as "<activity>.<name>"; user variables are looked up among them too)
// and its log, written through the project's Trace.
package PrireDex.Workflow.Engine;

import PrireDex.PeakPerformance.Trace;
import PrireDex.Workflow.Activity.Variable;

import java.util.HashMap;

public class WorkflowContext
{
	public enum LogType { INFO, ERROR }

	final HashMap<String, Variable> variables = new HashMap<>();
	private final String appName;

	WorkflowContext(String p_appName)
	{
		appName = p_appName;
	}

	public void writeLog(String p_className, String p_method, String p_message, LogType p_type, short p_level)
	{
		Trace.writeLog(System.getProperty("MID"), "", "", appName, "", p_type.name(), p_className, p_method, p_level, p_message);
	}

	public Variable getWorkflowVariable(String p_name)
	{
		return variables.get(p_name);
	}

	public Variable getActivityVariable(String p_activityName, String p_name)
	{
		return variables.get(p_activityName + "." + p_name);
	}

	public Object getUserVariable(String p_name)
	{
		return variables.get(p_name);
	}
}
