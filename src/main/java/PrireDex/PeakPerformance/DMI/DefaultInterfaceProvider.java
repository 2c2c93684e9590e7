/*
 * A provider whose initialize ignores both arguments and does nothing.
 */
package PrireDex.PeakPerformance.DMI;

public class DefaultInterfaceProvider implements IGenericInterfaceProvider {
	public void initialize(String p_dasName, String p_loggerName) {
	
	}
}
