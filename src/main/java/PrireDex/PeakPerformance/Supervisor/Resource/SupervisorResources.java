/*
 * Process-wide registry of supervisor settings and shared services: kill settings, OS and log
 * names, its own supervisor info, commander, entity providers, query manager, clock offset,
 * failover interval, names and channel configs. getInstance returns a single eager instance behind
 * a private constructor. Every field starts null or zero except performanceResource, created in
 * the constructor, and isControlBySupervisor, which starts true. Callers fill values through plain
 * setters and read them elsewhere; CyclicalWCMMonitoring, for example, reads the WCM provider,
 * clock offset and log name.
 */
package PrireDex.PeakPerformance.Supervisor.Resource;

import PrireDex.PeakPerformance.DatabaseSupport.QueryManager;
import PrireDex.PeakPerformance.Logger.Logger;
import PrireDex.PeakPerformance.Supervisor.Commander.AbstractCommander;
import PrireDex.PeakPerformance.Supervisor.Entity.Provider.FrameworkEntityProvider;
import PrireDex.PeakPerformance.Supervisor.Entity.Provider.SupervisorEntityProvider;
import PrireDex.PeakPerformance.Supervisor.Entity.Provider.WCMEntityProvider;
import PrireDex.PeakPerformance.Supervisor.Entity.SupervisorInfo;

import java.util.HashMap;

public class SupervisorResources
{
	private short killType = 0;
	private int killInterval = 0;

	private String osName = null;
	private String logName = null;

	// information of itself
	private SupervisorInfo mySupervisor = null;
	/**
	 * setMySupervisor uses this to look up the process ID.
	 */
	private AbstractCommander commander = null;

	private WCMEntityProvider wcmProvider = null;
	private SupervisorEntityProvider supervisorProvider = null;
	private CommunicationResource communicationResource = null;
	private QueryManager queryManager = null;
	private FrameworkEntityProvider frameworkEntityProvider = null;

	private long diffSystemTime = 0;
	private long failoverInterval = 0;
	private String supervisorName = null;

	private PerformanceMonitoringResource performanceResource = null;
	private String dasName = null;

	/**
	 * Created at class load, so getInstance needs no lazy check and never returns null.
	 */
	private static SupervisorResources m_instance = new SupervisorResources();

	private boolean isControlBySupervisor = true;

	private HashMap<String, String> serverChannelConfig = null;
	private HashMap<String, String> clientChannelConfig = null;

	private SupervisorResources()
	{
		performanceResource = new PerformanceMonitoringResource();
	}

	public static SupervisorResources getInstance()
	{
		return m_instance;
	}

	public SupervisorInfo getMySupervisor()
	{
		return mySupervisor;
	}

	/**
	 * setCommander must run first, because the process ID is looked up through commander with
	 * "DSUPERVISOR_NAME=" plus the name, e.g. "DSUPERVISOR_NAME=S1" for a supervisor named S1.
	 * With a null commander this throws NullPointerException after mySupervisor is already
	 * assigned; a null argument throws too.
	 */
	public void setMySupervisor(SupervisorInfo p_mySupervisor)
	{
		mySupervisor = p_mySupervisor;
		mySupervisor.setProcessID(commander.getProcessID("DSUPERVISOR_NAME="
						+ p_mySupervisor.getName()));
	}

	public AbstractCommander getCommander()
	{
		return commander;
	}

	public void setCommander(AbstractCommander p_commander)
	{
		commander = p_commander;
	}

	public WCMEntityProvider getWcmEntityProvider()
	{
		return wcmProvider;
	}

	public void setWcmProvider(WCMEntityProvider p_wcmProvider)
	{
		wcmProvider = p_wcmProvider;
	}

	public SupervisorEntityProvider getSupervisorEntityProvider()
	{
		return supervisorProvider;
	}

	public void setSupervisorProvider(SupervisorEntityProvider p_supervisorProvider)
	{
		supervisorProvider = p_supervisorProvider;
	}

	public CommunicationResource getCommunicationResource()
	{
		return communicationResource;
	}

	public void setCommunicationResource(CommunicationResource p_communicationResource)
	{
		communicationResource = p_communicationResource;
	}

	public QueryManager getQueryManager()
	{
		return queryManager;
	}

	public void setQueryManager(QueryManager p_queryManager)
	{
		queryManager = p_queryManager;
	}

	public FrameworkEntityProvider getFrameworkEntityProvider()
	{
		return frameworkEntityProvider;
	}

	public void setFrameworkProvider(FrameworkEntityProvider p_frameworkProvider)
	{
		frameworkEntityProvider = p_frameworkProvider;
	}

	public String getLogName()
	{
		return logName;
	}

	public void setLogName(String p_logName)
	{
		logName = p_logName;
	}

	public short getKillType()
	{
		return killType;
	}

	public void setKillType(short p_killType)
	{
		killType = p_killType;
	}

	/**
	 * The parameter shadows the field, hence the explicit this.
	 */
	public void setKillInterval(int killInterval)
	{
		this.killInterval = killInterval;
	}

	public int getKillInterval()
	{
		return killInterval;
	}

	public String getOsName()
	{
		return osName;
	}

	public void setOsName(String p_osName)
	{
		osName = p_osName;
	}

	/**
	 * Logs under the current logName, so messages written before setLogName carry a null log name.
	 */
	protected void writeLog(String functionName, String message, short mode)
	{
		Logger.write(logName, "SupervisorResources", functionName, message, mode);
	}

	public long getDiffSystemTime()
	{
		return diffSystemTime;
	}

	/**
	 * Offset passed to Utility.getCurrentTime to get the current time, as in
	 * CyclicalWCMMonitoring.
	 */
	public void setDiffSystemTime(long p_diffTime)
	{
		diffSystemTime = p_diffTime;
	}

	public long getFailoverInterval()
	{
		return failoverInterval;
	}

	public void setFailoverInterval(long p_failoverInterval)
	{
		failoverInterval = p_failoverInterval;
	}

	public PerformanceMonitoringResource getPerformanceResource()
	{
		return performanceResource;
	}

	/**
	 * Replacing the resource drops the one made in the constructor; callers holding the old object
	 * keep using it.
	 */
	public void setPerformanceResource(PerformanceMonitoringResource p_performanceResource)
	{
		performanceResource = p_performanceResource;
	}

	public void setSupervisorName(String p_supervisorName)
	{
		supervisorName = p_supervisorName;
	}

	public String getSupervisorName()
	{
		return supervisorName;
	}

	public String getDasName()
	{
		return dasName;
	}

	public void setDasName(String p_dasName)
	{
		dasName = p_dasName;
	}

	public boolean isControlBySupervisor()
	{
		return isControlBySupervisor;
	}

	/**
	 * Starts true; only this setter changes it.
	 */
	public void setControlBySupervisor(boolean p_isControlBySupervisor)
	{
		isControlBySupervisor = p_isControlBySupervisor;
	}

	/**
	 * Returns the stored map itself, which stays null until setServerChannelConfig is called.
	 */
	public HashMap<String, String> getServerChannelConfig()
	{
		return serverChannelConfig;
	}

	public void setServerChannelConfig(HashMap<String, String> p_serverChannelConfig)
	{
		serverChannelConfig = p_serverChannelConfig;
	}

	public HashMap<String, String> getClientChannelConfig()
	{
		return clientChannelConfig;
	}

	public void setClientChannelConfig(HashMap<String, String> p_clientChannelConfig)
	{
		clientChannelConfig = p_clientChannelConfig;
	}
}
