package PrireDex.PeakPerformance;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.sql.Statement;

/**
 * A test database: H2 in memory, Oracle mode, with the schema; the config items a test adds; and its connection file
 * (the -DCONFIG file of the central framework, the debug runner and the supervisor).
 */
public class TestDatabase
{
	public final String url;
	public final Statement db;
	private int rawid = 0;

	public TestDatabase(String p_name) throws Exception
	{
		url = "jdbc:h2:mem:" + p_name + ";MODE=Oracle;DB_CLOSE_DELAY=-1";
		db = DriverManager.getConnection(url, "sa", "").createStatement();
		db.execute("RUNSCRIPT FROM 'classpath:/PrireDex/PeakPerformance/DatabaseSupport/schema.sql'");
	}

	/** One config item of p_scope (framework_set_id, framework_id, member_id, supervisor_rawid, as SQL) with its name=value properties. */
	public void item(String p_scope, String p_type, String p_name, String... p_properties) throws Exception
	{
		db.execute("INSERT INTO config_mst_pp VALUES (" + ++rawid + ", " + p_scope + ", '" + p_type + "', '" + p_name + "')");
		for (String l_property : p_properties)
		{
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
}
