/*
 * Keeps a per-application registry of processing-time records for monitoring. createNewProcessInfo
 * makes a record tagged with the calling thread's id, files it under the application name and
 * returns it so the caller can fill it in through setAllData or setTime. getProcessTimeInfo hands
 * out an array copy of one application's list. The singleton's map is guarded by synchronizing on
 * it, and nothing in this class removes a record once it has been added.
 */
package PrireDex.PeakPerformance.Framework;

import PrireDex.PeakPerformance.Application.IPeakPerformanceWorker;
import PrireDex.PeakPerformance.Utility.DateHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ProcessTimeManager {

	private static ProcessTimeManager procMgr = null;

	/**
	 * An inner, non-static class, so each record is tied to an outer manager instance.
	 */
	public class ProcessTimeInfo {
		private String id = "";
		private String time = "";
		private String exeTime = "";
		private long endTime = -1;
		private String eqName = "";
		private String model = "";
		private IPeakPerformanceWorker.WorkerType workerType = null;
		private String appName = "";
		private String method = "";

		public ProcessTimeInfo() {
		}

		public String getId() {
			return id;
		}

		public String getApplicationName() {
			return appName;
		}

		/**
		 * Columns are id, equipment, model, method, time, execution time, end time and worker
		 * type. An end time of zero or the default -1 gives an empty column, and a null worker
		 * type gives "NaN".
		 */
		public String[] getProcessTimeData() {
			String l_data[] = new String[8];

			l_data[0] = id;
			l_data[1] = eqName;
			l_data[2] = model;
			l_data[3] = method;
			l_data[4] = time;
			l_data[5] = exeTime;
			if(endTime > 0){
				l_data[6] = DateHandler.getDateString(new Date(endTime), "yyyy-MM-dd HH:mm.ss");
			}else{
				l_data[6] = "";
			}
			if(workerType != null ){
				l_data[7] = workerType.toString();
			}else{
				l_data[7] = "NaN";
			}

			return l_data;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String p_time) {
			try {
				time = p_time;
			} catch (Exception exception) {
			}
		}

		public void setAllData(String p_eqID, IPeakPerformanceWorker.WorkerType p_workerType, String p_model, String p_method,
				String p_time, String p_exeTime, long p_endTime) {
			try {
				eqName = p_eqID;
				workerType = p_workerType;
				model = p_model;
				method = p_method;
				time = p_time;
				exeTime = p_exeTime;
				endTime = p_endTime;
			} catch (Exception exception) {
			}
		}	

		/**
		 * Unlike the other overload, this clears the worker type, so the last column of
		 * getProcessTimeData becomes "NaN".
		 */
		public void setAllData(String p_eqID, String p_model, String p_method,
				String p_time, String p_exeTime, long p_endTime) {
			try {
				eqName = p_eqID;
				model = p_model;
				method = p_method;
				time = p_time;
				exeTime = p_exeTime;
				endTime = p_endTime;
				workerType = null;
			} catch (Exception exception) {
			}
		}	
	}

	private HashMap<String, ArrayList<ProcessTimeInfo>> appList = new HashMap<String, ArrayList<ProcessTimeInfo>>();

	public static synchronized ProcessTimeManager getInstance() {
		if (procMgr == null) {
			procMgr = new ProcessTimeManager();
		}
		return procMgr;
	}

	private ProcessTimeManager() {

	}

	public ProcessTimeInfo createNewProcessInfo(String p_appName, String p_modelName, String p_eqName) {

		ProcessTimeInfo l_procTime = new ProcessTimeInfo();

		// A thread with id 42 yields "42", so records made by the same thread share an id.
		l_procTime.id = String.valueOf(Thread.currentThread().getId());
		l_procTime.appName = p_appName;
		l_procTime.model = p_modelName;
		l_procTime.eqName = p_eqName;

		synchronized (appList) {
			try {
				ArrayList<ProcessTimeInfo> l_arrList = appList.get(p_appName);
				if (l_arrList == null) {
					l_arrList = new ArrayList<ProcessTimeInfo>();
					appList.put(p_appName, l_arrList);
				}
				l_arrList.add(l_procTime);
			} catch (Throwable throwable) {
			}
		}

		return l_procTime;
	}

	public ProcessTimeInfo[] getProcessTimeInfo(String p_appName) {

		ArrayList<ProcessTimeInfo> l_arrList = null;
		ProcessTimeInfo l_arrData[] = null;

		synchronized (appList) {
			try {
				l_arrList = appList.get(p_appName);
				// An unknown application leaves the result null rather than an empty array.
				if (l_arrList != null) {
					l_arrData = new ProcessTimeInfo[l_arrList.size()];
					l_arrList.toArray(l_arrData);
				}
			} catch (Throwable throwable) {
			}
		}

		return l_arrData;
	}
}
