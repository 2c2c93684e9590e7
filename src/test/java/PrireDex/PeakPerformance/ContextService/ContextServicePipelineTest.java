package PrireDex.PeakPerformance.ContextService;

import PrireDex.PeakPerformance.API.AbstractObjectMessage;
import PrireDex.PeakPerformance.API.DefaultObjectMessage;
import PrireDex.PeakPerformance.API.RequiredContextService;
import PrireDex.PeakPerformance.Application.AbstractApplicationFactory;
import PrireDex.PeakPerformance.Application.IPeakPerformanceApplication;
import PrireDex.PeakPerformance.Framework.PeakPerformance;
import PrireDex.PeakPerformance.TestDatabase;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The central framework FW01/M1 (TestDatabase.central) started the way its main does with SYSTEM.CONTEXT_SERVICE
 * enabled: its host connectivity hands messages to the data parsing service, whose parser (the DP application of
 * this test) sends each on to the context service, which sends it on to the persistence service, which answers the
 * sender with the stations it passed. Parser, services and rule are the user code here.
 */
public class ContextServicePipelineTest
{
	@TempDir
	static Path dir;

	@Test
	void messageGoesFromDataParsingThroughTheServicesToPersistence() throws Exception
	{
		TestDatabase l_db = new TestDatabase("ppcontext");
		l_db.central(dir);
		String l_test = ContextServicePipelineTest.class.getName();
		l_db.item(TestDatabase.FW01_M1, "SYSTEM", "CONTEXT_SERVICE", "ENABLE=Y", "FACTORY_TYPE=" + l_test + "$ContextFactory");
		l_db.item(TestDatabase.FW01_M1, "SYSTEM", "PERSISTENCE_SERVICE", "FACTORY_TYPE=" + l_test + "$PersistenceFactory");
		l_db.item(TestDatabase.FW01_M1, "SYSTEM", "DATA_PARSING_SERVICE", "FACTORY_TYPE=" + l_test + "$ParserFactory", "RULE_TYPE=" + l_test + "$Rule");
		new PeakPerformance().start();

		assertEquals("<service id=\"DP\" target=\"EQP01\"><method id=\"MEASURE\" reply=\"Y\" path=\"DP,CONTEXT,PERSISTENCE\"/></service>",
				TestDatabase.exchange(l_db.hostPort, "<service id=\"DP\" target=\"EQP01\"><method id=\"MEASURE\"/></service>"));
	}

	@Test
	void newGenerationRuleCreatesTheServiceOfAKeyFromTheFactory()
	{
		assertNotNull(new NewGenerationRule(new ContextFactory()).getService("EQP01"));
	}

	/** p_message (its target and method) as it leaves a station, having passed p_path: for the service p_next, or (null) the reply to its sender. */
	static ArrayList<AbstractObjectMessage> next(AbstractObjectMessage p_message, String p_path, RequiredContextService.ServiceType p_next)
	{
		DefaultObjectMessage l_message = new DefaultObjectMessage();
		l_message.setMessage("<service id=\"DP\" target=\"" + p_message.getTarget() + "\"><method id=\"" + p_message.getMethodID() + "\""
				+ (p_next == null ? " reply=\"Y\"" : "") + " path=\"" + p_path + "\"/></service>");
		l_message.parseHeader();
		l_message.parseData();
		if (p_next != null)
			l_message.setRequiredContextService(new RequiredContextService(p_next, Collections.<String>emptyList()));
		ArrayList<AbstractObjectMessage> l_result = new ArrayList<AbstractObjectMessage>();
		l_result.add(l_message);
		return l_result;
	}

	public static class Rule implements IDPDispatchRule
	{
		public boolean isParallel(String p_service)
		{
			return true;
		}

		public void refresh()
		{
		}
	}

	public static class ParserFactory extends AbstractApplicationFactory
	{
		public IPeakPerformanceApplication createApplication(String p_serviceName, String p_modelName, String p_uniqueName)
		{
			return new AbstractDPApplication(getDASName())
			{
				public ArrayList<AbstractObjectMessage> execute(AbstractObjectMessage p_message)
				{
					return next(p_message, "DP", RequiredContextService.ServiceType.CONTEXT);
				}

				public void execute(String p_methodName, AbstractObjectMessage p_message)
				{
				}
			};
		}
	}

	public static class ContextFactory implements IServiceFactory
	{
		public IService createService(String p_service)
		{
			return new AbstractContextService()
			{
				public ArrayList<AbstractObjectMessage> execute(AbstractObjectMessage p_message)
				{
					return next(p_message, p_message.getData("path") + ",CONTEXT", RequiredContextService.ServiceType.PERSISTENCE);
				}

				public void initialize(String p_config)
				{
				}

				public void refresh()
				{
				}
			};
		}
	}

	public static class PersistenceFactory implements IServiceFactory
	{
		public IService createService(String p_service)
		{
			return new AbstractPersistenceService()
			{
				public ArrayList<AbstractObjectMessage> execute(AbstractObjectMessage p_message)
				{
					return next(p_message, p_message.getData("path") + ",PERSISTENCE", null);
				}

				public void initialize(String p_config)
				{
				}

				public void refresh()
				{
				}
			};
		}
	}
}
