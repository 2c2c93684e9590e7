/*
 * Fills the inherited provider fields with MSSQL-backed implementations, each built from the same
 * data source name. The activity, sub-workflow and model property providers are fixed; only the
 * main workflow code provider depends on the debug flag.
 */
package PrireDex.PeakPerformance.Framework.Workflow;

import PrireDex.Workflow.Activity.ActivityMSSqlCodeProvider;
import PrireDex.Workflow.Engine.SubworkflowMSSqlCodeProvider;
import PrireDex.Workflow.Engine.WorkflowMSSqlCodeProvider;
import PrireDex.Workflow.Engine.WorkflowModelMSSqlPropertyProvider;
import PrireDex.Workflow.Engine.WorkflowMultiMSSqlCodeProvider;

public class MSSqlCodeProviderFactory extends AbstractCodeProviderFactory
{
    @Override
    public void initialize(String p_dasName, boolean p_isDebug, String p_debugDir)
    {
    	dasName = p_dasName;
    	activityCodeProvider = new ActivityMSSqlCodeProvider(p_dasName);
    	subCodeProvider = new SubworkflowMSSqlCodeProvider(p_dasName);
    	wmPropertyProvider = new WorkflowModelMSSqlPropertyProvider(p_dasName);
    	
    	// p_debugDir is used only by this debug branch.
    	if(p_isDebug)
    	{
    		codeProvider = new WorkflowMultiMSSqlCodeProvider(p_dasName, p_debugDir);
    	}
    	else
    	{
    		codeProvider = new WorkflowMSSqlCodeProvider(p_dasName);
    	}		
    }
}
