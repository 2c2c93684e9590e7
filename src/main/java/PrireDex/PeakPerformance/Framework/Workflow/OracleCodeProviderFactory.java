/*
 * Fills the inherited provider fields with database-backed implementations, each built from the
 * same data source name. The activity, sub-workflow and model property providers are fixed; only
 * the main workflow code provider depends on the debug flag.
 */
package PrireDex.PeakPerformance.Framework.Workflow;

import PrireDex.Workflow.Activity.ActivityDatabaseCodeProvider;
import PrireDex.Workflow.Engine.SubWorkflowDatabaseCodeProvider;
import PrireDex.Workflow.Engine.WorkflowDatabaseCodeProvider;
import PrireDex.Workflow.Engine.WorkflowModelDatabasePropertyProvider;
import PrireDex.Workflow.Engine.WorkflowMultiCodeProvider;

public class OracleCodeProviderFactory extends AbstractCodeProviderFactory 
{
    @Override
    public void initialize(String p_dasName, boolean p_isDebug, String p_debugDir) 
    {
    	dasName             = p_dasName;
    	activityCodeProvider = new ActivityDatabaseCodeProvider(p_dasName);
    	subCodeProvider      = new SubWorkflowDatabaseCodeProvider(p_dasName);
    	wmPropertyProvider   = new WorkflowModelDatabasePropertyProvider(p_dasName);
    	// In debug mode the multi provider also receives the debug directory, which is otherwise
    	// unused.
    	if ( p_isDebug ) 
    	{
    		codeProvider     = new WorkflowMultiCodeProvider(p_dasName, p_debugDir);
    	}
    	else 
    	{
    		codeProvider = new WorkflowDatabaseCodeProvider(p_dasName);
    	}
    }
}
