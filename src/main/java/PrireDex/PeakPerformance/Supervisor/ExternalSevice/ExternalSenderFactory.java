/*
 * Builds senders by reflection from a class name. Each method returns null when the name is null
 * or empty, or when instantiation fails.
 */
package PrireDex.PeakPerformance.Supervisor.ExternalSevice;

public class ExternalSenderFactory {
	public static IExternalSender createMailSender(String p_className) {
		IExternalSender l_mailSender = null;

		if (p_className == null || p_className.equals("")) {
			return l_mailSender;
		}

		try {
			// The named class needs a no-argument constructor and must implement IExternalSender;
			// any failure, including a failed cast, prints its trace to standard output and yields
			// null.
			l_mailSender = (IExternalSender) Class.forName(p_className).newInstance();
		} catch (Exception e) {
			e.printStackTrace(System.out);
			return l_mailSender;
		}

		return l_mailSender;
	}

	public static IExternalSender createSMSSender(String p_className) {
		IExternalSender l_smsSender = null;

		if (p_className == null || p_className.equals("")) {
			return l_smsSender;
		}

		try {
			l_smsSender = (IExternalSender) Class.forName(p_className).newInstance();
		} catch (Exception e) {
			e.printStackTrace(System.out);
			return l_smsSender;
		}

		return l_smsSender;
	}
}
