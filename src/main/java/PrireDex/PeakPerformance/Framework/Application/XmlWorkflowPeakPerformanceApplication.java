/*
 * Runs one workflow per incoming message by building a WorkflowExecuter from the fixed name, model
 * and data-access settings, then calling the controller's preTask, the executer, and postTask in
 * that order. The executer's method ID is the literal "USER_COMMAND" when the model type is
 * "GENERAL" or the input is a list, and otherwise the message's own method ID. The logger name
 * starts as null and is taken from the factory given to setApplicationFactory, so that call must
 * come before any execute for executers to receive a logger name. Initialization only sets a flag.
 */
package PrireDex.PeakPerformance.Framework.Application;

import PrireDex.PeakPerformance.API.AbstractObjectMessage;
import PrireDex.PeakPerformance.Application.IApplicationFactory;
import PrireDex.PeakPerformance.Application.IPeakPerformanceApplication;
import PrireDex.PeakPerformance.Application.IWorkflowController;
import PrireDex.Workflow.Engine.WorkflowExecuter;

import java.util.ArrayList;
import java.util.List;

public class XmlWorkflowPeakPerformanceApplication implements IPeakPerformanceApplication {

	private final String name;
	private final String modelType;
	private final String modelName;
	private final String dasName;
	private final IWorkflowController workflowController;
	private String  loggerName 			= null;
	
	private IApplicationFactory	appliationFactory = null;
	private boolean initialized = false;
	
	public XmlWorkflowPeakPerformanceApplication(IWorkflowController p_workflowController, String p_name,
			String p_modelType, String p_modelName, String p_dasName) {
		this.name = p_name;
		this.modelType = p_modelType;
		this.modelName = p_modelName;
		this.dasName = p_dasName;
		this.workflowController = p_workflowController;
	}

	@Override
	public void execute(AbstractObjectMessage p_objectMessage, boolean unUseMethod) throws Exception {
		WorkflowExecuter l_executer = null;
		if ("GENERAL".equals(this.modelType)) {
			l_executer = new WorkflowExecuter(this.name, this.modelType, this.modelName, "USER_COMMAND", this.dasName, this.loggerName);
		} else {
			l_executer = new WorkflowExecuter(this.name, this.modelType, this.modelName, p_objectMessage.getMethodID(), this.dasName, this.loggerName);
		}

		// Parsing happens before preTask, so the controller is handed a message whose data is
		// already parsed.
		p_objectMessage.parseData();		
		this.workflowController.preTask(this.modelType, p_objectMessage, l_executer);
		l_executer.execute();
		this.workflowController.postTask(this.modelType, p_objectMessage, l_executer);
	}

	@Override
	public List<AbstractObjectMessage> executes(AbstractObjectMessage p_objectMessage) throws Exception {
		WorkflowExecuter l_executer = null;
		if ("GENERAL".equals(this.modelType)) {
			l_executer = new WorkflowExecuter(this.name, this.modelType, this.modelName, "USER_COMMAND", this.dasName, this.loggerName);
		} else {
			l_executer = new WorkflowExecuter(this.name, this.modelType, this.modelName, p_objectMessage.getMethodID(), this.dasName, this.loggerName);
		}

		p_objectMessage.parseData();		
		this.workflowController.preTask(this.modelType, p_objectMessage, l_executer);
		l_executer.execute();
		this.workflowController.postTask(this.modelType, p_objectMessage, l_executer);
		
		return null;
	}

	@Override
	public void initialize() {
		this.initialized = true;
	}

	@Override
	public boolean isInitialized() {
		return this.initialized;
	}

	@Override
	public void setUniqueName(String name) {
	}

	@Override
	public AbstractObjectMessage execute(ArrayList<AbstractObjectMessage> p_messageList) throws Exception {
		AbstractObjectMessage l_objectMessage = null;
		// A null or empty list runs no workflow and returns null. Otherwise preTask gets the whole
		// list, while postTask and the return value use only the first message, and the executer
		// uses "USER_COMMAND" whatever the model type.
		if (p_messageList != null && p_messageList.size() > 0) {
			l_objectMessage = p_messageList.get(0);

			WorkflowExecuter l_executer = new WorkflowExecuter(this.name, this.modelType, this.modelName, "USER_COMMAND", this.dasName, this.loggerName);
			this.workflowController.preTask(this.modelType, p_messageList, l_executer);
			l_executer.execute();
			this.workflowController.postTask(this.modelType, l_objectMessage, l_executer);
		}

		return l_objectMessage;
	}

	@Override
	public String getModelName() {
		return null;
	}

	@Override
	public void setRevoke(boolean p_revoke) {
	}

	@Override
	public void setApplicationFactory(IApplicationFactory p_factory) {
		this.appliationFactory = p_factory;
		// The factory must be non-null, because its logger name is read right away. It is read
		// once here, not on each execute.
		this.loggerName = this.appliationFactory.getLoggerName();
	}

	public void initialize(String p_key) {
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public void setSyncData(String p_syncData) {
	}

	@Override
	public void doLastSync() {
	}

}
