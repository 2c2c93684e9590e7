package PrireDex.PeakPerformance.Framework;

import PrireDex.PeakPerformance.TestDatabase;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The services a workflow of the central framework gets (issue 13): the DMI provider named by SYSTEM.DMI.PROVIDER.TYPE
 * and the library versions of the start, as the workflow SVC1.PeakPerformanceSVC1 reports them in its reply.
 */
class WorkflowServicesTest
{
	@TempDir
	static Path dir;

	@AfterAll
	static void deleteVersionReports()
	{
		TestDatabase.deleteVersionReports("FW01", "M1");
	}

	@Test
	void workflowReachesTheConfiguredProviderAndTheVersionInfo() throws Exception
	{
		int l_hostPort = TestDatabase.freePort();
		TestDatabase l_db = new TestDatabase("workflowservices");
		l_db.central(dir, "tcp:" + TestDatabase.freePort(), l_hostPort);
		l_db.item(TestDatabase.FW01_M1, "SYSTEM", "DMI", "PROVIDER.TYPE=PrireDex.PeakPerformance.Application.DefaultInterfaceProvider");
		l_db.item(TestDatabase.FW01_M1, "APPLICATION", "SVC1", "FACTORY_TYPE=APP1.App1Factory", "WORKFLOW_TYPE=CODE", "LOGGER=framework", "DAS=PP");
		new PeakPerformance().start();

		String l_reply = send(l_hostPort, "<service id=\"SVC1\" target=\"EQP01\"><method id=\"SERVICES\" reply=\"Y\"/></service>", 10);
		assertTrue(l_reply.contains("provider=\"PrireDex.PeakPerformance.Application.DefaultInterfaceProvider\""), l_reply);
		assertFalse(l_reply.contains("versions=\"null\""), l_reply);
	}

	/** Writes p_line to the line connectivity on p_port; its reply line, or an exception after p_timeout seconds. */
	static String send(int p_port, String p_line, int p_timeout) throws Exception
	{
		Socket l_socket = new Socket(InetAddress.getLoopbackAddress(), p_port);
		try
		{
			l_socket.setSoTimeout(p_timeout * 1000);
			l_socket.getOutputStream().write((p_line + "\n").getBytes(StandardCharsets.UTF_8));
			return new BufferedReader(new InputStreamReader(l_socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
		}
		finally
		{
			l_socket.close();
		}
	}
}
