// Stand-in for TIBCO Rendezvous (com.tibco.tibrv.TibrvRvdTransport): a transport through the relay ("rvd") named by
// the daemon argument ("tcp:7500", "7500"; null or empty: 7500) on 127.0.0.1. Service and network are not used.
package com.tibco.tibrv;

public class TibrvRvdTransport extends TibrvTransport
{
	public TibrvRvdTransport(String p_service, String p_network, String p_daemon) throws TibrvException
	{
		open(p_daemon == null || p_daemon.isEmpty() ? 7500 : Integer.parseInt(p_daemon.substring(p_daemon.lastIndexOf(':') + 1).trim()));
	}
}
