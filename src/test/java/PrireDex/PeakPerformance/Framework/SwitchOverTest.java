/*
 * Builds the whole cluster configuration in an in-memory H2 database, serves it over TCP, and
 * starts the two members as child processes that read it through central.xml. Progress is followed
 * only through each member's log files, which assertLog polls. The SYSTEMDOWN request goes out on
 * a bus daemon port chosen for this run. stop kills the members and stops the database server
 * whatever the test's outcome.
 */
package PrireDex.PeakPerformance.Framework;

import PrireDex.PeakPerformance.TestDatabase;

import org.h2.tools.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Switch-over: two members of one central framework, each its own process started as the README starts
 * it, clustered through the database (MonitoringConnectivity). The first starts ACTIVE, the second STANDBY; a
 * SYSTEMDOWN request on the bus hands over: the STANDBY becomes ACTIVE and answers on its host connectivity, and the
 * old ACTIVE ends with exit code 1.
 */
class SwitchOverTest
{
	static Server server;
	/**
	 * Held statically so stop can kill members that are still running when the test fails.
	 */
	static Process[] members = new Process[2];

	@AfterAll
	static void stop()
	{
		for (Process l_member : members)
		{
			if (l_member != null)
				l_member.destroyForcibly();
		}
		if (server != null)
			server.stop();
	}

	@Test
	void standbyServesAfterTheSwitchOver(@TempDir Path p_dir) throws Exception
	{
		// A framework ID unique to this test process, so members of other runs sharing a bus do
		// not take its commands.
		String l_fid = "J5T" + ProcessHandle.current().pid();
		String l_daemon = "tcp:" + TestDatabase.freePort();
		// One host port per member: index 0 is M1's and index 1 is M2's, the one the exchange
		// after the switch-over uses.
		int[] l_hostPorts = { TestDatabase.freePort(), TestDatabase.freePort() };
		// the test database in memory, served over TCP to the two processes
		TestDatabase l_db = new TestDatabase("ppswitch");
		server = Server.createTcpServer("-tcpPort", String.valueOf(TestDatabase.freePort())).start();
		// The children reach this same in-memory database through the TCP server, in H2's Oracle
		// mode.
		String l_url = "jdbc:h2:tcp://127.0.0.1:" + server.getPort() + "/mem:ppswitch;MODE=Oracle";
		String l_all = "'SET1', '" + l_fid + "', '*', NULL";
		for (int i = 1; i <= 2; i++)
		{
			String l_member = "'SET1', '" + l_fid + "', 'M" + i + "', NULL";
			// Member i gets priority i, so M1 has priority 1 and M2 priority 2; both start DOWN in
			// the status table.
			l_db.db.execute("INSERT INTO framework_mst_pp (rawid, framework_set_id, framework_id, member_id, server_ip, priority, supervisor_start_yn, failover_yn) VALUES (" + i
					+ ", 'SET1', '" + l_fid + "', 'M" + i + "', '127.0.0.1', " + i + ", 'N', 'Y')");
			l_db.db.execute("INSERT INTO framework_mst_status_pp (framework_id, member_id, status) VALUES ('" + l_fid + "', 'M" + i + "', 'DOWN')");
			// Each member logs to its own subdirectory, M1 or M2, which is where assertLog looks
			// for its messages.
			l_db.item(l_member, "LOGGERS", "DEFAULT", "NAME=framework", "DIRECTORY=" + p_dir.resolve("M" + i));
			l_db.item(l_member, "LOGGER", "framework", "DIRECTORY=" + p_dir.resolve("M" + i), "MODE=DEVELOP", "BUFFER_COUNT=1");
			l_db.item(l_member, "CONNECTIVITY", "HOST", "TYPE=APP1.LineConnectivity", "PORT=" + l_hostPorts[i - 1]);
		}
		l_db.item(l_all, "SYSTEM", "DEFAULT", "DAS=PP", "DAS.LOGGER=framework");
		// Clusters both members through MonitoringConnectivity on the PP data source, with no wait
		// at switch-over; failover intervals come from PPMON_INTERVAL below.
		l_db.item(l_all, "SYSTEM", "CLUSTER", "TYPE=PrireDex.PeakPerformance.Framework.MonitoringConnectivity", "DAS=PP", "SWITCHOVER_WAITTIME=0");
		l_db.item(l_all, "SYSTEM", "PERFORMANCE", "MODE=OFF");
		l_db.item(l_all, "DAS", "PP", "TYPE_INFO=org.h2.Driver", "SERVICE_INFO=" + l_url, "USER=sa", "PASSWORD=");
		l_db.item(l_all, "APPLICATION", "APP1", "FACTORY_TYPE=APP1.App1Factory", "WORKFLOW_TYPE=CODE", "LOGGER=framework", "DAS=PP");
		l_db.item(l_all, "FAILOVER", "MONITORING", "TYPE=ETC");
		l_db.item(l_all, "FAILOVER", "SUPERVISOR", "PPMON_INTERVAL=1", "DB_DOWN_KILL=T", "MSG_DOWN_KILL=F");
		l_db.item(l_all, "FAILOVER", "SERVER_CHANNEL", "BUS_TYPE=TIB", "SUBJECT=PP.SERVER", "DAEMON=" + l_daemon);
		Files.writeString(p_dir.resolve("central.xml"), "<Framework><DataAccessService typeInfo=\"org.h2.Driver\" serviceInfo=\"" + l_url
				+ "\" user=\"sa\" password=\"\" queryType=\"ORACLE\"/></Framework>");

		// M2 is started only after M1 has logged that it is ACTIVE, so M2 finds an ACTIVE member
		// and becomes STAND-BY.
		members[0] = TestDatabase.startCentral(p_dir, l_fid, "M1");
		assertLog(p_dir, "M1", "<<<<<<<<Framework is now ACTIVE.");
		members[1] = TestDatabase.startCentral(p_dir, l_fid, "M2");
		assertLog(p_dir, "M2", "<<<<<<<<Framework is now STAND-BY.");
		// the ACTIVE hands over only to a member whose act time it has seen fresh in the database
		assertLog(p_dir.resolve("M1"), "framework", "actTimeStatus=TIME_SAFE");

		// With timeout 0.1 the reply is hardly waited for, since the member it targets goes down.
		TestDatabase.request(l_daemon, "PP.SERVER", "<service id=\"@SYSTEM\" target=\"ACTIVE\" tfid=\"" + l_fid + "\" source=\"TEST\"><method id=\"SYSTEMDOWN\"><report>"
				+ "<host address=\"127.0.0.1\" frameworkID=\"" + l_fid + "\" memberID=\"M1\"/></report></method></service>", 0.1);
		assertLog(p_dir, "M2", "<<<<<<<<Framework is now ACTIVE.");
		String l_reply = TestDatabase.exchange(l_hostPorts[1], "<service id=\"APP1\" target=\"EQP01\"><method id=\"HELLO\" reply=\"Y\"/></service>");
		assertEquals("<service id=\"APP1\" target=\"EQP01\"><method id=\"HELLO\" reply=\"Y\" result=\"OK\"/></service>", l_reply);
		// The old ACTIVE must end by itself within 30 seconds, with exit code 1.
		assertTrue(members[0].waitFor(30, TimeUnit.SECONDS));
		assertEquals(1, members[0].exitValue());
	}

	static void assertLog(Path p_dir, String p_prefix, String p_text) throws Exception
	{
		// Waits up to 60 for p_text in the logs under p_dir with the given prefix, then fails
		// showing the log read so far.
		String l_log = TestDatabase.waitForLog(p_dir, p_prefix, p_text, 60);
		assertTrue(l_log.contains(p_text), p_dir + "/" + p_prefix + ": " + l_log);
	}
}
