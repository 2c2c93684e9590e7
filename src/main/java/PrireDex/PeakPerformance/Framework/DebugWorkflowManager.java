/*
 * Lazily created singleton control manager for debug mode that brings up what a workflow needs to
 * run. initialize works in a fixed order: the loggers from PeakPerformanceConfig, a DAS2 open and
 * close, the workflow manager with its code provider, the generic interface providers, and last
 * the debug workflow framework wired to a DebugMessageDispatcher. Each step is logged through the
 * default logger, so the logger has to come first. execute ignores system messages and returns
 * null.
 */
package PrireDex.PeakPerformance.Framework;

import PrireDex.PeakPerformance.DAS2.DBHandler.DAS2;
import PrireDex.PeakPerformance.DMI.GenericInterfaceProviderInitializer;
import PrireDex.PeakPerformance.Framework.Application.DebugMessageDispatcher;
import PrireDex.PeakPerformance.Framework.Config.LoggerConfig;
import PrireDex.PeakPerformance.Framework.Config.PeakPerformanceConfig;
import PrireDex.PeakPerformance.Framework.Workflow.ICodeProvider;
import PrireDex.PeakPerformance.Framework.Workflow.OracleCodeProvider;
import PrireDex.PeakPerformance.Framework.Workflow.WorkflowManager;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.Logger.LogExecuter;

import java.util.Iterator;

public class DebugWorkflowManager extends AbstractControlManager{

	private LogExecuter log = null;
	
	private DebugWorkflowFramework debugWorkflowFramework = null;

	
	private static DebugWorkflowManager debugWorkflowManager = null;
	
	private DebugWorkflowManager(){

	}
	
	/**
	 * Package-private and synchronized, so concurrent first callers still share one instance.
	 */
	static synchronized DebugWorkflowManager getInstance(){
		if(debugWorkflowManager == null){
			debugWorkflowManager = new DebugWorkflowManager();
		}
		return debugWorkflowManager;
	}
	
	@Override
	public String execute(String p_message) {
		return null;
	}
	
	public void initialize(){
		
		// Must run first: every later step writes its progress through LogExecuter's default
		// logger name, which is set here.
		initializeLogger();
		
		LogExecuter.getInstance().write(LogExecuter.getInstance().getDefaultLoggerName(), "Logger Initialized..",
	            (short) 10);
		
		initializeDAS();
		
		LogExecuter.getInstance().write(LogExecuter.getInstance().getDefaultLoggerName(), "DAS Initialized..",
	            (short) 10);
		
		initializeWorkflowManager();
		
		LogExecuter.getInstance().write(LogExecuter.getInstance().getDefaultLoggerName(), "WorkflowManager Initialized..",
	            (short) 10);
		
		new GenericInterfaceProviderInitializer().initialize();
		
		LogExecuter.getInstance().write(LogExecuter.getInstance().getDefaultLoggerName(), "Generic Interface Provider Initialized..",
	            (short) 10);
		
		// Built last, so getDebugWorkflowFramework returns null until initialize has finished.
		initializeDebugWorkflowFramework();
		
		LogExecuter.getInstance().write(LogExecuter.getInstance().getDefaultLoggerName(), "DebugFramework Initialized..",
	            (short) 10);
	}
	
	private void initializeDebugWorkflowFramework() {
	    DebugMessageDispatcher l_debugMessageDispatcher = new DebugMessageDispatcher();
		// The dispatcher is initialized for the DEBUG framework type before the framework is given
		// it.
		l_debugMessageDispatcher.initialize(ISystemManager.FRAMEWORK_TYPE.DEBUG);
		debugWorkflowFramework = new DebugWorkflowFramework();
		debugWorkflowFramework.setMessageDispatcher(l_debugMessageDispatcher);
	}
	
	 
	
	private void initializeLogger() {
		PeakPerformanceConfig config = PeakPerformanceConfig.getInstance();
		
		log = LogExecuter.getInstance();
		
		// The default directory, buffer count and logger name are set before any named logger is
		// opened.
		log.setDefaultLogDirectory(config.getDefaultLogDirectory());
		log.setDefaultLogBufferCount(config.getDefaultLogBufferCount());
		
		LogExecuter.getInstance().setDefaultLoggerName(config.getDefaultLoggerName());

		Iterator<LoggerConfig> iter = config.getLoggers();
		LoggerConfig logInfo = null;

		// Opens each configured logger with its own directory, size, encoding and other settings,
		// then applies its debug flag.
		while (iter.hasNext()) {
			logInfo = (LoggerConfig) iter.next();

			log.open(logInfo.getName(), logInfo.getLogDirectory(), logInfo.getMode(), logInfo.getFileMode(), logInfo.getFileSize(),
					logInfo.getMessageLength(), logInfo.getMaintenanceDay(), logInfo.getStartMode(), logInfo.getExclusive(),
					logInfo.getLogBufferCount(), logInfo.getEncoding());

			log.setDebugMode(logInfo.getName(), logInfo.isDebugMode());
		}

		// Trace is initialized only after the loggers it writes to are open.
		Trace.init();
	}
	
	// Opens and closes a DAS2 instance once; failures are ignored
	private void initializeDAS() {
		DAS2 l_das = null;
		
		try {
			l_das = new DAS2();
		} catch (Exception e) {
			
		} finally {
			if (l_das != null) {
				l_das.close();
			}
		}
	}
	
	private void initializeWorkflowManager() {
		ICodeProvider l_codeProvider = null;
		
		l_codeProvider = new OracleCodeProvider();
		WorkflowManager mgr = WorkflowManager.getInstance();
		// The workflow manager's debug flag comes from the global configuration.
		mgr.initialize(l_codeProvider, PeakPerformanceConfig.getInstance().getDebugMode());
	}
	
	public IDebugWorkflowFramework getDebugWorkflowFramework(){
		return debugWorkflowFramework;
	}
	

}
