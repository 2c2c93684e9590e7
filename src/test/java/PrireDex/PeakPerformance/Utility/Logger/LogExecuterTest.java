package PrireDex.PeakPerformance.Utility.Logger;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LogExecuterTest
{
	private static final short OVERWRITE = 2;
	private static final long T0 = LocalDateTime.of(2024, 1, 5, 10, 30).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	private static final long HOUR = 3600000L;

	private final LogExecuter log = LogExecuter.getInstance();
	private long now = T0;

	@AfterEach
	void restoreClock()
	{
		LogExecuter.clock = System::currentTimeMillis;
	}

	private void open(String p_name, Path p_dir, int p_mode, short p_fileMode, long p_fileSize, int p_maintenanceDay, short p_startMode)
	{
		LogExecuter.clock = () -> now;
		log.open(p_name, p_dir.toString(), (short) p_mode, p_fileMode, p_fileSize, -1, p_maintenanceDay, p_startMode, false, 1);
	}

	private static List<String> messages(Path p_file) throws IOException
	{
		return Files.readAllLines(p_file).stream().map(l_line -> l_line.substring(l_line.indexOf('\t') + 1)).collect(Collectors.toList());
	}

	@Test
	void writesTheLinesItsModeAdmitsAndStartsAsStartModeSays(@TempDir Path p_dir) throws IOException
	{
		open("levels", p_dir, 20, LogExecuter.DAILY, -1, -1, OVERWRITE);
		log.write("levels", "normal", (short) 10);
		log.write("levels", "debug", (short) 20);
		log.write("levels", "trace", (short) 40);
		log.close("levels");
		log.write("levels", "closed", (short) 10);
		Path l_file = p_dir.resolve("levels_20240105.log");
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
	void opensTheNextFileForANewPeriodAndPastTheSize(@TempDir Path p_dir) throws IOException
	{
		open("hourly", p_dir, 10, LogExecuter.HOURLY, -1, -1, OVERWRITE);
		log.write("hourly", "a", (short) 10);
		now = T0 + HOUR;
		log.write("hourly", "b", (short) 10);
		log.close("hourly");
		assertEquals(List.of("a"), messages(p_dir.resolve("hourly_2024010510.log")));
		assertEquals(List.of("b"), messages(p_dir.resolve("hourly_2024010511.log")));

		// a line is 30 bytes: time stamp, tab, "line1", newline; 70 bytes hold two
		now = T0;
		open("daily", p_dir, 10, LogExecuter.DAILY, 70, -1, OVERWRITE);
		log.write("daily", "line1", (short) 10);
		now = T0 + HOUR;
		log.write("daily", "line2", (short) 10);
		log.write("daily", "line3", (short) 10);
		now = T0 + 24 * HOUR;
		log.write("daily", "line4", (short) 10);
		log.close("daily");
		assertEquals(List.of("line1", "line2"), messages(p_dir.resolve("daily_20240105.log")));
		assertEquals(List.of("line3"), messages(p_dir.resolve("daily_20240105_1.log")));
		assertEquals(List.of("line4"), messages(p_dir.resolve("daily_20240106.log")));
	}

	@Test
	void removesOnlyItsOwnFilesPastMaintenanceDays(@TempDir Path p_dir) throws IOException
	{
		Path l_old = Files.writeString(p_dir.resolve("kept_20231201_2.log"), "x");
		Path l_recent = Files.writeString(p_dir.resolve("kept_20240104.log"), "x");
		Path l_other = Files.writeString(p_dir.resolve("kept2_20231201.log"), "x");
		l_old.toFile().setLastModified(T0 - 10 * 24 * HOUR);
		l_other.toFile().setLastModified(T0 - 10 * 24 * HOUR);
		l_recent.toFile().setLastModified(T0 - 24 * HOUR);

		open("kept", p_dir, 10, LogExecuter.DAILY, -1, 3, OVERWRITE);
		log.close("kept");
		assertFalse(Files.exists(l_old));
		assertTrue(Files.exists(l_recent));
		assertTrue(Files.exists(l_other));
	}
}
