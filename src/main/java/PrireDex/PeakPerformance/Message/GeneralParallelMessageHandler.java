/*
 * Runs a configurable number of worker threads that share one ThreadQueue. Each worker dequeues an
 * item, looks up its equipment's model name, runs the "PeakPerformance" application on the
 * message, replies, and records timing. start launches the workers and a checker that restarts any
 * dead worker every ten minutes. stop closes the queue and signals the checker to end. initialize
 * must run before start, since it creates the queue, the thread map and the equipment model
 * reference.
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

import java.util.HashMap;

public class GeneralParallelMessageHandler extends AbstractMessageHandler
{
	private ThreadQueue queue 		= null;
	/**
	 * Worker threads keyed by index strings "0" to threadCount-1, which TCheckThread uses to find
	 * them again.
	 */
	private HashMap	 threadList	= null;
	/**
	 * Stays 0 if the setting is missing or not a number, in which case start launches no workers.
	 */
	private int 	  threadCount 	= 0;
	private EquipmentModel eqpModel = null;
	private String loggerName = null;
	private Thread checkThread = null;
	private Object		lockObj 	= new Object();
	/**
	 * Set by stop. It ends TCheckThread and makes the next start replace the closed queue with a
	 * new one.
	 */
	private boolean isFinished = false;
	
	@Override
	public String getQueueSize()
	{
		return getApplicationName() + "=" + queue.getCount() + ";";
	}
	
	@Override
	public String getQueueSize(String uniqueName)
	{
		return getQueueSize();
	}
	
	@Override
	public void initialize(String configXml)
	{
		String threadCountText = null;
		
		if(configXml != null)
		{
			// An XML config, when given, wins: the threadCount attribute of /MessageHandler.
			// Otherwise the count comes from the application config key <appName>.THREAD_COUNT.
			XmlReader reader = new XmlReader(configXml);
			reader.getNode("/MessageHandler");
			threadCountText = reader.getAttribute("threadCount");
		}
		else
		{
			threadCountText = PeakPerformanceConfig.getInstance().getApplicationConfig(getApplicationName()).get(getApplicationName() + ".THREAD_COUNT");
		}
		
		if(threadCountText != null)
		{
			try
			{
				threadCount = Integer.parseInt(threadCountText);	
			}
			catch(Exception e)
			{
			}
		}
		
		queue = new ThreadQueue();
		
		threadList = new HashMap();
		
		eqpModel = EquipmentModel.getInstance();
	}
	
	@Override
	public void start()
	{
		synchronized(lockObj)
		{
			// Acts only from STOPPED, so a second start while running does nothing.
			if(appState == "STOPPED")
			{
				appState = "STARTING";
				
				if(isFinished)
				{
					isFinished = false;
					queue = new ThreadQueue();
				}
				
				try
				{
					// Message 처리 스레드 동작
					for(int i = 0; i < threadCount; i++)
					{
						start(String.valueOf(i));
					}
					
					checkThread = new Thread(new ThreadStart(this, "TCheckThread"));
					checkThread.setName(getApplicationName() + ":" + "TCheckThread");
					checkThread.start();
					
					// Skipped if launching throws, leaving the state at STARTING; later start
					// calls then do nothing.
					appState = "STARTED";
				}
				catch(Exception e)
				{
					writeLog("GeneralParallelMessageHandler", "start", StringHandler.getStackTrace(e), (short) 10);
				}
			}
		}
	}

	@Override
	public void start(String name)
	{
		Thread thread = new Thread(new ThreadStart(this, "TDispatchMessage"));
		
		thread.start();
		thread.setName(getApplicationName() + ":" + name + "TDispatchMessage");
		// Replaces any earlier thread under the same index, which is how TCheckThread's restarts
		// take over a slot.
		threadList.put(name, thread);
	}
	
	@Override
	public void stop()
	{
		appState = "STOPPING";
		isFinished = true;
		queue.close();
		// Ends the checker's ten-minute sleep so it sees isFinished and exits.
		checkThread.interrupt();
		appState = "STOPPED";
	}
	
	@Override
	public void putMessage(AbstractQueueItem item)
	{
		// When the handler is stopped or not yet initialized, the item is dropped and only logged.
		if(queue != null && isStopped() == false)
		{
			queue.enqueue(item);
			Trace.writeLog(System.getProperty("MID"), item.getPid(), item.getTid(), item.getApplicationName(), item.getEqpId(),
					"FRAMEWORK TRACE", "GeneralParallelMessageHandler", "PutMessage", (short) 20, "PASS");
		}
		else
		{
			Trace.writeLog(System.getProperty("MID"), item.getPid(), item.getTid(), item.getApplicationName(), item.getEqpId(),
					"FRAMEWORK TRACE", "GeneralParallelMessageHandler", "PutMessage", (short) 10, "QUEUE IS NULL OR THREAD IS STOPPED");
		}
	}
	
	private String getModelName(String eqpId)
	{
		if(eqpModel != null)
		{
			return eqpModel.getEquipmentModel(eqpId);
		}
		return null;
	}
	
	/**
      * <pre> Message Handler Thread method. It manages own Queue.</pre> 
      */
	public void TDispatchMessage()
	{
		AbstractQueueItem item = null;
		AbstractPeakPerformanceApplication application = null;
		XmlReader reader = new XmlReader();
		String eqpId = null;
		String modelName = null;
		String replyMessage = null;
		
		ProcessTimeManager.ProcessTimeInfo procInfo = null;
		
		try
		{
			ProcessTimeManager procMgr = ProcessTimeManager.getInstance();
			// One timing record per worker. If creating it fails, the worker still runs but
			// records no timing.
			procInfo = procMgr.createNewProcessInfo(this.getApplicationName(), "", "");
		}
		catch(Exception e)
		{
			writeLog("GeneralParallelMessageHandler", "TDispatchMessage", StringHandler.getStackTrace(e), (short) 10);
		}
		
		while(true)
		{
			try
			{
				item = null;
				item = (AbstractQueueItem)queue.dequeue();
				if(item != null)
				{
					item.setExecuteTime();

					replyMessage = null;
					eqpId = item.getEqpId();
					// Looked up before execution through EquipmentModel, which may query the
					// provider on a miss. The result is used only in the timing record.
					modelName = getModelName(eqpId);
					// Always the "PeakPerformance" application, whatever application name the item
					// carries.
					application = getApplication("PeakPerformance");

					if(application != null)
					{
						Trace.writeLog(System.getProperty("MID"), item.getPid(), item.getTid(), item.getApplicationName(), item.getEqpId(),
								"FRAMEWORK TRACE", "GeneralParallelMessageHandler", "TDispatchMessage", (short) 20, "PASS");

						try
						{
							replyMessage = application.execute(item.getMessage(), item.getObjectMessage(), false);
							item.reply(replyMessage);
						}
						catch(Exception e)
						{
							Trace.writeLog(System.getProperty("MID"), item.getPid(), item.getTid(), item.getApplicationName(), item.getEqpId(),
									"EXCEPTION", "GeneralParallelMessageHandler", "TDispatchMessage", (short) 10, "EXCEPTION : " + StringHandler.getStackTrace(e));
							writeLog("GeneralParallelMessage", "dispatchMessage", e.toString(), (short) 10);							
						}
						finally
						{
							// Passed back to the application manager whether execute succeeded or
							// threw.
							getApplicationManager().setApplication(application);
						}
					}
					else
					{
						Trace.writeLog(System.getProperty("MID"), item.getPid(), item.getTid(), item.getApplicationName(), item.getEqpId(),
								"FRAMEWORK TRACE", "GeneralParallelMessageHandler", "TDispatchMessage", (short) 10, "APPLIACTION IS NULL");
					}

					item.setEndTime();
					if(procInfo != null) procInfo.setAllData(item.getEqpId(), modelName, item.getMethod(), item.getProcessTime(), item.getExecutionTime(), item.getEndTime());
				}
				else
				{
					// Queue가 닫혀 더 이상 꺼낼 item이 없으면 종료한다.
					break;
				}
			}
			catch(Throwable e)
			{
				// Catches Throwable, so an Error on one item is logged and the worker keeps
				// looping.
				writeLog("GeneralParallelMessageHandler", "dispatchMessage", StringHandler.getStackTrace(e), (short) 10);
			}
			finally
			{
				// Checked after every item, including failed ones, so once stopped a worker keeps
				// draining queued items until the count reaches 0.
				if(queue.getCount() == 0 && isStopped())
					break;
			}
		}
	}
	
	public void TCheckThread()
	{
		Thread thread = null;
		
		while(true)
		{
			try
			{
				// Any index whose thread is missing or dead gets a new worker under the same
				// index.
				for(int i = 0; i < threadCount; i++)
				{
					thread = (Thread)threadList.get(String.valueOf(i));
					if(thread != null)
					{
						if(thread.isAlive() == false)
						{
							writeLog("ModelParallelMessageHandler", "TCheckThread", getApplicationName() + ":" + i + " is started.", (short) 10);
							start(String.valueOf(i));
						}
					}
					else 
					{
						writeLog("ModelParallelMessageHandler", "TCheckThread", getApplicationName() + ":" + i + " is started.", (short) 10);
						start(String.valueOf(i));
					}
				}
			}
			catch(Exception e)
			{
				writeLog("ModelParallelMessageHandler", "TCheckThread", StringHandler.getStackTrace(e), (short) 10);
			}
			finally
			{
				if(isFinished) break;
				
				// 10*60*1000 = 600000 ms, which is ten minutes. Any exception, including an
				// interrupt from stop, is swallowed.
				try { Thread.sleep(10 * 60 * 1000); } catch (Exception e) { }
				
				// Checked again after the sleep, so a stop that arrives during the sleep ends the
				// loop without another restart pass.
				if(isFinished) break;
			}
		}
	}
	
	private String buildErrorMessage(String message)
	{
		String errorMessage = "";
		return errorMessage;
	}
	
	@Override
	public int getThreadSize()
	{
		return threadCount;
	}
	
	@Override
	public String getThreadState()
	{
		StringBuffer sb = new StringBuffer();
		if(threadList != null)
		{
		
			String[] threadNames = null;
			// Keys are copied under the map's monitor; the thread objects are read after it is
			// released.
			synchronized (threadList) 
			{

				threadNames = new String[threadList.size()];
				threadList.keySet().toArray(threadNames);
			}
			
			Thread thread = null;
		
			for(int i = 0; i < threadNames.length; i++)
			{
				thread = (Thread)threadList.get(threadNames[i]);
				sb.append(threadNames[i] + "=" + thread.isAlive() + ";");
			}
		}
		return sb.toString();
	}
	
	@Override
	public void clearQueue(String queueName) throws PeakPerformanceException
	{
		// Clears the single shared queue whatever queueName is given.
		queue.clear();
	}
}
