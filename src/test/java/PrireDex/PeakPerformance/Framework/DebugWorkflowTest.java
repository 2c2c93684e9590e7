package PrireDex.PeakPerformance.Framework;

import PrireDex.PeakPerformance.TestDatabase;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The debug runner started the way its main does, on the example database (schema.sql and examples/data.sql, in
 * memory): it loads APPNAME and runs the message written to DEBUGPATH/TraceMessage.txt through APP1's XML workflow.
 */
class DebugWorkflowTest
{
	@TempDir
	Path dir;

	@Test
	void runsTheMessageOfItsMessageFile() throws Exception
	{
		TestDatabase l_db = new TestDatabase("ppdebug");
		l_db.db.execute("RUNSCRIPT FROM 'examples/data.sql'");
		// The example data refers to another database and directories; they are pointed at this
		// in-memory database and the temporary directory.
		l_db.db.execute("UPDATE config_property_mst_pp SET property_value = '" + l_db.url + "' WHERE property_name = 'SERVICE_INFO'");
		l_db.db.execute("UPDATE config_property_mst_pp SET property_value = '" + dir + "' WHERE property_name = 'DIRECTORY'");
		TestDatabase.properties(l_db.connectionFile(dir.resolve("central.xml"), "Framework"), "FW01");
		System.setProperty("APPNAME", "APP1");
		System.setProperty("DEBUGPATH", dir.toString());

		new DebugWorkflow().start();
		// The message file is written after start(), so the runner must pick it up while it runs.
		Files.writeString(dir.resolve("TraceMessage.txt"), "<service id=\"APP1\" target=\"EQP01\"><method id=\"HELLO\" reply=\"Y\"/></service>");

		String l_log = TestDatabase.waitForLog(dir, "", "APP1 XML workflow step hello ran Log: Hello from APP1", 10);
		assertTrue(l_log.contains("APP1 XML workflow step hello ran Log: Hello from APP1"), l_log);
		// The step's line alone is not enough: no exception may have been logged.
		assertFalse(l_log.contains("Exception"), l_log);
	}
}
