// Stand-in for the XML-workflow engine (PrireDex.Workflow.Engine.WorkflowDebugger): keeps the debug mode and the
// debug directory.
package PrireDex.Workflow.Engine;

public class WorkflowDebugger
{
	private static boolean debugMode;
	private static WorkflowDebugger debugger;
	private final String directory;

	private WorkflowDebugger(String p_directory)
	{
		directory = p_directory;
	}

	public static void setDebugMode(boolean p_debugMode)
	{
		debugMode = p_debugMode;
	}

	public static synchronized WorkflowDebugger getWorkflowDebugger(String p_directory)
	{
		if (debugger == null) debugger = new WorkflowDebugger(p_directory);
		return debugger;
	}
}
