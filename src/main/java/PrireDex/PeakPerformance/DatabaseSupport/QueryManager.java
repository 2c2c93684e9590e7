package PrireDex.PeakPerformance.DatabaseSupport;

/**
 * The SQL of every query the framework and the supervisor run through DAS2, on the tables of schema.sql beside
 * this class. One set, in Oracle's dialect (H2 runs it in MODE=Oracle), serves every query type.
 * Parameters are positional: the callers put them in the order of the '?' marks.
 */
public class QueryManager
{
	/**
	 * Built when the class loads; it holds no state, so one instance serves every caller.
	 */
	private static final QueryManager instance = new QueryManager();

	private static final String CONFIG = "SELECT c.item_type, c.item_name, p.property_name, p.property_value FROM config_mst_pp c, config_property_mst_pp p";
	// member rows, rows for all members of the framework (member '*'), rows for the whole framework set (framework '*')
	private static final String FRAMEWORK_CONFIG = CONFIG + " WHERE p.config_rawid = c.rawid AND ((c.framework_set_id = ? AND c.framework_id = ? AND c.member_id IN (?, '*')) OR (c.framework_set_id = ? AND c.framework_id = '*'))";
	// within an item, the more particular rows come last and win
	private static final String CONFIG_ORDER = " ORDER BY c.item_type, c.item_name, c.framework_id, c.member_id";
	// the framework's members ('*': any member), whose supervisor is meant
	private static final String MY_FRAMEWORK = " framework_mst_pp f WHERE f.framework_set_id = ? AND f.framework_id = ? AND ? IN ('*', f.member_id)";
	private static final String FRAMEWORK_STATUS = "SELECT fm.framework_id, fm.member_id, fm.server_ip, fm.shell_path, fm.priority, fm.supervisor_start_yn, fm.failover_yn, fs.pid, fs.status, fs.act_dtts"
			+ " FROM framework_mst_pp fm, framework_mst_status_pp fs WHERE fs.framework_id = fm.framework_id AND fs.member_id = fm.member_id";
	/**
	 * Leaves the IN subquery open, so every caller must add its conditions and the closing ")". It
	 * binds status, retry count, model name and framework id.
	 */
	private static final String WCM_UPDATE = "UPDATE wcm_status_pp SET status = ?, retry_count = ?, last_process_dtts = SYSDATE WHERE wcm_rawid IN (SELECT rawid FROM wcm_mst_pp WHERE workflow_model_name = ? AND framework_id = ?";
	private static final String INSERT_FRAMEWORK_HST = "INSERT INTO framework_hst_status_pp (create_by, server_ip, framework_id, member_id, message, create_dtts) VALUES (?, ?, ?, ?, ?, SYSDATE)";

	public static QueryManager getInstance()
	{
		return instance;
	}

	/** p_queryTypeInfo (CUSTOM) names nothing here: the one SQL set serves ORACLE, MSSQL and CUSTOM alike. */
	public void initialize(IQueryProvider.QueryType p_type, String p_queryTypeInfo)
	{
	}

	// ---- framework configuration
	public String getSelectMyFramework()
	{
		return "SELECT rawid, framework_set_id, framework_id, member_id, server_ip FROM framework_mst_pp WHERE framework_id = ? AND member_id = ?";
	}

	public String getSelectAllConfig()
	{
		return FRAMEWORK_CONFIG + CONFIG_ORDER;
	}

	public String getConfigPropertyValue()
	{
		// Seven values: the four of FRAMEWORK_CONFIG, then item type, item name and property name.
		// Several rows can match, and the last is the most particular.
		return FRAMEWORK_CONFIG + " AND c.item_type = ? AND c.item_name = ? AND p.property_name = ?" + CONFIG_ORDER;
	}

	public String getSelectAppListConfig()
	{
		return "SELECT framework_id, item_name FROM config_mst_pp WHERE item_type = 'APPLICATION'";
	}

	public String getSelectMySupervisorInfo()
	{
		return "SELECT s.supervisor_name, s.rawid supervisor_rawid FROM multi_supervisor_mst_pp s," + MY_FRAMEWORK + " AND s.rawid = f.supervisor_rawid";
	}

	public String getSelectFailoverConfig()
	{
		// Takes only MY_FRAMEWORK's three values.
		return CONFIG + "," + MY_FRAMEWORK + " AND c.supervisor_rawid = f.supervisor_rawid AND c.item_type = 'FAILOVER' AND p.config_rawid = c.rawid" + CONFIG_ORDER;
	}

	// ---- framework status, history and monitoring
	public String getSelectFrameworkTotalStatus()
	{
		return FRAMEWORK_STATUS + " AND fm.framework_id = ? AND fm.member_id = ?";
	}

	public String getSelectFrameworkMessageStatus()
	{
		return FRAMEWORK_STATUS + " AND fm.framework_id = ? AND fm.member_id <> ?";
	}

	/** The other members whose ACT_DTTS is younger than the given seconds. */
	public String getSelectFrameworkDBStatus()
	{
		// The values are framework id, the member to leave out, and seconds; e.g. 30 gives SYSDATE
		// - 30/86400 of a day, 30 seconds back.
		return getSelectFrameworkMessageStatus() + " AND fs.act_dtts > SYSDATE - CAST(? AS NUMBER) / 86400";
	}

	public String getSelectFrameworkActDtts()
	{
		return FRAMEWORK_STATUS + " AND fm.framework_id = ?";
	}

	public String getSelectFrameworkListBySupervisor()
	{
		return FRAMEWORK_STATUS + " AND fm.supervisor_rawid IN (SELECT rawid FROM multi_supervisor_mst_pp WHERE supervisor_name = ?)";
	}

	public String getUpdateFrameworkStatus()
	{
		return "UPDATE framework_mst_status_pp SET last_update_by = ?, status = ? WHERE framework_id = ? AND member_id = ?";
	}

	public String getUpdateFrameworkStatusTotal()
	{
		return "UPDATE framework_mst_status_pp SET last_update_by = ?, pid = ?, status = ? WHERE framework_id = ? AND member_id = ?";
	}

	public String getUpdateFrameworkActDtts()
	{
		return "UPDATE framework_mst_status_pp SET last_update_by = ?, act_dtts = ?, status = ? WHERE framework_id = ? AND member_id = ?";
	}

	public String getInsertFrameworkHST()
	{
		return INSERT_FRAMEWORK_HST;
	}

	public String getInsertFrameworkHSTBySupervisor()
	{
		return INSERT_FRAMEWORK_HST;
	}

	public String getInsertMonitoringHST()
	{
		return "INSERT INTO monitoring_hst_pp (create_by, server_ip, framework_id, member_id, item_type, item_id, item_value, usl, description, create_dtts) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, SYSDATE)";
	}

	/** The first '?' is replaced by the row count to purge, the second is bound to the days to keep. */
	public String getDeleteMonitorHst()
	{
		// ROWNUM caps the rows deleted per run; SYSDATE minus n counts days, so 7 removes rows
		// older than seven days.
		return "DELETE FROM monitoring_hst_pp WHERE ROWNUM <= ? AND create_dtts < SYSDATE - CAST(? AS NUMBER)";
	}

	public String getDeleteFrameworkHstStatus()
	{
		// The same shape as getDeleteMonitorHst: the row cap, then the days to keep.
		return "DELETE FROM framework_hst_status_pp WHERE ROWNUM <= ? AND create_dtts < SYSDATE - CAST(? AS NUMBER)";
	}

	// ---- supervisor
	/** The caller appends one '?' per local address and the closing parenthesis. */
	public String getSelectSupervisorInfo()
	{
		// E.g. two local addresses: the caller appends "?, ?)".
		return "SELECT supervisor_name, server_ip, pid_info FROM multi_supervisor_mst_pp WHERE server_ip IN (";
	}

	public String getSelectSupervisorList()
	{
		return "SELECT supervisor_name, server_ip FROM multi_supervisor_mst_pp WHERE server_ip <> ?";
	}

	public String getSelectFailoverInfoBySupervisor()
	{
		return CONFIG + ", multi_supervisor_mst_pp s WHERE s.supervisor_name = ? AND s.server_ip = ? AND c.supervisor_rawid = s.rawid AND p.config_rawid = c.rawid" + CONFIG_ORDER;
	}

	public String getSelectSupervisorStatusInfo()
	{
		return "SELECT st.supervisor_rawid FROM multi_supervisor_mst_pp s, multi_supervisor_mst_status_pp st WHERE s.supervisor_name = ? AND s.server_ip = ? AND st.supervisor_rawid = s.rawid";
	}

	public String getUpdateSupervisor()
	{
		// The values are pid, then server ip before supervisor name, the reverse of the other
		// supervisor queries. The subquery must find at most one row.
		return "UPDATE multi_supervisor_mst_status_pp SET pid = ? WHERE supervisor_rawid = (SELECT rawid FROM multi_supervisor_mst_pp WHERE server_ip = ? AND supervisor_name = ?)";
	}

	public String getInsertSupervisorStatusInfo()
	{
		// Six values: supervisor name, server ip, pid, status, create_by, last_update_by.
		return "INSERT INTO multi_supervisor_mst_status_pp (supervisor_rawid, pid, status, create_by, last_update_by)"
				+ " VALUES ((SELECT rawid FROM multi_supervisor_mst_pp WHERE supervisor_name = ? AND server_ip = ?), ?, ?, ?, ?)";
	}

	public String getSelectToListBySupervisor(String p_tableName)
	{
		return "SELECT email_address FROM " + p_tableName;
	}

	// ---- workflow call monitoring (WCM)
	/** The caller appends one '?' per framework id and the closing parenthesis. */
	public String getSelectWCMListBySupervisor()
	{
		// INTERVAL is quoted because Oracle reserves it; a quoted name matches case-sensitively,
		// so the column must exist in upper case.
		return "SELECT rawid, workflow_model_name, message, \"INTERVAL\", add_interval, framework_id, enable_yn FROM wcm_mst_pp WHERE framework_id IN (";
	}

	public String getSelectWCMStatusBySupervisor()
	{
		return "SELECT rawid, eqp_id, last_process_dtts, status, wcm_rawid FROM wcm_status_pp WHERE wcm_rawid = ?";
	}

	public String getSelectWCMEqpStatus()
	{
		return "SELECT last_process_dtts, status FROM wcm_status_pp WHERE rawid = ? AND wcm_rawid = ?";
	}

	public String getUpdateWCMStautsByRawID()
	{
		return "UPDATE wcm_status_pp SET status = ?, retry_count = ? WHERE rawid = ? AND wcm_rawid = ?";
	}

	public String getUpdateWCMStatus()
	{
		// Closes WCM_UPDATE's IN; six values in all, ending with enable_yn and eqp_id.
		return WCM_UPDATE + ") AND enable_yn = ? AND eqp_id = ?";
	}

	/** Two statements: the model workers whose message list holds the model step aside, then the group's entry is marked. */
	public String getUpdateWCMStatusGroup()
	{
		// DECODE(status, a, b, c) sets b where status equals a and c otherwise. There are fifteen
		// values: eight for the first statement and seven for the second.
		return "UPDATE wcm_status_pp SET enable_yn = ?, status = DECODE(status, ?, ?, ?) WHERE wcm_rawid IN (SELECT rawid FROM wcm_mst_pp WHERE framework_id = ? AND worker_type = ? AND message LIKE ?) AND eqp_id = ?; "
				+ WCM_UPDATE + " AND worker_type = ?) AND enable_yn = ? AND eqp_id = ?";
	}

	// ---- application code, queues, equipment, FWG
	public String getSelectBinaryCodeRuntimeCode()
	{
		return "SELECT code_type, last_update_dtts, binary_code FROM runtime_code_pp WHERE application_name = ?";
	}

	public String getSelectAppBinaryCodeRutimecode()
	{
		return "SELECT binary_code FROM runtime_code_pp WHERE application_name = ?";
	}

	public String getSelectDeployedTimeRuntimeCode()
	{
		return "SELECT application_name, last_update_dtts FROM runtime_code_pp WHERE application_name LIKE ?";
	}

	/** The latest first: no row when nothing is deployed. */
	public String getSelectMaxDeployedTimeRuntimeCode()
	{
		// Only the first row is needed.
		return "SELECT last_update_dtts FROM runtime_code_pp WHERE application_name LIKE ? ORDER BY last_update_dtts DESC";
	}

	public String getSourceCodeBuildtimecode()
	{
		return "SELECT source_code FROM buildtime_code_pp WHERE application_name = ? AND module_name = ?";
	}

	public String getSelectCustomQueueCustomSerialQueue()
	{
		return "SELECT custom_key, queue_name FROM custom_serial_queue_pp WHERE application_name = ?";
	}

	public String getSelectQueueCustomSerialQueue()
	{
		return "SELECT queue_name FROM custom_serial_queue_pp WHERE application_name = ? AND custom_key = ?";
	}

	public String getSelectEquipmentModel(String p_modelFieldName, String p_tableName, String p_param)
	{
		// p_param goes into the text as it stands, so "?" there becomes a bound parameter.
		return "SELECT " + p_modelFieldName + " FROM " + p_tableName + " WHERE eqp_id = " + p_param;
	}

	public String getSelectEquipmentModelList(String p_tableName)
	{
		return "SELECT eqp_id, model_name FROM " + p_tableName;
	}

	public String getSelectFwgModeling()
	{
		return "SELECT name, ip, port FROM fwg_modeling_mst_pp WHERE framework_id = ? AND member_id = ?";
	}
}
