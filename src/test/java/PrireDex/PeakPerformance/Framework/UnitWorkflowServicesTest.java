/*
 * Starts the unit framework from a small config written into a temp dir: one application SVC1 made
 * by APP1.App1Factory, and one scheduler whose option sends SVC1 the method SERVICES for EQP01
 * every 60 seconds with count -1. The test then reads the framework log for the line the workflow
 * writes about that message, and checks the framework and member ids, the provider and the
 * versions in it.
 */
package PrireDex.PeakPerformance.Framework;

import PrireDex.PeakPerformance.TestDatabase;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The services a workflow of the unit framework gets: its framework and member ids and the library versions,
 * as the workflow SVC1.PeakPerformanceSVC1 logs them for a scheduled message.
 */
class UnitWorkflowServicesTest
{
	@Test
	void workflowReadsItsIdsAndTheVersionInfo(@TempDir Path p_dir) throws Exception
	{
		// The only logger, framework, is both the default and SVC1's logger, and logDirectory is
		// p_dir. So the workflow's line lands in a framework_ file in p_dir, which is where the
		// wait below looks.
		Path l_config = Files.writeString(p_dir.resolve("unit.xml"), "<PeakPerformance><System><Workflow binaryPath=\"" + p_dir + "\"/></System>"
				+ "<Loggers logDirectory=\"" + p_dir + "\" default=\"framework\" logBufferCount=\"1\"><Logger name=\"framework\" mode=\"DEBUG\"/></Loggers>"
				+ "<Applications><Application name=\"SVC1\" factoryType=\"APP1.App1Factory\" logger=\"framework\"/></Applications>"
				+ "<Schedulers><Scheduler name=\"SERVICES\"><option startTime=\"AUTO\" serviceID=\"SVC1\" eqp=\"EQP01\" method=\"SERVICES\""
				+ " intervalType=\"SEC\" intervalValue=\"60\" count=\"-1\"/></Scheduler></Schedulers></PeakPerformance>");
		// UNITSVC is the framework id that the log line must carry as fid.
		TestDatabase.properties(l_config, "UNITSVC");
		new UnitPeakPerformance().start();

		// Returns the framework_ log text once it contains "SVC1 SERVICES", and the last argument
		// bounds the wait.
		String l_log = TestDatabase.waitForLog(p_dir, "framework_", "SVC1 SERVICES", 10);
		assertTrue(l_log.contains("fid=\"UNITSVC\" mid=\"M1\""), l_log);
		assertTrue(l_log.contains("SVC1 SERVICES provider=\"PrireDex.PeakPerformance.DMI.DefaultInterfaceProvider\" versions=\""), l_log);
		// The check above only shows that a versions attribute is there; this one rules out a null
		// value in it.
		assertFalse(l_log.contains("versions=\"null\""), l_log);
	}
}
