// Stand-in for TIBCO Rendezvous (com.tibco.tibrv.TibrvMsgCallback): receives the messages of a listener.
package com.tibco.tibrv;

public interface TibrvMsgCallback
{
	void onMsg(TibrvListener p_listener, TibrvMsg p_msg);
}
