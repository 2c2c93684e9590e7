/*
 * Keeps one workflow's name, class and deployed time, and builds a fresh workflow instance from
 * that class on each getWorkflow call, stamping it with the deployed time. setWorkflowClass must
 * run first; otherwise the null class throws inside the try, the error is logged and null is
 * returned.
 */
package PrireDex.PeakPerformance.Framework.Workflow;

import PrireDex.PeakPerformance.Application.AbstractPeakPerformanceWorkflow;
import PrireDex.PeakPerformance.FrameworkTrace;
import PrireDex.PeakPerformance.Utility.StringHandler;

public class WorkflowContainer
{
    private Class workflowClass          = null;
    private String deployedTime          = "";
    private final String name;
    
	
    
	public WorkflowContainer(String p_name)
	{
		name = p_name;
	}
    
	public String getDeployedTime() {
		return deployedTime;
	}

	public void setDeployedTime(String deployedTime) {
		this.deployedTime = deployedTime;
	}

	public AbstractPeakPerformanceWorkflow getWorkflow() 
    {
    	AbstractPeakPerformanceWorkflow l_workflow = null;
    	try 
    	{
			// newInstance needs an accessible no-argument constructor; failures, including a class
			// that is not an AbstractPeakPerformanceWorkflow, are logged and give null.
			l_workflow = (AbstractPeakPerformanceWorkflow)workflowClass.newInstance();
			l_workflow.setDeployedTime(deployedTime);
		} 
    	catch(Exception e) 
		{
    		FrameworkTrace.getInstance().writeLog("WorkflowContainer", "getWorkflow", "Internal", StringHandler.getStackTrace(e), (short) 10);
		}
    	return l_workflow;
    }
	
    public void setWorkflowClass(Class p_workflowClass)
    {
    	workflowClass = p_workflowClass;
    }
    
	
    
	public String getName() {
		return name;
	}
	
	

	/**
	 * Stored for callers only; nothing in this class reads it.
	 */
	private boolean localWorkflow = false;
	
	public boolean getLocalWorkflow()
	{
		return localWorkflow;
	}

	public void setLocalWorkflow(boolean localWorkflow)
	{
		this.localWorkflow = localWorkflow;
	}	
}
