/*
 * Gathers HP-UX host and process figures by running `top` and `df` as child processes and parsing
 * their text output into the performance-data store inherited from AbstractSystemMonitor, under
 * names such as CPU_USER_USAGE. collectPerformanceData first makes sure the framework PID is
 * cached, then reads `top` for CPU, memory and the row for that PID, then reads `df` for
 * per-filesystem usage. The inner StringParser splits lines on spaces so that fields can be picked
 * by position. Every child process has its streams closed and is destroyed in a finally block.
 * Failures are logged instead of thrown; the only exception that escapes is an unsupported key
 * passed to get.
 */
package PrireDex.PeakPerformance.Framework;

import PrireDex.PeakPerformance.Exception.NotSupportException;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.StringHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;

public class HPUXMonitor extends AbstractSystemMonitor
{

	public static final char DELIMETER = ' ';
	/**
	 * getInformationTOP expects this output to contain a line with "System", followed by "Cpu",
	 * "Memory" and "CPU" header sections.
	 */
	public static final String TOP_COMMAND = "top -s 1 -d 1 -h";
	/**
	 * Only output lines that start with "/" are read as filesystem rows.
	 */
	public static final String DF_COMMAND = "df -v -l";
	/**
	 * Cached framework PID. While it is null or blank, each getProcessId call runs the lookup
	 * command again.
	 */
	private String pid = null;
	/**
	 * Each disk entry ends with this character and uses DISK_KEY_DELIMETER between device and
	 * usage, e.g. "/dev/a|40%,".
	 */
	private static final char DISK_DELIMETER = ',';
	private static final char DISK_KEY_DELIMETER = '|';

	/**
	 * Resolves the PID early so that the first collection can already match the process row.
	 */
	public void init() throws Exception
	{
		getProcessId();
	}

	private void writeLog(String p_functionName, String p_message, short p_mode)
	{
		Trace.writeLog("HPUXMonitor", p_functionName, p_message, p_mode);
	}

	/**
	 * Takes the first output line of getSystemCommandPID as the PID and trims it. If the command
	 * prints nothing, pid stays null and the next collection retries.
	 */
	private void getProcessId()
	{
		Process proc = null;
		BufferedReader reader = null;

		try
		{

			if (pid == null || pid.trim().equals(""))
			{
				proc = Runtime.getRuntime().exec(getSystemCommandPID());
				reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
				pid = reader.readLine();
				if (pid != null)
				{
					pid = pid.trim();
				}
				writeLog("getProcessId", "Framework pid is " + pid + "<", (short) 20);
			}
		}
		catch (Exception e)
		{
			writeLog("getProcessId", StringHandler.getStackTrace(e), (short) 10);
		}
		finally
		{
			if (proc != null)
			{
				if (reader != null)
				{
					try
					{
						reader.close();
					}
					catch (Exception ce)
					{}
				}
				InputStream l_error = proc.getErrorStream();
				OutputStream l_output = proc.getOutputStream();
				if (l_error != null)
				{
					try
					{
						l_error.close();
					}
					catch (Exception errorStreamClosingException)
					{}
				}

				if (l_output != null)
				{
					try
					{
						l_output.close();
					}
					catch (Exception errorStreamClosingException)
					{}
				}

				try
				{
					proc.destroy();
				}
				catch (Exception e)
				{}
			}

		}
	}

	/**
	 * Order matters: getInformationTOP compares process rows against pid, so the PID must be
	 * resolved first.
	 */
	public void collectPerformanceData()
	{
		getProcessId();
		getInformationTOP();
		getInformationDF();
	}

	private void getInformationTOP()
	{
		Process proc = null;
		BufferedReader reader = null;

		try
		{
			proc = Runtime.getRuntime().exec(TOP_COMMAND);
			reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));

			String rawData = "";

			// Lines before the first one containing "System" are skipped, because the matches
			// below look only for substrings.
			boolean readyToRead = false;

			try
			{
				while ((rawData = reader.readLine()) != null)
				{
					if (rawData.indexOf("System") != -1)
					{
						readyToRead = true;
					}

					if (readyToRead == false)
						continue;

					// The checks are case-sensitive, so "Cpu" and "CPU" select different sections.
					// For the "Cpu" section the next line is discarded and the line after it is
					// parsed as the figures.
					if (rawData.indexOf("Cpu") != -1)
					{
						reader.readLine();
						rawData = reader.readLine();
						parseCPU(rawData);
					}
					else if (rawData.indexOf("Memory") != -1)
					{
						parseMemory(rawData);
					}
					else if (rawData.indexOf("CPU") != -1)
					{
						// Reads process rows until one has pid as its second numeric field. If
						// none matches, this loop uses up the rest of the output.
						String l_pid = null;
						while ((rawData = reader.readLine()) != null)
						{
							l_pid = getPID(rawData);
							if (pid != null && l_pid != null && pid.equals(l_pid))
							{
								break;
							}
						}

						// Needed because the inner loop can also stop at end of stream, when
						// rawData is null and no row matched.
						if (rawData != null && pid != null && l_pid != null && pid.equals(l_pid))
						{
							parseProcess(rawData);
						}
					}
				}
			}
			catch (IOException ioe)
			{
				writeLog("collectPerformanceData", StringHandler.getStackTrace(ioe), (short) 10);
			}
			catch (Throwable e)
			{
				writeLog("collectPerformanceData", StringHandler.getStackTrace(e), (short) 10);
			}
		}
		catch (Exception e)
		{
			writeLog("collectPerformanceData", StringHandler.getStackTrace(e), (short) 10);
		}
		finally
		{
			if (proc != null)
			{
				if (reader != null)
				{
					try
					{
						reader.close();
					}
					catch (Exception ce)
					{}
				}
				InputStream l_error = proc.getErrorStream();
				OutputStream l_output = proc.getOutputStream();
				if (l_error != null)
				{
					try
					{
						l_error.close();
					}
					catch (Exception errorStreamClosingException)
					{}
				}

				if (l_output != null)
				{
					try
					{
						l_output.close();
					}
					catch (Exception errorStreamClosingException)
					{}
				}

				try
				{
					proc.destroy();
				}
				catch (Exception e)
				{}
			}
		}
	}

	private void getInformationDF()
	{
		BufferedReader reader = null;
		Process proc = null;
		try
		{
			proc = Runtime.getRuntime().exec(DF_COMMAND);
			reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));

			String rawData = "";

			// Collects one "device|usage," entry for each filesystem row, in df order.
			StringBuffer l_sb = new StringBuffer();
			String l_tempString = null;

			try
			{
				while ((rawData = reader.readLine()) != null)
				{
					if (rawData.startsWith("/"))
					{
						l_tempString = parseDeviceUsage(rawData);
						if (l_tempString != null)
						{
							l_sb.append(l_tempString);
						}
					}
				}
			}
			catch (IOException ioe)
			{
				writeLog("collectPerformanceData", StringHandler.getStackTrace(ioe), (short) 40);
			}

			// Stored even when no row matched; the stored value is then the empty string.
			putPerformanceData("DISK_SPACE_USAGE", l_sb.toString());
		}
		catch (Throwable e)
		{
			writeLog("collectPerformanceData", StringHandler.getStackTrace(e), (short) 10);
		}
		finally
		{
			if (proc != null)

			{
				if (reader != null)
				{
					try
					{
						reader.close();
					}
					catch (Exception ce)
					{}
				}
				InputStream l_error = proc.getErrorStream();
				OutputStream l_output = proc.getOutputStream();
				if (l_error != null)
				{
					try
					{
						l_error.close();
					}
					catch (Exception errorStreamClosingException)
					{}
				}

				if (l_output != null)
				{
					try
					{
						l_output.close();
					}
					catch (Exception errorStreamClosingException)
					{}
				}

				try
				{
					proc.destroy();
				}
				catch (Exception e)
				{}
			}
		}
	}

	/**
	 * Splits a line into tokens on the space character and skips runs of spaces, so empty fields
	 * never appear between tokens.
	 */
	private class StringParser
	{
		private String data = null;
		private int start = -1;
		private int end = -1;

		/**
		 * When p_onlyNumber is true, the line is first reduced to digits, dots and single spaces.
		 */
		private StringParser(String p_data, char p_del, boolean p_onlyNumber)
		{
			if (p_onlyNumber)
			{
				data = clearCharacter(p_data);
			}
			else
			{
				data = p_data;
			}
		}

		/**
		 * Keeps digits, '.' and spaces, removes every other character, collapses adjacent spaces
		 * and trims. For example, "a  12.5%  b 3" becomes "12.5 3": the removed "b" leaves no
		 * mark, so the spaces on both sides of it collapse into one.
		 */
		private String clearCharacter(String p_data)
		{
			char[] l_chars = p_data.toCharArray();
			StringBuffer l_result = new StringBuffer();
			// Starts as a non-space so a leading space is kept at first; the final trim removes
			// it.
			char last = 'A';

			for (int i = 0; i < l_chars.length; i++)
			{
				if ((l_chars[i] >= '0' && l_chars[i] <= '9') || l_chars[i] == '.' || l_chars[i] == DELIMETER)
				{
					if (last == DELIMETER && l_chars[i] == DELIMETER)
					{
						continue;
					}
					else
					{
						last = l_chars[i];
						l_result.append(l_chars[i]);
					}
				}
			}

			return l_result.toString().trim();
		}

		/**
		 * Returns the first index at or after p_start that is not p_del, or the string length when
		 * only delimiters remain.
		 */
		private int findStart(String p_source, int p_start, char p_del)
		{
			int l_start = p_start;

			for (int i = l_start; i < p_source.length(); i++)
			{
				if (p_source.charAt(i) == p_del)
				{
					l_start = l_start + 1;
				}
				else
				{
					break;
				}
			}

			return l_start;
		}

		/**
		 * Returns tokens in order, then null. A value of -1 in start marks the first call, and a
		 * value of -1 in end marks that the last token has been given out. For "a  b" the calls
		 * return "a", then "b", then null. Empty data returns "" once; a trailing delimiter
		 * returns a final "".
		 */
		private String nextToken()
		{
			String l_result = null;

			if (start == -1 || end != -1)
			{
				start = end + 1;
				start = findStart(data, start, DELIMETER);
				end = data.indexOf(DELIMETER, start);

				if (end == -1)
				{
					l_result = data.substring(start);
				}
				else
				{
					l_result = data.substring(start, end);
				}
			}
			return l_result;
		}
	}

	/**
	 * parseProcess uses the end-relative layout only when this is 2; at its initial 0 it uses
	 * parseProcessTTY.
	 */
	private int pidTarget = 0;

	/**
	 * Field 0 is the device and field 4 is the usage. For example, "/dev/x 1000 400 600 40% /"
	 * gives "/dev/x|40%,". With fewer than five fields the usage part is empty.
	 */
	private String parseDeviceUsage(String p_data)
	{
		String l_result = null;
		StringParser sp = new StringParser(p_data, DELIMETER, false);

		String data = null;

		String l_devName = "";
		String l_usage = "";

		for (int i = 0; (data = sp.nextToken()) != null; i++)
		{
			switch (i)
			{
				case 0 :
					l_devName = data;
					break;
				case 4 :
					l_usage = data;
					break;
				default :
					break;
			}
		}

		l_result = l_devName + DISK_KEY_DELIMETER + l_usage + DISK_DELIMETER;

		return l_result;
	}

	/**
	 * Returns the second numeric field after non-numeric characters are stripped. For example, "1
	 * ? 1234 root" becomes "1 1234", which gives "1234". Returns null when the row has fewer than
	 * two fields.
	 */
	private String getPID(String p_data)
	{
		String l_result = null;
		StringParser sp = new StringParser(p_data, DELIMETER, true);
		sp.nextToken();
		l_result = sp.nextToken();
		return l_result;
	}

	/**
	 * Reads numeric fields by position: 1 is user time, 3 is system time and 4 is idle time. Total
	 * usage is 100 minus idle, so an idle value of "87.5" stores "12.5". If idle cannot be parsed,
	 * no total is stored.
	 */
	private void parseCPU(String p_data)
	{
		StringParser sp = new StringParser(p_data, DELIMETER, true);

		String data = null;

		for (int i = 0; (data = sp.nextToken()) != null; i++)
		{
			switch (i)
			{
				case 1 :
					data = data.substring(0, data.length());
					putPerformanceData("CPU_USER_USAGE", data);
					break;
				case 3 :
					data = data.substring(0, data.length());
					putPerformanceData("CPU_SYSTEM_USAGE", data);
					break;
				case 4 : {
					try
					{
						String l_idle = data.substring(0, data.length());
						BigDecimal l_idleNum = new BigDecimal(l_idle);
						BigDecimal l_fullNum = new BigDecimal(100);
						BigDecimal l_totalNum = l_fullNum.subtract(l_idleNum);

						putPerformanceData("CPU_TOTAL_USAGE", l_totalNum.toString());
					}
					catch (Exception e)
					{}
					break;
				}
				default :
					break;
			}
		}
	}

	/**
	 * Reads raw space-split fields: 1 is total physical memory, 5 is virtual memory in use and 7
	 * is free physical memory. Field 5 loses its first and last characters before conversion, e.g.
	 * "(512K)" becomes "512K".
	 */
	private void parseMemory(String p_data)
	{
		StringParser sp = new StringParser(p_data, DELIMETER, false);

		String data = null;

		for (int i = 0; (data = sp.nextToken()) != null; i++)
		{
			switch (i)
			{
				case 1 :
					putPerformanceData("MEMORY_PHYSICAL_TOTAL", convertNumber(data));
					break;
				case 5 :
					if (data != null)
					{
						putPerformanceData("MEMORY_VIRTUAL_INUSE", convertNumber(data.substring(1, data.length() - 1)));
					}

					break;
				case 7 :
					putPerformanceData("MEMORY_PHYSICAL_FREE", convertNumber(data));
					break;

				default :
					break;
			}
		}
	}

	private void parseProcess(String p_data)
	{
		if (pidTarget == 2)
		{
			parseProcessQTTY(p_data);
		}
		else
		{
			parseProcessTTY(p_data);
		}
	}

	private void parseProcessQTTY(String p_data)
	{
		// replaceAll works on pairs of spaces, so four spaces shrink only to two; repeating until
		// no pair is left gives single spaces.
		while (p_data.indexOf("  ") != -1)
		{
			p_data = p_data.replaceAll("  ", " ");
		}

		String[] l_subData = p_data.split(" ");

		// Fields are counted from the end, so the row's leading columns can vary: the 7th-last
		// field is size, the 6th-last is resident memory and the 2nd-last is CPU usage.
		putPerformanceData("PROCESS_MEMORY_SIZE", convertNumber(l_subData[l_subData.length - 7]));
		putPerformanceData("PROCESS_MEMORY_RESIDENT", convertNumber(l_subData[l_subData.length - 6]));
		putPerformanceData("PROCESS_CPU_USAGE", l_subData[l_subData.length - 2]);
	}

	private void parseProcessTTY(String p_data)
	{
		// A row that starts with spaces keeps one, so split yields an empty element 0 and the
		// fixed indexes below count from it.
		while (p_data.indexOf("  ") != -1)
		{
			p_data = p_data.replaceAll("  ", " ");
		}

		String[] l_subData = p_data.split(" ");

		putPerformanceData("PROCESS_MEMORY_SIZE", convertNumber(l_subData[7]));
		putPerformanceData("PROCESS_MEMORY_RESIDENT", convertNumber(l_subData[8]));
		putPerformanceData("PROCESS_CPU_USAGE", l_subData[l_subData.length - 2]);
	}

	/**
	 * Maps a numeric key to a stored figure: 0–2 are CPU, 10, 11 and 21 are memory, 72 is disk,
	 * and 80–82 are the framework process. Any other key throws NotSupportException, and any other
	 * error is logged and returns "".
	 */
	public String get(int p_key) throws NotSupportException
	{
		String l_result = "";

		try
		{
			switch (p_key)
			{
				case 0 :
					l_result = getPerformanceData("CPU_TOTAL_USAGE");
					break;
				case 1 :
					l_result = getPerformanceData("CPU_USER_USAGE");
					break;
				case 2 :
					l_result = getPerformanceData("CPU_SYSTEM_USAGE");
					break;
				case 10 :
					l_result = getPerformanceData("MEMORY_PHYSICAL_TOTAL");
					break;
				case 11 :
					l_result = getPerformanceData("MEMORY_PHYSICAL_FREE");
					break;
				case 21 :
					l_result = getPerformanceData("MEMORY_VIRTUAL_INUSE");
					break;
				case 72 :
					l_result = getPerformanceData("DISK_SPACE_USAGE");
					break;

				case 80 :
					l_result = getPerformanceData("PROCESS_CPU_USAGE");
					break;
				case 81 :
					l_result = getPerformanceData("PROCESS_MEMORY_SIZE");
					break;
				case 82 :
					l_result = getPerformanceData("PROCESS_MEMORY_RESIDENT");
					break;
				default :
					throw new NotSupportException();
			}
		}
		catch (Exception e)
		{
			// Rethrown here because the surrounding catch-all would otherwise absorb it together
			// with lookup errors.
			if (e instanceof NotSupportException)
			{
				throw (NotSupportException) e;
			}
			else
			{
				writeLog("get", StringHandler.getStackTrace(e), (short) 10);
			}
		}

		return l_result;
	}

}
