/*
 * Model provider that needs no setup, maps every key to itself and reports no models; the
 * MODEL_GROUP worker path uses it for its model handler's container.
 */
package PrireDex.PeakPerformance.Framework.Application;

import PrireDex.PeakPerformance.Application.AbstractModelProvider;

import java.util.HashMap;

public class DummyModelProvider extends AbstractModelProvider {

	/**
	 * @see PrireDex.PeakPerformance.Application.AbstractModelProvider#initialize(java.lang.String, java.lang.String)
	 */
	@Override
	public void initialize(String pDasName, String pLoggerName) {
		
	}

	/**
	 * @param p_key
	 * @see PrireDex.PeakPerformance.Application.IModelProvider#getUniqueModel(java.lang.String)
	 */
	@Override
	public String getUniqueModel(String p_key) {
		// Identity mapping, for example key A returns A.
		return p_key;
	}

	/**
	 * @see PrireDex.PeakPerformance.Application.IModelProvider#getUniqueModelList()
	 */
	@Override
	public HashMap<String, String> getUniqueModelList() {
		
		// Returns a new empty map on each call.
		return new HashMap<String, String>();
	}
}
