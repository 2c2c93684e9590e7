package PrireDex.PeakPerformance.Framework;

import PrireDex.PeakPerformance.Message.Scheduler;
import PrireDex.PeakPerformance.TestDatabase;
import PrireDex.PeakPerformance.Utility.Logger.LogExecuter;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The central framework FW01/M1 started the way its main does (TestDatabase.central), with APP1, the test's APP2
 * (src/test/java/APP2, whose workflow calls the InnerQueue and the Scheduler; its factory class comes from the jar that
 * its TYPE_INFO names), the known equipment EQP01 and the
 * schedule TWICE: a workflow's messages to another application; the scheduler; OPENCONFIG, APPLYCONFIG and
 * REFRESHCONFIG on the bus. APP1's workflow logs each method it runs to the framework log.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CentralFrameworkJobsTest
{
	static TestDatabase db;
	@TempDir
	static Path dir;

	@BeforeAll
	static void start() throws Exception
	{
		db = new TestDatabase("ppjobs");
		db.central(dir);
		// Every logger gets BUFFER_COUNT 1, because runs() counts lines in the log file.
		db.db.execute("INSERT INTO config_property_mst_pp SELECT rawid, 'BUFFER_COUNT', '1' FROM config_mst_pp WHERE item_type = 'LOGGERS'");
		db.db.execute("INSERT INTO equipment_mst_pp VALUES ('EQP01', 'MODEL1')");
		// APP2 loads APP1.App1Factory through the jar named in TYPE_INFO.
		db.item(TestDatabase.FW01_M1, "APPLICATION", "APP2", "FACTORY_TYPE=APP1.App1Factory", "TYPE_INFO=" + factoryJar(), "WORKFLOW_TYPE=CODE", "LOGGER=framework", "DAS=PP");
		schedule("TWICE", 2);
		new PeakPerformance().start();
	}

	// first: REFRESHCONFIG below reloads TWICE from the database
	@Test
	@Order(1)
	void scheduledMessageFiresItsCountOfTimes() throws Exception
	{
		// Wait up to 10 seconds, 100 steps of 100 ms, for TWICE to leave the scheduler after its
		// last message.
		for (int i = 0; i < 100 && isScheduled("TWICE"); i++)
			Thread.sleep(100);
		assertFalse(isScheduled("TWICE"));
		// Exactly two runs, no more than COUNT.
		assertEquals(2, runs("TWICE", 2));
	}

	@Test
	void workflowAddsAndRemovesASchedule() throws Exception
	{
		// The workflow's schedule of the wrong type is not added.
		assertEquals("added=true wrongType=false", send("APP2", "SCHEDULE"));
		assertFalse(isScheduled("APP2_WRONG"));
		assertTrue(runs("ADDED", 1) >= 1);

		assertEquals("removed=true", send("APP2", "UNSCHEDULE"));
		// The workflow's schedule is listed with APP2_ before its name.
		assertFalse(isScheduled("APP2_ADDED"));
		// Let any run already under way reach the log before counting.
		Thread.sleep(300);
		int l_runs = runs("ADDED", 0);
		// 1.2 seconds is longer than the 1-second interval, so a live schedule would have run
		// again.
		Thread.sleep(1200);
		assertEquals(l_runs, runs("ADDED", 0));
	}

	@Test
	void workflowMessagesAnotherApplicationOverTheInnerQueue() throws Exception
	{
		// APP2 sends APP1 FORWARDED, then asks APP1 ASKED and answers with APP1's answer
		assertEquals("<service id=\"APP1\" target=\"EQP01\"><method id=\"ASKED\" reply=\"Y\" result=\"OK\"/></service>", send("APP2", "FORWARD"));
		// FORWARDED must run exactly once.
		assertEquals(1, runs("FORWARDED", 1));
	}

	@Test
	void configCommandsOnTheBus() throws Exception
	{
		// Without tfid, the apply fails with this error.
		assertTrue(system("APPLYCONFIG", "", "").contains("error=\"Apply config is Fail!"));

		// a logger's mode, changed in the database, takes effect after OPENCONFIG and APPLYCONFIG
		db.db.execute("INSERT INTO config_property_mst_pp SELECT rawid, 'MODE', 'DEBUG' FROM config_mst_pp WHERE item_type = 'LOGGER' AND item_name = 'framework'");
		// The mode is unchanged until both OPENCONFIG and APPLYCONFIG have run.
		assertEquals(10, LogExecuter.getInstance().getMode("framework"));
		assertFalse(system("OPENCONFIG", " tfid=\"FW01\"", "").contains("error="));
		assertFalse(system("APPLYCONFIG", " tfid=\"FW01\"", "").contains("error="));
		assertEquals(20, LogExecuter.getInstance().getMode("framework"));

		// REFRESHCONFIG scheduler="true" takes a new schedule
		schedule("ONCE", 1);
		// Only REFRESHCONFIG loads ONCE from the database.
		assertFalse(system("REFRESHCONFIG", " tfid=\"FW01\" tmid=\"M1\"", "<data scheduler=\"true\"/>").contains("error="));
		assertEquals(1, runs("ONCE", 1));
	}

	/** A jar in the test's folder that holds APP1.App1Factory. */
	static Path factoryJar() throws Exception
	{
		Path l_jar = dir.resolve("factory.jar");
		JarOutputStream l_out = new JarOutputStream(Files.newOutputStream(l_jar));
		try
		{
			// The entry path must match the class's package folder, APP1.
			l_out.putNextEntry(new JarEntry("APP1/App1Factory.class"));
			// Paths.get needs a file URI here, so App1Factory.class must lie in a class folder,
			// not inside a jar.
			l_out.write(Files.readAllBytes(Paths.get(APP1.App1Factory.class.getResource("App1Factory.class").toURI())));
			l_out.closeEntry();
		}
		finally
		{
			l_out.close();
		}
		return l_jar;
	}

	/** Adds the schedule p_name of p_count messages to APP1 (method p_name), one a second. */
	static void schedule(String p_name, int p_count) throws Exception
	{
		// The schedule starts at once and sends one message a second until p_count messages have
		// been sent.
		db.item(TestDatabase.FW01_M1, "SCHEDULER", p_name, "SERVICE_ID=APP1", "INTERVAL_TYPE=SEC", "INTERVAL_VALUE=1", "COUNT=" + p_count, "START_TIME=AUTO",
				"MESSAGE=<service id=\"APP1\" target=\"EQP01\"><method id=\"" + p_name + "\"/></service>");
	}

	static boolean isScheduled(String p_name)
	{
		String[] l_names = Scheduler.getInstance().getSchedulers();
		// A null list means no schedules.
		return l_names != null && Arrays.asList(l_names).contains(p_name);
	}

	/** How often APP1's workflow has run p_method, once that is at least p_count or after 10 seconds. */
	static int runs(String p_method, int p_count) throws Exception
	{
		int l_runs = 0;
		for (int i = 0; i < 100; i++)
		{
			// The limit -1 keeps trailing empty parts, so a match at the end of the log still
			// counts. Two matches split the log into 3 parts, which gives 2. The trailing space
			// keeps ADDED from matching longer method names.
			l_runs = TestDatabase.waitForLog(dir, "framework_", "", 0).split("APP1 workflow ran method " + p_method + " ", -1).length - 1;
			if (l_runs >= p_count)
				break;
			Thread.sleep(100);
		}
		return l_runs;
	}

	/** Sends p_service the method p_method for EQP01 on the host connectivity; the answer. */
	static String send(String p_service, String p_method) throws Exception
	{
		return TestDatabase.exchange(db.hostPort, "<service id=\"" + p_service + "\" target=\"EQP01\"><method id=\"" + p_method + "\" reply=\"Y\"/></service>");
	}

	/** Sends the system command p_method (service attributes p_attributes, content p_content) on the bus; the reply. */
	static String system(String p_method, String p_attributes, String p_content) throws Exception
	{
		String l_reply = TestDatabase.request(db.daemon, "PP.SERVER", "<service id=\"@SYSTEM\" target=\"ACTIVE\" source=\"TEST\"" + p_attributes
				+ "><method id=\"" + p_method + "\">" + p_content + "</method></service>", 10);
		// A missing reply fails the test, with the method named in the message.
		assertNotNull(l_reply, p_method);
		return l_reply;
	}
}
