// Stand-in for the XML-workflow engine (PrireDex.Workflow.Activity.ActivityOutput): what one activity run gives back:
// its output variables (kept as "<activity>.<name>" among the workflow's variables) and its result ("NEXT" goes on).
package PrireDex.Workflow.Activity;

import java.util.Map;

public class ActivityOutput
{
	private final Map<String, Variable> variables;
	private final String activityName;
	private String result;

	public ActivityOutput(Map<String, Variable> p_variables, String p_activityName)
	{
		variables = p_variables;
		activityName = p_activityName;
	}

	public void setOutputValue(String p_name, Variable p_value)
	{
		variables.put(activityName + "." + p_name, p_value);
	}

	public void setResult(String p_result)
	{
		result = p_result;
	}

	public String getResult()
	{
		return result;
	}
}
