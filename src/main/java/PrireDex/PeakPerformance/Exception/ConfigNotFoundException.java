/*
 * A checked exception whose only constructor passes the caller's message to Exception.
 */
package PrireDex.PeakPerformance.Exception;

public class ConfigNotFoundException extends Exception {
	private static final long serialVersionUID = 1L;

	public ConfigNotFoundException(String p_message) {
		super( p_message );
	}
}
