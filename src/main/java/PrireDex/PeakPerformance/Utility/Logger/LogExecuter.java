package PrireDex.PeakPerformance.Utility.Logger;

import PrireDex.PeakPerformance.Utility.DateHandler;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * The log files of the named loggers. Each logger writes "time \t message" lines whose level its mode admits
 * (mode >= level) into dir/name_yyyyMMdd[HH][_n].log: one file a day (DAILY) or an hour (HOURLY), the next _n file
 * when fileSize would be passed. Lines are flushed every logBufferCount lines, on close and at exit.
 */
public class LogExecuter
{
	// the values of PeakPerformanceConfig.LV2, LV4, DAILY, HOURLY and APPEND (Utility does not depend on the framework config)
	static final short LV2 = 20;
	static final short LV4 = 40;
	static final short DAILY = 1;
	static final short HOURLY = 2;
	static final short APPEND = 1;

	private static final LogExecuter instance = new LogExecuter();

	private final ConcurrentHashMap<String, LogWriter> writers = new ConcurrentHashMap<String, LogWriter>();
	private String defaultLogDirectory = null;
	private String defaultLoggerName = null;
	private int defaultLogBufferCount = 1;

	private LogExecuter()
	{
		// At JVM exit, every logger is closed so that buffered lines reach their files.
		Runtime.getRuntime().addShutdownHook(new Thread()
		{
			public void run()
			{
				closeAllAndWait(0);
			}
		});
	}

	public static LogExecuter getInstance()
	{
		return instance;
	}

	public void open(String p_name, String p_dir, short p_mode, short p_fileMode, long p_fileSize, int p_msgLength, int p_maintenanceDay,
			short p_startMode, boolean p_exclusive, int p_logBufferCount)
	{
		open(p_name, p_dir, p_mode, p_fileMode, p_fileSize, p_msgLength, p_maintenanceDay, p_startMode, p_exclusive, p_logBufferCount, null);
	}

	/** Opens the logger's file for the current period; OVERWRITE empties it, APPEND goes on in its last file. */
	public void open(String p_name, String p_dir, short p_mode, short p_fileMode, long p_fileSize, int p_msgLength, int p_maintenanceDay,
			short p_startMode, boolean p_exclusive, int p_logBufferCount, Charset p_encoding)
	{
		// A null or empty dir takes the default directory, and if that is null too, LogWriter uses
		// ".". A buffer count of 0 or less takes the default. Any start mode other than APPEND
		// empties the file.
		getLoggerInfo(p_name).open(p_dir == null || p_dir.isEmpty() ? defaultLogDirectory : p_dir, p_mode, p_fileMode, p_fileSize, p_msgLength,
				p_maintenanceDay, p_exclusive, p_logBufferCount > 0 ? p_logBufferCount : defaultLogBufferCount,
				p_encoding == null ? Charset.defaultCharset() : p_encoding, p_startMode == APPEND);
	}

	public void reopen(String p_name, String p_dir, short p_mode, short p_fileMode, long p_fileSize, int p_msgLength, int p_maintenanceDay,
			short p_startMode, boolean p_exclusive, int p_logBufferCount)
	{
		reopen(p_name, p_dir, p_mode, p_fileMode, p_fileSize, p_msgLength, p_maintenanceDay, p_startMode, p_exclusive, p_logBufferCount, null);
	}

	/** Applies new settings to a logger (opening it if needed); a running log is continued, never emptied. */
	public void reopen(String p_name, String p_dir, short p_mode, short p_fileMode, long p_fileSize, int p_msgLength, int p_maintenanceDay,
			short p_startMode, boolean p_exclusive, int p_logBufferCount, Charset p_encoding)
	{
		// Forces APPEND whatever p_startMode says, so a reopen never truncates.
		open(p_name, p_dir, p_mode, p_fileMode, p_fileSize, p_msgLength, p_maintenanceDay, APPEND, p_exclusive,
				p_logBufferCount, p_encoding);
	}

	/** Writes p_message to the logger when its mode admits level p_mode; unknown or closed loggers write nothing. */
	public void write(String p_name, String p_message, short p_mode)
	{
		// The null check is needed because ConcurrentHashMap.get(null) throws.
		LogWriter l_writer = p_name == null ? null : writers.get(p_name);

		if (l_writer != null)
		{
			l_writer.write(p_message, p_mode);
		}
	}

	public void close(String p_name)
	{
		LogWriter l_writer = writers.get(p_name);

		if (l_writer != null)
		{
			l_writer.close();
		}
	}

	/** Closes every logger. Lines are written as they come, so there is nothing left to wait for. */
	public void closeAllAndWait(int p_timeoutMillis)
	{
		for (LogWriter l_writer : writers.values())
		{
			l_writer.close();
		}
	}

	public boolean isOpen(String p_name)
	{
		LogWriter l_writer = writers.get(p_name);
		// A logger made by getLoggerInfo but never opened, or one that is closed, has no stream
		// and counts as closed.
		return l_writer != null && l_writer.out != null;
	}

	/** Names of the open loggers (a copy the caller may change). */
	public List<String> getLoggerNames()
	{
		List<String> l_names = new ArrayList<String>();

		for (LogWriter l_writer : writers.values())
		{
			if (l_writer.out != null)
			{
				l_names.add(l_writer.name);
			}
		}
		return l_names;
	}

	/** In debug mode a logger also prints its lines to the console. */
	public void setDebugMode(String p_name, boolean p_debug)
	{
		// Creates the logger if absent, so debug can be set before open; open leaves it unchanged.
		getLoggerInfo(p_name).debug = p_debug;
	}

	public void setDefaultLogBufferCount(int p_count)
	{
		this.defaultLogBufferCount = p_count;
	}

	public void setDefaultLogDirectory(String p_dir)
	{
		this.defaultLogDirectory = p_dir;
	}

	public void setDefaultLoggerName(String p_name)
	{
		this.defaultLoggerName = p_name;
	}

	public String getDefaultLoggerName()
	{
		return defaultLoggerName;
	}

	/** The logger's settings; the same object before and after it is opened, reopened or closed (null for a null name). */
	public LogWriter getLoggerInfo(String p_name)
	{
		if (p_name == null)
		{
			return null;
		}

		LogWriter l_writer = writers.get(p_name);
		if (l_writer == null)
		{
			// kept once made: when two threads make one, the first put stays
			writers.putIfAbsent(p_name, new LogWriter(p_name));
			// Reads the map back instead of using the new object, so racing threads share the one
			// that was kept.
			l_writer = writers.get(p_name);
		}
		return l_writer;
	}

	public short getMode(String p_name)
	{
		// Even this read creates the logger's entry, with mode 0, for an unknown name.
		return p_name == null ? 0 : getLoggerInfo(p_name).getMode();
	}

	/**
	 * One logger: its settings and its current file.
	 */
	public static class LogWriter
	{
		private final String name;
		private String dir = null;
		private short mode = 0;
		private short fileMode = DAILY;
		private long fileSize = -1;
		private int msgLength = -1;
		private int maintenanceDay = -1;
		private boolean exclusive = false;
		private int bufferCount = 1;
		private Charset encoding = Charset.defaultCharset();
		private boolean debug = false;

		private OutputStream out = null;
		private String period = null;
		private long periodEnd = 0;
		private int sequence = 0;
		private long size = 0;
		private int unflushed = 0;

		LogWriter(String p_name)
		{
			this.name = p_name;
		}

		/** The level up to which lines are written (10 normal, 20 debug, 30 develop, 40 trace). */
		public short getMode()
		{
			return mode;
		}

		public boolean isDebugEnabled()
		{
			return mode >= LV2;
		}

		public boolean isTraceEnabled()
		{
			return mode >= LV4;
		}

		synchronized void open(String p_dir, short p_mode, short p_fileMode, long p_fileSize, int p_msgLength, int p_maintenanceDay,
				boolean p_exclusive, int p_bufferCount, Charset p_encoding, boolean p_append)
		{
			// Releases the old file, and any lock on it, before the settings change.
			close();
			dir = p_dir == null ? "." : p_dir;
			mode = p_mode;
			fileMode = p_fileMode;
			fileSize = p_fileSize;
			msgLength = p_msgLength;
			maintenanceDay = p_maintenanceDay;
			exclusive = p_exclusive;
			// At least 1, so at most every line is flushed.
			bufferCount = Math.max(p_bufferCount, 1);
			encoding = p_encoding;
			try
			{
				new File(dir).mkdirs();
				startPeriod();
				// APPEND resumes in the highest numbered file of the period: with _1 and _2
				// present, sequence becomes 2. The scan stops at the first gap.
				while (p_append && file(sequence + 1).exists())
				{
					sequence++;
				}
				openFile(p_append);
			}
			catch (IOException e)
			{
				// On failure out stays null, so writes are dropped until the next successful open.
				e.printStackTrace();
			}
		}

		synchronized void write(String p_message, short p_level)
		{
			// A line of level 40 is written only when mode is 40 or more.
			if (out == null || mode < p_level)
			{
				return;
			}

			String l_message = String.valueOf(p_message);
			if (msgLength > 0 && l_message.length() > msgLength)
			{
				// Cut to msgLength characters; 0 or less means no limit.
				l_message = l_message.substring(0, msgLength);
			}
			String l_line = DateHandler.getDateTimeString() + "\t" + l_message + System.lineSeparator();
			byte[] l_bytes = l_line.getBytes(encoding);
			try
			{
				// The period rolls on the first write after periodEnd, not on a timer. The new
				// period's file is appended to, since it may already exist.
				if (System.currentTimeMillis() >= periodEnd)
				{
					startPeriod();
					openFile(true);
				}
				else if (fileSize > 0 && size > 0 && size + l_bytes.length > fileSize)
				{
					// size > 0 lets a line larger than fileSize into an empty file instead of
					// rolling endlessly. Example: fileSize 1000, size 990, and a 20-byte line
					// moves on to the next _n file.
					sequence++;
					openFile(false);
				}
				out.write(l_bytes);
				// Counted in encoded bytes, the same unit as fileSize.
				size += l_bytes.length;
				if (++unflushed >= bufferCount)
				{
					out.flush();
					unflushed = 0;
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			// The console echo happens even when the file write failed.
			if (debug)
			{
				System.out.print(l_line);
			}
		}

		synchronized void close()
		{
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				// With out null, write does nothing until the next open.
				out = null;
			}
		}

		/** Sets the period (day or hour) of now, restarts the file sequence and removes files past maintenanceDay. */
		private void startPeriod()
		{
			Calendar l_calendar = Calendar.getInstance();
			// The period name is taken before the fields below are cleared.
			period = new SimpleDateFormat(fileMode == HOURLY ? "yyyyMMddHH" : "yyyyMMdd").format(l_calendar.getTime());
			l_calendar.set(Calendar.MINUTE, 0);
			l_calendar.set(Calendar.SECOND, 0);
			l_calendar.set(Calendar.MILLISECOND, 0);
			if (fileMode == HOURLY)
			{
				l_calendar.add(Calendar.HOUR_OF_DAY, 1);
			}
			else
			{
				l_calendar.set(Calendar.HOUR_OF_DAY, 0);
				l_calendar.add(Calendar.DAY_OF_MONTH, 1);
			}
			// The next hour or the next midnight: at 14:37 HOURLY this is 15:00.
			periodEnd = l_calendar.getTimeInMillis();
			sequence = 0;

			File[] l_files = new File(dir).listFiles();
			if (maintenanceDay > 0 && l_files != null)
			{
				// Only this logger's files: name_ plus 8 digits, optional 2 hour digits, optional
				// _n. Pattern.quote keeps dots in the name literal.
				Pattern l_own = Pattern.compile(Pattern.quote(name) + "_\\d{8}(\\d{2})?(_\\d+)?\\.log");
				// The long literal keeps the product from int overflow. With maintenanceDay 7,
				// files untouched for more than 604,800,000 ms are removed.
				long l_oldest = System.currentTimeMillis() - maintenanceDay * 86400000L;
				for (File l_file : l_files)
				{
					if (l_own.matcher(l_file.getName()).matches() && l_file.lastModified() < l_oldest)
					{
						// The delete result is not checked; a file that cannot be deleted stays.
						l_file.delete();
					}
				}
			}
		}

		/** Opens file(sequence); an exclusive logger locks it and, when another process holds it, takes the next one. */
		private void openFile(boolean p_append) throws IOException
		{
			close();
			File l_file = file(sequence);
			FileOutputStream l_stream = new FileOutputStream(l_file, p_append);
			// tryLock returns null when another process holds the lock. A lock held by this same
			// JVM throws OverlappingFileLockException instead.
			if (exclusive && l_stream.getChannel().tryLock() == null)
			{
				l_stream.close();
				sequence++;
				// The next file is opened empty, not appended to, and this repeats until a file
				// can be locked.
				openFile(false);
				return;
			}
			// The lock lasts as long as the channel, which is closed with out.
			out = new BufferedOutputStream(l_stream, 65536);
			// Starts from the file's existing length, so appended content counts toward fileSize.
			size = l_file.length();
			unflushed = 0;
		}

		private File file(int p_sequence)
		{
			// Sequence 0 has no suffix: name_period.log, then name_period_1.log.
			return new File(dir, name + "_" + period + (p_sequence > 0 ? "_" + p_sequence : "") + ".log");
		}
	}
}
