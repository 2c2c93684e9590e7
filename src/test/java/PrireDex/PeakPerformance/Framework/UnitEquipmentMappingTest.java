package PrireDex.PeakPerformance.Framework;

import PrireDex.PeakPerformance.Connectivity.AbstractExclusiveConnectivity;
import PrireDex.PeakPerformance.Connectivity.AbstractQueueItem;
import PrireDex.PeakPerformance.DAS2.DBHandler.DAS2;
import PrireDex.PeakPerformance.DAS2.Util.QueryParameter;
import PrireDex.PeakPerformance.DatabaseSupport.IQueryProvider;
import PrireDex.PeakPerformance.Framework.Config.PeakPerformanceConfig;
import PrireDex.PeakPerformance.Message.EquipmentModel;
import PrireDex.PeakPerformance.Message.InnerQueueItem;
import PrireDex.PeakPerformance.TestDatabase;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The unit framework with an Equipment section, a DataAccessServices section without a queryType and APP1's equipment
 * mapping file, whose equipment EQP01 (model MODEL1) has its own exclusive connectivity.
 */
class UnitEquipmentMappingTest
{
	@Test
	void unitFrameworkTakesItsEquipmentDatabaseAndExclusiveConnectivityFromItsFiles(@TempDir Path p_dir) throws Exception
	{
		TestDatabase l_db = new TestDatabase("unitmapping");
		Path l_mapping = Files.writeString(p_dir.resolve("eqp.xml"), "<EqpMappings><Equipments><Equipment name=\"EQP01\" type=\"MODEL1\""
				+ " equipmentConnectivity=\"EQPCON\" logger=\"APP1\"/></Equipments><Connectivities><Connectivity name=\"EQPCON\" type=\""
				+ TextConnectivity.class.getName() + "\"/></Connectivities></EqpMappings>");
		Path l_config = Files.writeString(p_dir.resolve("unit.xml"), "<PeakPerformance><System><Workflow binaryPath=\"" + p_dir
				+ "/workflow\"/><Equipment/></System><Loggers logDirectory=\"" + p_dir + "/log\" default=\"framework\" logBufferCount=\"1\">"
				+ "<Logger name=\"framework\" mode=\"DEBUG\"/><Logger name=\"APP1\" mode=\"DEBUG\"/></Loggers><DataAccessServices>"
				+ "<DataAccessService name=\"PP\" typeInfo=\"org.h2.Driver\" serviceInfo=\"" + l_db.url + "\" user=\"sa\" password=\"\"/>"
				+ "</DataAccessServices><Applications><Application name=\"APP1\" factoryType=\"APP1.App1Factory\" logger=\"APP1\" eqpMapping=\""
				+ l_mapping + "\"/></Applications></PeakPerformance>");
		TestDatabase.properties(l_config, "UNITMAP");
		new UnitPeakPerformance().start();

		// the equipment of the mapping file, though the System section has an Equipment element
		assertEquals("MODEL1", EquipmentModel.getInstance().getEquipmentModel("EQP01"));

		// the Oracle query set and factory when the DataAccessServices name no queryType
		assertEquals(IQueryProvider.QueryType.ORACLE, PeakPerformanceConfig.getInstance().getQueryType());
		DAS2 l_das = new DAS2("PP");
		l_das.select("Q", "SELECT COUNT(*) N FROM framework_mst_pp", new QueryParameter());
		assertTrue(l_das.next("Q"));
		l_das.close();

		// a text item without service and target goes to the connectivity's application and equipment
		InnerQueueItem l_item = new InnerQueueItem();
		l_item.setMessage("<service id=\"\" target=\"\"><method id=\"HELLO\" reply=\"N\"/></service>");
		((AbstractExclusiveConnectivity) UnitFrameworkManager.getInstance().getConnectivity("EQPCON")).put(l_item);
		String l_appLog = TestDatabase.waitForLog(p_dir.resolve("log"), "APP1_", "ran method HELLO", 10);
		assertTrue(l_appLog.contains("APP1 workflow ran method HELLO for target EQP01"), l_appLog);
	}

	/** An exclusive connectivity whose items the test puts. */
	public static class TextConnectivity extends AbstractExclusiveConnectivity
	{
		public void initialize(String p_config)
		{
		}

		public void startListener()
		{
		}

		public void stopListener()
		{
		}

		public AbstractQueueItem createQueueItem()
		{
			return new InnerQueueItem();
		}

		public String getQueueSize()
		{
			return "0";
		}
	}
}
