/*
 * Holds the collected performance figures as strings keyed by name, along with the time of the
 * last collection and the command used to find the process id. Subclass monitors fill these values
 * and callers read them.
 */
package PrireDex.PeakPerformance.Framework;

import java.util.HashMap;

public abstract class AbstractSystemMonitor implements ISystemMonitor {
    /**
     * A key is absent until a subclass stores it, and getPerformanceData returns null for it until
     * then.
     */
    private HashMap performanceData = new HashMap();
    /**
     * Stays -1 until setCollectedTime is first called.
     */
    private long collectedTime = -1;
    private String systemCommandPID = null;

    protected void putPerformanceData(String p_key, String p_data) {
        this.performanceData.put(p_key, p_data);
    }

    // converts a size with a unit suffix (K, M, G, T) into a plain number of bytes
    protected static String convertNumber(String p_data) {
        String l_data = null;
        // p_data must be non-null and non-empty, because its last character is read outside the
        // try and an empty string throws here.
        char c = p_data.charAt(p_data.length() - 1);
        if (c >= '0' && c <= '9') {
            l_data = p_data;
        } else {
            // Example: "1.5G" becomes 1.5 × 1024³ = 1610612736, and the cast to long drops any
            // fraction, so "0.3K" becomes 307. A string ending in a digit is returned unchanged.
            // An unknown suffix or an unparsable number returns null.
            double l_rawData = 0;
            try {
                l_rawData = Double.parseDouble(p_data.substring(0, p_data.length() - 1));
                switch (c) {
                    case 'T': {
                        l_data = String.valueOf((long) (l_rawData * 1024 * 1024 * 1024 * 1024));
                    }
                        break;
                    case 't': {
                        l_data = String.valueOf((long) (l_rawData * 1024 * 1024 * 1024 * 1024));
                    }
                        break;
                    case 'G': {
                        l_data = String.valueOf((long) (l_rawData * 1024 * 1024 * 1024));
                    }
                        break;
                    case 'g': {
                        l_data = String.valueOf((long) (l_rawData * 1024 * 1024 * 1024));
                    }
                        break;
                    case 'M': {
                        l_data = String.valueOf((long) (l_rawData * 1024 * 1024));
                    }
                        break;
                    case 'm': {
                        l_data = String.valueOf((long) (l_rawData * 1024 * 1024));
                    }
                        break;
                    case 'k': {
                        l_data = String.valueOf((long) (l_rawData * 1024));
                    }
                        break;
                    case 'K': {
                        l_data = String.valueOf((long) (l_rawData * 1024));
                    }
                        break;
                }
            } catch (Exception e) {
            }
        }

        return l_data;
    }

    public String getPerformanceData(String p_key) {
        return (String) this.performanceData.get(p_key);
    }

    protected void setCollectedTime() {
        this.collectedTime = System.currentTimeMillis();
    }

    @Override
    public long getCollectedTime() {
        return this.collectedTime;
    }

    protected String getSystemCommandPID() {
        return this.systemCommandPID;
    }

    @Override
    public void setSystemCommandPID(String systemCommandPID) {
        this.systemCommandPID = systemCommandPID;
    }
}
