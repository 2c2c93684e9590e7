/*
 * Serves equipment-to-model mappings straight from the EquipmentMappingConfig entries in
 * PeakPerformanceConfig, reading them again on every call and keeping no state of its own.
 * initialize ignores its argument. The full-map and single-id methods differ in how many mapping
 * entries they consult.
 */
package PrireDex.PeakPerformance.Message;

import PrireDex.PeakPerformance.Framework.Config.EquipmentMappingConfig;
import PrireDex.PeakPerformance.Framework.Config.PeakPerformanceConfig;

import java.util.HashMap;
import java.util.Iterator;

public class FileEqpModelProvider implements IEqpModelProvider {
	
	@Override
	public void initialize(String config)
	{
		return;
	}
	
	@Override
	public HashMap<String, String> getEquipmentHash()
	{
		Iterator<EquipmentMappingConfig> iter = PeakPerformanceConfig.getInstance().getEqpMappings();
		EquipmentMappingConfig mappingConfig = null;
		
		HashMap<String, String> result = new HashMap<String, String>();
		HashMap<String, String> eqpList = null;
		
		// 현재는 eqp mapping 설정이 1개만 등록 되어야합니다.
		while(iter.hasNext())
		{
			mappingConfig = iter.next();
			eqpList = mappingConfig.getEquipmentHash();
			// Copies every entry from every mapping into result. When an id appears in more than
			// one mapping, the later mapping's model wins.
			String[] eqpNames = new String[eqpList.size()];
			eqpNames = eqpList.keySet().toArray(eqpNames);
			for(int i = 0; i < eqpNames.length; i++)
			{
				String key = eqpNames[i];
				result.put(key, eqpList.get(key));
			}
		}
		return result;
	}	
	
	@Override
	public String getEquipmentModel(String equipmentId)
	{
		Iterator<EquipmentMappingConfig> iter = PeakPerformanceConfig.getInstance().getEqpMappings();
		EquipmentMappingConfig mappingConfig = null;
		
		String result = null;
		HashMap<String, String> eqpList = null;
		
		// Only the first mapping is consulted, unlike getEquipmentHash, which merges all of them.
		// An id that appears only in a later mapping returns null here.
		if(iter.hasNext())
		{
			mappingConfig = iter.next(); 
			eqpList = mappingConfig.getEquipmentHash();			
		}
		
		if(eqpList != null)
		{
			// Null when there are no mappings at all or the id is absent.
			result = eqpList.get(equipmentId);
		}
		
		return result;
	}
}
