/*
 * Runs a workflow model, for either one message or a list of messages, through a new
 * WorkflowExecuter on each call. Each run is wrapped in the controller's preTask and postTask
 * hooks. The executer combines the application, model type, dasName and logger fixed at
 * construction with the model name passed in.
 */
package PrireDex.PeakPerformance.Framework;

import PrireDex.PeakPerformance.API.AbstractObjectMessage;
import PrireDex.PeakPerformance.Application.IWorkflowController;
import PrireDex.Workflow.Engine.WorkflowExecuter;

import java.util.ArrayList;

public class WorkflowEngineExecuter {

	private final String appName;
	private final String modelType;
	private final String dasName;
	private final String loggerName;
	private final IWorkflowController workflowController;

	public WorkflowEngineExecuter(final String p_appName, final String p_workflowType, final String p_dasName, final IWorkflowController p_workflowController, final String p_loggerName){
		appName  = p_appName;
		modelType = p_workflowType;
		dasName = p_dasName;
		loggerName=p_loggerName;
		workflowController = p_workflowController;
		
	}
	
	public void execute( final AbstractObjectMessage p_objectMessage,final String p_modelName) throws Exception
	{
		
		WorkflowExecuter l_executer = null;
		
		// The GENERAL model type always runs the USER_COMMAND method; other types take the method
		// id from the message.
		if("GENERAL".equals(modelType))
		{
			l_executer = new WorkflowExecuter(appName,modelType,p_modelName,"USER_COMMAND",dasName,loggerName);
		}
		else
		{
			l_executer = new WorkflowExecuter(appName,modelType,p_modelName,p_objectMessage.getMethodID(),dasName,loggerName);
		}
		// Data is parsed before preTask, so the hook already sees the parsed message.
		p_objectMessage.parseData();
		
        workflowController.preTask(modelType, p_objectMessage, l_executer);
        l_executer.execute();
        workflowController.postTask(modelType, p_objectMessage, l_executer);
        
	}
	
	
	/**
	 * preTask gets the whole list, but postTask gets only the first message, which is also the
	 * return value. A null or empty list skips the run and returns null. The method is always
	 * USER_COMMAND here, whatever the model type.
	 */
	public AbstractObjectMessage execute( final ArrayList<AbstractObjectMessage> p_messageList,final String p_modelName) throws Exception
	{
		AbstractObjectMessage l_objectMessage = null;
		if(p_messageList != null && p_messageList.size() > 0)
		{
			l_objectMessage= p_messageList.get(0);
			WorkflowExecuter l_executer = null;
			
			l_executer = new WorkflowExecuter(appName,modelType,p_modelName,"USER_COMMAND",dasName,loggerName);
								
	        workflowController.preTask(modelType, p_messageList, l_executer);
	        l_executer.execute();
	        workflowController.postTask(modelType, l_objectMessage, l_executer);
	      
		}
		
		return l_objectMessage;

        
	}

	
	
}
