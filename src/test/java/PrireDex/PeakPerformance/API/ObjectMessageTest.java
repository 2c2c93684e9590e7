/*
 * Checks that DefaultObjectMessage reads its routing header and its data from message text the way
 * the framework builds and sends that text. Each test loads text through setMessage or setRawData,
 * calls parseHeader and parseData, and asserts the getters. One test sends a message through an
 * InnerQueueItem node and back through replyParse. Another parses the text that
 * PeakPerformanceMessage produces for a request and for a not-supported reply.
 */
package PrireDex.PeakPerformance.API;

import static org.junit.jupiter.api.Assertions.*;

import PrireDex.PeakPerformance.Connectivity.AbstractQueueItem;
import PrireDex.PeakPerformance.Connectivity.AbstractSystemConnectivity;
import PrireDex.PeakPerformance.Message.InnerQueueItem;
import java.util.List;
import org.junit.jupiter.api.Test;

class ObjectMessageTest
{
	/**
	 * Carries every header attribute the getters read, plus WorkerType and an escaped '&' in the
	 * data element, so one text exercises both parsers.
	 */
	static final String TEXT = "<service id=\"APP1\" _pid=\"P1\" user=\"kim\" customKey=\"K\" targetType=\"\" target=\"EQP-1\""
			+ " sfid=\"\" tfid=\"\" source=\"HOST\" tid=\"42\" WorkerType=\"MODEL\"><method id=\"RUN\" preProcess=\"PRE\" reply=\"Y\">"
			+ "<data a=\"1 &amp; 2\"/></method></service>";

	@Test
	void headerFromTextIsWhatTheDispatchersRouteOn()
	{
		// Both ways of loading the text must give the same header, and getMessage must return the
		// text unchanged.
		for (boolean l_raw : new boolean[] { false, true })
		{
			DefaultObjectMessage l_message = new DefaultObjectMessage();
			if (l_raw) l_message.setRawData(TEXT); else l_message.setMessage(TEXT);
			l_message.parseHeader();
			assertEquals("APP1", l_message.getServiceID());
			assertEquals("EQP-1", l_message.getTarget());
			assertEquals("RUN", l_message.getMethodID());
			assertEquals("PRE", l_message.getPreProcess());
			assertTrue(l_message.isReply());
			assertEquals(42, l_message.getTid());
			assertEquals("P1", l_message.getPid());
			assertEquals("HOST", l_message.getSource());
			assertEquals("kim", l_message.getUser());
			assertEquals("K", l_message.getCustomKey());
			assertEquals(TEXT, l_message.getMessage());
		}
		// A tid of "x" is not a number and must read as 0. A missing reply attribute must read as
		// false, and a missing target as an empty string.
		DefaultObjectMessage l_plain = new DefaultObjectMessage();
		l_plain.setMessage("<service id=\"@SYSTEM\" tid=\"x\"><method id=\"DOSYNC\"/></service>");
		l_plain.parseHeader();
		assertFalse(l_plain.isReply());
		assertEquals(0, l_plain.getTid());
		assertEquals("", l_plain.getTarget());
	}

	@Test
	void whatIsSetAfterParsingSurvivesReparseCloneAndData()
	{
		DefaultObjectMessage l_message = new DefaultObjectMessage();
		l_message.setMessage(TEXT);
		l_message.parseHeader();
		// Values set after parsing must outlast a later parseHeader and parseData. Changes made to
		// the clone must not reach the original.
		l_message.setData("WorkerType", "MODEL_GROUP");
		AbstractObjectMessage l_clone = (AbstractObjectMessage) l_message.clone();
		l_clone.setTarget("MODEL-A");
		l_clone.setData("WorkerType", "GENERAL");
		l_clone.parseHeader();
		l_clone.parseData();
		assertEquals("MODEL-A", l_clone.getTarget());
		assertEquals("GENERAL", l_clone.getData("WorkerType"));
		assertEquals("EQP-1", l_message.getTarget());
		assertEquals("MODEL_GROUP", l_message.getData("WorkerType"));

		DefaultObjectMessage l_other = new DefaultObjectMessage();
		l_other.setMessage(TEXT);
		// parseData alone, with no parseHeader first, must expose the service's attribute
		// (WorkerType) and the method's attribute (preProcess) by name.
		l_other.parseData();
		assertEquals("MODEL", l_other.getData("WorkerType"));
		assertEquals("PRE", l_other.getData("preProcess"));
	}

	@Test
	void objectSentBetweenFrameworksParsesBackTheSame()
	{
		DefaultObjectMessage l_message = new DefaultObjectMessage();
		l_message.setMessage(TEXT);
		l_message.parseHeader();
		l_message.setData("K1", "V1");
		l_message.setRequiredContextService(new RequiredContextService(RequiredContextService.ServiceType.APPLICATION, List.of("APP2")));
		AbstractQueueItem l_item = new InnerQueueItem();
		// Builds the node the framework passes between frameworks; the set data and the required
		// context service must travel with it.
		String l_node = l_item.buildMessageNode(l_message, false);

		// Only replyParse is used, so the connectivity's abstract members are left empty.
		AbstractObjectMessage l_back = new AbstractSystemConnectivity()
		{
			public AbstractQueueItem createQueueItem() { return null; }
			public String getQueueSize() { return "0"; }
			public void initialize(String p_loggerName) {}
			public void startListener() {}
			public void stopListener() {}
		}.replyParse(l_node);
		assertEquals("APP1", l_back.getServiceID());
		assertEquals("EQP-1", l_back.getTarget());
		assertEquals("RUN", l_back.getMethodID());
		assertEquals(42, l_back.getTid());
		assertTrue(l_back.isReply());
		assertEquals("V1", l_back.getData("K1"));
		assertEquals(List.of("APP2"), l_back.getRequiredContextService().getApplicationNameList());
	}

	@Test
	void peakPerformanceMessageParsesAsTheFrameworkReadsIt()
	{
		PeakPerformanceMessage l_request = new PeakPerformanceMessage("APP1", "REQUESTDATASYNC");
		l_request.setTarget("Q1");
		DefaultObjectMessage l_message = new DefaultObjectMessage();
		l_message.setMessage(l_request.ToString());
		l_message.parseHeader();
		assertEquals("APP1", l_message.getServiceID());
		assertEquals("Q1", l_message.getTarget());
		assertEquals("REQUESTDATASYNC", l_message.getMethodID());
		assertFalse(l_message.isReply());

		PeakPerformanceMessage l_notSupport = new PeakPerformanceMessage("NOTSUPPORT");
		l_notSupport.setReply(false);
		// The error text holds '<' and '>', so it must come back intact after being written into
		// the reply text and parsed.
		l_notSupport.setError("role <STANDBY>");
		l_message.setMessage(l_notSupport.ToReplyString());
		l_message.parseHeader();
		l_message.parseData();
		assertEquals("@SYSTEM", l_message.getServiceID());
		assertFalse(l_message.isReply());
		assertEquals("role <STANDBY>", l_message.getData("error"));
	}
}
