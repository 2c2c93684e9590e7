/*
 * Lazily created singleton that resolves connectivity instances by name through the framework
 * manager captured at creation.
 */
package PrireDex.PeakPerformance.Connectivity;

import PrireDex.PeakPerformance.Framework.FrameworkManagerService;

public class ConnectivityService {

	private static ConnectivityService connectivityService = null;

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized ConnectivityService getInstance() {
		if (connectivityService == null) {
			connectivityService = new ConnectivityService();
		}
		return connectivityService;
	}

	private FrameworkManagerService frameworkManagerService = null;

	private ConnectivityService() {
		frameworkManagerService = FrameworkManagerService.getInstance();
	}

	public IConnectivity getConnectivity(String p_name) {
		return frameworkManagerService.getConnectivity(p_name);
	}
}
