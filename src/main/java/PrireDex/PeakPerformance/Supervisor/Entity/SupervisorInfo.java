/*
 * Holds one supervisor's identity and tuning values, most of them derived from a GeneralConfig
 * tree. A caller first hands over the root config with setSupervisorConfiguration, which also
 * caches the LOGGER child. It then calls initialize to read the supervisor section, parse each
 * interval and flag, and derive failoverInterval. Missing, malformed or non-positive values fall
 * back to defaults, and until initialize runs every field keeps its declared default, with
 * failoverInterval at zero.
 */
package PrireDex.PeakPerformance.Supervisor.Entity;

import PrireDex.PeakPerformance.Exception.ConfigNotFoundException;
import PrireDex.PeakPerformance.Framework.Config.GeneralConfig;

import java.util.ArrayList;

/**
 * Supervisor의 환경 정보 Entity 
 * 
 * 
 */
public class SupervisorInfo 
{
	private String	rawID = null;
	private String ipAddress = null;
	private String name = null;
	private String processID = null;
	private String processClassInfo = null;
	private GeneralConfig loggerConfig = null;
	
	/**
	 * Stays null until set; the getter hands back this same list reference.
	 */
	private ArrayList<String> frameworkLinkList = null;
	
	//unit (second)
	private long ppmonInterval = 20;
	
	//unit (second)
	private long addInterval = 5;
	
	//unit (second)
	private long failoverInterval = 0;
	
	private boolean	received = false;
	
	/**
	 * Root config given to setSupervisorConfiguration; initialize, getConfigProperty and
	 * getConfiguration all dereference it.
	 */
	private GeneralConfig configurations = null;
	
	/**
	 * Set only by initialize, and only to true, when DB_DOWN_KILL or MSG_DOWN_KILL is t or y.
	 */
	private boolean dbDownKill = false;
	private boolean msgDownKill = false;
	
	private boolean isHistoryPurge = false;
	private long historyPurgeCount = 1000;
	private int historyMaintenaceDay = 90;
	
	//default One Hour
	private long takeoverInterval = 3600;
	
	//default 30sec
	private long completeTakeoverInterval = 30;
	
	/**
	 * Property names that initialize reads from the supervisor subsection.
	 */
	public static String KEY_PPMON_INTERVAL = "PPMON_INTERVAL";
	public static String KEY_ADD_INTERVAL = "ADD_INTERVAL";
	public static String KEY_MSG_DOWN_KILL = "MSG_DOWN_KILL";
	public static String KEY_DB_DOWN_KILL = "DB_DOWN_KILL";
	public static String KEY_HISTORY_PURGE_YN = "HISTORY_PURGE_YN";
	public static String KEY_HISTORY_PURGE_COUNT = "HISTORY_PURGE_COUNT";
	public static String KEY_HISTORY_MAINTENANCE_DAY = "HISTORY_MAINTENANCE_DAY";
	public static String KEY_TAKEOVER_INTERVAL = "TAKEOVER_INTERVAL";
	public static String KEY_COMPLETE_TAKEOVER_INTERVAL ="COMPLETE_TAKEOVER_INTERVAL";
	
	public SupervisorInfo()
	{
	}
	
	/**
	 * setSupervisorConfiguration must be called first, because configurations is dereferenced
	 * immediately.
	 */
	public void initialize()
	{
		GeneralConfig l_supevisorConfig = null;
		
		// When the root is itself named FAILOVER, its SUPERVISOR child is used directly; any other
		// root is looked up under FAILOVER.SUPERVISOR.
		if(configurations.getName().equals("FAILOVER"))
			l_supevisorConfig = configurations.getConfig("SUPERVISOR");
		else
			l_supevisorConfig = configurations.getConfig("FAILOVER.SUPERVISOR");
		
		if(l_supevisorConfig == null)
			new ConfigNotFoundException("FAILOVER.SUPERVISOR").printStackTrace();
		
		
		String l_ppmonInterval = l_supevisorConfig.getProperty(KEY_PPMON_INTERVAL);
		String l_addInterval = l_supevisorConfig.getProperty(KEY_ADD_INTERVAL);
		String l_dbDownKill = l_supevisorConfig.getProperty(KEY_DB_DOWN_KILL);
		String l_msg_DownKill = l_supevisorConfig.getProperty(KEY_MSG_DOWN_KILL);
		String l_historyPurge = l_supevisorConfig.getProperty(KEY_HISTORY_PURGE_YN);
		String l_historyPurgeCount = l_supevisorConfig.getProperty(KEY_HISTORY_PURGE_COUNT);
		String l_historyMaintenaceDay = l_supevisorConfig.getProperty(KEY_HISTORY_MAINTENANCE_DAY);
		String l_takeoverInterval = l_supevisorConfig.getProperty(KEY_TAKEOVER_INTERVAL);
		String l_completeTakeoverInterval = l_supevisorConfig.getProperty(KEY_COMPLETE_TAKEOVER_INTERVAL);
		
		// A missing or non-numeric value makes parseInt throw, and the exception is swallowed, so
		// the field keeps its prior value; the next line turns zero or negatives into 20. For
		// example, "0" or "-5" gives 20, and "abc" keeps 20 on a first call.
		try	{	this.ppmonInterval = Integer.parseInt(l_ppmonInterval);	} catch (Exception e) {}
		if(this.ppmonInterval <= 0)	this.ppmonInterval = 20;
		
		// After both are settled, failoverInterval becomes ppmonInterval*2 + addInterval. With
		// defaults 20 and 5 this is 45 seconds; with PPMON_INTERVAL=30 and ADD_INTERVAL unset it
		// is 65.
		try	{	this.addInterval = Integer.parseInt(l_addInterval);	} catch (Exception e) {}
		if(this.addInterval <= 0)	this.addInterval = 5;
		
		//ppmonInterval*2+addInterval unit (second)
		this.failoverInterval = this.ppmonInterval*2 + this.addInterval;
		
		// Only t or y in any case sets a flag; anything else, null included, leaves it unchanged
		// rather than resetting it to false.
		if("t".equalsIgnoreCase(l_dbDownKill) || "y".equalsIgnoreCase(l_dbDownKill))
			this.dbDownKill = true;
		
		if("t".equalsIgnoreCase(l_msg_DownKill) || "y".equalsIgnoreCase(l_msg_DownKill))
			this.msgDownKill = true;
		
		if("t".equalsIgnoreCase(l_historyPurge) || "y".equalsIgnoreCase(l_historyPurge))
			this.isHistoryPurge = true;
		// Parsed as a long with the same swallow-then-fallback pattern, defaulting to 1000; the
		// day count below is an int defaulting to 90.
		try	{	this.historyPurgeCount = Long.parseLong(l_historyPurgeCount);	} catch (Exception e) {}
		if(this.historyPurgeCount <= 0)	this.historyPurgeCount = 1000;
		
		try	{	this.historyMaintenaceDay = Integer.parseInt(l_historyMaintenaceDay);	} catch (Exception e) {}
		if(this.historyMaintenaceDay <= 0)	this.historyMaintenaceDay = 90;
		
		// Both takeover intervals are in seconds and default to 3600 and 30 when missing or not
		// positive.
		try	{	this.takeoverInterval = Long.parseLong(l_takeoverInterval);	} catch (Exception e) {}
		if(this.takeoverInterval <= 0)	this.takeoverInterval = 3600;
		
		
		try	{	this.completeTakeoverInterval = Long.parseLong(l_completeTakeoverInterval);	} catch (Exception e) {}
		if(this.completeTakeoverInterval <= 0)	this.completeTakeoverInterval = 30;
	}

	public String getRawID() {
		return rawID;
	}

	public void setRawID(String p_rawID) {
		this.rawID = p_rawID;
	}

	public String getName() {
		return name;
	}

	public void setName(String p_name) {
		this.name = p_name;
	}

	public String getProcessID() {
		return processID;
	}

	public void setProcessID(String p_processID) {
		this.processID = p_processID;
	}

	public String getProcessClassInfo() {
		return processClassInfo;
	}

	public void setProcessClassInfo(String p_processClassInfo) {
		this.processClassInfo = p_processClassInfo;
	}

	public ArrayList<String> getFrameworkLinkList()
	{
		return frameworkLinkList;
	}
	public void setFrameworkLinkList(ArrayList<String> p_frameworkLinkList)
	{
		this.frameworkLinkList = p_frameworkLinkList;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String p_ipAddress) {
		this.ipAddress = p_ipAddress;
	}

	/**
	 * Zero before initialize; afterwards it is at least 3 seconds, since both inputs are forced to
	 * be at least 1.
	 */
	public long getFailoverInterval()
	{
		return failoverInterval;
	}

	public boolean getDBDownKill()
	{
		return dbDownKill;
	}

	public boolean getMSGDownKill()
	{
		return msgDownKill;
	}

	public boolean isReceived() {
		return received;
	}

	public void setReceived(boolean p_received) {
		this.received = p_received;
	}

	/**
	 * p_supervisorConfigs must not be null, because its LOGGER child is fetched right away.
	 */
	public void setSupervisorConfiguration(GeneralConfig p_supervisorConfigs) 
	{
		this.configurations = p_supervisorConfigs;
		this.loggerConfig = p_supervisorConfigs.getConfig("LOGGER");
		
	}
	
	/**
	 * Reads from the root config, not from the supervisor subsection that initialize uses.
	 */
	public String getConfigProperty(String p_key)
	{
		return this.configurations.getProperty(p_key);
	}

	public GeneralConfig getConfiguration(String p_key) {
		return this.configurations.getConfig(p_key);
	}

	public GeneralConfig getSupervisorConfigurations() {
		return configurations;
	}

	public boolean isHistoryPurge() {
		return isHistoryPurge;
	}

	public long getHistoryPurgeCount() {
		return historyPurgeCount;
	}

	public int getHistoryMaintenaceDay() {
		return historyMaintenaceDay;
	}

	public long getTakeoverInterval() {
		return takeoverInterval;
	}

	public long getPpmonInterval()
	{
		return ppmonInterval;
	}
	public long getAddInterval()
	{
		return addInterval;
	}

	public GeneralConfig getLoggerConfig()
	{
		return loggerConfig;
	}

	public long getCompleteTakeoverInterval() {
		return completeTakeoverInterval;
	}
}
