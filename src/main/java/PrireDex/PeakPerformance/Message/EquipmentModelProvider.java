/*
 * Adapts the EquipmentModel singleton to AbstractModelProvider. Single lookups go through its
 * cache-then-provider path, and list requests go to the provider's full map.
 */
package PrireDex.PeakPerformance.Message;

import PrireDex.PeakPerformance.Application.AbstractModelProvider;

import java.util.HashMap;

public class EquipmentModelProvider extends AbstractModelProvider {


	private EquipmentModel modelProvider = EquipmentModel.getInstance();
	
	@Override
	public String getUniqueModel(String key) {		
		return modelProvider.getEquipmentModel(key);
	}

	@Override
	public HashMap<String, String> getUniqueModelList() {	
		return modelProvider.getListEquipmentModel();
	}

	@Override
	public HashMap<String, String> getRefreshedUniqueModelList(String key) {
		HashMap<String, String> result = new HashMap<String, String>();
		// Fetches the provider's whole map and keeps only this key's entry. The result is an empty
		// map when the key has no model.
		String modelName = modelProvider.getListEquipmentModel().get(key);
		if (modelName != null) {
			result.put(key, modelName);
		}
		return result;
	}

	@Override
	public void initialize(String dasName, String loggerName) {
		// Fetches the same singleton again; dasName and loggerName are not used.
		modelProvider = EquipmentModel.getInstance();
	}
}
