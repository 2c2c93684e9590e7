/*
 * Runs framework messages, either XML text or object messages, through a workflow that
 * WorkflowManager looks up by this application's service name and model name. initialize must run
 * first: it fetches the workflow, binds it back to this application, settles the logger name and
 * calls onStarted. Each execute overload copies the message header into public fields and then
 * takes one of four routes: a supervisor status update, answering a data-sync request, storing a
 * data-sync reply, or an overridable execute hook. A pending revoke is applied before and after
 * every message, so a newer deployment of the workflow replaces the old one only between messages.
 * Data sync sends an object as hex text, deflated when large, and requestDataSync blocks on
 * lockObject until setSyncData delivers the reply.
 */
package PrireDex.PeakPerformance.Application;

import PrireDex.PeakPerformance.API.AbstractObjectMessage;
import PrireDex.PeakPerformance.API.UserMessage;
import PrireDex.PeakPerformance.Connectivity.IConnectivity;
import PrireDex.PeakPerformance.DAS2.DBHandler.DAS2;
import PrireDex.PeakPerformance.DataAccessService.DataService;
import PrireDex.PeakPerformance.DatabaseCodeProvider;
import PrireDex.PeakPerformance.Exception.TimeOutException;
import PrireDex.PeakPerformance.Framework.Application.RuntimeApplication;
import PrireDex.PeakPerformance.Framework.Application.RuntimeApplicationProvider;
import PrireDex.PeakPerformance.Framework.Config.ApplicationConfig;
import PrireDex.PeakPerformance.Framework.Config.EquipmentMappingConfig;
import PrireDex.PeakPerformance.Framework.Config.PeakPerformanceConfig;
import PrireDex.PeakPerformance.Framework.FrameworkManagerService;
import PrireDex.PeakPerformance.Framework.ISystemManager;
import PrireDex.PeakPerformance.Framework.Workflow.WorkflowManager;
import PrireDex.PeakPerformance.Framework.WorkflowEngineExecuter;
import PrireDex.PeakPerformance.Logger.Logger;
import PrireDex.PeakPerformance.Message.EqpTypeAttribute;
import PrireDex.PeakPerformance.Message.VersionInfo;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.DataSerialize;
import PrireDex.PeakPerformance.Utility.Logger.LogExecuter;
import PrireDex.PeakPerformance.Utility.ObjectHandler;
import PrireDex.PeakPerformance.Utility.StringHandler;
import PrireDex.PeakPerformance.Utility.Xml.XmlReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import org.w3c.dom.Node;

/**
 * The per-message fields below are overwritten by every execute call. They describe only the
 * message being processed or, between calls, the last one.
 */
public abstract class AbstractPeakPerformanceApplication extends RuntimeApplication implements IPeakPerformanceApplication {
    /**
     * userName, target, source, PID and TID come from the service element's attributes or from the
     * object message's getters. TID falls back to 0 when its value cannot be read as a number.
     */
    public String userName = "";
    public String target = "";
    public String source = "";
    public int TID = 0;
    public String PID = "";

    /**
     * Set through setUniqueName. It is the key into the equipment mapping when resolving the
     * logger and both connectivity objects.
     */
    private String uniqueName = "";

    /**
     * debug flag
     */
    protected boolean debug = false;

    /**
     * workflow name
     * different from Service name
     */
    protected String modelName = "";

    /**
     * Application 내부에 생성된 Workflow를 삭제하기 위한 flag
     */
    protected boolean revoke = false;

    /**
     * Set true at the start of both message execute paths and back to false at their end.
     * doLastSync polls this flag before it asks for a sync.
     */
    private boolean isProcessing = false;

    /**
     * deployed time
     */
    protected String deployedTime = "";

    /*
     * Runtime application provider
     */
    protected RuntimeApplicationProvider runtimeProvider;

    /*
     * Data Node
     */
    protected Node xmlData = null;

    /*
     * Application name
     */
    protected String name;

    /*
     * error log
     */
    protected String error;

    /*
     * Logger name to use
     */
    protected String loggerName = null;

    /*
     * Service name to use
     */
    protected final String serviceName;

    /*
     * Method name
     */
    protected String methodName = null;

    /*
     * Message from equipment Manager
     */
    protected String message = "";

    /*
     * reply message to equipment Manager
     */
    protected String replyMessage = "";

    /*
     * DAS name.
     */
    protected String das2Name = "";

    /**
     * Recreated in the execute paths if a subclass sets it to null. setLoggerName keeps its logger
     * name in step with this application's.
     */
    protected XmlReader xmlReader = new XmlReader();

    /**
     * Read only by getBinaryCode. While it is unset, that method returns null, because the
     * resulting exception is caught there.
     */
    protected DatabaseCodeProvider runCodeProvider = null;
    /**
     * Singleton framework service used for sync requests, forced shutdown and version information.
     */
    private FrameworkManagerService manager = FrameworkManagerService.getInstance();
    /**
     * Set by setApplicationFactory or setApplidationManager, which both assign it and take its
     * logger name. getActive reports false while it is null.
     */
    private IApplicationFactory appFactory = null;

    /**
     * Filled at the end of initialize from the resolved logger name and returned by getLoggerInfo.
     * It stays null before initialize runs.
     */
    private LogExecuter.LogWriter loggerInfo = null;

    /**
     * Monitor shared by requestDataSync, which waits on it, and setSyncData, which stores the
     * reply and notifies it.
     */
    private Object lockObject = new Object();
    /**
     * Reply text of a pending data sync; null or empty means no reply has arrived yet.
     * requestDataSync clears it after taking a value.
     */
    private String syncData = null;


//-------------------------------------------------
//
//  Constructor
//
//-------------------------------------------------

    /**
     * Constructor
     *
     * @param serviceName
     * @param name
     * @param p_das2Name
     */
    public AbstractPeakPerformanceApplication(String serviceName, String name, String p_das2Name) {
        // serviceName is final, so the workflow lookup key never changes after construction.
        // modelName stays empty until setModelName is called, and initialize uses whatever value
        // it holds at that moment.
        this.serviceName = serviceName;
        this.das2Name = p_das2Name;
        this.name = name;
        debug = false;


    }

    /**
     * Same effect as setApplicationFactory: stores the factory and replaces the current logger
     * name with the factory's.
     */
    public void setApplidationManager(IApplicationFactory p_factory) {
        loggerName = p_factory.getLoggerName();
        appFactory = p_factory;
    }

    @Override
    public void setApplicationFactory(IApplicationFactory p_factory) {
        loggerName = p_factory.getLoggerName();
        appFactory = p_factory;
    }

    /**
     * Returns whether the application factory is active.
     *
     * @return active state, false when no factory is set
     */
    public boolean getActive() {
        if (appFactory != null) {
            return appFactory.isActive();
        }
        return false;
    }

    /**
     * Becomes true as the very first step of initialize and is never set back to false.
     */
    private boolean initialized = false;

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * initialize
     * <p>
     * creates the workflow, resolves the logger and calls onStarted().
     */
    @Override
    public final void initialize() {
        // Marked before anything else, so isInitialized reports true even when no workflow is
        // found or a later step throws.
        this.initialized = true;
        // UNIT framework resolves the logger from the equipment mapping or the application config.
        if (PeakPerformanceConfig.getInstance().getFrameworkType() == ISystemManager.FRAMEWORK_TYPE.UNIT) {
            // The workflow is fetched before the logger is resolved, so it is bound below with the
            // logger name chosen in this branch.
            createWorkflow();
            String l_loggerName = null;
            EquipmentMappingConfig l_eqpMappingConfig = PeakPerformanceConfig.getInstance().getEqpMappingConfig(serviceName);

            // The LOGGER entry of the application config is used in two cases: when the service
            // has no equipment mapping, and when the model name is PeakPerformance. Otherwise the
            // logger comes from the equipment type attribute keyed by the unique name.
            if (l_eqpMappingConfig == null) {
                ApplicationConfig l_appConfig = PeakPerformanceConfig.getInstance().getApplicationConfig(getServiceName());
                loggerName = l_appConfig.get("LOGGER");
            } else if (modelName.equals("PeakPerformance")) {
                ApplicationConfig l_appConfig = PeakPerformanceConfig.getInstance().getApplicationConfig(getServiceName());
                loggerName = l_appConfig.get("LOGGER");
            } else {
                l_loggerName = l_eqpMappingConfig.getEqpTypeAttribute(getUniqueName()).getLogger();
                loggerName = l_loggerName;
            }

            // Binds the workflow back to this application and gives it the logger name just
            // chosen, so both log under the same name.
            if (getWorkflow() != null) {
                getWorkflow().setApplication(this);
                getWorkflow().setLoggerName(getLoggerName());
            }
            // onStarted runs whether or not a workflow was found.
            onStarted();
        }
        else {
            // Other framework types keep the logger name the factory supplied, then do the same
            // workflow binding and start.
            createWorkflow();
            if (getWorkflow() != null) {
                getWorkflow().setApplication(this);
                getWorkflow().setLoggerName(getLoggerName());
            }
            onStarted();
        }

        // Looked up after onStarted, so any logger name set during start is the one cached for
        // getLoggerInfo.
        loggerInfo = LogExecuter.getInstance().getLoggerInfo(this.getLoggerName());
    }

    /**
     * Shared singleton that hands out workflows by service and model name and reloads them through
     * refreshWorkflow.
     */
    private WorkflowManager workflowManager = WorkflowManager.getInstance();

    /**
     * Looks up the deployed workflow for the service and model, attaches it with setWorkflow and
     * records its deployment time, which revokeWorkflow later passes to refreshWorkflow. Any
     * throwable is traced and not rethrown, so initialize continues.
     */
    private void createWorkflow() {
        try {
            AbstractPeakPerformanceWorkflow l_workflow = workflowManager.getWorkflow(serviceName, modelName);

            if (l_workflow != null) {
                setWorkflow(l_workflow);
                this.deployedTime = l_workflow.getDeployedTime();
                PrireDex.PeakPerformance.Trace.writeLog(System.getProperty("MID"), this.getPID(), String.valueOf(this.getTID()), serviceName, target, "FRAMEWORK TRACE", "AbstractPeakPerformanceApplication", "createWorkflow", (short) 20, "GET WORKFLOW SUCCESS");
            } else
                PrireDex.PeakPerformance.Trace.writeLog(System.getProperty("MID"), this.getPID(), String.valueOf(this.getTID()), serviceName, target, "FRAMEWORK TRACE", "AbstractPeakPerformanceApplication", "createWorkflow", (short) 10, "FAIL TO CREATE WORKFLOW : " + serviceName + " and model name is " + modelName);
        } catch (Throwable e) {
            Trace.writeLog("AbstractPeakPerformanceApllication", "createWorkflow", StringHandler.getStackTrace(e), (short) 10);
        }
    }

    /**
     * Lets the current workflow release its state through onStopped; any throwable is traced, not
     * rethrown. The workflow remains attached to this application afterwards.
     */
    public final void resetWorkflow() {
        AbstractPeakPerformanceWorkflow l_workflow = getWorkflow();
        if (l_workflow != null) {
            try {
                l_workflow.onStopped();
            } catch (Throwable e) {
                Trace.writeLog("AbstractPeakPerformanceApllication", "resetWorkflow", StringHandler.getStackTrace(e), (short) 10);
            }
        }
    }

    /**
     * Clears the flag first, so one request leads to one revoke. refreshWorkflow receives the
     * deployment time of the workflow in use, and the lookup is then repeated. Only when the
     * lookup returns a workflow is the old one stopped, replaced, rebound and started again. A
     * null lookup leaves the old workflow in place.
     */
    public final void revokeWorkflow() {
        this.revoke = false;
        AbstractPeakPerformanceWorkflow l_workflow = null;
        workflowManager.refreshWorkflow(serviceName, modelName, deployedTime);
        l_workflow = workflowManager.getWorkflow(serviceName, modelName);
        if (l_workflow != null) {
            // The old workflow is still attached at this point, so resetWorkflow stops the old
            // one, not the new one.
            this.resetWorkflow();
            this.setWorkflow(l_workflow);
            this.deployedTime = l_workflow.getDeployedTime();
            l_workflow.setApplication(this);
            l_workflow.setLoggerName(this.getLoggerName());

            // A failure in onStarted is traced, but the new workflow stays attached with its new
            // deployment time.
            try {
                this.onStarted();
                Trace.writeLog("AbstractPeakPerformanceApllication", "revokeWorkflow", "Service:" + serviceName + ", Model:" + modelName + ", Workflow Revoke Success!", (short) 10);
            } catch (Throwable e) {
                Trace.writeLog("AbstractPeakPerformanceApllication", "revokeWorkflow", StringHandler.getStackTrace(e), (short) 10);
            }
        }
    }

    /**
     * get binary code from the code provider
     *
     * @param pMoniker
     * @return binary code, or null on failure
     */
    protected final byte[] getBinaryCode(String pMoniker) {
        // Any exception, including one from an unset code provider, yields null, so callers must
        // check the result.
        try {
            return this.runCodeProvider.getBinaryCode(pMoniker);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * write log
     *
     * @param sourceName
     * @param functionName
     * @param message
     * @param mode
     */
    protected final void writeLog(String sourceName, String functionName, String message, short mode) {
        // Log lines are dropped silently while no logger name is set, which is the case until a
        // factory is set or initialize resolves one.
        if (loggerName != null) {
            Logger.write(loggerName, System.getProperty("MID"), this.getPID(), String.valueOf(this.getTID()), this.getServiceName(), "", sourceName, target, functionName, mode, message);
        }
    }

    /**
     * execute process
     * <p>
     * process Xml message
     *
     * @param msg
     * @throws Exception
     */
    public final String execute(String msg) throws Exception {
        // A missing workflow is only traced, and processing still goes ahead. An exception
        // reaching this level is traced as well, so the caller gets null instead of the exception.
        String l_result = null;
        try {
            if (getWorkflow() == null)
                PrireDex.PeakPerformance.Trace.writeLog(System.getProperty("MID"), this.getPID(), String.valueOf(this.getTID()), serviceName, target, "FRAMEWORK TRACE", "AbstractPeakPerformanceApplication", "execute", (short) 10, "CANNOT GET THE WORKFLOW " + getServiceName() + ":" + getModelName() + " is null.");
            l_result = execute(msg, false);
        } catch (Exception e) {
            PrireDex.PeakPerformance.Trace.writeLog(System.getProperty("MID"), this.getPID(), String.valueOf(this.getTID()), serviceName, target, "EXCEPTION", "AbstractPeakPerformanceApplication", "execute", (short) 10, "EXCEPTION : " + StringHandler.getStackTrace(e));
        }
        return l_result;
    }

    /**
     * Execute User Command
     *
     * @param p_message
     * @return
     */
    private String executeUserCommand(String p_message) {
        // Used for text that has no service element. The whole text is wrapped in a UserMessage,
        // passed to the workflow's onUserCommand, and the message's text afterwards becomes the
        // reply. Revoke is checked before the command and again after it, which catches a flag set
        // while the command ran. Without a workflow the reply is an empty string.
        String l_result = "";
        AbstractPeakPerformanceWorkflow l_workflow = null;
        Trace.writeLog("AbstractPeakPerformanceApplication", "executeUserComand", "User command is executed.", (short) 40);
        if (revoke) {
            this.revokeWorkflow();
        }

        l_workflow = getWorkflow();
        if (l_workflow != null) {
            UserMessage l_userMessage = new UserMessage();
            l_userMessage.setUserMessage(p_message);
            l_workflow.onUserCommand(l_userMessage);
            l_result = l_userMessage.getUserMessage();

            if (revoke) {
                this.revokeWorkflow();
            }
        }
        return l_result;
    }

    /**
     * execute process
     * <p>
     * process Xml message; a message without a service node is handled as a user command
     *
     * @param msg
     * @param resetMethod
     * @throws Exception
     */
    public final String execute(String msg, boolean resetMethod) throws Exception {
        // Keeps the raw text for getMessage and clears the previous reply, so a route that
        // produces no reply returns an empty string.
        this.message = msg;
        replyMessage = "";
        isProcessing = true;


        // A pending revoke is applied before parsing, so the message runs on the newest workflow.
        // Failures here are traced and processing continues.
        try {
            if (this.isRevoke()) {
                this.revokeWorkflow();
            }
        } catch (Throwable ex) {
            Trace.writeLog("AbstractPeakPerformanceApplication", "execute", "Before Execute. " + StringHandler.getStackTrace(ex), (short) 10);
        }
        try {
            if (xmlReader == null) {
                xmlReader = new XmlReader();
            }
            // The reader receives the current logger name on every message, since the name can
            // change between calls.
            xmlReader.setLoggerName(this.loggerName);

            // Text whose root lookup finds no service element is treated as a user command instead
            // of a service call.
            Node xmlNode = xmlReader.getNode(msg, "/service");
            if (xmlNode == null) {
                replyMessage = executeUserCommand(msg);
            } else {
                // resetMethod is passed on to the node handler, where it blanks the method name.
                replyMessage = this.execute(xmlNode, resetMethod);
            }
        } catch (Exception e) {
            PrireDex.PeakPerformance.Trace.writeLog(System.getProperty("MID"), this.getPID(), String.valueOf(this.getTID()), serviceName, target, "EXCEPTION", "AbstractPeakPerformanceApplication", "execute", (short) 10, "EXCEPTION : " + StringHandler.getStackTrace(e));
        }

        // Checked again after processing, since the flag may have been set while this message was
        // handled.
        try {
            if (this.isRevoke()) {
                this.revokeWorkflow();
            }
        } catch (Throwable ex) {
            Trace.writeLog("AbstractPeakPerformanceApplication", "execute", "After Execute. " + StringHandler.getStackTrace(ex), (short) 10);
        }

        // The steps above catch their exceptions, so the flag is cleared and the current reply,
        // possibly empty, is returned.
        isProcessing = false;
        return replyMessage;
    }

    /**
     * execute process
     * <p>
     * process Xml node
     *
     * @param xmlNode
     * @param resetMethod
     * @throws Exception
     */
    private final String execute(Node xmlNode, boolean resetMethod) throws Exception {
        // Reads the header and the method element, then picks a route: supervisor status update,
        // data-sync request, data-sync reply, or the execute(String, Node) hook. Only the hook
        // route sets replyMessage, so the other routes return the empty reply set by the caller.
        AbstractPeakPerformanceWorkflow l_workflow = null;
        if (xmlNode != null) {
            try {
                if (xmlReader == null) {
                    xmlReader = new XmlReader();
                }

                xmlReader.setLoggerName(this.loggerName);
                // Cleared so that a service element without a method child leaves xmlData null
                // instead of keeping the previous message's data.
                xmlData = null;
                if (xmlNode.getNodeName().equals("service")) {
                    userName = xmlReader.getAttribute(xmlNode, "user");

                    target = xmlReader.getAttribute(xmlNode, "target");
                    source = xmlReader.getAttribute(xmlNode, "source");
                    PID = xmlReader.getAttribute(xmlNode, "_pid");

                    try {
                        // Example: tid="42" gives 42, while a value that parseInt rejects, such as
                        // "abc", makes TID 0 and the message is still processed.
                        TID = Integer.parseInt(xmlReader.getAttribute(xmlNode, "tid"));
                    } catch (Exception e) {
                        TID = 0;
                    }
                    // xmlData holds the method element, which supplies the id and, for
                    // REPLYDATASYNC, the reply text.
                    xmlData = xmlReader.getNode(xmlNode, "method");


                } else {
                    // A node other than service is treated as the method element itself.
                    xmlData = xmlNode;
                }

                // With resetMethod the method name is empty, so neither sync name matches and a
                // non-supervisor message goes to the hook with an empty name. Otherwise the id
                // attribute is upper-cased; for example, id="getStatus" gives GETSTATUS.
                if (resetMethod) {
                    methodName = "";
                } else {
                    methodName = xmlReader.getAttribute(xmlData, "id").toUpperCase();
                }

                // Supervisor messages act only when the workflow exists and the message's mid
                // attribute equals the MID system property. An empty target marks the model
                // GENERAL. MODEL_GROUP needs a non-empty model name, MODEL marks the model with
                // the target, and any other worker type changes nothing.
                if ("SUPERVISOR".equalsIgnoreCase(this.source)) {
                    l_workflow = getWorkflow();
                    if ((l_workflow != null) && (System.getProperty("MID").equals(xmlReader.getAttribute(xmlNode, "mid")))) {
                        if (target.equals("")) {
                            l_workflow.updateWFStatus(modelName, "GENERAL");
                        } else {
                            String workerType = xmlReader.getAttribute(xmlNode, "WorkerType");
                            if ("MODEL_GROUP".equals(workerType) && (modelName != null && !"".equals(modelName))) {
                                l_workflow.updateWFStatusGroup(modelName, target, workerType);
                            } else if ("MODEL".equals(workerType)) {
                                l_workflow.updateWFStatus(modelName, target);
                            }
                        }
                    }
                } else if (methodName.equalsIgnoreCase("REQUESTDATASYNC")) {
                    // A null object from onRequestDataSync means nothing is sent. The compress
                    // setting is cleared after each reply that is sent, so it covers one reply
                    // only.
                    Serializable l_result = null;
                    l_result = onRequestDataSync();

                    if (l_result != null) {
                        //Deflate
                        if (this.isCompress())
                            this.replySyncData(l_result, true);
                        else
                            this.replySyncData(l_result, false);

                        this.setCompress(false);
                    }
                } else if (methodName.equalsIgnoreCase("REPLYDATASYNC")) {
                    // The node text is the hex-encoded reply. setSyncData stores it and wakes a
                    // thread blocked in requestDataSync.
                    this.setSyncData(XmlReader.getNodeText(xmlData));
                } else {
                    replyMessage = execute(methodName, xmlNode);
                }
            } catch (Exception ex) {
                PrireDex.PeakPerformance.Trace.writeLog(System.getProperty("MID"), this.getPID(), String.valueOf(this.getTID()), serviceName, target, "EXCEPTION", "AbstractPeakPerformanceApplication", "execute", (short) 10, "EXCEPTION : " + StringHandler.getStackTrace(ex));
            }
        } else {
            Trace.writeLog("AbstractPeakPerformanceApplication", "Execute", "service name in config.xml is null", (short) 10);
        }
        return replyMessage;
    }

    /**
     * select method by xmlNode and execute
     *
     * @param methodName
     * @param xmlData
     * @throws Exception
     */
    public String execute(String methodName, Node xmlData) throws Exception {
        // Hook for subclasses that dispatch XML messages by their upper-cased method id. The
        // default returns null, which becomes the reply.
        return null;
    }

    /**
     * With no object message, the text is processed as XML. Otherwise the object path runs and the
     * reply is read from the object message after processing.
     */
    public String execute(String msg, AbstractObjectMessage objectMessage, boolean unUseMethod) throws Exception {
        if (objectMessage == null) {
            replyMessage = execute(msg, unUseMethod);
        } else {
            this.execute(objectMessage, unUseMethod);
            replyMessage = objectMessage.getMessage();
        }
        return replyMessage;
    }

    /**
     * To send multiple message to following application.
     * Returns a reply message list instead of a single reply message.
     */
    @Override
    public List<AbstractObjectMessage> executes(AbstractObjectMessage p_message) throws Exception {
        // Runs the object path with multi-reply on and the method id kept. The list is null for
        // supervisor and sync routes, or when executes(String, AbstractObjectMessage) is not
        // overridden.
        List<AbstractObjectMessage> l_result = null;
        l_result = execute(p_message, false, true);

        return l_result;
    }

    /**
     * execute process
     * <p>
     * process object message
     *
     * @param msg
     * @param unUseMethod
     * @throws Exception
     */
    @Override
    public final void execute(AbstractObjectMessage msg, boolean unUseMethod) throws Exception {
        // Single-reply form: the result list is discarded, and any reply is read from the message
        // itself.
        execute(msg, unUseMethod, false);
    }


    /**
     * execute process
     * <p>
     * process object message; when userMultiReply is set, a reply message list is returned
     *
     * @param msg
     * @param unUseMethod
     * @param userMultiReply
     * @throws Exception
     */
    private List<AbstractObjectMessage> execute(AbstractObjectMessage msg, boolean unUseMethod, boolean userMultiReply) throws
            Exception {
        // Mirrors the XML path for object messages: the header comes from the message's getters
        // instead of attributes, and the hook receives the message object. Failures of the revoke
        // before processing are swallowed without a trace.
        replyMessage = "";
        isProcessing = true;
        AbstractPeakPerformanceWorkflow l_workflow = null;
        List<AbstractObjectMessage> l_result = null;
        try {
            if (this.isRevoke()) {
                this.revokeWorkflow();
            }
        } catch (Throwable ex) {
        }
        try {
            // An exception from parsing or from any getter skips the whole dispatch and leaves
            // replyMessage empty.
            msg.parseData();

            userName = msg.getUser();
            target = msg.getTarget();
            source = msg.getSource();
            PID = msg.getPid();

            try {
                // getTid is guarded on its own, so a failure there sets TID to 0 instead of
                // abandoning the message.
                TID = msg.getTid();
            } catch (Exception e) {
                TID = 0;
            }

            // unUseMethod plays the role of resetMethod in the text path. The id is used as
            // returned, without upper-casing, but the sync names below are compared
            // case-insensitively.
            if (unUseMethod) {
                methodName = "";
            } else {
                methodName = msg.getMethodID();
            }


            if ("SUPERVISOR".equalsIgnoreCase(this.source)) {
                l_workflow = getWorkflow();
                // Same supervisor rule as the text path, except that the worker type comes from
                // getData rather than an attribute.
                if ((l_workflow != null) && (System.getProperty("MID").equals(msg.getMid()))) {
                    if (target.equals("")) {
                        l_workflow.updateWFStatus(modelName, "GENERAL");
                    } else {
                        String workerType = msg.getData("WorkerType");
                        if ("MODEL_GROUP".equals(workerType) && (modelName != null && !"".equals(modelName))) {
                            l_workflow.updateWFStatusGroup(modelName, target, workerType);
                        } else if ("MODEL".equals(workerType)) {
                            l_workflow.updateWFStatus(modelName, target);
                        }
                    }
                }
            } else if ("REQUESTDATASYNC".equalsIgnoreCase(methodName)) {
                // Same data-sync answer as the text path; the encoded object is sent through the
                // framework, not returned.
                Serializable l_requestResult = null;
                l_requestResult = onRequestDataSync();
                if (l_requestResult != null) {
                    //Deflate
                    if (this.isCompress())
                        this.replySyncData(l_requestResult, true);
                    else
                        this.replySyncData(l_requestResult, false);

                    this.setCompress(false);
                }

            } else if ("REPLYDATASYNC".equalsIgnoreCase(methodName)) {
                // Reparses the message's text as XML and stores the method element's text as the
                // sync reply.
                Node l_syncNode = xmlReader.getNode(msg.getMessage(), "/service");
                this.setSyncData(XmlReader.getNodeText(xmlReader.getNode(l_syncNode, "method")));
            } else {
                // Multi-reply collects the hook's list. Single-reply calls the hook only for its
                // effect on the message.
                if (userMultiReply) {
                    l_result = executes(methodName, msg);
                } else {
                    this.execute(methodName, msg);
                }
            }
            // Set on every route that does not throw, so supervisor and sync messages also reply
            // with the message's own text.
            replyMessage = msg.getMessage();
        } catch (Exception ex) {
            PrireDex.PeakPerformance.Trace.writeLog(System.getProperty("MID"), this.getPID(), String.valueOf(this.getTID()), serviceName, target, "EXCEPTION", "AbstractPeakPerformanceApplication", "execute", (short) 10, "EXCEPTION : " + StringHandler.getStackTrace(ex));
        }

        // As in the text path, a revoke set during processing is applied before returning. Here
        // its failures are traced.
        try {
            if (this.isRevoke()) {
                this.revokeWorkflow();
            }
        } catch (Throwable ex) {
            PrireDex.PeakPerformance.Trace.writeLog(System.getProperty("MID"), this.getPID(), String.valueOf(this.getTID()), serviceName, target, "EXCEPTION", "AbstractPeakPerformanceApplication", "execute", (short) 10, "EXCEPTION : " + StringHandler.getStackTrace(ex));
        }
        isProcessing = false;
        // Null unless multi-reply was requested and the hook produced a list.
        return l_result;
    }


    /**
     * select method by ObjectMessage and execute
     *
     * @param p_methodName
     * @param p_objectMessage
     * @throws Exception
     */
    public void execute(String p_methodName, AbstractObjectMessage p_objectMessage) throws Exception {
        // The default object hook does nothing, so the message comes back unchanged by this class.
        return;
    }

    /**
     * select method by ObjectMessage and execute
     * <p>
     * To send multiple message to following application.
     * Returns a reply message list instead of a single reply message.
     */
    public List<AbstractObjectMessage> executes(String p_methodName, AbstractObjectMessage p_objectMessage) throws
            Exception {
        // The default multi-reply hook runs the single hook and returns null. A subclass that
        // overrides only execute still handles executes calls.
        execute(p_methodName, p_objectMessage);
        return null;
    }

    @Override
    public AbstractObjectMessage execute(ArrayList<AbstractObjectMessage> list) throws Exception {
        // List input is not processed by default and yields null.
        return null;
    }

    /**
     * do last sync
     *
     * waits until no message is being processed, then asks the workflow to sync.
     */
    @Override
    public void doLastSync() {
        // Returns at once when idle. Otherwise it polls every 100 milliseconds with no upper
        // bound, so it can block for as long as the current message runs.
        while (true) {
            if (isProcessing == false) {
                if (getWorkflow() != null) {
                    getWorkflow().onRequestSync();
                }
                return;
            }
            try {
                Thread.sleep(100);
            } catch (Exception ex) {

            }
        }

    }

    //--------------------------------------------------
//
//  Framework Methods
//
//--------------------------------------------------

    /**
     * request sync functionality to framework
     *
     * @param p_queueId
     * @param p_syncData
     */
    public void requestSync(String p_queueId, String p_syncData) {
        // Passes text data to the framework under this service name and the given queue id. The
        // trace line records which application asked.
        Trace.writeLog("AbstractPeakPerformanceApplication", "requestSync", "requested Sync for " + this.getServiceName() + ":" + this.getName() + ":" + this.getUniqueName(), (short) 20);
        manager.requestSync(getServiceName(), p_queueId, p_syncData);
    }

    public boolean forceSystemDown() {
        boolean l_isForceSystemDown = false;
        // Asks the framework to bring down this service and model and returns the framework's
        // answer unchanged.
        l_isForceSystemDown = manager.forceSystemDown(serviceName, this.modelName);
        return l_isForceSystemDown;
    }

//--------------------------------------------------
//
//  Framework Methods <<End>>
//
//--------------------------------------------------

    /**
     * finalize
     */
    @Override
    public final void finalize() {
        // Resets the provider before running the superclass finalizer. Throwables from the
        // superclass finalizer are ignored.
        if (runtimeProvider != null)
            runtimeProvider.reset();
        try {
            super.finalize();
        } catch (Throwable e) {
        }
    }


    /**
     * @return DAS2 name
     */
    public String getDASName() {
        return das2Name;
    }

    /**
     * same as getDAS2()
     */
    public DAS2 getDAS() {
        return this.getDAS2();
    }

    /**
     * same as getDAS2(String, String)
     *
     * @return
     */
    public DAS2 getDAS(String pDas2ModuleName, String pDas2ActionName) {
        return getDAS2(pDas2ModuleName, pDas2ActionName);
    }

    /**
     * get DAS2 for the configured DAS2 name
     *
     * @return DAS2, or null when no DAS2 name is set
     */
    public DAS2 getDAS2() {
        DAS2 l_das2 = null;
        // das2Name is null only when the constructor received null, since nothing else assigns it.
        // An empty name is still passed to the lookup.
        if (das2Name != null)
            l_das2 = DataService.getInstance().getDAS2(das2Name);
        return l_das2;
    }

    /**
     * get DAS2 for the configured DAS2 name, module and action
     *
     * @return DAS2, or null when no DAS2 name is set
     */
    public DAS2 getDAS2(String pDas2ModuleName, String pDas2ActionName) {
        DAS2 l_das2 = null;
        // Same null rule as getDAS2(), with the module and action passed through to the data
        // service.
        if (das2Name != null)
            l_das2 = DataService.getInstance().getDAS2(das2Name, pDas2ModuleName, pDas2ActionName);
        return l_das2;
    }

    /**
     * @return deployedTime
     */
    public String getDeployedTime() {
        return deployedTime;
    }

    /**
     * @return message
     */
    public String getMessage() {
        return message;
    }

    /**
     * @return methodName
     */
    public String getMethodName() {
        return methodName;
    }

    /**
     * @return modelName
     */
    @Override
    public String getModelName() {
        return modelName;
    }

    /**
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * @return PID
     */
    public String getPID() {
        return PID;
    }

    /**
     * @return replyMessage
     */
    public String getReplyMessage() {
        return replyMessage;
    }

    /**
     * @return serviceName
     */
    public String getServiceName() {
        return serviceName;
    }

    public boolean isRevoke() {
        return this.revoke;
    }

    /**
     * @return source
     */
    public String getSource() {
        return source;
    }

    /**
     * @return target
     */
    public String getTarget() {
        return target;
    }

    /**
     * @return TID
     */
    public int getTID() {
        return TID;
    }

    /**
     * @return userName
     */
    public String getUserName() {
        return userName;
    }

    /**
     * @param deployedTime
     */
    public void setDeployedTime(String deployedTime) {
        this.deployedTime = deployedTime;
    }

    /**
     * @param string
     */
    public void setMessage(String string) {
        message = string;
    }

    /**
     * @param string
     */
    public void setMethodName(String string) {
        methodName = string;
    }

    /**
     * @param string
     */
    public void setModelName(String string) {
        modelName = string;
    }

    /**
     * @param string
     */
    public void setName(String string) {
        name = string;
    }

    /**
     * @param string
     */
    public void setPID(String string) {
        PID = string;
    }

    /**
     * @param string
     */
    public void setReplyMessage(String string) {
        replyMessage = string;
    }

    @Override
    public void setRevoke(boolean b) {
        this.revoke = b;
    }

    /**
     * @param string
     */
    public void setSource(String string) {
        source = string;
    }

    /**
     * @param string
     */
    public void setTarget(String string) {
        target = string;
    }

    /**
     * @param i
     */
    public void setTID(int i) {
        TID = i;
    }

    /**
     * @param string
     */
    public void setUserName(String string) {
        userName = string;
    }

    /**
     * @return
     */
    public String getLoggerName() {
        return loggerName;
    }

    /**
     * @param string
     */
    public void setLoggerName(String string) {
        // Keeps the XML reader's logger name in step, so later parsing uses the new name even
        // before the next execute call.
        loggerName = string;
        if (this.xmlReader != null)
            this.xmlReader.setLoggerName(string);
    }

    public String getUniqueName() {
        return uniqueName;
    }

    @Override
    public void setUniqueName(String uniqueName) {
        this.uniqueName = uniqueName;
    }


    /**
     * Hook for subclasses; does nothing by default.
     */
    public void reset() {
    }


    /**
     * get HostConnectivity of current application
     *
     * @return
     */
    public IConnectivity getHostConnectivity() {
        // Both connectivity getters find the equipment type attribute by unique name in the
        // service's mapping and resolve the connectivity name it holds through the framework. They
        // require the service to have an equipment mapping.
        EquipmentMappingConfig l_eqpMappingConfig = PeakPerformanceConfig.getInstance().getEqpMappingConfig(serviceName);
        EqpTypeAttribute l_eqpAttr = l_eqpMappingConfig.getEqpTypeAttribute(this.getUniqueName());
        return FrameworkManagerService.getInstance().getConnectivity(l_eqpAttr.getHostConnectivity());
    }

    /**
     * get EquipmentConnectivity of current application
     *
     * @return
     */
    public IConnectivity getEquipmentConnectivity() {
        EquipmentMappingConfig l_eqpMappingConfig = PeakPerformanceConfig.getInstance().getEqpMappingConfig(serviceName);
        EqpTypeAttribute l_eqpAttr = l_eqpMappingConfig.getEqpTypeAttribute(this.getUniqueName());
        return FrameworkManagerService.getInstance().getConnectivity(l_eqpAttr.getEqpConnectivity());
    }

    /**
     * Get Version Information
     *
     * @return HashMap
     */
    public HashMap<String, VersionInfo> getVersionInfo() {
        return manager.getVersionInfo();
    }

    /**
     * check this application is valid or not
     */
    @Override
    public boolean isValid() {
        // Reports false when no workflow is attached or the check throws. A workflow that reports
        // itself invalid is stopped through onStopped but stays attached.
        boolean l_result = false;

        AbstractPeakPerformanceWorkflow l_workflow = null;

        try {
            l_workflow = getWorkflow();
            if (l_workflow != null) {
                l_result = l_workflow.isValid();
                if (!l_result) {
                    l_workflow.onStopped();

                }
            }
        } catch (Exception e) {
            this.writeLog("AbstractPeakPerformanceApplication", "isValid", StringHandler.getStackTrace(e), (short) 10);
        }

        return l_result;
    }


    /**
     * request sync functionality to framework with Serializable's byte[]
     *
     * @param p_queueId
     *            the queue name to sync
     * @param p_syncByteData
     *            the data to be synchronized
     */
    public void requestSync(String p_queueId, byte[] p_syncByteData) {
        // Byte-array form of requestSync; it writes the same trace line and makes the same
        // framework call with the raw bytes.
        Trace.writeLog("AbstractPeakPerformanceApplication", "requestSync", "requested Sync for " + this.getServiceName() + ":" + this.getName() + ":" + this.getUniqueName(), (short) 20);
        manager.requestSync(this.getServiceName(), p_queueId, p_syncByteData);
    }

    /**
     * request sync data from the target application and wait for the reply
     *
     * @return the synchronized object
     * @throws TimeOutException
     *             when no reply arrives in time
     */
    public Serializable requestDataSync() throws TimeOutException {
        // Sends the request for this service and target, then waits on lockObject until
        // setSyncData supplies non-empty text. If 500000 milliseconds (8 minutes 20 seconds) pass
        // first, TimeOutException is thrown. syncData is not cleared before the request, so a
        // value already stored is taken without waiting.
        String l_syncData = null;
        long l_timeOut = 500000;
        manager.requestDataSync(getServiceName(), this.getTarget());
        // The clock starts after the request has been sent, so the sending time does not count
        // toward the timeout.
        long l_startTime = System.currentTimeMillis();
        boolean l_isTimeOut = false;

        while (true) {
            synchronized (this.lockObject) {
                try {
                    // Null and empty both count as no reply, so an empty reply never ends the
                    // wait.
                    if (syncData == null || syncData.equals("")) {
                        if (System.currentTimeMillis() - l_startTime > l_timeOut) {
                            l_isTimeOut = true;
                            break;
                        } else {
                            try {
                                // wait releases the monitor so setSyncData can enter. The 500
                                // millisecond bound makes the loop recheck the clock even if no
                                // notify arrives.
                                this.lockObject.wait(500);
                            } catch (Exception e) {
                            }
                            continue;
                        }
                    } else {
                        l_syncData = syncData;
                        break;
                    }
                } catch (Exception e) {
                    Trace.writeLog("AbstractPeakPerformanceApplication", "requestDataSync", StringHandler.getStackTrace(e), (short) 10);
                    continue;
                }
            }

        }
        if (l_isTimeOut) {
            throw new TimeOutException();
        } else {
            // Cleared so that the next request waits for a fresh reply.
            syncData = null;
            Serializable l_result = null;

            byte[] l_byteMsg = null;
            ByteArrayInputStream l_bais = null;
            ObjectInputStream l_ois = null;
            byte[] l_data = null;
            byte[] l_compressData = null;
            Inflater l_inflater = null;
            int l_length = -1;

            // the workflow's own classes besides the JDK's and the framework's: its onRequestDataSync made the data
            String l_allowedClasses = ObjectHandler.ALLOWED_CLASSES + (getWorkflow() == null ? "" : ";" + getWorkflow().getClass().getPackageName() + ".**") + ";!*";

            try {
                // replySyncData puts the hex form of a one-character marker in front of the data.
                // The first two characters are turned back into bytes here. 48, the character code
                // of '0', selects the deflated path; any other value is read as plain serialized
                // bytes.
                l_byteMsg = StringHandler.toBytes(l_syncData.substring(0, 2));
                if (l_byteMsg[0] == 48) {//Compressed
                    byte[] l_bytes = null;
                    l_compressData = StringHandler.toBytes(l_syncData.substring(2));
                    l_inflater = new Inflater();
                    l_inflater.setInput(l_compressData);
                    // The buffer is ten times the compressed size, and the loop appends each
                    // chunk, so output larger than the buffer still arrives in pieces. Example:
                    // 200 compressed bytes give a 2000-byte buffer. The loop ends when the stream
                    // finishes, or when nothing was produced and more input or a dictionary is
                    // needed.
                    l_data = new byte[l_compressData.length * 10];
                    ByteArrayOutputStream l_inflated = new ByteArrayOutputStream();
                    while (!l_inflater.finished()) {
                        l_length = l_inflater.inflate(l_data);
                        if (l_length == 0 && (l_inflater.needsInput() || l_inflater.needsDictionary()))
                            break;
                        l_inflated.write(l_data, 0, l_length);
                    }
                    // Frees the inflater's native resources before deserializing.
                    l_inflater.end();

                    l_bytes = l_inflated.toByteArray();

                    l_bais = new ByteArrayInputStream(l_bytes);
                    l_ois = new ObjectInputStream(l_bais);
                    // The filter is installed before readObject, so every class in the stream is
                    // checked against the pattern list from left to right. A class matched by no
                    // earlier entry is rejected by the trailing !*.
                    l_ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter(l_allowedClasses));

                    l_result = (Serializable) l_ois.readObject();

                    l_bais.close();
                    l_ois.close();
                } else {
                    // Uncompressed path: everything after the marker is the serialized object in
                    // hex.
                    l_data = StringHandler.toBytes(l_syncData.substring(2));
                    l_bais = new ByteArrayInputStream(l_data);
                    l_ois = new ObjectInputStream(l_bais);
                    l_ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter(l_allowedClasses));

                    l_result = (Serializable) l_ois.readObject();
                    l_bais.close();
                    l_ois.close();
                }

            } catch (Exception e) {
                // Failures in decoding or deserializing, including classes rejected by the filter,
                // are logged to the default logger, and null is returned instead of an exception.
                LogExecuter.getInstance().write(LogExecuter.getInstance().getDefaultLoggerName(), StringHandler.getStackTrace(e), (short) 10);
            }
            return l_result;
        }
    }

    @Override
    public void setSyncData(String p_syncData) {
        // Stores the reply under the lock and wakes at most one thread waiting in requestDataSync.
        synchronized (this.lockObject) {
            this.syncData = p_syncData;
            lockObject.notify();
        }
    }

    /**
     * With compression requested and a serialized form of at least 1024 bytes, the text is marker
     * '0' followed by the deflated bytes in hex. Otherwise it is marker '1' followed by the raw
     * serialized bytes. Example: a 3000-byte object goes out deflated, a 500-byte one as is.
     * Failures are logged to the default logger and nothing is sent.
     */
    private void replySyncData(Serializable p_syncData, boolean p_compress) {
        String l_hexaStr = null;
        boolean l_isCompress = p_compress;
        StringBuffer l_result = new StringBuffer();
        byte[] l_byte = null;
        byte[] l_comByte = null;

        ByteArrayOutputStream l_baos = null;
        ObjectOutputStream l_oos = null;
        Deflater l_deflater = null;
        int l_length = -1;

        // A null object produces no reply at all.
        if (p_syncData != null) {
            if (l_isCompress) {
                try {
                    //Object Serialize
                    l_baos = new ByteArrayOutputStream();
                    l_oos = new ObjectOutputStream(l_baos);
                    // Serialization comes before the size check, because the 1024-byte threshold
                    // is measured on the serialized bytes.
                    l_oos.writeObject(p_syncData);
                    l_byte = l_baos.toByteArray();
                    l_baos.close();
                    l_oos.close();

                    //Datasize 비교 후 Compress여부 결정
                    if (l_byte.length >= 1024) {
                        //압축
                        l_result = l_result.append(StringHandler.toHexString("0".getBytes()));

                        byte[] l_bytes = null;
                        l_deflater = new Deflater();
                        // The output buffer has the input's size and is filled by a single deflate
                        // call. l_length counts only the bytes produced, and exactly that many are
                        // copied out.
                        l_comByte = new byte[l_byte.length];
                        l_deflater.setInput(l_byte);
                        l_deflater.finish();
                        l_length = l_deflater.deflate(l_comByte);

                        l_bytes = new byte[l_length];
                        System.arraycopy(l_comByte, 0, l_bytes, 0, l_length);
                        l_hexaStr = StringHandler.toHexString(l_bytes);
                        l_hexaStr = l_hexaStr.replaceAll(" ", "");
                        l_result = l_result.append(l_hexaStr);

                        replyDataSync(getServiceName(), getTarget(), l_result.toString());
                    } else {
                        //no compress
                        l_result = l_result.append(StringHandler.toHexString("1".getBytes()));

                        l_hexaStr = StringHandler.toHexString(l_byte);
                        l_hexaStr = l_hexaStr.replaceAll(" ", "");
                        l_result = l_result.append(l_hexaStr);

                        replyDataSync(getServiceName(), getTarget(), l_result.toString());
                    }
                } catch (Exception e) {
                    LogExecuter.getInstance().write(LogExecuter.getInstance().getDefaultLoggerName(), StringHandler.getStackTrace(e), (short) 10);
                }
            } else {
                //no compress.
                try {
                    l_result = l_result.append(StringHandler.toHexString("1".getBytes()));

                    //Object Serialize
                    l_baos = new ByteArrayOutputStream();
                    l_oos = new ObjectOutputStream(l_baos);
                    l_oos.writeObject(p_syncData);
                    l_byte = l_baos.toByteArray();
                    l_baos.close();
                    l_oos.close();

                    l_hexaStr = StringHandler.toHexString(l_byte);
                    l_hexaStr = l_hexaStr.replaceAll(" ", "");
                    l_result = l_result.append(l_hexaStr);

                    replyDataSync(getServiceName(), getTarget(), l_result.toString());
                } catch (Exception e) {
                    LogExecuter.getInstance().write(LogExecuter.getInstance().getDefaultLoggerName(), StringHandler.getStackTrace(e), (short) 10);

                }
            }
        }
    }

    /**
     * Sends the encoded reply through the framework's three-argument requestDataSync, addressed
     * with this application's service name and current target.
     */
    private void replyDataSync(String p_serviceName, String p_target, String p_syncData) {
        manager.requestDataSync(getServiceName(), this.getTarget(), p_syncData);
    }

    /**
     * Logs the serialized form of the given object.
     *
     * @param p_object
     */
    public void writeSerializedData(Object p_object) {
        // Written at level 10 under this application's logger, so nothing is logged while no
        // logger name is set.
        String l_result = null;
        l_result = DataSerialize.getInstance().getSerializedData(p_object);
        this.writeLog("AbstractPeakPerformanceApplication", "writeSerializedData", l_result, (short) 10);
    }

    public WorkflowEngineExecuter getWorkflowEngineExecuter() {
        // Delegates to the factory, so a factory must be set before this is called.
        return appFactory.getWorkflowEngineExecuter();
    }

    public LogExecuter.LogWriter getLoggerInfo() {
        return this.loggerInfo;
    }

}
