/*
 * Debug-mode framework that forwards queue items to a dispatcher injected after construction.
 * Until setMessageDispatcher is called, putMessage silently drops items. The size queries return
 * null and initialize does nothing.
 */
package PrireDex.PeakPerformance.Framework;

import PrireDex.PeakPerformance.Connectivity.AbstractQueueItem;

public class DebugWorkflowFramework implements IDebugWorkflowFramework{

	private IDebugWorkflowMessageDispatcher messageDispatcher = null;
	
	public String getQueueSize() {
		return null;
	}

	public String getThreadSize() {
		return null;
	}

	public void initialize(String xml) {
		
	}

	public void putMessage(AbstractQueueItem p_item) {
		if(messageDispatcher!=null)
			messageDispatcher.putMessage(p_item);
		
	}
	
	public void setMessageDispatcher(IDebugWorkflowMessageDispatcher p_messageDispatcher){
		messageDispatcher = p_messageDispatcher; 
	}
	
	
	
}
