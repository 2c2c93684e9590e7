package PrireDex.PeakPerformance.Application;

import PrireDex.PeakPerformance.Framework.WorkflowEngineExecuter;

/**
 * This is class that is super class of model adapter factory.
 */
public abstract class AbstractApplicationFactory implements IApplicationFactory {
    
	/**
	 * parameter that hold model adapter factory name.
	 * @uml.property  name="name"
	 */
    private String    name;
    
    /**
     * parameter that hold logger name
     * @uml.property  name="loggerName"
     */
    private String    loggerName;
    
    /**
     * parameter that hold das name
     * @uml.property  name="dasName"
     */
    private String    dasName;

    /**
     * parameter that hold active status.
     * @uml.property  name="active"
     */
    private boolean   active                    = false;

    /**
     * parameter that can control workflow.
     * @uml.property  name="workflowController"
     * @uml.associationEnd  
     */
    private IWorkflowController workflowController  = null;
    
    /**
     * parameter that can receive message from application
     * @uml.property  name="interfaceProvider"
     * @uml.associationEnd  multiplicity="(0 1)"
     */
    private IInterfaceProvider interfaceProvider    = null;
    
    /**
     * @uml.property  name="workflowEngineExecuter"
     * @uml.associationEnd  multiplicity="(0 1)"
     */
    WorkflowEngineExecuter workflowEngineExecuter = null;

    /**
     * @see IApplicationFactory#getName()
     * @uml.property  name="name"
     */
    public String getName() {
        return this.name;
    }

    /**
     * @see IApplicationFactory#setName(String)
     * @uml.property  name="name"
     */
    public void setName(String p_name) {
        this.name = p_name;
    }

    /**
     * @see IApplicationFactory#getLoggerName()
     * @uml.property  name="loggerName"
     */
    public String getLoggerName() {
        return this.loggerName;
    }

    /**
     * @see IApplicationFactory#setLoggerName(String)
     * @uml.property  name="loggerName"
     */
    public void setLoggerName(String p_loggerName) {
        this.loggerName = p_loggerName;
    }

    /**
     * return Name of DAS.
     * @return String
     * @uml.property  name="dasName"
     */
    protected String getDASName() {
        // Unlike its setter, this getter is protected, so only subclasses and this package read
        // it. It stays null until setDASName is called.
        return this.dasName;
    }

    /**
     * @see IApplicationFactory#setDASName(String)
     * @uml.property  name="dasName"
     */
    public void setDASName(String p_dasName) {
        this.dasName = p_dasName;
    }

    /**
     * @see IApplicationFactory#isActive()
     * @uml.property  name="active"
     */
    public boolean isActive() {
        // This is false until setActive or setIsActive is called.
        return active;
    }

    /**
     * @see IApplicationFactory#setActive(boolean)
     * @uml.property  name="active"
     */
    public void setActive(boolean p_active) {
        this.active = p_active;
    }

    /**
     * get Workflow controller.
     * @return IWorkflowController
     * @uml.property  name="workflowController"
     */
    protected IWorkflowController getWorkflowController() {
        // This stays null until setWorkflowController is called, so subclasses must check it
        // before use.
        return workflowController;
    }

    /**
     * @see IApplicationFactory#setWorkflowController(IWorkflowController)
     * @uml.property  name="workflowController"
     */
    public void setWorkflowController(IWorkflowController p_workflowController) {
        this.workflowController = p_workflowController;
    }

    /**
     * get Interface Provider.
     * @return IInterfaceProvider
     * @uml.property  name="interfaceProvider"
     */
    protected IInterfaceProvider getInterfaceProvider() {
        // This stays null until setInterfaceProvider is called, so subclasses must check it before
        // use.
        return interfaceProvider;
    }

    /**
     * @see IApplicationFactory#setInterfaceProvider(IInterfaceProvider)
     * @uml.property  name="interfaceProvider"
     */
    public void setInterfaceProvider(IInterfaceProvider p_interfaceProvider) {
        this.interfaceProvider = p_interfaceProvider;
    }

	/**
	 * @see IApplicationFactory#setIsActive(boolean)
	 * @uml.property  name="active"
	 */
	@Override
	public void setIsActive(boolean p_isActive) {
		// This writes the same field as setActive, so the two setters are interchangeable.
		this.active = p_isActive;
	}

	/**
	 * The setter is public through the interface, but the field is package-private, so code in
	 * this package can also assign it directly.
	 */
	@Override
	public void setWorkflowEngineExecuter (	WorkflowEngineExecuter p_workflowEngineExecuter){
		this.workflowEngineExecuter = p_workflowEngineExecuter;
	}

	@Override	
	public WorkflowEngineExecuter getWorkflowEngineExecuter() {
		return this.workflowEngineExecuter;
	}

}
