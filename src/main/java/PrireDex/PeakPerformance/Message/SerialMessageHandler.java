/*
 * Routes queue items to named SerialQueue instances, each drained by its own dispatch thread, and
 * keeps them in listQueue keyed by queue name. initialize picks the keying mode from the XML
 * queueType attribute or, with no XML, from the application config: CUSTOMKEY maps an item's
 * custom key to a queue name through CustomSerialQueueList, while equipment mode uses the
 * equipment id itself as the queue name, checked against EquipmentModel. Queues are created lazily
 * by putMessage or start(name) through createQueue, and a queue named "PeakPerformance" is always
 * registered as the fallback. All map access synchronizes on listQueue, while start() and stop()
 * work on a snapshot of names and update appState.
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

public class SerialMessageHandler extends AbstractMessageHandler
{
	/**
	 * EQUIPMENT MessageHandler QueueList type
	 */
	public static short EQUIPMENT = 1;	
	
	/**
	 * customKey MessageHandler QueueList type
	 */
	public static short CUSTOMKEY = 2;	
	
	/**
	 * Maps queue name to SerialQueue and is also the lock for every map access; it stays null
	 * until initialize runs, so initialize must come first, because synchronizing on a null
	 * reference throws NullPointerException.
	 */
	private HashMap listQueue = null;
	
	/**
	 * Set only in equipment mode; queueList below is set only in CUSTOMKEY mode, so each is null
	 * in the other mode.
	 */
	private EquipmentModel eqpModel = null;
	private CustomSerialQueueList queueList = null;
	private short queueType = EQUIPMENT;
	public void initialize(String configXml)
	{
		
		String l_queueType = null;
		if(configXml != null)
		{
		// parse XML
			XmlReader l_reader = new XmlReader(configXml);
			l_reader.getNode("/MessageHandler");
			l_queueType  = l_reader.getAttribute("queueType");	
			
			String l_checkReply = l_reader.getAttribute("checkReply");
			// Any value other than Y or y, including a missing attribute, leaves isCheckReply at
			// its previous value.
			if("Y".equalsIgnoreCase(l_checkReply)){
				this.isCheckReply = true;
			}
		}else{
			PeakPerformanceConfig l_config = PeakPerformanceConfig.getInstance();
			l_queueType = l_config.getApplicationConfig(getApplicationName()).get(getApplicationName()+".QUEUE_TYPE");
		}		
		
		// The match ignores case, so "customkey" selects CUSTOMKEY; a null, empty or any other
		// value falls to equipment mode.
		if ((l_queueType != null) && !l_queueType.equals("") && l_queueType.equalsIgnoreCase("CUSTOMKEY"))
		{
			queueType = CUSTOMKEY;
			queueList = new CustomSerialQueueList(this.getApplicationName());			
			queueList.initialize();

		}
		else
		{
			queueType = EQUIPMENT;
			eqpModel = EquipmentModel.getInstance();
		}
		
		// The general queue goes straight into the map, bypassing createQueue's validation, so it
		// exists in both modes and serves items whose key has no valid queue.
		listQueue = new HashMap();
		SerialQueue l_queue = new SerialQueue();
		l_queue.setName("PeakPerformance");
		l_queue.setLoggerName(this.getLoggerName());
		l_queue.setApplicationManager(this.getApplicationManager()
				);
		synchronized(this.listQueue){
			this.listQueue.put("PeakPerformance",l_queue);
		}
		
	}
	/**
	 * Reports STARTED only while the queue's thread is alive; an unknown name and a finished
	 * thread both give STOPPED.
	 */
	public String getStatus(String p_uniqueName)
	{
		String l_result = "STOPPED";
		SerialQueue l_queue = null;
		synchronized(this.listQueue){
			l_queue = (SerialQueue)this.listQueue.get(p_uniqueName);		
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
	 * Start Thread of all SerialQueue.
	 */
	public void start()
	{
		String[] l_names = null;

		synchronized(listQueue)
		{			
			try {
				// Names are copied under the lock so that each start(name) call below takes the
				// lock only briefly and never holds it while a thread starts.
				l_names = new String[listQueue.keySet().size()];
				listQueue.keySet().toArray(l_names);
			} catch (Exception e) {
				Trace.writeLog("SerialMessageHandler", "start"
						, StringHandler.getStackTrace(e), (short) 10);
			}  
		}

		appState = "STARTING";
		
		try
		{		
			for (int i = 0; i < l_names.length; i++)
			{			
				// If one start throws, the remaining names are skipped and appState stays
				// STARTING, since the assignment below is not reached.
				start(l_names[i]);
			}

			appState = "STARTED";
		}
		catch (Exception e)
		{
			Trace.writeLog("SerialMessageHandler", "start"
					, StringHandler.getStackTrace(e), (short) 10);			
		}
	}
	
	/**
	 * Start Thread of SerialQueue, which name equal to specified name.
	 * @param p_name name of SerialQueue
	 */
	public void start(String p_name)
	{
		if (p_name != null)
		{		
			SerialQueue l_queue = null;			
			synchronized(this.listQueue)
			{
				l_queue = (SerialQueue)listQueue.get(p_name);
			}
			
			if (l_queue == null)
			{			
				synchronized(this.listQueue)
				{
					// createQueue returns null for a name the model or queue list does not know,
					// and nothing is started then.
					l_queue = createQueue(p_name);
				}
			}
			
			// getThreadState is isAlive, so a queue whose thread is already running is not started
			// twice.
			if (l_queue != null && !l_queue.getThreadState())
			{
				l_queue.start();
			}	
		}			
	}
	
	
	/**
	 * Stop Threads of all SerialQueue.
	 */
	public void stop()
	{
		String[] l_names = null;
		
		synchronized(this.listQueue)
		{
			l_names = new String[listQueue.keySet().size()];
			listQueue.keySet().toArray(l_names);
		}

		appState = "STOPPING";
		
		for (int i = 0; i < l_names.length; i++)
		{			
			// stop(name) only clears each queue's status flag; threads finish their current item
			// and exit once their queue is empty, so appState reads STOPPED before the threads
			// have ended.
			stop(l_names[i]);	
		}

		appState = "STOPPED";
	}
	
	/**
	 * Stop Thread of SerialQueue, which name equal to specified name.
	 * @param p_name name of SerialQueue
	 */
	public void stop(String p_name)
	{
		if (p_name != null)
		{		
			SerialQueue queue = null;
			synchronized(this.listQueue)
			{
				queue = (SerialQueue)listQueue.get(p_name);
			}
			if (queue != null && queue.getThreadState())
			{
				queue.stop();
			}	
		}		
	}
	
	
	/**
	 * get size of all SerialQueue
	 * @return "name=size;" of each SerialQueue
	 */
	public String getQueueSize()
	{
		String[] l_queueNames = null;
		StringBuffer l_result = new StringBuffer();
		String l_queueSize = null;
		
		// Example: queues "PeakPerformance" holding 3 items and "EQ01" holding 0 give
		// "PeakPerformance=3;EQ01=0;", in HashMap iteration order; an empty key list instead
		// yields "<applicationName>=0;".
		l_queueNames = CollectionHelper.getKeyNames(listQueue);
		
		if (l_queueNames != null && l_queueNames.length != 0)
		{		
			for (int i = 0; i < l_queueNames.length; i++)
			{
				l_queueSize = null;
				l_queueSize = this.getQueueSize(l_queueNames[i]);
				l_result.append(l_queueSize);
			}
		}
		else
		{
			l_result.append(this.getApplicationName()).append("=0;");
		}
		return l_result.toString();
	}
	
	/**
	 * return SerialQueue size, which queue name equal to specified name.
	 * @param p_uniqueName name of SerialQueue
	 * @return SerialQueue size
	 */
	public String getQueueSize(String p_uniqueName)
	{
		SerialQueue l_queue = null;
		String l_result = "";
		
		synchronized(this.listQueue)
		{
			l_queue = (SerialQueue)listQueue.get(p_uniqueName);
		}
		if (l_queue != null)
		{
			l_result = p_uniqueName + "=" + l_queue.getQueueSize() + ";";
		}
		return l_result;
	}
	
	/**
	 * get size of total SerialQueue thread
	 * @return SerialQueue thread size
	 */
	public int getThreadSize()
	{
		synchronized(this.listQueue)
		{
			// Counts registered queues, including ones whose thread is not running.
			return this.listQueue.size();			
		}
	}

	/**
	 * return Threads state of MessageHandler.
	 * @return Threads state of MessageHandler
	 */
	public String getThreadState()
	{
		StringBuffer l_sb = new StringBuffer();
		
		if (this.listQueue != null)
		{
			String[] queueNames = null;
			SerialQueue l_queue = null;
			synchronized(this.listQueue)
			{
				queueNames = new String[this.listQueue.size()];
				this.listQueue.keySet().toArray(queueNames);
			}
			for(int i = 0; i < queueNames.length; i++)
			{
				synchronized(this.listQueue)
				{
					l_queue = (SerialQueue)this.listQueue.get(queueNames[i]);
				}
				
				l_sb.append(queueNames[i]+"="+l_queue.getThreadState()+ ";" );
			}
		}
		return l_sb.toString();
	}

	/**
	 * Equipment mode example: an item with eqpId "EQ01" goes to queue "EQ01", created if
	 * EquipmentModel knows "EQ01"; otherwise it lands in the "PeakPerformance" queue. In CUSTOMKEY
	 * mode the queue name comes from queueList.getQueueName on the item's custom key.
	 */
	public void putMessage(AbstractQueueItem item)
	{
		String l_key = null;
		String l_queueName = null;
		if (this.queueType == EQUIPMENT)
		{
			l_key = item.getEqpId();
			l_queueName = l_key;
		}
		else
		{
			l_key = item.getCustomKey();
			l_queueName=queueList.getQueueName(l_key);
		}
		
		SerialQueue queue = null;
		
		// A null key skips the keyed lookup, so the item always goes to the general queue.
		if (l_key != null){
			synchronized (listQueue)
			{
				try
				{
					queue = (SerialQueue)listQueue.get(l_queueName);
					if(queue == null)
					{
						queue = createQueue(l_queueName);	
						// A newly created queue starts only when the handler is already STARTED;
						// otherwise start() starts it later.
						if(queue != null && this.appState.equals("STARTED")){
							queue.start();	
						}					
					}
				}
				catch(Exception e)
				{
					this.writeLog("SerialMessageHandler", "putMessage", e.toString(), (short) 10);
				}
			}
			// Enqueueing happens outside the map lock, so a slow enqueue does not block other
			// lookups.
			if (queue != null)
			{
				queue.addQueue(item);
			}
		}
		// fall back to the general queue
		if(queue == null)
		{
			synchronized(listQueue)
			{
				queue = (SerialQueue)listQueue.get("PeakPerformance");
			}
			if (queue != null)
			{
				queue.addQueue(item);
			}
		}
		// Restarts a queue whose thread has ended, for example after stop drained it, provided the
		// handler is in the STARTED state.
		if((queue != null) && !queue.isThreadAlive() && appState == "STARTED"){
			Trace.writeLog("RetainSerialMessageHandler", "putMessage", queue.getApplicationManager().getName() + ":" + queue.getName() + " is now restarting.", (short) 10);
			queue.start();			
		}
	}
	
	/**
	 * Callers must hold the listQueue lock, because the put below is not synchronized itself; in
	 * CUSTOMKEY mode the queue name itself is looked up in queueList, and in equipment mode it
	 * must have a model in EquipmentModel.
	 */
	private SerialQueue createQueue(String p_queueName)
	{
		SerialQueue queue = null;
					
		if (queueType == CUSTOMKEY)
		{
			if (queueList.getQueueName(p_queueName)!= null)
			{
				queue = new SerialQueue();			
			}
		}
		else if ((queueType == EQUIPMENT) && (eqpModel.getEquipmentModel(p_queueName) != null))
		{
			queue = new SerialQueue();			
		}
			
		if (queue != null)
		{
			queue.setName(p_queueName);
			queue.setLoggerName(this.getLoggerName());
			queue.setApplicationManager(this.getApplicationManager());
				
			listQueue.put(p_queueName,queue);
		}
		return queue;
	}
	/**
	 * Discards pending items of the named queue without stopping its thread, and throws
	 * PeakPerformanceException when no queue has that name.
	 */
	public void clearQueue(String p_queueName) throws PeakPerformanceException
	{
		SerialQueue l_queue = null;
		synchronized(this.listQueue){
			l_queue=(SerialQueue)this.listQueue.get(p_queueName);
		}
		if (l_queue != null){
			l_queue.clear();
		}else{
			throw new PeakPerformanceException(PeakPerformanceException.UNDEFINED_ERROR_CODE,"Not found this queueu name.");
		}
		
	}
	/**
	 * Removes the queue from the map and stops its thread, so the next putMessage for that name
	 * builds a fresh queue; an unknown name is ignored without error.
	 */
	public void refreshThread(String p_queueName) throws PeakPerformanceException 
	{
		SerialQueue l_queue = null;
		synchronized(this.listQueue){
			l_queue=(SerialQueue)this.listQueue.remove(p_queueName);
			if(l_queue != null){
				l_queue.stopThread();
			}
		}
	}
	
}
