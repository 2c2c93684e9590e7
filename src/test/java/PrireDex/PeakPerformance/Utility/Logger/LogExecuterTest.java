/*
 * Drives the shared LogExecuter through open, write and close under one logger name in a temporary
 * directory, then reads the files back with the time stamp cut off. The three tests check level
 * filtering, start modes, rolling over to a numbered file at the size limit, and deleting the
 * logger's own old files.
 */
package PrireDex.PeakPerformance.Utility.Logger;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LogExecuterTest
{
	/**
	 * Start mode which, as the first test shows, empties the day's file on open, where
	 * LogExecuter.APPEND keeps it.
	 */
	private static final short OVERWRITE = 2;
	/**
	 * One day in milliseconds: 24 × 3,600,000 = 86,400,000.
	 */
	private static final long DAY = 24 * 3600000L;

	private final LogExecuter log = LogExecuter.getInstance();
	/**
	 * Eight-digit date that daily file names carry after the logger name and an underscore.
	 */
	private final String today = new SimpleDateFormat("yyyyMMdd").format(new Date());

	private void open(String p_name, Path p_dir, int p_mode, short p_fileMode, long p_fileSize, int p_maintenanceDay, short p_startMode)
	{
		// The remaining arguments are fixed at -1, false and 1, since no test here varies them.
		log.open(p_name, p_dir.toString(), (short) p_mode, p_fileMode, p_fileSize, -1, p_maintenanceDay, p_startMode, false, 1);
	}

	private static List<String> messages(Path p_file) throws IOException
	{
		// Keeps what follows the first tab; a line with no tab stays whole, since indexOf gives -1
		// and the substring starts at 0.
		return Files.readAllLines(p_file).stream().map(l_line -> l_line.substring(l_line.indexOf('\t') + 1)).collect(Collectors.toList());
	}

	@Test
	void writesTheLinesItsModeAdmitsAndStartsAsStartModeSays(@TempDir Path p_dir) throws IOException
	{
		// Mode 20 admits levels 10 and 20 but not 40, and the write after close reaches no file.
		open("levels", p_dir, 20, LogExecuter.DAILY, -1, -1, OVERWRITE);
		log.write("levels", "normal", (short) 10);
		log.write("levels", "debug", (short) 20);
		log.write("levels", "trace", (short) 40);
		log.close("levels");
		log.write("levels", "closed", (short) 10);
		Path l_file = p_dir.resolve("levels_" + today + ".log");
		assertEquals(List.of("normal", "debug"), messages(l_file));
		assertTrue(log.getLoggerInfo("levels").isDebugEnabled());
		assertFalse(log.getLoggerInfo("levels").isTraceEnabled());

		open("levels", p_dir, 20, LogExecuter.DAILY, -1, -1, LogExecuter.APPEND);
		log.write("levels", "again", (short) 10);
		log.close("levels");
		assertEquals(List.of("normal", "debug", "again"), messages(l_file));

		open("levels", p_dir, 20, LogExecuter.DAILY, -1, -1, OVERWRITE);
		log.write("levels", "fresh", (short) 10);
		log.close("levels");
		assertEquals(List.of("fresh"), messages(l_file));
	}

	@Test
	void opensTheNextFilePastTheSize(@TempDir Path p_dir) throws IOException
	{
		// a line is 30 bytes: time stamp, tab, "line1", newline; 70 bytes hold two
		open("daily", p_dir, 10, LogExecuter.DAILY, 70, -1, OVERWRITE);
		log.write("daily", "line1", (short) 10);
		log.write("daily", "line2", (short) 10);
		log.write("daily", "line3", (short) 10);
		log.close("daily");
		assertEquals(List.of("line1", "line2"), messages(p_dir.resolve("daily_" + today + ".log")));
		// The third line would bring the file to 90 bytes, past 70, so it goes to the file with
		// the _1 suffix.
		assertEquals(List.of("line3"), messages(p_dir.resolve("daily_" + today + "_1.log")));
	}

	@Test
	void removesOnlyItsOwnFilesPastMaintenanceDays(@TempDir Path p_dir) throws IOException
	{
		// The _2 suffix still counts as this logger's file, while kept2 names another logger and
		// must survive.
		Path l_old = Files.writeString(p_dir.resolve("kept_20231201_2.log"), "x");
		Path l_recent = Files.writeString(p_dir.resolve("kept_20240104.log"), "x");
		Path l_other = Files.writeString(p_dir.resolve("kept2_20231201.log"), "x");
		long l_now = System.currentTimeMillis();
		l_old.toFile().setLastModified(l_now - 10 * DAY);
		l_other.toFile().setLastModified(l_now - 10 * DAY);
		l_recent.toFile().setLastModified(l_now - DAY);

		// With 3 maintenance days, the file set 10 days back is deleted and the one set 1 day back
		// stays.
		open("kept", p_dir, 10, LogExecuter.DAILY, -1, 3, OVERWRITE);
		log.close("kept");
		assertFalse(Files.exists(l_old));
		assertTrue(Files.exists(l_recent));
		assertTrue(Files.exists(l_other));
	}
}
