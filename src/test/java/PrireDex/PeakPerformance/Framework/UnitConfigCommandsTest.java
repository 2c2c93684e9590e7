package PrireDex.PeakPerformance.Framework;

import PrireDex.PeakPerformance.TestDatabase;
import PrireDex.PeakPerformance.Utility.Logger.LogExecuter;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The unit framework started as its main does, with examples/unit.xml (logs in a temp dir) and APP1's host
 * connectivity, on which the config commands come: the config file is checked out, checked in and applied.
 */
class UnitConfigCommandsTest
{
	@TempDir
	Path dir;
	/**
	 * A field, so that system() sends on the port this test opened.
	 */
	int port;

	@Test
	void checkedOutConfigIsLockedAndTheCheckedInConfigIsApplied() throws Exception
	{
		port = TestDatabase.freePort();
		Path l_config = dir.resolve("unit.xml");
		// The "target/ paths move into the temp dir. A HOST connectivity on the free port goes in
		// before Applications.
		String l_xml = Files.readString(Path.of("examples/unit.xml")).replace("\"target/", "\"" + dir + "/").replace("<Applications>",
				"<Connectivities><Connectivity name=\"HOST\" type=\"APP1.LineConnectivity\"><Socket PORT=\"" + port + "\"/></Connectivity></Connectivities><Applications>");
		Files.writeString(l_config, l_xml);
		TestDatabase.properties(l_config, "UNITCONFIG");
		new UnitPeakPerformance().start();

		assertFalse(system("CHECKOUTCONFIG", "ANNA", "").contains("error="));
		assertTrue(Files.readString(l_config).contains("###CHECKOUT INFORMATION;ANNA;"));
		// While ANNA holds the checkout, another user's checkout is refused.
		assertTrue(system("CHECKOUTCONFIG", "BEN", "").contains("error=\"Already checked-out by : ANNA\""));

		// the checked-in config (APP1's logger in TRACE mode) is in effect after APPLYCONFIG
		assertEquals(20, LogExecuter.getInstance().getMode("APP1"));
		// Drops what comes before the root element. The logger mode DEBUG reads back as 20 and
		// TRACE as 40.
		String l_checkedIn = l_xml.substring(l_xml.indexOf("<PeakPerformance>")).replace("<Logger name=\"APP1\" mode=\"DEBUG\"/>", "<Logger name=\"APP1\" mode=\"TRACE\"/>");
		// Newlines become spaces, so the whole request is one line.
		assertFalse(system("CHECKINCONFIG", "ANNA", "<configuration><![CDATA[" + l_checkedIn.replace('\n', ' ') + "]]></configuration>").contains("error="));
		assertFalse(Files.readString(l_config).contains("###CHECKOUT"));
		assertFalse(system("APPLYCONFIG", "ANNA", "").contains("error="));
		assertEquals(40, LogExecuter.getInstance().getMode("APP1"));
	}

	/** Sends the system command p_method of the user p_user (with p_content) on the host connectivity; the reply. */
	String system(String p_method, String p_user, String p_content) throws Exception
	{
		String l_reply = TestDatabase.exchange(port, "<service id=\"@SYSTEM\" target=\"ACTIVE\" source=\"TEST\"><method id=\"" + p_method + "\"><report time=\"\"><user id=\""
				+ p_user + "\"/></report>" + p_content + "</method></service>");
		// A missing reply fails and names the command.
		assertNotNull(l_reply, p_method);
		return l_reply;
	}
}
