package PrireDex.PeakPerformance.Logger;

import PrireDex.PeakPerformance.Framework.UnitPeakPerformance;
import PrireDex.PeakPerformance.TestDatabase;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The loggers of the unit framework as its config file sets them (the Logger attributes, through LoggerConfig, opened
 * at its start), written through Logger: the mode filter, APPEND against OVERWRITE, HOURLY file names, the size
 * rollover and the message-length cut.
 */
class LoggerTest
{
	@Test
	void loggersWriteAsTheirConfigSays(@TempDir Path p_dir) throws Exception
	{
		String l_day = new SimpleDateFormat("yyyyMMdd").format(new Date());
		// Today's files already hold "old line". The test shows that normal (with no startMode)
		// empties its file and debug (APPEND) keeps the line.
		Files.writeString(p_dir.resolve("normal_" + l_day + ".log"), "old line\n");
		Files.writeString(p_dir.resolve("debug_" + l_day + ".log"), "old line\n");
		Path l_config = Files.writeString(p_dir.resolve("unit.xml"), "<PeakPerformance><System><Workflow binaryPath=\"" + p_dir + "\"/></System><Loggers logDirectory=\""
				+ p_dir + "\" default=\"framework\" logBufferCount=\"1\"><Logger name=\"framework\"/><Logger name=\"normal\"/>"
				+ "<Logger name=\"debug\" mode=\"DEBUG\" startMode=\"APPEND\"/>"
				+ "<Logger name=\"hourly\" fileMode=\"HOURLY\" fileSize=\"1K\" messageLength=\"400\"/></Loggers></PeakPerformance>");
		TestDatabase.properties(l_config, "UNITLOG");
		new UnitPeakPerformance().start();

		for (String l_logger : new String[] { "normal", "debug" })
		{
			// Level 10 passes both loggers. Level 20 passes only debug's DEBUG mode.
			Logger.write(l_logger, "LoggerTest", "write", "normal line", (short) 10);
			Logger.write(l_logger, "LoggerTest", "write", "debug line", (short) 20);
		}
		// the normal mode drops a level-20 line that DEBUG keeps; OVERWRITE empties the day's file, APPEND goes on in it
		assertEquals(List.of("LoggerTest\twrite\tnormal line"), messages(p_dir.resolve("normal_" + l_day + ".log")));
		assertEquals(List.of("old line", "LoggerTest\twrite\tnormal line", "LoggerTest\twrite\tdebug line"), messages(p_dir.resolve("debug_" + l_day + ".log")));

		// lines cut to 400 characters: two fill the hour's file of 1K, the third opens its _1 file
		for (int i = 0; i < 3; i++)
			Logger.write("hourly", "LoggerTest", "write", "x".repeat(500), (short) 10);
		File[] l_files = p_dir.toFile().listFiles();
		List<String> l_hourly = new ArrayList<String>();
		for (File l_file : l_files)
		{
			if (l_file.getName().startsWith("hourly_"))
				l_hourly.add(l_file.getName());
		}
		// The base file sorts first: '.' (46) sorts before '_' (95), so hourly_X.log precedes
		// hourly_X_1.log.
		l_hourly.sort(null);
		assertEquals(2, l_hourly.size(), l_hourly.toString());
		assertTrue(l_hourly.get(0).matches("hourly_\\d{10}\\.log") && l_hourly.get(1).equals(l_hourly.get(0).replace(".log", "_1.log")), l_hourly.toString());
		// The 400-character cut counts the class and method prefix. "LoggerTest\twrite\t" is
		// 10+1+5+1 = 17 characters, leaving 383 x's.
		String l_cut = "LoggerTest\twrite\t" + "x".repeat(400 - 17);
		assertEquals(List.of(l_cut, l_cut), messages(p_dir.resolve(l_hourly.get(0))));
		assertEquals(List.of(l_cut), messages(p_dir.resolve(l_hourly.get(1))));
	}

	/** The messages of a log file's lines: each line after its time stamp (the first tab). */
	static List<String> messages(Path p_file) throws Exception
	{
		List<String> l_messages = new ArrayList<String>();
		for (String l_line : Files.readAllLines(p_file))
			l_messages.add(l_line.substring(l_line.indexOf('\t') + 1));
		return l_messages;
	}
}
