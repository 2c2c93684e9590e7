/*
 * Wraps one named application's message handler and generation rule, and keeps its workflows
 * current. Incoming queue items go through putMessage: model-provider refresh requests are served
 * at once by the model provider container, and everything else is queued on the handler, whose
 * start, stop, queue and status calls are forwarded unchanged. deployedTime is the shared
 * high-water mark of workflow deployment times. initailizeWorkflowInfo seeds it, and both
 * refreshWorkflow methods advance it and tell the generation rule to revoke models whose workflow
 * was reloaded. The generation rule and the model provider container are set after construction,
 * and several methods use them without a null check.
 */
package PrireDex.PeakPerformance.Framework.Application;

import PrireDex.PeakPerformance.Application.IApplicationFactory;
import PrireDex.PeakPerformance.Connectivity.AbstractQueueItem;
import PrireDex.PeakPerformance.ContextService.LimitedThreadSerialMessageHandler;
import PrireDex.PeakPerformance.ContextService.ParallelMessageHandler;
import PrireDex.PeakPerformance.Exception.PeakPerformanceException;
import PrireDex.PeakPerformance.Framework.Workflow.WorkflowManager;
import PrireDex.PeakPerformance.Message.IMessageHandler;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.StringHandler;
import PrireDex.PeakPerformance.Utility.Thread.IGenerationRule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ApplicationContainer {
    private final String name;
    private final IMessageHandler messageHandler;
    
    private IModelProviderContainer modelProviderContainer = null;
    
    private IGenerationRule generationRule = null;
    
    /**
     * Latest workflow deployment time seen, kept as a string and compared lexicographically, so
     * deployment times must share a sortable format; the initial single space sorts before any
     * value starting with a digit or letter, so such a first real time replaces it.
     */
    private String deployedTime = " ";
    
    private final WorkflowManager workflowManager;
    
    private final IApplicationFactory applicatioFactory;
    
    /**
     * Only stored and reported here; nothing in this class acts on it.
     */
    private boolean standbyRun = false;
    
    /**
     * A value of -1 means never run, so on the first refreshWorkflow call the elapsed time exceeds
     * either interval and both timed steps are eligible.
     */
    private long lastExecuteTimeRefreshWorkflow = -1;
    private long lastExecuteTimeValidateWorkflow = -1;
    
    /**
     * The hourly validation step runs only after this has been set true.
     */
    private boolean requestedValidate = false;
    
    /**
     * 180000 ms is three minutes and 3600000 ms is one hour; only the validation interval can be
     * changed through a setter.
     */
    private final long executeTimeRefreshWorkflowInterval = 180000;
    private long executeTimeValidateWorkflowInterval = 3600000; 
    
    public void setRequestedValidate(boolean requestedValidate) {
        this.requestedValidate = requestedValidate;
    }

    public void setExecuteTimeValidateWorkflowInterval(long executeTimeValidateWorkflowInterval) {
        this.executeTimeValidateWorkflowInterval = executeTimeValidateWorkflowInterval;
    }

    public ApplicationContainer(String p_name, IMessageHandler p_messageHandler, IApplicationFactory p_factory) {
        name = p_name;
        messageHandler = p_messageHandler;
        applicatioFactory = p_factory;
        workflowManager = WorkflowManager.getInstance();
    }
    
    public String getName() {
        return name;
    }
    
    public void start() {
        messageHandler.start();
    }
    
    /**
     * REFRESH_MODEL_PROVIDER is handled on the caller's thread instead of being queued: a
     * non-empty equipment id refreshes that one model, a null or empty id refreshes all models,
     * and with no model provider container set the item is dropped.
     */
    public void putMessage(AbstractQueueItem p_queueItem) {
        if("REFRESH_MODEL_PROVIDER".equals(p_queueItem.getMethod())) {
            if(modelProviderContainer != null) {
                String l_key = p_queueItem.getEqpId();
                if(l_key != null && l_key.length() > 0) {
                    modelProviderContainer.refreshModel(l_key);
                } else {
                    modelProviderContainer.refresh();
                }
            }
        } else {
            messageHandler.putMessage(p_queueItem);
        }
    }
    
    public void setGenerationRule(IGenerationRule p_generationRule) {
        generationRule = p_generationRule;
    }
    
    /**
     * Meant for repeated calls; the refresh step does nothing until at least three minutes have
     * passed since the last pass. Each pass fetches workflow rows for this application's name,
     * refreshes each one in the workflow manager and, on success, tells the generation rule to
     * revoke applications built from that model.
     */
    public void refreshWorkflow() {
        String l_targetName = null;
        String l_nextDeplyedTime = null;
        String l_deployedTime = null; 
        ArrayList<String[]> l_result = null;
        String[] l_info = null;

        if(System.currentTimeMillis() - lastExecuteTimeRefreshWorkflow >= executeTimeRefreshWorkflowInterval) {
            lastExecuteTimeRefreshWorkflow = System.currentTimeMillis();
            
            // The mark is captured before the loop so every row is refreshed against the same old
            // time while deployedTime moves to the newest row; with mark T0 and rows T1 < T2, both
            // rows refresh with T0 and the mark ends at T2.
            l_deployedTime = deployedTime;
            l_result = workflowManager.getCodeProvider().getWorkflowInfo(getName(), l_deployedTime);
            
            for(int i = 0; i< l_result.size(); i++) {
                l_info = new String[3];
                l_info = l_result.get(i);
                
                // Index 1 holds the workflow name and index 2 its deployment time; index 0 is not
                // read here.
                l_targetName = l_info[1];
                l_nextDeplyedTime = l_info[2];    
                
                // A null time leaves the mark unchanged, but the workflow is still refreshed.
                if(l_nextDeplyedTime != null) {
                    if(deployedTime.compareTo(l_nextDeplyedTime) < 0) {
                        deployedTime = l_nextDeplyedTime;
                    }
                }
                
                boolean result = workflowManager.refreshWorkflow(getName(), l_targetName, l_deployedTime);

                if(result) {
                    generationRule.refresh(l_targetName);
                }
                
                Trace.writeLog("ApplicationContainer", "refreshWorkflow", l_targetName + " in " + getName() + " was revoked.", (short) 40);
            }

        }
        
        // Validation has its own timer, checked on every call even when the refresh step was
        // skipped, and needs both setRequestedValidate(true) and the interval to have elapsed.
        if(requestedValidate && System.currentTimeMillis() - lastExecuteTimeValidateWorkflow >= executeTimeValidateWorkflowInterval) {
            lastExecuteTimeValidateWorkflow = System.currentTimeMillis();
            generationRule.validate();
        }        
    }
    
    /**
     * Only seeds deployedTime with the newest deployment time found, querying with an empty
     * application name rather than this container's name; no workflow is refreshed and the
     * generation rule is not used. A null result leaves the mark as it was.
     */
    public void initailizeWorkflowInfo( ){
        String l_binaryFileName = null;
        String l_nextDeplyedTime = null;
        String l_deployedTime = null; 
        ArrayList<String[]> l_result = null;
        String[] l_info = null;
        
        l_deployedTime = deployedTime;
        l_result = workflowManager.getCodeProvider().getWorkflowInfo("", l_deployedTime);
        if(l_result != null){
            for(int j = 0; j< l_result.size(); j++) {
                l_info = new String[3];

                l_info = l_result.get(j);
                l_binaryFileName = l_info[1];

                l_nextDeplyedTime = l_info[2];

                if(l_nextDeplyedTime != null) {
                    if(deployedTime.compareTo(l_nextDeplyedTime) < 0) {
                        deployedTime = l_nextDeplyedTime;
                    }
                }            
            }
        }
        
    }
    
    /**
     * Refreshes one named model on demand, ignoring the three-minute timer; on success it advances
     * the mark from the reloaded workflow's own deployment time before revoking that model's
     * applications.
     */
    public void refreshWorkflow(String p_modelName){
        boolean l_result = workflowManager.refreshWorkflow(getName(), p_modelName, deployedTime);
        
        if(l_result) {
            String l_deployedTime = workflowManager.getWorkflow(getName(), p_modelName).getDeployedTime();
            if(l_deployedTime != null) {
                if(deployedTime.compareTo(l_deployedTime) < 0) {
                    deployedTime = l_deployedTime;
                }
            }
            generationRule.refresh(p_modelName);
        }
    }
    
    public void setActive(boolean p_active) {
        applicatioFactory.setActive(p_active);
    }
    
    public void setStandbyRunMode(boolean p_standbyRunMode) {
        standbyRun = p_standbyRunMode;
    }
    
    public boolean getStandbyRunMode() {
        return standbyRun;
    }
    
    public int getCachedPoolSize() {
        return messageHandler.getCachedPoolSize();
    }
    
    public String getQueueSize() {
        return messageHandler.getQueueSize();
    }
    
    public String getQueueSize(String p_uniqueName) {
        return messageHandler.getQueueSize(p_uniqueName);
    }
    
    /**
     * Only the two handler types that have a queue-completion check are asked; any other handler
     * is reported as complete.
     */
    public boolean isProcessQueueComplete(){
        if(messageHandler instanceof LimitedThreadSerialMessageHandler) 
            return ((LimitedThreadSerialMessageHandler) messageHandler).isProcessQueueComplete();
        else if(messageHandler instanceof ParallelMessageHandler)
        	return ((ParallelMessageHandler) messageHandler).isProcessQueueComplete();
        else
            return true;
    }    
    
    /**
     * Requires the generation rule to be an AbstractApplicationGenerationRule; any other
     * IGenerationRule makes the cast throw ClassCastException, and setSyncData and getQueueList
     * share that requirement.
     */
    public void doLastSync(String p_uniqueName){
        ((AbstractApplicationGenerationRule) generationRule).doLastSync(p_uniqueName);
    }
    
    public String getThreadSize() {
        return messageHandler.getCurrentThreadSize();
    }
    
    public String getThreadState() {
        return messageHandler.getThreadState();
    }
    
    /**
     * With p_isValueOnly false the handler status is wrapped as name=status; with true only the
     * bare status is returned.
     */
    public String getStatus(boolean p_isValueOnly) {
        String l_result = null;
        if(!p_isValueOnly)
            l_result = name + "=" + messageHandler.getStatus() + ";";
        else
            l_result = messageHandler.getStatus();
        
        return l_result;
    }
    
    public String getStatus(String p_uniqueName, boolean p_isValueOnly) {
        String l_result = null;
        if(!p_isValueOnly)
            l_result = name + "=" + messageHandler.getStatus(p_uniqueName) + ";";
        else
            l_result = messageHandler.getStatus(p_uniqueName);
        
        return l_result;
    }
    
    public void setModelProviderContainer(IModelProviderContainer p_modelProviderContainer) {
        modelProviderContainer = p_modelProviderContainer;
    }
    
    /**
     * Assumes setModelProviderContainer has been called; unlike putMessage there is no null check
     * here.
     */
    public String[] getEquipmentNameList(){
        return modelProviderContainer.getEqpNameList();
    }
    
    public void start(String p_uniqueName) {
        messageHandler.start(p_uniqueName);
    }
    
    public void stop() {
        messageHandler.stop();
    }
    
    public void stop(String p_uniqueName) {
        messageHandler.stop(p_uniqueName);
    }
    
    /**
     * Handler failures are logged at level 10 and swallowed, so callers get no signal that
     * clearing failed; refreshThread treats its failures the same way.
     */
    public void clearApplicationQueue(String p_queueName) {
        try {
            messageHandler.clearQueue(p_queueName);
        } catch(PeakPerformanceException e) {
            Trace.writeLog("ApplicationContainer", "clearApplicationQueue",StringHandler.getStackTrace(e), (short) 10);
        }
    }
    
    public void refreshThread(String p_queueName) {
        try {
            messageHandler.refreshThread(p_queueName);
        } catch(PeakPerformanceException e) {
            Trace.writeLog("ApplicationContainer", "clearApplicationQueue",StringHandler.getStackTrace(e), (short) 10);
        }
    }
    
    public HashMap<String, Object> getApplicationPerformance() {
        HashMap<String, Object> l_result = null;
        l_result = messageHandler.getApplicationPerformance();
        
        return l_result;
    }
    
    public IModelProviderContainer getModelProviderContainer() {
        return modelProviderContainer;
    }
    
    /**
     * Same effect as setActive: both forward the flag to the application factory.
     */
    public void setIsActive(boolean p_isActive) {
        applicatioFactory.setActive(p_isActive);
    }
    
    /**
     * Translates the unique id into its model name, falling back to PeakPerformance when none is
     * known, since BufferedGenerationRule matches sync data against each application's model name.
     */
    public void setSyncData(String p_uniqueId, String p_data) {
        String l_modelName = modelProviderContainer.getModelName(p_uniqueId);
        if(l_modelName == null) {
            l_modelName = "PeakPerformance";
        }
        ((AbstractApplicationGenerationRule)generationRule).setSyncData(l_modelName, p_data);
    }


	/**
	 * With BufferedGenerationRule these keys are unique name, model type and model name joined by
	 * DEL characters.
	 */
	public List<String> getQueueList() {
		return ((AbstractApplicationGenerationRule) generationRule).getKeyList();
	}
}
