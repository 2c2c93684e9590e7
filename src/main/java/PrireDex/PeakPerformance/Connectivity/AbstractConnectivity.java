/*
 * Base lifecycle and inbound path for a connectivity: start and stop move a lock-guarded status
 * between STOP, STARTING, RUNNING and STOPPING around the subclass listener hooks, and putMessage
 * measures, stamps and parses a queue item before forwarding it to the application framework.
 * putMessage does nothing until setApplicationFramework has been called, and it relies on start
 * having run, because start creates the performance collector it writes to. Items built through
 * getQueueItem carry this connectivity's logger name. The send variants are empty defaults.
 */
package PrireDex.PeakPerformance.Connectivity;

import PrireDex.PeakPerformance.Framework.IApplicationFramework;
import PrireDex.PeakPerformance.Logger.Logger;
import PrireDex.PeakPerformance.Monitoring.ConnectivityPerformance;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.StringHandler;

public abstract class AbstractConnectivity implements IConnectivity
{
	private IApplicationFramework applicationFramework = null;
	private String name = null;
	private String loggerName = null;
	/**
	 * Lifecycle state, one of the four constants below; it begins at STOP so the first start call
	 * is accepted.
	 */
	private short status = STOP;
	public static final short STARTING = 10;
	public static final short RUNNING = 20;
	public static final short STOPPING = 30;
	public static final short STOP = 40;
	private Object lockObj = new Object();
	private ConnectivityPerformance connectivityPerformance = null;
	public abstract void initialize(String p_name);
	public abstract void startListener() throws Exception;
	public abstract void stopListener() throws Exception;
	
	/**
	 * Nothing is written until setLoggerName has supplied a logger name.
	 */
	protected final void writeLog(String p_sourceName,String functionName,String message,short mode)
	{
		if(this.loggerName != null)
		{
			Logger.write(loggerName, System.getProperty("MID"), "", "", "", "", "", p_sourceName,functionName,mode,message);
		}
	}
	
	public final void setApplicationFramework (IApplicationFramework p_applicationFramework)
	{
		this.applicationFramework = p_applicationFramework;
	}
	
	public final boolean checkApplicationFramework()
	{
		if(this.applicationFramework == null)
			return false;
		else
			return true;
	}

	public AbstractQueueItem getQueueItem()
	{
		// A subclass may return null; then no logger name is applied and null is passed back.
		AbstractQueueItem p_queueItem = createQueueItem();
		if(p_queueItem != null )
		{
			p_queueItem.setLoggerName(this.loggerName);
		}
		return p_queueItem;
	}
				
	public abstract AbstractQueueItem createQueueItem();
	public abstract String getQueueSize();
	public String getThreadCount()
	{
		return "0";
	}
	
	public final void start() throws Exception
	{
		synchronized(lockObj)
		{
			// Replaced on every call, even when status is not STOP and no listener is started, so
			// earlier counters are discarded.
			this.connectivityPerformance = new ConnectivityPerformance(this.name);
			// Only a stopped connectivity starts; calling start while STARTING, RUNNING or
			// STOPPING does nothing.
			if(this.status == STOP)
			{
				status = STARTING;
				try
				{
					Trace.writeLog("AbstractConnectivity", "start", "Connectivity " + name + " is starting a listener.",STARTING);
					startListener();
					status = RUNNING;
				}
				catch(Exception e)
				{
					// A failed listener start rolls back to STOP so start can be retried, then
					// rethrows to the caller.
					this.status = STOP;
					throw e;				
				}
			}
		}
	}
	
	public final void stop() throws Exception
	{
		Trace.writeLog("AbstractConnectivity", "stop", "Connectivity " + name + " is stopping a listener.",STARTING);
		synchronized(lockObj)
		{
			// Only a running connectivity stops; a failed stopListener restores RUNNING and
			// rethrows, so the listener still counts as live.
			if(this.status == RUNNING)
			{
				status = STOPPING;
				try
				{
					stopListener();
					this.status = STOP;
				}
				catch(Exception e)
				{
					this.status = RUNNING;
					throw e;
				}
			}
		}
	}
	
	public final short getStatus()
	{
		return this.status;
	}
	
	public final String getStatusString()
	{
		String l_result = null;
		switch(this.status)
		{
			case STARTING:
				l_result = "STARTING";
			break;
			
			case RUNNING:
				l_result = "RUNNING";
			break;
					
			case STOPPING:
				l_result = "STOPPING";
			break;
			
			case STOP:
				l_result = "STOP";
			break;
		}
		return l_result;
	}
	
	public final void putMessage(AbstractQueueItem p_item)
	{
		if(this.applicationFramework != null)
		{
			try
			{
				// Stays -1 when the item has neither an object message nor a string message; an
				// attached object message is measured in preference to the string.
				int l_messageSize = -1;
				if(p_item.getObjectMessage() != null)
					l_messageSize = p_item.getObjectMessage().getMessageSize();
				else if(p_item.getMessage() != null)
					l_messageSize = p_item.getMessage().length();
				// The collector exists only after start; before that this call throws and the
				// catch below drops the item.
				this.connectivityPerformance.setPerformanceData(l_messageSize);
				p_item.setStartTime();
				p_item.parse();
				this.applicationFramework.putMessage(p_item);
			}
			catch(Exception e)
			{
				// Any failure is traced and swallowed, so the item is not forwarded and the caller
				// is not told.
				Trace.writeLog("AbstractConnectivity", "putMessage", StringHandler.getStackTrace(e),STARTING);
			}
		}
	}	

	public String getName() {
		return name;
	}

	public void setName(String p_name) {
		this.name = p_name;
	}

	public void setLoggerName(String p_loggerName) {
		this.loggerName = p_loggerName;
	}
	public void send(Object p_target, Object p_message)
	{
	}
	public Object sendWait(Object p_target, Object p_message)
	{
		return null;
	}
	public Object sendWait(Object p_target, Object p_message, long p_timeOut)
	{
		return null;
	}
	public void send(String p_message)
	{
		
	}
	
	public Object sendWait(String p_message)
	{
		return null;
	}
	public ConnectivityPerformance getConnectivityPerformance()
	{
		if(this.connectivityPerformance != null)
		{
			// Queue size is refreshed from the subclass on every read; null is returned until
			// start has run.
			this.connectivityPerformance.setQueueSize(this.getQueueSize());
			return connectivityPerformance;
		}
		else
		{
			return null;
		}
	}
}
