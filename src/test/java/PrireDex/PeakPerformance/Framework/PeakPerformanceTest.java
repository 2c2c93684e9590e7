package PrireDex.PeakPerformance.Framework;

import PrireDex.PeakPerformance.Connectivity.AbstractSystemConnectivity;
import PrireDex.PeakPerformance.TestDatabase;

import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvRvdTransport;
import com.tibco.tibrv.TibrvTransport;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The central framework started in-process the way its main does, from an H2 database: it becomes ACTIVE (DB/supervisor
 * clustering, MonitoringConnectivity, here without a status row), starts its TIB system connectivity and loads APP1;
 * a message on its connectivity runs APP1's workflow and is answered;
 * a system command sent on the bus reaches its dispatcher and the reply comes back to the sender (issue 7).
 */
class PeakPerformanceTest
{
	static final String FW01_M1 = "'SET1', 'FW01', 'M1', NULL";
	static String daemon;
	static int hostPort;
	@TempDir
	static Path dir;

	@BeforeAll
	static void start() throws Exception
	{
		try (ServerSocket l_socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				ServerSocket l_host = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			daemon = "tcp:" + l_socket.getLocalPort();
			hostPort = l_host.getLocalPort();
		}
		TestDatabase l_db = new TestDatabase("ppcentral");
		l_db.db.execute("INSERT INTO framework_mst_pp (rawid, framework_set_id, framework_id, member_id, server_ip) VALUES (1, 'SET1', 'FW01', 'M1', '127.0.0.1')");
		l_db.item(FW01_M1, "SYSTEM", "DEFAULT", "DAS=PP", "DAS.LOGGER=framework");
		l_db.item(FW01_M1, "SYSTEM", "CLUSTER", "TYPE=PrireDex.PeakPerformance.Framework.MonitoringConnectivity", "DAS=PP");
		l_db.item(FW01_M1, "SYSTEM", "PERFORMANCE", "MODE=OFF");
		l_db.item(FW01_M1, "LOGGERS", "DEFAULT", "NAME=framework", "DIRECTORY=" + dir);
		l_db.item(FW01_M1, "LOGGER", "framework", "DIRECTORY=" + dir);
		l_db.item(FW01_M1, "DAS", "PP", "TYPE_INFO=org.h2.Driver", "SERVICE_INFO=" + l_db.url, "USER=sa", "PASSWORD=");
		l_db.item(FW01_M1, "CONNECTIVITY", "HOST", "TYPE=APP1.LineConnectivity", "PORT=" + hostPort);
		l_db.item(FW01_M1, "APPLICATION", "APP1", "FACTORY_TYPE=APP1.App1Factory", "WORKFLOW_TYPE=CODE", "LOGGER=framework", "DAS=PP");
		l_db.item(FW01_M1, "FAILOVER", "MONITORING", "TYPE=ETC");
		l_db.item(FW01_M1, "FAILOVER", "SUPERVISOR", "PPMON_INTERVAL=10", "DB_DOWN_KILL=T", "MSG_DOWN_KILL=F");
		l_db.item(FW01_M1, "FAILOVER", "SERVER_CHANNEL", "BUS_TYPE=TIB", "SUBJECT=PP.SERVER", "DAEMON=" + daemon);

		Path l_xml = l_db.connectionFile(dir.resolve("central.xml"), "Framework");
		System.setProperty("CONFIG", l_xml.toString());
		System.setProperty("FID", "FW01");
		System.setProperty("MID", "M1");

		new PeakPerformance().start();
	}

	@Test
	void startsActiveWithItsSystemConnectivityAndApplication()
	{
		CentralFrameworkManager l_manager = CentralFrameworkManager.getInstance();
		assertEquals("ACTIVE", l_manager.getRole());
		assertEquals("FW01", l_manager.getFrameworkID());
		assertEquals(AbstractSystemConnectivity.RUNNING, l_manager.getSystemConnectivity().getStatus());
		assertEquals("STARTED", l_manager.getApplicationState("APP1", true));
	}

	@Test
	void messageOnAConnectivityRunsTheWorkflowAndIsAnswered() throws Exception
	{
		try (Socket l_socket = new Socket(InetAddress.getLoopbackAddress(), hostPort))
		{
			l_socket.setSoTimeout(10000);
			l_socket.getOutputStream().write("<service id=\"APP1\" target=\"EQP01\"><method id=\"HELLO\" reply=\"Y\"/></service>\n".getBytes(StandardCharsets.UTF_8));
			String l_reply = new BufferedReader(new InputStreamReader(l_socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
			assertEquals("<service id=\"APP1\" target=\"EQP01\"><method id=\"HELLO\" reply=\"Y\" result=\"OK\"/></service>", l_reply);
		}
	}

	@Test
	void systemCommandOnTheBusIsAnsweredOnlyByItsTargetFramework() throws Exception
	{
		TibrvTransport l_transport = new TibrvRvdTransport(null, null, daemon);
		String l_reply = request(l_transport, "FW01", 10);
		assertTrue(l_reply.contains("source=\"FW01\"") && l_reply.contains("<application name=\"APP1\"") && l_reply.contains("status=\"STARTED\""), l_reply);
		// a command for another framework on the same bus is not taken
		assertNull(request(l_transport, "FW02", 1));
		l_transport.destroy();
	}

	static String request(TibrvTransport p_transport, String p_tfid, double p_timeout) throws Exception
	{
		TibrvMsg l_msg = new TibrvMsg();
		l_msg.setSendSubject("PP.SERVER");
		l_msg.add("DATA", "<service id=\"@SYSTEM\" target=\"ACTIVE\" tfid=\"" + p_tfid + "\" source=\"TEST\"><method id=\"MAINTENANCEAPP\">"
				+ "<application name=\"APP1\" firstCommand=\"LIST\"/></method></service>");
		TibrvMsg l_reply = p_transport.sendRequest(l_msg, p_timeout);
		return l_reply == null ? null : (String) l_reply.get("DATA");
	}
}
