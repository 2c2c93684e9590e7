package PrireDex.PeakPerformance.FWG.Connectivity;

import PrireDex.PeakPerformance.FWG.Message.FWGMessage;
import PrireDex.PeakPerformance.FWG.Message.FWGReceiveMessage;
import PrireDex.PeakPerformance.FWG.Parser.FWGMessageParser;
import PrireDex.PeakPerformance.TestDatabase;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The FWG link of the central framework (SYSTEM.FWG USE_YN Y) to an agent peer on a loopback port: after a
 * refused handshake the next modeling run connects and state events follow, as it does after a broken link; removing the SYSTEM.FWG item and
 * refreshing closes the link; CONTROL STOP ends the framework while the agent keeps its link open. The framework runs
 * from its main in a child process: it must find itself in ps -ef by its FID and MID, and CONTROL STOP ends it.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FWGLinkTest
{
	static TestDatabase db;
	static Agent agent;
	static Process framework;
	@TempDir
	static Path dir;

	@BeforeAll
	static void start() throws Exception
	{
		agent = new Agent();
		db = new TestDatabase(dir.resolve("pp"));
		framework = start(db, dir, "FWGLINK", agent, 1);
	}

	@AfterAll
	static void stop() throws Exception
	{
		framework.destroyForcibly().waitFor();
		agent.server.close();
	}

	@Test
	@Order(1)
	void afterARefusedHandshakeTheNextModelingRunConnects() throws Exception
	{
		// the agent refuses and keeps that link open: the framework closes it and connects again
		assertEquals("SET1.FWGLINK.M1", agent.accept("FAIL").getSid());
		assertNull(agent.read("NONE"));
		agent.accept("OK");
		FWGReceiveMessage l_state = agent.read("STATE");
		assertTrue(l_state.getMessageType().startsWith("FRAMEWORK_START") && "INFO".equals(l_state.getType()), l_state.toString());
		assertEquals("SET1.FWGLINK.M1", l_state.getSid());
	}

	@Test
	@Order(2)
	void aLinkBrokenUnderTheReceiverIsConnectedAgain() throws Exception
	{
		// the agent resets the link: the framework's read fails, and its next modeling run connects again
		agent.link.setSoLinger(true, 0);
		agent.link.close();
		assertEquals("SET1.FWGLINK.M1", agent.accept("OK").getSid());
		// its heartbeat on the new link: the handshake is over
		assertNotNull(agent.read("PING"));
	}

	@Test
	@Order(3)
	void removedFwgItemRefreshedClosesTheLink() throws Exception
	{
		db.db.execute("DELETE FROM config_mst_pp WHERE item_type = 'SYSTEM' AND item_name = 'FWG'");
		FutureTask<String> l_reply = new FutureTask<String>(new Callable<String>()
		{
			public String call() throws Exception
			{
				return TestDatabase.request(db.daemon, "PP.SERVER", "<service id=\"@SYSTEM\" target=\"ACTIVE\" tfid=\"FWGLINK\" tmid=\"M1\" source=\"TEST\">"
						+ "<method id=\"REFRESHCONFIG\"><data fwg=\"true\"/></method></service>", 30);
			}
		});
		new Thread(l_reply).start();
		assertNotNull(agent.read("DISCONNECTION"));
		agent.send("DISCONNECTION", "RESPONSE", "OK");
		// the agent keeps its link open: the framework closes it
		assertNull(agent.read("NONE"));
		assertNotNull(l_reply.get(40, TimeUnit.SECONDS));
		String l_log = TestDatabase.waitForLog(dir, "framework", "FWGManager refresh complete.", 10);
		assertTrue(l_log.contains("FWGManager refresh complete.") && !l_log.contains("FWGManager refresh failed"), l_log);
	}

	@Test
	void controlStopEndsTheFrameworkWithTheLinkLeftOpen(@TempDir Path p_dir) throws Exception
	{
		Agent l_agent = new Agent();
		TestDatabase l_db = new TestDatabase(p_dir.resolve("pp"));
		Process l_framework = start(l_db, p_dir, "FWGSTOP", l_agent, 60);
		try
		{
			l_agent.accept("OK");
			l_agent.send("CONTROL", "REQUEST", "CTRLID=SET1.FWGSTOP.M1,CTRL=STOP");
			assertEquals("OK", l_agent.read("CONTROL").getData());
			assertNotNull(l_agent.read("DISCONNECTION"));
			l_agent.send("DISCONNECTION", "RESPONSE", "OK");
			assertTrue(l_framework.waitFor(60, TimeUnit.SECONDS), "the framework did not end");
			ResultSet l_status = l_db.db.executeQuery("SELECT status FROM framework_mst_status_pp");
			assertTrue(l_status.next());
			assertEquals("DOWN", l_status.getString(1));
		}
		finally
		{
			l_framework.destroyForcibly().waitFor();
			l_agent.server.close();
		}
	}

	/**
	 * Starts the central framework p_fid/M1 (TestDatabase.central's items in p_db, its status DOWN) with the SYSTEM.FWG
	 * item (USE_YN Y, its modeling interval in seconds) and p_agent as its agent, as the README starts it, in a child
	 * process working in p_dir (TestDatabase.startCentral).
	 */
	static Process start(TestDatabase p_db, Path p_dir, String p_fid, Agent p_agent, int p_modelingInterval) throws Exception
	{
		p_db.central(p_dir);
		p_db.item(TestDatabase.FW01_M1, "SYSTEM", "FWG", "USE_YN=Y", "MODELING_INTERVAL=" + p_modelingInterval);
		p_db.db.execute("UPDATE framework_mst_pp SET shell_path = '" + Path.of("examples/startPP.sh").toAbsolutePath()
				+ "', priority = 1, supervisor_start_yn = 'N', failover_yn = 'N'");
		p_db.db.execute("INSERT INTO framework_mst_status_pp (framework_id, member_id, status) VALUES ('FW01', 'M1', 'DOWN')");
		p_db.db.execute("INSERT INTO fwg_modeling_mst_pp VALUES ('FW01', 'M1', 'AGENT1', '127.0.0.1', " + p_agent.server.getLocalPort() + ")");
		// its own FID: a PP ends when it is not the only one with its FID and MID on this machine
		for (String l_table : new String[] { "config_mst_pp", "framework_mst_pp", "framework_mst_status_pp", "fwg_modeling_mst_pp" })
		{
			p_db.db.execute("UPDATE " + l_table + " SET framework_id = '" + p_fid + "'");
		}
		return TestDatabase.startCentral(p_dir, p_fid, "M1");
	}

	/** An FWG agent on a loopback port: one link at a time, each message a line as FWG/Message builds and parses it. */
	static class Agent
	{
		final ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		Socket link;
		BufferedReader input;

		Agent() throws Exception
		{
			server.setSoTimeout(30000);
		}

		/** Takes the next link and answers its CONNECTION request with p_data; the request. */
		FWGReceiveMessage accept(String p_data) throws Exception
		{
			link = server.accept();
			link.setSoTimeout(30000);
			input = new BufferedReader(new InputStreamReader(link.getInputStream(), StandardCharsets.UTF_8));
			FWGReceiveMessage l_request = read("CONNECTION");
			send("CONNECTION", "RESPONSE", p_data);
			return l_request;
		}

		/** The next message of p_command on the link within 30 seconds, passing others (PING, STATE ...); null once the framework closes it. */
		FWGReceiveMessage read(String p_command) throws Exception
		{
			long l_end = System.currentTimeMillis() + 30000;
			String l_line;
			while ((l_line = input.readLine()) != null)
			{
				FWGReceiveMessage l_message = new FWGMessageParser(null).parse(l_line);
				if (p_command.equals(l_message.getCommand()))
					return l_message;
				assertTrue(System.currentTimeMillis() < l_end, "no " + p_command + " within 30 seconds");
			}
			return null;
		}

		void send(String p_command, String p_type, String p_data) throws Exception
		{
			FWGMessage l_message = new FWGMessage("", p_command, p_type);
			l_message.setSourceDest("AGENT1", null, null, "AGENT1");
			l_message.setBuildedMessage(p_data);
			link.getOutputStream().write(l_message.getSendMessage().get(0).getBytes(StandardCharsets.UTF_8));
		}
	}
}
