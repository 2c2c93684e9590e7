package PrireDex.PeakPerformance.Framework;

import PrireDex.PeakPerformance.Framework.Workflow.WorkflowManager;
import PrireDex.PeakPerformance.TestDatabase;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** Starts the unit framework as its main() does, with examples/unit.xml (logs moved into a temp dir). */
class UnitPeakPerformanceTest
{
	@Test
	void unitFrameworkLoadsItsApplicationAndRunsTheWorkflowOfAScheduledMessage(@TempDir Path p_dir) throws Exception
	{
		TestDatabase.unit(p_dir, "UNITTEST");
		new UnitPeakPerformance().start();

		assertNotNull(UnitFrameworkManager.getInstance().getApplicationDispatcher().getApplicationContainer("APP1"));
		// the scheduler's first HELLO goes out at start; APP1's handler creates the application and its workflow
		String l_appLog = TestDatabase.waitForLog(p_dir.resolve("log/unit"), "APP1_", "ran method HELLO", 10);
		assertTrue(l_appLog.contains("APP1 workflow ran method HELLO for target EQP01"), l_appLog);
		assertEquals("APP1.PeakPerformanceAPP1", WorkflowManager.getInstance().getWorkflow("APP1", "PeakPerformance").getClass().getName());
		// An empty text is found in any log, so this reads the framework log as it stands.
		String l_log = TestDatabase.waitForLog(p_dir.resolve("log/unit"), "framework_", "", 0);
		assertTrue(l_log.contains("Framework is now ACTIVE"), l_log);
		assertFalse(l_log.contains("Exception"), l_log);
	}
}
