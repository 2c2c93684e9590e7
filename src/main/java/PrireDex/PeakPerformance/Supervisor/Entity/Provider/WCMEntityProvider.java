/*
 * Keeps an in-memory cache of WCM entries keyed by workflow model name and framework ID, rebuilt
 * from the database for the frameworks the framework provider currently holds locally.
 * refreshLocal builds an IN query with one placeholder per local framework and upserts each
 * returned row into wcmMap. It then drops entries that did not come back and loads each entry's
 * equipment through loadWCMEquipInfo on the same DAS2 connection. updateWcmEqpInfo re-reads status
 * for one entry's equipment, and updateDB marks one equipment row DOWN. wcmMap has no
 * synchronization here, and initialize must run first so log writes carry a logger name.
 */
package PrireDex.PeakPerformance.Supervisor.Entity.Provider;

import PrireDex.PeakPerformance.DAS2.DBHandler.DAS2;
import PrireDex.PeakPerformance.DAS2.DBHandler.DBRecord;
import PrireDex.PeakPerformance.DAS2.Util.AbstractQueryParameter;
import PrireDex.PeakPerformance.DAS2.Util.QueryParameter;
import PrireDex.PeakPerformance.DatabaseSupport.QueryManager;
import PrireDex.PeakPerformance.Logger.Logger;
import PrireDex.PeakPerformance.Supervisor.Entity.FrameworkInfo;
import PrireDex.PeakPerformance.Supervisor.Entity.WCMEquipInfo;
import PrireDex.PeakPerformance.Supervisor.Entity.WCMInfo;
import PrireDex.PeakPerformance.Supervisor.Resource.SupervisorResources;
import PrireDex.PeakPerformance.Supervisor.Utility;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class WCMEntityProvider implements IEntityProvider {
	// ========== member ==========
	private HashMap<String, WCMInfo> wcmMap = new HashMap<String, WCMInfo>();

	/**
	 * Stays null until initialize runs, so writeLog before then passes a null logger name.
	 */
	private String loggerName = null;

	/**
	 * Codes passed as p_type to updateDB; only UPDATE_WCM_EQUIP_STATUS_DOWN triggers any work
	 * there.
	 */
	public enum EWCMUpdateType {
		NO_UPDATE((short) 0), UPDATE_WCM_EQUIP_STATUS_DOWN((short) 1);

		private short shortValue;

		EWCMUpdateType(short p_value) {
			this.shortValue = p_value;
		}

		public short shortValue() {
			return this.shortValue;
		}
	}

	// ========== override(IEntityProvider) ==========
	@Override
	public void initialize() throws Exception {
		this.loggerName = SupervisorResources.getInstance().getLogName();
	}

	/**
	 * Adds one WCMEquipInfo per row for this entry's RAWID to its equipment map, keyed by EQP_ID,
	 * so a repeated EQP_ID keeps only the last row. The map is not cleared first, so an equipment
	 * ID from an earlier refresh stays unless a new row replaces it.
	 */
	private void loadWCMEquipInfo(WCMInfo p_wcmInfo, DAS2 p_das) throws Exception {
		try {
			DBRecord l_record = null;
			WCMEquipInfo l_equip = null;
			String l_sql = SupervisorResources.getInstance().getQueryManager().getSelectWCMStatusBySupervisor();
			String l_job = "QUERY_WCM_STATUS_BY_SUPER";
			AbstractQueryParameter l_param = new QueryParameter();
			l_param.put("WCM_RAWID", p_wcmInfo.getRawID());

			p_das.select(l_job, l_sql, l_param);
			while (p_das.next(l_job)) {
				l_record = p_das.getRecord(l_job);
				l_equip = new WCMEquipInfo();
				l_equip.setRawID(l_record.getInt("RAWID"));
				l_equip.setEqpID(l_record.getValue("EQP_ID"));
				l_equip.setLastProcessDtts(l_record.getDate("LAST_PROCESS_DTTS"));
				l_equip.setStatus(l_record.getValue("STATUS"));
				l_equip.setWcmRawID(l_record.getInt("WCM_RAWID"));
				p_wcmInfo.getEquipMap().put(l_equip.getEqpID(), l_equip);
			}
		} catch (Exception e) {
			throw e;
		}
	}

	@Override
	public WCMInfo getSingleInfo(String p_key) {
		// Keys have the form "<workflow model name>/<framework ID>" as built in refreshLocal; an
		// absent key gives null.
		if (this.wcmMap.containsKey(p_key))
			return this.wcmMap.get(p_key);
		else
			return null;
	}

	@Override
	public HashMap<String, WCMInfo> getLocalInfoMap() {
		// HashMap.clone is shallow: callers get their own key set, but the WCMInfo objects are
		// shared and see later in-place updates from refreshLocal.
		return (HashMap<String, WCMInfo>) wcmMap.clone();
	}

	@Override
	public HashMap<String, WCMInfo> getRemoteInfoMap() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void refreshLocal() {
		DAS2 l_das = null;
		StringBuffer l_sql = new StringBuffer("");
		String l_job = "QUERY_REFRESH_WCM_LIST";
		HashMap<String, FrameworkInfo> l_localFrwMap = SupervisorResources.getInstance().getFrameworkEntityProvider()
				.getLocalInfoMap();

		String l_selectQuery = QueryManager.getInstance().getSelectWCMListBySupervisor();
		// The loop below appends the placeholders and the closing parenthesis directly after this
		// text.
		l_sql.append(l_selectQuery);

		try {
			HashSet<String> l_seenKeys = new HashSet<String>();
			// With no local frameworks no query runs and l_das stays null; retainAll on the empty
			// seen set then empties the cache, so loadWCMEquipInfo is never reached with a null
			// connection.
			if (l_localFrwMap.size() > 0) {
				l_das = new DAS2(SupervisorResources.getInstance().getDasName());

				// one bind placeholder per local framework, closing the IN list
				for (int i = 0; i < l_localFrwMap.size(); i++) {
					// For three frameworks this appends "?, ?, ?) ".
					if (i == l_localFrwMap.size() - 1) {
						l_sql.append("?) ");
					} else
						l_sql.append("?, ");
				}

				// Parameters are named FRAMEWORK_ID0 to FRAMEWORK_ID(n-1) in key-set order, giving
				// one value for each placeholder built above.
				Iterator<String> l_localFrwIter = l_localFrwMap.keySet().iterator();
				int l_cnt = 0;
				AbstractQueryParameter l_param = new QueryParameter();

				FrameworkInfo l_frameworkInfo = null;

				while (l_localFrwIter.hasNext()) {
					l_frameworkInfo = l_localFrwMap.get(l_localFrwIter.next());
					l_param.put("FRAMEWORK_ID" + l_cnt, l_frameworkInfo.getFrameworkID());
					l_cnt++;
				}

				l_das.select(l_job, l_sql.toString(), l_param);
				DBRecord l_record = null;
				WCMInfo l_wcmInfo = null;
				String l_key = null;
				while (l_das.next(l_job)) {
					l_record = l_das.getRecord(l_job);
					// A row with model "M1" and framework "F2" is cached under "M1/F2".
					l_key = l_record.getValue("WORKFLOW_MODEL_NAME") + "/" + l_record.getValue("FRAMEWORK_ID");
					l_seenKeys.add(l_key);
					l_wcmInfo = this.wcmMap.get(l_key);
					// Existing objects are updated in place rather than replaced, so references
					// already handed out stay current.
					if (l_wcmInfo == null) {
						l_wcmInfo = new WCMInfo();
						this.wcmMap.put(l_key, l_wcmInfo);
					}
					l_wcmInfo.setRawID(l_record.getValue("RAWID"));
					l_wcmInfo.setWorkflowModelName(l_record.getValue("WORKFLOW_MODEL_NAME"));
					l_wcmInfo.setMessage(l_record.getValue("MESSAGE"));
					l_wcmInfo.setInterval(l_record.getInt("INTERVAL"));
					l_wcmInfo.setAddInterval(l_record.getInt("ADD_INTERVAL"));
					l_wcmInfo.setFrameworkID(l_record.getValue("FRAMEWORK_ID"));
					l_wcmInfo.setEnableYN(l_record.getValue("ENABLE_YN"));
				}
			}
			// Removes cached entries whose key was not returned by this query.
			this.wcmMap.keySet().retainAll(l_seenKeys);
			Iterator<Map.Entry<String, WCMInfo>> l_wcmIter = this.wcmMap.entrySet().iterator();
			while (l_wcmIter.hasNext()) {
				loadWCMEquipInfo(l_wcmIter.next().getValue(), l_das);
			}
		} catch (Exception e) {
			// Logged under the name "initialize" and swallowed; the cache may be left part-updated
			// and callers are not told.
			writeLog("initialize", Utility.getStackTrace(e), (short)10);
			return;
		} finally {
			// Runs on success and failure, closing the one connection used for the list and all
			// equipment queries.
			if (l_das != null) {
				l_das.close();
				l_das = null;
			}
		}
	}

	@Override
	public void refreshRemote() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void update(Object p_target, boolean p_reflectdb) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateDB(Object p_target, short p_type) {
		// NO_UPDATE and any other code do nothing.
		if (p_type == EWCMUpdateType.UPDATE_WCM_EQUIP_STATUS_DOWN.shortValue()) { // WCM_EQUIP_INFO: DOWN
			// A null target fails this check and reaches the else branch, where getClass() throws
			// NullPointerException.
			if (p_target instanceof WCMEquipInfo) {
				updateEquipStatus((WCMEquipInfo) p_target);
			} else
				writeLog("update",
						"[UPDATE_WCM_EQUIP_STATUS_DOWN]" + "the class of the object would be WCMEquipInfo !!  "
								+ "current the class is " + p_target.getClass().getName(),
						(short) 10);
		}
	}

	/**
	 * Opens its own connection per call; failures are logged, not thrown.
	 */
	private void updateEquipStatus(WCMEquipInfo p_wcmEquipInfo) {
		DAS2 l_das = null;
		String l_updateQuery = QueryManager.getInstance().getUpdateWCMStautsByRawID();
		String l_job = "QUERY_UPDATE_EQP_STATUS";
		try {
			l_das = new DAS2(SupervisorResources.getInstance().getDasName());

			// Parallel lists: the SQL type at each index describes the value at the same index, in
			// placeholder order: status, retry count, equipment RAWID, WCM RAWID.
			ArrayList l_column = new ArrayList();
			ArrayList l_type = new ArrayList();

			l_type.add(Types.VARCHAR);
			l_type.add(Types.VARCHAR);
			l_type.add(Types.NUMERIC);
			l_type.add(Types.NUMERIC);

			l_column.add("DOWN"); // STATUS
			l_column.add(Integer.valueOf(5)); // RETRY Count
			l_column.add(Integer.valueOf(p_wcmEquipInfo.getRawID()));
			l_column.add(Integer.valueOf(p_wcmEquipInfo.getWcmRawID()));

			l_das.execute(l_job, l_updateQuery, l_column, l_type);
		} catch (Exception e) {
			writeLog("updateEquipStatus", Utility.getStackTrace(e), (short) 10);
			return;
		} finally {
			if (l_das != null) {
				l_das.close();
				l_das = null;
			}
		}
	}

	// ========== public (other methods) ==========

	public void updateWcmEqpInfo(String p_wcmKey) {
		// The key must be cached; otherwise l_wcmInfo is null and the next lines throw outside the
		// try.
		WCMInfo l_wcmInfo = this.wcmMap.get(p_wcmKey);
		WCMEquipInfo l_wcmEquipInfo;
		Iterator<Map.Entry<String, WCMEquipInfo>> l_equipIter = l_wcmInfo.getEquipMap().entrySet().iterator();
		DAS2 l_das = null;
		DBRecord l_record = null;

		String l_job = "QUERY_SELECT_WCM_EQP_STATUS";
		String l_sql = QueryManager.getInstance().getSelectWCMEqpStatus();
		try {
			l_das = new DAS2(SupervisorResources.getInstance().getDasName());

			// One parameter object is reused, with RAWID and WCM_RAWID put again for each
			// equipment before its select.
			AbstractQueryParameter l_param = new QueryParameter();

			while (l_equipIter.hasNext()) {
				l_wcmEquipInfo = l_equipIter.next().getValue();
				l_param.put("RAWID", l_wcmEquipInfo.getRawID());
				l_param.put("WCM_RAWID", l_wcmEquipInfo.getWcmRawID());

				l_das.select(l_job, l_sql, l_param);

				// If several rows match, the last one wins; with no row the object keeps its old
				// values.
				while (l_das.next(l_job)) {
					l_record = l_das.getRecord(l_job);
					l_wcmEquipInfo.setLastProcessDtts(l_record.getDate("LAST_PROCESS_DTTS"));
					l_wcmEquipInfo.setStatus(l_record.getValue("STATUS"));
				}
			}
		} catch (Exception e) {
			writeLog("updateWcmEqpInfo", Utility.getStackTrace(e), (short) 10);
		} finally {
			if (l_das != null) {
				l_das.close();
				l_das = null;
			}
		}
	}

	/**
	 * The iterator is backed by the live map, not a copy, so a concurrent refreshLocal can change
	 * what it walks.
	 */
	public Iterator<String> getWcmKeys() {
		Iterator<String> l_result = null;
		l_result = this.wcmMap.keySet().iterator();
		return l_result;
	}

	// ========== protected & private ==========

	protected void writeLog(String functionName, String message, short mode) {
		// Logs under the class label "WCMEntityProviderImpl".
		Logger.write(this.loggerName, "WCMEntityProviderImpl", functionName, message, mode);
	}
}
