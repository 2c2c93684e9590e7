/*
 * Abstract base that redeclares both IExternalSender methods as abstract, so a concrete sender
 * such as SMTPMailSender must implement initialize and sendMessage itself.
 */
package PrireDex.PeakPerformance.Supervisor.ExternalSevice;

import PrireDex.PeakPerformance.Framework.Config.GeneralConfig;

public abstract class AbstractExternalSender implements IExternalSender
{
	@Override
	abstract public void initialize(GeneralConfig p_configuration);

	@Override
	abstract public void sendMessage(String p_target, String p_from, String p_msg);
}
