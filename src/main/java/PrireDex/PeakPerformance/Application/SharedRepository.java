/*
 * Process-wide key-value store backed by one Hashtable, so each call is synchronized on its own;
 * null keys or values throw NullPointerException.
 */
package PrireDex.PeakPerformance.Application;

import java.util.Hashtable;

public class SharedRepository {
    public static SharedRepository repository = new SharedRepository();

    public static SharedRepository getInstance() {
        return repository;
    }

    private Hashtable hash = null;

    private SharedRepository() {
        this.hash = new Hashtable();
    }

    public Object getData(Object p_key) {
        return hash.get(p_key);
    }

    public void setData(Object p_key, Object p_value) {
        this.hash.put(p_key, p_value);
    }

    /**
     * Writes to the same table as the Object overload; it only decides which overload a String
     * argument selects.
     */
    public void setData(Object p_key, String p_value) {
        this.hash.put(p_key, p_value);
    }

    public Object remove(Object p_key) {
        return this.hash.remove(p_key);
    }

    public boolean contains(Object p_key) {
        return this.hash.containsKey(p_key);
    }
}
