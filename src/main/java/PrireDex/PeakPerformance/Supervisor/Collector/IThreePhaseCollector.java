/*
 * Contract for collectors driven in phases (request, transfer, receive and stop), each given the
 * current time and, except for requesting, the triggering MessageInfo.
 */
package PrireDex.PeakPerformance.Supervisor.Collector;

import PrireDex.PeakPerformance.Supervisor.Message.MessageInfo;

import java.util.Date;

public interface IThreePhaseCollector
{

	public void requestCollection(Date p_currentTime);

	public void transferCollection(MessageInfo p_msg, Date p_currentTime);

	public void receiveCollection(MessageInfo p_msg, Date p_currentTime);

	public void stopCollection(MessageInfo p_msg, Date p_currentTime);
}
