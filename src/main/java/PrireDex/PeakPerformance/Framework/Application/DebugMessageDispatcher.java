/*
 * Builds one application for a debug run from the configuration, then forwards queue items to it.
 * initialize can first set up the XML workflow engine: the debugger, code providers, and the
 * workflow, subworkflow, property and activity managers. It then passes each configured
 * application whose name equals the APPNAME system property to loadApplication. loadApplication
 * resolves an interface provider, a workflow controller, a generation rule, a worker factory with
 * its model provider container, and a message handler. Only when the worker factory and the
 * handler both exist does it store them in applicationContainer, which initialize then starts and
 * putMessage feeds.
 */
package PrireDex.PeakPerformance.Framework.Application;

import PrireDex.PeakPerformance.Application.DefaultInterfaceProvider;
import PrireDex.PeakPerformance.Application.DefaultWorkflowController;
import PrireDex.PeakPerformance.Application.IApplicationFactory;
import PrireDex.PeakPerformance.Application.IInterfaceProvider;
import PrireDex.PeakPerformance.Application.IModelProvider;
import PrireDex.PeakPerformance.Application.IWorkflowController;
import PrireDex.PeakPerformance.Connectivity.AbstractQueueItem;
import PrireDex.PeakPerformance.ContextService.LimitedThreadSerialMessageHandler;
import PrireDex.PeakPerformance.ContextService.ParallelMessageHandler;
import PrireDex.PeakPerformance.DatabaseSupport.IQueryProvider;
import PrireDex.PeakPerformance.Framework.Config.ApplicationConfig;
import PrireDex.PeakPerformance.Framework.Config.PeakPerformanceConfig;
import PrireDex.PeakPerformance.Framework.IDebugWorkflowMessageDispatcher;
import PrireDex.PeakPerformance.Framework.ISystemManager;
import PrireDex.PeakPerformance.Framework.Workflow.AbstractCodeProviderFactory;
import PrireDex.PeakPerformance.Framework.Workflow.MSSqlCodeProviderFactory;
import PrireDex.PeakPerformance.Framework.Workflow.OracleCodeProviderFactory;
import PrireDex.PeakPerformance.Message.AbstractMessageHandler;
import PrireDex.PeakPerformance.Message.EquipmentModelProvider;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.Logger.LogExecuter;
import PrireDex.PeakPerformance.Utility.StringHandler;
import PrireDex.PeakPerformance.Utility.Thread.IGenerationRule;
import PrireDex.PeakPerformance.Utility.Thread.IWorkerFactory;
import PrireDex.Workflow.Activity.ActivityManager;
import PrireDex.Workflow.Activity.IActivityCodeProvider;
import PrireDex.Workflow.Activity.MailActivityInfo;
import PrireDex.Workflow.Engine.IWorkflowCodeProvider;
import PrireDex.Workflow.Engine.IWorkflowModelPropertyProvider;
import PrireDex.Workflow.Engine.SubWorkflowManager;
import PrireDex.Workflow.Engine.WorkflowDebugger;
import PrireDex.Workflow.Engine.WorkflowLoader;
import PrireDex.Workflow.Engine.WorkflowManager;
import PrireDex.Workflow.Engine.WorkflowModelPropertyManager;

import java.util.Iterator;

/**
 * Initialize ApplicationContainer and IDebugWorkflowMessageDispatcher
 */
public class DebugMessageDispatcher implements IDebugWorkflowMessageDispatcher
{
	/** Application Container */
	private ApplicationContainer applicationContainer = null;
	
	/**
	 * Create ApplicationContainer
	 * 
	 * @see PrireDex.PeakPerformance.Framework.IDebugWorkflowMessageDispatcher#initialize(PrireDex.PeakPerformance.Framework.ISystemManager.FRAMEWORK_TYPE)
	 */
	@Override
	public void initialize(ISystemManager.FRAMEWORK_TYPE p_dispatcherType)
	{
		// The configuration singleton is read once here and passed to loadXmlWorkflow; the
		// application list comes from the same object.
		PeakPerformanceConfig l_config = PeakPerformanceConfig.getInstance();
		
		// Add the XML Workflow Type by WorkflowDebugger
		loadXmlWorkflow(l_config);
		
		// Load Application
		Iterator<ApplicationConfig> l_iter = l_config.getApplications(); 
		ApplicationConfig l_applConf = null; 
		
		// Every configured application is checked. If several match APPNAME, each is loaded in
		// turn and applicationContainer keeps the last one that was built. If APPNAME is unset,
		// String.equals(null) is false and nothing is loaded.
		while (l_iter.hasNext())
		{
			l_applConf = (ApplicationConfig) l_iter.next();
			// Only the application name of DEBUG argument execute 
			if(l_applConf.getName().equals(System.getProperty("APPNAME")))
			{
				loadApplication(l_applConf);
			}
		}	
		// Stays null when no application matched or when loading stopped before the container was
		// built, so nothing is started.
		if (applicationContainer != null) applicationContainer.start();
		
		LogExecuter.getInstance().write(LogExecuter.getInstance().getDefaultLoggerName(), 
				"DebugMessageDispatcher Initialized..", (short) 10);
	}

	/**
	 * Does work only when SYSTEM.XML_WORKFLOW.MODE is ON, compared without case; otherwise the
	 * workflow singletons are left untouched. Debug mode and the debug directory are set first,
	 * because the code provider factory is initialized with that same directory. The factory must
	 * exist before its providers are handed to the workflow, subworkflow, property and activity
	 * managers.
	 */
	private void loadXmlWorkflow(PeakPerformanceConfig l_config) {
		// Set up for xml workflow type
		boolean l_xmlWorkflowMode = "ON".equalsIgnoreCase(l_config.getProperty("SYSTEM.XML_WORKFLOW.MODE"));
		if(l_xmlWorkflowMode)
		{	
			// Create WorkflowDebugger instance
			WorkflowDebugger.setDebugMode(true);
			String l_debugDirectory = System.getProperty("DEBUGPATH");
			// The DEBUGPATH system property overrides the directory; without it the relative path
			// debug is used. The same value goes to every factory initialize call below.
			if (l_debugDirectory == null) l_debugDirectory = "debug";
			WorkflowDebugger.getWorkflowDebugger(l_debugDirectory);
			
			String l_codeProviderFactory = l_config.getProperty("SYSTEM.XML_WORKFLOW.CODE_PROVIDER.FACTORY");
			
			// With no factory class configured, the database query type picks a built-in class
			// name. For any other query type the name stays null or empty, so Class.forName below
			// throws and control reaches the fallback in finally.
			if (l_codeProviderFactory == null || l_codeProviderFactory.equals(""))
			{
				if (PeakPerformanceConfig.getInstance().getQueryType() == IQueryProvider.QueryType.ORACLE) 
				{			
					l_codeProviderFactory = "PrireDex.PeakPerformance.Framework.Workflow.OracleCodeProviderFactory";
				} 
				else if (PeakPerformanceConfig.getInstance().getQueryType() == IQueryProvider.QueryType.MSSQL) 
				{
					l_codeProviderFactory = "PrireDex.PeakPerformance.Framework.Workflow.MSSqlCodeProviderFactory";					
				}	
			}
			
			AbstractCodeProviderFactory l_providerFactory = null;
			
			String l_dasName = l_config.getProperty("SYSTEM.DEFAULT.DAS");
			
			try
			{
				// Reflection needs a public no-argument constructor. Any failure, including a
				// failed cast or an exception from initialize, is logged and clears the factory.
				l_providerFactory = (AbstractCodeProviderFactory) Class.forName(l_codeProviderFactory).newInstance();
				l_providerFactory.initialize(l_dasName, true, l_debugDirectory);
			}
			catch(Exception e)
			{
				Trace.writeLog(System.getProperty("MID"),
						"", "", "", "", "ERROR", "DebugMessageDispatcher", "initialize", (short) 10,
						"CODE_PROVIDER Factory is " + l_codeProviderFactory + "\n" +
						StringHandler.getStackTrace(e));
				l_providerFactory = null;
			}
			finally
			{
				// The finally block repeats the query-type choice, so a bad configured class still
				// yields an Oracle or MSSQL factory when the query type is one of those.
				if (l_providerFactory == null)
				{
					if (PeakPerformanceConfig.getInstance().getQueryType() == IQueryProvider.QueryType.ORACLE) 
					{
						l_providerFactory = new OracleCodeProviderFactory();
						l_providerFactory.initialize(l_dasName, true, l_debugDirectory);
					} 
					else if (PeakPerformanceConfig.getInstance().getQueryType() == IQueryProvider.QueryType.MSSQL) 
					{
						l_providerFactory = new MSSqlCodeProviderFactory();
						l_providerFactory.initialize(l_dasName, true, l_debugDirectory);
					}	
				}
			}
			
			IActivityCodeProvider l_activityCodeProvider = l_providerFactory.getActivityCodeProvider();
			IWorkflowCodeProvider l_codeProvider = l_providerFactory.getCodeProvider();
			IWorkflowCodeProvider l_subCodeProvider = l_providerFactory.getSubCodeProvider();
			IWorkflowModelPropertyProvider l_wmPropertyProvider = l_providerFactory.getWmPropertyProvider();

			// For Workflow
			WorkflowLoader l_workflowLoader = new WorkflowLoader(l_codeProvider);
			// The main workflow manager and the subworkflow manager each get their own loader,
			// built over two different providers from the same factory.
			WorkflowManager.getWorkflowManager().initialize(l_workflowLoader);
			WorkflowModelPropertyManager.getInstance().initialize(l_wmPropertyProvider);

			// For Subworkflow
			WorkflowLoader l_subworkflowLoader = new WorkflowLoader(l_subCodeProvider);
			SubWorkflowManager.getInstance().initialize(l_subworkflowLoader);
			
			String l_sendMailType = l_config.getProperty("SYSTEM.XML_WORKFLOW.MAIL.TYPE");
			String l_address = l_config.getProperty("SYSTEM.XML_WORKFLOW.MAIL.ADDRESS");
			
			// Missing or blank mail settings fall back to the SMTP send-mail activity class and a
			// built-in address.
			if( l_sendMailType == null || l_sendMailType.trim().equals("") )
				l_sendMailType = "PrireDex.Workflow.Activity.SMTPSendMail";
			if( l_address == null || l_address.trim().equals("") ) 
				l_address = "192.168.0.1";

			MailActivityInfo l_mailActivityInfo = new MailActivityInfo(l_sendMailType);
			l_mailActivityInfo.put("Address", l_address);
			
			// The activity manager is initialized last, because it takes both the activity code
			// provider and the mail info built above.
			ActivityManager.getActivityManager().initialize(true, l_activityCodeProvider, l_mailActivityInfo);
		}
	}
	
	/**
	 * Reads the per-application keys and builds each collaborator, falling back to a default
	 * wherever a configured class is missing or fails to load. Any exception that escapes the
	 * inner handlers is logged, and applicationContainer is left as it was.
	 */
	private void loadApplication(ApplicationConfig p_appConfig)
	{
		IApplicationFactory l_appFactory = null;
		
		String l_typeInfo = null;
		String l_type = null;
		
		boolean l_useApplicationCache = false;
		
		String l_workflowType = null;
		String l_workflowComplexity = null;
		String l_workflowComplexityType = null;
		String l_workflowControllerType = null;
		
		String l_queueControl = null;
		String l_queueControlType = null;
		
		String l_apiProviderType = null;
		
		String l_modelProviderType = null;
		String l_modelProviderRule = null;
		
		String l_das = null;
		String l_logger = null;
		
		boolean l_standbyMode = false;
		
		boolean l_threadControl = false;
		int l_threadMin = 1;
		int l_threadMax = 10;
		
		AbstractMessageHandler l_messageHandler = null;
		AbstractWorkerFactory l_workerFactory = null;
		IGenerationRule l_generationRule = null;
		IModelProvider l_modelProvider = null;
		IModelProviderContainer l_modelProviderContainer = null;
		IInterfaceProvider l_apiProvider = null;
		
		try
		{
			String l_appName = p_appConfig.getName();

			writeLog("initialize",  l_appName + " Application Manager is starting.", (short) 10);
			
			l_typeInfo = p_appConfig.get("FACTORY_TYPE_INFO");
			if(l_typeInfo == null || l_typeInfo.trim().equals(""))
			{
				l_typeInfo = p_appConfig.get("TYPE_INFO");
			}
			
			l_type = p_appConfig.get("FACTORY_TYPE");
			if(l_type == null || l_type.trim().equals(""))
			{
				l_type = p_appConfig.get("TYPE");
			}
			
			// Only the exact value Y enables the cache. Anything else, including null or a
			// lowercase y, selects the non-buffered generation rule.
			l_useApplicationCache = "Y".equals(p_appConfig.get("USE_APPLICATION_CACHE"));
			
			l_workflowType = p_appConfig.get("WORKFLOW_TYPE");
			l_workflowComplexity = p_appConfig.get("WORKFLOW_COMPLEXITY");
			l_workflowComplexityType = p_appConfig.get("WORKFLOW_COMPLEXITY_TYPE");
			l_workflowControllerType = p_appConfig.get("WORKFLOW_CONTROLLER_TYPE");
			
			l_queueControl = p_appConfig.get("QUEUE_CONTROL");
			l_queueControlType = p_appConfig.get("QUEUE_CONTROL_TYPE");
			
			l_apiProviderType = p_appConfig.get("API_PROVIDER");
			
			l_modelProviderType = p_appConfig.get("MODEL_PROVIDER");
			l_modelProviderRule = p_appConfig.get("MODEL_PROVIDER_RULE");
			
			l_das = p_appConfig.get("DAS");
			l_logger = p_appConfig.get("LOGGER");
			
			l_standbyMode = "Y".equals(p_appConfig.get("STANDBY_MODE"));

			// Thread control is on unless the key is exactly N, so a missing key turns it on.
			l_threadControl = !"N".equals(p_appConfig.get("THREAD_CONTROL"));
			
			if (l_threadControl)
			{
				// A missing or non-numeric value makes Integer.parseInt throw, and the default is
				// kept. For example, with THREAD_MIN absent and THREAD_MAX=5 the handler gets 1
				// and 5.
				try {l_threadMin = Integer.parseInt(p_appConfig.get("THREAD_MIN"));} catch (Exception e) {/* keep default */}
				try {l_threadMax = Integer.parseInt(p_appConfig.get("THREAD_MAX"));} catch (Exception e) {/* keep default */}
			}
			else
			{
				// With thread control off, the handler receives min 1 and max -1; setThreadCount
				// decides what -1 means.
				l_threadMin = 1;
				l_threadMax = -1;
			}
			
			try 
			{
				// A blank provider type skips reflection. The finally block then substitutes
				// DefaultInterfaceProvider whenever no provider was built, so later steps get a
				// provider unless the default's own initialize throws.
				if (l_apiProviderType != null && !l_apiProviderType.trim().equals(""))
				{
					l_apiProvider = (IInterfaceProvider)Class.forName(l_apiProviderType).newInstance();
					l_apiProvider.initialize(l_das, l_logger);
				}
			} 
			catch(Exception e)
			{
				Trace.writeLog(System.getProperty("MID"),
						"", "", "", "", "ERROR", "ApplicationDispatcher", "loadApplication", (short) 10,
						"API Provider Type is " + l_apiProviderType + "\n" +
						StringHandler.getStackTrace(e));
				l_apiProvider = null;
			}
			finally
			{
				if (l_apiProvider == null)
				{
					l_apiProvider = new DefaultInterfaceProvider();
					l_apiProvider.initialize(l_das, l_logger);
				}
			}
			
			IWorkflowController l_workflowController = null;

			l_appFactory = new XmlApplicationFactory();

			Trace.writeLog(System.getProperty("MID"),
					"", "", "", "", "INFO", "ApplicationDispatcher", "loadApplication", (short) 10,
					"Application Factory is loaded by " + l_appName + " & XmlApplicationFactory.");
			
			// There are two levels of catch here. The inner one covers only loading the configured
			// controller class, so a bad name falls back to DefaultWorkflowController. The outer
			// one logs failures from initialize or setWorkflowController; in that case the factory
			// is used without setWorkflowController having run.
			try {
				try 
				{
					if (l_workflowControllerType != null && !l_workflowControllerType.equals(""))
					{
						l_workflowController = (IWorkflowController)Class.forName(l_workflowControllerType).newInstance();
						
					} 
					
				}
				catch (Exception e) 
				{
					Trace.writeLog(System.getProperty("MID"),
							"", "", "", "", "ERROR", "ApplicationDispatcher", "loadApplication", (short) 10,
							"Workflow Controller Type >" + l_workflowControllerType + "< for application " + l_appName +
							" is not loaded.\n" +
							StringHandler.getStackTrace(e));
					
				}
				
				if (l_workflowController == null)
				{
					l_workflowController = new DefaultWorkflowController();
					Trace.writeLog(System.getProperty("MID"),
							"", "", "", "", "INFO", "ApplicationDispatcher", "loadApplication", (short) 10,
							"Workflow Controller Type for application " + l_appName + " is DefaultWorkflowController for " + l_appName);
				}
				
				// The controller receives the interface provider resolved above, so provider
				// resolution has to come first.
				l_workflowController.initialize(l_das, l_logger, l_apiProvider);
				
				l_appFactory.setWorkflowController(l_workflowController);
			} 
			catch (Exception e) 
			{
				Trace.writeLog(System.getProperty("MID"),
						"", "", "", "", "ERROR", "ApplicationDispatcher", "loadApplication", (short) 10,
						"Workflow Controller Type is " + l_workflowControllerType + "\n" +
						StringHandler.getStackTrace(e));
			}
			
			
			writeLog("initialize",  l_appName + " Application Manager was instantiated.", (short) 10);
			
			if (l_appFactory != null) 
			{
				l_appFactory.setName(l_appName);
				l_appFactory.setDASName(l_das);
				l_appFactory.setLoggerName(l_logger);
				l_appFactory.setInterfaceProvider(l_apiProvider);
				// The generation rule is built over the factory after its name, DAS, logger and
				// interface provider have been set.
				l_generationRule = createGenerationRule(l_useApplicationCache, l_appFactory);
			}
			if (l_generationRule != null) 
			{
				
				// WORKFLOW_COMPLEXITY picks the kind of worker factory. A CUSTOM class that fails
				// to load returns null and skips the rest. A CUSTOM class that does not extend
				// AbstractWorkerFactory makes this cast throw, which the outer catch logs.
				l_workerFactory = (AbstractWorkerFactory) createWorkerFactory(l_appName, l_workflowComplexity, l_workflowComplexityType, l_generationRule, l_das, p_appConfig);
				
				if (l_workerFactory != null)
				{
					// A blank MODEL_PROVIDER, or a class that cannot be created, leaves
					// l_modelProvider null, and EquipmentModelProvider is used below.
					if (l_modelProviderType != null && !l_modelProviderType.trim().equals(""))
					{
						try
						{
							l_modelProvider = (IModelProvider)Class.forName(l_modelProviderType).newInstance();
						}
						catch(Exception e)
						{
							writeLog("loadApplication",  "Cannot find 'APPLICATION." + l_appName + ".MODEL_PROVIDER(" + l_modelProviderType + ")' configured on the configuration.", (short) 10);
						}
					}
					
					if (l_modelProvider == null)
					{
						l_modelProvider = new EquipmentModelProvider();
					}
									
					// Only the exact rule TREE selects the tree container. The container is also
					// told whether the MODEL_GROUP complexity is in use.
					if ("TREE".equals(l_modelProviderRule))
					{
						l_modelProviderContainer = new TreeModelProviderContainer(l_appName, l_modelProvider, l_das, l_logger);
					}
					else
					{
						l_modelProviderContainer = new ModelProviderContainer(l_appName, l_modelProvider, l_das, l_logger);
					}
					
					l_modelProviderContainer.initialize("MODEL_GROUP".equals(l_workflowComplexity));
					
					l_workerFactory.setModelProviderContainer(l_modelProviderContainer);
					l_workerFactory.setGenerationRule(l_generationRule);
					
					// QUEUE_CONTROL picks the handler kind, and the handler is bound to the worker
					// factory that was just configured.
					l_messageHandler = createMessageHandler(l_appName, l_queueControl, l_queueControlType, l_workerFactory);
				}
			}
			// The container is created only when both pieces exist. It takes the same model
			// provider container and generation rule that were attached to the worker factory.
			if (l_workerFactory != null && l_messageHandler != null)
			{
				l_messageHandler.setName(l_appName);
				l_messageHandler.setWorkerFactory(l_workerFactory);
				
				// The thread count is set before initialize(null).
				l_messageHandler.setThreadCount(l_threadMin, l_threadMax);
				l_messageHandler.initialize(null);
				
				applicationContainer = new ApplicationContainer(l_appName, l_messageHandler, l_appFactory);
				applicationContainer.setStandbyRunMode(l_standbyMode);
				applicationContainer.setModelProviderContainer(l_modelProviderContainer);
				applicationContainer.setGenerationRule(l_generationRule);
			}
		}
		catch(Exception e)
		{
			writeLog("initialize",  StringHandler.getStackTrace(e), (short) 10);
		}
	}

	/**
	 * USE_APPLICATION_CACHE=Y gives a BufferedGenerationRule, otherwise a NewGenerationRule; both
	 * wrap the given application factory.
	 */
	private IGenerationRule createGenerationRule(boolean p_useCache, IApplicationFactory p_factory) {
		IGenerationRule l_result = null;
		
		if (p_useCache)
		{
			l_result = new BufferedGenerationRule(p_factory);
		}
		else
		{
			l_result = new NewGenerationRule(p_factory);
		}
		
		return l_result;
	}

	/**
	 * Maps the complexity value to a worker factory: MODEL, MODEL_GROUP, MODEL_ONLY, CUSTOM by
	 * class name, and GeneralWorkerFactory for anything else, including null. A CUSTOM class that
	 * cannot be found, instantiated or accessed yields null. Every non-null result is named after
	 * the application.
	 */
	private IWorkerFactory createWorkerFactory(String p_applicationName, String p_workerFactory, 
			String p_workerFactoryType, IGenerationRule p_generationRule, String p_dasName,
			ApplicationConfig p_applicationConfig)
	{
		IWorkerFactory l_result = null;
		
		if ("MODEL".equals(p_workerFactory))
		{
			l_result = new ModelWorkerFactory();
		}
		else if ("MODEL_GROUP".equals(p_workerFactory))
		{
			// MODEL_GROUP builds and starts a second handler with its own MODEL_* queue and thread
			// settings and attaches it to the ModelGroupWorkerFactory. For example, application
			// LINE1 gets a model handler named LINE1_MODEL.
			String l_modelQueueControl = null;
			String l_modelQueueControlType = null;
			boolean l_modelThreadControl = false;
			int l_modelThreadMin = 1;
			int l_modelThreadMax = 10;
			
			l_modelQueueControl = p_applicationConfig.get("MODEL_QUEUE_CONTROL");
			l_modelQueueControlType = p_applicationConfig.get("MODEL_QUEUE_CONTROL_TYPE");
			// Same parsing rules as the application-level THREAD_* keys: on unless exactly N, and
			// unparsable numbers keep 1 and 10.
			l_modelThreadControl = !"N".equals(p_applicationConfig.get("MODEL_THREAD_CONTROL"));
			
			if (l_modelThreadControl)
			{
				try {l_modelThreadMin = Integer.parseInt(p_applicationConfig.get("MODEL_THREAD_MIN"));} catch (Exception e) {/* keep default */}
				try {l_modelThreadMax = Integer.parseInt(p_applicationConfig.get("MODEL_THREAD_MAX"));} catch (Exception e) {/* keep default */}
			}
			else
			{
				l_modelThreadMin = 1;
				l_modelThreadMax = -1;
			}
			
			ModelGroupWorkerFactory l_tmpFactory = new ModelGroupWorkerFactory();
			l_result = l_tmpFactory;
			
			//... create the message handler factory for model
			AbstractWorkerFactory l_modelWorkerFactory = new ModelOnlyWorkerFactory(p_applicationName + "_MODEL");
			
			//... create the model provider container
			IModelProvider l_modelProvider = null;
			
			// The model-level container uses a provider that maps each key to itself, and it gets
			// no logger name.
			l_modelProvider = new DummyModelProvider();
			
			//... create and initialize and start message handler
			ModelProviderContainer l_modelProviderContainer = new ModelProviderContainer(p_applicationName, l_modelProvider, p_dasName, null);
			
			l_modelWorkerFactory.setModelProviderContainer(l_modelProviderContainer);
			// Shares the application's generation rule, so both handlers create work from the same
			// application factory.
			l_modelWorkerFactory.setGenerationRule(p_generationRule);
			
			AbstractMessageHandler l_messageHandler = createMessageHandler(p_applicationName + "_MODEL", 
					l_modelQueueControl, l_modelQueueControlType, l_modelWorkerFactory);
			
			l_messageHandler.setThreadCount(l_modelThreadMin, l_modelThreadMax);
			
			l_messageHandler.initialize(null);
			// This model handler is started here. The main handler in loadApplication is only
			// initialized and then handed to the container.
			l_messageHandler.start();
			
			//... mapping message handler to tmpFactory(ModelGroupWorkerFactory)
			l_tmpFactory.setMessageHandler(l_messageHandler);

		}
		else if ("MODEL_ONLY".equals(p_workerFactory))
		{
			l_result = new ModelOnlyWorkerFactory();
		}
		else if ("CUSTOM".equals(p_workerFactory))
		{
			try{
				// A null class name throws NullPointerException and a failed cast throws
				// ClassCastException. Neither is caught here, so both reach loadApplication's
				// outer catch.
				Class clazz = Class.forName(p_workerFactoryType);
				l_result = (IWorkerFactory)clazz.newInstance();
			}
			catch(ClassNotFoundException cnfe)
			{
			}
			catch(InstantiationException ie)
			{
			}
			catch(IllegalAccessException iae)
			{
			}
			
		}
		else
		{
			l_result = new GeneralWorkerFactory();
		}
		
		if (l_result != null)
		{
			l_result.setName(p_applicationName);
		}
		
		return l_result;
	}

	/**
	 * SERIAL gives a LimitedThreadSerialMessageHandler, CUSTOM loads the named class, and anything
	 * else, including null, gives a ParallelMessageHandler. A CUSTOM class that cannot be found,
	 * created or accessed is logged and replaced by a parallel handler in finally. Each returned
	 * handler is therefore non-null and is named and bound to the worker factory here;
	 * loadApplication sets both again.
	 */
	private AbstractMessageHandler createMessageHandler(String p_applicationName, String p_messageHandler, 
			String p_messageHandlerType, IWorkerFactory p_workerFactory)
	{
		AbstractMessageHandler l_result = null;
		
		if ("SERIAL".equals(p_messageHandler))
		{
			l_result = new LimitedThreadSerialMessageHandler();
		}
		else if ("CUSTOM".equals(p_messageHandler))
		{
			try
			{
				Class clazz = Class.forName(p_messageHandlerType);
				l_result = (AbstractMessageHandler)clazz.newInstance();
			}
			catch(ClassNotFoundException cnfe)
			{
				writeLog("createMessageHandler", "Can not find the class " + p_messageHandlerType + ".\n\r" + 
						StringHandler.getStackTrace(cnfe), (short) 10);
			}
			catch(InstantiationException ie)
			{
				writeLog("createMessageHandler", "Can not create an instance of the class " + p_messageHandlerType + ".\n\r" + 
						StringHandler.getStackTrace(ie), (short) 10);
			}
			catch(IllegalAccessException iae)
			{
				writeLog("createMessageHandler", "Can not access the class " + p_messageHandlerType + ".\n\r" + 
						StringHandler.getStackTrace(iae), (short) 10);
			}
			finally
			{
				if (l_result == null)
				{
					l_result = new ParallelMessageHandler();
				}
			}
			
		}
		else
		{
			l_result = new ParallelMessageHandler();
		}
		
		if (l_result != null)
		{
			l_result.setName(p_applicationName);
			l_result.setWorkerFactory(p_workerFactory);
		}
		
		return l_result;
	}
	
	/**
	 * Sends messages through Trace under a fixed source name, at the level given by the caller.
	 */
	private void writeLog(String p_functionName, String p_message, short p_mode)
	{
		Trace.writeLog("DebgMessageDispatcher", p_functionName, p_message, p_mode);
	}

	/**
	 * @see PrireDex.PeakPerformance.Framework.IDebugWorkflowMessageDispatcher#putMessage(PrireDex.PeakPerformance.Connectivity.AbstractQueueItem)
	 */
	@Override
	public void putMessage(AbstractQueueItem p_item) {
		// Hands the item straight to the container built during initialize, so it is meant to be
		// called only after initialize has loaded a matching application.
		applicationContainer.putMessage(p_item);
	}
}
