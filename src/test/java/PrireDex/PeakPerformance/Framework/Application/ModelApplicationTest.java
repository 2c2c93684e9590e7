package PrireDex.PeakPerformance.Framework.Application;

import PrireDex.PeakPerformance.Framework.PeakPerformance;
import PrireDex.PeakPerformance.TestDatabase;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The central framework with APP1 as a MODEL application (WORKFLOW_COMPLEXITY MODEL, models from equipment_mst_pp):
 * a reply="Y" request is answered by its equipment's model's workflow, and REFRESH_MODEL_PROVIDER for one equipment
 * moves it to its new model.
 */
class ModelApplicationTest
{
	static TestDatabase database;
	@TempDir
	static Path dir;

	@BeforeAll
	static void start() throws Exception
	{
		database = new TestDatabase("ppmodel");
		database.central(dir);
		database.db.execute("INSERT INTO config_property_mst_pp SELECT rawid, 'WORKFLOW_COMPLEXITY', 'MODEL' FROM config_mst_pp WHERE item_name = 'APP1'");
		database.db.execute("INSERT INTO equipment_mst_pp VALUES ('EQP01', 'PeakPerformance')");
		database.db.execute("INSERT INTO equipment_mst_pp VALUES ('EQP02', 'MODELB')");
		new PeakPerformance().start();
	}

	@Test
	void requestIsAnsweredByTheWorkflowOfItsEquipmentsModel() throws Exception
	{
		assertEquals("<service id=\"APP1\" target=\"EQP02\"><method id=\"HELLO\" reply=\"Y\" result=\"MODELB\"/></service>", send("EQP02", "HELLO"));
		// an equipment without a model: the request comes back unchanged, the log says why
		assertEquals("<service id=\"APP1\" target=\"EQP99\"><method id=\"HELLO\" reply=\"Y\"/></service>", send("EQP99", "HELLO"));
		assertTrue(TestDatabase.waitForLog(dir, "framework_", "Model is not found", 10).contains("Model is not found"));
	}

	@Test
	void resetOfTheRuntimeProviderDetachesTheWorkflow()
	{
		RuntimeApplication l_application = new RuntimeApplication();
		l_application.setWorkflow(new APP1.PeakPerformanceAPP1());
		new RuntimeApplicationProvider(l_application, "APP1", "app://APP1").reset();
		assertNull(l_application.getWorkflow());
	}

	@Test
	void refreshOfOneTargetMovesItToItsNewModel() throws Exception
	{
		assertTrue(send("EQP01", "HELLO").contains("result=\"OK\""));
		database.db.execute("UPDATE equipment_mst_pp SET model_name = 'MODELB' WHERE eqp_id = 'EQP01'");
		send("EQP01", "REFRESH_MODEL_PROVIDER");
		assertTrue(send("EQP01", "HELLO").contains("result=\"MODELB\""));
	}

	/** Sends a request for p_target on APP1's host connectivity; its reply line, or none for a method without reply. */
	static String send(String p_target, String p_method) throws Exception
	{
		if (p_method.startsWith("REFRESH"))
		{
			TestDatabase.send(database.hostPort, "<service id=\"APP1\" target=\"" + p_target + "\"><method id=\"" + p_method + "\"/></service>");
			return null;
		}
		return TestDatabase.exchange(database.hostPort, "<service id=\"APP1\" target=\"" + p_target + "\"><method id=\"" + p_method + "\" reply=\"Y\"/></service>");
	}
}
