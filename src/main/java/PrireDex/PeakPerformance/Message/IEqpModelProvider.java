/*
 * Contract for mapping equipment ids to model names, set up by initialize.
 */
package PrireDex.PeakPerformance.Message;

import java.util.HashMap;

public interface IEqpModelProvider {
    public void initialize(String p_modelName);

	public String getEquipmentModel(String eqpId); 

	public HashMap<String, String> getEquipmentHash();
}
