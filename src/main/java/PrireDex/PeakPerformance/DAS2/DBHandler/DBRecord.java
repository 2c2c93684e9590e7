/*
 * The constructor reads every column of the result set's current row into a map keyed by column
 * label, ignoring case. BLOB values are read out as byte arrays at once, while other values are
 * kept as the driver returned them. The getters look a label up and convert the value; a missing
 * label yields null, or 0 from getInt.
 */
package PrireDex.PeakPerformance.DAS2.DBHandler;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Date;
import java.util.TreeMap;

/**
 * One row of a DAS2 job, read when the record is taken; columns are looked up by label, in any case.
 */
public class DBRecord
{
	private final TreeMap<String, Object> values = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);

	DBRecord(ResultSet p_resultSet) throws SQLException
	{
		ResultSetMetaData l_meta = p_resultSet.getMetaData();
		for (int i = 1; i <= l_meta.getColumnCount(); i++)
		{
			Object l_value = p_resultSet.getObject(i);
			if (l_value instanceof Blob)
			{
				// The whole BLOB is copied, starting at position 1, so its bytes stay readable
				// after the result set moves on.
				l_value = ((Blob) l_value).getBytes(1, (int) ((Blob) l_value).length());
			}
			values.put(l_meta.getColumnLabel(i), l_value);
		}
	}

	public String getValue(String p_column)
	{
		Object l_value = values.get(p_column);
		return l_value == null ? null : l_value.toString();
	}

	public int getInt(String p_column)
	{
		Object l_value = values.get(p_column);
		if (l_value instanceof Number)
		{
			return ((Number) l_value).intValue();
		}
		// Text is trimmed before parsing: " 42 " gives 42, null gives 0, and non-numeric text
		// throws NumberFormatException.
		return l_value == null ? 0 : Integer.parseInt(l_value.toString().trim());
	}

	public Date getDate(String p_column)
	{
		// The value must already be a Date, such as a java.sql.Timestamp; any other type throws
		// ClassCastException.
		return (Date) values.get(p_column);
	}

	public byte[] getBlobValue(String p_column)
	{
		return (byte[]) values.get(p_column);
	}

	/** Readable until the DAS2 is closed. */
	public Clob getClobValue(String p_column)
	{
		return (Clob) values.get(p_column);
	}
}
