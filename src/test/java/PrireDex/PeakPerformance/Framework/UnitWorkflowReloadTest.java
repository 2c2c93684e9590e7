package PrireDex.PeakPerformance.Framework;

import PrireDex.PeakPerformance.Framework.Application.ModelQueueItem;
import PrireDex.PeakPerformance.Framework.Workflow.WorkflowManager;
import PrireDex.PeakPerformance.TestDatabase;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The unit framework (examples/unit.xml) reloads APP1's workflow deployed under System/Workflow@binaryPath on each
 * REVOKEWORKFLOW, one version after another.
 */
class UnitWorkflowReloadTest
{
	@Test
	void unitFrameworkTakesEachDeployedWorkflowVersionInTurn(@TempDir Path p_dir) throws Exception
	{
		TestDatabase.unit(p_dir, "UNITRELOAD");
		new UnitPeakPerformance().start();
		// APP1 takes messages once it has run the scheduler's first HELLO
		TestDatabase.waitForLog(p_dir.resolve("log/unit"), "APP1_", "ran method HELLO", 20);

		// The times start a minute in the past and rise by 1000 ms per version, e.g. now-59000
		// then now-58000. Each deploy therefore has its own modified time.
		long l_time = System.currentTimeMillis() - 60000;
		for (String l_version : new String[] { "v2", "v3" })
		{
			l_time += 1000;
			// The deployed time read back is the binary's modified time in milliseconds.
			assertEquals(String.valueOf(l_time), deploy(p_dir.resolve("workflow"), l_version, l_time));
		}
		assertFalse(TestDatabase.waitForLog(p_dir.resolve("log/unit"), "framework_", "", 0).contains("Exception"));
	}

	/** Deploys APP1's workflow as binary/&lt;p_version&gt;.class, modified at p_time, and sends REVOKEWORKFLOW; the deployed time of APP1's workflow then. */
	static String deploy(Path p_workflowDir, String p_version, long p_time) throws Exception
	{
		Path l_binary = Files.createDirectories(p_workflowDir.resolve("binary")).resolve(p_version + ".class");
		Files.copy(Path.of("target/test-classes/APP1/PeakPerformanceAPP1.class"), l_binary);
		l_binary.toFile().setLastModified(p_time);
		// The .info file names which binary, under binary/, is loaded.
		Files.writeString(p_workflowDir.resolve("PeakPerformanceAPP1.info"), p_version + ".class");

		ModelQueueItem l_item = new ModelQueueItem();
		// The message goes straight onto the dispatcher, not over a connectivity.
		l_item.createObjectMessage().setRawData("<service id=\"APP1\" target=\"PeakPerformance\"><method id=\"REVOKEWORKFLOW\"/></service>");
		l_item.parse();
		UnitFrameworkManager.getInstance().getApplicationDispatcher().putMessage(l_item);

		String l_deployedTime = null;
		// Polls for up to 200 x 100 ms = 20 seconds. Returns the last value seen, so a mismatch
		// shows in the caller's assertion.
		for (int i = 0; i < 200 && !String.valueOf(p_time).equals(l_deployedTime); i++)
		{
			Thread.sleep(100);
			l_deployedTime = WorkflowManager.getInstance().getWorkflow("APP1", "PeakPerformance").getDeployedTime();
		}
		return l_deployedTime;
	}
}
