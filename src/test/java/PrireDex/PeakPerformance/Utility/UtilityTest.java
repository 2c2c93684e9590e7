package PrireDex.PeakPerformance.Utility;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

class UtilityTest
{
	@Test
	void formatReplacesNumberedPlaceholdersLiterally()
	{
		// The quotes around the placeholders are kept; only {0} and {1} are replaced.
		assertEquals("<item key=\"a\" value=\"b\"/>", StringHandler.format("<item key=\"{0}\" value=\"{1}\"/>", "a", "b"));
		// repeated placeholders; one without an argument stays
		assertEquals("x=1;x=1;{2}", StringHandler.format("{0}={1};{0}={1};{2}", "x", "1"));
		// quotes stay, '$' and '\' in arguments are plain text, an argument is not expanded again
		assertEquals("it's $1 \\ {0}", StringHandler.format("it's {0} {1}", "$1 \\", "{0}"));
	}

	@Test
	void objectTextCarriesTheMarkByteThatReceiversRead() throws Exception
	{
		List<String> l_value = Arrays.asList("EQP1", "LOT1");

		for (boolean l_compress : new boolean[] { true, false })
		{
			// read back as AbstractSystemConnectivity does: 62 ('>') gzip, 60 ('<') plain, the rest is the object
			byte[] l_bytes = StringHandler.toBytes(ObjectHandler.serializedObject(l_value, l_compress));
			// The first character of the text becomes byte 62 when compressed and 60 when plain;
			// the object bytes follow it.
			assertEquals(l_compress ? 62 : 60, l_bytes[0]);
			byte[] l_body = Arrays.copyOfRange(l_bytes, 1, l_bytes.length);
			assertEquals(l_value, ObjectHandler.deserializedObject(l_compress ? CompressHandler.gzipDecompress(l_body) : l_body));
		}
	}

	@Test
	void durationHasTheFormMonitoringParses()
	{
		// 3723004 ms is 1 h 2 min 3 s 4 ms, giving "01:02:03.004". In the next line, two days and
		// 1 ms put a day count "2 " in front.
		assertEquals("01:02:03.004", DateHandler.getDuration(1000, 1000 + 3723004L));
		assertEquals("2 00:00:00.001", DateHandler.getDuration(0, 2 * 86400000L + 1));
	}
}
