/*
 * Queue item whose reply discards the message, so no answer goes back.
 */
package PrireDex.PeakPerformance.Message;

import PrireDex.PeakPerformance.Connectivity.AbstractQueueItem;

public class InnerQueueItem extends AbstractQueueItem {

	public InnerQueueItem()	{
	}
	
	public void reply(String p_message) {
	}	
}
