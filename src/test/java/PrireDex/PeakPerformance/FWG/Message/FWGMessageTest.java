/*
 * Round-trips FWG messages. Each FWGMessage is built, turned into its single CRLF-ended frame and
 * parsed back with FWGMessageParser, checking that header fields and data survive. Damaged lines
 * are checked to come back flagged broken, or as null.
 */
package PrireDex.PeakPerformance.FWG.Message;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import PrireDex.PeakPerformance.FWG.Parser.FWGMessageParser;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class FWGMessageTest
{
	private final FWGMessageParser parser = new FWGMessageParser(null);

	// what FWGSocketHandler writes, and what the agent's readLine() gives back without CR LF
	private static String line(FWGMessage p_message)
	{
		// Exactly one frame ending in CRLF with no other CR or LF inside, so a reader taking one
		// line per message gets the whole message.
		List<String> l_frames = p_message.getSendMessage();
		assertEquals(1, l_frames.size());
		String l_frame = l_frames.get(0);
		assertTrue(l_frame.endsWith("\r\n"));
		String l_line = l_frame.substring(0, l_frame.length() - 2);
		assertFalse(l_line.contains("\r") || l_line.contains("\n"), l_line);
		return l_line;
	}

	@Test
	void builtMessagesParseBackFromTheirLine()
	{
		FWGMessage l_connect = new FWGMessage("", "CONNECTION", "REQUEST");
		l_connect.setSourceDest("SET.F1.M1", "F1", "M1", "AGENT");
		// The '<', '&' and '>' in the data must come back unchanged through the tagged frame.
		l_connect.setBuildedMessage("APPID=SET.F1.M1,EXEFILE=<run & stop>.sh");

		FWGReceiveMessage l_parsed = parser.parse(line(l_connect));
		assertFalse(l_parsed.isBroken(), l_parsed.toString());
		assertEquals("SET.F1.M1", l_parsed.getSid());
		assertEquals("CONNECTION", l_parsed.getCommand());
		assertEquals("REQUEST", l_parsed.getType());
		// An empty message type given at construction parses back as null.
		assertNull(l_parsed.getMessageType());
		assertEquals("APPID=SET.F1.M1,EXEFILE=<run & stop>.sh", l_parsed.getData());
		assertEquals(l_connect.getDate(), l_parsed.getTimeDate());

		FWGMessage l_state = new FWGMessage("WORKFLOW_REVOKE", "STATE", "INFO");
		Map<String, String> l_data = new LinkedHashMap<String, String>();
		l_data.put("appName", "APP1");
		l_data.put("modelName", "M\r\nX");
		// Entries come back joined as key=value, comma separated, in the map's insertion order.
		// The CR LF in modelName travels inside the line without splitting it, as line() checks.
		l_state.setDataAttribute(l_data);
		l_state.setSourceDest("SET.F1.M1", "F1", "M1", "AGENT");

		l_parsed = parser.parse(line(l_state));
		assertFalse(l_parsed.isBroken(), l_parsed.toString());
		assertEquals("WORKFLOW_REVOKE", l_parsed.getMessageType());
		assertEquals("appName=APP1,modelName=M\r\nX", l_parsed.getData());
	}

	@Test
	void malformedLinesAreBrokenOrDropped()
	{
		FWGMessage l_message = new FWGMessage("", "CFGUPDATE", "REQUEST");
		l_message.setSourceDest("SET.F1.M1", "F1", "M1", "AGENT");
		l_message.setBuildedMessage("OK");
		String l_line = line(l_message);

		// well-formed, bad INDEX
		FWGReceiveMessage l_parsed = parser.parse(l_line.replace("<INDEX>1</INDEX>", "<INDEX>x</INDEX>"));
		// The flag is set, yet command and data are still available for a reply.
		assertTrue(l_parsed.isBroken());
		assertEquals("CFGUPDATE", l_parsed.getCommand());
		assertEquals("OK", l_parsed.getData());

		// not well-formed: COMMAND and TYPE are still picked out
		l_parsed = parser.parse(l_line.substring(0, l_line.indexOf("</HEADER>")));
		assertTrue(l_parsed.isBroken());
		assertEquals("CFGUPDATE", l_parsed.getCommand());
		assertEquals("REQUEST", l_parsed.getType());
		assertEquals("SET.F1.M1", l_parsed.getSid());

		// no COMMAND: nothing to answer
		assertNull(parser.parse(l_line.replace("<COMMAND>CFGUPDATE</COMMAND>", "")));
	}
}
