package APP1;

import PrireDex.Workflow.Activity.ActivityOutput;
import PrireDex.Workflow.Activity.ActivityProperty;
import PrireDex.Workflow.Activity.IActivity;
import PrireDex.Workflow.Activity.IProperty;
import PrireDex.Workflow.Engine.WorkflowContext;

/**
 * Example: a step of APP1's XML workflow (the form in which the debug runner runs an application). It logs that it
 * ran, with the text of its property, and goes on to the next step.
 */
public class App1Activity implements IActivity
{
	@Override
	public void execute(String p_name, String p_methodName, WorkflowContext p_context, IProperty p_property, ActivityOutput p_output)
	{
		// The cast relies on getProperty, which always returns an ActivityProperty; any other
		// IProperty here would throw ClassCastException.
		p_context.writeLog("App1Activity", "execute", "APP1 XML workflow step " + p_name + " ran " + p_methodName + ": "
				+ ((ActivityProperty) p_property).getValue("text"), WorkflowContext.LogType.INFO, (short) 10);
		// "NEXT" moves the workflow on to the following step.
		p_output.setResult("NEXT");
	}

	@Override
	public IProperty getProperty(String p_method, String p_property)
	{
		// p_method is ignored, so every method of the step gets a property named p_property.
		return new ActivityProperty(p_property);
	}
}
