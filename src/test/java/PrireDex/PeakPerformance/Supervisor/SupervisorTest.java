/*
 * Runs the supervisor in this JVM against a test database and checks its jobs: starting a member
 * by its shell path, killing duplicate or outranked ACTIVE members, force-down and alarm requests,
 * peer status exchange, alarm mail, relaying performance requests, and the history purge. The
 * @BeforeAll method writes the script every member row names as its path, fills the rows, opens a
 * bus transport with listeners, starts the supervisor and then stages the ACTIVE states the jobs
 * react to. The supervisor acts on its own schedule, so tests wait with poll and waitFor on the
 * database or on the lists that daemon threads fill.
 */
package PrireDex.PeakPerformance.Supervisor;

import PrireDex.PeakPerformance.Supervisor.Entity.FrameworkInfo;
import PrireDex.PeakPerformance.Supervisor.Entity.Provider.FrameworkEntityProvider;
import PrireDex.PeakPerformance.Supervisor.Resource.SupervisorResources;
import PrireDex.PeakPerformance.Supervisor.Worker.InitializationWorker;
import PrireDex.PeakPerformance.TestDatabase;

import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvListener;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgCallback;
import com.tibco.tibrv.TibrvQueue;
import com.tibco.tibrv.TibrvRvdTransport;
import com.tibco.tibrv.TibrvTransport;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The supervisor's jobs, the supervisor started in-process from its rows as its main does. Its name has a
 * row on this host and one on a peer host (192.0.2.1, never called). Its PPs are stand-ins: a script (their SHELL_PATH)
 * that runs a shell loop with "-DFID=&lt;fid&gt; -DMID=&lt;mid&gt;" on its command line, as the supervisor finds PPs in ps.
 * Each job has its own framework: A, B, C, D, E. Alarms are mailed to a loopback SMTP
 * listener of the test; the test listens on the supervisor's bus subjects.
 */
class SupervisorTest
{
	/**
	 * The process id makes every framework id, the supervisor name and the client subject differ
	 * from run to run.
	 */
	static final String ID = "T" + ProcessHandle.current().pid();
	/**
	 * Each framework id serves one test: A the start and duplicate kill, B the alarm and
	 * force-down, C the peer host, D the mail, and E the performance relay and the purge.
	 */
	static final String A = ID + "A", B = ID + "B", C = ID + "C", D = ID + "D", E = ID + "E", NAME = "S" + ID;
	/**
	 * The listener thread adds to this list while tests iterate it in waitFor. A
	 * CopyOnWriteArrayList iterates over a snapshot, so it never throws
	 * ConcurrentModificationException.
	 */
	static final List<String> bus = new CopyOnWriteArrayList<String>();
	static final List<String> mails = new CopyOnWriteArrayList<String>();
	/**
	 * Only the test thread touches this list, in pp and in stop.
	 */
	static final List<Process> started = new ArrayList<Process>();
	@TempDir
	static Path dir;
	static Path script;
	static TestDatabase db;
	static TibrvTransport transport;
	/**
	 * Processes started by the test, whose pids are written into A/M2's and C/M2's status rows.
	 */
	static Process duplicateA, peerLowerC;

	@BeforeAll
	static void start() throws Exception
	{
		// The same daemon address goes to both channel rows and to the test's own transport, so
		// the test's sends and listeners share the supervisor's bus.
		String l_daemon = "tcp:" + TestDatabase.freePort();
		// sh -c takes the quoted "-DFID=… -DMID=… x" string as its $0, so the process's command
		// line ends with it. The first test checks exactly that ending, and the loop exits on its
		// own after 300 one-second sleeps.
		script = Files.writeString(dir.resolve("pp.sh"), "#!/bin/sh\n# a PP stand-in: found by FID=<fid> and MID=<mid> on its command line; ends by itself after 5 minutes\n"
				+ "exec sh -c 'n=0; while [ $n -lt 300 ]; do sleep 1; n=$((n + 1)); done' \"-DFID=$1 -DMID=$2 x\"\n");
		// Without the execute bit, neither pp's ProcessBuilder nor a launch by SHELL_PATH could
		// run the script.
		Files.setPosixFilePermissions(script, PosixFilePermissions.fromString("rwxr-xr-x"));

		db = new TestDatabase("ppsupervisors");
		// Supervisor row 1 is this host and row 2 the peer host; the last argument of member picks
		// one of them.
		db.db.execute("INSERT INTO multi_supervisor_mst_pp VALUES (1, '" + NAME + "', '127.0.0.1', NULL)");
		db.db.execute("INSERT INTO multi_supervisor_mst_pp VALUES (2, '" + NAME + "', '192.0.2.1', NULL)");
		// A/M1 has priority 1 and start flag Y; it is the member the supervisor launches itself.
		// A/M2 has priority 2, and once it is made ACTIVE it becomes the duplicate to be killed.
		member(1, A, "M1", "127.0.0.1", 1, "Y", 1);
		member(2, A, "M2", "127.0.0.1", 2, "N", 1);
		member(3, B, "M1", "127.0.0.1", 1, "N", 1);
		member(4, B, "M2", "127.0.0.1", 2, "N", 1);
		// C's R1 belongs to the peer host's supervisor row; C's M2 here has priority 2 against
		// R1's 1.
		member(5, C, "R1", "192.0.2.1", 1, "N", 2);
		member(6, C, "M2", "127.0.0.1", 2, "N", 1);
		member(7, D, "M1", "127.0.0.1", 1, "N", 1);
		member(8, E, "M1", "127.0.0.1", 1, "N", 1);
		// act and alive times stay safe for 2 x PPMON_INTERVAL + ADD_INTERVAL seconds, longer than the class runs
		String l_mine = "NULL, NULL, NULL, 1";
		// With these purge settings, the purge test expects one of the three old history rows in
		// each table to be left.
		db.item(l_mine, "FAILOVER", "SUPERVISOR", "PPMON_INTERVAL=1", "ADD_INTERVAL=120", "DB_DOWN_KILL=T", "MSG_DOWN_KILL=F", "MAIL_ENABLE=Y",
				"HISTORY_PURGE_YN=Y", "HISTORY_PURGE_COUNT=2", "HISTORY_MAINTENANCE_DAY=1");
		db.item(l_mine, "FAILOVER", "SERVER_CHANNEL", "BUS_TYPE=TIB", "SUBJECT=PP.SERVER", "DAEMON=" + l_daemon);
		db.item(l_mine, "FAILOVER", "CLIENT_CHANNEL", "BUS_TYPE=TIB", "SUBJECT=PP.CLIENT", "DAEMON=" + l_daemon);
		db.item(l_mine, "LOGGER", "supervisor", "DIRECTORY=" + dir, "BUFFER_COUNT=1");
		// startSmtp runs first, so its port is known when the row is written.
		db.item(l_mine, "MAIL", "OPS", "TYPE=PrireDex.PeakPerformance.Supervisor.ExternalSevice.SMTPMailSender", "HOST=127.0.0.1", "PORT=" + startSmtp());
		// Of the two users, only the one whose value is a well-formed address should appear as a
		// recipient in the mail test.
		db.db.execute("INSERT INTO user_authority_mst_pp VALUES ('ops@example.com')");
		db.db.execute("INSERT INTO user_authority_mst_pp VALUES ('not an address')");
		// three old rows and a new one in each history table; E's silent and recent equipment
		for (String l_age : new String[] { "SYSDATE - 10", "SYSDATE - 10", "SYSDATE - 10", "SYSDATE" })
		{
			db.db.execute("INSERT INTO framework_hst_status_pp (framework_id, message, create_dtts) VALUES ('" + E + "', 'history', " + l_age + ")");
			db.db.execute("INSERT INTO monitoring_hst_pp (framework_id, description, create_dtts) VALUES ('" + E + "', 'history', " + l_age + ")");
		}
		// EQP01's status row was last touched a day ago and EQP02's now; the purge test expects
		// only EQP01 to go DOWN.
		db.db.execute("INSERT INTO wcm_mst_pp VALUES (1, '" + E + "', 'PeakPerformanceAPP1', 'M', 'HELLO', 60, 1, 'Y')");
		db.db.execute("INSERT INTO wcm_status_pp VALUES (1, 1, 'EQP01', 'UP', 0, 'Y', SYSDATE - 1)");
		db.db.execute("INSERT INTO wcm_status_pp VALUES (2, 1, 'EQP02', 'UP', 0, 'Y', SYSDATE)");

		// Null service and network take the library defaults; only the daemon is set.
		transport = new TibrvRvdTransport(null, null, l_daemon);
		// The test listens on the two channels and on the client subject that the performance test
		// hands to the supervisor.
		listen("PP.SERVER", "PP.CLIENT", "CLIENT." + ID);
		// The properties are set before the worker runs, so the supervisor starts from this name,
		// connection file and kill settings.
		System.setProperty("SUPERVISOR_NAME", NAME);
		System.setProperty("CONFIG", db.connectionFile(dir.resolve("supervisor.xml"), "Supervisor").toString());
		System.setProperty("KILL", "9");
		System.setProperty("KILL_INTERVAL", "10");
		InitializationWorker l_worker = new InitializationWorker();
		// initialize comes before startSupervisor.
		l_worker.initialize();
		l_worker.startSupervisor();

		// once the supervisor has started A/M1: A's duplicate ACTIVE of lower priority, C's ACTIVE below the peer
		// host's ACTIVE, D's ACTIVE that stopped updating and has no process
		assertNotEquals("NOTHING", poll("SELECT NVL(pid, 'NOTHING') FROM framework_mst_status_pp WHERE framework_id = '" + A + "' AND member_id = 'M1'", "NOTHING", false), "A/M1 not started");
		// These are live processes, and their pids go into the status rows, so the supervisor has
		// real processes to kill.
		duplicateA = pp(A, "M2");
		peerLowerC = pp(C, "M2");
		set(A, "M1", "status = 'ACTIVE', act_dtts = SYSDATE");
		set(A, "M2", "status = 'ACTIVE', act_dtts = SYSDATE, pid = '" + duplicateA.pid() + "'");
		set(C, "M2", "status = 'ACTIVE', act_dtts = SYSDATE, pid = '" + peerLowerC.pid() + "'");
		set(C, "R1", "status = 'ACTIVE', act_dtts = SYSDATE");
		set(D, "M1", "status = 'ACTIVE', act_dtts = SYSDATE - 1");
	}

	@AfterAll
	static void stop() throws Exception
	{
		// The test's own processes are killed here; an already-ended process is just destroyed
		// again.
		for (Process l_process : started)
		{
			l_process.destroyForcibly();
		}
		// The process the supervisor launched is not in started, so its pid is read back from
		// A/M1's row. The digit check skips NULL or any text that is not a number.
		String l_pid = value("SELECT pid FROM framework_mst_status_pp WHERE framework_id = '" + A + "' AND member_id = 'M1'");
		if (l_pid != null && l_pid.matches("[0-9]+"))
		{
			Optional<ProcessHandle> l_startedBySupervisor = ProcessHandle.of(Long.parseLong(l_pid));
			if (l_startedBySupervisor.isPresent())
				l_startedBySupervisor.get().destroyForcibly();
		}
		// Destroying the transport also makes the dispatch thread's loop end by an exception.
		transport.destroy();
	}

	@Test
	void startsItsPPByItsShellPathAndKillsADuplicateActiveOfLowerPriority() throws Exception
	{
		String l_pid = value("SELECT pid FROM framework_mst_status_pp WHERE framework_id = '" + A + "' AND member_id = 'M1'");
		// This proves the pid in A/M1's row belongs to the script, launched with A and M1 as its
		// arguments.
		assertTrue(ProcessHandle.of(Long.parseLong(l_pid)).get().info().commandLine().get().endsWith("-DFID=" + A + " -DMID=M1 x"));

		// The duplicate ends within 20 seconds only if it is killed, since the script loops for
		// 300.
		assertTrue(duplicateA.waitFor(20, TimeUnit.SECONDS));
		assertEquals("DOWN", poll("SELECT status FROM framework_mst_status_pp WHERE framework_id = '" + A + "' AND member_id = 'M2'", "DOWN", true));
		// The higher-priority A/M1 must survive the kill.
		assertTrue(ProcessHandle.of(Long.parseLong(l_pid)).get().isAlive());
	}

	@Test
	void recordsAnAlarmAndForcesARunningPPDownButRefusesAnUnknownMember() throws Exception
	{
		// B/M1 runs a real process as ACTIVE, next to a STANDBY M2.
		Process l_active = pp(B, "M1");
		set(B, "M1", "status = 'ACTIVE', act_dtts = SYSDATE, pid = '" + l_active.pid() + "'");
		set(B, "M2", "status = 'STANDBY', act_dtts = SYSDATE");
		FrameworkEntityProvider l_provider = SupervisorResources.getInstance().getFrameworkEntityProvider();
		// Waits up to 10 seconds (100 × 100 ms) until the supervisor's entity view shows these
		// states, so the requests below are judged against them.
		for (int i = 0; i < 100 && !(l_provider.getSingleInfo(B + "/M1").isActive() && l_provider.getSingleInfo(B + "/M2").isStandBy()); i++)
		{
			Thread.sleep(100);
		}

		// The alarm's description should end up as a row in framework_hst_status_pp.
		send("PP.SERVER", "<service id=\"@MONITOR\" target=\"CLIENT\" source=\"FRAMEWORK\"><method id=\"ALARM\"><data FRAMEWORK_ID=\"" + B
				+ "\" MEMBER_ID=\"M1\" DESCRIPTION=\"queue of " + B + " is full\" SUPERVISOR_NAME=\"" + NAME + "\" SUPERVISOR_IP=\"127.0.0.1\"/></method></service>");
		// M9 has no member row, so the supervisor must refuse it and log the refusal.
		send("PP.SERVER", forceDown("M9"));
		send("PP.SERVER", forceDown("M1"));

		// Only the kill requested for M1 can end this process within 20 seconds.
		assertTrue(l_active.waitFor(20, TimeUnit.SECONDS));
		assertEquals("DOWN", poll("SELECT status FROM framework_mst_status_pp WHERE framework_id = '" + B + "' AND member_id = 'M1'", "DOWN", true));
		assertEquals("1", poll("SELECT COUNT(*) FROM framework_hst_status_pp WHERE message = 'Success to Request ForceSystemDown => [FID : " + B + ", MID : M1]'", "1", true));
		assertEquals("1", value("SELECT COUNT(*) FROM framework_hst_status_pp WHERE message LIKE '%queue of " + B + " is full%'"));
		String l_refused = "Failed to ForceSystemDown, because not exist [FID : " + B + ", MID : M9]";
		assertTrue(TestDatabase.waitForLog(dir, "supervisor", l_refused, 10).contains(l_refused));
	}

	@Test
	void exchangesStatusWithItsPeersAndStopsItsActiveBelowAPeerHostsActive() throws Exception
	{
		// The supervisor's own SEND_STATUS must name it and list A/M1 as "A,M1,1,t,".
		assertNotNull(waitFor(bus, "PP.SERVER <service id=\"@MONITOR\" target=\"REMOTESUPERVISOR\" source=\"SUPERVISOR\"><method id=\"SEND_STATUS\">",
				"SUPERVISOR_IP=\"127.0.0.1\" SUPERVISOR_NAME=\"" + NAME + "\"", A + ",M1,1,t,"));
		// PP_STATUS for C/M2 on the client channel shows that status also reaches clients.
		assertNotNull(waitFor(bus, "PP.CLIENT <service id=\"EES_PP_MONITOR\" target=\"CLIENT\" source=\"SUPERVISOR\"><method id=\"PP_STATUS\">",
				"FRAMEWORK_ID=\"" + C + "\" MEMBER_ID=\"M2\""));

		// a status from its own address is not taken; one from the peer host is
		send("PP.SERVER", status("127.0.0.1", ID + "G,G1"));
		// A member's VM size of 77 comes only from this message, so seeing 77 proves the peer's
		// status was taken.
		send("PP.SERVER", status("192.0.2.1", C + ",R1"));
		FrameworkEntityProvider l_provider = SupervisorResources.getInstance().getFrameworkEntityProvider();
		for (int i = 0; i < 100 && !"77".equals(l_provider.getSingleInfo(C + "/R1").getVmSize()); i++)
		{
			Thread.sleep(100);
		}
		assertEquals("77", l_provider.getSingleInfo(C + "/R1").getVmSize());
		// The status sent with the supervisor's own address added no G/G1 entry.
		assertNull(l_provider.getSingleInfo(ID + "G/G1"));

		// C/M2's process is killed because the peer host's R1 is ACTIVE with a better priority,
		// while R1's row stays ACTIVE.
		assertTrue(peerLowerC.waitFor(20, TimeUnit.SECONDS));
		assertEquals("DOWN", poll("SELECT status FROM framework_mst_status_pp WHERE framework_id = '" + C + "' AND member_id = 'M2'", "DOWN", true));
		assertEquals("ACTIVE", value("SELECT status FROM framework_mst_status_pp WHERE framework_id = '" + C + "' AND member_id = 'R1'"));
	}

	@Test
	void mailsAnAlarmToTheUsersWithAValidAddress() throws Exception
	{
		// Waits for the alarm mail about D/M1, the ACTIVE member with a day-old act time and no
		// process.
		String l_mail = waitFor(mails, "[AbnormalCase-24]", "(FID : " + D + ", MID : M1)");
		assertNotNull(l_mail, mails.toString());
		// The mail text starts with the recipients, then a newline before its data, so only the
		// well-formed address was a recipient.
		assertTrue(l_mail.startsWith("<ops@example.com> \n") && l_mail.contains("Subject: [" + NAME + "'s MESSAGE]"), l_mail);
		assertEquals("DOWN", value("SELECT status FROM framework_mst_status_pp WHERE framework_id = '" + D + "' AND member_id = 'M1'"));
	}

	@Test
	void relaysAClientsPerformanceRequestAndThePPsReportsUntilItsStop() throws Exception
	{
		String l_client = "CLIENT." + ID;
		// %s takes the method id; the data names the member M1 and the subject the client listens
		// on.
		String l_request = "<service id=\"@SUPERVISOR\" target=\"" + E + "\" source=\"CLIENT\"><method id=\"%s\"><data SUPERVISOR_NAME=\"" + NAME
				+ "\" SUPERVISOR_IP=\"127.0.0.1\"><item name=\"target\" value=\"M1\"/><item name=\"subject\" value=\"" + l_client + "\"/></data></method></service>";
		send("PP.SERVER", String.format(l_request, "REQUEST_PERFORMANCE"));
		// The supervisor should pass the request on to PP.SERVER as @MONITOR, with the client
		// subject as its source.
		String l_toPP = "PP.SERVER <service id=\"@MONITOR\" target=\"" + E + "\" source=\"" + l_client + "\"><method id=\"%s\"><data name=\"target\" value=\"M1\"/></method></service>";
		assertNotNull(waitFor(bus, String.format(l_toPP, "REQUEST_PERFORMANCE")));

		// the PP's report, as CentralFrameworkManager.sendPerformance sends it
		String l_report = "<service id=\"@SUPERVISOR\" target=\"" + l_client + "\" source=\"" + E + "\"><method id=\"REPLY_PERFORMANCE\"><data SUPERVISOR_NAME=\"" + NAME
				+ "\" SUPERVISOR_IP=\"127.0.0.1\" REQUESTER=\"" + E + ";M1\"><item name=\"source\" value=\"M1\"/><![CDATA[<performance/>]]></data></method></service>";
		send("PP.SERVER", l_report);
		// The relayed report on the client subject is the same XML with the service id replaced
		// and the source attribute renamed sfid. For example, source="E" becomes sfid="E".
		assertNotNull(waitFor(bus, l_client + " " + l_report.replace("@SUPERVISOR", "@MONOTORING_CLIENT").replace("\" source=\"", "\" sfid=\"")));

		send("PP.SERVER", String.format(l_request, "STOP_PERFORMANCE"));
		assertNotNull(waitFor(bus, String.format(l_toPP, "STOP_PERFORMANCE")));
	}

	@Test
	void purgesOldHistoryUpToItsCountAndSetsASilentEquipmentDown() throws Exception
	{
		// Three rows are older than a day and one is new, so an old count of 1 shows that two old
		// rows were purged and the new one kept.
		for (String l_table : new String[] { "framework_hst_status_pp", "monitoring_hst_pp" })
		{
			assertEquals("1", poll("SELECT COUNT(*) FROM " + l_table + " WHERE framework_id = '" + E + "' AND create_dtts < SYSDATE - 1", "1", true));
			assertEquals("1", value("SELECT COUNT(*) FROM " + l_table + " WHERE framework_id = '" + E + "' AND create_dtts > SYSDATE - 1"));
		}
		// EQP01 goes DOWN once the supervisor finds its row stale; EQP02, updated at insert, stays
		// UP.
		assertEquals("DOWN", poll("SELECT status FROM wcm_status_pp WHERE eqp_id = 'EQP01'", "DOWN", true));
		assertEquals("UP", value("SELECT status FROM wcm_status_pp WHERE eqp_id = 'EQP02'"));
	}

	/**
	 * Each member's SHELL_PATH is the script, and its status row starts out DOWN.
	 */
	static void member(int p_rawid, String p_fid, String p_mid, String p_ip, int p_priority, String p_startYn, int p_supervisor) throws Exception
	{
		db.db.execute("INSERT INTO framework_mst_pp VALUES (" + p_rawid + ", 'SET1', '" + p_fid + "', '" + p_mid + "', '" + p_ip + "', '" + script + "', " + p_priority + ", '"
				+ p_startYn + "', 'Y', " + p_supervisor + ")");
		db.db.execute("INSERT INTO framework_mst_status_pp (framework_id, member_id, status) VALUES ('" + p_fid + "', '" + p_mid + "', 'DOWN')");
	}

	/**
	 * p_columns is raw SQL for the SET clause.
	 */
	static void set(String p_fid, String p_mid, String p_columns) throws Exception
	{
		db.db.execute("UPDATE framework_mst_status_pp SET " + p_columns + " WHERE framework_id = '" + p_fid + "' AND member_id = '" + p_mid + "'");
	}

	/** A PP stand-in started by the test. */
	static Process pp(String p_fid, String p_mid) throws Exception
	{
		Process l_process = new ProcessBuilder(script.toString(), p_fid, p_mid).start();
		started.add(l_process);
		return l_process;
	}

	/**
	 * Returns the first column of the first row, or null when there are no rows; the result set is
	 * closed either way.
	 */
	static String value(String p_sql) throws Exception
	{
		ResultSet l_result = db.db.executeQuery(p_sql);
		try
		{
			return l_result.next() ? l_result.getString(1) : null;
		}
		finally
		{
			l_result.close();
		}
	}

	/** The value of p_sql once it equals p_value (p_equal) or differs from it (!p_equal), or after 20 seconds. */
	static String poll(String p_sql, String p_value, boolean p_equal) throws Exception
	{
		// The loop ends when whether the value equals p_value matches p_equal. For example, with
		// "NOTHING" and false, it keeps polling while the value is still NOTHING, for at most 200
		// × 100 ms.
		String l_value = value(p_sql);
		for (int i = 0; i < 200 && p_value.equals(l_value) != p_equal; i++)
		{
			Thread.sleep(100);
			l_value = value(p_sql);
		}
		return l_value;
	}

	/** The first of p_list that contains all p_texts, waiting up to 20 seconds; null if none. */
	static String waitFor(List<String> p_list, String... p_texts) throws Exception
	{
		// Each pass scans the whole list, then sleeps 100 ms, for up to 200 passes.
		for (int i = 0; i < 200; i++)
		{
			for (String l_entry : p_list)
			{
				boolean l_match = true;
				for (String l_text : p_texts)
				{
					l_match = l_match && l_entry.contains(l_text);
				}
				if (l_match)
					return l_entry;
			}
			Thread.sleep(100);
		}
		return null;
	}

	/**
	 * The force-down request always targets framework B.
	 */
	static String forceDown(String p_mid)
	{
		return "<service id=\"@MONITOR\" target=\"SUPERVISOR\" source=\"CLIENT\"><method id=\"FORCESYSTEMDOWN\"><data FRAMEWORK_ID=\"" + B + "\" MEMBER_ID=\"" + p_mid
				+ "\" KILL_TYPE=\"9\" SUPERVISOR_NAME=\"" + NAME + "\" SUPERVISOR_IP=\"127.0.0.1\"/></method></service>";
	}

	/** A peer supervisor's SEND_STATUS from p_ip, one member p_member ("FID,MID") ACTIVE with VM_SIZE 77. */
	static String status(String p_ip, String p_member)
	{
		// Both time fields of the PPLIST entry get this same timestamp, and the entry ends with
		// ';'.
		String l_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS").format(new Date());
		return "<service id=\"@MONITOR\" target=\"REMOTESUPERVISOR\" source=\"SUPERVISOR\"><method id=\"SEND_STATUS\"><data SUPERVISOR_IP=\"" + p_ip + "\" SUPERVISOR_NAME=\""
				+ NAME + "\" PPLIST=\"" + p_member + ",1,t,ACTIVE,ACTIVE," + l_time + "," + l_time + "," + p_ip + ",77,4242;\"/></method></service>";
	}

	static void send(String p_subject, String p_data) throws Exception
	{
		// The message carries the XML in its one field, DATA, which the listener reads back.
		TibrvMsg l_msg = new TibrvMsg();
		l_msg.setSendSubject(p_subject);
		l_msg.add("DATA", p_data);
		transport.send(l_msg);
	}

	/** Keeps every message on p_subjects in bus, as "subject DATA". */
	static void listen(String... p_subjects) throws Exception
	{
		// All listeners share one queue, which only the daemon thread below dispatches.
		final TibrvQueue l_queue = new TibrvQueue();
		TibrvMsgCallback l_callback = new TibrvMsgCallback()
		{
			public void onMsg(TibrvListener p_listener, TibrvMsg p_msg)
			{
				try
				{
					// A message without a readable DATA field is dropped.
					bus.add(p_msg.getSendSubject() + " " + p_msg.get("DATA"));
				}
				catch (TibrvException e)
				{
				}
			}
		};
		for (String l_subject : p_subjects)
		{
			new TibrvListener(l_queue, l_callback, transport, l_subject, null);
		}
		daemon(new Runnable()
		{
			public void run()
			{
				try
				{
					// dispatch blocks until an event comes, so this loop runs until an exception,
					// such as after the transport is destroyed.
					while (true)
						l_queue.dispatch();
				}
				catch (Exception e)
				{
				}
			}
		});
	}

	/** A loopback SMTP listener that keeps each mail in mails: its recipients ("&lt;a&gt; "), then its text line by line. */
	static int startSmtp() throws Exception
	{
		// Port 0 picks a free port, with a backlog of 50, bound to loopback only.
		final ServerSocket l_server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		daemon(new Runnable()
		{
			public void run()
			{
				try
				{
					while (true)
					{
						// Connections are served one at a time on this thread.
						Socket l_socket = l_server.accept();
						BufferedReader l_in = new BufferedReader(new InputStreamReader(l_socket.getInputStream(), StandardCharsets.US_ASCII));
						Writer l_out = new OutputStreamWriter(l_socket.getOutputStream(), StandardCharsets.US_ASCII);
						StringBuilder l_mail = new StringBuilder();
						// The client waits for the 220 greeting before it sends anything.
						l_out.write("220 test\r\n");
						l_out.flush();
						// Every command, and the end of DATA, is answered with 250, and reading
						// stops at QUIT or end of stream.
						for (String l_line = l_in.readLine(); l_line != null && !l_line.startsWith("QUIT"); l_line = l_in.readLine())
						{
							// "RCPT TO:" is 8 characters, so "RCPT TO:<x>" adds "<x> ".
							if (l_line.startsWith("RCPT TO:"))
								l_mail.append(l_line.substring(8)).append(' ');
							if (l_line.startsWith("DATA"))
							{
								l_out.write("354 go on\r\n");
								l_out.flush();
								// A line of just "." ends the data; each line before it is added
								// after a newline.
								for (l_line = l_in.readLine(); !".".equals(l_line); l_line = l_in.readLine())
									l_mail.append('\n').append(l_line);
							}
							l_out.write("250 ok\r\n");
							l_out.flush();
						}
						l_out.write("221 bye\r\n");
						l_out.flush();
						l_socket.close();
						// A mail is kept only after its session ends, so waitFor may take a moment
						// to see it.
						mails.add(l_mail.toString());
					}
				}
				catch (Exception e)
				{
				}
			}
		});
		return l_server.getLocalPort();
	}

	/**
	 * Daemon threads don't keep the JVM alive once the tests end.
	 */
	static void daemon(Runnable p_task)
	{
		Thread l_thread = new Thread(p_task);
		l_thread.setDaemon(true);
		l_thread.start();
	}
}
