// Stand-in for the XML-workflow engine (PrireDex.Workflow.Engine.WorkflowExecuter): runs the workflow definition
// that the code provider of the WorkflowManager's loader gives for (application, model type, model name, method id).
// A definition has one line per step, run in order; a step whose result is not "NEXT" ends the run:
//   <activity name>;<IActivity class>;<method>;<property, see ActivityProperty>
//   <variable name>=<value>      (a workflow variable, e.g. "Add1.[exception]=Y")
package PrireDex.Workflow.Engine;

import PrireDex.Workflow.Activity.ActivityOutput;
import PrireDex.Workflow.Activity.IActivity;
import PrireDex.Workflow.Activity.Variable;

public class WorkflowExecuter
{
	private final String appName;
	private final String modelType;
	private final String modelName;
	private final String methodId;

	public WorkflowExecuter(String p_appName, String p_modelType, String p_modelName, String p_methodId, String p_dasName, String p_loggerName)
	{
		appName = p_appName;
		modelType = p_modelType;
		modelName = p_modelName;
		methodId = p_methodId;
	}

	public void execute() throws Exception
	{
		WorkflowLoader l_loader = WorkflowManager.getWorkflowManager().loader;
		String l_code = l_loader == null ? null : l_loader.codeProvider.getWorkflowCode(appName, modelType, modelName, methodId);
		if (l_code == null) throw new Exception("No XML workflow for " + appName + "/" + modelType + "/" + modelName + "/" + methodId);

		WorkflowContext l_context = new WorkflowContext(appName);
		for (String l_line : l_code.split("\r?\n"))
		{
			int l_mark = l_line.indexOf('=');
			int l_end = l_line.indexOf(';');
			if (l_mark > 0 && (l_end < 0 || l_mark < l_end))
			{
				l_context.variables.put(l_line.substring(0, l_mark).trim(), new Variable(Variable.VariableType.VALUE, null, l_line.substring(l_mark + 1), null, Variable.VariableDatatype.STRING));
			}
			else if (!l_line.isBlank())
			{
				String[] l_step = l_line.split(";", 4);
				String l_name = l_step[0].trim();
				String l_method = l_step[2].trim();
				IActivity l_activity = (IActivity) Class.forName(l_step[1].trim()).getDeclaredConstructor().newInstance();
				ActivityOutput l_output = new ActivityOutput(l_context.variables, l_name);
				l_activity.execute(l_name, l_method, l_context, l_activity.getProperty(l_method, l_step.length > 3 ? l_step[3] : ""), l_output);
				if (!"NEXT".equals(l_output.getResult()))
				{
					l_context.writeLog("WorkflowExecuter", "execute", l_name + " ended the workflow: " + l_output.getResult(), WorkflowContext.LogType.INFO, (short) 20);
					return;
				}
			}
		}
	}
}
