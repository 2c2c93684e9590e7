package PrireDex.PeakPerformance.Framework;

import PrireDex.PeakPerformance.TestDatabase;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The services a workflow of the central framework gets: the DMI provider named by SYSTEM.DMI.PROVIDER.TYPE
 * and the library versions of the start, as the workflow SVC1.PeakPerformanceSVC1 reports them in its reply.
 */
class WorkflowServicesTest
{
	@TempDir
	static Path dir;

	@Test
	void workflowReachesTheConfiguredProviderAndTheVersionInfo() throws Exception
	{
		TestDatabase l_db = new TestDatabase("workflowservices");
		l_db.central(dir);
		// A provider class other than the DMI default that the unit framework reports, so the
		// reply shows that the configured one is used.
		l_db.item(TestDatabase.FW01_M1, "SYSTEM", "DMI", "PROVIDER.TYPE=PrireDex.PeakPerformance.Application.DefaultInterfaceProvider");
		l_db.item(TestDatabase.FW01_M1, "APPLICATION", "SVC1", "FACTORY_TYPE=APP1.App1Factory", "WORKFLOW_TYPE=CODE", "LOGGER=framework", "DAS=PP");
		new PeakPerformance().start();

		// reply="Y" makes SVC1 answer on the host port.
		String l_reply = TestDatabase.exchange(l_db.hostPort, "<service id=\"SVC1\" target=\"EQP01\"><method id=\"SERVICES\" reply=\"Y\"/></service>");
		assertTrue(l_reply.contains("provider=\"PrireDex.PeakPerformance.Application.DefaultInterfaceProvider\""), l_reply);
		assertFalse(l_reply.contains("versions=\"null\""), l_reply);
	}
}
