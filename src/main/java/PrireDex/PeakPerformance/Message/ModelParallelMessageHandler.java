/*
 * Dispatches queued messages to applications chosen by equipment model, using a fixed pool of
 * worker threads. putMessage adds items to one shared ThreadQueue. Each TDispatchMessage thread
 * takes an item, resolves its equipment id to a model name through EquipmentModel, runs the
 * application of that name and replies on the item. Items with no equipment id, or marked for
 * general pre-processing, first run through the "PeakPerformance" application, whose reply may
 * supply the id. TCheckThread restarts dead workers, and the isFinished flag set by stop ends both
 * kinds of thread, so initialize, which creates the queue and thread map, must run before start.
 */
package PrireDex.PeakPerformance.Message;

import PrireDex.PeakPerformance.Application.AbstractPeakPerformanceApplication;
import PrireDex.PeakPerformance.Connectivity.AbstractQueueItem;
import PrireDex.PeakPerformance.Exception.PeakPerformanceException;
import PrireDex.PeakPerformance.Framework.Config.PeakPerformanceConfig;
import PrireDex.PeakPerformance.Framework.ProcessTimeManager;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.Collections.ThreadQueue;
import PrireDex.PeakPerformance.Utility.StringHandler;
import PrireDex.PeakPerformance.Utility.Thread.ThreadStart;
import PrireDex.PeakPerformance.Utility.Xml.XmlReader;
import PrireDex.PeakPerformance.Utility.Xml.XmlTextWriter;

import java.util.HashMap;

public class ModelParallelMessageHandler extends AbstractMessageHandler {

	/**
	 * Shared by all worker threads; start replaces it after a stop has closed it.
	 */
	private ThreadQueue 	queue 						= null;
	
	/**
	 * Maps each worker name ("0" to threadCount-1) to its Thread, so TCheckThread can find and
	 * replace dead workers.
	 */
	private HashMap			threadList					= null;
	
	/**
	 * Stays 0 when no count is configured, in which case start launches no workers.
	 */
	private int				threadCount					= 0;
	
	private EquipmentModel 	eqpModel					= null;
	
	private String			loggerName					= null;
	
	private Thread			checkThread					= null;
	/**
	 * Set by stop; the worker and check loops test it to exit, and start uses it to know the queue
	 * was closed.
	 */
	private boolean			isFinished					= false;
		
	/**
	 * Serializes start calls, so together with the STOPPED check only one caller launches a worker
	 * set.
	 */
	private Object			lockObj						= new Object();
	
	public ModelParallelMessageHandler() {
	
	}
	
	public String getQueueSize() {
		// For example, application "EQP" with 3 queued items gives "EQP=3;".
		return getApplicationName() + "=" + queue.getCount() + ";";
	}
	
	public String getQueueSize(String p_uniqueName) {
		return getQueueSize();
	}	
		
	/**
	 * Reads threadCount and checkReply from the /MessageHandler node of the given XML, or, when
	 * configXml is null, the "<appName>.THREAD_COUNT" application setting. For example,
	 * <MessageHandler threadCount="4" checkReply="y"/> gives four workers and turns reply checking
	 * on, because the "Y" match ignores case.
	 */
	@Override
	public void initialize(String configXml) {		

		String l_threadCount = null;
		XmlReader l_reader = null;
		
		if(configXml != null)
		{
			l_reader = new XmlReader(configXml);
			l_reader.getNode("/MessageHandler");
			l_threadCount = l_reader.getAttribute("threadCount");
			
			String l_checkReply = l_reader.getAttribute("checkReply");
			
			if("Y".equalsIgnoreCase(l_checkReply))
			{
				this.isCheckReply = true;
			}
		}
		else
		{
			l_threadCount = PeakPerformanceConfig.getInstance().getApplicationConfig(getApplicationName()).get(getApplicationName() + ".THREAD_COUNT");
		}
	
		if(l_threadCount != null)
		{
			try
			{
				// A non-numeric value is swallowed and threadCount keeps its previous value, 0 on
				// the first call.
				threadCount = Integer.parseInt(l_threadCount);
			}
			catch(Exception ex)
			{
				//do nothing
			}
		}
		
		// Assigning a new queue here leaves any items in an earlier queue out of reach of this
		// handler.
		queue = new ThreadQueue();
			
		threadList = new HashMap();
		
		eqpModel = EquipmentModel.getInstance();
	}
	
	/**
	 * Enqueues only while the queue exists and the handler is not stopped; otherwise the item is
	 * not queued, a level-10 trace is written and no reply is sent on it here.
	 */
	@Override
	public void putMessage(AbstractQueueItem item) {
		if ( queue != null && isStopped() == false ) {
			queue.enqueue(item);
			Trace.writeLog(System.getProperty("MID"), item.getPid(), item.getTid(),item.getApplicationName(), item.getEqpId(),  "FRAMEWORK TRACE", "ModelParallelMessageHandler", "PutMessage", (short)20, "PASS");
		}else	{
			Trace.writeLog(System.getProperty("MID"), item.getPid(), item.getTid(),item.getApplicationName(), item.getEqpId(),  "FRAMEWORK TRACE", "ModelParallelMessageHandler", "PutMessage", (short)10, "QUEUE IS NULL OR THREAD IS STOPPED");
		}
	}
	
	/**
	 * Returns null without EquipmentModel; dispatch treats null and empty alike as an unknown
	 * model.
	 */
	private String getModelName(String p_eqpId) {
		if(eqpModel != null)
			return eqpModel.getEquipmentModel(p_eqpId);
		else
			return null;
	}
	
	/**
	 * Runs only from the STOPPED state. If a worker or the check thread fails to start, the
	 * exception is logged and appState stays STARTING, so later start calls do nothing.
	 */
	@Override
	public void start() {
		synchronized(lockObj)
		{
			if(appState.equals("STOPPED"))
			{
				appState = "STARTING";
				
				if(isFinished)
				{
					isFinished = false;
					// Replaces the queue that stop closed before any new worker begins dequeuing.
					queue = new ThreadQueue();
				}
				
				int i = 0;
				
				try {
					for (i = 0; i < threadCount; i++) {
						start(String.valueOf(i));
					}
				
					checkThread = new Thread(new ThreadStart(this, "TCheckThread"));
					
					checkThread.setName(getApplicationName() + ":" + "TCheckThread");
					
					checkThread.start();
					
					appState = "STARTED";
				} catch (Exception e) {
					writeLog("ModelParallelMessageHandler", "start", StringHandler.getStackTrace(e), (short)10);
				}
			}
		}
	}
	
	/**
	 * Starts one worker and records it under p_name, replacing any earlier entry; with p_name "2"
	 * and application "EQP" the thread is named "EQP:2TDispatchMessage".
	 */
	public void start(String p_name) {		
		Thread thread = new Thread(new ThreadStart(this, "TDispatchMessage"));
		thread.start();
		thread.setName(getApplicationName() + ":" + p_name + "TDispatchMessage");
		threadList.put(p_name,thread);
	}	
	

	/**
	 * Sets isFinished before closing the queue so workers returning from dequeue see the flag and
	 * leave their loop; the interrupt cuts the check thread's sleep short.
	 */
	public void stop() {
		appState = "STOPPING";
		isFinished = true;
		queue.close();
		checkThread.interrupt();
		appState = "STOPPED";
	}
		
	/**
	 * On each pass it starts a new worker for every index from 0 to threadCount-1 whose thread has
	 * died or was never recorded. It tests isFinished both before and after sleeping, so a stop
	 * during the sleep ends the loop without another pass.
	 */
	public void TCheckThread()
	{
		Thread l_thread = null;
		
		while(true)
		{
			try
			{
				for(int i = 0; i < threadCount; i++)
				{
					l_thread = (Thread)threadList.get(String.valueOf(i));
					
					if(l_thread != null)
					{
						if(!l_thread.isAlive())
						{
							writeLog("ModelParallelMessageHandler", "TCheckThread", getApplicationName() + ":" + i + " is started.", (short)10);
							start(String.valueOf(i));
						}
					}
					else
					{
						writeLog("ModelParallelMessageHandler", "TCheckThread", getApplicationName() + ":" + i + " is started.", (short)10);
						start(String.valueOf(i));
					}
				}
			}
			catch(Exception ex)
			{
				writeLog("ModelParallelMessageHandler", "TCheckThread", StringHandler.getStackTrace(ex), (short)10);
			}
			finally
			{
				if ( isFinished ) {
					break;
				}				
				try {
					Thread.sleep(600000L); // 10 minutes
				}catch(Exception _i) {}
				if ( isFinished ) {
					break;
				}				
			}
		}		
	}
	
	/**
	 * Worker loop run on each dispatch thread; one ProcessTimeInfo per thread collects timing for
	 * every item that thread handles.
	 */
	public void TDispatchMessage() {
		
		AbstractQueueItem item = null;
		AbstractPeakPerformanceApplication l_application = null;
		String l_serviceId = null;
		String l_source = null;
		String l_pid = null;
		String l_tid = null;
		String l_eqpId = null;
		String l_modelName = null;
				
		String replyMessage = null;
		
		boolean l_isPreProcess = false;
		
		String l_preProcess = null;
		
		ProcessTimeManager.ProcessTimeInfo l_procInfo = null;
		
		boolean l_isPass = false;
		
		try	{
			ProcessTimeManager l_procMgr = ProcessTimeManager.getInstance();
			// If this fails, l_procInfo stays null and items are still dispatched, only without
			// timing records.
			l_procInfo = l_procMgr.createNewProcessInfo(getApplicationName(), "", "");
		} catch (Exception e) {
			writeLog("ModelParallelMessageHandler", "TDispatchMessage", StringHandler.getStackTrace(e), (short)10);
		}
		
		while (true) {
			
			try {
				// Per-item values are reset on each pass so nothing from the previous item carries
				// into this one.
				replyMessage = null;
				l_preProcess = null;
				l_isPreProcess = false;
				
				item = null;
				
				item = (AbstractQueueItem) queue.dequeue();
				
				if (item != null) {
					l_isPass = false;
					
					item.setExecuteTime();
					
					l_eqpId = item.getEqpId();					
					
					l_preProcess = item.getPreProcess();
					
					// A preProcess of "general" forces the general route even when an equipment id
					// is present.
					if(l_preProcess != null && l_preProcess.equals("general"))
					{
						l_isPreProcess = true; 
					}
					
					if ( l_eqpId == null  || l_eqpId.equals("") == true || l_isPreProcess) {
						
						// From General Application, equipment Id is null;
						
						l_application = getApplication("PeakPerformance");
						
						Trace.writeLog(System.getProperty("MID"), item.getPid(), item.getTid(),item.getApplicationName(), item.getEqpId(),  "FRAMEWORK TRACE", "ModelParallelMessageHandler", "TDispatchMessage", (short)20, "PASS");
						
						try	{
							// The true flag marks the general run; the model run below passes
							// false.
							replyMessage = l_application.execute(item.getMessage(), item.getObjectMessage(), true);							
						}catch(Exception _e) {
							Trace.writeLog(System.getProperty("MID"), item.getPid(), item.getTid(),item.getApplicationName(), item.getEqpId(),  "EXCEPTION", "ModelParallelMessageHandler", "TDispatchMessage", (short)10, "EXCEPTION : " + _e.getStackTrace());
							writeLog("ModelParallelMessageHandler", "TDispatchMessage", StringHandler.getStackTrace(_e), (short)10);
						}finally	{
							// Placed in finally so the application is handed back to the manager
							// even when execute throws.
							getApplicationManager().setApplication(l_application);
						}
						
						// The general reply replaces the item's message and is parsed, so the
						// fields read next, such as the equipment id, come from that reply; an
						// item with an empty id whose reply names equipment EQ1 then continues to
						// EQ1's model.
						if ( replyMessage != null && replyMessage.equals("") == false ) {
														
							item.setMessage(replyMessage);
							
							item.parse();
							
							// With checkReply on, an item parsed as a reply stops here and does
							// not reach a model application.
							if(isCheckReply)
							{
								if(!item.getReply())
								{
									l_isPass = checkExistEquipmentID(item);
								}
							}
							else
							{
								l_isPass = checkExistEquipmentID(item);
							}
						}
					}
					else
					{
						l_isPass = true;
					}
					
					// When l_isPass is false, the reply sent below is the general application's
					// reply, or null if it gave none.
					if(l_isPass)
					{
						l_modelName = getModelName(item.getEqpId());

						if ( l_modelName != null && l_modelName.equals("") == false ) {
							
							item.setModelName(l_modelName);						
							
							l_application = getApplication(l_modelName);
							
							try	{
								// The model application's reply overwrites replyMessage; if
								// execute throws, replyMessage keeps its earlier value.
								replyMessage = l_application.execute(item.getMessage(), item.getObjectMessage(), false);
							}catch(Exception e) {
								writeLog("ModelParallelMessageHandler", "TDispatchMessage", StringHandler.getStackTrace(e), (short)10);
							}finally	{
								getApplicationManager().setApplication(l_application);
							}
						}else	{
							
							l_serviceId = item.getApplicationName();
							l_source = item.getSource();
							l_pid = item.getPid();
							l_tid = item.getTid();
							
							// Builds an ERROR reply so the caller still gets an answer when the
							// equipment has no model.
							replyMessage = buildErrorMessage(l_serviceId, l_source, l_pid, l_tid,"Can't find a Model Name related to " + item.getEqpId());

							Trace.writeLog(System.getProperty("MID"), item.getPid(), item.getTid(),item.getApplicationName(), item.getEqpId(),  "FRAMEWORK TRACE", "ModelParallelMessageHandler", "TDispatchMessage", (short)10, "CANNOT FIND A MODEL NAME RELATED TO " + item.getEqpId());
						}
					}
					
					// Called for every dequeued item whatever route it took; with a
					// ReplyInnerQueueItem, a null reply leaves the waiting caller blocked until
					// its timeout.
					item.reply(replyMessage);

					item.setEndTime();
					
					if ( l_procInfo != null ) {
						l_procInfo.setAllData(item.getEqpId(), item.getModelName(), item.getMethod(), item.getProcessTime(), item.getExecutionTime(), item.getEndTime());
					}
				}
				else
				{
					// an empty dequeue ends this dispatch thread
					return;
				}
			} catch (Throwable e) {
				writeLog("ParallelMessageHandler", "dispatchMessage", StringHandler.getStackTrace(e), (short)10);
			} finally {
				// Checked after every item: isFinished exits at once, while a stopped handler
				// exits only once the queue has drained.
				if ( isFinished ) {
					break;
				}
				
				if(queue.getCount() == 0 && isStopped()) {
					break;
				}				
			}
		}
	}
	
	/**
	 * True only when the item, after parsing the general reply, carries a non-empty equipment id;
	 * otherwise it logs at level 40.
	 */
	private boolean checkExistEquipmentID(AbstractQueueItem p_item) {
		boolean l_result = false;
		
		String l_eqpId = p_item.getEqpId();

		if ( l_eqpId == null || l_eqpId.equals("") == true ) {
			
			writeLog("ModelParallelMessageHandler", "dispatchMessage", "Can't find a equipment id from reply message of General Application", (short)40);

		}else	{
			l_result = true;
		}
		
		return l_result;
	}
	
	/**
	 * Produces a service element with id, source, _pid and tid attributes holding one method child
	 * with id ERROR and the error text.
	 */
	private String buildErrorMessage(String p_serviceId, String p_source, String p_pid, String p_tid, String p_message) {
		XmlTextWriter xmlWriter = new XmlTextWriter();
		xmlWriter.startElement("service");
		xmlWriter.setAttribute("id", p_serviceId);
		xmlWriter.setAttribute("source", p_source);
		xmlWriter.setAttribute("_pid", p_pid);
		xmlWriter.setAttribute("tid", p_tid);
		xmlWriter.startElement("method");
		xmlWriter.setAttribute("id", "ERROR");
		xmlWriter.setAttribute("error", p_message);
		xmlWriter.endElement();
		xmlWriter.endElement();
		return xmlWriter.toString();
	}
	
	public int getThreadSize() {
		return threadCount;
	}
	
	/**
	 * Keys are copied under the threadList lock, then each thread is read; output looks like
	 * "<manager>0=true;<manager>1=false;" with no separator between the manager name and the key.
	 */
	public String getThreadState() {
		
		StringBuffer l_sb = new StringBuffer();
		Thread l_thread = null;
		String[] threadNames = null;
		
		if(threadList != null)
		{
			synchronized(threadList)
			{
				threadNames = new String[threadList.size()];
				
				threadList.keySet().toArray(threadNames);
				
				l_thread = null;
			}
			
			for(int i = 0; i < threadNames.length; i ++)
			{
				l_thread = (Thread)threadList.get(threadNames[i]);
				l_sb.append(getApplicationManager().getName() + threadNames[i] + "=" +  l_thread.isAlive() + ";");
			}
		}
		
		return l_sb.toString();
	}

	/**
	 * Empties the one shared queue; p_queueName is not used.
	 */
	public void clearQueue(String p_queueName) throws PeakPerformanceException 
	{
		queue.clear();
	}
}
