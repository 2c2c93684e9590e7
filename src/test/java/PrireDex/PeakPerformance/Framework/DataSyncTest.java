/*
 * Runs one central framework inside the test JVM against its own H2 database, while the test plays
 * its ACTIVE peer on the bus. A listener on a private queue, dispatched by a daemon thread,
 * watches PP.SERVER for the STANDBY's data-sync request and answers it with a serialized string.
 * The host exchange then blocks until the workflow replies with that string.
 */
package PrireDex.PeakPerformance.Framework;

import PrireDex.PeakPerformance.SystemMessage.API.RequestSync;
import PrireDex.PeakPerformance.TestDatabase;
import PrireDex.PeakPerformance.Utility.StringHandler;

import com.tibco.tibrv.TibrvListener;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgCallback;
import com.tibco.tibrv.TibrvQueue;
import com.tibco.tibrv.TibrvRvdTransport;
import com.tibco.tibrv.TibrvTransport;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Data sync in clustering mode APP: the central framework FW01/M1 starts as the STANDBY of M2; its
 * application SVC1 (USE_APPLICATION_CACHE, STANDBY_MODE) asks the ACTIVE for its data, and the answer that the test
 * sends on the bus as M2 reaches the waiting workflow, which replies with it.
 */
class DataSyncTest
{
	@TempDir
	static Path dir;

	/** SYSTEM.CLUSTER.PID_INFO: the test's own process is the PP's process. */
	public static class ProcessInfo implements IProcessInfo
	{
		/**
		 * Returns this JVM's pid whatever framework and member are asked, since the framework runs
		 * in-process.
		 */
		public String getProcessID(String p_frameworkID, String p_memberID)
		{
			return String.valueOf(ProcessHandle.current().pid());
		}
	}

	@Test
	void standbyRequestDataSyncReturnsTheActivesAnswer() throws Exception
	{
		TestDatabase l_db = new TestDatabase("datasync");
		l_db.central(dir);
		// M1 gets priority 1 and M2 priority 2. With M1 DOWN and M2 ACTIVE with a current act time
		// in framework_mst_status_pp, M1 starts as STANDBY, as asserted below.
		l_db.db.execute("UPDATE framework_mst_pp SET priority = 1, failover_yn = 'N'");
		l_db.db.execute("INSERT INTO framework_mst_pp VALUES (2, 'SET1', 'FW01', 'M2', '127.0.0.1', NULL, 2, 'N', 'N', NULL)");
		l_db.db.execute("INSERT INTO framework_mst_status_pp VALUES ('FW01', 'M1', NULL, 'DOWN', NULL, NULL)");
		l_db.db.execute("INSERT INTO framework_mst_status_pp VALUES ('FW01', 'M2', '1', 'ACTIVE', SYSDATE, NULL)");
		l_db.item(TestDatabase.FW01_M1, "SYSTEM", "CLUSTER", "MODE=APP", "PID_INFO=" + ProcessInfo.class.getName());
		l_db.item(TestDatabase.FW01_M1, "APPLICATION", "SVC1", "FACTORY_TYPE=APP1.App1Factory", "WORKFLOW_TYPE=CODE", "LOGGER=framework",
				"DAS=PP", "USE_APPLICATION_CACHE=Y", "STANDBY_MODE=Y");

		// M2, the ACTIVE: answers the STANDBY's request as its application SVC1 would, with its serialized data
		final TibrvTransport l_transport = new TibrvRvdTransport(null, null, l_db.daemon);
		// A private queue, so this listener runs only on the dispatcher thread started below,
		// apart from whatever dispatches the default queue.
		final TibrvQueue l_queue = new TibrvQueue();
		new TibrvListener(l_queue, new TibrvMsgCallback()
		{
			public void onMsg(TibrvListener p_listener, TibrvMsg p_msg)
			{
				try
				{
					String l_request = (String) p_msg.get("DATA");
					// Only M1's REQUESTDATASYNC for queue EQP01 is answered. Every other message
					// on PP.SERVER is ignored, including this test's own reply, whose header names
					// M2.
					if (l_request.contains("MEMBER_ID=\"M1\"") && l_request.contains("REQUESTDATASYNC") && l_request.contains("queueId=\"EQP01\""))
					{
						ByteArrayOutputStream l_bytes = new ByteArrayOutputStream();
						ObjectOutputStream l_stream = new ObjectOutputStream(l_bytes);
						l_stream.writeObject("data of M2");
						l_stream.close();
						RequestSync l_reply = new RequestSync("REPLYDATASYNC");
						l_reply.setTarget("STANDBY");
						l_reply.setApplicationName("SVC1");
						l_reply.setQueueID("EQP01");
						// The sync data is the hex text of the serialized bytes after the fixed
						// prefix "31". The framework turns it back into the string that the host
						// reply below carries.
						l_reply.setSyncData("31" + StringHandler.toHexString(l_bytes.toByteArray()));
						TibrvMsg l_msg = new TibrvMsg();
						l_msg.setSendSubject("PP.SERVER");
						// The SWITCHOVER header names M2 of FW01 as the sender, matching the
						// member the database shows ACTIVE.
						l_msg.add("DATA", "<header title=\"SWITCHOVER\" FRAMEWORK_ID=\"FW01\" MEMBER_ID=\"M2\">" + l_reply.ToString() + "</header>");
						l_transport.send(l_msg);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}, l_transport, "PP.SERVER", null);
		// Loops in dispatch until an exception ends it. As a daemon thread it does not keep the
		// JVM alive after the test.
		Thread l_dispatcher = new Thread()
		{
			public void run()
			{
				try
				{
					while (true)
						l_queue.dispatch();
				}
				catch (Exception e)
				{
				}
			}
		};
		l_dispatcher.setDaemon(true);
		l_dispatcher.start();
		try
		{
			// Started only after the listener and its dispatcher are in place, so the sync request
			// raised while handling SVC1's message finds an answer.
			new PeakPerformance().start();
			assertEquals("STANDBY", CentralFrameworkManager.getInstance().getRole());

			String l_reply = TestDatabase.exchange(l_db.hostPort, "<service id=\"SVC1\" target=\"EQP01\"><method id=\"SYNC\" reply=\"Y\"/></service>");
			assertEquals("<service id=\"SVC1\" target=\"EQP01\"><method id=\"SYNC\" sync=\"data of M2\"/></service>", l_reply);
		}
		finally
		{
			// Destroying the transport in finally closes the bus connection even when an assertion
			// fails.
			l_transport.destroy();
		}
	}
}
