/*
 * Builds one container per configured application and routes incoming queue items to the container
 * registered under the item's application name. initialize must run first. It creates the
 * name-to-container map and, outside UNIT mode, sets up the shared XML workflow engine. It then
 * builds and registers every configured application and starts the background refresh threads. The
 * start, stop and activate methods then act on one container by name or on every registered
 * container. putMessage forwards ordinary items and turns REVOKEWORKFLOW items into requests for
 * the refresh thread. The map is read concurrently by callers and by both refresh threads.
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
import PrireDex.PeakPerformance.Exception.PeakPerformanceException;
import PrireDex.PeakPerformance.Framework.ComponentLoader;
import PrireDex.PeakPerformance.Framework.Config.ApplicationConfig;
import PrireDex.PeakPerformance.Framework.Config.PeakPerformanceConfig;
import PrireDex.PeakPerformance.Framework.FrameworkManagerService;
import PrireDex.PeakPerformance.Framework.IMessageDispatcher;
import PrireDex.PeakPerformance.Framework.ISystemManager;
import PrireDex.PeakPerformance.Framework.Workflow.AbstractCodeProviderFactory;
import PrireDex.PeakPerformance.Framework.Workflow.MSSqlCodeProviderFactory;
import PrireDex.PeakPerformance.Framework.Workflow.OracleCodeProviderFactory;
import PrireDex.PeakPerformance.Framework.WorkflowEngineExecuter;
import PrireDex.PeakPerformance.Message.AbstractMessageHandler;
import PrireDex.PeakPerformance.Message.EquipmentModel;
import PrireDex.PeakPerformance.Message.EquipmentModelProvider;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.Collections.CollectionHelper;
import PrireDex.PeakPerformance.Utility.Collections.ThreadQueue;
import PrireDex.PeakPerformance.Utility.StringHandler;
import PrireDex.PeakPerformance.Utility.Thread.IGenerationRule;
import PrireDex.PeakPerformance.Utility.Thread.IWorkerFactory;
import PrireDex.Workflow.Activity.ActivityManager;
import PrireDex.Workflow.Activity.MailActivityInfo;
import PrireDex.Workflow.Engine.SubWorkflowManager;
import PrireDex.Workflow.Engine.WorkflowDebugger;
import PrireDex.Workflow.Engine.WorkflowLoader;
import PrireDex.Workflow.Engine.WorkflowManager;
import PrireDex.Workflow.Engine.WorkflowModelPropertyManager;

import java.io.FileNotFoundException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Every public method besides initialize looks containers up in hashAppFactory, so each one
 * depends on initialize having created that map.
 */
public class ApplicationDispatcher implements IMessageDispatcher {

	// Application name -> application container
	private ConcurrentHashMap<String, ApplicationContainer> hashAppFactory = null;

	/**
	 * Created and started only when initialize runs in a mode other than UNIT, so it stays null in
	 * UNIT mode.
	 */
	private RefreshEveryWorkflowManager refreshEveryWorkflowManager = null;
	/**
	 * Created and started in every mode. putMessage checks it for null before queuing a
	 * REVOKEWORKFLOW request, so revoke requests that arrive before initialize finishes are
	 * dropped.
	 */
	private RefreshWorkflowManager refreshWorkflowManager = null;

	/**
	 * Builds nothing; hashAppFactory stays null until initialize is called.
	 */
	public ApplicationDispatcher() {
	}

	/**
	 * The two branches differ in three ways. UNIT mode skips XML workflow setup and starts no
	 * periodic refresh thread. After loading, it calls initailizeWorkflowInfo on each registered
	 * container. Any other mode sets up the XML workflow singletons before loading applications
	 * and starts the once-a-minute refresh thread. The on-demand refresh thread is started after
	 * the switch in both modes.
	 */
	public void initialize(ISystemManager.FRAMEWORK_TYPE p_dispatcherType) {
		PeakPerformanceConfig l_config = null;
		ApplicationConfig l_applConf = null;
		Iterator<ApplicationConfig> l_iter = null;

		String l_dasName = null;

		switch (p_dispatcherType) {
		case UNIT:
			hashAppFactory = new ConcurrentHashMap<String, ApplicationContainer>();
			l_config = PeakPerformanceConfig.getInstance();

			l_dasName = l_config
					.getProperty("SYSTEM.DEFAULT.DAS");

			// An application whose build fails is logged inside loadApplication and left out of
			// the map, so the loop goes on with the next configured application.
			l_iter = l_config.getApplications();
			while (l_iter.hasNext()) {
				l_applConf = l_iter.next();
				this.loadApplication(l_applConf);
			}

			// Runs only after every application is loaded, so it reaches just the containers that
			// were actually registered.
			for (ApplicationContainer l_container : hashAppFactory.values()) {
				l_container.initailizeWorkflowInfo();
			}

			break;
		default:
			this.hashAppFactory = new ConcurrentHashMap<String, ApplicationContainer>();
			l_config = PeakPerformanceConfig.getInstance();

			// Runs before any application is loaded, so WorkflowManager, SubWorkflowManager and
			// ActivityManager are already initialized when loadApplication builds workflow engines
			// and controllers.
			this.loadXmlWorkflow(l_config);

			l_iter = l_config.getApplications();
			while (l_iter.hasNext()) {
				l_applConf = l_iter.next();
				this.loadApplication(l_applConf);
			}

			// The thread loops forever over hashAppFactory; it is given a name so it can be told
			// apart in thread dumps.
			this.refreshEveryWorkflowManager = new RefreshEveryWorkflowManager();
			Thread refreshEvery = new Thread(this.refreshEveryWorkflowManager);
			refreshEvery.setName("ApplicationDispatcher:RefreshEveryWorkflowManager");
			refreshEvery.start();
		}

		// This thread serves the queue filled by putMessage; its run loop ends only when the queue
		// hands back null.
		this.refreshWorkflowManager = new RefreshWorkflowManager();
		Thread refreshWorkflow = new Thread(this.refreshWorkflowManager);
		refreshWorkflow.setName("ApplicationDispatcher:RefreshWorkflowManager");
		refreshWorkflow.start();
	}

	/**
	 * Does nothing unless SYSTEM.XML_WORKFLOW.MODE is "ON" in any letter case. Debug mode needs
	 * SYSTEM.DEFAULT.DEBUG to be exactly "Y" or "TRUE", so "true" or "y" leave it off.
	 */
	private void loadXmlWorkflow(PeakPerformanceConfig l_config) {
		boolean l_xmlWorkflowMode = "ON".equalsIgnoreCase(l_config
				.getProperty("SYSTEM.XML_WORKFLOW.MODE"));
		if (l_xmlWorkflowMode) {
			boolean l_debug = "Y".equals(l_config
					.getProperty("SYSTEM.DEFAULT.DEBUG"))
					|| "TRUE".equals(l_config
							.getProperty("SYSTEM.DEFAULT.DEBUG"));

			if (l_debug) {
				WorkflowDebugger.setDebugMode(true);

				String l_debugDirectory = l_config
						.getProperty("SYSTEM.XML_WORKFLOW.DEBUG.DIRECTORY");

				// Without a configured directory the debugger is created with the relative
				// directory "debug".
				if (l_debugDirectory == null) {
					l_debugDirectory = "debug";
				}

				WorkflowDebugger
						.getWorkflowDebugger(l_debugDirectory);
			}

			// A configured class name wins. When it is missing or empty, the name is picked from
			// the database query type: ORACLE selects the Oracle factory and MSSQL selects the
			// MSSql factory.
			String l_codeProviderFactory = l_config
					.getProperty("SYSTEM.XML_WORKFLOW.CODE_PROVIDER.FACTORY");
			if (l_codeProviderFactory == null
					|| l_codeProviderFactory.equals("")) {
				if (PeakPerformanceConfig.getInstance().getQueryType() == IQueryProvider.QueryType.ORACLE) {
					l_codeProviderFactory = "PrireDex.PeakPerformance.Framework.Workflow.OracleCodeProviderFactory";
				} else if (PeakPerformanceConfig.getInstance().getQueryType() == IQueryProvider.QueryType.MSSQL) {
					l_codeProviderFactory = "PrireDex.PeakPerformance.Framework.Workflow.MSSqlCodeProviderFactory";
				}
			}

			String l_dasName = l_config
					.getProperty("SYSTEM.DEFAULT.DAS");

			AbstractCodeProviderFactory l_providerFactory = null;

			// The factory is created by reflection and initialized with the default DAS name. Any
			// failure is logged and the reference is cleared, so that the finally block can
			// substitute a factory.
			try {
				l_providerFactory = (AbstractCodeProviderFactory) Class
						.forName(l_codeProviderFactory).newInstance();
				l_providerFactory.initialize(l_dasName, false, "");
			} catch (Exception e) {
				Trace.writeLog(System.getProperty("MID"), "", "", "", "",
						"ERROR", "ApplicationDispatcher", "loadApplication",
						(short) 10, "CODE_PROVIDER Factory is "
								+ l_codeProviderFactory + "\n"
								+ StringHandler.getStackTrace(e));
				l_providerFactory = null;
			} finally {
				// Fall back to the factory matching the configured database type
				if (l_providerFactory == null) {
					if (PeakPerformanceConfig.getInstance().getQueryType() == IQueryProvider.QueryType.ORACLE) {
						l_providerFactory = new OracleCodeProviderFactory();
						l_providerFactory.initialize(l_dasName, false, "");
					} else if (PeakPerformanceConfig.getInstance()
							.getQueryType() == IQueryProvider.QueryType.MSSQL) {
						l_providerFactory = new MSSqlCodeProviderFactory();
						l_providerFactory.initialize(l_dasName, false, "");
					}
				}
			}

			// The main and sub-workflow managers get separate loaders, built from the factory's
			// code provider and sub-code provider respectively.
			WorkflowLoader l_workflowLoader = null;
			l_workflowLoader = new WorkflowLoader(l_providerFactory
					.getCodeProvider());
			// Model properties come from the same provider factory, so workflows and their
			// properties are read through one source.
			WorkflowManager.getWorkflowManager()
					.initialize(l_workflowLoader);
			WorkflowModelPropertyManager.getInstance().initialize(
					l_providerFactory.getWmPropertyProvider());

			WorkflowLoader l_subworkflowLoader = null;
			l_subworkflowLoader = new WorkflowLoader(l_providerFactory
					.getSubCodeProvider());
			SubWorkflowManager.getInstance().initialize(
					l_subworkflowLoader);

			// Mail activity settings fall back to built-in defaults when they are missing or blank
			// after trimming.
			String l_sendMailType = l_config
					.getProperty("SYSTEM.XML_WORKFLOW.MAIL.TYPE");
			String l_address = l_config
					.getProperty("SYSTEM.XML_WORKFLOW.MAIL.ADDRESS");

			if (l_sendMailType == null || l_sendMailType.trim().equals("")) {
				l_sendMailType = "PrireDex.Workflow.Activity.SMTPSendMail";
			}

			if (l_address == null || l_address.trim().equals("")) {
				l_address = "192.168.0.1";
			}

			MailActivityInfo l_mailActivityInfo = new MailActivityInfo(
					l_sendMailType);
			l_mailActivityInfo.put("Address", l_address);

			// The activity manager gets the same debug flag that switched on the workflow debugger
			// above.
			ActivityManager.getActivityManager().initialize(
					l_debug,
					l_providerFactory.getActivityCodeProvider(),
					l_mailActivityInfo);
		}
	}

	/**
	 * Builds one application in a fixed order. It goes through interface provider, application
	 * factory, generation rule, worker factory, model provider container, message handler and
	 * finally the container. Later steps run only when earlier ones produced an object. The
	 * container is put into the map only when both the worker factory and the message handler
	 * exist. Any exception escaping the steps is logged and swallowed, so callers get no signal of
	 * failure.
	 */
	@SuppressWarnings("null")
	private void loadApplication(ApplicationConfig p_appConfig) {
		IApplicationFactory l_appFactory = null;
		ApplicationContainer l_appContainer = null;

		String l_appName;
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

		boolean l_requestedValidate = false;
		long l_executeTimeValidateWorkflowInterval = 60 * 60 * 1000L;

		AbstractMessageHandler l_messageHandler = null;
		AbstractWorkerFactory l_workerFactory = null;
		IGenerationRule l_generationRule = null;
		IModelProvider l_modelProvider = null;
		IModelProviderContainer l_modelProviderContainer = null;

		IInterfaceProvider l_apiProvider = null;

		try {
			l_appName = p_appConfig.getName();
			this.writeLog("loadApplication", l_appName
					+ " Application Manager is starting.", (short) 10);

			// FACTORY_TYPE_INFO and FACTORY_TYPE take priority; the older TYPE_INFO and TYPE keys
			// are read only when the newer ones are missing or blank.
			l_typeInfo = p_appConfig.get("FACTORY_TYPE_INFO");

			if (l_typeInfo == null || l_typeInfo.trim().equals("")) {
				l_typeInfo = p_appConfig.get("TYPE_INFO");
			}

			l_type = p_appConfig.get("FACTORY_TYPE");

			if (l_type == null || l_type.trim().equals("")) {
				l_type = p_appConfig.get("TYPE");
			}

			// Only the exact value "Y" enables the cached generation rule; any other value,
			// including "y", uses a new-instance rule.
			l_useApplicationCache = "Y".equals(p_appConfig
					.get("USE_APPLICATION_CACHE"));

			l_workflowType = p_appConfig.get("WORKFLOW_TYPE");
			l_workflowComplexity = p_appConfig.get("WORKFLOW_COMPLEXITY");
			l_workflowComplexityType = p_appConfig
					.get("WORKFLOW_COMPLEXITY_TYPE");

			l_workflowControllerType = p_appConfig
					.get("WORKFLOW_CONTROLLER_TYPE");

			l_queueControl = p_appConfig.get("QUEUE_CONTROL");
			l_queueControlType = p_appConfig.get("QUEUE_CONTROL_TYPE");

			l_apiProviderType = p_appConfig.get("API_PROVIDER");

			l_modelProviderType = p_appConfig.get("MODEL_PROVIDER");
			l_modelProviderRule = p_appConfig.get("MODEL_PROVIDER_RULE");

			l_das = p_appConfig.get("DAS");
			l_logger = p_appConfig.get("LOGGER");

			l_standbyMode = "Y".equals(p_appConfig.get("STANDBY_MODE"));

			// Thread control is on unless THREAD_CONTROL is exactly "N". A missing or non-numeric
			// THREAD_MIN or THREAD_MAX makes parseInt throw, and the default is kept. For example,
			// THREAD_MIN="3" with THREAD_MAX="abc" gives 3 and 10.
			l_threadControl = !"N".equals(p_appConfig.get("THREAD_CONTROL"));

			if (l_threadControl) {
				try {
					l_threadMin = Integer.parseInt(p_appConfig
							.get("THREAD_MIN"));
				} catch (Exception e) {
					l_threadMin = 1;
				}

				try {
					l_threadMax = Integer.parseInt(p_appConfig
							.get("THREAD_MAX"));
				} catch (Exception e) {
					l_threadMax = 10;
				}
			} else {
				// With thread control off, the maximum is set to -1 and passed unchanged to the
				// handler's setThreadCount.
				l_threadMin = 1;
				l_threadMax = -1;
			}

			// Only "Y" turns validation on. The interval, in milliseconds, defaults to 60*60*1000
			// = 3,600,000, one hour. It is parsed only when validation is requested, but it is
			// passed to the container either way.
			l_requestedValidate = "Y".equals(p_appConfig
					.get("WORKFLOW_VALIDATION"));

			if (l_requestedValidate) {
				try {
					l_executeTimeValidateWorkflowInterval = Long
							.parseLong(p_appConfig
									.get("VALIDATION_CHECK_INTERVAL"));
				} catch (Exception e) {
					l_executeTimeValidateWorkflowInterval = 60 * 60 * 1000;
				}
			}

			// An optional interface provider class is created by reflection and initialized with
			// the DAS and logger names. Throwable is caught, so class-loading errors are logged
			// too.
			try {
				if (l_apiProviderType != null
						&& !l_apiProviderType.trim().equals("")) {
					l_apiProvider = (IInterfaceProvider) Class.forName(
							l_apiProviderType).newInstance();
					l_apiProvider.initialize(l_das, l_logger);
				}
			} catch (Throwable e) {
				Trace.writeLog(System.getProperty("MID"), "", "", "", "",
						"ERROR", "ApplicationDispatcher", "loadApplication",
						(short) 10, "API Provider Type is "
								+ l_apiProviderType + "\n"
								+ StringHandler.getStackTrace(e));

				l_apiProvider = null;
			} finally {
				// Also runs after success, when it does nothing. After any failure, including an
				// initialize call that threw, a DefaultInterfaceProvider initialized with the same
				// names takes its place.
				if (l_apiProvider == null) {
					l_apiProvider = new DefaultInterfaceProvider();
					l_apiProvider.initialize(l_das, l_logger);
				}
			}

			WorkflowEngineExecuter l_engine = null;

			// WORKFLOW_TYPE "CODE" loads a code-based application factory. Any other value,
			// including a missing one, uses XmlApplicationFactory driven by a workflow controller.
			if (("CODE").equals(l_workflowType)) {
				String l_textWorkflowEnable = p_appConfig
						.get("TEXTWORKFLOW_ENABLE");

				try {
					// With type info present, the factory is loaded through ComponentLoader.
					// l_type is the class name and l_typeInfo the file to load it from. Without
					// it, the class is loaded from the current class path.
					if (l_typeInfo != null && !l_typeInfo.equals("")) {
						l_appFactory = this
								.loadApplication(l_appName, l_type, l_typeInfo);
						Trace.writeLog(System.getProperty("MID"), "", "", "",
								"", "INFO", "ApplicationDispatcher",
								"loadApplication", (short) 10,
								"Application Factory is loaded by " + l_appName
										+ " & " + l_type + ".");

					} else {
						l_appFactory = (IApplicationFactory) Class.forName(
								l_type).newInstance();
						Trace.writeLog(System.getProperty("MID"), "", "", "",
								"", "INFO", "ApplicationDispatcher",
								"loadApplication", (short) 10,
								"Application Factory is loaded by " + l_appName
										+ " & " + l_type + ".");
					}
				} catch (Throwable e) {
					// After a load failure l_appFactory stays null, and the application ends up
					// unregistered.
					Trace.writeLog(System.getProperty("MID"), "", "", "", "",
							"ERROR", "ApplicationDispatcher",
							"loadApplication", (short) 10,
							"Application Factory Name & Type is " + l_appName
									+ "&" + l_type + "\n"
									+ StringHandler.getStackTrace(e));
				}

				boolean l_xmlWorkflowMode = "ON".equalsIgnoreCase(PeakPerformanceConfig
						.getInstance()
						.getProperty("SYSTEM.XML_WORKFLOW.MODE"));

				// A code application gets a workflow engine only when TEXTWORKFLOW_ENABLE is "y"
				// in any letter case and the global XML workflow mode is ON.
				if ("y".equalsIgnoreCase(l_textWorkflowEnable)
						&& l_xmlWorkflowMode) {
					IWorkflowController l_workflowController = null;

					try {
						if (l_workflowControllerType != null
								&& !l_workflowControllerType.equals("")) {
							l_workflowController = (IWorkflowController) Class
									.forName(l_workflowControllerType)
									.newInstance();
						}
					} catch (Throwable e) {
						Trace.writeLog(System.getProperty("MID"), "", "", "",
								"", "ERROR", "ApplicationDispatcher",
								"loadApplication", (short) 10,
								"Workflow Controller Type >"
										+ l_workflowControllerType
										+ "< for application " + l_appName
										+ " is not loaded.\n"
										+ StringHandler.getStackTrace(e));
					}

					// A missing, empty or unloadable controller class falls back to
					// DefaultWorkflowController. Either way the controller is initialized with the
					// same DAS, logger and interface provider.
					if (l_workflowController == null) {
						l_workflowController = new DefaultWorkflowController();
						Trace.writeLog(System.getProperty("MID"), "", "", "",
								"", "INFO", "ApplicationDispatcher",
								"loadApplication", (short) 10,
								"Workflow Controller Type for application "
										+ l_appName
										+ " is DefaultWorkflowController for "
										+ l_appName);
					}

					l_workflowController.initialize(l_das, l_logger,
							l_apiProvider);

					// The engine receives WORKFLOW_COMPLEXITY, the same value that later picks the
					// worker factory kind.
					l_engine = new WorkflowEngineExecuter(l_appName,
							l_workflowComplexity, l_das, l_workflowController,
							l_logger);

					l_appFactory.setWorkflowEngineExecuter(l_engine);
				}

			} else {
				IWorkflowController l_workflowController = null;

				// The XML path always has a factory object; only its controller can fail.
				l_appFactory = new XmlApplicationFactory();
				Trace.writeLog(System.getProperty("MID"), "", "", "", "",
						"INFO", "ApplicationDispatcher", "loadApplication",
						(short) 10, "Application Factory is loaded by "
								+ l_appName + " & XmlApplicationFactory.");

				// The outer catch covers failures in controller initialization or attachment.
				// These are logged, and the application goes on being built without an attached
				// controller.
				try {
					try {
						if (l_workflowControllerType != null
								&& !l_workflowControllerType.equals("")) {
							l_workflowController = (IWorkflowController) Class
									.forName(l_workflowControllerType)
									.newInstance();
						}
					} catch (Throwable e) {
						Trace.writeLog(System.getProperty("MID"), "", "", "",
								"", "ERROR", "ApplicationDispatcher",
								"loadApplication", (short) 10,
								"Workflow Controller Type >"
										+ l_workflowControllerType
										+ "< for application " + l_appName
										+ " is not loaded.\n"
										+ StringHandler.getStackTrace(e));
					}

					if (l_workflowController == null) {
						l_workflowController = new DefaultWorkflowController();
						Trace.writeLog(System.getProperty("MID"), "", "", "",
								"", "INFO", "ApplicationDispatcher",
								"loadApplication", (short) 10,
								"Workflow Controller Type for application "
										+ l_appName
										+ " is DefaultWorkflowController for "
										+ l_appName);
					}

					l_workflowController.initialize(l_das, l_logger,
							l_apiProvider);

					l_appFactory.setWorkflowController(l_workflowController);

				} catch (Exception e) {
					Trace.writeLog(System.getProperty("MID"), "", "", "", "",
							"ERROR", "ApplicationDispatcher",
							"loadApplication", (short) 10,
							"Workflow Controller Type is "
									+ l_workflowControllerType + "\n"
									+ StringHandler.getStackTrace(e));
				}
			}

			this.writeLog("initialize", l_appName
					+ " Application Manager was instanciated.", (short) 10);

			// Name, DAS, logger and interface provider are set on the factory before the
			// generation rule is built around it.
			if (l_appFactory != null) {
				l_appFactory.setName(l_appName);
				l_appFactory.setDASName(l_das);
				l_appFactory.setLoggerName(l_logger);

				l_appFactory.setInterfaceProvider(l_apiProvider);

				l_generationRule = this.createGenerationRule(
						l_useApplicationCache, l_appFactory);
			}

			if (l_generationRule != null) {
				// WORKFLOW_COMPLEXITY chooses the worker factory kind. The result is cast to
				// AbstractWorkerFactory, so a CUSTOM class that does not extend it fails with
				// ClassCastException, and the outer catch logs it and skips the application.
				l_workerFactory = (AbstractWorkerFactory) this
						.createWorkerFactory(l_appName, l_workflowComplexity,
								l_workflowComplexityType, l_generationRule,
								l_das, p_appConfig);
				if (l_workerFactory != null) {
					// A configured MODEL_PROVIDER class is tried first; a missing, blank or
					// unloadable one falls back to EquipmentModelProvider.
					if (l_modelProviderType != null
							&& !l_modelProviderType.trim().equals("")) {
						try {
							l_modelProvider = (IModelProvider) Class.forName(
									l_modelProviderType).newInstance();

						} catch (Throwable e) {
							this.writeLog(
									"loadApplication",
									"Cannot find 'APPLICATION."
											+ l_appName
											+ ".MODEL_PROVIDER("
											+ l_modelProviderType
											+ ")' configured on the configuration.\n\r"
											+ StringHandler.getStackTrace(e),
									(short) 10);

						}
					}

					if (l_modelProvider == null) {
						l_modelProvider = new EquipmentModelProvider();
						this.writeLog("loadApplication", "Changed to "
								+ l_modelProvider.getClass().getName() + ".",
								(short) 10);
					}

					// Only the exact rule "TREE" selects the tree-shaped container; anything else,
					// including null, uses the flat ModelProviderContainer.
					if ("TREE".equals(l_modelProviderRule)) {
						l_modelProviderContainer = new TreeModelProviderContainer(
								l_appName, l_modelProvider, l_das, l_logger);
					} else {
						l_modelProviderContainer = new ModelProviderContainer(
								l_appName, l_modelProvider, l_das, l_logger);
					}

					// The container is initialized with true only for MODEL_GROUP complexity.
					l_modelProviderContainer
							.initialize("MODEL_GROUP".equals(l_workflowComplexity));

					l_workerFactory
							.setModelProviderContainer(l_modelProviderContainer);
					l_workerFactory.setGenerationRule(l_generationRule);

					// QUEUE_CONTROL picks the handler kind; createMessageHandler never returns
					// null.
					l_messageHandler = this.createMessageHandler(l_appName,
							l_queueControl, l_queueControlType, l_workerFactory);
				}
			}

			if (l_workerFactory != null && l_messageHandler != null) {
				l_messageHandler.setName(l_appName);
				l_messageHandler.setWorkerFactory(l_workerFactory);

				// Thread counts are set before initialize(null), so the handler is initialized
				// with the values parsed above.
				l_messageHandler.setThreadCount(l_threadMin, l_threadMax);
				l_messageHandler.initialize(null);

				l_appContainer = new ApplicationContainer(l_appName,
						l_messageHandler, l_appFactory);
				// Standby mode decides later whether startApplicationManagerByStandBy starts this
				// container and whether putMessage feeds it under other framework roles.
				l_appContainer.setStandbyRunMode(l_standbyMode);
				l_appContainer.setModelProviderContainer(l_modelProviderContainer);
				l_appContainer.setGenerationRule(l_generationRule);

				l_appContainer.setRequestedValidate(l_requestedValidate);
				l_appContainer
						.setExecuteTimeValidateWorkflowInterval(l_executeTimeValidateWorkflowInterval);

				// put replaces any container already stored under the same name; the old container
				// is not stopped here.
				this.hashAppFactory.put(l_appName, l_appContainer);
			}
		} catch (Exception e) {
			this.writeLog("loadApplication", StringHandler.getStackTrace(e),
					(short) 10);
		}
	}

	/**
	 * Builds a fixed pipeline from the TYPE class. It has no cache, a MODEL worker factory, an
	 * EquipmentModelProvider container and a serial handler limited to 1 to 5 threads. Nothing
	 * here reads the other per-application keys used by the ApplicationConfig overload of
	 * loadApplication.
	 */
	private void loadUnitApplication(ApplicationConfig p_appConfig) {
		ApplicationContainer l_appContainer = null;

		String l_type = null;
		String l_das = null;
		String l_logger = null;

		AbstractMessageHandler l_messageHandler = null;
		AbstractWorkerFactory l_workerFactory = null;
		IGenerationRule l_rule = null;

		IApplicationFactory l_appFactory = null;

		try {
			writeLog("loadUnitApplication", p_appConfig.getName()
					+ " Application Manager is starting.", (short) 10);

			l_type = p_appConfig.get("TYPE");

			l_appFactory = (IApplicationFactory) Class.forName(l_type)
					.newInstance();

			l_appFactory.setName(p_appConfig.getName());
			l_rule = this.createGenerationRule(false, l_appFactory);

			// The "MODEL" complexity always yields a ModelWorkerFactory, so the cast and the
			// following call do not meet a null.
			l_workerFactory = (AbstractWorkerFactory) this.createWorkerFactory(
					p_appConfig.getName(), "MODEL", "", l_rule, "", p_appConfig);
			l_workerFactory.setGenerationRule(l_rule);

			l_das = p_appConfig.get("DAS");
			l_logger = p_appConfig.get("LOGGER");

			l_appFactory.setDASName(l_das);
			l_appFactory.setLoggerName(l_logger);

			l_workerFactory
					.setModelProviderContainer(new ModelProviderContainer(
							p_appConfig.getName(),
							new EquipmentModelProvider(), l_das, l_logger));

			l_messageHandler = new LimitedThreadSerialMessageHandler();
			l_messageHandler.setName(p_appConfig.getName());
			l_messageHandler.setWorkerFactory(l_workerFactory);
			l_messageHandler.setThreadCount(1, 5);

			l_messageHandler.initialize(null);

			l_appContainer = new ApplicationContainer(p_appConfig.getName(),
					l_messageHandler, l_appFactory);
			l_appContainer.setGenerationRule(l_rule);

			hashAppFactory.put(p_appConfig.getName(), l_appContainer);
		} catch (Exception e) {
			this.writeLog("loadApplication", StringHandler.getStackTrace(e),
					(short) 10);
		}
	}

	/**
	 * Never returns null. The buffered rule is chosen only when caching is requested; otherwise
	 * each use gets a rule that creates from the factory anew.
	 */
	private IGenerationRule createGenerationRule(boolean p_useCache,
			IApplicationFactory p_factory) {
		IGenerationRule l_result = null;
		if (p_useCache) {
			l_result = new BufferedGenerationRule(p_factory);
		} else {
			l_result = new NewGenerationRule(p_factory);
		}

		return l_result;
	}

	/**
	 * The mapping is "MODEL" to ModelWorkerFactory, "MODEL_GROUP" to ModelGroupWorkerFactory and
	 * "MODEL_ONLY" to ModelOnlyWorkerFactory. "CUSTOM" loads the class named by
	 * p_workerFactoryType. Anything else, including null, gives GeneralWorkerFactory. Only a
	 * failed CUSTOM load returns null, which makes the caller skip registration.
	 */
	private IWorkerFactory createWorkerFactory(String p_applicationName,
			String p_workerFactory, String p_workerFactoryType,
			IGenerationRule p_generationRule, String p_dasName,
			ApplicationConfig p_applicationConfig) {
		IWorkerFactory l_result = null;

		if ("MODEL".equals(p_workerFactory)) {
			l_result = new ModelWorkerFactory();
		}

		else if ("MODEL_GROUP".equals(p_workerFactory)) {
			// MODEL_GROUP builds a second, model-only pipeline beside the main one. It has its own
			// queue control, provider and thread limits, read from MODEL_* keys with the same
			// defaults and "N" rule as the main thread settings.
			String l_modelQueueControl = null;
			String l_modelQueueControlType = null;

			String l_modelProviderType = null;

			boolean l_modelThreadControl = false;
			int l_modelThreadMin = 1;
			int l_modelThreadMax = 10;

			l_modelQueueControl = p_applicationConfig.get("MODEL_QUEUE_CONTROL");
			l_modelQueueControlType = p_applicationConfig
					.get("MODEL_QUEUE_CONTROL_TYPE");

			l_modelProviderType = p_applicationConfig
					.get("MODEL_ONLY_PROVIDER");

			l_modelThreadControl = !"N".equals(p_applicationConfig
					.get("MODEL_THREAD_CONTROL"));

			if (l_modelThreadControl) {
				try {
					l_modelThreadMin = Integer.parseInt(p_applicationConfig
							.get("MODEL_THREAD_MIN"));
				} catch (Exception e) {
					l_modelThreadMin = 1;
				}

				try {
					l_modelThreadMax = Integer.parseInt(p_applicationConfig
							.get("MODEL_THREAD_MAX"));
				} catch (Exception e) {
					l_modelThreadMax = 10;
				}
			} else {
				l_modelThreadMin = 1;
				l_modelThreadMax = -1;
			}

			ModelGroupWorkerFactory l_tmpFactory = new ModelGroupWorkerFactory();
			l_result = l_tmpFactory;

			// The inner factory and handler are named after the application with "_MODEL"
			// appended, keeping their logs apart from the main pipeline.
			AbstractWorkerFactory l_modelWorkerFactory = new ModelOnlyWorkerFactory(
					p_applicationName + "_MODEL");

			IModelProvider l_modelProvider = null;

			// A missing or blank MODEL_ONLY_PROVIDER, or one that cannot be loaded, falls back to
			// DummyModelProvider rather than failing the application.
			if (l_modelProviderType == null
					|| l_modelProviderType.trim().length() == 0) {
				this.writeLog("createWorkerFactory", p_applicationConfig
						.getName()
						+ "'s MODEL_ONLY_PROVIDER is null or \"\".",
						(short) 10);
				l_modelProvider = new DummyModelProvider();
			} else {
				try {
					l_modelProvider = (IModelProvider) Class.forName(
							l_modelProviderType).newInstance();
				} catch (Throwable e) {
					this.writeLog(
							"createWorkerFactory",
							"Cannot load class name ["
									+ l_modelProviderType
									+ "] for Model Only Provider.\n\r"
									+ StringHandler.getStackTrace(e),
							(short) 10);

					l_modelProvider = new DummyModelProvider();
				}
			}

			ModelProviderContainer l_modelProviderContainer = new ModelProviderContainer(
					p_applicationName, l_modelProvider, p_dasName,
					p_applicationConfig.get("LOGGER"));

			// This inner container is always initialized with false, unlike the main container,
			// which gets true for MODEL_GROUP.
			l_modelProviderContainer.initialize(false);

			l_modelWorkerFactory.setModelProviderContainer(l_modelProviderContainer);
			l_modelWorkerFactory.setGenerationRule(p_generationRule);

			AbstractMessageHandler l_messageHandler = this
					.createMessageHandler(p_applicationName + "_MODEL",
							l_modelQueueControl, l_modelQueueControlType,
							l_modelWorkerFactory);

			// Thread limits are applied before initialize(null), the same order the main handler
			// uses.
			l_messageHandler.setThreadCount(l_modelThreadMin, l_modelThreadMax);
			l_messageHandler.initialize(null);

			// The inner handler starts here, while the worker factory is being built. It does not
			// wait for startApplicationManager, and a stop call on the container does not reach it
			// through this method.
			l_messageHandler.start();

			l_tmpFactory.setMessageHandler(l_messageHandler);

		} else if ("MODEL_ONLY".equals(p_workerFactory)) {
			l_result = new ModelOnlyWorkerFactory();
		} else if ("CUSTOM".equals(p_workerFactory)) {
			try {
				l_result = (IWorkerFactory) Class.forName(p_workerFactoryType)
						.newInstance();
			} catch (Throwable e) {
				this.writeLog("createWorkerFactory",
						"Cannot load class name [" + p_workerFactoryType
								+ "] for Custom Model Provider.\n\r"
								+ StringHandler.getStackTrace(e), (short) 10);
			}
		} else {
			l_result = new GeneralWorkerFactory();
		}

		// Every factory returned with a value is named after the application; a null result from a
		// failed CUSTOM load is passed back unnamed.
		if (l_result != null) {
			l_result.setName(p_applicationName);
		}

		return l_result;
	}

	/**
	 * "SERIAL" gives LimitedThreadSerialMessageHandler. "CUSTOM" loads p_messageHandlerType. Any
	 * other value, including null, gives ParallelMessageHandler. Each branch leaves a non-null
	 * result, so the null check below always passes.
	 */
	private AbstractMessageHandler createMessageHandler(
			String p_applicationName, String p_messageHandler,
			String p_messageHandlerType, IWorkerFactory p_workerFactory) {
		AbstractMessageHandler l_result = null;

		if ("SERIAL".equals(p_messageHandler)) {
			l_result = new LimitedThreadSerialMessageHandler();
		} else if ("CUSTOM".equals(p_messageHandler)) {
			try {
				l_result = (AbstractMessageHandler) Class.forName(
						p_messageHandlerType).newInstance();
			} catch (ClassNotFoundException cnfe) {
				this.writeLog("createMessageHandler", "Can not find the class "
						+ p_messageHandlerType + ".\n\r"
						+ StringHandler.getStackTrace(cnfe), (short) 10);
			} catch (InstantiationException ie) {
				this.writeLog("createMessageHandler",
						"Can not create an instance of the class "
								+ p_messageHandlerType + ".\n\r"
								+ StringHandler.getStackTrace(ie), (short) 10);
			} catch (IllegalAccessException iae) {
				this.writeLog("createMessageHandler",
						"Can not access the class " + p_messageHandlerType
								+ ".\n\r" + StringHandler.getStackTrace(iae),
						(short) 10);
			} catch (Throwable e) {
				this.writeLog("createMessageHandler",
						"Unexpected exception has been occured on loading the class "
								+ p_messageHandlerType + ".\n\r"
								+ StringHandler.getStackTrace(e), (short) 10);
			} finally {
				// Also runs after a successful load, when it changes nothing.
				if (l_result == null) {
					l_result = new ParallelMessageHandler();
				}
			}
		} else {
			l_result = new ParallelMessageHandler();
		}

		if (l_result != null) {
			l_result.setName(p_applicationName);
			l_result.setWorkerFactory(p_workerFactory);
		}

		return l_result;
	}

	/****************************************************************************
	 * Load the Application defined under the given name on the configuration.
	 * 
	 * @param p_name
	 *            Application Name on Configuration file.
	 ****************************************************************************/
	public void loadApplication(String p_name)
			throws PeakPerformanceException {
		// Wraps the config-based build. An unknown name raises CANNOT_INSTANTIATE. The private
		// overload swallows its own failures, so a build that fails still returns normally here
		// without registering anything.
		ApplicationConfig l_applConf;

		try {
			PeakPerformanceConfig l_config = PeakPerformanceConfig.getInstance();
			l_applConf = l_config.getApplicationConfig(p_name);

			if (l_applConf == null) {
				throw new PeakPerformanceException(
						PeakPerformanceException.CANNOT_INSTANTIATE,
						"Cannot Create the instance of Requested Application");
			}

			this.loadApplication(l_applConf);
		} catch (PeakPerformanceException e) {
			// Rethrown unchanged so the CANNOT_INSTANTIATE code is not hidden behind the generic
			// wrapper below.
			throw e;
		} catch (Exception e) {
			this.writeLog("loadApplicationManager",
					StringHandler.getStackTrace(e), (short) 10);
			throw new PeakPerformanceException(
					PeakPerformanceException.UNDEFINED_ERROR_CODE, e);
		}
	}

	/****************************************************************************
	 * Unload the requested Application.
	 * 
	 * @param p_appName
	 *            Application Name on Configuration file. The Application
	 *            Container is removed from 'hashAppFactory' only when its
	 *            status is "STOPPED".
	 ****************************************************************************/
	public void unloadApplication(String p_appName)
			throws PeakPerformanceException {
		// Removal needs the container's getStatus(true) to return exactly "STOPPED". Running or
		// unknown applications raise an exception and the map is left unchanged.
		String l_status = "";
		ApplicationContainer l_appConatainer = (ApplicationContainer) hashAppFactory
				.get(p_appName);
		if (l_appConatainer != null) {
			// The key used for removal is the container's own name rather than the argument.
			p_appName = l_appConatainer.getName();
			l_status = l_appConatainer.getStatus(true);
			if (l_status.equals("STOPPED")) {
				try {
					l_appConatainer = (ApplicationContainer) hashAppFactory
							.remove(p_appName);
				} catch (Throwable ex) {
					new PeakPerformanceException(-1, ex);
				}
			} else {
				throw new PeakPerformanceException(-1,
						"Requested Application is not stopped");
			}
		} else {
			throw new PeakPerformanceException(-1,
					"Requested Application is not loaded.");
		}
	}

	/****************************************************************************
	 * Load the Application using specified filename through a ComponentLoader
	 * and register its class loader to the workflow manager.
	 * 
	 * @param p_appName
	 *            Application Name on Configuration file.
	 * @param p_className
	 *            Class name of the component.
	 * @param p_fileName
	 *            File to load the component from.
	 ****************************************************************************/
	private IApplicationFactory loadApplication(String p_appName,
			String p_className, String p_fileName)
			throws FileNotFoundException, ClassNotFoundException, Exception {
		// init() must run before getComponent and getClassLoader, since the loader reads the
		// component from the file at that step.
		IApplicationFactory l_appFactory = null;

		ComponentLoader l_loader;
		ClassLoader l_classLoader = null;

		l_loader = new ComponentLoader(p_className, p_fileName);
		l_loader.init();

		l_appFactory = (IApplicationFactory) l_loader.getComponent();

		l_classLoader = l_loader.getClassLoader();

		// The loader is registered under the application name with the framework's own
		// WorkflowManager. The fully qualified name is needed because the imported WorkflowManager
		// is a different class from the engine package.
		if (l_classLoader != null) {
			PrireDex.PeakPerformance.Framework.Workflow.WorkflowManager l_workflowManager = PrireDex.PeakPerformance.Framework.Workflow.WorkflowManager
					.getInstance();
			l_workflowManager.putApplicationClassLoader(p_appName,
					l_classLoader);
		}

		return l_appFactory;
	}

	/****************************************************************************
	 * Activate and start all of the Application Containers.
	 ****************************************************************************/
	public void startApplicationManager() {
		// Every registered container is marked active before being started, whatever its standby
		// setting.
		Collection<ApplicationContainer> l_values = this.hashAppFactory
				.values();
		Iterator<ApplicationContainer> l_iterator = l_values.iterator();
		ApplicationContainer l_applicationContainer = null;

		while (l_iterator.hasNext()) {
			l_applicationContainer = (ApplicationContainer) l_iterator.next();
			l_applicationContainer.setActive(true);
			l_applicationContainer.start();
		}
	}

	/****************************************************************************
	 * Start, as inactive, the Application Containers configured with standby
	 * run mode.
	 ****************************************************************************/
	public void startApplicationManagerByStandBy() {
		// Only standby-mode containers are started, and they are left inactive so they can run
		// without being the active instance.
		Collection<ApplicationContainer> l_values = this.hashAppFactory
				.values();
		Iterator<ApplicationContainer> l_iterator = l_values.iterator();
		ApplicationContainer l_applicationContainer = null;

		while (l_iterator.hasNext()) {
			l_applicationContainer = (ApplicationContainer) l_iterator.next();

			if (l_applicationContainer.getStandbyRunMode()) {
				l_applicationContainer.setActive(false);
				l_applicationContainer.start();
			}
		}
	}

	/****************************************************************************
	 * Start the requested application.
	 * 
	 * @param p_appName
	 *            Application Name on Configuration file.
	 * @throws PeakPerformanceException
	 *             when the application is not loaded.
	 ****************************************************************************/
	public void startApplicationManager(String p_appName)
			throws PeakPerformanceException {
		// Starts one container by name without changing its active flag; an unknown name throws.
		ApplicationContainer l_appContainer = null;
		l_appContainer = (ApplicationContainer) hashAppFactory.get(p_appName);
		if (l_appContainer != null) {
			l_appContainer.start();
			Trace.writeLog("ApplicationDispatcher", "startApplicationManager",
					p_appName + " Application Manager is started", (short) 10);
		} else {
			throw new PeakPerformanceException(-1,
					"Cannot find Application Manager");
		}
	}

	/**
	 * Starts one unit of the container identified by p_uniqueName; an unknown application name is
	 * ignored silently.
	 */
	public void startApplicationManager(String p_name, String p_uniqueName) {
		ApplicationContainer l_appContainer = null;

		l_appContainer = (ApplicationContainer) this.hashAppFactory.get(p_name);

		if (l_appContainer != null) {
			l_appContainer.start(p_uniqueName);
		}
	}

	/**
	 * Names are taken first and each looked up again, so a container removed in between is skipped
	 * by the null check.
	 */
	public void setApplicationManagerActive() {
		ApplicationContainer l_appContainer = null;
		String[] l_names = CollectionHelper.getKeyNames(hashAppFactory);

		for (int i = 0; i < l_names.length; i++) {
			l_appContainer = null;
			l_appContainer = hashAppFactory.get(l_names[i]);

			if (l_appContainer != null) {
				l_appContainer.setActive(true);
			}
		}
	}

	/****************************************************************************
	 * Stop all of the Application Containers registered in hashAppFactory.
	 ****************************************************************************/
	public void stopApplication() {
		// Same snapshot-and-lookup pattern as the activation loop; containers stay in the map
		// after being stopped.
		ApplicationContainer l_appContainer = null;
		String[] l_names = CollectionHelper.getKeyNames(this.hashAppFactory);

		for (int i = 0; i < l_names.length; i++) {
			l_appContainer = null;
			l_appContainer = (ApplicationContainer) this.hashAppFactory
					.get(l_names[i]);

			if (l_appContainer != null) {
				l_appContainer.stop();
			}
		}
	}

	/****************************************************************************
	 * Stop the requested Application
	 * 
	 * @param p_appName
	 *            Application Name on Configuration file.
	 * @throws PeakPerformanceException
	 *             when the application is not loaded.
	 ****************************************************************************/
	public void stopApplication(String p_appName)
			throws PeakPerformanceException {
		// Stops one container by name and logs it; an unknown name throws rather than being
		// ignored.
		ApplicationContainer l_appContainer = null;
		l_appContainer = (ApplicationContainer) hashAppFactory.get(p_appName);
		if (l_appContainer != null) {
			l_appContainer.stop();
			Trace.writeLog("ApplicationDispatcher", "stopApplicationManager",
					p_appName + " Application is Stopped", (short) 10);
		} else {
			throw new PeakPerformanceException(-1,
					"Cannot find Application Manager");
		}
	}

	/**
	 * Stops one unit by unique name; an unknown application name is ignored silently.
	 */
	public void stopApplication(String p_name, String p_uniqueName) {
		ApplicationContainer l_appContainer = null;

		l_appContainer = (ApplicationContainer) this.hashAppFactory.get(p_name);

		if (l_appContainer != null) {
			l_appContainer.stop(p_uniqueName);
		}
	}

	/***************************************************************************
	 * Transfers the requested message to the Application Container of its
	 * application.
	 * 
	 * @param p_queueItem
	 *            Queue item to be dispatched.
	 ****************************************************************************/
	public void putMessage(AbstractQueueItem p_queueItem) {
		// The item's application name selects the container. REVOKEWORKFLOW items are never given
		// to the container; they become refresh requests. Other items go to the container
		// according to the framework role. Items for unknown applications are logged, and some
		// queue item types are closed. Every exception is logged here and never reaches the
		// caller.
		try {
			String l_serviceName = p_queueItem.getApplicationName();

			ApplicationContainer l_appContainer = (ApplicationContainer) this.hashAppFactory
					.get(l_serviceName);

			int l_frameworkRole = FrameworkManagerService.getInstance()
					.getFrameworkRole();

			ISystemManager.FRAMEWORK_TYPE l_frameworkType = PeakPerformanceConfig
					.getInstance().getFrameworkType();

			if (l_appContainer != null) {
				Trace.writeLog(System.getProperty("MID"),
						p_queueItem.getPid(), p_queueItem.getTid(),
						p_queueItem.getApplicationName(), p_queueItem.getEqpId(),
						"FRAMEWORK TRACE", "ApplicationDispatcher",
						"PutMessage", (short) 20, "PASS");

				String l_method = p_queueItem.getMethod();

				if (l_method != null && l_method.equals("REVOKEWORKFLOW")) {
					if (this.refreshWorkflowManager != null) {
						// In UNIT mode, the equipment id "PeakPerformance" is kept as the model
						// name and any other id is mapped to its equipment model. Other modes pass
						// the equipment id as the model name. For example, id "PeakPerformance" in
						// UNIT mode queues model "PeakPerformance".
						if (l_frameworkType == ISystemManager.FRAMEWORK_TYPE.UNIT) {
							String l_modelName = null;
							String l_target = p_queueItem.getEqpId();

							if (l_target.equals("PeakPerformance")) {
								l_modelName = l_target;
							} else {
								l_modelName = EquipmentModel.getInstance()
										.getEquipmentModel(p_queueItem.getEqpId());
							}

							this.refreshWorkflowManager
									.putItem(new RefreshWorkflowItem(
											l_serviceName, l_modelName));
						} else {
							this.refreshWorkflowManager
									.putItem(new RefreshWorkflowItem(
											l_serviceName, p_queueItem.getEqpId()));
						}
					}
				} else {
					// Other roles only dispatch to applications running in standby mode
					if (l_frameworkRole == 0
							|| l_frameworkRole == 15) {
						l_appContainer.putMessage(p_queueItem);
					} else {
						if (l_appContainer.getStandbyRunMode()) {
							l_appContainer.putMessage(p_queueItem);
						}
					}

					this.writeLog("putMessage",
							"Application Name is " + l_appContainer.getName(),
							(short) 40);
				}
			} else {
				Trace.writeLog(System.getProperty("MID"),
						p_queueItem.getPid(), p_queueItem.getTid(),
						p_queueItem.getApplicationName(), p_queueItem.getEqpId(),
						"FRAMEWORK TRACE", "ApplicationDispatcher",
						"PutMessage", (short) 10,
						"CANNOT FIND RELATED APPLICATION MANAGER");

				this.writeLog("putMessage", "Application is null.",
						(short) 40);

				try {
					// The class is matched by name for two AMQ item types. Their no-argument close
					// method is invoked by reflection. getDeclaredMethod finds only methods
					// declared on that exact class, and any reflection failure is logged.
					if (p_queueItem
							.getClass()
							.getName()
							.equals("PrireDex.PeakPerformance.Connectivity.SystemConnectivity.AMQQueueItem")
							|| p_queueItem
									.getClass()
									.getName()
									.equals("PrireDex.PeakPerformance.Connectivity.AMQ.AMQQueueItem")) {
						Method closeMethod = p_queueItem.getClass()
								.getDeclaredMethod("close");
						closeMethod.invoke(p_queueItem);
					}
				} catch (Exception ex) {
					Trace.writeLog(System.getProperty("MID"),
							p_queueItem.getTid(), p_queueItem.getTid(),
							p_queueItem.getApplicationName(),
							p_queueItem.getEqpId(), "ERROR",
							"ApplicationDispatcher", "putMessage", (short) 10,
							StringHandler.getStackTrace(ex));
				}
			}
		} catch (Exception e) {
			this.writeLog("putMessage", StringHandler.getStackTrace(e),
					(short) 10);
		}
	}

	/****************************************************************************
	 * Get Instances Application names registered to hashAppFactory.
	 ****************************************************************************/
	public String[] getApplicationNames() {
		// Returns a snapshot array of registered names. Before initialize the map is null, the
		// exception is swallowed, and null is returned.
		String[] keyNames = null;

		try {
			keyNames = new String[this.hashAppFactory.keySet().size()];
			this.hashAppFactory.keySet().toArray(keyNames);
		} catch (Exception e) {}

		return keyNames;
	}

	public ApplicationContainer getApplicationContainer(String p_appName) {
		return (ApplicationContainer) this.hashAppFactory.get(p_appName);
	}

	/**
	 * An unknown application yields an empty string rather than an error.
	 */
	public String getApplicationQueueSize(String p_name) {
		String l_result = "";

		ApplicationContainer l_appContainer = (ApplicationContainer) this.hashAppFactory
				.get(p_name);

		if (l_appContainer != null) {
			l_result = l_appContainer.getQueueSize();
		}

		return l_result;
	}

	/**
	 * Same as the single-name form but asks the container for the size of one unit's queue.
	 */
	public String getApplicationQueueSize(String p_name, String p_uniqueName) {
		String l_result = "";

		ApplicationContainer l_appContainer = (ApplicationContainer) this.hashAppFactory
				.get(p_name);

		if (l_appContainer != null) {
			l_result = l_appContainer.getQueueSize(p_uniqueName);
		}

		return l_result;
	}

	/**
	 * An unknown application counts as complete, so callers waiting on its queue do not block.
	 */
	public boolean isProcessQueueComplete(String appName) {
		ApplicationContainer appContainer = (ApplicationContainer) hashAppFactory
				.get(appName);

		if (appContainer != null) {
			return appContainer.isProcessQueueComplete();
		}

		return true;
	}

	/**
	 * Unlike the start and stop variants that take a unique name, an unknown application throws
	 * here.
	 */
	public void clearApplicationQueue(String p_appName, String p_queueName)
			throws PeakPerformanceException {
		ApplicationContainer l_appContainer = (ApplicationContainer) hashAppFactory
				.get(p_appName);

		if (l_appContainer != null) {
			l_appContainer.clearApplicationQueue(p_queueName);
		} else {
			throw new PeakPerformanceException(
					PeakPerformanceException.UNDEFINED_ERROR_CODE,
					"Not found application.");
		}
	}

	/**
	 * Delegates to the container for the named queue; an unknown application throws.
	 */
	public void refreshThread(String p_appName, String p_queueName)
			throws PeakPerformanceException {
		ApplicationContainer l_appContainer = hashAppFactory.get(p_appName);

		if (l_appContainer != null) {
			l_appContainer.refreshThread(p_queueName);
		} else {
			throw new PeakPerformanceException(
					PeakPerformanceException.UNDEFINED_ERROR_CODE,
					"Not found application.");
		}
	}

	/****************************************************************************
	 * Log any information onto the Trace class.
	 ****************************************************************************/
	private void writeLog(String p_functionName, String p_message, short p_mode) {
		// Every log entry from this class goes through Trace under one fixed class label.
		Trace.writeLog("ApplictionDispatcher", p_functionName, p_message,
				p_mode);
	}

	/**
	 * Uses setIsActive, a different container call from the setActive used by
	 * setApplicationManagerActive; removed containers are skipped.
	 */
	public void setApplicationManagerIsActive(boolean p_isActive) {
		ApplicationContainer l_appContainer = null;
		String[] l_names = CollectionHelper.getKeyNames(hashAppFactory);

		for (int i = 0; i < l_names.length; i++) {
			l_appContainer = null;
			l_appContainer = hashAppFactory.get(l_names[i]);

			if (l_appContainer != null) {
				l_appContainer.setIsActive(p_isActive);
			}
		}
	}

	/**
	 * Hands the data to the named container under the given unique id; an unknown application is
	 * ignored silently.
	 */
	public void setSyncData(String p_name, String p_uniqueId, String p_data) {
		ApplicationContainer l_appContainer = (ApplicationContainer) this.hashAppFactory
				.get(p_name);

		if (l_appContainer != null) {
			l_appContainer.setSyncData(p_uniqueId, p_data);
		}
	}

	/**
	 * Carries one refresh request from putMessage to the refresh thread. The model name may be an
	 * equipment model, an equipment id or "PeakPerformance", depending on framework mode.
	 */
	private class RefreshWorkflowItem {
		String appName = null;
		String modelName = null;

		RefreshWorkflowItem(String p_appName, String p_modelName) {
			this.appName = p_appName;
			this.modelName = p_modelName;
		}
	}

	/**
	 * Refreshes the workflows of every application once a minute.
	 */
	private class RefreshEveryWorkflowManager implements Runnable {
		/**
		 * Loops forever, refreshing every registered container and then sleeping 60,000 ms, one
		 * minute. An exception from one container ends that pass early, and the sleep is skipped,
		 * so the next pass starts at once.
		 */
		public void run() {
			while (true) {
				try {
					for (ApplicationContainer l_container : ApplicationDispatcher.this.hashAppFactory.values()) {
						l_container.refreshWorkflow();
					}
					Thread.sleep(1000 * 60);
				} catch (Exception e) {
					Trace.writeLog(System.getProperty("FID"), "", "", "", "",
							"ERROR", "RefreshEvenryWorkflowManager", "run",
							(short) 10, StringHandler.getStackTrace(e));
				}
			}
		}
	}

	/**
	 * Refreshes the workflow of the model given by each queued request.
	 */
	private class RefreshWorkflowManager implements Runnable {
		/**
		 * Filled by putMessage from caller threads and emptied by this runnable's own thread.
		 */
		ThreadQueue<RefreshWorkflowItem> queue = new ThreadQueue<RefreshWorkflowItem>();

		void putItem(RefreshWorkflowItem p_item) {
			this.queue.enqueue(p_item);
		}

		public void run() {
			RefreshWorkflowItem l_item = null;
			ApplicationContainer l_appContainer = null;

			while (true) {
				try {
					// A null item ends the loop and the thread, which stops all further on-demand
					// refreshes.
					l_item = (RefreshWorkflowItem) this.queue.dequeue();

					if (l_item == null)
						break;

					l_appContainer = (ApplicationContainer) ApplicationDispatcher.this.hashAppFactory
							.get(l_item.appName);
					// A request for an application that is no longer registered is dropped without
					// logging.
					if (l_appContainer != null) {
						Trace.writeLog(System.getProperty("FID"), "", "", "",
								"", "INFO", "RefreshWorkflowManager", "run",
								(short) 10,
								"Requested Workflow : Application Name is "
										+ l_item.appName
										+ ", Model Name is " + l_item.modelName);
						l_appContainer.refreshWorkflow(l_item.modelName);
					}
				} catch (Throwable e) {
					Trace.writeLog(System.getProperty("FID"), "", "", "", "",
							"ERROR", "RefreshWorkflowManager", "run",
							(short) 10, StringHandler.getStackTrace(e));
				}
			}
		}
	}
}
