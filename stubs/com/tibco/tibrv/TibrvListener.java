// Stand-in for TIBCO Rendezvous (com.tibco.tibrv.TibrvListener): subscribes a callback to one subject (exact match)
// on a transport; its messages wait in the given queue until dispatch().
package com.tibco.tibrv;

public class TibrvListener
{
	final TibrvQueue queue;
	final TibrvMsgCallback callback;
	final TibrvTransport transport;
	final String subject;

	/**
	 * The closure is dropped and the subject is matched literally here, unlike Rendezvous, which
	 * keeps the closure and allows wildcards.
	 */
	public TibrvListener(TibrvQueue p_queue, TibrvMsgCallback p_callback, TibrvTransport p_transport, String p_subject, Object p_closure) throws TibrvException
	{
		queue = p_queue;
		callback = p_callback;
		transport = p_transport;
		subject = p_subject;
		transport.listeners.add(this);
	}

	public void destroy()
	{
		transport.listeners.remove(this);
	}
}
