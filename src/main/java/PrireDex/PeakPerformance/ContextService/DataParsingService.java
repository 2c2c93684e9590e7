/*
 * Routes queue items for data parsing. System and monitor items go to the system dispatcher.
 * Workflow-revoke and model-provider refresh items go to the application dispatcher, or trigger a
 * local workflow refresh when the revoke targets "DP". All other items are split between a
 * parallel handler and a serial handler by a dispatch rule. The constructor builds both handlers
 * from configuration, and initialize must run before ordinary items are handled. Both putMessage
 * and a background polling thread call refreshWorkflow, which advances the shared deployedTime and
 * reloads the workflow and application caches.
 */
package PrireDex.PeakPerformance.ContextService;

import PrireDex.PeakPerformance.Application.IApplicationFactory;
import PrireDex.PeakPerformance.Application.IApplicationGenerationRule;
import PrireDex.PeakPerformance.Connectivity.AbstractQueueItem;
import PrireDex.PeakPerformance.DAS2.DBHandler.DAS2;
import PrireDex.PeakPerformance.DAS2.DBHandler.DBRecord;
import PrireDex.PeakPerformance.DAS2.Util.QueryParameter;
import PrireDex.PeakPerformance.DatabaseSupport.QueryManager;
import PrireDex.PeakPerformance.Exception.ConfigNotFoundException;
import PrireDex.PeakPerformance.Framework.Application.AbstractApplicationGenerationRule;
import PrireDex.PeakPerformance.Framework.Application.ApplicationDispatcher;
import PrireDex.PeakPerformance.Framework.Config.GeneralConfig;
import PrireDex.PeakPerformance.Framework.Config.PeakPerformanceConfig;
import PrireDex.PeakPerformance.Framework.IApplicationFramework;
import PrireDex.PeakPerformance.Framework.SystemDispatcher;
import PrireDex.PeakPerformance.Framework.Workflow.WorkflowManager;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.StringHandler;
import PrireDex.PeakPerformance.Utility.Thread.IGenerationRule;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataParsingService implements IApplicationFramework
{
	private final SystemDispatcher systemDispatcher;
	private final ApplicationDispatcher applicationDispatcher;
	private ParallelMessageHandler parallelMessageHandler = null;
	private LimitedThreadSerialMessageHandler serialMessageHandler = null;
	/**
	 * Set only by initialize; while it is null, putMessage drops ordinary items without handing
	 * them to either handler.
	 */
	private IDPDispatchRule dispatchRule =  null;
	/**
	 * The serial side's BufferedGenerationRule; refresh, refreshWorkflow, doLastSync and
	 * getQueueList all act on it.
	 */
	private IGenerationRule cachedApplication = null;
	private WorkflowManager workflowManager;
	/**
	 * Compared as a string against millisecond timestamps; a single space sorts before any digit,
	 * so the first database row seen always counts as newer.
	 */
	private String deployedTime = " ";
	private RefreshDataParsingService refreshDataParsingService = null;

	/**
	 * Reads SYSTEM.DATA_PARSING_SERVICE: MAX and MIN set both pools, then PARALLEL_* and SERIAL_*
	 * override one side each, so MAX=20 with SERIAL_MAX=5 gives parallel 1..20 and serial 1..5.
	 * Any exception here (missing config, bad class name, non-numeric value) is only printed, and
	 * construction continues with whatever values were read so far, possibly with a null
	 * application factory.
	 */
	public DataParsingService(SystemDispatcher p_systemDispatcher, ApplicationService p_appService, ServiceDispatcher p_serviceDispatcher, ApplicationDispatcher p_appDispatcher)
	{
		this.systemDispatcher = p_systemDispatcher;
		this.applicationDispatcher = p_appDispatcher;

		IApplicationGenerationRule l_generationRule = null;
		DPWorkerFactory l_workerFactory = null;
		IApplicationFactory l_applicationFactory = null;

		GeneralConfig l_generalConfig = null;
		int l_parallelMax = 10;
		int l_parallelMin = 1;
		int l_serialMax = 10;
		int l_serialMin = 1;

		try
		{
			l_generalConfig = PrireDex.PeakPerformance.Framework.Config.PeakPerformanceConfig.getInstance().getConfig("SYSTEM.DATA_PARSING_SERVICE");

			String m_className = l_generalConfig.getProperty("FACTORY_TYPE");

			if(m_className == null || "".equals(m_className))
				throw new ConfigNotFoundException("SYSTEM.DATA_PARSING_SERVICE.FACTORY_TYPE");

			// Reflective creation needs the configured class to have an accessible no-argument
			// constructor.
			l_applicationFactory = (IApplicationFactory)Class.forName(m_className).newInstance();

			if(l_generalConfig.getProperty("MAX") != null && !l_generalConfig.getProperty("MAX").equals(""))
				l_parallelMax = l_serialMax = Integer.parseInt(l_generalConfig.getProperty("MAX"));

			if(l_generalConfig.getProperty("MIN") != null && !l_generalConfig.getProperty("MIN").equals(""))
				l_parallelMin = l_serialMin = Integer.parseInt(l_generalConfig.getProperty("MIN"));

			if(l_generalConfig.getProperty("PARALLEL_MAX") != null && !l_generalConfig.getProperty("PARALLEL_MAX").equals(""))
				l_parallelMax  = Integer.parseInt(l_generalConfig.getProperty("PARALLEL_MAX"));

			if(l_generalConfig.getProperty("PARALLEL_MIN") != null && !l_generalConfig.getProperty("PARALLEL_MIN").equals(""))
				l_parallelMin  = Integer.parseInt(l_generalConfig.getProperty("PARALLEL_MIN"));

			if(l_generalConfig.getProperty("SERIAL_MAX") != null && !l_generalConfig.getProperty("SERIAL_MAX").equals(""))
				l_serialMax  = Integer.parseInt(l_generalConfig.getProperty("SERIAL_MAX"));

			if(l_generalConfig.getProperty("SERIAL_MIN") != null && !l_generalConfig.getProperty("SERIAL_MIN").equals(""))
				l_serialMin  = Integer.parseInt(l_generalConfig.getProperty("SERIAL_MIN"));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		// The parallel pool uses NewGenerationRule, while the serial pool below uses
		// BufferedGenerationRule; both share the same application factory.
		l_generationRule = new PrireDex.PeakPerformance.Framework.Application.NewGenerationRule(l_applicationFactory);

		l_workerFactory = new DPWorkerFactory("DP_P", p_serviceDispatcher, p_appService);
		l_workerFactory.setGenerationRule(l_generationRule);

		this.parallelMessageHandler = new ParallelMessageHandler();
		this.parallelMessageHandler.setName("DP_P");
		this.parallelMessageHandler.setThreadCount(l_parallelMin, l_parallelMax);
		this.parallelMessageHandler.setWorkerFactory(l_workerFactory);

		l_generationRule = new PrireDex.PeakPerformance.Framework.Application.BufferedGenerationRule(l_applicationFactory);

		l_workerFactory = new DPWorkerFactory("DP_S", p_serviceDispatcher, p_appService);
		l_workerFactory.setGenerationRule(l_generationRule);

		this.serialMessageHandler = new LimitedThreadSerialMessageHandler();
		this.serialMessageHandler.setName("DP_S");
		this.serialMessageHandler.setThreadCount(l_serialMin, l_serialMax);
		this.serialMessageHandler.setWorkerFactory(l_workerFactory);

		// Only the serial pool's rule is kept, so the cache operations in this class never touch
		// the parallel pool's rule.
		this.cachedApplication = l_generationRule;
	}

	@Override
	public void putMessage(AbstractQueueItem p_item)
	{
		Trace.writeLog(
				System.getProperty("MID"),
				p_item.getPid(),
				p_item.getTid(),
				p_item.getApplicationName(),
				p_item.getEqpId(),
				"FRAMEWORK TRACE",
				"DataParsingService",
				"PutMessage",
				(short) 20,
				"PASS"
				);

		String l_appName = p_item.getApplicationName();
		String l_methodName = p_item.getMethod();

		// The application-name test comes first, so an @SYSTEM or @MONITOR item goes to the system
		// dispatcher even when its method is REVOKEWORKFLOW.
		if("@SYSTEM".equals(l_appName) || "@MONITOR".equals(l_appName))
		{
			this.systemDispatcher.putMessage(p_item);
		}
		else if("REVOKEWORKFLOW".equals(l_methodName))
		{
			if("DP".equals(l_appName))
			{
				// Runs the database check on the caller's thread before putMessage returns.
				refreshWorkflow();
			}
			else
			{
				this.applicationDispatcher.putMessage(p_item);
			}
		}
		else if("REFRESH_MODEL_PROVIDER".equals(l_methodName))
		{
			this.applicationDispatcher.putMessage(p_item);
		}
		else
		{
			if(this.dispatchRule != null)
			{
				// The item's method name alone decides the pool: true sends it to the parallel
				// handler, false to the serial one.
				if(this.dispatchRule.isParallel(p_item.getMethod()))
					this.parallelMessageHandler.putMessage(p_item);
				else
					this.serialMessageHandler.putMessage(p_item);
			}
		}
	}

	/**
	 * Loads the dispatch rule class named by DATA_PARSING_SERVICE.RULE_TYPE, then initializes and
	 * starts both handlers, fetches the WorkflowManager and starts the polling thread, in that
	 * order. If the class cannot be loaded or created, the error is logged and every later step is
	 * skipped, so the handlers are not started and workflowManager stays null. Exceptions other
	 * than the three caught types propagate to the caller.
	 */
	@Override
	public void initialize(String p_config)
	{
		try
		{
			String l_className = PrireDex.PeakPerformance.Framework.Config.PeakPerformanceConfig.getInstance().getSystemConfig().get("DATA_PARSING_SERVICE.RULE_TYPE");

			this.dispatchRule = (IDPDispatchRule)Class.forName(l_className).newInstance();

			this.parallelMessageHandler.initialize(null);
			this.serialMessageHandler.initialize(null);
			this.parallelMessageHandler.start();
			this.serialMessageHandler.start();

			this.workflowManager = WorkflowManager.getInstance();

			refreshDataParsingService = new RefreshDataParsingService();
			Thread l_thread = new Thread(refreshDataParsingService);
			l_thread.setName("DP:RefreshDataParsingService");
			l_thread.start();
		}	
		catch (ClassNotFoundException cnfe)
		{
			Trace.writeLog(
					System.getProperty("MID"),
					"",
					"",
					"",
					"",
					"ERROR",
					"DataParsingService",
					"initialize",
					(short) 10,
					StringHandler.getStackTrace(cnfe)
					);
		}
		catch (InstantiationException ie)
		{
			Trace.writeLog(
					System.getProperty("MID"),
					"",
					"",
					"",
					"",
					"ERROR",
					"DataParsingService",
					"initialize",
					(short) 10,
					StringHandler.getStackTrace(ie)
					);
		}
		catch (IllegalAccessException iae)
		{
			Trace.writeLog(
					System.getProperty("MID"),
					"",
					"",
					"",
					"",
					"ERROR",
					"DataParsingService",
					"initialize",
					(short) 10,
					StringHandler.getStackTrace(iae)
					);
		}
	}

	@Override
	public String getQueueSize()
	{
		// The parallel and serial sizes are joined with no separator, parallel first.
		StringBuilder l_sb = new StringBuilder();

		l_sb.append(this.parallelMessageHandler.getQueueSize());
		l_sb.append(this.serialMessageHandler.getQueueSize());

		return l_sb.toString();
	}

	public Map<String, String> getQueueSizeMap() {
		// LinkedHashMap keeps DP_P before DP_S in iteration order.
		Map<String, String> result = new LinkedHashMap<String, String>();
		result.put("DP_P", parallelMessageHandler.getQueueSize());
		result.put("DP_S", serialMessageHandler.getQueueSize());
		return result;
	}

	@Override
	public String getThreadSize()
	{
		StringBuilder l_sb = new StringBuilder();

		int l_curThreadSize = this.parallelMessageHandler.getThreadSize();

		l_sb.append("DP_P=");
		l_sb.append("Created=");
		l_sb.append(l_curThreadSize);
		l_sb.append(",");
		l_sb.append("Available=");
		// Available is the configured maximum minus the threads created so far; with a maximum of
		// 10 and 3 created, this gives "DP_P=Created=3,Available=7;".
		l_sb.append(this.parallelMessageHandler.getThreadMaxCount() - l_curThreadSize);
		l_sb.append(";");

		l_curThreadSize = this.serialMessageHandler.getThreadSize();

		l_sb.append("DP_S=");
		l_sb.append("Created=");
		l_sb.append(l_curThreadSize);
		l_sb.append(",");
		l_sb.append("Available=");
		l_sb.append(this.serialMessageHandler.getThreadMaxCount() - l_curThreadSize);
		l_sb.append(";");

		return l_sb.toString();
	}

	public Map<String, String> getThreadSizeMap() {
		Map<String, String> result = new LinkedHashMap<String, String>();
		StringBuilder sb = new StringBuilder();
		int curThreadSize = parallelMessageHandler.getThreadSize();
		sb.append("DP_P=");
		sb.append("Created=");
		sb.append(curThreadSize);
		sb.append(",");
		sb.append("Available=");
		sb.append(parallelMessageHandler.getThreadMaxCount() - curThreadSize);
		sb.append(";");
		// Each map value still carries its "DP_P=" or "DP_S=" prefix, matching the getThreadSize
		// text for that pool.
		result.put("DP_P", sb.toString());

		sb = new StringBuilder();
		curThreadSize = serialMessageHandler.getThreadSize();
		sb.append("DP_S=");
		sb.append("Created=");
		sb.append(curThreadSize);
		sb.append(",");
		sb.append("Available=");
		sb.append(serialMessageHandler.getThreadMaxCount() - curThreadSize);
		sb.append(";");
		result.put("DP_S", sb.toString());
		return result;
	}

	public String getThreadState() {
		StringBuilder l_sb = new StringBuilder();
		l_sb.append(parallelMessageHandler.getThreadState());
		l_sb.append(serialMessageHandler.getThreadState());
		return l_sb.toString();
	}

	public Map<String, String> getThreadStateMap() {
		Map<String, String> result = new LinkedHashMap<String, String>();
		result.put("DP_P", parallelMessageHandler.getThreadState());
		result.put("DP_S", serialMessageHandler.getThreadState());
		return result;
	}

	public Map<String, Map<String, Object>> getPerformance() {
		Map<String, Map<String, Object>> result = new LinkedHashMap<String, Map<String, Object>>();
		result.put("DP_P", parallelMessageHandler.getApplicationPerformance());
		result.put("DP_S", serialMessageHandler.getApplicationPerformance());
		return result;
	}

	/**
	 * Asks the workflow manager to refresh "PeakPerformance" against the current deployedTime, and
	 * clears the application cache only if that refresh reports success. It needs workflowManager,
	 * which initialize sets.
	 */
	public void refresh()
	{
		boolean result = this.workflowManager.refreshWorkflow("DP",  "PeakPerformance", this.deployedTime);
		
		if (result) {
		    this.cachedApplication.refresh("PeakPerformance");
		}
	}

	/**
	 * Reads deployment times for application names matched with "%DP". For every row newer than
	 * deployedTime, it advances deployedTime, refreshes that workflow and clears the application
	 * cache. Because deployedTime moves forward inside the loop, a row triggers a refresh only if
	 * it is newer than every row already handled in this pass. Any exception is logged and ends
	 * the pass, and the DAS connection is always closed.
	 */
	public void refreshWorkflow()
	{
        String p_nextDeployedTime = null;
        String p_appName = "";
        String p_targetName  = "";
        DAS2 l_das = null;
        QueryParameter l_columnMap = null;
        String l_job = "CheckNewWorkflow";
        String l_deployedTime = this.deployedTime;
        
        try {
            
            l_das = new DAS2();
            l_columnMap = new QueryParameter();
            
            // The "-1" substitute only changes the time passed to the workflow manager; the
            // newer-than test below still uses this.deployedTime.
            if(l_deployedTime == null || l_deployedTime.equals("")) 
                l_deployedTime = "-1";

            String l_query = QueryManager.getInstance().getSelectDeployedTimeRuntimeCode();
            
            l_columnMap.put("application_name", "%DP");
            l_das.select(l_job, l_query, l_columnMap);
            
            while(l_das.next(l_job))
            {
                DBRecord l_record = l_das.getRecord(l_job);
                p_appName = l_record.getValue("application_name");
                // The row time becomes a decimal millisecond string, so the string comparison
                // below orders values correctly only while they have the same number of digits.
                p_nextDeployedTime = l_record.getDate("last_update_dtts").getTime() + "";

                // refresh only when the record was updated after the last known deployment
                if(p_nextDeployedTime != null && this.deployedTime.compareTo(p_nextDeployedTime) < 0)
                {
                    this.deployedTime = p_nextDeployedTime;
                    // Drops the last three characters, so "ABC_DP" becomes "ABC"; a name shorter
                    // than three characters throws and ends the pass.
                    p_targetName = p_appName.substring(0,p_appName.length()-3);
                    // workflowcache refresh 
                    this.workflowManager.refreshWorkflow("DP", p_targetName,  l_deployedTime);
                    // applicationcache refresh  
                    this.cachedApplication.refresh("PeakPerformance"); 
                    Trace.writeLog("ApplicationContainer", "refreshWorkflow" , p_targetName + " in DP was revoked." , (short) 40);
                }
            }
        } catch (Exception ex) {
            Trace.writeLog("ApplicationContainer", "refreshWorkflow", ex.toString(), (short) 10);
        } finally {
            if (l_das != null) {
                l_das.close();
            }
        }
	}

	public void refreshRule()
	{
		// Fails if called before initialize has set dispatchRule.
		this.dispatchRule.refresh();
	}

	// Checks for newly deployed DP workflows every three minutes
	private class RefreshDataParsingService implements Runnable {

		/**
		 * Checks once at startup with no initial delay and never exits. Every Throwable, including
		 * an interrupt during sleep, is logged and the loop continues, so an interrupt skips the
		 * wait and the next check runs at once.
		 */
		@Override
		public void run() {
			while(true) {
				try {
					refreshWorkflow();
					Thread.sleep(180000);
				}
				catch(Throwable e) {
					Trace.writeLog(
							System.getProperty("FID"),
							"",
							"",
							"",
							"",
							"ERROR",
							"RefreshEvenryWorkflowManager",
							"run",
							(short) 10,
							StringHandler.getStackTrace(e));
				}
			}
		}
	}

	public void doLastSync(String p_uniqueName){
		// The cast requires the serial rule to be an AbstractApplicationGenerationRule, which
		// holds for the BufferedGenerationRule built in the constructor.
		AbstractApplicationGenerationRule l_rule = (AbstractApplicationGenerationRule)this.cachedApplication;
		l_rule.doLastSync(p_uniqueName);
	}

	public List<String> getQueueList(){
		AbstractApplicationGenerationRule l_rule = (AbstractApplicationGenerationRule)this.cachedApplication;
		return l_rule.getKeyList();
	}

	public String getCachedQueueSize(){
		// Reports only the serial pool, the one that uses the buffered rule.
		return this.serialMessageHandler.getQueueSize();
	}

	public boolean isProcessQueueComplete()
	{
		// True only when both pools report their process queues complete.
		return (this.serialMessageHandler.isProcessQueueComplete() && this.parallelMessageHandler.isProcessQueueComplete());
	}
}
