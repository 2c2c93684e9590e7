/*
 * Contract for outbound message senders: configure once through initialize, then deliver text with
 * sendMessage.
 */
package PrireDex.PeakPerformance.Supervisor.ExternalSevice;

import PrireDex.PeakPerformance.Framework.Config.GeneralConfig;

public interface IExternalSender {
	public void initialize(GeneralConfig p_configuration);

	public void sendMessage(String p_target, String p_from, String p_msg);
}
