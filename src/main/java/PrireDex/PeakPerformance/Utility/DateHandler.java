package PrireDex.PeakPerformance.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers: formatting and parsing with patterns, the log time stamp, durations and day counts.
 */
public final class DateHandler
{
	private static final DateTimeFormatter timeStamp = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

	private DateHandler()
	{
	}

	public static Date getDate(String p_value, String p_pattern) throws ParseException
	{
		// A new SimpleDateFormat per call, as one instance is not thread-safe.
		return new SimpleDateFormat(p_pattern).parse(p_value);
	}

	public static String getDateString(Date p_date, String p_pattern)
	{
		return new SimpleDateFormat(p_pattern).format(p_date);
	}

	public static String getDateString(String p_pattern)
	{
		return getDateString(new Date(), p_pattern);
	}

	/** The current time as "yyyy-MM-dd HH:mm:ss.SSS". */
	public static String getDateTimeString()
	{
		return timeStamp.format(LocalDateTime.now());
	}

	/** Elapsed time between two epoch milliseconds as "HH:mm:ss.SSS", with "d " in front past a day. */
	public static String getDuration(long p_start, long p_end)
	{
		long l_millis = p_end - p_start;
		long l_days = l_millis / 86400000L;
		// Example: 90,061,001 ms is 1 day plus 1 h, 1 min, 1 s and 1 ms, giving "1 01:01:01.001".
		// When p_end precedes p_start, the fields come out negative.
		String l_time = String.format("%02d:%02d:%02d.%03d", l_millis / 3600000L % 24, l_millis / 60000L % 60, l_millis / 1000L % 60, l_millis % 1000);

		return l_days > 0 ? l_days + " " + l_time : l_time;
	}

	/** The last day of the calendar's month. */
	public static int getLastDate(Calendar p_calendar)
	{
		return p_calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** Whole seconds from p_second to p_first. */
	public static long getSecondsBetween(Date p_first, Date p_second)
	{
		// Integer division truncates toward zero: 1,999 ms gives 1. The result is negative when
		// p_first is earlier.
		return (p_first.getTime() - p_second.getTime()) / 1000L;
	}
}
