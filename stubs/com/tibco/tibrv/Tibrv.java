// Stand-in for TIBCO Rendezvous (com.tibco.tibrv.Tibrv): the environment entry point with its default event queue.
package com.tibco.tibrv;

public class Tibrv
{
	public static final int IMPL_NATIVE = 2;

	private static final TibrvQueue defaultQueue = new TibrvQueue();

	/**
	 * Does nothing in this stub, unlike Rendezvous, which opens its environment here.
	 */
	public static void open(int p_implementation) throws TibrvException
	{
	}

	public static TibrvQueue defaultQueue()
	{
		return defaultQueue;
	}
}
