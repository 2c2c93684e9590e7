package PrireDex.PeakPerformance;

import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvRvdTransport;
import com.tibco.tibrv.TibrvTransport;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

/**
 * A test database: H2 in memory, Oracle mode, with the schema; the config items a test adds; and its connection file
 * (the -DCONFIG file of the central framework, the debug runner and the supervisor). Also the few things the tests of
 * the programs share: the central framework FW01/M1's items, its start in a child process, a free port, a line to a
 * line connectivity, a request on the bus, the logs, the version reports a start leaves.
 */
public class TestDatabase
{
	/**
	 * Scope of the central framework's items: set SET1, framework FW01, member M1, no supervisor.
	 */
	public static final String FW01_M1 = "'SET1', 'FW01', 'M1', NULL";
	public final String url;
	public final Statement db;
	/** The relay of the central framework's system connectivity (tcp:&lt;port&gt;) and the port of APP1's host connectivity, as central picks them. */
	public String daemon;
	public int hostPort;
	private int rawid = 0;
	/**
	 * Static and read only under the lock of freePort, so no two databases or tests in one JVM get
	 * the same port.
	 */
	private static final Set<Integer> givenPorts = new HashSet<Integer>();

	public TestDatabase(String p_name) throws Exception
	{
		// DB_CLOSE_DELAY=-1 keeps the in-memory database while the JVM runs, so code under test
		// that connects by url later still sees the rows written here.
		url = "jdbc:h2:mem:" + p_name + ";MODE=Oracle;DB_CLOSE_DELAY=-1";
		db = DriverManager.getConnection(url, "sa", "").createStatement();
		db.execute("RUNSCRIPT FROM 'classpath:/PrireDex/PeakPerformance/DatabaseSupport/schema.sql'");
	}

	/** The same in the H2 file p_file, which a framework started in a child process opens too. */
	public TestDatabase(Path p_file) throws Exception
	{
		// AUTO_SERVER=TRUE lets a second process open the same file; H2 serves it from the process
		// that opened it first.
		url = "jdbc:h2:file:" + p_file + ";MODE=Oracle;AUTO_SERVER=TRUE";
		db = DriverManager.getConnection(url, "sa", "").createStatement();
		db.execute("RUNSCRIPT FROM 'classpath:/PrireDex/PeakPerformance/DatabaseSupport/schema.sql'");
	}

	/** One config item of p_scope (framework_set_id, framework_id, member_id, supervisor_rawid, as SQL) with its name=value properties. */
	public void item(String p_scope, String p_type, String p_name, String... p_properties) throws Exception
	{
		// Pre-increment: the first item gets rawid 1, and its properties below reuse the same
		// rawid to join it.
		db.execute("INSERT INTO config_mst_pp VALUES (" + ++rawid + ", " + p_scope + ", '" + p_type + "', '" + p_name + "')");
		for (String l_property : p_properties)
		{
			// Limit 2 splits at the first '=' only: "SERVICE_INFO=jdbc:h2:mem:x;MODE=Oracle" keeps
			// its value whole, and "PASSWORD=" gives the value "". A property without '=' throws.
			String[] l_pair = l_property.split("=", 2);
			db.execute("INSERT INTO config_property_mst_pp VALUES (" + rawid + ", '" + l_pair[0] + "', '" + l_pair[1] + "')");
		}
	}

	/** Writes this database's connection file, &lt;p_root&gt;&lt;DataAccessService .../&gt;&lt;/p_root&gt;, to p_file. */
	public Path connectionFile(Path p_file, String p_root) throws Exception
	{
		return Files.writeString(p_file, "<" + p_root + "><DataAccessService typeInfo=\"org.h2.Driver\" serviceInfo=\"" + url
				+ "\" user=\"sa\" password=\"\" queryType=\"ORACLE\"/></" + p_root + ">");
	}

	/**
	 * The central framework FW01/M1 with APP1 (logs in p_dir, the system connectivity on TIB subject PP.SERVER over the
	 * relay daemon, APP1's host connectivity on hostPort, both on free ports), its connection file and the -D properties
	 * its main reads (see properties). A test adds its own items, then starts it with new PeakPerformance().start().
	 */
	public void central(Path p_dir) throws Exception
	{
		// Two calls to freePort, so the relay and the host connectivity never share a port.
		daemon = "tcp:" + freePort();
		hostPort = freePort();
		db.execute("INSERT INTO framework_mst_pp (rawid, framework_set_id, framework_id, member_id, server_ip) VALUES (1, 'SET1', 'FW01', 'M1', '127.0.0.1')");
		item(FW01_M1, "SYSTEM", "DEFAULT", "DAS=PP", "DAS.LOGGER=framework");
		item(FW01_M1, "SYSTEM", "CLUSTER", "TYPE=PrireDex.PeakPerformance.Framework.MonitoringConnectivity", "DAS=PP");
		item(FW01_M1, "SYSTEM", "PERFORMANCE", "MODE=OFF");
		item(FW01_M1, "LOGGERS", "DEFAULT", "NAME=framework", "DIRECTORY=" + p_dir);
		item(FW01_M1, "LOGGER", "framework", "DIRECTORY=" + p_dir);
		item(FW01_M1, "DAS", "PP", "TYPE_INFO=org.h2.Driver", "SERVICE_INFO=" + url, "USER=sa", "PASSWORD=");
		item(FW01_M1, "CONNECTIVITY", "HOST", "TYPE=APP1.LineConnectivity", "PORT=" + hostPort);
		item(FW01_M1, "APPLICATION", "APP1", "FACTORY_TYPE=APP1.App1Factory", "WORKFLOW_TYPE=CODE", "LOGGER=framework", "DAS=PP");
		item(FW01_M1, "FAILOVER", "MONITORING", "TYPE=ETC");
		item(FW01_M1, "FAILOVER", "SUPERVISOR", "PPMON_INTERVAL=10", "DB_DOWN_KILL=T", "MSG_DOWN_KILL=F");
		item(FW01_M1, "FAILOVER", "SERVER_CHANNEL", "BUS_TYPE=TIB", "SUBJECT=PP.SERVER", "DAEMON=" + daemon);

		// The file is central.xml, the name startCentral passes to the child process.
		properties(connectionFile(p_dir.resolve("central.xml"), "Framework"), "FW01");
	}

	/** The -D properties the unit framework's main reads, for p_fid/M1 with a copy of examples/unit.xml whose paths are moved into p_dir. */
	public static void unit(Path p_dir, String p_fid) throws Exception
	{
		Path l_config = p_dir.resolve("unit.xml");
		// Only paths quoted as "target/..." are moved into p_dir; other paths stay as written.
		Files.writeString(l_config, Files.readString(Path.of("examples/unit.xml")).replace("\"target/", "\"" + p_dir + "/"));
		properties(l_config, p_fid);
	}

	/**
	 * The -D properties a framework's main reads: CONFIG p_config, FID p_fid, MID M1. The version reports that its start
	 * leaves are deleted when this JVM ends (each test class runs in its own).
	 */
	public static void properties(Path p_config, final String p_fid)
	{
		System.setProperty("CONFIG", p_config.toString());
		System.setProperty("FID", p_fid);
		System.setProperty("MID", "M1");
		// Each call registers another hook; p_fid is captured, so later calls do not change which
		// reports a hook deletes.
		Runtime.getRuntime().addShutdownHook(new Thread()
		{
			public void run()
			{
				deleteVersionReports(p_fid, "M1");
			}
		});
	}

	/**
	 * The central framework p_fid/p_mid started as the README starts it, in a child process working in p_dir with the
	 * connection file p_dir/central.xml; its console goes to p_dir/&lt;p_mid&gt;.log.
	 */
	public static Process startCentral(Path p_dir, String p_fid, String p_mid) throws Exception
	{
		// The child uses this JVM's java binary and class path, so it runs the same classes as the
		// test.
		ProcessBuilder l_builder = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), "-DCONFIG=" + p_dir.resolve("central.xml"), "-DFID=" + p_fid, "-DMID=" + p_mid, "-Dx=y",
				"PrireDex.PeakPerformance.Framework.PeakPerformance");
		l_builder.directory(p_dir.toFile());
		// stderr is merged into the same file, so waitForLog with prefix p_mid sees both streams.
		l_builder.redirectErrorStream(true);
		l_builder.redirectOutput(p_dir.resolve(p_mid + ".log").toFile());
		return l_builder.start();
	}

	/** A loopback port that nothing listens on now and that this JVM has not handed out before (the system may give one twice in a row). */
	public static synchronized int freePort() throws Exception
	{
		while (true)
		{
			// Port 0 lets the system pick; the socket is closed before returning so the caller can
			// bind it, and something else may take the port in between.
			ServerSocket l_socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
			try
			{
				// A port already handed out is refused and the loop asks again.
				if (givenPorts.add(l_socket.getLocalPort()))
					return l_socket.getLocalPort();
			}
			finally
			{
				l_socket.close();
			}
		}
	}

	/** Writes p_line to the loopback port p_port (a line connectivity such as APP1.LineConnectivity); the line that comes back. */
	public static String exchange(int p_port, String p_line) throws Exception
	{
		Socket l_socket = new Socket(InetAddress.getLoopbackAddress(), p_port);
		try
		{
			// A read timeout of 20 s makes readLine throw instead of blocking forever; it returns
			// null if the peer closes without a line.
			l_socket.setSoTimeout(20000);
			l_socket.getOutputStream().write((p_line + "\n").getBytes(StandardCharsets.UTF_8));
			return new BufferedReader(new InputStreamReader(l_socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
		}
		finally
		{
			l_socket.close();
		}
	}

	/** Writes p_line to the loopback port p_port (a line connectivity) and closes the link, without waiting for an answer. */
	public static void send(int p_port, String p_line) throws Exception
	{
		Socket l_socket = new Socket(InetAddress.getLoopbackAddress(), p_port);
		try
		{
			l_socket.getOutputStream().write((p_line + "\n").getBytes(StandardCharsets.UTF_8));
		}
		finally
		{
			l_socket.close();
		}
	}

	/** Sends p_data (field DATA) as a request on p_subject over the relay p_daemon; the reply's DATA, or null after p_timeout seconds. */
	public static String request(String p_daemon, String p_subject, String p_data, double p_timeout) throws Exception
	{
		TibrvTransport l_transport = new TibrvRvdTransport(null, null, p_daemon);
		try
		{
			TibrvMsg l_msg = new TibrvMsg();
			l_msg.setSendSubject(p_subject);
			l_msg.add("DATA", p_data);
			// sendRequest gives null when no reply comes within p_timeout seconds.
			TibrvMsg l_reply = l_transport.sendRequest(l_msg, p_timeout);
			return l_reply == null ? null : (String) l_reply.get("DATA");
		}
		finally
		{
			l_transport.destroy();
		}
	}

	/** The text of the logs in p_dir whose names start with p_prefix, once it contains p_text or after p_seconds. */
	public static String waitForLog(Path p_dir, String p_prefix, String p_text, int p_seconds) throws Exception
	{
		String l_log = "";
		// p_seconds × 10 + 1 polls 100 ms apart; each pass rereads every matching file, so the
		// result is the full text. It is returned even if p_text never appeared.
		for (int i = 0; i <= p_seconds * 10; i++)
		{
			l_log = "";
			// listFiles gives null when p_dir does not exist.
			File[] l_files = p_dir.toFile().listFiles();
			for (File l_file : l_files == null ? new File[0] : l_files)
			{
				if (l_file.getName().startsWith(p_prefix) && l_file.getName().endsWith(".log"))
					l_log += Files.readString(l_file.toPath());
			}
			if (l_log.contains(p_text))
				break;
			Thread.sleep(100);
		}
		return l_log;
	}

	/** Deletes the library version reports that a start of p_fid/p_mid leaves in verInfo/ of the working directory. */
	public static void deleteVersionReports(String p_fid, String p_mid)
	{
		File[] l_reports = new File("verInfo").listFiles();
		for (File l_report : l_reports == null ? new File[0] : l_reports)
		{
			if (l_report.getName().startsWith("run_" + p_fid + "_" + p_mid + "_"))
				l_report.delete();
		}
		// Deleting a directory succeeds only when it is empty, so reports of other frameworks keep
		// verInfo in place.
		new File("verInfo").delete();
	}
}
