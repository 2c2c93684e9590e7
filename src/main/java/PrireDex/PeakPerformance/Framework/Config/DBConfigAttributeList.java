/*
 * Loads (framework id, item name) pairs from the database and answers whether an application name
 * is configured, ignoring case. One shared instance is created lazily under a class lock, and its
 * constructor fills the map from a query. isApplicationName checks the cached map first. On a
 * miss, when auto-target is enabled, it reloads the rows into a fresh map, swaps it in and checks
 * again. Each load opens a DAS2 connection from the system DAS name, runs the application-list
 * query from QueryManager and closes the connection in a finally block.
 */
package PrireDex.PeakPerformance.Framework.Config;

import PrireDex.PeakPerformance.DAS2.DBHandler.DAS2;
import PrireDex.PeakPerformance.DAS2.DBHandler.DBRecord;
import PrireDex.PeakPerformance.DAS2.Util.QueryParameter;
import PrireDex.PeakPerformance.DatabaseSupport.QueryManager;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.StringHandler;

import java.util.HashMap;

/**
 * Caches the list of configured applications read from the database.
 */
public class DBConfigAttributeList {
    private static DBConfigAttributeList configAttList = null;
    /**
     * Keys are the row positions as strings, "0", "1" and so on, in query order, and each value is
     * {framework_id, item_name}. hasApplicationName depends on these keys being contiguous from
     * "0". The field is volatile so that a map swapped in by refreshConfigApplications is seen by
     * other threads.
     */
    private volatile HashMap<String, String[]> configApplications = null;

    /**
     * Singleton binded
     */
    private DBConfigAttributeList() {
        initialize();
    }

    public static DBConfigAttributeList getInstance() {
        if (configAttList == null) {
            synchronized (DBConfigAttributeList.class) {
                if (configAttList == null) {
                    configAttList = new DBConfigAttributeList();
                }
            }
        }
        return configAttList;
    }

    private void initialize() {
    	DAS2 l_das = null;
        String[] l_fidAppSet = null;
        int l_index = 0;

        String l_dasName = PeakPerformanceConfig.getInstance().getSystemConfig().getDasName();
        String l_query = QueryManager.getInstance().getSelectAppListConfig();
        String l_job = "QUERY_APP_LIST";
        QueryParameter l_columnMap = new QueryParameter();

        // Assigned before the query runs. A failed load therefore leaves an empty or partly filled
        // map rather than null, and hasApplicationName uses the field without a null check.
        configApplications = new HashMap<String, String[]>();

        try {
        	l_das = new DAS2(l_dasName);

            l_das.select(l_job, l_query, l_columnMap);

            while (l_das.next(l_job)) {
            	DBRecord l_record = l_das.getRecord(l_job);

                l_fidAppSet = new String[2];
                l_fidAppSet[0] = l_record.getValue("framework_id");
                l_fidAppSet[1] = l_record.getValue("item_name");

                // The key is the running row count, so the third row read is stored under "2".
                configApplications.put(String.valueOf(l_index), l_fidAppSet);

                l_index++;
            }
        } catch (Exception e) {
            Trace.writeLog(this.getClass().getSimpleName(), "initialize", StringHandler.getStackTrace(e), (short) 10);
            // The finally block still runs after this return and closes the connection.
            return;
        } finally {
            if (l_das != null) {
                l_das.close();
                l_das = null;
            }
        }
    }

    public boolean isApplicationName(String p_appName) {

        boolean l_result = false;

        l_result = hasApplicationName(p_appName);

        // A reload happens only when the name is missing and auto-target is on, so a name that is
        // found costs no database call.
        if (!l_result && PeakPerformanceConfig.getInstance().isAutoTarget()) {
            refreshConfigApplications();
        }

        // Checks again against whichever map is current; when no reload ran, this repeats the
        // first lookup.
        l_result = hasApplicationName(p_appName);

        return l_result;
    }

    private boolean hasApplicationName(String p_appName) {
        String[] l_fidAppSet = null;
        boolean l_isAppName = false;
        // Reads the volatile field once, so the size and every lookup below use the same map even
        // if a reload swaps the field during the scan.
        HashMap<String, String[]> l_apps = this.configApplications;
        int l_hashSize = l_apps.size();

        // Walks keys "0" through size-1. For example, a three-entry map is probed with "0", "1"
        // and "2", stopping at the first match.
        for (int l_keyIndex = 0; l_keyIndex < l_hashSize; l_keyIndex++) {
            l_fidAppSet = l_apps.get(String.valueOf(l_keyIndex));

            if (l_fidAppSet[1].equalsIgnoreCase(p_appName)) {
                l_isAppName = true;
                break;
            }
        }

        return l_isAppName;
    }

    private void refreshConfigApplications() {
    	DAS2 l_das = null;
        String[] l_fidAppSet = null;
        int l_index = 0;

        String l_dasName = PeakPerformanceConfig.getInstance().getSystemConfig().getDasName();
        String l_query = QueryManager.getInstance().getSelectAppListConfig();
        String l_job = "QUERY_APP_LIST";
        QueryParameter l_columnMap = new QueryParameter();

        // Rows are collected into a new map that is published only after every row has been read.
        // A failure partway leaves the previous map in use.
        HashMap<String, String[]> l_newApps = new HashMap<String, String[]>();

        try {
        	l_das = new DAS2(l_dasName);

            l_das.select(l_job, l_query, l_columnMap);

            while (l_das.next(l_job)) {
            	DBRecord l_record = l_das.getRecord(l_job);

                l_fidAppSet = new String[2];
                l_fidAppSet[0] = l_record.getValue("framework_id");
                l_fidAppSet[1] = l_record.getValue("item_name");

                l_newApps.put(String.valueOf(l_index), l_fidAppSet);

                l_index++;
            }
            this.configApplications = l_newApps;
        } catch (Exception e) {
            Trace.writeLog(this.getClass().getSimpleName(), "refreshConfigApplications", StringHandler.getStackTrace(e), (short) 10);
            return;
        } finally {
            if (l_das != null) {
                l_das.close();
                l_das = null;
            }
        }
    }

}
