/*
 * Contract for entity providers: load entities, look one up by key, expose local and remote map
 * views, and push updates to memory or the database.
 */
package PrireDex.PeakPerformance.Supervisor.Entity.Provider;

import java.util.HashMap;

public interface IEntityProvider 
{
	/**
	 * Joins framework ID and member ID into one map key, for example "FW01/M1".
	 */
	public static final String DELEMETER_FRAMEWORK_MEMBERID = "/";

	public abstract void initialize() throws Exception;
	
	public abstract Object getSingleInfo(String key);
	
	public abstract <K,V> HashMap<K, V> getLocalInfoMap();
	
	public abstract <K,V> HashMap<K, V> getRemoteInfoMap();
	
	public abstract void refreshLocal();
	
	public abstract void refreshRemote();
	
	public abstract void update(Object target, boolean reflectdb);
	
	public abstract void updateDB(Object target, short type);

	
}
