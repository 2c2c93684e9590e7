/*
 * Queue item that lets a caller block until a worker replies. reply stores the answer and notifies
 * under a shared lock. getReplyMessage and getReplyObjectMessage loop on that lock, waiting at
 * most 500 ms per pass, until an answer is set or the timeout has passed, and then throw
 * TimeOutException.
 */
package PrireDex.PeakPerformance.Message;

import PrireDex.PeakPerformance.API.AbstractObjectMessage;
import PrireDex.PeakPerformance.Connectivity.AbstractQueueItem;
import PrireDex.PeakPerformance.Exception.TimeOutException;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.StringHandler;

public class ReplyInnerQueueItem extends AbstractQueueItem {

	private String replyMessage = null;
	
	private AbstractObjectMessage replyObjectMessage = null;
	
	private Object lock = new Object();
	
	public ReplyInnerQueueItem() {
	}
	
	/**
	 * A null p_message leaves replyMessage null, so a waiting getReplyMessage keeps waiting until
	 * it times out.
	 */
	public void reply(String p_message) {
		synchronized(lock)
		{
			try
			{
				replyMessage = p_message;
				lock.notify();
			}
			catch(Exception ex)
			{
				Trace.writeLog("ReplyInnerQueueItem", "reply", StringHandler.getStackTrace(ex),(short)10);
			}
		}
	}
	
	/**
	 * Sets both fields, so either getter returns; the String overload sets only replyMessage, so
	 * getReplyObjectMessage never sees that reply.
	 */
	public void reply(AbstractObjectMessage p_message) {
		synchronized(lock)
		{
			try
			{
				replyObjectMessage = p_message;
				replyMessage = p_message.getMessage();
				lock.notify();
			}
			catch(Exception ex)
			{
				Trace.writeLog("ReplyInnerQueueItem", "reply", StringHandler.getStackTrace(ex),(short)10);
			}
		}
	}
	
	public AbstractObjectMessage getReplyObjectMessage(long p_timeOut) throws TimeOutException
	{
		AbstractObjectMessage l_reply = null;
		long l_startTime = System.currentTimeMillis();
		boolean l_timeOut = false;
				
		while(true)
		{
			synchronized(lock)
			{
				try
				{
					// The answer is checked before the deadline, so a reply that arrives in time
					// is returned even on the last pass.
					if(replyObjectMessage != null)
					{
						l_reply = replyObjectMessage;
						break;
					}
					
					// The 500 ms wait bounds how late a timeout is noticed: with p_timeOut 2000
					// the exception comes after more than 2000 ms and at roughly 2500 ms at most.
					if(System.currentTimeMillis() - l_startTime > p_timeOut)
					{
						l_timeOut = true;
						break;
					}
					
					try
					{
						// A notify and an expired wait both return to the checks above, so a
						// wakeup without a reply just loops again.
						lock.wait(500);
					}
					catch(Exception ex)	{/* do nothing*/ }
				}
				catch(Exception ex)
				{
					Trace.writeLog("ReplyInnerQueueItem", "getReplyMessage", StringHandler.getStackTrace(ex), (short)10);
				}
			}
		}
		
		if(l_timeOut) throw new TimeOutException();
			
		return l_reply;
	}
	
	public String getReplyMessage(long p_timeOut) throws TimeOutException
	{
		String l_reply = null;
		long l_startTime = System.currentTimeMillis();
		boolean l_timeOut = false;
				
		while(true)
		{
			synchronized(lock)
			{
				try
				{
					if(replyMessage != null)
					{
						l_reply = replyMessage;
						break;
					}
					
					// Same timing as getReplyObjectMessage: the elapsed time must exceed
					// p_timeOut, tested once per wait of up to 500 ms.
					if(System.currentTimeMillis() - l_startTime > p_timeOut)
					{
						l_timeOut = true;
						break;
					}
					
					try
					{
						lock.wait(500);
					}
					catch(Exception ex)	{/* do nothing*/ }
				}
				catch(Exception ex)
				{
					Trace.writeLog("ReplyInnerQueueItem", "getReplyMessage", StringHandler.getStackTrace(ex), (short)10);
				}
			}
		}
		
		if(l_timeOut) throw new TimeOutException();
			
		return l_reply;
	}
}
