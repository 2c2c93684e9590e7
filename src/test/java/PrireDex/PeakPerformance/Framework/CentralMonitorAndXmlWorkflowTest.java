package PrireDex.PeakPerformance.Framework;

import PrireDex.PeakPerformance.TestDatabase;
import PrireDex.Workflow.Activity.ActivityOutput;
import PrireDex.Workflow.Activity.ActivityProperty;
import PrireDex.Workflow.Activity.IActivity;
import PrireDex.Workflow.Activity.IProperty;
import PrireDex.Workflow.Engine.WorkflowContext;

import com.tibco.tibrv.Tibrv;
import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvListener;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgCallback;
import com.tibco.tibrv.TibrvRvdTransport;
import com.tibco.tibrv.TibrvTransport;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The central framework FW01/M1 (as PeakPerformanceTest starts it, with its supervisor SUPER1, performance reports
 * every 300 ms, SYSTEM.XML_WORKFLOW.MODE ON and the XML-workflow application XMLAPP): it answers the @MONITOR queries
 * of the system bus, sends a client its performance reports from its REQUEST_PERFORMANCE until its STOP_PERFORMANCE,
 * and runs XMLAPP's steps of xml_workflow_mst_pp for a host message, in order, until one's result is not NEXT.
 */
class CentralMonitorAndXmlWorkflowTest
{
	/**
	 * One framework, started once in start(), serves every test in this class, and no test stops
	 * it.
	 */
	static TestDatabase database;
	@TempDir
	static Path dir;

	@BeforeAll
	static void start() throws Exception
	{
		database = new TestDatabase("ppmonitor");
		// central(dir) sets up FW01/M1 with APP1, as PeakPerformanceTest uses it; every row below
		// changes that setup and is written before start() at the end.
		database.central(dir);
		// its supervisor, named in its performance reports; the reports every 300 ms to their own logger; each log line written at once
		database.db.execute("INSERT INTO multi_supervisor_mst_pp VALUES (1, 'SUPER1', '127.0.0.1', NULL)");
		database.db.execute("UPDATE framework_mst_pp SET supervisor_rawid = 1");
		database.db.execute("UPDATE config_property_mst_pp SET property_value = 'ON' WHERE config_rawid = (SELECT rawid FROM config_mst_pp WHERE item_name = 'PERFORMANCE')");
		database.db.execute("INSERT INTO config_property_mst_pp SELECT rawid, 'INTERVAL', '300' FROM config_mst_pp WHERE item_name = 'PERFORMANCE'");
		database.db.execute("INSERT INTO config_property_mst_pp SELECT rawid, 'LOGGER', 'performance' FROM config_mst_pp WHERE item_name = 'PERFORMANCE'");
		database.db.execute("INSERT INTO config_property_mst_pp SELECT rawid, 'BUFFER_COUNT', '1' FROM config_mst_pp WHERE item_type = 'LOGGERS'");
		database.item(TestDatabase.FW01_M1, "LOGGER", "performance", "DIRECTORY=" + dir);
		// XMLAPP's workflow: two steps of APP1, one that ends the run, and one more
		database.item(TestDatabase.FW01_M1, "SYSTEM", "XML_WORKFLOW", "MODE=ON");
		database.item(TestDatabase.FW01_M1, "APPLICATION", "XMLAPP", "WORKFLOW_TYPE=XML", "LOGGER=framework", "DAS=PP");
		// The workflow is one text, one step per line joined with CHAR(10); a line gives the step
		// name, the activity class, its method and its properties, as the log line "step one ran
		// Log: first" shows.
		database.db.execute("INSERT INTO xml_workflow_mst_pp VALUES ('XMLAPP', 'GENERAL', 'PeakPerformance', 'USER_COMMAND', "
				+ "'one;APP1.App1Activity;Log;text=first' || CHAR(10) || 'two;APP1.App1Activity;Log;text=second' || CHAR(10) "
				+ "|| 'end;" + EndActivity.class.getName() + ";End;' || CHAR(10) || 'three;APP1.App1Activity;Log;text=third')");
		// Two equipments of different models, so a query for MODEL_B must list EQP02 and leave
		// EQP01 out.
		database.db.execute("INSERT INTO equipment_mst_pp VALUES ('EQP01', 'MODEL_A')");
		database.db.execute("INSERT INTO equipment_mst_pp VALUES ('EQP02', 'MODEL_B')");
		new PeakPerformance().start();
	}

	@Test
	void monitoringQueriesOnTheBusAreAnswered() throws Exception
	{
		String l_equipments = monitor("<method id=\"EQUIPMENT_QUERY\" model=\"MODEL_B\"/>");
		// Both halves matter: the matching equipment is listed and the other model is filtered
		// out.
		assertTrue(l_equipments.contains("<equipment id=\"EQP02\" model=\"MODEL_B\"/>") && !l_equipments.contains("EQP01"), l_equipments);
		String l_status = monitor("<method id=\"PPFREQUEST\"/>");
		assertTrue(l_status.contains("<PeakPerformanceTrace>") && l_status.contains("<item key=\"APPLICATION\" name=\"APP1\" value=\"STARTED\"/>"), l_status);
	}

	@Test
	void performanceReportsGoToTheClientFromItsRequestUntilItsStop() throws Exception
	{
		final LinkedBlockingQueue<String> l_reports = new LinkedBlockingQueue<String>();
		TibrvTransport l_transport = new TibrvRvdTransport(null, null, database.daemon);
		// the reports go out on the framework's own subject, to the supervisor that relays them to the client; the
		// framework's system connectivity dispatches the default queue
		new TibrvListener(Tibrv.defaultQueue(), new TibrvMsgCallback()
		{
			@Override
			public void onMsg(TibrvListener p_listener, TibrvMsg p_msg)
			{
				try
				{
					// The @MONITOR requests sent by monitor() and their replies also come on
					// PP.SERVER; only the performance reports are kept.
					String l_data = (String) p_msg.get("DATA");
					if (l_data.contains("REPLY_PERFORMANCE"))
						l_reports.add(l_data);
				}
				catch (TibrvException e)
				{
				}
			}
		}, l_transport, "PP.SERVER", null);
		try
		{
			monitor("<method id=\"REQUEST_PERFORMANCE\"><data name=\"target\" value=\"M1\"/></method>");
			// Ten seconds leaves ample room over the 300 ms interval for the first report.
			String l_report = l_reports.poll(10, TimeUnit.SECONDS);
			assertNotNull(l_report);
			assertTrue(l_report.startsWith("<service id=\"@SUPERVISOR\" target=\"CLIENT\" source=\"FW01\"><method id=\"REPLY_PERFORMANCE\">"
					+ "<data SUPERVISOR_NAME=\"SUPER1\"") && l_report.contains("REQUESTER=\"FW01;M1\"") && l_report.contains("<PeakPerformanceTrace>"), l_report);
			// A second report shows that reports keep coming, not just one answer to the request.
			assertNotNull(l_reports.poll(10, TimeUnit.SECONDS));

			monitor("<method id=\"STOP_PERFORMANCE\"><data name=\"target\" value=\"M1\"/></method>");
			// The wait lets reports already under way at STOP arrive, and the clear drops them;
			// then a full second, more than three 300 ms intervals, must pass with none.
			Thread.sleep(1000);
			l_reports.clear();
			assertNull(l_reports.poll(1, TimeUnit.SECONDS));
		}
		finally
		{
			// Destroying the transport also ends its listener, so later tests receive nothing from
			// it.
			l_transport.destroy();
		}
	}

	@Test
	void hostMessageRunsTheXmlWorkflowStepsInOrderUntilOneEndsIt() throws Exception
	{
		// the reply comes once the workflow has run
		assertNotNull(TestDatabase.exchange(database.hostPort, "<service id=\"XMLAPP\" target=\"EQP01\"><method id=\"HELLO\" reply=\"Y\"/></service>"));
		String l_log = TestDatabase.waitForLog(dir, "framework_", "", 0);
		int l_first = l_log.indexOf("APP1 XML workflow step one ran Log: first");
		// Step two's line must come after step one's, which proves the order of the steps.
		assertTrue(l_first >= 0 && l_log.indexOf("APP1 XML workflow step two ran Log: second") > l_first, l_log);
		// Step three follows the END step, so it must never run.
		assertFalse(l_log.contains("step three"), l_log);
	}

	static String monitor(String p_method) throws Exception
	{
		// An @MONITOR request to FW01 as the client, waiting up to 10 for the reply.
		return TestDatabase.request(database.daemon, "PP.SERVER", "<service id=\"@MONITOR\" target=\"FW01\" source=\"CLIENT\">" + p_method + "</service>", 10);
	}

	/** A step that ends its workflow: its result is not NEXT. */
	public static class EndActivity implements IActivity
	{
		@Override
		public void execute(String p_name, String p_methodName, WorkflowContext p_context, IProperty p_property, ActivityOutput p_output)
		{
			// Any result other than NEXT ends the workflow; "END" is one such value.
			p_output.setResult("END");
		}

		@Override
		public IProperty getProperty(String p_method, String p_property)
		{
			return new ActivityProperty(p_property);
		}
	}
}
