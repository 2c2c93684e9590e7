/*
 * Hands out application and queue pairs one at a time to callers on several threads, serving each
 * application's queues in turn and starting a new round from queues that callers hand back.
 * currentList holds the queues still to serve in this round. listApplication collects queues given
 * to returnApplication for the next round. remainedList holds queues not yet removed, and once it
 * is empty nextSyncApplication returns null. All three public methods work under lockObject.
 */
package PrireDex.PeakPerformance.Framework;

import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.Collections.CollectionHelper;
import PrireDex.PeakPerformance.Utility.StringHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class SyncApplicationList
{
    /**
     * Becomes currentList when a round ends, and is then replaced by a new empty map.
     */
    private HashMap listApplication = new HashMap();
    /**
     * Filled with per-application copies of the constructor's lists, so taking queues from it
     * leaves the caller's lists untouched.
     */
    private HashMap currentList = new HashMap();
    /**
     * When a map is given, this is that same map and not a copy, so removeApplication changes the
     * caller's lists.
     */
    private HashMap remainedList = new HashMap();
    /**
     * Does not move while the current application still has queues, so one application is served
     * until its queues for the round are used up.
     */
    private int indexApp = 0;
    private ArrayList listAppNames = new ArrayList();
    
    SyncApplicationList(HashMap p_listApp)
    {
        if (p_listApp != null)
        {
            String[] l_names = CollectionHelper.getKeyNames(p_listApp);
            for (int i=0; i<l_names.length; i++)
            {
                writeLog("SyncApplicationList", "The targetted application name is " + l_names[i], (short) 20);
                if (l_names[i] != null)
                {
                    listAppNames.add(l_names[i]);
                    ArrayList l_list = new ArrayList();
                    
                    // Each value must be an ArrayList of queue names, or the cast throws.
                    Iterator l_iter = ((ArrayList) p_listApp.get(l_names[i])).iterator();
                    while (l_iter.hasNext())
                    {
                        l_list.add(l_iter.next());
                    }
                    currentList.put(l_names[i], l_list);
                }
            }
            remainedList = p_listApp;
        }
    }
    
    /**
     * Guards indexApp, listAppNames and the three maps across nextSyncApplication,
     * returnApplication and removeApplication.
     */
    private Object lockObject = new Object();
   
    /**
     * Returns the next application and queue as "appName;queueName",
     * or null when no application remains.
     *	
     * @return String
     */
    public String nextSyncApplication()
    {
        String l_result = null;
        String l_appName = "";
        String l_queueName = "";
        ArrayList l_listQueue = null;
        boolean l_sleep = false;
        
        // Each pass returns a pair, returns null or moves on; the lock is released before sleeping
        // so the other methods can run. With A:[q1,q2] and B:[q3], calls give A;q1, A;q2, B;q3,
        // then the round ends and returned queues are served next.
        while (true)
        {
        	l_sleep = false;
            synchronized(lockObject)
            {
                try
                {
                    if (listAppNames.size() == 0)
                    {
                        break;
                    }
                    
                    if (indexApp >= listAppNames.size())
                        indexApp = 0;
                    
                    l_appName = (String) listAppNames.get(indexApp);
                    l_listQueue = (ArrayList) currentList.get(l_appName);
                    
                    if (l_listQueue == null || l_listQueue.size()==0)
                    {
                        indexApp ++;
                        if (indexApp >= listAppNames.size())
                        {
                            // No queue is left to remove, so the caller gets null.
                            if (remainedList.size() == 0)
                            {
                                break;
                            }
                            else
                            {
                                // Swaps in the returned queues as the next round and waits 500 ms;
                                // indexApp is past the end, so the next pass restarts at 0.
                                currentList = listApplication;
                                listApplication = new HashMap();
                                l_sleep = true;
                            }
                        }
                    }
                    else
                    {
                        l_queueName = (String) l_listQueue.remove(0);
                        l_result = l_appName + ";" + l_queueName;
                        break;
                    }
                }
                catch (Throwable e)
                {
                    Trace.writeLog("SyncApplicationList", "nextSyncApplication", StringHandler.getStackTrace(e), (short) 10);
                    l_sleep = true;
                }
            }
            if (l_sleep)
            {
                try
                {
                	Thread.sleep(500);
                }
                catch (Exception e)
                {
                }
            }
            else
            {
                try
                {
                    Thread.sleep(10);
                }
                catch (Exception e)
                {    
                }
            }
        }
        return l_result;
    }
    
    /**
     * A queue handed back here is served again only after the current round ends and the swap
     * takes place.
     */
    public void returnApplication(String p_appName, String p_queueName)
    {
        synchronized(lockObject)
        {
            ArrayList l_list = (ArrayList) listApplication.get(p_appName);
            if (l_list == null)
            {
                l_list = new ArrayList();
                listApplication.put(p_appName, l_list);
            }
            l_list.add(p_queueName);
        }
    }
    
    
    
    
    /**
     * Returns true only when this removes the application's last queue, which also drops the
     * application from remainedList; expects p_appName to still be a key there.
     */
    public boolean removeApplication(String p_appName, String p_queueName)
    {
        boolean l_result = false;
        synchronized(lockObject)
        {
            ArrayList l_list = (ArrayList) remainedList.get(p_appName);
            l_list.remove(p_queueName);
            if (l_list.size() == 0)
            {
                writeLog("removeApplication", "removed application is " + p_appName, (short) 20);
                remainedList.remove(p_appName);
                l_result = true;
            }
        }
        return l_result;
    }
    
    private void writeLog(String p_functionName, String p_message, short p_mode)
	{
		Trace.writeLog("SycnApplicationList", p_functionName, p_message,  p_mode);
	}
}
