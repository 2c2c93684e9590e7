/*
 * Wraps one service type in a LimitedThreadSerialMessageHandler whose factory class and thread
 * limits come from the configuration entry SYSTEM.<type>_SERVICE. The constructor reads that
 * entry, loads the factory and builds the generation rule and the handler. initialize then
 * attaches the worker factory that matches the type, and startHandler initializes and starts the
 * handler, so calls must follow the order constructor, initialize, startHandler, then putMessage.
 * The container is enabled only when FACTORY_TYPE loads and the limits parse. While disabled,
 * messages are logged and dropped, reports come back empty or null, and the queue counts as
 * complete.
 */
package PrireDex.PeakPerformance.ContextService;

import PrireDex.PeakPerformance.API.RequiredContextService;
import PrireDex.PeakPerformance.Connectivity.AbstractQueueItem;
import PrireDex.PeakPerformance.Exception.ConfigNotFoundException;
import PrireDex.PeakPerformance.Framework.Config.GeneralConfig;
import PrireDex.PeakPerformance.Framework.Config.PeakPerformanceConfig;
import PrireDex.PeakPerformance.Trace;

import java.util.HashMap;
import java.util.List;

public class ServiceContainer{
	
	//Service Configuration
	private RequiredContextService.ServiceType serviceType = null;
	/**
	 * Created even when the container is disabled, though it is only used while enabled.
	 */
	private LimitedThreadSerialMessageHandler serialMessageHandler = null;
	
	//Generation Rule
	IServiceGenerationRule generationRule = null;
	
	private boolean enabled = false;
	
	public ServiceContainer(RequiredContextService.ServiceType p_serviceType){
		this.serviceType = p_serviceType;
		IServiceFactory l_serviceFactory = null;
		GeneralConfig l_generalConfig = null;
		int l_max = -1;
		int l_min = -1;
		try
		{
			String l_className = null;
			// Example: type PERSISTENCE reads "SYSTEM.PERSISTENCE_SERVICE".
			l_generalConfig = PeakPerformanceConfig.getInstance().getConfig("SYSTEM."+this.serviceType.toString()+"_SERVICE");
			
			if(l_generalConfig == null)
			{
				// A missing entry leaves the container disabled, and only non-APPLICATION types
				// log it.
				if(this.serviceType != RequiredContextService.ServiceType.APPLICATION)
				{
					Trace.writeLogConsole(ServiceContainer.class.getSimpleName(),ServiceContainer.class.getSimpleName(), this.serviceType.toString()+"_SERVICE Configuration is not exist.",(short)10);
				}
			}
			else
			{
				l_className = l_generalConfig.getProperty("FACTORY_TYPE");
				
				if(l_className == null || l_className.equals(""))
				{
					// Caught below, so a blank FACTORY_TYPE prints a stack trace and leaves the
					// container disabled.
					throw new ConfigNotFoundException("SYSTEM."+this.serviceType.toString()+"_SERVICE"+"."+"FACTORY_TYPE");
				}
				else
				{
					//Service Factory Instantiate
					l_serviceFactory = (IServiceFactory)Class.forName(l_className).newInstance();	
					//Optional ThreadPool Setting
					
					if(l_generalConfig.getProperty("MAX") != null && !l_generalConfig.getProperty("MAX").equals(""))
						l_max = Integer.parseInt(l_generalConfig.getProperty("MAX"));
					
					// MIN and MAX are optional; when absent or blank they stay -1 and reach
					// setThreadCount unchanged. A non-numeric value throws before enabled is set,
					// so the container stays disabled even though its factory loaded.
					if(l_generalConfig.getProperty("MIN") != null && !l_generalConfig.getProperty("MIN").equals(""))
						l_min = Integer.parseInt(l_generalConfig.getProperty("MIN"));
					
					// Reached only once the factory is loaded and both limits are parsed.
					enabled = true;
				}
			}

		}catch(Exception e){
			// Errors are printed rather than rethrown, so construction always completes, with a
			// null factory if loading failed.
			e.printStackTrace();
		}
		//Generation Rule Instantiate
		generationRule = new BufferedGenerationRule(l_serviceFactory);
		
		//SerialMessageHandler Instantiate
		this.serialMessageHandler = new LimitedThreadSerialMessageHandler();
		// Limits are set here, but the name and worker factory are set only in initialize.
		this.serialMessageHandler.setThreadCount(l_min, l_max);
		
	}
	
	/**
	 * Every case gives its worker factory the shared generationRule and names the handler after
	 * the type. APPLICATION and unlisted types leave the handler with no worker factory.
	 */
	public void initialize(ApplicationService p_appDispatcher) {
		ContextWorkerFactory l_contextWorkerFactory;
		MetrologyWorkerFactory l_metrologyWorkerFactory;
		AlarmWorkerFactory l_alarmWorkerFactory;
		SummaryWorkerFactory l_summaryWorkerFactory;
		TimeSummaryWorkerFactory timeSummaryWorkerFactory;
		PersistenceWorkerFactory l_persistenceFactory;
		NormalizationWorkerFactory l_norWorrkerFactory;
		ServiceDispatcher l_serviceDispatcher = ServiceDispatcher.getInstance();
		
		switch(this.serviceType) 
		{
		case CONTEXT:
			l_contextWorkerFactory = new ContextWorkerFactory(p_appDispatcher, l_serviceDispatcher);
			l_contextWorkerFactory.setGenerationRule(this.generationRule);
			this.serialMessageHandler.setName("Context");
			this.serialMessageHandler.setWorkerFactory(l_contextWorkerFactory);
			break;
		case ALARM:
			l_alarmWorkerFactory = new AlarmWorkerFactory(p_appDispatcher, l_serviceDispatcher);
			l_alarmWorkerFactory.setGenerationRule(this.generationRule);
			this.serialMessageHandler.setName("Alarm");
			this.serialMessageHandler.setWorkerFactory(l_alarmWorkerFactory);
			break;
		case METROLOGY:
			l_metrologyWorkerFactory = new MetrologyWorkerFactory(p_appDispatcher, l_serviceDispatcher);
			l_metrologyWorkerFactory.setGenerationRule(this.generationRule);
			this.serialMessageHandler.setName("Metrology");
			this.serialMessageHandler.setWorkerFactory(l_metrologyWorkerFactory);
			break;
		case PERSISTENCE:
			// The persistence factory is the only one built without the ServiceDispatcher.
			l_persistenceFactory = new PersistenceWorkerFactory(p_appDispatcher);
			l_persistenceFactory.setGenerationRule(this.generationRule);
			this.serialMessageHandler.setName("Persistence");
			this.serialMessageHandler.setWorkerFactory(l_persistenceFactory);				
			break;					
		case SUMMARY:
			l_summaryWorkerFactory = new SummaryWorkerFactory(p_appDispatcher, l_serviceDispatcher);
			l_summaryWorkerFactory.setGenerationRule(generationRule);
			this.serialMessageHandler.setName("Summary");
			this.serialMessageHandler.setWorkerFactory(l_summaryWorkerFactory);
			break;
		case TIME_SUMMARY:
			timeSummaryWorkerFactory = new TimeSummaryWorkerFactory(p_appDispatcher, l_serviceDispatcher);
			timeSummaryWorkerFactory.setGenerationRule(this.generationRule);
			this.serialMessageHandler.setName("TimeSummary");
			this.serialMessageHandler.setWorkerFactory(timeSummaryWorkerFactory);	
			break;
		case NORMALIZATION:
			l_norWorrkerFactory = new NormalizationWorkerFactory(p_appDispatcher, l_serviceDispatcher);
			l_norWorrkerFactory.setGenerationRule(this.generationRule);
			this.serialMessageHandler.setName("Normalization");
			this.serialMessageHandler.setWorkerFactory(l_norWorrkerFactory);
			break;
		case APPLICATION:
			break;
		default:
			break;		
		};
	}
	
	public void startHandler() {
		if(enabled){
			// Initialized with a null configuration string, then started.
			this.serialMessageHandler.initialize(null);
			this.serialMessageHandler.start();	
		}
		else{
			Trace.writeLog(System.getProperty("MID"), "", "", "", "", "INFO", ServiceContainer.class.getSimpleName(), "startHandler", (short)10, serviceType.toString()+"'s Service Factory is disable.");
		}
	}
	
	public void putMessage(AbstractQueueItem p_item){
		if(enabled){
			this.serialMessageHandler.putMessage(p_item);
		}
		else{
			// Dropped messages are logged at ERROR level with the service type.
			Trace.writeLog(System.getProperty("MID"), "", "", "", "", "ERROR", ServiceContainer.class.getSimpleName(), "startHandler", (short)10, serviceType.toString()+"'s Service Factory is disable.");
		}
	}
	
	public String getQueueSize(){
		String l_queueSize = "";
		if(enabled){
			l_queueSize = this.serialMessageHandler.getQueueSize();
		}
		return l_queueSize;
	}
	
	public boolean isProcessQueueComplete(){
		if(enabled){
			return this.serialMessageHandler.isProcessQueueComplete();
		}
		else{
			return true;
		}
	}
	
	/**
	 * Available is the maximum minus the number created. Example: a maximum of 10 with 3 created
	 * gives "PERSISTENCE=Created=3,Available=7;".
	 */
	public String getThreadSize(){
		String l_result = "";
		if(enabled){
			StringBuilder l_sb = new StringBuilder();
			int l_curThreadSize = this.serialMessageHandler.getThreadSize();
			l_sb.append(serviceType.toString()+"=Created=");
			l_sb.append(l_curThreadSize);
			l_sb.append(",");
			l_sb.append("Available=");
			l_sb.append(this.serialMessageHandler.getThreadMaxCount()-l_curThreadSize);
			l_sb.append(";");
			l_result = l_sb.toString();
		}
		return l_result;
	}
	
	public String getThreadState(){
		String l_threadState = "";
		if(enabled){
			l_threadState = this.serialMessageHandler.getThreadState();
		}
		return l_threadState;
	}
	
	/**
	 * Returns null when disabled, so callers must handle null.
	 */
	public HashMap<String, Object> getPerformance(){
		HashMap<String, Object> performance = null;
		if(enabled){
			performance = this.serialMessageHandler.getApplicationPerformance();
		}
		return performance;
	}
	
	/**
	 * Only enabled containers refresh their generation rule.
	 */
	public void refresh(){
		if(enabled){
			generationRule.refresh("");
		}
	}
	
	public boolean isEnabled(){
		return enabled;
	}
	
	/**
	 * Unlike the other methods this skips the enabled check, and it needs the generation rule to
	 * be an AbstractServiceGenerationRule.
	 */
	public void doLastSync(String p_uniqueName){
		((AbstractServiceGenerationRule)generationRule).doLastSync(p_uniqueName);
	}

	/**
	 * Returns the generation rule's key list whether or not the container is enabled.
	 */
	public List<String> getQueueList() {
		List<String> l_result = null;
		l_result = this.generationRule.getKeyList();			
		return l_result;
	}

}
