/*
 * Caches one application instance per combination of unique name, workflow model type and model
 * name, creating and initializing it on first request. Callers then use refresh to flag
 * applications of a reloaded model as revoked, validate to drop entries that report themselves
 * invalid, and the sync and key-list calls. All writes to the buffer map and most reads happen
 * under lockObject; validate and getCachedPoolSize read it without that lock.
 */
package PrireDex.PeakPerformance.Framework.Application;

import PrireDex.PeakPerformance.Application.AbstractPeakPerformanceApplication;
import PrireDex.PeakPerformance.Application.IApplicationFactory;
import PrireDex.PeakPerformance.Application.IPeakPerformanceApplication;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.StringHandler;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BufferedGenerationRule extends AbstractApplicationGenerationRule {
    private Object lockObject = new Object();
    private HashMap<String, IPeakPerformanceApplication> buffer = new HashMap<String, IPeakPerformanceApplication>();

    public BufferedGenerationRule(IApplicationFactory fractory) {
        super(fractory);
    }

    /**
     * Uses double-checked locking: a locked lookup first, then creation under the lock only if the
     * key is still absent, so two threads asking for the same key share one instance.
     * Initialization then runs under the instance's own monitor rather than the buffer lock, so
     * requests for other keys are not blocked while one application initializes.
     */
    public IPeakPerformanceApplication getApplication(String p_key, String p_workflowModelType, String p_workflowModelName) {
    	p_key = StringHandler.replaceNull(p_key, "");
    	
    	IPeakPerformanceApplication l_result = null;

        // cache key: unique name, model type and model name joined by DEL characters
        String l_key = p_key + "\u007f" + p_workflowModelType + "\u007f" + p_workflowModelName;
        synchronized(lockObject) {
            l_result = buffer.get(l_key);
        }

        if(l_result == null) {
            synchronized(lockObject) {
                l_result = buffer.get(l_key);

                if(l_result == null) {
                    l_result = (IPeakPerformanceApplication)createApplication(p_workflowModelType, p_workflowModelName);
                    l_result.setApplicationFactory(getApplicationFactory());
                    l_result.setUniqueName(p_key);
                    buffer.put(l_key, l_result);
                }
            }
        }

        synchronized(l_result) {
            if(!l_result.isInitialized()) {
                l_result.initialize();
            }
        }

        return l_result;
    }


	public AbstractPeakPerformanceApplication getApplication(String p_workflowModelType, String p_workflowModelName) {
		return null;
	}

    /**
     * Revoked applications stay in the buffer and getApplication keeps returning them; only
     * validate removes entries.
     */
    public void refresh(String p_target) {
        if(p_target != null) {
            synchronized(lockObject) {
                for(IPeakPerformanceApplication l_application :buffer.values()) {
                    if(p_target.equals(l_application.getModelName())) {
                        l_application.setRevoke(true);
                    }
                }
            }
        }
    }
    
    /**
     * Read without the lock, so the count can be momentarily stale.
     */
    public int getCachedPoolSize() {
        return buffer.size();
    }
    
    public void validate() {
        String[] l_keyList = new String[0];
        
        // the buffer is read without the lock, so a concurrent change is retried
        for(int i = 0; i<10; i++) {
            try{
                l_keyList = buffer.keySet().toArray(l_keyList);
                break;
            } catch(Exception ex){
                continue;
            }
        }
        if(l_keyList == null){
            Trace.writeLog(System.getProperty("FID"), "", "", getApplicationFactory().getName(), "", "INFO", "BufferedGenerationRule", "validate", (short) 10, "");
            return;
        } 
        
        // Each key is looked up again, so an entry removed since the snapshot comes back null and
        // is skipped.
        for(String l_key:l_keyList){
            IPeakPerformanceApplication l_application = null;
            
            for(int i = 0; i< 3; i++) {
                try{
                    l_application = buffer.get(l_key);
                    break;
                }catch(Exception ex){
                    continue;
                }
            }
            // Only entries whose isValid returns false are removed, under the lock; the next
            // getApplication for that key then builds a fresh instance.
            if(l_application != null && !l_application.isValid()){
                synchronized(lockObject) { 
                    buffer.remove(l_key);
                }
            }
        }
    }    
    
    
    /**
     * p_uniqueId is compared with each application's model name, so every cached instance of that
     * model receives the data.
     */
    public void setSyncData(String p_uniqueId, String p_data)
    {
        if(p_uniqueId != null) {
            synchronized(lockObject) {
                for(IPeakPerformanceApplication l_application :buffer.values()) {
                    if(p_uniqueId.equals(l_application.getModelName())) {
                        l_application.setSyncData(p_data);
                    }
                }
            }
        }
    }
    
    public void doLastSync(String p_uniqueName)
    {
        if(p_uniqueName != null) {
            synchronized(lockObject) {
                for(Map.Entry<String, IPeakPerformanceApplication> l_entry :buffer.entrySet()) {
                    IPeakPerformanceApplication l_application = l_entry.getValue();
                    if(l_application != null && l_entry.getKey().startsWith(p_uniqueName + "\u007f")) {
                        l_application.doLastSync();
                    }
                }
            }
        }
    }


	/**
	 * A copy is taken under the lock so callers can iterate it while the buffer keeps changing.
	 */
	public List<String> getKeyList() {
		List<String> l_result = new LinkedList<String>();

        synchronized(lockObject) {
			l_result.addAll(buffer.keySet());
        }
          
		return l_result;
	}
}
