/*
 * Starts the supervisor in-process through InitializationWorker.initialize and startSupervisor,
 * after seeding its row, FAILOVER channel items and one framework row. It then checks what it
 * loaded, that the framework's start script ran with FID, MID and its own directory, that its
 * status threads are alive and that its status row is ACTIVE. A second test runs the worker's main
 * in a separate JVM with a missing connection file and expects exit code 1.
 */
package PrireDex.PeakPerformance.Supervisor.Worker;

import PrireDex.PeakPerformance.Supervisor.Entity.FrameworkInfo;
import PrireDex.PeakPerformance.Supervisor.Resource.SupervisorResources;
import PrireDex.PeakPerformance.TestDatabase;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.sql.ResultSet;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The supervisor started in-process the way its main does: it loads its own row, its configuration and the
 * frameworks it watches from the database, opens its TIB channels, starts its status threads and starts the framework
 * whose row asks for it through the row's start script (run as "script FID MID" in the script's directory).
 */
class InitializationWorkerTest
{
	/**
	 * The item key for items owned by supervisor rawid 1, with no set, framework or member.
	 */
	static final String SUPERVISOR_1 = "NULL, NULL, NULL, 1";

	@Test
	void startsFromItsRowsAndStartsItsFramework(@TempDir Path p_dir) throws Exception
	{
		// Both TIB channels share this daemon address on a free port, so the transports they open
		// meet on one loopback relay.
		String l_daemon = "DAEMON=tcp:" + TestDatabase.freePort();
		Path l_script = p_dir.resolve("startPP.sh");
		// The script writes its two arguments and its working directory to a relative file, which
		// shows both the arguments passed and the directory it ran in.
		Files.writeString(l_script, "#!/bin/sh\necho \"$1 $2 $(pwd)\" > started.txt\n");
		// The script is run directly, so it needs the execute bits.
		Files.setPosixFilePermissions(l_script, PosixFilePermissions.fromString("rwxr-xr-x"));

		TestDatabase l_db = new TestDatabase("ppsuper");
		l_db.db.execute("INSERT INTO multi_supervisor_mst_pp VALUES (1, 'SUPER1', '127.0.0.1', NULL)");
		// The 'Y' is the start flag that isSupervisorStartYn reports below, asking the supervisor
		// to run this row's script.
		l_db.db.execute("INSERT INTO framework_mst_pp VALUES (1, 'SET1', 'FW01', 'M1', '127.0.0.1', '" + l_script + "', 1, 'Y', 'N', 1)");
		l_db.db.execute("INSERT INTO framework_mst_status_pp (framework_id, member_id, status) VALUES ('FW01', 'M1', 'DOWN')");
		l_db.item(SUPERVISOR_1, "FAILOVER", "SUPERVISOR", "PPMON_INTERVAL=2", "DB_DOWN_KILL=T", "MSG_DOWN_KILL=F");
		l_db.item(SUPERVISOR_1, "FAILOVER", "SERVER_CHANNEL", "BUS_TYPE=TIB", "SUBJECT=PP.SERVER", l_daemon);
		l_db.item(SUPERVISOR_1, "FAILOVER", "CLIENT_CHANNEL", "BUS_TYPE=TIB", "SUBJECT=PP.CLIENT", l_daemon);
		l_db.item(SUPERVISOR_1, "LOGGER", "supervisor", "DIRECTORY=" + p_dir);

		Path l_xml = l_db.connectionFile(p_dir.resolve("supervisor.xml"), "Supervisor");
		System.setProperty("SUPERVISOR_NAME", "SUPER1");
		System.setProperty("CONFIG", l_xml.toString());
		System.setProperty("KILL", "9");
		System.setProperty("KILL_INTERVAL", "10");

		InitializationWorker l_worker = new InitializationWorker();
		l_worker.initialize();
		l_worker.startSupervisor();

		SupervisorResources l_resources = SupervisorResources.getInstance();
		assertEquals("SUPER1", l_resources.getMySupervisor().getName());
		assertEquals(2, l_resources.getMySupervisor().getPpmonInterval());
		assertEquals("supervisor", l_resources.getLogName());
		assertNotNull(l_resources.getCommunicationResource().getServerChannel());
		assertNotNull(l_resources.getCommunicationResource().getClientChannel());
		FrameworkInfo l_framework = l_resources.getFrameworkEntityProvider().getSingleInfo("FW01/M1");
		assertEquals(l_script.toString(), l_framework.getShellPath());
		assertTrue(l_framework.isSupervisorStartYn());

		Path l_started = p_dir.resolve("started.txt");
		// The script runs asynchronously, so this polls for up to 50 × 100 ms = 5 seconds before
		// reading its output.
		for (int i = 0; i < 50 && !Files.exists(l_started); i++)
		{
			Thread.sleep(100);
		}
		// toRealPath lets the comparison hold when the temporary directory's path passes through a
		// symbolic link that pwd resolves.
		assertEquals("FW01 M1 " + p_dir.toRealPath(), Files.readString(l_started).trim());

		assertTrue(Thread.getAllStackTraces().keySet().stream().filter(Thread::isAlive).map(Thread::getName).toList()
				.containsAll(java.util.List.of("SupervisorStatusUpdater", "SupervisorStatusMonitor", "InitializationWorker : TTimeSync")));
		// ACTIVE in the status table shows that the status updater has written the supervisor's
		// row.
		try (ResultSet l_status = l_db.db.executeQuery("SELECT status FROM multi_supervisor_mst_status_pp WHERE supervisor_rawid = 1"))
		{
			assertTrue(l_status.next());
			assertEquals("ACTIVE", l_status.getString(1));
		}
	}

	@Test
	void endsWhenItsInitializationFails(@TempDir Path p_dir) throws Exception
	{
		// its connection file is missing: it ends at once instead of starting its threads and frameworks
		Process l_supervisor = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), "-DSUPERVISOR_NAME=SUPER1", "-DCONFIG=" + p_dir.resolve("missing.xml"), "-DKILL=9",
				"-DKILL_INTERVAL=10", "PrireDex.PeakPerformance.Supervisor.Worker.InitializationWorker").redirectErrorStream(true)
				.redirectOutput(p_dir.resolve("supervisor.log").toFile()).start();
		try
		{
			// The child's combined output is the failure message, so a hang shows what it logged.
			assertTrue(l_supervisor.waitFor(30, java.util.concurrent.TimeUnit.SECONDS), Files.readString(p_dir.resolve("supervisor.log")));
			assertEquals(1, l_supervisor.exitValue());
		}
		finally
		{
			// Forcibly destroys the child in case it is still running, so it does not outlive the
			// test.
			l_supervisor.destroyForcibly().waitFor();
		}
	}
}
