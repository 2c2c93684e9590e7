// Stand-in for the XML-workflow engine (PrireDex.Workflow.Engine.WorkflowDatabaseCodeProvider): reads a workflow
// definition (format in WorkflowExecuter) through DAS2 from the data source named dasName, table:
//   CREATE TABLE XML_WORKFLOW_MST_PP (APPLICATION_NAME VARCHAR(100) NOT NULL, MODEL_TYPE VARCHAR(50) NOT NULL,
//     MODEL_NAME VARCHAR(100) NOT NULL, METHOD_ID VARCHAR(100) NOT NULL, WORKFLOW_CODE CLOB,
//     PRIMARY KEY (APPLICATION_NAME, MODEL_TYPE, MODEL_NAME, METHOD_ID));
package PrireDex.Workflow.Engine;

import PrireDex.PeakPerformance.DAS2.DBHandler.DAS2;
import PrireDex.PeakPerformance.DAS2.Util.QueryParameter;

import java.sql.Clob;

public class WorkflowDatabaseCodeProvider implements IWorkflowCodeProvider
{
	private final String dasName;

	public WorkflowDatabaseCodeProvider(String p_dasName)
	{
		dasName = p_dasName;
	}

	@Override
	public String getWorkflowCode(String p_appName, String p_modelType, String p_modelName, String p_methodId) throws Exception
	{
		DAS2 l_das = new DAS2(dasName);
		try
		{
			QueryParameter l_params = new QueryParameter();
			l_params.put("application_name", p_appName);
			l_params.put("model_type", p_modelType);
			l_params.put("model_name", p_modelName);
			l_params.put("method_id", p_methodId);
			l_das.select("XML_WORKFLOW", "SELECT WORKFLOW_CODE FROM XML_WORKFLOW_MST_PP WHERE APPLICATION_NAME = ? AND MODEL_TYPE = ? AND MODEL_NAME = ? AND METHOD_ID = ?", l_params);
			if (!l_das.next("XML_WORKFLOW")) return null;
			Clob l_code = l_das.getRecord("XML_WORKFLOW").getClobValue("WORKFLOW_CODE");
			return l_code == null ? null : l_code.getSubString(1, (int) l_code.length());
		}
		finally
		{
			l_das.close();
		}
	}
}
