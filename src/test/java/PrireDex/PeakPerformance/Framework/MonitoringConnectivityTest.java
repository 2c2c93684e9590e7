package PrireDex.PeakPerformance.Framework;

import PrireDex.PeakPerformance.TestDatabase;
import PrireDex.Workflow.Activity.ActivityOutput;
import PrireDex.Workflow.Activity.ActivityProperty;
import PrireDex.Workflow.Activity.IActivity;
import PrireDex.Workflow.Activity.IProperty;
import PrireDex.Workflow.Engine.WorkflowContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.sql.ResultSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The central framework FW01/M1 started in-process as its main does, clustered by MonitoringConnectivity with
 * heartbeats (MSG_DOWN_KILL T), as the STANDBY of M2, which the database shows ACTIVE. It keeps STANDBY while M2's
 * ALIVE messages come on the bus and takes over once they stop; then, ACTIVE, its monitor cycle over APP1 (no
 * QUEUE_CONTROL) writes the queue and process-time alarms of a message held in APP1's workflow.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MonitoringConnectivityTest
{
	static TestDatabase db;
	@TempDir
	static Path dir;

	@BeforeAll
	static void start() throws Exception
	{
		db = new TestDatabase("ppmonitoring");
		db.central(dir);
		// M1 gets priority 2, M2 (inserted next) priority 1, and the status rows show M2 ACTIVE,
		// so M1 starts as STANDBY.
		db.db.execute("UPDATE framework_mst_pp SET priority = 2, supervisor_start_yn = 'N', failover_yn = 'Y'");
		db.db.execute("INSERT INTO framework_mst_pp VALUES (2, 'SET1', 'FW01', 'M2', '127.0.0.1', NULL, 1, 'N', 'Y', NULL)");
		db.db.execute("INSERT INTO framework_mst_status_pp (framework_id, member_id, status) VALUES ('FW01', 'M1', 'DOWN'), ('FW01', 'M2', 'ACTIVE')");
		// DECODE sets PPMON_INTERVAL to 1, DB_DOWN_KILL to F and MSG_DOWN_KILL to T.
		db.db.execute("UPDATE config_property_mst_pp SET property_value = DECODE(property_name, 'PPMON_INTERVAL', '1', 'DB_DOWN_KILL', 'F', 'T')"
				+ " WHERE property_name IN ('PPMON_INTERVAL', 'DB_DOWN_KILL', 'MSG_DOWN_KILL')");
		db.db.execute("UPDATE config_property_mst_pp SET property_value = 'XML' WHERE property_name = 'WORKFLOW_TYPE'");
		property("SYSTEM", "CLUSTER", "PID_INFO", Pid.class.getName());
		property("FAILOVER", "SUPERVISOR", "ADD_INTERVAL", "3");
		property("FAILOVER", "MONITORING", "APP_LIST", "APP1");
		// Thresholds of 0, so one held message raises both the queue-count and the process-time
		// alarm.
		property("FAILOVER", "MONITORING", "APP_WARN_QCOUNT", "0");
		property("FAILOVER", "MONITORING", "APP_WARN_PTIME", "0");
		db.item(TestDatabase.FW01_M1, "SYSTEM", "XML_WORKFLOW", "MODE=ON");
		// APP1's only step is Hold, which keeps the message in the workflow while the monitor
		// cycle runs.
		db.db.execute("INSERT INTO xml_workflow_mst_pp VALUES ('APP1', 'GENERAL', 'PeakPerformance', 'USER_COMMAND', 'hold;" + Hold.class.getName() + ";Hold;')");
		new PeakPerformance().start();
	}

	@AfterAll
	static void stop()
	{
		// A latch already at zero ignores countDown, so releasing here and in the second test does
		// no harm; this covers a run where the second test never gets that far.
		Hold.release.countDown();
	}

	/**
	 * Runs first: the monitor cycle in the next test needs the framework ACTIVE.
	 */
	@Test
	@Order(1)
	void standbyRecordsTheAlivesOfTheActiveAndTakesOverOnlyOnceTheyStop() throws Exception
	{
		CentralFrameworkManager l_manager = CentralFrameworkManager.getInstance();
		assertEquals("STANDBY", l_manager.getRole());
		// M2's heartbeat for longer than the failover interval (PPMON_INTERVAL * 2 + ADD_INTERVAL = 5 seconds)
		for (long l_end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < l_end; )
		{
			TestDatabase.request(db.daemon, "PP.SERVER", "<service id=\"@MONITOR\" target=\"SAMECLUSTER\" source=\"FRAMEWORK\"><method id=\"ALIVE\">"
					+ "<data FRAMEWORK_ID=\"FW01\" MEMBER_ID=\"M2\" STATUS=\"ACTIVE\" PRIORITY=\"1\" FAILOVER_YN=\"t\"/></method></service>", 0.5);
		}
		assertEquals("STANDBY", l_manager.getRole());
		// M2 is gone: no more ALIVE
		for (int i = 0; i < 300 && !"ACTIVE".equals(l_manager.getRole()); i++)
		{
			Thread.sleep(100);
		}
		assertEquals("ACTIVE", l_manager.getRole());
	}

	@Test
	@Order(2)
	void monitorCycleOfAnApplicationWithoutQueueControlWritesItsAlarms() throws Exception
	{
		try
		{
			// Sent without waiting for a reply: Hold keeps the message from finishing.
			TestDatabase.send(db.hostPort, "<service id=\"APP1\" target=\"EQP01\"><method id=\"HELLO\"/></service>");
			String l_alarms = "";
			// Polls for up to 30 seconds until both alarms are in the history table.
			for (int i = 0; i < 300 && !(l_alarms.contains("App Warning Queue Count") && l_alarms.contains("App Warning Process Time")); i++)
			{
				Thread.sleep(100);
				l_alarms = "";
				ResultSet l_rows = db.db.executeQuery("SELECT item_type, description FROM monitoring_hst_pp WHERE framework_id = 'FW01' AND member_id = 'M1'");
				while (l_rows.next())
					l_alarms += l_rows.getString(1) + ":" + l_rows.getString(2) + ";";
			}
			assertTrue(l_alarms.contains("APP1:App Warning Queue Count") && l_alarms.contains("APP1:App Warning Process Time"), l_alarms);
			String l_log = TestDatabase.waitForLog(dir, "framework", "", 0);
			assertFalse(l_log.contains("Exception"), l_log);
		}
		finally
		{
			Hold.release.countDown();
		}
	}

	static void property(String p_type, String p_name, String p_key, String p_value) throws Exception
	{
		db.db.execute("INSERT INTO config_property_mst_pp SELECT rawid, '" + p_key + "', '" + p_value + "' FROM config_mst_pp WHERE item_type = '"
				+ p_type + "' AND item_name = '" + p_name + "'");
	}

	/** CLUSTER.PID_INFO: this process, which has no -DFID on its command line. */
	public static class Pid implements IProcessInfo
	{
		public String getProcessID(String p_frameworkID, String p_memberID)
		{
			return String.valueOf(ProcessHandle.current().pid());
		}
	}

	/** APP1's XML workflow step: holds the message until the test lets it go. */
	public static class Hold implements IActivity
	{
		static final CountDownLatch release = new CountDownLatch(1);

		public void execute(String p_name, String p_methodName, WorkflowContext p_context, IProperty p_property, ActivityOutput p_output) throws Exception
		{
			// Waits at most 30 seconds and then goes on with NEXT, so the workflow thread is never
			// held for good.
			release.await(30, TimeUnit.SECONDS);
			p_output.setResult("NEXT");
		}

		public IProperty getProperty(String p_method, String p_property)
		{
			return new ActivityProperty(p_property);
		}
	}
}
