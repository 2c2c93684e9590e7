/*
 * Exercises DAS2 against in-memory H2 databases in Oracle mode. One test binds typed values
 * through execute, then runs two named select jobs at once and reads each job's rows through next
 * and getRecord. The other checks that a source's pool hands out no more than its maximum of
 * connections and counts them. It also checks that close gives a connection back and that removing
 * the config shuts the source down.
 */
package PrireDex.PeakPerformance.DAS2.DBHandler;

import PrireDex.PeakPerformance.DAS2.DBConfig.DAS2Config;
import PrireDex.PeakPerformance.DAS2.DBConfig.DBInfoAttribute;
import PrireDex.PeakPerformance.DAS2.Util.QueryParameter;

import org.junit.jupiter.api.Test;

import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class DAS2Test
{
	/**
	 * Builds a config for a private in-memory H2 database named after p_name. DB_CLOSE_DELAY=-1
	 * keeps its data for the life of the JVM, so a table created in one call is still there for
	 * the next.
	 */
	static DBInfoAttribute source(String p_name, boolean p_default, int p_max)
	{
		DBInfoAttribute l_info = new DBInfoAttribute(p_name, "org.h2.Driver", "jdbc:h2:mem:" + p_name + ";MODE=Oracle;DB_CLOSE_DELAY=-1", "sa", "", p_default, null, null);
		l_info.setPoolMaxSize(p_max);
		l_info.setTimeOut(100);
		return l_info;
	}

	@Test
	void executeBindsTypedValuesAndEachJobReadsItsOwnRows() throws Exception
	{
		DAS2Config.addConfig(source("das2rows", true, 2));
		DAS2 l_das = new DAS2();
		// One SQL type per '?' of the insert, in column order, reused for every row including the
		// one that is null apart from its name.
		List<Integer> l_types = Arrays.asList(Types.VARCHAR, Types.NUMERIC, Types.DATE, Types.BLOB, Types.CLOB);
		Date l_at = new Date(1700000000000L);
		l_das.execute("DDL", "CREATE TABLE t (name VARCHAR2(10), qty NUMBER, at DATE, code BLOB, src CLOB)", List.of(), List.of());
		l_das.execute("INS", "INSERT INTO t VALUES (?, ?, ?, ?, ?)", Arrays.asList("a", 1, l_at, new byte[] {7, 8}, "source"), l_types);
		l_das.execute("INS", "INSERT INTO t VALUES (?, ?, ?, ?, ?)", Arrays.asList("b", null, null, null, null), l_types);
		l_das.execute("INS", "INSERT INTO t VALUES (?, ?, ?, ?, ?)", Arrays.asList("c", 3, null, null, null), l_types);

		QueryParameter l_all = new QueryParameter();
		l_all.put("name", "b");
		// Matches a (qty 1), b (by name) and c (qty 3), returned in that order.
		l_das.select("ALL", "SELECT name, qty, at, code, src FROM t WHERE qty IS NOT NULL OR name = ? ORDER BY name", l_all);
		// bound in insertion order; putting a name again keeps its place
		QueryParameter l_one = new QueryParameter();
		l_one.put("qty", 9);
		l_one.put("name", "c");
		l_one.put("qty", 3);
		l_das.select("ONE", "SELECT name FROM t WHERE qty = ? AND name = ?", l_one);

		// Interleaving next on ALL and ONE shows that each job keeps its own cursor. Column names
		// are looked up regardless of case, and getSubString counts from 1, so (1, 6) is the whole
		// "source".
		assertTrue(l_das.next("ALL"));
		DBRecord l_a = l_das.getRecord("ALL");
		assertEquals("a", l_a.getValue("NAME"));
		assertEquals(1, l_a.getInt("Qty"));
		assertEquals(l_at, l_a.getDate("at"));
		assertArrayEquals(new byte[] {7, 8}, l_a.getBlobValue("code"));
		assertEquals("source", l_a.getClobValue("src").getSubString(1, 6));
		assertTrue(l_das.next("ONE"));
		assertEquals("c", l_das.getRecord("ONE").getValue("name"));
		assertFalse(l_das.next("ONE"));
		assertTrue(l_das.next("ALL"));
		assertNull(l_das.getRecord("ALL").getValue("qty"));
		assertTrue(l_das.next("ALL"));
		assertEquals("c", l_das.getRecord("ALL").getValue("name"));
		assertFalse(l_das.next("ALL"));
		assertFalse(l_das.next("NEVER_SELECTED"));
		l_das.close();
	}

	@Test
	void poolGivesAtMostMaxConnectionsAndWaitsForOneToComeBack() throws Exception
	{
		// A pool of one connection: the first DAS2 takes it, so the second finds none and fails
		// with SQLException.
		DAS2Config.addConfig(source("das2pool", false, 1));
		DAS2 l_first = new DAS2("das2pool");
		assertEquals(1, DAS2.getCurrentPooledConnectionCount("das2pool"));
		assertEquals(0, DAS2.getCurrentAvailableConnectionCount("das2pool"));
		assertThrows(SQLException.class, () -> new DAS2("das2pool"));

		l_first.close();
		assertEquals(1, DAS2.getCurrentAvailableConnectionCount("das2pool"));
		DAS2 l_second = new DAS2("das2pool");
		assertNotNull(l_second.getDBTime());
		// Counters of the pool's one connection, read while l_second still holds it.
		HashMap<String, Long> l_info = DAS2.getConnectionMonitoringInfo("das2pool").values().iterator().next();
		assertEquals(2L, l_info.get("waitedTimeCnt"));
		assertEquals(1L, l_info.get("isInUse"));
		l_second.close();

		// Removing the config empties the pool, and after that the source cannot be opened at all.
		DAS2Config.removeConfig("das2pool");
		assertEquals(0, DAS2.getCurrentPooledConnectionCount("das2pool"));
		assertThrows(SQLException.class, () -> new DAS2("das2pool"));
	}
}
