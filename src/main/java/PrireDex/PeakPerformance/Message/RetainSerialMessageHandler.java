/*
 * Routes each incoming queue item to a RetainSerialQueue chosen by the item's equipment id, or by
 * its custom key mapped to a queue name, so that items sharing a key are handled one at a time by
 * that queue's own dispatcher thread. Queues live in listQueue, whose own monitor is the lock for
 * most reads and writes. initialize must run first, because it creates the map, picks the queue
 * type and registers a fallback queue named "PeakPerformance". The fallback takes items that
 * cannot be routed to a per-key queue. putMessage creates queues on demand and starts them once
 * the handler is "STARTED", and the start, stop and status methods walk the registered names.
 */
package PrireDex.PeakPerformance.Message;

import PrireDex.PeakPerformance.Connectivity.AbstractQueueItem;
import PrireDex.PeakPerformance.Exception.PeakPerformanceException;
import PrireDex.PeakPerformance.Framework.Config.PeakPerformanceConfig;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.Collections.CollectionHelper;
import PrireDex.PeakPerformance.Utility.StringHandler;
import PrireDex.PeakPerformance.Utility.Xml.XmlReader;

import java.util.HashMap;

public class RetainSerialMessageHandler extends AbstractMessageHandler
{
    /**
     * Queue-type code for keying queues by the item's equipment id; compared with queueType in
     * putMessage and createQueue.
     */
    public static short    EQUIPMENT = (short) 1;

    /**
     * Queue-type code for keying queues through CustomSerialQueueList, which maps an item's custom
     * key to a queue name.
     */
    public static short    CUSTOMKEY = (short) 2;

    /**
     * Queue name to RetainSerialQueue; most lookups, inserts and removals are made while holding
     * this map's own monitor.
     */
    private HashMap        listQueue = null;
    /**
     * Set only in EQUIPMENT mode; createQueue accepts an equipment id as a queue name only when
     * this model lookup knows it.
     */
    private EquipmentModel eqpModel  = null;

    /**
     * Set only in CUSTOMKEY mode; maps custom keys to queue names and also vets names in
     * createQueue.
     */
    private CustomSerialQueueList queueList = null;
    private short          queueType = EQUIPMENT;

    /**
     * With XML config, reads the queueType and checkReply attributes of /MessageHandler; without
     * it, reads "<appName>.QUEUE_TYPE" from the application config and leaves checkReply as it
     * was. Only a case-insensitive "CUSTOMKEY" selects custom-key queues. For example, "customkey"
     * gives CUSTOMKEY, while "Equipment", an empty string or a missing value gives EQUIPMENT.
     */
    @Override
    public void initialize(String configXml)
    {

        String l_queueType = null;

        XmlReader l_reader = null;

        if (configXml != null)
        {
            l_reader = new XmlReader(configXml);
            l_reader.getNode("/MessageHandler");
            l_queueType = l_reader.getAttribute("queueType");

            String l_checkReply = l_reader.getAttribute("checkReply");

            // Only "Y" in any case turns reply checking on; any other value leaves isCheckReply
            // unchanged.
            if ("Y".equalsIgnoreCase(l_checkReply))
            {
                this.isCheckReply = true;
            }
        }
        else
        {
            l_queueType = (String) PeakPerformanceConfig.getInstance().getApplicationConfig(this.getApplicationName()).get(
                    this.getApplicationName() + ".QUEUE_TYPE");

        }

        if (l_queueType == null || l_queueType.equals("") || !l_queueType.equalsIgnoreCase("CUSTOMKEY"))
        {
            this.queueType = EQUIPMENT;

            this.eqpModel = EquipmentModel.getInstance();
        }
        else
        {
            this.queueType = CUSTOMKEY;

            this.queueList = new CustomSerialQueueList(this.getApplicationName());

            // Must complete before putMessage or createQueue call getQueueName on this list.
            this.queueList.initialize();
        }

        // A fresh map replaces any earlier one, so calling initialize again drops previously
        // registered queues from the handler.
        this.listQueue = new HashMap();

        // Fallback queue; RetainSerialQueue also runs the general application for every item on a
        // queue with this name.
        RetainSerialQueue l_queue = new RetainSerialQueue();

        l_queue.setName("PeakPerformance");
        l_queue.setLoggerName(this.getLoggerName());
        l_queue.setApplicationManager(this.getApplicationManager());

        // Queues made later by createQueue copy the same flag, so every queue shares the handler's
        // reply-check setting.
        l_queue.setCheckReply(this.isCheckReply);

        synchronized (this.listQueue)
        {
            this.listQueue.put("PeakPerformance", l_queue);
        }
    }

    /**
     * Appends "name=size;" for each registered name in the order getKeyNames returns them. For
     * example, the fallback with 0 items and "EQ01" with 3 give "PeakPerformance=0;EQ01=3;". With
     * no names it reports "<appName>=0;".
     */
    @Override
    public String getQueueSize()
    {
        String[] l_queueNames = null;

        StringBuffer l_result = new StringBuffer();

        String l_queueSize = null;

        l_queueNames = CollectionHelper.getKeyNames(this.listQueue);

        if (l_queueNames == null || l_queueNames.length == 0)
        {
            l_result.append(this.getApplicationName() + "=0;");
        }
        else
        {
            for (int i = 0; i < l_queueNames.length; i++)
            {
                l_queueSize = null;

                l_queueSize = this.getQueueSize(l_queueNames[i]);

                l_result.append(l_queueSize);
            }
        }

        return l_result.toString();
    }

    /**
     * Returns an empty string when no queue is registered under the name, so that name adds
     * nothing to the combined report.
     */
    @Override
    public String getQueueSize(String p_uniqueName)
    {
        RetainSerialQueue l_queue = null;

        String l_result = "";

        synchronized (this.listQueue)
        {
            l_queue = (RetainSerialQueue) this.listQueue.get(p_uniqueName);
        }

        if (l_queue != null)
        {
            l_result = p_uniqueName + "=" + l_queue.getQueueSize() + ";";
        }

        return l_result;
    }

    /**
     * Copies the names under the map lock, then starts each queue outside it, because start(name)
     * takes the lock itself. appState is set to "STARTED" even when an exception stops the loop
     * early, since the exception is only logged.
     */
    @Override
    public void start()
    {
        this.appState = "STARTING";

        String[] l_names = null;

        synchronized (this.listQueue)
        {
            try
            {
                // Sizing the array from the key set and copying under the lock yields a stable
                // snapshot to iterate over while other threads may add or remove queues.
                l_names = new String[this.listQueue.keySet().size()];

                l_names = (String[]) this.listQueue.keySet().toArray(l_names);
            }
            catch (Exception e)
            {
                Trace.writeLog("RetainSerialMessageHandler", "start", StringHandler.getStackTrace(e), (short) 10);
            }
        }

        try
        {
            for (int i = 0; i < l_names.length; i++)
            {
                this.start(l_names[i]);
            }
        }
        catch (Exception e)
        {
            Trace.writeLog("RetainSerialMessageHandler", "start", StringHandler.getStackTrace(e), (short) 10);
        }

        this.appState = "STARTED";
    }

    /**
     * Creates the queue when the name is not yet registered, then starts its dispatcher.
     * createQueue returns null for names unknown to the equipment model or queue list, and then
     * nothing is started.
     */
    @Override
    public void start(String p_name)
    {
        if (p_name != null)
        {
            RetainSerialQueue queue = null;

            synchronized (this.listQueue)
            {
                queue = (RetainSerialQueue) this.listQueue.get(p_name);
            }

            // Queue and dispatcher make per Equipment
            if (queue == null)
            {
                // Creation runs under the same monitor that createQueue takes again for its put;
                // Java monitors are reentrant, so the nested lock does not block.
                synchronized (this.listQueue)
                {
                    queue = this.createQueue(p_name);
                }
            }

            // make dispatcher thread
            if (queue != null && queue.getThreadState() == false)
            {
                queue.start();
            }
        }
    }

    /**
     * Only signals each queue. A dispatcher checks the flag after each item and leaves its loop
     * once the flag is false and its queue is empty, so "STOPPED" does not mean the threads have
     * ended.
     */
    @Override
    public void stop()
    {
        this.appState = "STOPPING";

        String[] l_names = null;

        synchronized (this.listQueue)
        {
            try
            {
                l_names = new String[this.listQueue.keySet().size()];

                l_names = (String[]) this.listQueue.keySet().toArray(l_names);
            }
            catch (Exception e)
            {
                Trace.writeLog("RetainSerialMessageHandler", "stop", StringHandler.getStackTrace(e), (short) 10);
            }
        }

        try
        {
            for (int i = 0; i < l_names.length; i++)
            {
                this.stop(l_names[i]);
            }

            // Reached only when no exception escapes the loop; otherwise appState stays
            // "STOPPING".
            this.appState = "STOPPED";
        }
        catch (Exception e)
        {
            Trace.writeLog("RetainSerialMessageHandler", "stop", StringHandler.getStackTrace(e), (short) 10);
        }
    }

    /**
     * Does nothing for unknown names or for queues whose thread is not alive.
     */
    @Override
    public void stop(String p_name)
    {
        if (p_name != null)
        {
            RetainSerialQueue queue = null;

            synchronized (this.listQueue)
            {
                queue = (RetainSerialQueue) this.listQueue.get(p_name);
            }

            if (queue != null && queue.getThreadState() == true)
            {
                queue.stop();
            }
        }
    }

    /**
     * "STARTED" only when the named queue exists and its thread is alive; unknown names report
     * "STOPPED".
     */
    @Override
    public String getStatus(String p_uniqueName)
    {
        String l_result = "STOPPED";

        RetainSerialQueue l_queue = null;

        synchronized (this.listQueue)
        {
            l_queue = (RetainSerialQueue) this.listQueue.get(p_uniqueName);
        }

        if (l_queue != null)
        {
            if (l_queue.isThreadAlive())
            {
                l_result = "STARTED";
            }
        }

        return l_result;
    }

    /**
     * Counts registered queues, the fallback included; each queue runs at most one dispatcher
     * thread at a time.
     */
    @Override
    public int getThreadSize()
    {
        int size = 0;

        synchronized (this.listQueue)
        {
            size = this.listQueue.size();
        }

        return size;
    }

    /**
     * Builds "name=true;" or "name=false;" per queue from thread liveness; the lock is taken once
     * for the snapshot and again for each lookup, not across the whole loop.
     */
    @Override
    public String getThreadState()
    {
        StringBuffer l_sb = new StringBuffer();

        if (this.listQueue != null)
        {
            String[] threadNames = null;

            RetainSerialQueue l_queue = null;

            synchronized (this.listQueue)
            {
                threadNames = new String[this.listQueue.size()];

                this.listQueue.keySet().toArray(threadNames);
            }

            for (int i = 0; i < threadNames.length; i++)
            {
                synchronized (this.listQueue)
                {
                    l_queue = (RetainSerialQueue) this.listQueue.get(threadNames[i]);
                }

                l_sb.append(threadNames[i] + "=" + l_queue.getThreadState() + ";");
            }
        }

        return l_sb.toString();
    }

    /**
     * In EQUIPMENT mode, an item with eqpId "EQ01" goes to queue "EQ01". If that queue is absent
     * and the model knows "EQ01", it is created and, if the handler is STARTED, started. In
     * CUSTOMKEY mode, the key is mapped to a queue name first, and createQueue checks that name
     * with getQueueName again. A null key, an unknown name or a creation error sends the item to
     * the "PeakPerformance" fallback.
     */
    @Override
    public void putMessage(AbstractQueueItem item)
    {
        String l_key = null;

        String l_queueName = null;

        Trace.writeLog(System.getProperty("MID"), item.getPid(), item.getTid(), item.getApplicationName(), item.getEqpId(),
                "FRAMEWORK TRACE", "RetainSerialMessageHandler", "PutMessage", (short) 20, "PASS");

        if (this.queueType == EQUIPMENT)
        {
            l_key = item.getEqpId();

            l_queueName = l_key;
        }
        else
        {
            l_key = item.getCustomKey();

            l_queueName = this.queueList.getQueueName(l_key);
        }

        RetainSerialQueue queue = null;

        // A null key skips per-key routing and leaves queue null, so the item falls through to the
        // fallback below.
        if (l_key != null)
        {
            synchronized (this.listQueue)
            {
                try
                {
                    queue = (RetainSerialQueue) this.listQueue.get(l_queueName);

                    // Lookup and creation share one lock, so two items with the same new key
                    // cannot register two queues for it.
                    if (queue == null)
                    {
                        queue = this.createQueue(l_queueName);

                        // Before the handler is STARTED, a new queue is only registered; a later
                        // start() picks it up by name.
                        if (queue != null && this.appState.equals("STARTED"))
                        {
                            queue.start();
                        }
                    }
                }
                catch (Exception e)
                {
                    this.writeLog("RetainSerialMessageHandler", "putMessage", e.toString(), (short) 10);
                }
            }

            if (queue != null)
            {
                // Enqueuing happens after the map lock is released.
                queue.addQueue(item);
            }
        }

        // Also reached when createQueue threw before returning, since queue is still null.
        if (queue == null)
        {
            synchronized (this.listQueue)
            {
                queue = (RetainSerialQueue) this.listQueue.get("PeakPerformance");
            }

            if (queue != null)
            {
                queue.addQueue(item);
            }
        }
        /*
         * Restart the dispatcher thread if it is no longer running
         */
        if (queue != null && !queue.isThreadAlive() && this.appState == "STARTED")
        {
            Trace.writeLog("RetainSerialMessageHandler", "putMessage", queue.getApplicationManager().getName() + ":" + queue.getName()
                    + " is now restarting.", (short) 10);

            queue.start();
        }
    }

    /**
     * Returns null and registers nothing when the name is unknown to the queue list (CUSTOMKEY) or
     * the equipment model (EQUIPMENT). Otherwise it configures the queue like the fallback and
     * puts it under the name, replacing any entry already there, so callers look up the name
     * first.
     */
    private RetainSerialQueue createQueue(String p_queueName)
    {
        RetainSerialQueue queue = null;

        if (this.queueType == CUSTOMKEY)
        {
            if (this.queueList.getQueueName(p_queueName) != null)
            {
                queue = new RetainSerialQueue();
            }
        }
        else if (this.queueType == EQUIPMENT)
        {
            if (this.eqpModel.getEquipmentModel(p_queueName) != null)
            {
                queue = new RetainSerialQueue();
            }
        }

        if (queue != null)
        {
            queue.setName(p_queueName);

            queue.setLoggerName(this.getLoggerName());

            queue.setApplicationManager(this.getApplicationManager());

            queue.setCheckReply(this.isCheckReply);

            synchronized (this.listQueue)
            {
                this.listQueue.put(p_queueName, queue);
            }
        }

        return queue;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * PrireDex.PeakPerformance.Message.AbstractMessageHandler#doLastSync(java.
     * lang.String)
     */
    @Override
    public void doLastSync(String p_uniqueName)
    {
        // Delegates to the named queue, which syncs its model application, or its general
        // application when it has no model application.
        RetainSerialQueue l_queue = (RetainSerialQueue) this.listQueue.get(p_uniqueName);
        l_queue.doLastSync();

    }

    /**
     * Discards the items still waiting in the named queue; an unregistered name raises
     * PeakPerformanceException.
     */
    @Override
    public void clearQueue(String p_queueName) throws PeakPerformanceException
    {
        RetainSerialQueue l_queue = null;

        synchronized (this.listQueue)
        {
            l_queue = (RetainSerialQueue) this.listQueue.get(p_queueName);
        }

        if (l_queue != null)
        {
            l_queue.clear();
        }
        else
        {
            throw new PeakPerformanceException(PeakPerformanceException.UNDEFINED_ERROR_CODE, "Not found this queueu name.");
        }

    }

    /**
     * Removes the queue, releases its applications and ends its dispatcher. A later putMessage or
     * start(name) with the same name builds a fresh queue, which fetches its applications from the
     * application manager again. An unknown name does nothing.
     */
    @Override
    public void refreshThread(String p_queueName) throws PeakPerformanceException
    {
        RetainSerialQueue l_queue = null;

        synchronized (this.listQueue)
        {
            l_queue = (RetainSerialQueue) this.listQueue.remove(p_queueName);

            if (l_queue != null)
            {
                l_queue.stopThread();
            }
        }
    }

}
