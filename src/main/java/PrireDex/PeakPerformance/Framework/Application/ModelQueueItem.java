/*
 * Lets a requester block until a worker supplies an object-message reply, and lockObject serves
 * for both the wait and the notification.
 */
package PrireDex.PeakPerformance.Framework.Application;

import PrireDex.PeakPerformance.API.AbstractObjectMessage;
import PrireDex.PeakPerformance.Connectivity.AbstractQueueItem;

public class ModelQueueItem extends AbstractQueueItem {
	private AbstractObjectMessage repliedObjectMessage = null;
	private Object lockObject = null;

	public ModelQueueItem() {
		lockObject = new Object();
	}

	public void reply(String p_message) {

	}

	public void reply(AbstractObjectMessage p_objectMessage) {
		synchronized (lockObject) {
			repliedObjectMessage = p_objectMessage;
			lockObject.notify();
		}
	}

	public AbstractObjectMessage getRepliedMessage() {
		synchronized (lockObject) {
			try {
				// Loops to ride out spurious wakeups; an interrupt ends the wait and returns
				// whatever is stored, possibly null.
				while (repliedObjectMessage == null) {

					lockObject.wait();
				}
			} catch (InterruptedException ie) {

			}
		}

		return repliedObjectMessage;
	}
}
