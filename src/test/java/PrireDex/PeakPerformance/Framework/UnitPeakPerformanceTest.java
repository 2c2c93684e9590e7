package PrireDex.PeakPerformance.Framework;

import PrireDex.PeakPerformance.Framework.Workflow.WorkflowManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** Starts the unit framework as its main() does, with examples/unit.xml (logs moved into a temp dir). */
class UnitPeakPerformanceTest
{
	static String readLog(Path p_dir, String p_logger) throws Exception
	{
		File[] l_files = p_dir.toFile().listFiles((d, n) -> n.startsWith(p_logger + "_"));
		return l_files == null || l_files.length == 0 ? "" : Files.readString(l_files[0].toPath());
	}

	@Test
	void unitFrameworkLoadsItsApplicationAndRunsTheWorkflowOfAScheduledMessage(@TempDir Path p_dir) throws Exception
	{
		Path l_config = p_dir.resolve("unit.xml");
		Files.writeString(l_config, Files.readString(Path.of("examples/unit.xml")).replace("\"target/", "\"" + p_dir + "/"));
		System.setProperty("CONFIG", l_config.toString());
		System.setProperty("FID", "UNITTEST");
		System.setProperty("MID", "M1");
		try
		{
			new UnitPeakPerformance().start();

			assertNotNull(UnitFrameworkManager.getInstance().getApplicationDispatcher().getApplicationContainer("APP1"));
			// the scheduler's first HELLO goes out at start; APP1's handler creates the application and its workflow
			String l_appLog = "";
			for (int i = 0; i < 100 && !l_appLog.contains("ran method HELLO"); i++)
			{
				Thread.sleep(100);
				l_appLog = readLog(p_dir.resolve("log/unit"), "APP1");
			}
			assertTrue(l_appLog.contains("APP1 workflow ran method HELLO for target EQP01"), l_appLog);
			assertEquals("APP1.PeakPerformanceAPP1", WorkflowManager.getInstance().getWorkflow("APP1", "PeakPerformance").getClass().getName());
			String l_log = readLog(p_dir.resolve("log/unit"), "framework");
			assertTrue(l_log.contains("Framework is now ACTIVE"), l_log);
			assertFalse(l_log.contains("Exception"), l_log);
		}
		finally
		{
			// the library version report goes to verInfo in the working directory
			File[] l_reports = new File("verInfo").listFiles((d, n) -> n.startsWith("run_UNITTEST_M1_"));
			for (File l_report : l_reports == null ? new File[0] : l_reports)
				l_report.delete();
			new File("verInfo").delete();
		}
	}
}
