/*
 * Starts the central framework with APP1 set to CUSTOM workflow complexity, its type being
 * TargetModelWorkerFactory. It then sends one request over the host connectivity and expects the
 * answer from the workflow of the model that the request's target names.
 */
package PrireDex.PeakPerformance.Framework.Application;

import PrireDex.PeakPerformance.Framework.PeakPerformance;
import PrireDex.PeakPerformance.TestDatabase;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The central framework with APP1 run by TargetModelWorkerFactory (WORKFLOW_COMPLEXITY CUSTOM): a request is answered
 * by the workflow of the model that its target names.
 */
class TargetModelApplicationTest
{
	static TestDatabase database;
	@TempDir
	static Path dir;

	@BeforeAll
	static void start() throws Exception
	{
		database = new TestDatabase("pptargetmodel");
		database.central(dir);
		// Both properties are attached to APP1's config item through its rawid, and they are
		// inserted before start is called below.
		database.db.execute("INSERT INTO config_property_mst_pp SELECT rawid, 'WORKFLOW_COMPLEXITY', 'CUSTOM' FROM config_mst_pp WHERE item_name = 'APP1'");
		database.db.execute("INSERT INTO config_property_mst_pp SELECT rawid, 'WORKFLOW_COMPLEXITY_TYPE', '" + TargetModelWorkerFactory.class.getName()
				+ "' FROM config_mst_pp WHERE item_name = 'APP1'");
		new PeakPerformance().start();
	}

	@Test
	void requestIsAnsweredByTheWorkflowOfItsTargetModel() throws Exception
	{
		// The request comes back with result="MODELB" added, MODELB being the model named by
		// target.
		assertEquals("<service id=\"APP1\" target=\"MODELB\"><method id=\"HELLO\" reply=\"Y\" result=\"MODELB\"/></service>",
				TestDatabase.exchange(database.hostPort, "<service id=\"APP1\" target=\"MODELB\"><method id=\"HELLO\" reply=\"Y\"/></service>"));
	}
}
