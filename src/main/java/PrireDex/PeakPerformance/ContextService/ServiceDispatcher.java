/*
 * Routes queue items to per-type service containers and reports on their state. One shared
 * instance holds a map from ServiceType to ServiceContainer. initialize(ApplicationService) fills
 * that map with one container per enum value and initializes each one. containerInitialize then
 * starts the handler of every container except APPLICATION, so both calls must run, in that order,
 * before messages flow. putMessage chooses a container by matching the item's application name
 * against dotted paths such as _SYSTEM.ALARM, which the nested attribute classes build. The status
 * methods read thread, queue and performance figures, either for one type or as a map over all
 * registered containers.
 */
package PrireDex.PeakPerformance.ContextService;

import PrireDex.PeakPerformance.API.RequiredContextService.ServiceType;
import PrireDex.PeakPerformance.Connectivity.AbstractQueueItem;
import PrireDex.PeakPerformance.Framework.IMessageDispatcher;
import PrireDex.PeakPerformance.Framework.ISystemManager;
import PrireDex.PeakPerformance.Trace;

import java.util.HashMap;
import java.util.Map;

/**
 * The single instance is created when the class loads. Its container map starts empty and stays
 * empty until initialize(ApplicationService) runs.
 */
public class ServiceDispatcher implements IMessageDispatcher {

	/**
	 *  Singleton Class Object
	 */
	private static ServiceDispatcher serviceDispatcher = new ServiceDispatcher();


	/**
	 * 	Service Container
	 */
	private HashMap<ServiceType, ServiceContainer> hashServiceContainers = null;

	/**
	 * Root of the attribute tree whose rendered paths are the application names putMessage
	 * recognises; for example SYSTEM.CONTEXT renders as _SYSTEM.CONTEXT.
	 */
	static final SystemAttribute SYSTEM = new SystemAttribute();

	/**
	 * 	Signleton pattern
	 */
	private ServiceDispatcher() {
		/*
		 *	Initialize
		 */
		this.hashServiceContainers = new HashMap<ServiceType, ServiceContainer>();


		// Set Default Initialize Values
		initialize(ISystemManager.FRAMEWORK_TYPE.CENTRAL);
	}

	/**
	 * Get the a value of the serviceDispatcher.
	 * @return Returns the serviceDispatcher.
	 */
	public static ServiceDispatcher getInstance() {
		// The instance is built during class initialization, so every caller receives the same
		// object and shares the same container map.
		return serviceDispatcher;
	}

	/**
	 * Initializes internal attributes.
	 * @param p_frameworkType Framework Type
	 */
	@Override
	public void initialize(ISystemManager.FRAMEWORK_TYPE p_frameworkType) {

	}

	/**
	 * Put a queue item in the MessageQueue of the service pool.
	 * @param p_item	Queue Item
	 */
	@Override
	public void putMessage(AbstractQueueItem p_item) {
		String	   l_typeName		= null;

		ServiceContainer l_container = null;

		// A null item is ignored without any log entry.
		if ( p_item != null ) {

			/*
			 *	Put Message object to Service
			 */
			l_typeName = p_item.getApplicationName();

			// ConfigAttribute.equals(String) compares against the full dotted path, so an item
			// named _SYSTEM.CONTEXT goes to the CONTEXT container, and a null name matches no
			// branch. Each branch looks up its container and forwards the item, or logs an error
			// and drops the item when no container is registered. An item whose name matches none
			// of the seven paths is neither forwarded nor logged.
			if ( SYSTEM.CONTEXT.equals(l_typeName) ) {

				// Null here means initialize(ApplicationService) has not yet registered the
				// containers.
				l_container = getService(ServiceType.CONTEXT);
				if ( l_container != null ) {
					l_container.putMessage(p_item);
				} else {
					Trace.writeLog(System.getProperty("MID"), "", "", "", "", "ERROR", "ServiceDispatcher", "putMessage", (short) 10, "The ContextServivce is null");
				}

			} else if ( SYSTEM.ALARM.equals(l_typeName)) {

				l_container = getService(ServiceType.ALARM);
				if ( l_container != null ) {
					l_container.putMessage(p_item);
				} else {
					Trace.writeLog(System.getProperty("MID"), "", "", "", "", "ERROR", "ServiceDispatcher", "putMessage", (short) 10, "The AlarmServivce is null");
				}

			} else if ( SYSTEM.PERSISTENCE.equals(l_typeName)) {

				l_container = getService(ServiceType.PERSISTENCE);
				if ( l_container != null ) {
					l_container.putMessage(p_item);
				} else {
					Trace.writeLog(System.getProperty("MID"), "", "", "", "", "ERROR", "ServiceDispatcher", "putMessage", (short) 10, "The PersistenceServivce is null");
				}

			} else if ( SYSTEM.SUMMARY.equals(l_typeName)) {

				l_container = getService(ServiceType.SUMMARY);
				if ( l_container != null ) {
					l_container.putMessage(p_item);
				} else {
					Trace.writeLog(System.getProperty("MID"), "", "", "", "", "ERROR", "ServiceDispatcher", "putMessage", (short) 10, "The SummaryServivce is null");
				}

			} else if ( SYSTEM.TIME_SUMMARY.equals(l_typeName)) {

				l_container = getService(ServiceType.TIME_SUMMARY);
				if ( l_container != null ) {
					l_container.putMessage(p_item);
				} else {
					Trace.writeLog(System.getProperty("MID"), "", "", "", "", "ERROR", "ServiceDispatcher", "putMessage", (short) 10, "The TimeSummaryServivce is null");
				}

			} else if ( SYSTEM.METROLOGY.equals(l_typeName)) {

				l_container = getService(ServiceType.METROLOGY);
				if ( l_container != null ) {
					l_container.putMessage(p_item);
				} else {
					Trace.writeLog(System.getProperty("MID"), "", "", "", "", "ERROR", "ServiceDispatcher", "putMessage", (short) 10, "The MetrologyServivce is null");
				}

			} else if ( SYSTEM.NORMALIZATION.equals(l_typeName)) {

				l_container = getService(ServiceType.NORMALIZATION);
				if ( l_container != null ) {
					l_container.putMessage(p_item);
				} else {
					Trace.writeLog(System.getProperty("MID"), "", "", "", "", "ERROR", "ServiceDispatcher", "putMessage", (short) 10, "The NormalizationService is null");
				}

			}
		}
	}


	
	/**
	 * 	Get a service container from its type
	 * @param p_serviceType
	 * @return a Service Container
	 */
	public ServiceContainer getService(ServiceType p_serviceType) {
		// Returns null for any type not in the map, which includes every type before
		// initialize(ApplicationService) runs. The callers below test for that null.
		ServiceContainer l_container = null;

		/*
		 * 	Get a ServiceContainer
		 */
		l_container = this.hashServiceContainers.get(p_serviceType);
		return l_container;
	}


	/**
	 * 	Initialize
	 * @param p_appDispatcher  an application service dispatcher
	 */
	public void initialize(ApplicationService p_appDispatcher) {
		// Builds one container per ServiceType value. Calling this again replaces every registered
		// container with a new one.
		ServiceType[]  l_serviceType	   = null;
		ServiceContainer l_serviceContainer = null;
		l_serviceType				     = ServiceType.values();

	    	/*
	    	 * 	Create a service container
	    	 */
	    	for ( int i = 0; i < l_serviceType.length; i++ ) {
				l_serviceContainer = null;

				/*
				 * 	Container
				 */
				l_serviceContainer = new ServiceContainer(l_serviceType[i]);

				/*
				 * 	Put the container
				 */
				this.hashServiceContainers.put(l_serviceType[i], l_serviceContainer);
	    	}

	    	/*
	    	 * 	Initialize service container
	    	 */
	    	for ( int i = 0; i < l_serviceType.length; i++ ) {
				// The first loop registers all containers before this loop initializes any of
				// them, so getService lookups made while a container initializes already see every
				// type.
				l_serviceContainer = this.hashServiceContainers.get(l_serviceType[i]);

				/*
				 * 	Container initialize
				 */
				l_serviceContainer.initialize(p_appDispatcher);
	    	}
	}

	/**
	 * 	Run a Container
	 */
	public void containerInitialize() {
		// Expects initialize(ApplicationService) to have run first. Each type except APPLICATION
		// is fetched from the map and its handler started; a type with no container would throw
		// NullPointerException at startHandler.
		ServiceType[]  l_serviceType	   = null;
		ServiceContainer l_serviceContainer = null;

		l_serviceType = ServiceType.values();

   		/*
		 * 	Start handler
		 */
		for ( int i = 0; i < l_serviceType.length; i++ ) {
			l_serviceContainer = this.hashServiceContainers.get(l_serviceType[i]);

				// The APPLICATION container is registered and initialized, but its handler is not
				// started here.
				if ( l_serviceType[i] != ServiceType.APPLICATION ) {
					/*
					 * 	Start the Handler
					 */
					l_serviceContainer.startHandler();
				}
		}
	}

	/**
	 * 	getThreadSize
	 * @return the thread size of the service
	 */
	public String getThreadSize(ServiceType p_serviceType) {
		// The empty string stands for both a missing container and a disabled one.
		String		   l_result			 = "";
		ServiceContainer l_serviceContainer = this.getService(p_serviceType);

		if ( (l_serviceContainer != null) && (l_serviceContainer.isEnabled()) ) {
			l_result = l_serviceContainer.getThreadSize();
		}
		return l_result;
	}

	/**
	 * 	getThreadSizeMap
	 * @return the thread size of each service
	 */
	public Map<ServiceType,Object> getThreadSizeMap() {
		
		// Unlike getThreadSize, the map versions do not check isEnabled, so disabled containers
		// are reported too. Before initialize(ApplicationService) runs, the returned map is empty.
		Map<ServiceType,Object> result = new HashMap<ServiceType,Object>();
		for (Map.Entry<ServiceType, ServiceContainer> tempService : this.hashServiceContainers.entrySet()) {			
			if ( tempService.getValue() != null ) {
				result.put(tempService.getKey(), tempService.getValue().getThreadSize());
			}
		}
		return result;
	}
	
	/**
	 * 	getQueueSize
	 * @return a Queue Size
	 */
	public String getQueueSize(ServiceType p_serviceType) {
		// Same rule as getThreadSize: an empty string for a missing or disabled container.
		String		   l_result			 = "";
		ServiceContainer l_serviceContainer = this.getService(p_serviceType);

		if ( (l_serviceContainer != null) && (l_serviceContainer.isEnabled()) ) {
			l_result = l_serviceContainer.getQueueSize();
		}
		return l_result;
	}


	public Map<ServiceType,Object> getQueueSizeMap() {
		
		// Keyed by type, with one entry per registered container, disabled ones included.
		Map<ServiceType,Object> result = new HashMap<ServiceType,Object>();
		for (Map.Entry<ServiceType, ServiceContainer> tempService : this.hashServiceContainers.entrySet()) {			
			if ( tempService.getValue() != null ) {
				result.put(tempService.getKey(), tempService.getValue().getQueueSize());
			}
		}
		return result;
	}
	
	
	/**
	 * 	isProcessQueueComplete
	 * @return a status(true) of Queue complete
	 */
	public boolean isProcessQueueComplete(ServiceType serviceType) {
		// False covers a missing container, a disabled container and a queue that is not yet
		// complete.
		boolean		       result		   = false;
		ServiceContainer l_serviceContainer = this.getService(serviceType);

		if ( (l_serviceContainer != null) && (l_serviceContainer.isEnabled()) ) {
			result = l_serviceContainer.isProcessQueueComplete();
		}
		return result;
	}

	/**
	 *  getThreadState
	 * @return a Thread State
	 */  
	public String getThreadState(ServiceType p_serviceType) {
		String		   l_result			 = "";
		ServiceContainer l_serviceContainer = this.getService(p_serviceType);

		if ( (l_serviceContainer != null) && (l_serviceContainer.isEnabled()) ) {
			l_result = l_serviceContainer.getThreadState();
		}
		return l_result;
	}

	public Map<ServiceType,Object> getThreadStateMap() {		
		// Thread state for every registered container, without the enabled check that
		// getThreadState applies.
		Map<ServiceType,Object> result = new HashMap<ServiceType,Object>();		
		for (Map.Entry<ServiceType, ServiceContainer> tempService : this.hashServiceContainers.entrySet()) {
			if ( tempService.getValue() != null ) {
				result.put(tempService.getKey(), tempService.getValue().getThreadState());
			}
		}
		return result;
	}
	
	/**
	 *  getPerformance
	 * @return a Peformance
	 */  
	public Map<ServiceType,Object> getPerformance() {
		
		// Collects each registered container's performance value keyed by its type, disabled
		// containers included.
		Map<ServiceType,Object> result = new HashMap<ServiceType,Object>();
		for (Map.Entry<ServiceType, ServiceContainer> tempService : this.hashServiceContainers.entrySet()) {			
			if ( tempService.getValue() != null ) {
				result.put(tempService.getKey(), tempService.getValue().getPerformance());
			}
		}
		return result;
	}

	/**
	 * 	refresh
	 */ 
	public void refresh(ServiceType p_serviceType) {
		// A missing or disabled container is skipped without notice.
		ServiceContainer l_serviceContainer = this.getService(p_serviceType);

		if ( (l_serviceContainer != null) && (l_serviceContainer.isEnabled()) ) {
			l_serviceContainer.refresh();
		}
	}
	
	/**
	 * Root node named _SYSTEM, with one child per public field. The private constructor makes
	 * SYSTEM the one instance this class creates.
	 */
	public static class SystemAttribute extends ConfigAttribute {

		private SystemAttribute() {
			super("_SYSTEM");
		}

		/**
		 * Each child receives this root as its parent, so ALARM renders as _SYSTEM.ALARM and
		 * TIME_SUMMARY renders as _SYSTEM.TIME_SUMMARY.
		 */
		public final AlarmAttribute ALARM = new AlarmAttribute(this);
		public final ContextAttribute CONTEXT = new ContextAttribute(this);
		public final PersistenceAttribute PERSISTENCE = new PersistenceAttribute(this);
		public final SummaryAttribute SUMMARY = new SummaryAttribute(this);
		public final MetrologyAttribute METROLOGY = new MetrologyAttribute(this);
		public final TimeSummaryAttribute TIME_SUMMARY = new TimeSummaryAttribute(this);
		public final NormalizationAttribute NORMALIZATION = new NormalizationAttribute(this);

		public static class AlarmAttribute extends ConfigAttribute {

			private AlarmAttribute(ConfigAttribute p_parent) {
				super("ALARM", p_parent);
			}

		}

		public static class ContextAttribute extends ConfigAttribute {

			private ContextAttribute(ConfigAttribute p_parent) {
				super("CONTEXT", p_parent);
			}

		}
		
		public static class PersistenceAttribute extends ConfigAttribute {

			private PersistenceAttribute(ConfigAttribute p_parent) {
				super("PERSISTENCE", p_parent);
			}

		}
		
		public static class MetrologyAttribute extends ConfigAttribute {

			private MetrologyAttribute(ConfigAttribute p_parent) {
				super("METROLOGY", p_parent);
			}

		}
		
		public static class SummaryAttribute extends ConfigAttribute {

			private SummaryAttribute(ConfigAttribute p_parent) {
				super("SUMMARY", p_parent);
			}

		}
		
		public static class TimeSummaryAttribute extends ConfigAttribute {

			private TimeSummaryAttribute(ConfigAttribute parent) {
				super("TIME_SUMMARY", parent);
			}

		}
		
		public static class NormalizationAttribute extends ConfigAttribute {

			private NormalizationAttribute(ConfigAttribute p_parent) {
				super("NORMALIZATION", p_parent);
			}

		}

	}
	
	/**
	 * A named node with an optional parent; a chain of parents renders as the dot-joined names
	 * from the root down.
	 */
	public static class ConfigAttribute {

		private ConfigAttribute(String p_name) {
			this.name = p_name;
			this.parent = null;
		}

		@Override
		public String toString() {
			// For TIME_SUMMARY, the parent first writes _SYSTEM into the buffer, then
			// .TIME_SUMMARY is appended, giving _SYSTEM.TIME_SUMMARY. A root node returns its own
			// name with no dot.
			StringBuffer l_buffer;

			if ( this.parent == null ) {
				return this.name;
			} else {
				l_buffer = new StringBuffer();

				this.parent.toString(l_buffer);

				l_buffer.append(".");
				l_buffer.append(this.name);

				return l_buffer.toString();
			}
		}

		/**
		 * Recursive helper that appends ancestors before the node's own name, so a chain of any
		 * depth comes out root first, for example A.B.C.
		 */
		private void toString(StringBuffer p_buffer) {
			if ( this.parent == null ) {
				p_buffer.append(this.name);
			} else {
				this.parent.toString(p_buffer);

				p_buffer.append(".");
				p_buffer.append(this.name);
			}
		}

		/**
		 * This overloads Object.equals rather than overriding it, so it applies only when the
		 * argument's static type is String. It compares the full path, not the bare name, so
		 * CONTEXT.equals("CONTEXT") is false.
		 */
		public boolean equals(String p_string) {
			return this.toString().equals(p_string);

		}


		private final String name;

		private final ConfigAttribute parent;


		/**
		 * Constructor for child nodes; the root constructor above leaves parent null.
		 */
		private ConfigAttribute(String p_name, ConfigAttribute p_parent) {
			this.name = p_name;
			this.parent = p_parent;
		}

	}

}
