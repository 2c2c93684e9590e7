/*
 * Holds supervisor settings as a string-to-string map, with public key-name constants matching
 * those in SupervisorInfo. Values are read, written and tested through the map, and the whole map
 * can be swapped out.
 */
package PrireDex.PeakPerformance.Supervisor.Entity;

import java.util.HashMap;

/**
 * Supervisor의 환경정보 Entity 
 *    
 * 
 */
public class ConfigurationInfo 
{

	public static String KEY_PPMON_INTERVAL = "PPMON_INTERVAL";
	public static String KEY_ADD_INTERVAL = "ADD_INTERVAL";
	public static String KEY_MSG_DOWN_KILL = "MSG_DOWN_KILL";
	public static String KEY_DB_DOWN_KILL = "DB_DOWN_KILL";
	public static String KEY_HISTORY_PURGE_YN = "HISTORY_PURGE_YN";
	public static String KEY_HISTORY_PURGE_COUNT = "HISTORY_PURGE_COUNT";
	public static String KEY_HISTORY_MAINTENANCE_DAY = "HISTORY_MAINTENANCE_DAY";
	public static String KEY_TAKEOVER_INTERVAL = "TAKEOVER_INTERVAL";
	public static String KEY_COMPLETE_TAKEOVER_INTERVAL ="COMPLETE_TAKEOVER_INTERVAL";
	

	private HashMap<String, String> configMap = new HashMap<String, String>(); 
	
	public String getPropertyValue(String p_name) 
	{
		// Returns null for an absent key, and also for a key mapped to null; existConfig tells
		// these two cases apart.
		if(this.configMap.containsKey(p_name)) return this.configMap.get(p_name);
		else return null;
	}
	
	public void setPropertyValue(String p_name, String p_value)
	{
		this.configMap.put(p_name, p_value);
	}

	public boolean existConfig(String p_name)
	{
		return this.configMap.containsKey(p_name);
	}
	
	public HashMap<String, String> getConfigMap() {
		return configMap;
	}

	public void setConfigMap(HashMap<String, String> p_configMap) {
		// Stores the given map by reference, so later changes through either reference are shared.
		this.configMap = p_configMap;
	}
}
