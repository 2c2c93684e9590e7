/*
 * Checks the SQL that QueryManager hands out against a schema loaded from schema.sql into an
 * in-memory H2 database in Oracle mode. The first test prepares every getter's statement and
 * compares its placeholder count with the binds its callers supply. The second runs a few status
 * queries through DAS2 over the same database, registered as the "queries" source. The schema and
 * the source are set up once, before both tests, and share the URL below.
 */
package PrireDex.PeakPerformance.DatabaseSupport;

import PrireDex.PeakPerformance.DAS2.DBConfig.DAS2Config;
import PrireDex.PeakPerformance.DAS2.DBConfig.DBInfoAttribute;
import PrireDex.PeakPerformance.DAS2.DBHandler.DAS2;
import PrireDex.PeakPerformance.DAS2.Util.QueryParameter;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Types;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class QueryManagerTest
{
	/**
	 * Shared by the plain DriverManager connections and the "queries" DAS2 source.
	 * DB_CLOSE_DELAY=-1 keeps the schema after the setup connection closes.
	 */
	static final String URL = "jdbc:h2:mem:querymanager;MODE=Oracle;DB_CLOSE_DELAY=-1";
	static final QueryManager queries = QueryManager.getInstance();

	@BeforeAll
	static void schema() throws Exception
	{
		// schema.sql is read from this class's package and run as a single statement string.
		try (Connection l_connection = DriverManager.getConnection(URL, "sa", ""); InputStream l_schema = QueryManagerTest.class.getResourceAsStream("schema.sql"))
		{
			l_connection.createStatement().execute(new String(l_schema.readAllBytes(), StandardCharsets.UTF_8));
		}
		DAS2Config.addConfig(new DBInfoAttribute("queries", "org.h2.Driver", URL, "sa", "", false, null, null));
	}

	@Test
	void everyQueryRunsOnTheSchemaWithAsManyParametersAsItsCallersBind() throws Exception
	{
		// callers' binds; "IN (" lists get two here; the purges' first '?' is replaced by the caller
		String l_binds = "getSelectMyFramework=2 getSelectAllConfig=4 getConfigPropertyValue=7 getSelectAppListConfig=0 getSelectMySupervisorInfo=3"
				+ " getSelectFailoverConfig=3 getSelectFrameworkTotalStatus=2 getSelectFrameworkMessageStatus=2 getSelectFrameworkDBStatus=3"
				+ " getSelectFrameworkActDtts=1 getSelectFrameworkListBySupervisor=1 getUpdateFrameworkStatus=4 getUpdateFrameworkStatusTotal=5"
				+ " getUpdateFrameworkActDtts=5 getInsertFrameworkHST=5 getInsertFrameworkHSTBySupervisor=5 getInsertMonitoringHST=9"
				+ " getDeleteMonitorHst=1 getDeleteFrameworkHstStatus=1 getSelectSupervisorInfo=2 getSelectSupervisorList=1"
				+ " getSelectFailoverInfoBySupervisor=2 getSelectSupervisorStatusInfo=2 getUpdateSupervisor=3 getInsertSupervisorStatusInfo=6"
				+ " getSelectToListBySupervisor=0 getSelectWCMListBySupervisor=2 getSelectWCMStatusBySupervisor=1 getSelectWCMEqpStatus=2"
				+ " getUpdateWCMStautsByRawID=4 getUpdateWCMStatus=6 getUpdateWCMStatusGroup=15 getSelectBinaryCodeRuntimeCode=1"
				+ " getSelectAppBinaryCodeRutimecode=1 getSelectDeployedTimeRuntimeCode=1 getSelectMaxDeployedTimeRuntimeCode=1"
				+ " getSourceCodeBuildtimecode=2 getSelectCustomQueueCustomSerialQueue=1 getSelectQueueCustomSerialQueue=2"
				+ " getSelectEquipmentModel=1 getSelectEquipmentModelList=0 getSelectFwgModeling=2";
		// Parsed into a map of getter name to count. Each checked getter removes its entry, so
		// anything left at the end has no getter.
		Map<String, Integer> l_expected = new HashMap<String, Integer>();
		for (String l_pair : l_binds.split(" "))
		{
			l_expected.put(l_pair.split("=")[0], Integer.valueOf(l_pair.split("=")[1]));
		}
		try (Connection l_connection = DriverManager.getConnection(URL, "sa", ""))
		{
			for (Method l_getter : QueryManager.class.getDeclaredMethods())
			{
				// Every other method whose name starts with "get" is treated as a query getter.
				if (!l_getter.getName().startsWith("get") || l_getter.getName().equals("getInstance"))
				{
					continue;
				}
				// Getters are called by arity. With no parameters they are called as they are.
				// With one, they get a table name: the equipment table for names containing
				// "Equipment", otherwise the authority table. Any other getter gets three strings,
				// the last of them "?".
				String l_sql = (String) (l_getter.getParameterCount() == 0 ? l_getter.invoke(queries)
						: l_getter.getParameterCount() == 1 ? l_getter.invoke(queries, l_getter.getName().contains("Equipment") ? "equipment_mst_pp" : "user_authority_mst_pp")
						: l_getter.invoke(queries, "model_name", "equipment_mst_pp", "?"));
				// Worked example: getDeleteMonitorHst expects 1 because its first '?' has become
				// 100, so its own text holds two placeholders.
				l_sql = l_sql.endsWith("IN (") ? l_sql + "?, ?) " : l_sql.startsWith("DELETE") ? l_sql.replaceFirst("\\?", "100") : l_sql;
				// A getter missing from the map gives a null expected value and fails under its
				// own name.
				assertEquals(l_expected.remove(l_getter.getName()), l_connection.prepareStatement(l_sql).getParameterMetaData().getParameterCount(), l_getter.getName());
			}
		}
		assertTrue(l_expected.isEmpty(), "no query for " + l_expected.keySet());
	}

	@Test
	void statusQueriesTakeTheCallersValues() throws Exception
	{
		DAS2 l_das = new DAS2("queries");
		List<Integer> l_none = List.of();
		// A supervisor with rawid 5, which the status select below is expected to return.
		l_das.execute("I", "INSERT INTO multi_supervisor_mst_pp VALUES (5, 'SUP', '127.0.0.1', null)", l_none, l_none);
		// SupervisorEntityProvider's values with its (mismatched) type list: the values' own types are bound
		l_das.execute("I", queries.getInsertSupervisorStatusInfo(), Arrays.asList("SUP", "127.0.0.1", "4242", "ACTIVE", 6, 6),
				Arrays.asList(Types.NUMERIC, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR));
		QueryParameter l_supervisor = new QueryParameter();
		l_supervisor.put("SUPERVISOR_NAME", "SUP");
		l_supervisor.put("SERVER_IP", "127.0.0.1");
		// Looked up by supervisor name and server IP, the row resolves to rawid 5.
		l_das.select("S", queries.getSelectSupervisorStatusInfo(), l_supervisor);
		assertTrue(l_das.next("S"));
		assertEquals(5, l_das.getRecord("S").getInt("SUPERVISOR_RAWID"));

		// the other members whose ACT_DTTS is younger than the seconds given (as text)
		for (String l_member : new String[] {"M1", "M2", "M3"})
		{
			l_das.execute("I", "INSERT INTO framework_mst_pp (framework_id, member_id, failover_yn) VALUES ('FW', ?, 'Y')", List.of(l_member), List.of(Types.VARCHAR));
		}
		// In Oracle-mode date arithmetic SYSDATE - 1 is one day back, so M3's ACT_DTTS is 86400
		// seconds old.
		l_das.execute("I", "INSERT INTO framework_mst_status_pp (framework_id, member_id, status, act_dtts) VALUES ('FW', 'M1', 'ACTIVE', SYSDATE), ('FW', 'M2', 'ACTIVE', SYSDATE),"
				+ " ('FW', 'M3', 'ACTIVE', SYSDATE - 1)", l_none, l_none);
		QueryParameter l_member = new QueryParameter();
		l_member.put("framework_id", "FW");
		l_member.put("member_id", "M1");
		l_member.put("act_dtts", "40");
		// With 40 seconds given, M1 is left out as the caller itself and M3 as too old, which
		// leaves only M2.
		l_das.select("D", queries.getSelectFrameworkDBStatus(), l_member);
		assertTrue(l_das.next("D"));
		assertEquals("M2", l_das.getRecord("D").getValue("member_id"));
		assertFalse(l_das.next("D"));

		// a purge deletes at most the count put into its first '?'
		for (int i = 0; i < 3; i++)
		{
			l_das.execute("I", "INSERT INTO framework_hst_status_pp (message, create_dtts) VALUES ('old', SYSDATE - 10)", l_none, l_none);
		}
		// The 2 caps the purge and 5 fills the remaining '?'. Of the three old rows, 2 go and 1 is
		// left, as counted below.
		l_das.execute("P", queries.getDeleteFrameworkHstStatus().replaceFirst("\\?", "2"), List.of(5), List.of(Types.NUMERIC));
		l_das.select("C", "SELECT COUNT(*) n FROM framework_hst_status_pp", new QueryParameter());
		l_das.next("C");
		assertEquals(1, l_das.getRecord("C").getInt("n"));
		l_das.close();
	}
}
