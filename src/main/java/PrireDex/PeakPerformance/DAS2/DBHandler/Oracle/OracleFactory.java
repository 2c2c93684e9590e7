package PrireDex.PeakPerformance.DAS2.DBHandler.Oracle;

import PrireDex.PeakPerformance.DAS2.DBConfig.DBInfoAttribute;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedList;

/**
 * The connection factory of a data source (the default factoryType): plain JDBC connections from the driver
 * class (typeInfo) and URL (serviceInfo), kept in a pool of at most poolMaxSize; a caller waits up to timeOut ms
 * (0: as long as it takes) for a free one. With preOpenConnection, poolMinSize connections are opened at once.
 * Other factories named by factoryType extend this class.
 */
public class OracleFactory
{
	private DBInfoAttribute info = null;
	private final LinkedList<Connection> idle = new LinkedList<Connection>();
	// per connection: createdTime, waitedTimeMax/Cnt/Tot (ms callers waited for it), isInUse (1/0), lastUseTime
	private final IdentityHashMap<Connection, HashMap<String, Long>> created = new IdentityHashMap<Connection, HashMap<String, Long>>();
	private boolean closed = false;

	public void initialize(DBInfoAttribute p_info) throws Exception
	{
		info = p_info;
		if (info.getDriver() != null && !info.getDriver().equals(""))
		{
			Class.forName(info.getDriver());
		}
		// Pre-opened connections are counted in created, so they count against poolMaxSize.
		for (int i = 0; info.isPreOpenConnection() && i < info.getPoolMinSize(); i++)
		{
			idle.add(open());
		}
	}

	public DBInfoAttribute getInfo()
	{
		return info;
	}

	/**
	 * Subclasses override this to open connections another way; open() records the statistics for
	 * whatever it returns.
	 */
	protected Connection createConnection() throws SQLException
	{
		return DriverManager.getConnection(info.getUrl(), info.getUser(), info.getPassword());
	}

	private Connection open() throws SQLException
	{
		Connection l_connection = createConnection();
		HashMap<String, Long> l_stat = new HashMap<String, Long>();
		long l_now = System.currentTimeMillis();
		l_stat.put("createdTime", l_now);
		l_stat.put("waitedTimeMax", 0L);
		l_stat.put("waitedTimeCnt", 0L);
		l_stat.put("waitedTimeTot", 0L);
		l_stat.put("isInUse", 0L);
		l_stat.put("lastUseTime", l_now);
		created.put(l_connection, l_stat);
		return l_connection;
	}

	public synchronized Connection getConnection() throws SQLException, InterruptedException
	{
		long l_start = System.currentTimeMillis();
		// Rechecked after every wake-up: notifyAll wakes all waiters, and another one may already
		// have taken the freed connection.
		while (idle.isEmpty() && created.size() >= info.getPoolMaxSize())
		{
			// Time left of the caller's budget, e.g. timeOut 5000 with 3200 ms already waited
			// gives wait(1800); timeOut 0 or less gives wait(0), which waits until notified.
			long l_left = info.getTimeOut() <= 0 ? 0 : l_start + info.getTimeOut() - System.currentTimeMillis();
			// A closed factory fails its waiting callers instead of leaving them blocked.
			if (closed || (info.getTimeOut() > 0 && l_left <= 0))
			{
				throw new SQLException("DAS2 [" + info.getName() + "]: no free connection (" + created.size() + " in use)");
			}
			wait(l_left);
		}
		Connection l_connection = idle.isEmpty() ? open() : idle.removeFirst();
		HashMap<String, Long> l_stat = created.get(l_connection);
		long l_now = System.currentTimeMillis();
		// Waited time covers both blocking for a connection and opening a new one, e.g. 40 ms
		// blocked plus 60 ms connecting records 100.
		long l_waited = l_now - l_start;
		l_stat.put("waitedTimeMax", Math.max(l_waited, l_stat.get("waitedTimeMax")));
		l_stat.put("waitedTimeCnt", l_stat.get("waitedTimeCnt") + 1);
		l_stat.put("waitedTimeTot", l_stat.get("waitedTimeTot") + l_waited);
		l_stat.put("isInUse", 1L);
		l_stat.put("lastUseTime", l_now);
		return l_connection;
	}

	public synchronized void release(Connection p_connection)
	{
		// Connections this pool did not open, or has already dropped, are ignored.
		HashMap<String, Long> l_stat = created.get(p_connection);
		if (l_stat == null)
		{
			return;
		}
		l_stat.put("isInUse", 0L);
		l_stat.put("lastUseTime", System.currentTimeMillis());
		if (closed)
		{
			created.remove(p_connection);
			closeQuietly(p_connection);
		}
		else
		{
			// addFirst with removeFirst reuses the most recently returned connection first.
			idle.addFirst(p_connection);
		}
		notifyAll();
	}

	/** Closes the idle connections; those in use are closed when they come back. */
	public synchronized void close()
	{
		// Set before the idle connections are closed, so connections released afterwards are
		// closed rather than pooled.
		closed = true;
		for (Connection l_connection : idle)
		{
			created.remove(l_connection);
			closeQuietly(l_connection);
		}
		idle.clear();
		notifyAll();
	}

	private static void closeQuietly(Connection p_connection)
	{
		try
		{
			p_connection.close();
		}
		catch (SQLException e)
		{
		}
	}

	public synchronized int getCreatedCount()
	{
		return created.size();
	}

	public synchronized int getAvailableCount()
	{
		return idle.size();
	}

	/** per connection key: createdTime, waitedTimeMax, waitedTimeCnt, waitedTimeTot, isInUse, lastUseElapsedTime */
	public synchronized HashMap<String, HashMap<String, Long>> getMonitoringInfo()
	{
		HashMap<String, HashMap<String, Long>> l_result = new HashMap<String, HashMap<String, Long>>();
		long l_now = System.currentTimeMillis();
		for (java.util.Map.Entry<Connection, HashMap<String, Long>> l_entry : created.entrySet())
		{
			// A copy, so renaming lastUseTime does not touch the pool's own statistics; e.g. last
			// used 1500 ms ago gives lastUseElapsedTime 1500.
			HashMap<String, Long> l_stat = new HashMap<String, Long>(l_entry.getValue());
			l_stat.put("lastUseElapsedTime", l_now - l_stat.remove("lastUseTime"));
			// identityHashCode is not guaranteed unique, so two connections can share a key and
			// one entry replaces the other.
			l_result.put(info.getName() + "#" + Integer.toHexString(System.identityHashCode(l_entry.getKey())), l_stat);
		}
		return l_result;
	}
}
