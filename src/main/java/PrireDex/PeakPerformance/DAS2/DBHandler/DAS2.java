/*
 * A DAS2 borrows one connection from its data source's OracleFactory when it is built and gives it
 * back in close(), so every instance needs a close(). Both select and execute prepare their SQL
 * through prepare, which applies the configured query timeout. select keeps the open result set in
 * the jobs map under the job name, and next and getRecord read from it there. A failed select or
 * execute is logged with its query and values, then rethrown. The static methods report pool
 * counts for a data source name, giving 0 or an empty map when it is not configured.
 */
package PrireDex.PeakPerformance.DAS2.DBHandler;

import PrireDex.PeakPerformance.DAS2.DBConfig.DAS2Config;
import PrireDex.PeakPerformance.DAS2.DBHandler.Oracle.OracleFactory;
import PrireDex.PeakPerformance.DAS2.Util.AbstractQueryParameter;
import PrireDex.PeakPerformance.Logger.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * A session on a named data source (see DAS2Config): holds one pooled connection until close(). Each select runs
 * under a caller-chosen job name, whose rows are then read with next(job)/getRecord(job); parameters are bound
 * positionally to the '?' marks.
 */
public class DAS2
{
	private final OracleFactory factory;
	private Connection connection;
	/**
	 * Job name to its open result set; the statement behind it is reached through getStatement()
	 * and closed by closeJob.
	 */
	private final HashMap<String, ResultSet> jobs = new HashMap<String, ResultSet>();

	/** On the default data source. */
	public DAS2() throws Exception
	{
		this(null);
	}

	public DAS2(String p_dasName) throws Exception
	{
		factory = DAS2Config.getFactory(p_dasName);
		if (factory == null)
		{
			// An unknown name fails here, before any connection is taken.
			throw new SQLException("DAS2 [" + p_dasName + "] is not configured.");
		}
		connection = factory.getConnection();
	}

	/** Module and action name the session for Oracle's DBMS_APPLICATION_INFO, which this DAS2 does not call. */
	public DAS2(String p_dasName, String p_moduleName, String p_actionName) throws Exception
	{
		this(p_dasName);
	}

	public void select(String p_job, String p_query, AbstractQueryParameter p_params) throws SQLException
	{
		// Ends any earlier result under the same name, so a job name holds at most one open
		// result.
		closeJob(p_job);
		PreparedStatement l_statement = prepare(p_query);
		try
		{
			int l_index = 1;
			// Values bind in insertion order: put("a", x) then put("b", 5) binds x to ?1 and 5 to
			// ?2.
			for (Object l_value : p_params.values())
			{
				l_statement.setObject(l_index++, l_value);
			}
			// The statement stays open with its result until closeJob or close ends the job.
			jobs.put(p_job, l_statement.executeQuery());
		}
		catch (SQLException e)
		{
			// No job holds this statement yet, so it is closed here.
			l_statement.close();
			writeLog("select", p_job, p_query, p_params.values(), e);
			throw e;
		}
	}

	/** Runs a statement with positional values; a null value is bound as NULL of its java.sql.Types code. */
	public void execute(String p_job, String p_query, List<?> p_values, List<?> p_sqlTypes) throws SQLException
	{
		// Also ends an open select of the same job name, though execute stores nothing under it.
		closeJob(p_job);
		try
		{
			PreparedStatement l_statement = prepare(p_query);
			try
			{
				for (int i = 0; i < p_values.size(); i++)
				{
					if (p_values.get(i) == null)
					{
						// The type list needs a Number at every index whose value is null; any
						// other element raises ClassCastException.
						l_statement.setNull(i + 1, ((Number) p_sqlTypes.get(i)).intValue());
					}
					else
					{
						l_statement.setObject(i + 1, p_values.get(i));
					}
				}
				l_statement.executeUpdate();
			}
			finally
			{
				l_statement.close();
			}
		}
		catch (SQLException e)
		{
			writeLog("execute", p_job, p_query, p_values, e);
			throw e;
		}
	}

	public boolean next(String p_job) throws SQLException
	{
		ResultSet l_result = jobs.get(p_job);
		// An unknown or ended job reads as having no more rows instead of failing.
		return l_result != null && l_result.next();
	}

	public DBRecord getRecord(String p_job) throws SQLException
	{
		// Copies the current row, so call it after next(job) returned true for an open job.
		return new DBRecord(jobs.get(p_job));
	}

	public Date getDBTime() throws SQLException
	{
		PreparedStatement l_statement = prepare("SELECT LOCALTIMESTAMP FROM DUAL");
		try
		{
			ResultSet l_result = l_statement.executeQuery();
			l_result.next();
			return new Date(l_result.getTimestamp(1).getTime());
		}
		finally
		{
			// closes its result set too
			l_statement.close();
		}
	}

	/** Ends the jobs and gives the connection back to the pool. */
	public void close()
	{
		// Keys are copied first because closeJob removes entries; looping over keySet itself would
		// throw ConcurrentModificationException.
		for (String l_job : jobs.keySet().toArray(new String[0]))
		{
			closeJob(l_job);
		}
		if (connection != null)
		{
			factory.release(connection);
			// Cleared so a second close() does not release the connection twice.
			connection = null;
		}
	}

	private PreparedStatement prepare(String p_query) throws SQLException
	{
		PreparedStatement l_statement = connection.prepareStatement(p_query);
		l_statement.setQueryTimeout(factory.getInfo().getQueryTimeout());
		return l_statement;
	}

	private void closeJob(String p_job)
	{
		ResultSet l_result = jobs.remove(p_job);
		// Close errors are swallowed, so close() still goes on to the other jobs and releases the
		// connection.
		try
		{
			if (l_result != null)
			{
				// Closing the statement also closes its result set, per JDBC.
				l_result.getStatement().close();
			}
		}
		catch (SQLException e)
		{
		}
	}

	private void writeLog(String p_method, String p_job, String p_query, Collection<?> p_values, SQLException p_exception)
	{
		Logger.write(DAS2Config.getLoggerName(), "DAS2", p_method, "[" + p_job + "] " + p_query + " " + p_values + " : " + p_exception.getMessage(), (short) 10);
	}

	public static int getCurrentPooledConnectionCount(String p_dasName)
	{
		OracleFactory l_factory = DAS2Config.getFactory(p_dasName);
		// Counts every connection the pool holds open, whether in use or idle.
		return l_factory == null ? 0 : l_factory.getCreatedCount();
	}

	public static int getCurrentAvailableConnectionCount(String p_dasName)
	{
		OracleFactory l_factory = DAS2Config.getFactory(p_dasName);
		return l_factory == null ? 0 : l_factory.getAvailableCount();
	}

	public static HashMap<String, HashMap<String, Long>> getConnectionMonitoringInfo(String p_dasName)
	{
		OracleFactory l_factory = DAS2Config.getFactory(p_dasName);
		return l_factory == null ? new HashMap<String, HashMap<String, Long>>() : l_factory.getMonitoringInfo();
	}
}
