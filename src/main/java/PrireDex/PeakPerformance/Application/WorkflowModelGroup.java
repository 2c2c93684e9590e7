/*
 * Model group whose model list is fixed at construction; getModelList ignores its key and returns
 * that same list instance on every call.
 */
package PrireDex.PeakPerformance.Application;

import java.util.ArrayList;

public class WorkflowModelGroup extends AbstractModelGroup
{
	private final ArrayList<IModel> modelList;
	
	public WorkflowModelGroup(String p_modelName, ArrayList<IModel> p_modelList) 
	{
		super(p_modelName);
		this.modelList = p_modelList;
	}
	
	@Override
	public ArrayList<IModel> getModelList(String p_key) 
	{
		return this.modelList;
	}
}
