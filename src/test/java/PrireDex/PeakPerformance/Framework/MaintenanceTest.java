/*
 * Starts one central framework once for all tests, from an H2 database with an extra application
 * APP2, and drives it with @SYSTEM maintenance commands on PP.SERVER, checking the status text of
 * each reply. The test methods share this running framework. Each one therefore starts or loads
 * again whatever it stopped or unloaded, and host messages then show that the restarted parts
 * still work.
 */
package PrireDex.PeakPerformance.Framework;

import PrireDex.PeakPerformance.TestDatabase;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Maintenance commands sent on the bus to the central framework FW01/M1: an application stopped and started
 * again runs messages, also one whose messages are handled serially (APP2, QUEUE_CONTROL SERIAL), a connectivity unloaded and loaded again runs, loggers, SYSTEMDOWN without a stand-by member;
 * an unknown name is refused.
 */
class MaintenanceTest
{
	static TestDatabase database;
	@TempDir
	static Path dir;

	@BeforeAll
	static void start() throws Exception
	{
		database = new TestDatabase("maintenance");
		database.central(dir);
		// APP2 uses APP1's factory but SERIAL queue control, so the stop and start below also
		// cover the serial path.
		database.item(TestDatabase.FW01_M1, "APPLICATION", "APP2", "FACTORY_TYPE=APP1.App1Factory", "WORKFLOW_TYPE=CODE", "QUEUE_CONTROL=SERIAL", "LOGGER=framework", "DAS=PP");
		new PeakPerformance().start();
	}

	@Test
	void applicationStoppedAndStartedAgainRunsMessages() throws Exception
	{
		assertTrue(request("MAINTENANCEAPP", "<application name=\"APP1\" firstCommand=\"STOP\"/>").contains("result=\"STOPPED\" status=\"STOPPED\""));
		assertTrue(request("MAINTENANCEAPP", "<application name=\"APP1\" firstCommand=\"START\"/>").contains("result=\"STARTED\" status=\"STARTED\""));
		assertTrue(TestDatabase.exchange(database.hostPort, "<service id=\"APP1\" target=\"EQP01\"><method id=\"HELLO\" reply=\"Y\"/></service>").contains("result=\"OK\""));
		assertTrue(request("MAINTENANCEAPP", "<application name=\"APP2\" firstCommand=\"STOP\"/>").contains("result=\"STOPPED\" status=\"STOPPED\""));
		assertTrue(request("MAINTENANCEAPP", "<application name=\"APP2\" firstCommand=\"START\"/>").contains("result=\"STARTED\" status=\"STARTED\""));
		// A message to the restarted APP2 is still answered on the host connectivity, so its
		// serial queue takes messages again.
		assertEquals("removed=false", TestDatabase.exchange(database.hostPort, "<service id=\"APP2\" target=\"EQP01\"><method id=\"UNSCHEDULE\" reply=\"Y\"/></service>"));
		// With timeout 0 the framework log is read as it stands; no TDispatchMessage text may
		// appear in it after the serial restart.
		assertFalse(TestDatabase.waitForLog(dir, "framework", "TDispatchMessage", 0).contains("TDispatchMessage"));
		// An unknown application gets an ERROR reply with status UNLOAD instead of a result.
		assertTrue(request("MAINTENANCEAPP", "<application name=\"APP9\" firstCommand=\"STOP\"/>").contains("error=\"Cannot find Application Manager\" result=\"ERROR\" status=\"UNLOAD\""));
	}

	@Test
	void connectivityAndLoggerMaintenanceRefuseAnUnknownName() throws Exception
	{
		// HOST is stopped and unloaded, then loaded and started again, one request each, which
		// leaves it RUNNING for the other tests.
		assertTrue(request("MAINTENANCECONN", "<connectivity name=\"HOST\" firstCommand=\"STOP\" secondCommand=\"UNLOAD\"/>").contains("result=\"UNLOADED\""));
		assertTrue(request("MAINTENANCECONN", "<connectivity name=\"HOST\" firstCommand=\"LOAD\" secondCommand=\"START\"/>").contains("result=\"STARTED\" status=\"RUNNING\""));
		assertTrue(request("MAINTENANCECONN", "<connectivity name=\"NONE\" firstCommand=\"START\"/>").contains("error=\"Requested Connectivity is not exist\" result=\"ERROR\" status=\"UNLOAD\""));
		assertTrue(request("MAINTENANCELOGGER", "<logger name=\"framework\" action=\"REFRESH\"/>").contains("result=\"REFRESHED\""));
		assertTrue(request("MAINTENANCELOGGER", "<logger name=\"NONE\" action=\"REFRESH\"/>").contains("error=\"Log Config is null\" result=\"ERROR\""));
	}

	@Test
	void systemDownWithoutStandByIsRefused() throws Exception
	{
		assertTrue(request("SYSTEMDOWN", "<report><host address=\"127.0.0.1\" frameworkID=\"FW01\" memberID=\"M1\"/></report>").contains("error=\"There is no stand-by server\""));
	}

	static String request(String p_method, String p_body) throws Exception
	{
		return TestDatabase.request(database.daemon, "PP.SERVER", "<service id=\"@SYSTEM\" target=\"ACTIVE\" tfid=\"FW01\" source=\"TEST\"><method id=\""
				+ p_method + "\">" + p_body + "</method></service>", 10);
	}
}
