/*
 * Adds or removes entries in the Scheduler instance from Scheduler.getInstance(), choosing the
 * action from the method name passed to execute. Each action reads its inputs through getValue,
 * which takes a property either as a literal or from a workflow, activity or user variable,
 * indexing or joining arrays as configured. The action's boolean outcome comes back as the string
 * "true" or "false". execute wraps it in a BOOLEAN Variable, stores it as the "Result" output and
 * routes to NEXT; a thrown exception routes to EXCEPTION or FALSE.
 */
package PrireDex.PeakPerformance.Message;

import PrireDex.PeakPerformance.Utility.StringHandler;
import PrireDex.Workflow.Activity.ActivityOutput;
import PrireDex.Workflow.Activity.ActivityProperty;
import PrireDex.Workflow.Activity.IActivity;
import PrireDex.Workflow.Activity.IProperty;
import PrireDex.Workflow.Activity.Variable;
import PrireDex.Workflow.Engine.WorkflowContext;
import PrireDex.Workflow.Engine.WorkflowContext.LogType;

public class SchedulerActivity implements IActivity {

	@Override
	public void execute(String p_name, String p_methodName, WorkflowContext p_workflowContext, IProperty p_property, ActivityOutput p_activityOutput) throws Exception {

		// The cast holds for properties built by getProperty below, which always returns an
		// ActivityProperty.
		ActivityProperty l_property = (ActivityProperty)p_property;
		Variable l_result = null;
		
		try {

			if(p_methodName.equals("Add")) {
				l_result = new Variable(Variable.VariableType.VALUE, null, this.addScheduler(l_property, p_workflowContext), null, Variable.VariableDatatype.BOOLEAN);
			}
			else if(p_methodName.equals("Remove")) {
				l_result = new Variable(Variable.VariableType.VALUE, null, this.removeScheduler(l_property, p_workflowContext), null, Variable.VariableDatatype.BOOLEAN);
			}
			else if(p_methodName.equals("RemoveAll")) {
				l_result = new Variable(Variable.VariableType.VALUE, null, this.removeAllScheduler(l_property, p_workflowContext), null, Variable.VariableDatatype.BOOLEAN);
			}

			p_workflowContext.writeLog("SchedulerActivity", "execute", "method : " + p_methodName + ", Result : " + l_result.toString(), LogType.INFO, (short)20);
			p_activityOutput.setOutputValue("Result", l_result);
			p_activityOutput.setResult("NEXT");			
		}
		catch (Exception e) {
			p_workflowContext.writeLog("SchedulerActivity", "execute", "method : " + p_methodName + "\n" + StringHandler.getStackTrace(e), LogType.ERROR, (short)10);
			// l_result is assigned only after an action returns, so if the action itself threw,
			// Result is set to null here.
			p_activityOutput.setOutputValue("Result", l_result);
			// The per-activity flag is the workflow variable "<p_name>.[exception]"; only the
			// exact value "Y" selects EXCEPTION, and a missing variable or any other value selects
			// FALSE.
			Variable l_hasExceptionV = p_workflowContext.getWorkflowVariable(p_name + ".[exception]");
			if(l_hasExceptionV != null && l_hasExceptionV.getValue().equals("Y")) {
				p_activityOutput.setResult("EXCEPTION");
			}
			else {
				p_activityOutput.setResult("FALSE");
			}		
		}
	}
	
	/**
	 * Reads all seven schedule settings through getValue and hands them to Scheduler.addSchedule
	 * in one call.
	 */
	private String addScheduler(ActivityProperty p_property, WorkflowContext p_workflowContext) {
		
		boolean l_result = false;
		Scheduler l_scheduler = Scheduler.getInstance();
		
		String l_schedulerName = this.getValue("schedulerName", p_property, p_workflowContext);
		String l_serviceID = this.getValue("serviceID", p_property, p_workflowContext);
		String l_intervalType = this.getValue("intervalType", p_property, p_workflowContext);
		String l_intervalValue = this.getValue("intervalValue", p_property, p_workflowContext);
		String l_count = this.getValue("count", p_property, p_workflowContext);
		String l_startTime = this.getValue("startTime", p_property, p_workflowContext);
		String l_message = this.getValue("message", p_property, p_workflowContext);
		
		// count must parse as an int; a null or non-numeric count throws NumberFormatException,
		// which reaches the catch in execute.
		l_result = l_scheduler.addSchedule(l_schedulerName, l_serviceID, l_intervalType, l_intervalValue, Integer.parseInt(l_count), l_startTime, l_message);
		
		p_workflowContext.writeLog("SchedulerActivity", "addScheduler", "Scheduler Name : " + l_schedulerName + ", Result : " + l_result, LogType.INFO, (short)20);
		
		return String.valueOf(l_result);
	}

	private String removeScheduler(ActivityProperty p_property, WorkflowContext p_workflowContext) {
		
		boolean l_result = false;
		Scheduler l_scheduler = Scheduler.getInstance();
		
		String l_removeType = this.getValue("removeType", p_property, p_workflowContext);
		String l_name = this.getValue("name", p_property, p_workflowContext);
		
		// A missing or empty name returns false without calling the scheduler. A removeType other
		// than the two below also leaves the result false.
		if(l_name == null || l_name.equals("")) {
			l_result = false;
		}
		else if(l_removeType.equals("SchedulerName")) {
			l_result = l_scheduler.removeScheduler(l_name);
		}
		else if(l_removeType.equals("ServiceID")) {
			l_result = l_scheduler.removeSchedulerByServiceID(l_name);
		}

		p_workflowContext.writeLog("SchedulerActivity", "removeScheduler", "Remove Type : " + l_removeType + ", Name : " + l_name + ", Result : " + l_result, LogType.INFO, (short)20);
		
		return String.valueOf(l_result);
	}
	
	/**
	 * Reads no properties; the whole outcome comes from removeSchedulerAll.
	 */
	private String removeAllScheduler(ActivityProperty p_property, WorkflowContext p_workflowContext) {
		
		boolean l_result = false;
		Scheduler l_scheduler = Scheduler.getInstance();

		l_result = l_scheduler.removeSchedulerAll();
		p_workflowContext.writeLog("SchedulerActivity", "removeAllScheduler", "Result : " + l_result, LogType.INFO, (short)20);
		
		return String.valueOf(l_result);
	}

	private String getValue(String p_key, ActivityProperty p_property, WorkflowContext p_context) {

		String l_type = null;
		String l_activityValue = null;
		String l_value = null;
		Variable l_variable = null;
		String l_indexType = null;
		String l_indexValue = null;
		int l_index = -1;
		String l_result = null;

		// Types other than "variable" and "userVariable" fall through to the raw property value at
		// the end.
		l_type = p_property.getType(p_key);

		if (l_type.equals("variable") || l_type.equals("userVariable")) {

			l_variable = this.getVariable(p_property.getValue(p_key), p_property, p_context, l_type);
			
			int l_mark = -1;
			// For arrays the index type and index choose the result. An index type of "variable"
			// reads the position from another variable. A literal "arraySize" gives the element
			// count, and a numeric literal gives one element. No index at all joins every element.
			if (l_variable.isArray()) {

				l_indexType = p_property.getIndexType(p_key);
				l_indexValue = p_property.getIndex(p_key);

				if ("variable".equals(l_indexType)) {

					Variable l_indexVariable = null;
					// An index name such as "Act1.idx" splits at its last dot into activity "Act1"
					// and variable "idx"; a name with no dot is looked up as a workflow variable.
					l_mark = l_indexValue.lastIndexOf(".");
					if (l_mark != -1) {
						l_activityValue = l_indexValue.substring(0, l_mark);
						l_indexValue = l_indexValue.substring(l_mark + 1);
						l_indexVariable = p_context.getActivityVariable(l_activityValue, l_indexValue);
					} else {
						l_indexVariable = p_context.getWorkflowVariable(l_indexValue);
					}

					l_index = (int) l_indexVariable.getValueAsInt();

					l_result = l_variable.getValue(l_index);

				} else if (l_indexValue != null && l_indexValue.length() > 0) {

					try {
						if ("arraySize".equals(l_indexValue)) {
							l_result = String.valueOf(l_variable.getArraySize());
						} else {
							l_index = Integer.parseInt(l_indexValue);
							l_result = l_variable.getValue(l_index);
						}
					} catch (Exception e) {
						// an unusable index leaves the result null
					}

				} else {

					String l_arrayMergeDelimiter = null;
					// The delimiter comes from the fixed "delimiter" property, not from p_key, so
					// every joined array in this activity uses the same one.
					l_arrayMergeDelimiter = p_property.getValue("delimiter");
					
					if(l_arrayMergeDelimiter == null || l_arrayMergeDelimiter.equals("")) {
						// Without a configured delimiter, elements are joined with the single
						// character 0x7F, the ASCII DEL control character.
						l_arrayMergeDelimiter = String.valueOf((char)0x7F);
					}

					StringBuilder l_builder = new StringBuilder();
					
					// The first element goes in before the loop so the delimiter lands only
					// between elements: ["a","b","c"] with "," gives "a,b,c".
					l_builder.append(l_variable.getValue(0));
					for (int i = 1; i < l_variable.getArraySize(); i++) {
						l_builder.append(l_arrayMergeDelimiter);
						l_builder.append(l_variable.getValue(i));
					}

					l_value = l_builder.toString();
					l_result = l_value;
				}

			} else {
				l_result = l_variable.getValue();
			}

		} else {
			l_result = p_property.getValue(p_key);
		}

		return l_result;
	}
	
	/**
	 * Resolves a variable name into a Variable. "variable" names are split at the last dot into
	 * activity and variable, as for indexes. A "userVariable" is returned as is if it is already a
	 * Variable; otherwise it is wrapped as STRING for a String, FLOAT for a Number or BOOLEAN for
	 * a Boolean. Any other object, or no object, is logged and yields null.
	 */
	private Variable getVariable(String p_key, ActivityProperty p_property, WorkflowContext p_context, String p_variableType) {

		String l_activityValue = null;
		String l_value = null;
		Variable l_variable = null;

		if(p_variableType.equals("variable")) {
			
			l_value = p_key;
			int l_mark = l_value.lastIndexOf(".");
			if (l_mark != -1) {
				l_activityValue = l_value.substring(0, l_mark);
				l_value = l_value.substring(l_mark + 1);
				l_variable = p_context.getActivityVariable(l_activityValue, l_value);
			} else {
				l_variable = p_context.getWorkflowVariable(l_value);
			}
		}
		else if(p_variableType.equals("userVariable")) {
			
			l_value = p_key;
			Object l_userVariable = p_context.getUserVariable(l_value);
			if (l_userVariable instanceof Variable) {
				l_variable = (Variable)l_userVariable;
			}
			else if (l_userVariable instanceof String) {
				l_variable = new Variable(Variable.VariableType.VALUE, null, String.valueOf(l_userVariable), null, Variable.VariableDatatype.STRING);
			} 
			else if (l_userVariable instanceof Number) {
				l_variable = new Variable(Variable.VariableType.VALUE, null, String.valueOf(l_userVariable), null, Variable.VariableDatatype.FLOAT);
			} 
			else if (l_userVariable instanceof Boolean) {
				l_variable = new Variable(Variable.VariableType.VALUE, null, String.valueOf(l_userVariable), null, Variable.VariableDatatype.BOOLEAN);
			} 
			else {
				p_context.writeLog("SchedulerActivity", "getValue", p_key + "'s ObjectType does not support the type.", LogType.ERROR, (short)10);
			}
		}
		
		return l_variable;
	}

	@Override
	public IProperty getProperty(String p_method, String p_property) {
		// Each call builds a new ActivityProperty from the property string; p_method is not used.
		return new ActivityProperty(p_property);
	}
}
