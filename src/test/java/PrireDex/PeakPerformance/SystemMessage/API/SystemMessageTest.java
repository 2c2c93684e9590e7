/*
 * Builds and parses the XML messages of the @SYSTEM service, then reads them back with XPath.
 * Requests come from CONSOLE, and a reply is addressed to the request's source with reply="Y".
 * Sync data is checked in both forms: as element text, and as a byte frame made of '=', an
 * 8-character id length, the id and the raw data.
 */
package PrireDex.PeakPerformance.SystemMessage.API;

import static org.junit.jupiter.api.Assertions.*;

import PrireDex.PeakPerformance.Utility.CompressHandler;
import PrireDex.PeakPerformance.Utility.StringHandler;
import PrireDex.PeakPerformance.Utility.Xml.XmlReader;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Node;

class SystemMessageTest
{
	/**
	 * The report has an empty time and a blank CDATA reason text; only the reason id is checked,
	 * and it must come back inside the reply.
	 */
	static final String REPORT = "<report time=\"\"><user id=\"op\"/><host address=\"127.0.0.1\" frameworkID=\"F1\" memberID=\"M1\"/>"
			+ "<reason id=\"STOP_ONLY\"><![CDATA[ ]]></reason></report>";

	/**
	 * Wraps one method in a service element sent from CONSOLE to ACTIVE for framework F1 and any
	 * member ("*").
	 */
	static String request(String p_method, String p_methodAttributes, String p_body)
	{
		return "<service id=\"@SYSTEM\" target=\"ACTIVE\" source=\"CONSOLE\" tfid=\"F1\" tmid=\"*\"><method id=\"" + p_method + "\" "
				+ p_methodAttributes + ">" + p_body + "</method></service>";
	}

	/**
	 * Reads one attribute of the node that the XPath p_path selects in p_message.
	 */
	static String attribute(String p_message, String p_path, String p_name)
	{
		return XmlReader.selectAttribute(new XmlReader().getNode(p_message, p_path), p_name);
	}

	/**
	 * The maintenance and config commands parse from their method node, not from the whole
	 * message, so they are given this node.
	 */
	static Node method(String p_message)
	{
		return new XmlReader().getNode(p_message, "/service/method");
	}

	@Test
	void switchOverCommandsCarryTheReportAndAnswerTheirSource()
	{
		SystemDown l_down = new SystemDown();
		// The sync="Y" attribute on the method becomes getSyncMessage() == true.
		l_down.parse(request("SYSTEMDOWN", "sync=\"Y\"", REPORT));
		assertEquals("127.0.0.1", l_down.getHostAddress());
		assertEquals("F1", l_down.getFrameworkID());
		assertEquals("M1", l_down.getMemberID());
		assertTrue(l_down.getSyncMessage());
		l_down.setError("There is no stand-by server");
		// The reply swaps the direction to go back to CONSOLE, and it carries reply="Y", the error
		// text and the original report.
		String l_reply = l_down.ToReplyString();
		assertEquals("CONSOLE", attribute(l_reply, "/service", "target"));
		assertEquals("Y", attribute(l_reply, "/service/method", "reply"));
		assertEquals("There is no stand-by server", attribute(l_reply, "/service/method", "error"));
		assertEquals("STOP_ONLY", attribute(l_reply, "/service/method/report/reason", "id"));
		ActiveChange l_active = new ActiveChange();
		// With no report in the body, the framework ID comes back as an empty string, not null.
		l_active.parse(request("AGENTACTIVE", "", ""));
		assertEquals("", l_active.getFrameworkID());

		SystemTakeOver l_takeOver = new SystemTakeOver();
		l_takeOver.setSource("ACTIVE");
		l_takeOver.setTarget("STANDBY");
		// ToString sends to the set target with reply="N"; ToReplyString goes back to the source
		// with reply="Y".
		String l_sent = l_takeOver.ToString();
		assertEquals("STANDBY", attribute(l_sent, "/service", "target"));
		assertEquals("TAKEOVER", attribute(l_sent, "/service/method", "id"));
		assertEquals("N", attribute(l_sent, "/service/method", "reply"));
		assertEquals("ACTIVE", attribute(l_takeOver.ToReplyString(), "/service", "target"));
		assertEquals("Y", attribute(l_takeOver.ToReplyString(), "/service/method", "reply"));

		CompleteTakeOver l_failed = new CompleteTakeOver();
		// setReply(false) turns the reply attribute to "N" even in ToReplyString.
		l_failed.setReply(false);
		assertEquals("N", attribute(l_failed.ToReplyString(), "/service/method", "reply"));
		// A StartServer with nothing set is addressed to ACTIVE.
		assertEquals("ACTIVE", attribute(new StartServer().ToString(), "/service", "target"));
	}

	@Test
	void maintenanceGivesEachItemItsCommandsAndReplyCarriesResults()
	{
		String l_request = request("MAINTENANCEAPP", "", "<application name=\"A1\" firstCommand=\"LOAD\" secondCommand=\"START\"/>"
				+ "<application name=\"A2\" firstCommand=\"STOP\"/>");
		MaintenanceApplication l_maint = new MaintenanceApplication();
		l_maint.parse(new XmlReader(), method(l_request));
		// Names keep the order of the application elements, and a missing secondCommand reads as
		// "" rather than null.
		assertArrayEquals(new String[] { "A1", "A2" }, l_maint.getApplicationNameList());
		assertEquals("LOAD", l_maint.getFirstCommand("A1"));
		assertEquals("START", l_maint.getSecondCommand("A1"));
		assertEquals("", l_maint.getSecondCommand("A2"));
		l_maint.setResult("A1", "STARTED");
		l_maint.setStatus("A1", "STARTED");
		l_maint.setError("A2", "Unknown command");
		// addApplication appends a third application element carrying only its name, which is why
		// the assertion finds it by position [3] rather than by name.
		l_maint.addApplication("A3");
		l_maint.setSource("CONSOLE");
		String l_reply = l_maint.ToReplyString();
		assertEquals("CONSOLE", attribute(l_reply, "/service", "target"));
		assertEquals("STARTED", attribute(l_reply, "/service/method/application[@name='A1']", "result"));
		assertEquals("Unknown command", attribute(l_reply, "/service/method/application[@name='A2']", "error"));
		assertEquals("A3", attribute(l_reply, "/service/method/application[3]", "name"));

		MaintenanceLogger l_logger = new MaintenanceLogger();
		l_logger.parse(new XmlReader(), method(request("MAINTENANCELOGGER", "", "<logger name=\"L1\" action=\"current\"/>")));
		assertEquals("current", l_logger.getAction("L1"));
		l_logger.setLogConfig("L1", "<Logger name=\"L1\"/>");
		// The logger configuration, which is itself markup, travels as an attribute value and
		// reads back unchanged.
		assertEquals("<Logger name=\"L1\"/>", attribute(l_logger.ToReplyString(), "/service/method/logger", "config"));
	}

	@Test
	void configCommandsReadUserTimeAndConfiguration()
	{
		// The configuration sits in CDATA, so the markup inside it comes back as plain text.
		String l_body = "<report time=\"2024-01-02 03:04:05\"><user id=\"kim\"/></report><configuration><![CDATA[<PeakPerformance/>]]></configuration>";
		CheckInConfig l_checkin = new CheckInConfig();
		l_checkin.parse(new XmlReader(), method(request("CHECKINCONFIG", "", l_body)));
		assertEquals("kim", l_checkin.getUserName());
		assertEquals("<PeakPerformance/>", l_checkin.getConfiguration());
		CheckoutConfig l_checkout = new CheckoutConfig();
		l_checkout.parse(new XmlReader(), method(request("CHECKOUTCONFIG", "", l_body)));
		assertEquals("2024-01-02 03:04:05", l_checkout.getReportTime());

		String l_request = request("OPENCONFIG", "", "");
		OpenConfig l_open = new OpenConfig();
		// Unlike the other commands, OpenConfig is parsed from the /service node.
		l_open.parse(new XmlReader(), new XmlReader().getNode(l_request, "/service"));
		l_open.setFileConfiguration("<PeakPerformance/>");
		String l_reply = l_open.ToReplyString();
		assertEquals("CONSOLE", attribute(l_reply, "/service", "target"));
		// The file configuration is returned as the text of a fileConfiguration element under the
		// method.
		assertEquals("<PeakPerformance/>", XmlReader.getNodeText(new XmlReader().getNode(l_reply, "/service/method/fileConfiguration")));
	}

	@Test
	void syncTextAndByteFormsReadBackAsTheManagersReadThem() throws Exception
	{
		DoSync l_doSync = new DoSync();
		l_doSync.setApplicationName("APP1");
		l_doSync.setQueueID("Q1");
		l_doSync.setSyncData("state <1>");
		l_doSync.setTarget("STANDBY");
		// The text form puts the sync data in the application element's text with isByte="N"; the
		// angle brackets in the data must read back intact.
		String l_text = l_doSync.ToString();
		assertEquals("DOSYNC", attribute(l_text, "/service/method", "id"));
		assertEquals("Q1", attribute(l_text, "/service/method/application", "queueId"));
		assertEquals("N", attribute(l_text, "/service/method/application", "isByte"));
		assertEquals("state <1>", XmlReader.getNodeText(new XmlReader().getNode(l_text, "/service/method/application")));

		l_doSync.setSyncByteData(new byte[] { 1, 2, 3 });
		// In the byte form, the element text is turned into bytes by StringHandler.toBytes and
		// then decompressed, which yields the same frame that RequestSync.ToByte gives
		// uncompressed.
		String l_bytes = l_doSync.ToByteString();
		assertEquals("Y", attribute(l_bytes, "/service/method/application", "isByte"));
		String l_hex = XmlReader.getNodeText(new XmlReader().getNode(l_bytes, "/service/method/application"));
		assertFrame(CompressHandler.decompress(StringHandler.toBytes(l_hex)), "STANDBY:DOSYNC:APP1:Q1:");

		RequestSync l_request = new RequestSync();
		l_request.setTarget("ACTIVE");
		l_request.setApplicationName("APP1");
		l_request.setQueueID("Q1");
		l_request.setSyncByteData(new byte[] { 1, 2, 3 });
		assertFrame(l_request.ToByte(), "ACTIVE:REQUESTSYNC:APP1:Q1:");
	}

	// as CentralFrameworkManager.execute(byte[]) reads it: '=', id length in 8 characters, the id, the data
	static void assertFrame(byte[] p_frame, String p_id)
	{
		// Worked example: "ACTIVE:REQUESTSYNC:APP1:Q1:" is 27 characters, so bytes 1–8 must parse
		// (after trim) to 27, the id fills bytes 9–35, and the data {1, 2, 3} starts at byte 36.
		assertEquals('=', p_frame[0]);
		int l_length = Integer.parseInt(new String(p_frame, 1, 8).trim());
		assertEquals(p_id, new String(p_frame, 9, l_length));
		assertArrayEquals(new byte[] { 1, 2, 3 }, java.util.Arrays.copyOfRange(p_frame, 9 + l_length, p_frame.length));
	}
}
