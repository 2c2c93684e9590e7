/*
 * Keeps one process-wide registry of workflow timing records keyed by a hash-code string.
 * setWorkflowBeforeData creates a record the first time its key is seen, and setWorkflowAfterData
 * completes that record in place. Readers get a copy of the registry and drop finished keys with
 * removeList or clearAll.
 */
package PrireDex.PeakPerformance.Monitoring;

import PrireDex.PeakPerformance.Trace;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class WorkflowTimeManager {
	/**
	 * Created eagerly when the class loads; getInstance always returns this one object.
	 */
	private static WorkflowTimeManager workflowTimeManager = new WorkflowTimeManager();
	private ConcurrentMap<String, WorkflowTimeAttribute> workflowTimeDataList = new ConcurrentHashMap<String, WorkflowTimeAttribute>();
	private ConcurrentMap<String, WorkflowTimeAttribute> delayedTimeDataList = new ConcurrentHashMap<String, WorkflowTimeAttribute>();

	private WorkflowTimeManager() {
		Trace.writeLog("WorkflowTimeManager", "getInstance", "create instance ",(short) 20);
	}
	
	public static WorkflowTimeManager getInstance() {
		return workflowTimeManager;
	}

	public void setWorkflowBeforeData(String p_hashCode, String p_name, String p_appName, String p_target, String p_method, String p_modelName, String p_workerName, String p_workerType, long p_conEnqueueTime, long p_startTime, String p_msg) {
		// A null key is ignored and an existing key is never overwritten, so only the first
		// before-call for a key keeps its start data.
		if (p_hashCode != null) {
			if (workflowTimeDataList.containsKey(p_hashCode) == false) {
				WorkflowTimeAttribute l_info = new WorkflowTimeAttribute(p_appName, p_target, p_method, p_modelName, p_workerName, p_workerType, p_conEnqueueTime, p_startTime, p_msg);
				workflowTimeDataList.put(p_hashCode, l_info);
			}
		}
	}

	public void setWorkflowAfterData(String p_hashCode, long p_executionTime, long p_endTime) {
		// An unknown key is ignored; a known one has its stored object updated in place.
		WorkflowTimeAttribute l_workflowTimeData = workflowTimeDataList.get(p_hashCode);
		if (l_workflowTimeData != null) {
			l_workflowTimeData.setWorkflowEndData(p_executionTime, p_endTime);
		}
	}
	
	// returns a snapshot copy of the current workflow time data
	public ConcurrentMap<String, WorkflowTimeAttribute> getWorkflowTimeDataList() {
		// The map is new but its values are the same objects, so end data set later still shows
		// through the copy.
		return new ConcurrentHashMap<String, WorkflowTimeAttribute>(workflowTimeDataList);
	}
	
	public ConcurrentMap<String, WorkflowTimeAttribute> getWorkflowDelayedTimeDataList() {
		// Returns the live map, not a copy, so a caller's changes alter the stored data.
		return delayedTimeDataList;
	}

	public void removeList(ArrayList<String> p_keys) {
		if(p_keys != null && p_keys.size() > 0) {
			for(int i = 0; i < p_keys.size(); i ++) {
				this.workflowTimeDataList.remove(p_keys.get(i));
			}
		}
	}
	
	public void clearAll() {
		// Only the workflow map is cleared; the delayed map keeps its entries.
		this.workflowTimeDataList.clear();
	}
}
