/*
 * Two tests build the central framework's configuration from an H2 database through a connection
 * file, as its start does, and check how it merges items. The first places items at three levels,
 * set ('SET1', '*', '*'), all members of FW1 ('SET1', 'FW1', '*') and the member itself ('SET1',
 * 'FW1', 'M1'), plus items of another framework, another set and the supervisor row 1, and checks
 * which of them land in the result. The second checks that loggers are still built, and
 * performance mode is off, when no PERFORMANCE item exists.
 */
package PrireDex.PeakPerformance.Framework.Config;

import PrireDex.PeakPerformance.DAS2.DBHandler.DAS2;
import PrireDex.PeakPerformance.DAS2.Util.QueryParameter;
import PrireDex.PeakPerformance.Framework.ISystemManager;
import PrireDex.PeakPerformance.TestDatabase;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class PeakPerformanceConfigTest
{
	@Test
	void centralFrameworkBuildsItsConfigurationFromTheDatabase(@TempDir Path p_dir) throws Exception
	{
		TestDatabase l_db = new TestDatabase("ppconfig");
		// Rawid 7 is what getFrameworkRawid must return as "7"; supervisor_rawid 1 ties this row
		// to the SUP1 supervisor inserted next.
		l_db.db.execute("INSERT INTO framework_mst_pp (rawid, framework_set_id, framework_id, member_id, server_ip, supervisor_rawid) VALUES (7, 'SET1', 'FW1', 'M1', '127.0.0.1', 1)");
		l_db.db.execute("INSERT INTO multi_supervisor_mst_pp VALUES (1, 'SUP1', '127.0.0.1', null)");
		// Each item key lists set, framework, member and supervisor rawid; a '*' covers every
		// framework or member of the level above.
		String l_member = "'SET1', 'FW1', 'M1', null", l_allMembers = "'SET1', 'FW1', '*', null", l_set = "'SET1', '*', '*', null";
		l_db.item(l_set, "SYSTEM", "DEFAULT", "DAS=fwdas", "DAS.LOGGER=fw", "FAB_NAME=SETFAB");
		// The member's FAB_NAME must win over the set's SETFAB, as the M1FAB assertion below
		// checks.
		l_db.item(l_member, "SYSTEM", "DEFAULT", "FAB_NAME=M1FAB");
		l_db.item(l_allMembers, "SYSTEM", "PERFORMANCE", "MODE=OFF");
		l_db.item(l_allMembers, "LOGGERS", "DEFAULT", "NAME=fw", "DIRECTORY=" + p_dir);
		l_db.item(l_allMembers, "LOGGER", "fw", "MODE=DEBUG");
		l_db.item(l_member, "DAS", "fwdas", "TYPE_INFO=org.h2.Driver", "SERVICE_INFO=" + l_db.url, "USER=sa", "PASSWORD=", "MIN=1", "MAX=2");
		l_db.item(l_member, "CONNECTIVITY", "HOST", "TYPE=demo.HostConnectivity");
		l_db.item(l_member, "APPLICATION", "APP1", "WORKFLOW_TYPE=CODE");
		l_db.item(l_allMembers, "FAILOVER", "MONITORING", "TYPE=DB");
		// FW2 is another framework of the same set, and SET2 another set; neither item may reach
		// FW1/M1's configuration.
		l_db.item("'SET1', 'FW2', 'M1', null", "APPLICATION", "OTHER", "WORKFLOW_TYPE=CODE");
		l_db.item("'SET2', '*', '*', null", "APPLICATION", "OTHERSET", "WORKFLOW_TYPE=CODE");
		// the supervisor's FAILOVER items join the framework's; its other items do not
		l_db.item("null, null, null, 1", "FAILOVER", "SUPERVISOR", "PPMON_INTERVAL=30");
		l_db.item("null, null, null, 1", "FAILOVER", "SERVER_CHANNEL", "BUS_TYPE=TIB");
		l_db.item("null, null, null, 1", "LOGGER", "sup", "MODE=DEBUG");

		// The connection file points at l_db, so the configuration is read from the rows inserted
		// above.
		PeakPerformanceConfig l_config = central(l_db.connectionFile(p_dir.resolve("db.xml"), "Framework"));

		assertEquals("SET1", l_config.getFrameworkSetID());
		assertEquals("7", l_config.getFrameworkRawid());
		assertEquals("127.0.0.1", l_config.getServerIp());
		assertEquals("M1FAB", l_config.getFabName());
		assertEquals("fwdas", l_config.getProperty("SYSTEM.DEFAULT.DAS"));
		assertNotNull(l_config.getLoggerConfig("fw"));
		assertNotNull(l_config.getConnectivityConfig("HOST"));
		assertNotNull(l_config.getApplicationConfig("APP1"));
		// These two nulls prove that items keyed to FW2 or to SET2 are filtered out.
		assertNull(l_config.getApplicationConfig("OTHER"));
		assertNull(l_config.getApplicationConfig("OTHERSET"));
		assertEquals("SUP1", l_config.getMySupervisorInfo().getName());
		assertEquals("30", l_config.getProperty("FAILOVER.SUPERVISOR.PPMON_INTERVAL"));
		assertEquals("DB", l_config.getProperty("FAILOVER.MONITORING.TYPE"));
		// Only FAILOVER items of the supervisor row are merged, so LOGGER.sup stays absent
		// although it shares that row.
		assertNull(l_config.getConfig("LOGGER.sup"));

		// the DAS item became the default data source of new DAS2()
		assertNotNull(l_config.getDAS("fwdas"));
		// The no-argument DAS2 reaches the H2 database only if the fwdas item was registered as
		// the default data source.
		DAS2 l_das = new DAS2();
		QueryParameter l_param = new QueryParameter();
		l_param.put("framework_id", "FW1");
		l_das.select("Q", "SELECT member_id FROM framework_mst_pp WHERE framework_id = ?", l_param);
		assertTrue(l_das.next("Q"));
		// The record key is upper case because H2 reports unquoted column names that way.
		assertEquals("M1", l_das.getRecord("Q").getValue("MEMBER_ID"));
		l_das.close();
	}

	@Test
	void centralFrameworkWithoutAPerformanceItemBuildsItsLoggers(@TempDir Path p_dir) throws Exception
	{
		TestDatabase l_db = new TestDatabase("ppnoperf");
		l_db.db.execute("INSERT INTO framework_mst_pp (rawid, framework_set_id, framework_id, member_id, server_ip) VALUES (1, 'SET1', 'FW1', 'M1', '127.0.0.1')");
		String l_member = "'SET1', 'FW1', 'M1', null";
		l_db.item(l_member, "SYSTEM", "DEFAULT", "DAS=fwdas");
		l_db.item(l_member, "LOGGERS", "DEFAULT", "NAME=fw", "DIRECTORY=" + p_dir);
		l_db.item(l_member, "LOGGER", "fw", "MODE=DEBUG");
		l_db.item(l_member, "LOGGER", "app", "MODE=DEBUG");
		l_db.item(l_member, "DAS", "fwdas", "TYPE_INFO=org.h2.Driver", "SERVICE_INFO=" + l_db.url, "USER=sa", "PASSWORD=");

		PeakPerformanceConfig l_config = central(l_db.connectionFile(p_dir.resolve("db.xml"), "Framework"));

		assertNotNull(l_config.getLoggerConfig("app"));
		// With no SYSTEM.PERFORMANCE item, the performance mode still exists and reports off.
		assertFalse(l_config.getPerformanceMode().isPerformanceMode());
	}

	/** The configuration of the central framework FW1/M1 built from the database of the connection file p_xml, as its start builds it. */
	static PeakPerformanceConfig central(Path p_xml) throws Exception
	{
		// The configuration reads its connection file, framework ID and member ID from these
		// system properties during initialize.
		System.setProperty("CONFIG", p_xml.toString());
		System.setProperty("FID", "FW1");
		System.setProperty("MID", "M1");
		// PeakPerformanceConfig is a shared singleton, so each test's initialize fills the same
		// instance again.
		PeakPerformanceConfig l_config = PeakPerformanceConfig.getInstance();
		try
		{
			l_config.initialize(ISystemManager.FRAMEWORK_TYPE.CENTRAL);
		}
		finally
		{
			System.clearProperty("CONFIG");
			System.clearProperty("FID");
			System.clearProperty("MID");
		}
		return l_config;
	}
}
