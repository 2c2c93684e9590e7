/*
 * Provides a user-defined API object; as written, the lookup returns null.
 */
package PrireDex.PeakPerformance.Application;

public class AbstractAPIProvider {

	public AbstractAPIProvider() {
	}

	public Object getUserDefinedAPI(){
		return null;
	}

}
