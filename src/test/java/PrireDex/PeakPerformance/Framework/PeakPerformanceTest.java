package PrireDex.PeakPerformance.Framework;

import PrireDex.PeakPerformance.Connectivity.AbstractSystemConnectivity;
import PrireDex.PeakPerformance.TestDatabase;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The central framework started in-process the way its main does, from an H2 database: it becomes ACTIVE (DB/supervisor
 * clustering, MonitoringConnectivity, here without a status row), starts its TIB system connectivity and loads APP1;
 * a message on its connectivity runs APP1's workflow and is answered;
 * a system command sent on the bus reaches its dispatcher and the reply comes back to the sender.
 */
class PeakPerformanceTest
{
	static TestDatabase database;
	@TempDir
	static Path dir;

	@BeforeAll
	static void start() throws Exception
	{
		database = new TestDatabase("ppcentral");
		database.central(dir);
		// Started once; every test here uses the same framework.
		new PeakPerformance().start();
	}

	@Test
	void startsActiveWithItsSystemConnectivityAndApplication()
	{
		CentralFrameworkManager l_manager = CentralFrameworkManager.getInstance();
		// Even without a status row, the framework becomes ACTIVE.
		assertEquals("ACTIVE", l_manager.getRole());
		assertEquals("FW01", l_manager.getFrameworkID());
		assertEquals(AbstractSystemConnectivity.RUNNING, l_manager.getSystemConnectivity().getStatus());
		assertEquals("STARTED", l_manager.getApplicationState("APP1", true));
	}

	@Test
	void messageOnAConnectivityRunsTheWorkflowAndIsAnswered() throws Exception
	{
		String l_reply = TestDatabase.exchange(database.hostPort, "<service id=\"APP1\" target=\"EQP01\"><method id=\"HELLO\" reply=\"Y\"/></service>");
		// The reply is the request with result="OK" added.
		assertEquals("<service id=\"APP1\" target=\"EQP01\"><method id=\"HELLO\" reply=\"Y\" result=\"OK\"/></service>", l_reply);
	}

	@Test
	void systemCommandOnTheBusIsAnsweredOnlyByItsTargetFramework() throws Exception
	{
		String l_reply = request("FW01", 10);
		assertTrue(l_reply.contains("source=\"FW01\"") && l_reply.contains("<application name=\"APP1\"") && l_reply.contains("status=\"STARTED\""), l_reply);
		// a command for another framework on the same bus is not taken
		assertNull(request("FW02", 1));
	}

	/**
	 * tfid selects the framework; for FW02 no reply is expected, so a short timeout is passed and
	 * null comes back.
	 */
	static String request(String p_tfid, double p_timeout) throws Exception
	{
		return TestDatabase.request(database.daemon, "PP.SERVER", "<service id=\"@SYSTEM\" target=\"ACTIVE\" tfid=\"" + p_tfid + "\" source=\"TEST\"><method id=\"MAINTENANCEAPP\">"
				+ "<application name=\"APP1\" firstCommand=\"LIST\"/></method></service>", p_timeout);
	}
}
