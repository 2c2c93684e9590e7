/*
 * Implements IInterfaceProvider with an initialize that ignores both arguments and does nothing.
 */
package PrireDex.PeakPerformance.Application;

public class DefaultInterfaceProvider implements IInterfaceProvider {


    public DefaultInterfaceProvider() {
    }

    @Override
    public void initialize(String p_dasName, String p_loggerName) {
    }
}
