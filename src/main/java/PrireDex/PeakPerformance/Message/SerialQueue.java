/*
 * Pairs a ThreadQueue with a single worker thread running TDispatchMessage, which takes items one
 * at a time and runs each through applications borrowed from the IApplicationManager. For each
 * item it may first run the general "PeakPerformance" application, whose non-empty reply replaces
 * the item's message, then runs the application named by the equipment's model, replies with that
 * result and records timings in a ProcessTimeInfo. The status flag governs the loop: start sets
 * it, stop clears it, and the loop exits only after it is cleared and the queue is empty.
 * setApplicationManager must be called before start, since the thread name and every dispatch use
 * the manager.
 */
package PrireDex.PeakPerformance.Message;

import PrireDex.PeakPerformance.Application.AbstractPeakPerformanceApplication;
import PrireDex.PeakPerformance.Application.IApplicationManager;
import PrireDex.PeakPerformance.Connectivity.AbstractQueueItem;
import PrireDex.PeakPerformance.Framework.ProcessTimeManager;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.Collections.ThreadQueue;
import PrireDex.PeakPerformance.Utility.StringHandler;
import PrireDex.PeakPerformance.Utility.Thread.ThreadStart;
import PrireDex.PeakPerformance.Utility.Xml.XmlTextWriter;

/**
 * Class of Queue and Thread type.
 */
public class SerialQueue
{
	/**
	 * container of Queue
	 */
	private ThreadQueue queue = null;
	/**
	 * instance of IApplicationManager
	 */
	private IApplicationManager appManager = null;
	private String name = null;
	private String loggerName = null;
	
	/**
	 * Set true by start and false by stop; the dispatch loop reads it after each item to decide
	 * whether to exit.
	 */
	private boolean status = false;		
	private boolean refresh = false;	
	private Thread thread = null;
	
	/**
	 * Resolves each item's equipment id to the model name that selects the application to run.
	 */
	private EquipmentModel eqpModel = null;
	
	/**
	 * Held around each borrow, execute and return of an application within this queue.
	 */
	private Object lockObj = new Object();
	
	/**
	 * Defaults to false; when true, the general application's reply must parse as not yet replied
	 * for the model stage to run.
	 */
	private boolean isCheckReply = false;
	
	// application currently in use; removed by stopThread
	private AbstractPeakPerformanceApplication application = null;

	
	
	/**
	 * Class constructor
	 */
	public SerialQueue()
	{
		this.queue= new ThreadQueue();
		this.eqpModel = EquipmentModel.getInstance();
	}
	
	/**
	 * check Thread status.
	 * @return true if this Thread is alive.
	 */
	public boolean isThreadAlive()
	{
		boolean l_result = false;
		
		if (this.thread != null)
		{
			l_result = this.thread.isAlive();
		}
		return l_result;
	}
	
	/**
	 * start Thread
	 */
	public void start()
	{
		// A Java Thread cannot be restarted, so a new one is built whenever there is none or the
		// old one has ended.
		if ((this.thread == null) || (!this.thread.isAlive()))
		{
			this.thread = new Thread(new ThreadStart(this, "TDispatchMessage"));
			this.thread.setName(this.getApplicationManager().getName()+":SerialQueue:"+this.name+"TDispatchMessage");
			// Resetting status before the thread starts keeps the loop from exiting at once after
			// an earlier stop.
			this.status = true;
			this.refresh = false;
			this.thread.start();
		}		
	}
	
	/**
	 * check Thread state
	 * @return true if thread is alive
	 */
	public boolean getThreadState()
	{
		boolean l_result = false;
		if (this.thread != null)
		{
			l_result = this.thread.isAlive();
		}
		return l_result;
	}
	/**
	 * return name of SerialQueue.
	 * @return name of SerialQueue.
	 */
	public String getName()
	{
		return this.name;
	}
	
	/**
	 * set name of SerialQueue
	 * @param p_name name of specified SerialQueue
	 */
	void setName(String p_name)
	{
		this.name = p_name;
	}
	
	/**
	 * add message into Queue.
	 * @param item instance of AbstractQueueItem.
	 */
	public void addQueue(AbstractQueueItem item)
	{
		queue.enqueue(item);		
	}
	
	/**
	 * stop Thread.
	 */
	public void stop()
	{
		// Does not interrupt; the thread finishes its current item and leaves the loop only when
		// it also finds the queue empty.
		this.status = false;
	}
	
	/**
	 * Produces a service element carrying id, source, _pid and tid attributes, with one nested
	 * method element whose id is ERROR and whose error attribute holds the message.
	 */
	private String buildErrorMessage(String p_serviceId, String p_source, String p_pid, String p_tid, String p_message)
	{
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
	
	/**
	 * Created once on the first dispatch run and kept across thread restarts, so timings for this
	 * queue accumulate in one record.
	 */
	private ProcessTimeManager.ProcessTimeInfo procInfo = null;
	
	ProcessTimeManager.ProcessTimeInfo getProcessTimeInfo(){
		return this.procInfo;
	}
	
	public void TDispatchMessage()
	{
		writeLog("TDispatchMessage", this.getName() + " queue is started.", (short) 10);
		AbstractQueueItem item = null;
		String replyMessage = null;
		String l_preProcess = null;
		boolean l_isPreProcess = false;
		String l_serviceId = null;
		String l_source = null;
		String l_pid = null;
		String l_tid = null;
		boolean l_isPass = false;
		
		try
		{
			if(this.procInfo == null){
				ProcessTimeManager l_procMgr = ProcessTimeManager.getInstance();
				this.procInfo = l_procMgr.createNewProcessInfo(this.getApplicationManager().getName(), "", "");	
			}			
		}
		catch(Exception e)
		{
			Trace.writeLog("SerialQueue", "TDispatchMessage"
					, StringHandler.getStackTrace(e), (short) 10);				
		}
		
		while(true)
		{
			// Every per-item variable is reset here so that a reply or flag from the previous item
			// never carries into the next one.
			replyMessage = null;
			application = null;
			item = null;
			l_preProcess = null;
			l_isPreProcess = false;
			l_serviceId = null;
			l_source = null;
			l_pid = null;
			l_tid = null;
			l_isPass = false;
			
			try
			{
				item = (AbstractQueueItem)this.queue.dequeue();

				item.setExecuteTime();
				l_serviceId = item.getApplicationName();
				l_source = item.getSource();
				l_pid = item.getPid();
				l_tid = item.getTid();

				// The model name is null when eqpModel is absent or the equipment id has no model,
				// which later skips the model stage.
				item.setModelName(getModelName(item.getEqpId()));
				
				l_preProcess = item.getPreProcess();
				// Example: an item on queue "EQ01" with a null preProcess skips the general stage
				// and goes straight to the model stage, while every item on the "PeakPerformance"
				// queue runs the general stage.
				if ((l_preProcess != null && l_preProcess.equals("general")) || getName().equals("PeakPerformance"))
				{
					l_isPreProcess = true;
				}

				//Pre Process
				if(l_isPreProcess)
				{	
					
					writeLog("TDispatchMessage", "General Application for "+ this.name + " is required." , (short) 40);
					synchronized(this.lockObj)
					{
						// The finally block below hands the application back through
						// setApplication even when execute throws.
						application = this.appManager.getApplication("PeakPerformance", this.getName());
						writeLog("TDispatchMessage", "General Application for " + this.name + "  is ready.", (short) 40);
						if(application != null)
						{
							try
							{
								replyMessage = application.execute(item.getMessage(),item.getObjectMessage(), true);

								writeLog("TDispatchMessage", "General Application for " + this.name + "  was executed.", (short) 40);
								writeLog("TDispatchMessage", "The reply message of General Application for " + this.name + "  is >" + replyMessage + "<", (short) 40);
							}
							catch(Exception e)
							{
								writeLog("TDispatchMessage", StringHandler.getStackTrace(e), (short) 10);
							}
							finally
							{
								this.appManager.setApplication(application);
							}

							writeLog("TDispatchMessage", "General Application for " + this.name + "  was returned.", (short) 40);
							// A null or empty general reply leaves l_isPass false, so the model
							// stage is skipped and the item is replied with null.
							if((replyMessage != null) && !replyMessage.equals(""))
							{
								item.setMessage(replyMessage);
								// when checking replies, continue only if the item has not been replied yet
								if(this.isCheckReply){
									// The item is parsed from the replaced message; when getReply
									// then reports true, the model stage is skipped.
									item.parse();
									if(!item.getReply()) l_isPass = true;
								}else{
									l_isPass = true;
								}
							}
							else
							{
								writeLog("TDispatchMessage", "The reply message of General Application for " + this.name + "  is null or empty.", (short) 40);
							}
						}
						else
						{
							writeLog("TDispatchMessage", "General Application for " + this.name + "  is null", (short) 40);
						}
						
						// Cleared so the general reply is not sent as the final reply; the item's
						// message already carries it.
						replyMessage = null;					
					}//end synchronized
				}// end pre_process
				else
				{
					l_isPass = true;
				}
				
				if(l_isPass)
				{
					// With no model name no application runs, and the reply sent below is null.
					if ((item.getModelName() != null) && !item.getModelName().equals(""))
					{
						writeLog("TDispatchMessage", "Model Name is " + item.getModelName() + " for Application for "+this.name+".", (short) 40);

						synchronized(this.lockObj)
						{
							application = this.appManager.getApplication(item.getModelName(), this.getName());
							if(application != null)
							{
								writeLog("TDispatchMessage", item.getModelName() + " Application for " + this.name + "  is ready.", (short) 40);
								try
								{
									replyMessage = application.execute(item.getMessage(),item.getObjectMessage(), false);
									writeLog("TDispatchMessage", item.getModelName() + " Application for " + this.name + "  was executed.", (short) 40);
									writeLog("TDispatchMessage", "The reply message of Application for " + this.name + "  is >" + replyMessage + "<", (short) 40);
								}
								catch(Exception e)
								{
									writeLog("TDispatchMessage", StringHandler.getStackTrace(e), (short) 10);
								}
								finally
								{
									this.appManager.setApplication(application);
									writeLog("TDispatchMessage", item.getModelName() + " Application  for " + this.name + " was returned.", (short) 40);
								}
							}
							else
							{
								writeLog("TDispatchMessage", item.getModelName() + " Application for " + this.name + "  is null.", (short) 40);
							}
						}
						writeLog("TDispatchMessage", "item for " + this.name + "  was replied..", (short) 40);
						
					}
					else
					{
						writeLog("TDispatchMessage", "Model Name is null or empty for Application for " + this.name+" ", (short) 40);
					}
				}
				// Every item that reaches this point is replied, with null when no stage produced
				// a result; an exception earlier in the try skips both the reply and the timing
				// record.
				item.reply(replyMessage);
				item.setEndTime();					
				procInfo.setAllData(item.getEqpId(), item.getModelName(), item.getMethod(), item.getProcessTime(), item.getExecutionTime(), item.getEndTime());
				
			}//End of try
			catch(Exception e)
			{					
				writeLog("TDispatchMessage", " for " + this.name + "\r\n" + StringHandler.getStackTrace(e), (short) 10);
			}
			finally
			{
				// leave the loop once stopped and the queue is drained
				if ((this.status == false))
				{
					// While status stays true the loop never ends by itself; the check runs after
					// failed items too.
					if(this.queue.getCount() == 0){
						break;
					}					
				}
			}				
		}
	}
	
	private void writeLog(String p_functionName, String p_message, short p_mode)
	{
		Trace.writeLog("SerialQueue", p_functionName, p_message, p_mode);
	}
	
	/**
	 * Returns null when no EquipmentModel instance was obtained at construction.
	 */
	private String getModelName(String p_eqpId)
	{
		if (eqpModel != null)
		{
			return eqpModel.getEquipmentModel(p_eqpId);
		}
		return null;
	}
	private AbstractQueueItem getQueue()
	{
		return (AbstractQueueItem)queue.dequeue();
	}
	/**
	 * return size of queue
	 * @return size of queue
	 */
	public int getQueueSize()
	{	
		return queue.getCount();
	}
	
	/**
	 * return Application Manager.
	 * @return Application Manager.
	 */
	public IApplicationManager getApplicationManager()
	{
		return appManager;
	}
	
	/**
	 * set Application Manager.
	 * @param manager Application Manager.
	 */
	public void setApplicationManager(IApplicationManager manager)
	{
		this.appManager = manager;
	}
	
	public void setLoggerName(String p_loggerName)
	{
		this.loggerName = p_loggerName;
	}
	public void clear(){		
		queue.clear();
	}
	
	/**
	 * Removes the application this queue currently holds from the manager, ignoring any Throwable,
	 * then clears status and interrupts the thread so a blocked or running dispatch can end.
	 */
	public void stopThread(){
		AbstractPeakPerformanceApplication l_application = application;
		try{
			application = null;
			if( l_application != null){
				appManager.removeApplication(l_application);
			}
		}catch(Throwable ex){
			
		}
		refresh = true;
		this.stop();
		if (this.thread != null)
		{
			this.thread.interrupt();
		}
	}
	
	/**
	 * set whether the reply of the general application is checked.
	 */
	public void setCheckReply(boolean isCheckReply)
	{
		this.isCheckReply = isCheckReply;
	}
}
