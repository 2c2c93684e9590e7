/*
 * Records the timing of one workflow run on a target. The constructor fixes identity, queue and
 * start data, while setWorkflowEndData and setDiffTime fill in the rest later. getDataAttribute
 * renders everything as ordered strings, with -1 marking a time not yet set.
 */
package PrireDex.PeakPerformance.Monitoring;

import PrireDex.PeakPerformance.Utility.DateHandler;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class WorkflowTimeAttribute {
	
	private String eqName = "";
	private String modelName = "";
	private String workerType = null;
	private String appName = "";
	private String method = "";
	private String message = null;
	private long conEnqueueTime = -1;
	private String workerName = null;
	private long workflowStartTime = -1;
	private long workflowEndTime = -1;
	private long workflowExeTime = -1;
	private long diffTime = -1;
		
	public WorkflowTimeAttribute(String p_appName, String p_target, String p_method, String p_model, String p_workerName, String p_workerType, long p_conEnqueueTime, long p_startTime, String p_msg) {
		appName = p_appName;
		eqName = p_target;
		method = p_method;
		modelName = p_model;
		workerName = p_workerName;
		workerType = p_workerType;
		conEnqueueTime = p_conEnqueueTime;
		workflowStartTime = p_startTime;
		message = p_msg;
	}
	
	public void setWorkflowEndData(long p_executionTime, long p_endTime) {
		workflowExeTime = p_executionTime;
		workflowEndTime = p_endTime;
	}
	
	public String getApplicationName() {
		return appName;
	}
	
	public String getEqName() {
		return eqName;
	}
	
	public String getMethodName() {
		return method;
	}
	
	public String getWorkerName() {
		return workerName;
	}
	
	/**
	 * A null worker type, which the constructor accepts, makes this throw NullPointerException,
	 * while getDataAttribute passes it through as null.
	 */
	public String getWorkerType() {
		return workerType.toString();
	}
	
	public long getWorkflowStartTime() {
		return workflowStartTime;	
	}
	
	public long getWorkflowExecuteTime() {
		return workflowExeTime;	
	}
	
	public long getWorkflowEndTime() {
		return workflowEndTime;	
	}
	
	public String getModeName() {
		return modelName;
	}
	
	public String getMessage() {
		return message;
	}
	
	public long getConEnqueueTime() {
		return conEnqueueTime;
	}
	
	public void setDiffTime(long p_diffTime) {
		diffTime = p_diffTime;
	}

	/**
	 * The LinkedHashMap keeps keys in insertion order, so appName comes first and diffTime last.
	 * exeTime and diffTime stay raw numbers while the three timestamps are formatted.
	 */
	public Map<String, String> getDataAttribute() {
		Map<String, String>  l_result = new LinkedHashMap<String, String>();		
		l_result.put("appName", appName);
		l_result.put("target", eqName);
		l_result.put("methodName", method);
		l_result.put("modelName", modelName);
		l_result.put("workerType", workerType);
		l_result.put("workerName", workerName);
		l_result.put("startTime", getTimeString(workflowStartTime));
		l_result.put("endTime", getTimeString(workflowEndTime));
		l_result.put("exeTime", String.valueOf(workflowExeTime));
		l_result.put("conEnqueueTime", getTimeString(conEnqueueTime));
		l_result.put("diffTime", String.valueOf(diffTime));
		return l_result;
	}
	
	/**
	 * Returns the string -1 for the unset marker, else the epoch-millisecond value formatted to
	 * millisecond precision by DateHandler; an end time never set by setWorkflowEndData comes out
	 * as -1.
	 */
	public String getTimeString(long p_time) {
		String l_result = "-1";
		if(p_time != -1) {
			l_result = DateHandler.getDateString(new Date(p_time), "yyyy-MM-dd HH:mm:ss.SSS");
		}
		return l_result;
	}
}
