/*
 * Runs the container's provider setup once: the nested initializer is created under a lock, and
 * the outer null check skips the lock on every later call.
 */
package PrireDex.PeakPerformance.DMI;

public class GenericInterfaceProviderInitializer {
	private static GenericInterfaceContainer.GenericInterfaceContainerInitializer initializer = null;
	
	private static Object lockObject = new Object();
	
	public GenericInterfaceProviderInitializer() {
		
	}
	
	public void initialize(){
		
		if(initializer == null){
			synchronized (lockObject) {
				if(initializer == null){
					initializer = new GenericInterfaceContainer.GenericInterfaceContainerInitializer();
					initializer.init();
				}
			}
		}
	}
}
