/*
 * Process-wide store for sync payloads, keyed first by application name and then by a unique id;
 * text and byte payloads share the same inner table. Reads remove the entry, so each stored value
 * can be fetched once, and a second read for the same key returns null until the value is set
 * again.
 */
package PrireDex.PeakPerformance.Application;

import java.util.Hashtable;

public class ClusteringRepository {
    private static ClusteringRepository clusteringRepository = new ClusteringRepository();

    public static ClusteringRepository getInstance() {
        return clusteringRepository;
    }

    /**
     * Hashtable rejects null keys and values, so a null name, id or payload throws
     * NullPointerException.
     */
    private Hashtable<String, Hashtable<String, Object>> hash = null;

    private ClusteringRepository() {
        this.hash = new Hashtable<String, Hashtable<String, Object>>();
    }

    public String getSyncData(String p_appName, String p_uniqueId) {
        String l_data = null;
        Hashtable<String, Object> applications = null;

        applications = this.hash.get(p_appName);
        // Reading a byte payload through this method throws ClassCastException, because both kinds
        // share one inner table.
        if (applications != null)
            l_data = (String) applications.remove(p_uniqueId);

        return l_data;
    }

    public void setSyncData(String p_appName, String p_uniqueId, String p_data) {
        Hashtable<String, Object> applications = null;

        applications = this.hash.get(p_appName);
        // The inner table is created on the first write for an application name; a later write
        // under an existing id replaces the earlier payload.
        if (applications == null) {
            applications = new Hashtable<String, Object>();
            this.hash.put(p_appName, applications);
            applications = this.hash.get(p_appName);
        }

        applications.put(p_uniqueId, p_data);
    }

    public byte[] getSyncByteData(String p_appName, String p_uniqueId) {
        byte[] l_data = null;
        Hashtable<String, Object> applications = null;

        applications = this.hash.get(p_appName);

        if (applications != null) {
            // The cast fails the other way round when a text payload is stored under this id.
            l_data = (byte[]) (byte[]) applications.remove(p_uniqueId);
        }

        return l_data;
    }

    public void setSyncByteData(String p_appName, String p_uniqueId, byte[] p_byteData) {
        Hashtable<String, Object> applications = null;

        applications = this.hash.get(p_appName);
        if (applications == null) {
            applications = new Hashtable<String, Object>();
            this.hash.put(p_appName, applications);
            applications = (Hashtable<String, Object>) this.hash.get(p_appName);
        }

        applications.put(p_uniqueId, p_byteData);
    }
}
