// Stand-in for TIBCO Rendezvous (com.tibco.tibrv.TibrvException): a failed Rendezvous call.
package com.tibco.tibrv;

public class TibrvException extends Exception
{
	TibrvException(Throwable p_cause)
	{
		super(p_cause);
	}
}
