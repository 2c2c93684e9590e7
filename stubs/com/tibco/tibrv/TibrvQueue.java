// Stand-in for TIBCO Rendezvous (com.tibco.tibrv.TibrvQueue): message events waiting for dispatch to their callbacks.
package com.tibco.tibrv;

import java.util.concurrent.LinkedBlockingQueue;

public class TibrvQueue
{
	final LinkedBlockingQueue<Runnable> events = new LinkedBlockingQueue<>();

	// blocks until one message event is there and runs its listener's callback
	public void dispatch() throws TibrvException, InterruptedException
	{
		events.take().run();
	}
}
