/*
 * Dispatches queued system messages: putMessage enqueues an item, and TDispatchMessage takes items
 * one at a time, passes each message to systemManager.execute and replies with any non-null
 * result.
 */
package PrireDex.PeakPerformance.Framework;

import PrireDex.PeakPerformance.Connectivity.AbstractQueueItem;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.Collections.ThreadQueue;
import PrireDex.PeakPerformance.Utility.StringHandler;

import java.util.ArrayList;

public abstract class AbstractSystemDispatcher implements IMessageDispatcher {
	protected int threadCount  =1;
	protected ArrayList<Thread> listThread = null;
	protected ISystemManager systemManager = null;
	
	protected ThreadQueue<AbstractQueueItem> queue = new ThreadQueue<AbstractQueueItem> ();
		
	@Override
	public void putMessage(AbstractQueueItem p_item) {
		this.queue.enqueue(p_item);	
	}

	/**
	 * Runs until the queue yields null. systemManager must be set first, because an exception for
	 * an item is only logged and that item never gets a reply.
	 */
	public void TDispatchMessage() {
        String l_result = null;
        while (true) {
            try {
                  AbstractQueueItem l_item = null;
                  l_result = null;
                  l_item = (AbstractQueueItem) this.queue.dequeue();
                  // a null item means the queue was closed
                  if (l_item == null)
                      break;
                  l_result = this.systemManager.execute(l_item.getMessage());
                  if (l_result != null)
                      l_item.reply(l_result);
                }
                 catch (Exception e) {
                Trace.writeLog("AbstractSystemDispatcher", "TDispatchMessage", StringHandler.getStackTrace(e),
                        (short) 10);
            }
        }
    }
    
    
}
