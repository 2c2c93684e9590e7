package PrireDex.PeakPerformance.Framework;

import PrireDex.PeakPerformance.TestDatabase;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/**
 * MaintenanceTest's connectivity and logger commands on the unit framework, sent over its host line HOST
 * as UnitConfigCommandsTest sends them; a class of its own, since the unit and the central framework are per-process
 * singletons.
 */
class UnitMaintenanceTest
{
	@TempDir
	Path dir;
	int port;

	@Test
	void connectivityStartedAgainRunsAndAnUnknownNameIsRefused() throws Exception
	{
		port = TestDatabase.freePort();
		TestDatabase.unit(dir, "UNITMAINT");
		Path l_config = dir.resolve("unit.xml");
		// HOST carries the commands and must stay up. HOST2, on a port of its own, is the one
		// stopped and loaded again.
		Files.writeString(l_config, Files.readString(l_config).replace("<Applications>", "<Connectivities><Connectivity name=\"HOST\" type=\"APP1.LineConnectivity\"><Socket PORT=\""
				+ port + "\"/></Connectivity><Connectivity name=\"HOST2\" type=\"APP1.LineConnectivity\"><Socket PORT=\"" + TestDatabase.freePort() + "\"/></Connectivity></Connectivities><Applications>"));
		new UnitPeakPerformance().start();

		assertTrue(system("MAINTENANCECONN", "<connectivity name=\"HOST2\" firstCommand=\"STOP\" secondCommand=\"UNLOAD\"/>").contains("result=\"UNLOADED\" status=\"UNLOAD\""));
		// LOAD then START brings the unloaded HOST2 back to RUNNING.
		assertTrue(system("MAINTENANCECONN", "<connectivity name=\"HOST2\" firstCommand=\"LOAD\" secondCommand=\"START\"/>").contains("result=\"STARTED\" status=\"RUNNING\""));
		assertTrue(system("MAINTENANCECONN", "<connectivity name=\"NONE\" firstCommand=\"START\"/>").contains("error=\"Requested Connectivity is not exist\" result=\"ERROR\" status=\"UNLOAD\""));
		// APP1's log is opened at start, so a second OPEN is refused.
		assertTrue(system("MAINTENANCELOGGER", "<logger name=\"APP1\" action=\"OPEN\"/>").contains("error=\"Log is already open.\" result=\"ERROR\""));
	}

	/** Sends the system command p_method with p_body on the host connectivity; the reply. */
	String system(String p_method, String p_body) throws Exception
	{
		return TestDatabase.exchange(port, "<service id=\"@SYSTEM\" target=\"ACTIVE\" source=\"TEST\"><method id=\"" + p_method + "\">" + p_body + "</method></service>");
	}
}
