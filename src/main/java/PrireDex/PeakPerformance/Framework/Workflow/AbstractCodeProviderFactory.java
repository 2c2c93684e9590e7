/*
 * Holds the four providers a workflow engine needs (activity code, workflow code, sub-workflow
 * code and model properties) plus a data source name, and hands them out through getters.
 * Subclasses assign these fields in initialize; before that runs, each getter returns null.
 */
package PrireDex.PeakPerformance.Framework.Workflow;

import PrireDex.Workflow.Activity.IActivityCodeProvider;
import PrireDex.Workflow.Engine.IWorkflowCodeProvider;
import PrireDex.Workflow.Engine.IWorkflowModelPropertyProvider;

public abstract class AbstractCodeProviderFactory
{
	protected String					dasName							= "";
	protected IActivityCodeProvider		activityCodeProvider			= null;
	protected IWorkflowCodeProvider		codeProvider					= null;
	protected IWorkflowCodeProvider		subCodeProvider					= null;
	/**
	 * Package-private rather than protected, yet subclasses in this package still assign it.
	 */
	IWorkflowModelPropertyProvider		wmPropertyProvider				= null;

	public abstract void initialize(String p_dasName, boolean p_isDebug, String p_debugDir);

	public IActivityCodeProvider getActivityCodeProvider()
	{
		return activityCodeProvider;
	}

	public IWorkflowCodeProvider getCodeProvider()
	{
		return codeProvider;
	}

	public IWorkflowCodeProvider getSubCodeProvider()
	{
		return subCodeProvider;
	}

	public IWorkflowModelPropertyProvider getWmPropertyProvider()
	{
		return wmPropertyProvider;
	}
}
