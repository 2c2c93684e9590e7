/*
 * Gathers three kinds of performance data (per application, per connectivity and custom) and turns
 * per-thread snapshots into totals and tagged text. The copy methods fill the fields with fresh
 * maps of clones or copies. The accumulate methods then fold each application's per-thread entries
 * into one ApplicationPerformance, mark connectivities as totals in place, and flatten custom
 * groups into one map keyed by attribute name. The application and custom renderers and
 * setCustomPerformanceTotalInfo cast each value to the flattened type, so the matching accumulate
 * method must run after a copy and before them.
 */
package PrireDex.PeakPerformance.Monitoring;

import PrireDex.PeakPerformance.Framework.CustomComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PerformanceAttribute {

	/**
	 * Keyed by application name. After a copy each value is a map from thread name to
	 * ApplicationPerformance, and after accumulateApplicationPerformance each value is one
	 * ApplicationPerformance, so the value type is Object to hold either shape.
	 */
	private HashMap<String, Object> applicationPerformance = null;
	/**
	 * Keyed by connectivity name; accumulation marks these entries as totals in place instead of
	 * replacing the map.
	 */
	private HashMap<String, ConnectivityPerformance> connectvityPerformance = null;
	/**
	 * Before accumulation each value is a map from attribute name to CustomAttribute under an
	 * outer group key; after accumulateCustomPerformance it is keyed directly by attribute name.
	 */
	private HashMap<String, Object> customPerformance = null;

	/**
	 * Replaces the application map with one holding a single merged ApplicationPerformance per
	 * application, each flagged as total info. Applications whose thread map is null are dropped,
	 * and a null field leaves everything unchanged. A second call fails the cast below with
	 * ClassCastException, since the values are no longer maps.
	 */
	public void accumulateApplicationPerformance()
	{
		HashMap<String, Object> l_apps = this.getApplicationPerformance();
		if(l_apps != null){
			HashMap<String, Object> l_newApps = new HashMap<String, Object>();
			String[] l_appNames = new String[l_apps.keySet().size()];
			l_appNames = l_apps.keySet().toArray(l_appNames);
			String l_appName = null;
			HashMap <String, ApplicationPerformance> l_appInfos = null;
			ApplicationPerformance l_accumulateAppInfo = null;

			for(int i=0; i<l_appNames.length; i++){
				l_appName = l_appNames[i];
				l_appInfos = (HashMap<String, ApplicationPerformance>)l_apps.get(l_appName);
				if(l_appInfos != null){
					l_accumulateAppInfo = accumulateApplicatonPerformance(l_appName, l_appInfos);
					l_accumulateAppInfo.setTotalInfo(true);
					l_newApps.put(l_appName, l_accumulateAppInfo);
				}
			}
			this.setApplicationPerformance(l_newApps);
		}
	}

	/**
	 * Builds a new ApplicationPerformance named after the application and merges every thread's
	 * entry into it. For each equipment, equipment method and thread-level method, process times
	 * and message counts are summed and the maximum keeps the larger value, with an entry created
	 * on first sight. For example, one equipment seen in two threads with times 30 and 50, counts
	 * 2 and 3, and maxima 20 and 40 ends with time 80, count 5 and max 40.
	 */
	private ApplicationPerformance accumulateApplicatonPerformance(String p_appName, HashMap<String, ApplicationPerformance> p_appInfos)
	{
		ApplicationPerformance l_newApplicationPerformance = new ApplicationPerformance(p_appName);
		//<----- Threads Information
		String[] l_threadNames = null;
		HashMap< String, EquipmentAttribute> l_newEquipments = null;
		HashMap <String, ApplicationAttribute> l_newMethods = null;

		l_threadNames = new String[p_appInfos.keySet().size()];
		l_threadNames = p_appInfos.keySet().toArray(l_threadNames);

		//<----- Thread information
		ApplicationPerformance l_appPerformance = null;

		//<----- Equipments information
		HashMap<String, EquipmentAttribute> l_equipments = null;
		String[] l_eqpNames = null;
		String l_eqpName = null;
		EquipmentAttribute l_equipmentAttr = null;
		EquipmentAttribute l_newEquipmentAttr = null;
		long l_processTime = 0;
		long l_newProcessTime = 0;
		int l_messageCount = 0;
		int l_newMessageCount = 0;

		HashMap<String , ApplicationAttribute> l_eqpMethods = null;
		HashMap<String , ApplicationAttribute> l_newEqpMethods = null;
		String[] l_eqpMethodNames = null;
		String l_eqpMethodName = null;
		ApplicationAttribute l_eqpMethodAttr = null;
		ApplicationAttribute l_newEqpMethodAttr = null;
		long l_methodProcessTime = 0;
		long l_newMethodProcessTime = 0;
		int l_methodMessageCount = 0;
		int l_newMethodMessageCount = 0;

		//<----- Methods information
		HashMap<String , ApplicationAttribute> l_methods = null;
		String[] l_methodNames = null;
		String l_methodName = null;
		ApplicationAttribute l_methodAttr = null;
		ApplicationAttribute l_newMethodAttr = null;

		long l_processTimeMax = 0;
		long l_newProcessTimeMax = 0;
		long l_methodProcessTimeMax = 0;
		long l_newMethodProcessTimeMax = 0;

		Map<String, String> eqpThreadMethods = null;
		Map<String, String> newEqpThreadMethods = null;
		String[] eqpThreadMethodsNames = null;
		for(int i=0; i<l_threadNames.length; i++)
		{
			l_appPerformance = p_appInfos.get(l_threadNames[i]);
			//<----- Equipments information
			l_equipments = l_appPerformance.getEquipmentInfos();
			// Entries are put into the map this getter returns, so the merge only reaches the
			// result if it hands back the new object's live map.
			l_newEquipments = l_newApplicationPerformance.getEquipmentInfos();

			l_eqpNames = new String[l_equipments.keySet().size()];
			l_eqpNames = l_equipments.keySet().toArray(l_eqpNames);

			for(int j=0; j<l_eqpNames.length; j++){
				l_eqpName = l_eqpNames[j];
				l_equipmentAttr = l_equipments.get(l_eqpName);
				l_newEquipmentAttr = l_newEquipments.get(l_eqpName);
				// The first thread to report this equipment creates the entry, so sums and maximum
				// start from whatever a new EquipmentAttribute holds.
				if(l_newEquipmentAttr == null){
					l_newEquipmentAttr = new EquipmentAttribute(l_eqpName);
					l_newEquipments.put(l_eqpName, l_newEquipmentAttr);
				}

				//<----- Set equipment process time and message count
				l_processTime = l_equipmentAttr.getProcessTime();
				l_newProcessTime = l_newEquipmentAttr.getProcessTime();
				l_newProcessTime = l_processTime + l_newProcessTime;
				l_newEquipmentAttr.setProcessTime(l_newProcessTime);
				l_messageCount = l_equipmentAttr.getMessageCount();
				l_newMessageCount = l_newEquipmentAttr.getMessageCount();
				l_newMessageCount = l_messageCount + l_newMessageCount;
				l_newEquipmentAttr.setMessagecCount(l_newMessageCount);
				//<----- Set equipment max process time
				l_processTimeMax = l_equipmentAttr.getProcessTimeMax();
				l_newProcessTimeMax = l_newEquipmentAttr.getProcessTimeMax();
				// Maxima are compared, not summed, because the maximum over all threads is the
				// largest of each thread's maximum.
				l_newProcessTimeMax = (l_processTimeMax > l_newProcessTimeMax) ? l_processTimeMax : l_newProcessTimeMax; 
				l_newEquipmentAttr.setProcessTimeMax(l_newProcessTimeMax);

				//<----- Equipment methods information
				l_eqpMethods = l_equipmentAttr.getMethodInfos();
				l_newEqpMethods = l_newEquipmentAttr.getMethodInfos();
				l_eqpMethodNames = new String[l_eqpMethods.keySet().size()];
				l_eqpMethodNames = l_eqpMethods.keySet().toArray(l_eqpMethodNames);
				for(int k=0; k<l_eqpMethodNames.length; k++){
					l_eqpMethodName = l_eqpMethodNames[k];
					l_eqpMethodAttr = l_eqpMethods.get(l_eqpMethodName);
					l_newEqpMethodAttr = l_newEqpMethods.get(l_eqpMethodName);
					if(l_newEqpMethodAttr == null){
						l_newEqpMethodAttr = new ApplicationAttribute(l_eqpMethodName);
						l_newEqpMethods.put(l_eqpMethodName, l_newEqpMethodAttr);
					}
					//<------ Set equipment method process time and message count
					l_methodProcessTime = l_eqpMethodAttr.getProcessTime();
					l_newMethodProcessTime = l_newEqpMethodAttr.getProcessTime();
					l_newMethodProcessTime = l_methodProcessTime + l_newMethodProcessTime;
					l_newEqpMethodAttr.setProcessTime(l_newMethodProcessTime);
					l_methodMessageCount = l_eqpMethodAttr.getMessageCount();
					l_newMethodMessageCount = l_newEqpMethodAttr.getMessageCount();
					l_newMethodMessageCount = l_methodMessageCount + l_newMethodMessageCount;
					l_newEqpMethodAttr.setMessageCount(l_newMethodMessageCount);
					//<----- Set equipment method max process time
					l_methodProcessTimeMax = l_eqpMethodAttr.getProcessTimeMax();
					l_newMethodProcessTimeMax = l_newEqpMethodAttr.getProcessTimeMax();
					l_newMethodProcessTimeMax = (l_methodProcessTimeMax > l_newMethodProcessTimeMax) ? l_methodProcessTimeMax : l_newMethodProcessTimeMax; 
					l_newEqpMethodAttr.setProcessTimeMax(l_newMethodProcessTimeMax);
				}
			}

			//<----- Thread methods information
			l_methods = l_appPerformance.getMethodInfos();
			l_newMethods = l_newApplicationPerformance.getMethodInfos();
			l_methodNames = new String[l_methods.keySet().size()];
			l_methodNames = l_methods.keySet().toArray(l_methodNames);
			for(int l=0; l<l_methodNames.length; l++)
			{
				l_methodName = l_methodNames[l];
				l_methodAttr = l_methods.get(l_methodName);
				l_newMethodAttr = l_newMethods.get(l_methodName);
				if(l_newMethodAttr == null){
					l_newMethodAttr = new ApplicationAttribute(l_methodName);
					l_newMethods.put(l_methodName,l_newMethodAttr);
				}

				//<------ Set method process time and message count
				l_methodProcessTime = l_methodAttr.getProcessTime();
				l_newMethodProcessTime = l_newMethodAttr.getProcessTime();
				l_newMethodProcessTime = l_methodProcessTime + l_newMethodProcessTime;
				l_newMethodAttr.setProcessTime(l_newMethodProcessTime);
				l_methodMessageCount = l_methodAttr.getMessageCount();
				l_newMethodMessageCount = l_newMethodAttr.getMessageCount();
				l_newMethodMessageCount = l_methodMessageCount +l_newMethodMessageCount;
				l_newMethodAttr.setMessageCount(l_newMethodMessageCount);
				//<----- Set method max process time
				l_methodProcessTimeMax = l_methodAttr.getProcessTimeMax();
				l_newMethodProcessTimeMax = l_newMethodAttr.getProcessTimeMax();
				l_newMethodProcessTimeMax = (l_methodProcessTimeMax > l_newMethodProcessTimeMax) ? l_methodProcessTimeMax : l_newMethodProcessTimeMax; 
				l_newMethodAttr.setProcessTimeMax(l_newMethodProcessTimeMax);
			}

			//<----- thread-eqp-method
			eqpThreadMethods = l_appPerformance.getEqpThreadMethodInfos();
			// Only this map is null-checked; each thread entry's equipment and method maps are
			// read without a check and must be non-null.
			if(eqpThreadMethods != null){
				newEqpThreadMethods = l_newApplicationPerformance.getEqpThreadMethodInfos();
				eqpThreadMethodsNames = new String[eqpThreadMethods.keySet().size()];
				eqpThreadMethodsNames = eqpThreadMethods.keySet().toArray(eqpThreadMethodsNames);
				for(int j=0; j<eqpThreadMethodsNames.length; j++){
					// Pairs are copied by key, so a later thread's value replaces an earlier one's
					// for the same key.
					newEqpThreadMethods.put(eqpThreadMethodsNames[j], eqpThreadMethods.get(eqpThreadMethodsNames[j]));
				}
			}
		}
		return l_newApplicationPerformance;
	}
	
	/**
	 * Keeps the same map and only calls setTotalInfo on each entry in place; a null map returns at
	 * once.
	 */
	public void accumulateConnectivityPerformance() 
	{
		HashMap<String, ConnectivityPerformance> l_cons = this.getConnectivityPerformance();
		if(l_cons == null){
			return;
		}
		String[] l_conNames = null;
		l_conNames = new String[l_cons.keySet().size()];
		l_conNames = l_cons.keySet().toArray(l_conNames);
		String l_conName = null;
		ConnectivityPerformance l_conInfo = null;

		for(int i=0; i<l_conNames.length; i++){
			l_conName = l_conNames[i];
			l_conInfo = l_cons.get(l_conName);
			l_conInfo.setTotalInfo();
		}
	}
	
	/**
	 * Flattens the grouped custom data into one map keyed by attribute name. The first attribute
	 * seen for a name is stored itself, not a copy, and each later one with that name goes to the
	 * two-argument overload with the stored one as source. The field is always replaced, with an
	 * empty map when it was null.
	 */
	public void accumulateCustomPerformance()
	{
		HashMap<String, Object> l_threads = this.getCustomPerformance();
		HashMap<String, Object> l_newCustoms = new HashMap<String, Object>();
		String[] l_hashCodes = null;

		if(l_threads != null)
		{
			l_hashCodes = new String[l_threads.keySet().size()];
			l_hashCodes = l_threads.keySet().toArray(l_hashCodes);
			String l_hashCode = null;	
			HashMap<String, CustomAttribute> l_customs = null;
			String[] l_keys = null;
			String l_key = null;
			CustomAttribute l_attr = null;
			CustomAttribute l_newAttr = null;

			for(int i=0; i<l_hashCodes.length; i++)
			{
				l_hashCode = l_hashCodes[i];
				l_customs = (HashMap<String, CustomAttribute>)l_threads.get(l_hashCode);
				l_keys = new String[l_customs.keySet().size()];
				l_keys = l_customs.keySet().toArray(l_keys);

				for(int j=0; j<l_keys.length; j++){
					l_key = l_keys[j];
					l_attr = l_customs.get(l_key);
					l_newAttr = (CustomAttribute)l_newCustoms.get(l_key);
					
					if(l_newAttr == null){
						l_newCustoms.put(l_key, l_attr);						
					}
					else {
						l_newAttr = accumulateCustomPerformance(l_attr, l_newAttr);
					}
				}
			}
		}
		setCustomPerformance(l_newCustoms);
	}
	
	/**
	 * Merges only when both attributes share the same CheckType, by asking the source to
	 * accumulate the target; otherwise the source is returned as is. In the caller the first
	 * argument is the incoming attribute and the second the one already stored.
	 */
	public CustomAttribute accumulateCustomPerformance(CustomAttribute p_targetAttr, CustomAttribute p_sourceAttr) 
	{
		CheckType l_sourceValueType = p_sourceAttr.getValueType();
		CheckType l_targetValueType = p_targetAttr.getValueType();
		
		CustomAttribute l_result = null;
		if(l_sourceValueType == l_targetValueType) {
			l_result = p_sourceAttr.accumulateValue(p_targetAttr);
		}
		else {
			l_result = p_sourceAttr;
		}
		return l_result;
	}
	
	/**
	 * Applies the flag to every custom entry; the field must be non-null and already flattened,
	 * since each value is cast to CustomAttribute.
	 */
	public void setCustomPerformanceTotalInfo(boolean p_isInit) 
	{
		HashMap<String, Object> l_customs = this.getCustomPerformance();
		String[] l_keys = new String[l_customs.keySet().size()];
		l_keys = l_customs.keySet().toArray(l_keys);
		String l_key = null;
		CustomAttribute l_attr = null;

		for(int i=0; i<l_keys.length; i++){
			l_key = l_keys[i];
			l_attr = (CustomAttribute)l_customs.get(l_key);
			l_attr.setTotalInfo(p_isInit);
		}
	}
	
	/**
	 * Stores clone() results of each thread's entry in new per-application maps, skipping null
	 * application entries. The input must be non-null.
	 */
	public void copyApplicationPerformance(HashMap<String, Object> p_applicationPerformances) 
	{
		String[] l_appNames = null;
		HashMap<String, ApplicationPerformance> l_appPerformance = null;
		HashMap<String, Object> l_new = new HashMap<String, Object>();

		l_appNames = new String[p_applicationPerformances.keySet().size()];
		l_appNames = (String[])p_applicationPerformances.keySet().toArray(l_appNames);
		HashMap<String, ApplicationPerformance> l_newAppPerformance = null;
		String l_threadName = null;
		AbstractPerformance l_info = null;
		AbstractPerformance l_newInfo = null;
		String[] l_threadNames = null;
		String l_appName = null;

		for(int i=0; i<l_appNames.length; i++){ 
			l_appName = l_appNames[i];
			l_appPerformance = (HashMap<String, ApplicationPerformance>)p_applicationPerformances.get(l_appName);
			if(l_appPerformance != null)
			{
				l_threadNames = new String[l_appPerformance.keySet().size()];
				l_threadNames = l_appPerformance.keySet().toArray(l_threadNames);
				l_newAppPerformance = new HashMap<String, ApplicationPerformance>();

				for(int j=0; j<l_threadNames.length; j++){
					l_threadName = l_threadNames[j];
					l_info = l_appPerformance.get(l_threadName);
					l_newInfo = (ApplicationPerformance)l_info.clone();
					l_newAppPerformance.put(l_threadName, (ApplicationPerformance)l_newInfo);
				}
				l_new.put(l_appName, l_newAppPerformance);
			}
		}
		// An empty result, including one from empty input, leaves the current field as it was
		// instead of clearing it.
		if(l_new.size() != 0 ){
			setApplicationPerformance(l_new);
		}
	}
	
	/**
	 * Stores clones of each non-null connectivity entry in a new map. Null or empty input, or
	 * input holding only null values, leaves the field unchanged.
	 */
	public void copyConnectivityPerformance(HashMap<String, ConnectivityPerformance> p_connectivityPerformance) 
	{
		String[] l_conNames = null;
		AbstractPerformance l_connectivityPerformance = null;
		HashMap<String, ConnectivityPerformance> l_new = new HashMap<String, ConnectivityPerformance>();

		if(p_connectivityPerformance != null && p_connectivityPerformance.size() != 0)
		{
			l_conNames = new String[p_connectivityPerformance.keySet().size()];
			l_conNames = p_connectivityPerformance.keySet().toArray(l_conNames);
			String l_conName = null;
			AbstractPerformance l_newConnectivityPerformance = null;

			for(int i=0; i<l_conNames.length; i++){
				l_conName = l_conNames[i];
				l_connectivityPerformance = (ConnectivityPerformance)p_connectivityPerformance.get(l_conName);
				if(l_connectivityPerformance != null) {
					l_newConnectivityPerformance = (AbstractPerformance)l_connectivityPerformance.clone();
					l_new.put(l_conName, (ConnectivityPerformance)l_newConnectivityPerformance);
				}
			}
			if(l_new.size() != 0) {
				setConnectivityPerformance(l_new);
			}
		}
	}
	
	/**
	 * Rebuilds the grouped custom map by handing each attribute to copy() with a new
	 * CustomAttribute of the same name, then removing the source entry, so the input's inner maps
	 * end up empty. Groups with no entries are not kept, and the field is always replaced. The
	 * input and every inner map must be non-null.
	 */
	public void copyCustomPerformance(HashMap<String, Object> p_customPerformance) 
	{
		HashMap<String, Object> l_newThreads = 
						new HashMap<String, Object>();
		String[] l_hashCodes = new String[p_customPerformance.keySet().size()];
		l_hashCodes = p_customPerformance.keySet().toArray(l_hashCodes);
		String l_hashCode = null;	
		HashMap<String, CustomAttribute> l_customs = null;
		HashMap<String, CustomAttribute> l_newCustoms = null;
		String[] l_keys = null;
		String l_key = null;
		CustomAttribute l_attribute = null;
		CustomAttribute l_newAttribute = null;
		
		for(int i=0; i<l_hashCodes.length; i++){
			l_hashCode = l_hashCodes[i];
			l_customs = (HashMap<String, CustomAttribute>)p_customPerformance.get(l_hashCode);
			l_newCustoms = new HashMap<String, CustomAttribute>();
			l_keys = new String[l_customs.keySet().size()];
			l_keys = (String[])l_customs.keySet().toArray(l_keys);
			for(int j=0; j<l_keys.length; j++){
				l_key = l_keys[j];
				l_attribute = l_customs.get(l_key);
				l_newAttribute = new CustomAttribute(l_key);
				l_attribute.copy(l_newAttribute);
				l_newCustoms.put(l_key,l_newAttribute);
				// Removing inside the loop works because the loop walks the key array taken above,
				// not the key set; iterating the key set directly would throw
				// ConcurrentModificationException.
				l_customs.remove(l_key);
			}
			if(l_newCustoms.size() != 0){
				l_newThreads.put(l_hashCode, l_newCustoms);
			}		
		}
		setCustomPerformance(l_newThreads);
	}
	
	/**
	 * Wraps each application's text in Applications tags in HashMap iteration order, unlike the
	 * sorted connectivity and custom output. A null field still yields the bare open and close
	 * tags rather than null.
	 */
	public String getApplicationPerformanceInfo()
	{
		StringBuffer l_sb = new StringBuffer("\t<Applications>\r\n");
		String l_result = null;

		if(applicationPerformance != null)
		{
			String[] l_appNames = new String[applicationPerformance.keySet().size()];
			l_appNames = (String[])applicationPerformance.keySet().toArray(l_appNames);
			AbstractPerformance l_appPerformance = null;

			for(int i=0; i<l_appNames.length; i++)
			{
				l_appPerformance = (ApplicationPerformance)applicationPerformance.get(l_appNames[i]);
				if(l_appPerformance != null){
					l_sb.append(l_appPerformance.getPerformanceInfo());
				}
			}
		}
		l_sb.append("\t</Applications>\r\n");
		l_result = l_sb.toString();

		return l_result;
	}
	

	/**
	 * Returns the named application's text without surrounding tags, or null when the field is
	 * null or the name is absent.
	 */
	public String getApplicationPerformanceInfo(String p_appName)
	{
		String l_result = null;

		if(applicationPerformance != null)
		{
			AbstractPerformance l_appPerformance = (ApplicationPerformance)applicationPerformance.get(p_appName);
			if(l_appPerformance != null){
				l_result = l_appPerformance.getPerformanceInfo();
			}
		}
		return l_result;
	}

	/**
	 * Returns null when the field is null but the bare tags when it is empty; names are ordered by
	 * CustomComparator, not hash order.
	 */
	public String getConnectivityPerformanceInfo()
	{
		StringBuilder l_sb = null;
		String l_result = null;

		if(connectvityPerformance != null)
		{
			l_sb = new StringBuilder();
			l_sb.append("\t<Connectivities>\r\n");
			List<String> l_conNames = new ArrayList<String>(connectvityPerformance.keySet());
			Collections.sort(l_conNames, new CustomComparator());
			AbstractPerformance l_connectivityPerformance = null;

			for(String currentConName : l_conNames)
			{
				l_connectivityPerformance = connectvityPerformance.get(currentConName);
				if(l_connectivityPerformance != null){
					l_sb.append(l_connectivityPerformance.getPerformanceInfo());
				}
			}

			l_sb.append("\t</Connectivities>\r\n");
			l_result = l_sb.toString();
		}
		return l_result;
	}
	
	/**
	 * Same shape as the connectivity output, sorted by attribute name. Each value is cast to
	 * CustomAttribute, so the custom data must already be flattened.
	 */
	public String getCustomPerformanceInfo() 
	{

		StringBuilder l_sb = null;
		if(customPerformance != null)
		{
			l_sb = new StringBuilder();
			l_sb.append("\t<Customs>\r\n");
			List<String> l_keys = new ArrayList<String>(customPerformance.keySet());
			Collections.sort(l_keys, new CustomComparator());
			CustomAttribute l_attr = null;

			for(String currentKey : l_keys)
			{
				l_attr = (CustomAttribute)customPerformance.get(currentKey);
				if(l_attr != null){
					l_sb.append(l_attr.getPerformanceInfo());
				}
			}
			l_sb.append("\t</Customs>\r\n");
		}
		return l_sb == null ? null : l_sb.toString();
	}
	
	/**
	 * The setters store the given map as is with no copy, so later changes to it show through.
	 */
	public void setApplicationPerformance(HashMap<String, Object> p_applicationPerformance) {
		applicationPerformance = p_applicationPerformance;
	}

	public void setConnectivityPerformance(HashMap<String, ConnectivityPerformance> p_connectivityPerformance) {
		connectvityPerformance = p_connectivityPerformance;
	}

	public void setCustomPerformance(HashMap<String, Object> p_customPerformance) {
		customPerformance = p_customPerformance;
	}
	
	public HashMap<String, Object> getApplicationPerformance() {
		return applicationPerformance;
	}

	public HashMap<String, ConnectivityPerformance> getConnectivityPerformance() {
		return connectvityPerformance;
	}
	
	public HashMap<String, Object> getCustomPerformance() {
		return customPerformance;
	}
}
