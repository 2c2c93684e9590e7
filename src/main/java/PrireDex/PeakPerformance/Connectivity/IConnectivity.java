/*
 * Contract for named connectivity endpoints: a one-way send, a blocking sendWait, and a timed
 * sendWait that can throw TimeOutException.
 */
package PrireDex.PeakPerformance.Connectivity;

import PrireDex.PeakPerformance.Exception.TimeOutException;

public interface IConnectivity {
	
	public void send(Object p_connectivityName, Object p_message);
	public Object sendWait(Object p_connectivityName, Object p_message);
	public Object sendWait(Object p_connectivityName, Object p_message, long p_timeout) throws TimeOutException;

	public String getName();

}
