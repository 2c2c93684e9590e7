/*
 * Maps custom keys to queue names for one application, using rows read from the database.
 * initialize must run before getQueueName, because the map stays null until then. A lookup that
 * misses the map falls back to a single-key query, and a found result is added to the map.
 * Database errors are logged to the queue named after the application. They leave an empty or
 * partial map, or a null queue name.
 */
package PrireDex.PeakPerformance.Message;

import PrireDex.PeakPerformance.DAS2.DBHandler.DAS2;
import PrireDex.PeakPerformance.DAS2.DBHandler.DBRecord;
import PrireDex.PeakPerformance.DAS2.Util.QueryParameter;
import PrireDex.PeakPerformance.DatabaseSupport.QueryManager;
import PrireDex.PeakPerformance.Logger.Logger;
import PrireDex.PeakPerformance.Utility.StringHandler;

import java.util.HashMap;

public class CustomSerialQueueList
{
    private final String                applicationName;

    /**
     * This stays null until initialize runs, and it grows as updateQueueList finds new keys.
     */
    private HashMap<String, String>     queueList = null;

    public CustomSerialQueueList(String p_applicationName)
    {
        this.applicationName = p_applicationName;
    }

    public void initialize()
    {
        queueList = getQueueList();
    }

    /**
     * Loads every key for this application. If custom_key is repeated, the later row overwrites
     * the earlier one. If the read fails partway, the rows read before the failure are still
     * returned.
     */
    private HashMap<String, String> getQueueList()
    {
        HashMap<String, String> l_queueList = new HashMap<String, String>();

        String l_customKey = null;
        String l_queueName = null;

        String l_query = null;
        QueryParameter l_columnMap = null;
        DAS2 l_das = null;

        String l_job = "CUSTOM_QUEUE_ALL";

        try
        {
            l_query = QueryManager.getInstance().getSelectCustomQueueCustomSerialQueue();
            l_das = new DAS2();
            l_columnMap = new QueryParameter();

            l_columnMap.put("application_name", applicationName);

            l_das.select(l_job, l_query, l_columnMap);

            while (l_das.next(l_job))
            {
                DBRecord l_record = l_das.getRecord(l_job);

                l_customKey = l_record.getValue("custom_key");
                l_queueName = l_record.getValue("queue_name");

                l_queueList.put(l_customKey, l_queueName);
            }
        }
        catch (Exception e)
        {
            Logger.write(applicationName, "CustomSerialQueueList", "getQueueList", StringHandler.getStackTrace(e), (short) 10);
        }
        finally
        {
            // The data access object is closed whether or not the query or the reads threw.
            if (l_das != null)
            {
                l_das.close();
            }
        }

        return l_queueList;
    }

    /**
     * A null key returns null without querying. A key that is not in the database also returns
     * null and is not added to the map, so every later lookup of that key queries again.
     */
    public String getQueueName(String p_customKey)
    {
        String l_queueName = null;

        if (p_customKey != null)
        {
            l_queueName = queueList.get(p_customKey);

            if (l_queueName == null)
            {
                l_queueName = updateQueueList(p_customKey);
            }
        }

        return l_queueName;
    }

    /**
     * Synchronized on this instance. Only the first matching row is used, and its queue name is
     * added to the shared map.
     */
    private synchronized String updateQueueList(String p_customKey)
    {
        String l_queueName = null;

        String l_query = null;
        QueryParameter l_columnMap = null;
        DAS2 l_das = null;

        String l_job = "CUSTOM_QUEUE_ALL";

        try
        {
            l_query = QueryManager.getInstance().getSelectQueueCustomSerialQueue();
            l_das = new DAS2();
            l_columnMap = new QueryParameter();

            l_columnMap.put("application_name", applicationName);
            l_columnMap.put("custom_key", p_customKey);

            l_das.select(l_job, l_query, l_columnMap);

            if (l_das.next(l_job))
            {
                DBRecord l_record = l_das.getRecord(l_job);

                l_queueName = l_record.getValue("queue_name");

                queueList.put(p_customKey, l_queueName);
            }

        }
        catch (Exception e)
        {
            Logger.write(applicationName, "CustomSerialQueueList", "updateQueueList", StringHandler.getStackTrace(e), (short) 10);
        }
        finally
        {
            if (l_das != null)
            {
                l_das.close();
            }
        }

        return l_queueName;
    }
}
