// Stand-in for the XML-workflow engine (PrireDex.Workflow.Engine.WorkflowMultiCodeProvider): the debug-mode code
// provider; a definition file <debugDir>/<app>.<modelType>.<modelName>.<methodId>.wf comes before the database.
package PrireDex.Workflow.Engine;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class WorkflowMultiCodeProvider extends WorkflowDatabaseCodeProvider
{
	private final String debugDir;

	public WorkflowMultiCodeProvider(String p_dasName, String p_debugDir)
	{
		super(p_dasName);
		debugDir = p_debugDir;
	}

	@Override
	public String getWorkflowCode(String p_appName, String p_modelType, String p_modelName, String p_methodId) throws Exception
	{
		Path l_file = Paths.get(debugDir, p_appName + "." + p_modelType + "." + p_modelName + "." + p_methodId + ".wf");
		return Files.exists(l_file) ? Files.readString(l_file) : super.getWorkflowCode(p_appName, p_modelType, p_modelName, p_methodId);
	}
}
