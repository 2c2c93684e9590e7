/*
 * Dispatches queued control messages so that items for the same equipment id run one at a time
 * while items for different ids run in parallel. putMessage fills a thread queue, and the
 * TCheckTarget thread drains it. The first item for an id becomes a candidate, and later items for
 * that id wait in a per-id list in hashTarget. A pool of TDispatchMessage threads takes
 * candidates, runs each on the application bound to its id, replies, and then calls remove to
 * promote that id's next waiting item. TCheckThread restarts dead dispatch threads; candidate and
 * waiting state is shared under lockObject, and initialize must run before start.
 */
package PrireDex.PeakPerformance.Message;

import PrireDex.PeakPerformance.Application.AbstractPeakPerformanceApplication;
import PrireDex.PeakPerformance.Application.IApplicationManager;
import PrireDex.PeakPerformance.Connectivity.AbstractQueueItem;
import PrireDex.PeakPerformance.ContextService.TimeQueueItem;
import PrireDex.PeakPerformance.Exception.PeakPerformanceException;
import PrireDex.PeakPerformance.Framework.Config.PeakPerformanceConfig;
import PrireDex.PeakPerformance.Framework.ProcessTimeManager;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.Collections.SortedHashMap;
import PrireDex.PeakPerformance.Utility.Collections.ThreadQueue;
import PrireDex.PeakPerformance.Utility.StringHandler;
import PrireDex.PeakPerformance.Utility.Thread.ThreadStart;
import PrireDex.PeakPerformance.Utility.Xml.XmlReader;

import java.util.ArrayList;
import java.util.HashMap;

public class SerializedControlMessageHandler extends AbstractMessageHandler
{
	/**
	 * Incoming items from putMessage, drained only by TCheckTarget; replaced with a new queue when
	 * start follows stop, because stop closes it.
	 */
	private ThreadQueue			queue			= null;
	/**
	 * Dispatch threads keyed by their index as a string, "0" up to threadCount-1; TCheckThread
	 * looks them up by the same keys.
	 */
	private HashMap				threadList		= null;
	private int					threadCount		= 0;
	private Thread				checkThread		= null;
	private Thread				checkTargetThread	= null;
	/**
	 * Set by stop and read by every worker loop without locking, so volatile is what makes the
	 * change visible to them.
	 */
	private volatile boolean	isFinished		= false;
	/**
	 * Cache of the application per equipment id, filled on first use by a dispatch thread under
	 * lockObject.
	 */
	private HashMap				appMap = new HashMap();
	private IApplicationManager	appManager = null;
	
	/**
	 * @return the queue sizes in this application.
	 */
	@Override
	public String getQueueSize() 
	{
		StringBuffer	l_buffer	= new StringBuffer();
		
		try
		{
			// Result looks like name=3;EQ1=2; with the main queue count first, then one entry per
			// id giving how many items wait behind its running candidate.
			l_buffer.append(getApplicationName() + "=" + queue.getCount() + ";");
			
			String[]	l_keyNames	= new String[hashTarget.size()];
			l_keyNames				= (String[])hashTarget.keySet().toArray(l_keyNames);
			
			ArrayList	l_list		= null;
			for (int i = 0; i < l_keyNames.length; i++)
			{
				l_list	= (ArrayList)hashTarget.get(l_keyNames[i]);
				
				if (l_list != null)
				{
					l_buffer.append(l_keyNames[i] + "=" + l_list.size() + ";");
				}
			}
		}
		catch (Exception e)
		{
			writeLog("SerializedControlMessageHandler","getQueueSize", StringHandler.getStackTrace(e), (short) 10);
		}
		
		return l_buffer.toString();
	}
	
	/**
	 * @param p_uniqueName the queue name in this application.
	 * @return the queue size in this application.
	 */
	@Override
	public String getQueueSize(String p_uniqueName)
	{
		String		l_result	= "";
		// Counts only items waiting behind a running candidate; an unknown id gives "0".
		ArrayList	l_list		= (ArrayList)hashTarget.get(p_uniqueName);
		
		if (l_list != null)
		{ 
			l_result = String.valueOf(l_list.size());
		}
		else
		{
            l_result = "0";
		}
		
		return l_result;
	}
	
	/**
	 * Initializes this message handler.
	 */
	@Override
	public void initialize(String configXml)
	{
        String l_threadCount = null;
        if ( configXml != null ) {
            XmlReader reader = new XmlReader(configXml);
            reader.getNode("/MessageHandler");
            l_threadCount = reader.getAttribute("threadCount");
        } else {
            l_threadCount = PeakPerformanceConfig.getInstance().getApplicationConfig(getApplicationName()).get(getApplicationName() + ".THREAD_COUNT");
        }
        
		// A missing or non-integer value leaves threadCount unchanged (0 on first call), and then
		// start launches no dispatch threads.
		if (l_threadCount != null)
		{
			try
			{
				threadCount = Integer.parseInt(l_threadCount);
			}
			catch (Exception e)
			{
				// not an integer value.
			}
		}
        // Fresh queue and thread map, so initialize must precede start and putMessage.
        queue = new ThreadQueue();
        threadList	= new HashMap();
        appManager	= getApplicationManager();
	}
	
    /**
     * Starts this message handler.
     */
    @Override
    public void start()
    {
        synchronized(lockObject)
        {
            // Only a STOPPED handler starts; in any other state the call does nothing.
            if (appState.equals("STOPPED"))
            {
                appState = "STARTING";
                
                // stop closed the old queue, so a restart needs a new one.
                if (isFinished)
                {
                	isFinished = false;
                	queue = new ThreadQueue();
                }
                
                try
                {
                	// Start order: the target sorter, then threadCount dispatch threads named by
                	// index, then the watchdog.
                	checkTargetThread = new Thread(new ThreadStart(this, "TCheckTarget"));
                	checkTargetThread.setName(getApplicationName() + ":" + "TCheckTarget");
                	checkTargetThread.start();
                	
                	for (int i = 0; i < threadCount; i++)
                	{
                		start(String.valueOf(i));
                	}
                	
                	checkThread	= new Thread(new ThreadStart(this, "TCheckThread"));
                	checkThread.setName(getApplicationName() + ":" + "TCheckThread");
                    checkThread.start();
                    appState = "STARTED";
                }
                catch (Exception e)
                {    
                    // On failure the state stays STARTING, so later start calls do nothing.
                    writeLog("SerializedControlMessageHandler", "start", StringHandler.getStackTrace(e), (short) 10);
                }
            }
        }
    }
    
	/**
     * Starts a dispatch thread with the given name.
     */
    @Override
    public void start(String p_name)
    {
    	Thread	thread	= new Thread(new ThreadStart(this, "TDispatchMessage"));
    	thread.start();
        thread.setName(getApplicationName() + ":" + p_name + "TDispatchMessage");
        
        // Replaces any earlier thread under the same index, which is how TCheckThread swaps in a
        // restarted thread.
        threadList.put(p_name, thread);
    }
    
	/**
     * Stops this message handler.
     */
    @Override
    public void stop()
    {
        // Workers poll isFinished: TCheckTarget checks it before each dequeue, getTimeQueueItem
        // returns null within about a second so dispatch threads exit, and the interrupt cuts the
        // watchdog's sleep short.
        appState	= "STOPPING";
        isFinished	= true;
        queue.close();
        checkThread.interrupt();
        appState	= "STOPPED";
    }
    
    /**
     * 
     * The thread TCheckThread periodically checks the dispatch threads and restarts those that are not alive.
     * 
     */
    public void TCheckThread()
    {
    	Thread	l_thread		= null;
    	
        while (true)
        {
            try
            {
                // A missing or dead thread at index i gets a new one stored under the same key.
                for (int i = 0; i < threadCount; i++)
                {
                	l_thread	= (Thread)threadList.get(String.valueOf(i));
                	
                	if (l_thread != null)
                	{
                		if (!l_thread.isAlive())
                		{
                			writeLog("SerializedControlMessageHandler","TCheckThread", getApplicationName() + ":" + i + " is started.", (short) 10);
                			start(String.valueOf(i));
                		}
                	}
                	else
                	{
                		writeLog("SerializedControlMessageHandler","TCheckThread", getApplicationName() + ":" + i + " is started.", (short) 10);
            			start(String.valueOf(i));
                	}
                }
            }
            catch (Exception e)
            {
                writeLog("SerializedControlMessageHandler", "TCheckThread", StringHandler.getStackTrace(e), (short) 10);
            }
            finally
            {
            	if (isFinished)
            	{
            		return;
            	}
            	
                // Checks every 600000 ms, ten minutes; stop's interrupt ends the sleep early, and
                // the second isFinished check then exits.
                try	{Thread.sleep(600000);} catch (Exception e) {}
                
                if (isFinished)
            	{
            		return;
            	}
            }
        }
    }
    
	/**
     * Puts the request message to the thread queue.
     */
    @Override
    public void putMessage(AbstractQueueItem p_item)
    {
    	if(p_item != null) {
    		Trace.writeLog(System.getProperty("MID"), p_item.getPid(), p_item.getTid(), p_item.getApplicationName(), p_item.getEqpId(), "FRAMEWORK TRACE", "SerializedControlMessageHandler", "PutMessage", (short) 20, "PASS" );
    	} else {
    		Trace.writeLog(System.getProperty("MID"), "", "", "", "", "FRAMEWORK TRACE", "SerializedControlMessageHandler", "PutMessage", (short) 20, "PASS. But item is null" );
    	}
    	
    	// Items arriving before initialize, or while isStopped() is true, are dropped after the
    	// trace.
    	if (queue != null && !isStopped())
        {
            queue.enqueue(p_item);
        }
    }
    
    /**
     * Per equipment id, the items waiting while that id already has a candidate, oldest first;
     * guarded by lockObject.
     */
    private HashMap			hashTarget	= new HashMap();
    /**
     * At most one entry per id; its key stays present from the moment an item becomes candidate
     * until remove finds nothing waiting, even after peek hands the item to a worker, and that key
     * presence serializes each id.
     */
    private SortedHashMap	candidate	= new SortedHashMap();
    /**
     * Guards hashTarget, candidate moves, appMap and the start sequence; getTimeQueueItem waits on
     * it.
     */
    private Object 	lockObject	= new Object();
    
    /**
     * Moves queued items to the candidates. While a target already has a candidate,
     * further items for it wait in a per-target list so each target is handled serially.
     */
    public void TCheckTarget()
    {
    	ArrayList		l_list		= null;
    	AbstractQueueItem		l_item		= null;
    	String			l_target		= null;
    	
    	while (!isFinished)
    	{
			try
			{
				l_item		= (AbstractQueueItem)queue.dequeue();
				l_target	= l_item.getEqpId();
				
				synchronized (lockObject)
				{
				
					// Example: A1, A2 and B1 arrive. A1 and B1 become candidates, and A2 waits in
					// hashTarget under A because key A is present.
					if (candidate.containsKey(l_target))
					{
						if (!hashTarget.containsKey(l_target))
						{
							l_list	= new ArrayList();
							hashTarget.put(l_target, l_list);
						}
						else
						{
							l_list	= (ArrayList)hashTarget.get(l_target);
						}
						
						l_list.add(new TimeQueueItem(l_target, System.currentTimeMillis(), l_item));
					}
					else
					{
						candidate.put(new TimeQueueItem(l_target, System.currentTimeMillis(), l_item));
						// Wakes dispatch threads waiting in getTimeQueueItem.
						lockObject.notifyAll();
					}
					
				}
			}
			catch (Exception e)
			{
				writeLog("SerializedControlMessageHandler", "TCheckTarget", StringHandler.getStackTrace(e), (short) 10);
			}
    	}
    }
    
   /**
    * Blocks until a candidate exists and returns it, already taken out of the candidate order by
    * peek; returns null only once isFinished is set, and the one-second wait bounds how long a
    * worker takes to notice stop.
    */
   private TimeQueueItem getTimeQueueItem()
   {
	   TimeQueueItem	l_item	= null;
	   
	   synchronized (lockObject)
		{
		   while (!isFinished)
		   {
			   l_item	= candidate.peek(); 
			   if (l_item != null) return l_item;
			   
			   try{lockObject.wait(1000);}catch(java.lang.InterruptedException ie){}
		   }
		   return null;
		}
   }
   
   // Hands the next waiting item of the same target to the candidates, or drops the target.
   private void remove(TimeQueueItem p_item)
   {
	   TimeQueueItem	l_item	= null;
	   ArrayList		l_list	= null;
	   
	   synchronized (lockObject)
		{
		   // Continuing the example: after A1 finishes, A2 is taken here and becomes A's
		   // candidate; after A2 the list is empty, so the else branch drops key A and the next A
		   // item goes straight to candidate.
		   l_list	= (ArrayList)hashTarget.get(p_item.getKey());
		   if (l_list != null && l_list.size() > 0)
		   {
			   l_item	= (TimeQueueItem)l_list.remove(0);
			   candidate.put(l_item);
		   }
		   else
		   {
			   candidate.remove(p_item);
		   }
		   
		}
   }
    
	/**
     * 
     * TDispatchMessage is run by each dispatch thread. It takes the next candidate item, executes it
     * on the application bound to its target and replies.
     * 
     */
    public void TDispatchMessage()
    {
        String							replyMessage			= null;
        AbstractQueueItem						item					= null;
        AbstractPeakPerformanceApplication	l_application	= null;
        
        ProcessTimeManager.ProcessTimeInfo	l_procInfo	= null;
        TimeQueueItem						l_timeQueue	= null;
        
        try
        {
        	// Each dispatch thread records timing into its own ProcessTimeInfo; if creating it
        	// fails, the thread still dispatches and skips the timing.
        	ProcessTimeManager l_procMgr = ProcessTimeManager.getInstance();
        	l_procInfo = l_procMgr.createNewProcessInfo(getApplicationName(), "", "");
        }
        catch(Exception e)
        {
        	writeLog("SerializedControlMessageHandler","TDispatchMessage", StringHandler.getStackTrace(e), (short) 10);
        }
        
        while (true)
        {
            try
            {
                l_application	= null;
                replyMessage	= null;
                item			= null;
                l_timeQueue		= null;
                
                // Null here means the handler is finishing, and the else branch below ends the
                // thread.
                l_timeQueue		= getTimeQueueItem();
                item			= (l_timeQueue != null) ? l_timeQueue.getItem() : null;
                
                if (item != null)
                {
                	item.setExecuteTime();
                    	synchronized(lockObject)
                		{
                    		// The application is looked up once per id and reused, so all items
                    		// for an id go to the same instance.
                    		l_application	= (AbstractPeakPerformanceApplication)appMap.get(l_timeQueue.getKey());
                    		if (l_application == null)
                    		{
                    			l_application	= appManager.getApplication("PeakPerformance", l_timeQueue.getKey());
                    			appMap.put(l_timeQueue.getKey(), l_application);
                    		}
                		}
                        
                        try
                        {                        	
                        	try
                        	{
                        		// A failed execute is only logged; replyMessage stays null and is
                        		// still sent, and the target is still released, so one bad message
                        		// does not block its id.
                        		replyMessage	= l_application.execute(item.getMessage(), item.getObjectMessage(), false);
                        	}
                        	catch (Exception e)
                        	{
                        		writeLog("SerializedControlMessageHandler","TDispatchMessage", StringHandler.getStackTrace(e), (short) 10);
                        	}
                        }
							catch (Throwable e)
							{
								throw e;
							}
                        
                        item.reply(replyMessage);
                        
                        // Must run after every executed item, because leaving the id's key in
                        // candidate would keep all later items for that id waiting.
                        remove(l_timeQueue);
                        
                        item.setEndTime();
                        
                        if (l_procInfo != null)
                        {
                        	l_procInfo.setAllData(item.getEqpId(), item.getModelName(), item.getMethod(), item.getProcessTime(), item.getExecutionTime(), item.getEndTime());
                        }
                }
                else
                {
                    return;
                }
            }
            catch (Throwable e)
            {
                writeLog("SerializedControlMessageHandler","dispatchMessage", StringHandler.getStackTrace(e), (short) 10);
            }
            finally
            {
                // Reads as isFinished || (empty queue && stopped).
                if (isFinished || queue.getCount() == 0 && isStopped() )
                {
                    return;
                }
            }
        }
    }
    
    @Override
    public int getThreadSize()
    {
    	// The configured count, not the number of threads currently alive.
    	return threadCount;
    }
    
    @Override
    public String getThreadState()
    {
    	StringBuffer l_sb	= new StringBuffer();
    	if(threadList != null)
    	{
    		String[] threadNames = null;
    		Thread l_thread = null;
        	// Copies the keys under the map's monitor, then reports each thread as manager name
        	// plus index = alive.
        	synchronized (threadList)
        	{
                threadNames = new String[threadList.size()];
    			threadList.keySet().toArray(threadNames);
    			l_thread = null;
            }
        	
        	for(int i=0; i < threadNames.length; i++)
        	{
        		l_thread = (Thread)threadList.get(threadNames[i]);
        		l_sb.append(getApplicationManager().getName() + threadNames[i] + "=" + l_thread.isAlive() + ";");
        	}
    	}
    	return l_sb.toString();
    }

	@Override
	public void clearQueue(String p_queueName) throws PeakPerformanceException
	{
		// Empties only the waiting items for that id; an item already taken as candidate still
		// runs.
		ArrayList l_list = (ArrayList)hashTarget.get(p_queueName);
		if(l_list != null)
		{
			l_list.clear();
		}
	}
}
