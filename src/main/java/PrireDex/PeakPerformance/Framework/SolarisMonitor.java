/*
 * Collects CPU, memory, process and disk figures by running external commands and parsing their
 * text output. collectPerformanceData first makes sure pid is known, then reads top output, and
 * then reads df output. In the top output, the CPU and Memory lines and the line for this process
 * go to parseCPU, parseMemory and parseProcess; each df line goes to parseDeviceUsage. Each parser
 * splits a line into space-separated tokens with StringParser and passes chosen tokens to
 * putPerformanceData under fixed keys, which get reads back through a numeric key. Failures are
 * logged through Trace, not thrown, except an unsupported key in get.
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

public class SolarisMonitor extends AbstractSystemMonitor
{
	/**
	 * Token separator used by every parser here; StringParser treats a run of these as one break,
	 * so top's padded columns still give one token each.
	 */
	public static final char DELIMETER = ' ';

	/**
	 * The output can hold more than one display, so the same keys can be passed to
	 * putPerformanceData more than once in one collection.
	 */
	public static final String TOP_COMMAND = "top -s 1 -d 2";
	
	
	/**
	 * Only the capacity column and the column after it are used from each line after the header.
	 */
	public static final String DF_COMMAND = "df -h -F ufs";

	/**
	 * Compared with the first column of top's process lines; getProcessId runs its command only
	 * while this is null or blank, so a found pid is kept for later collections.
	 */
	private String pid = null;

	// top
	// PPID| CPU Idle usage|CPU user usage|CPU system usage|Memory Physical Total|Memory
	// Physical free|Memory Virtual Inuse|Memory Virtual free|Process Memory size|Process
	// Memory Resident
	// df
	// DISK NAME|USAGE, ....

	private static final char DISK_DELIMETER = ',';

	/**
	 * Joins a disk name to its usage, while DISK_DELIMETER ends each entry, so two disks give a
	 * value such as "/|54,/export|12,".
	 */
	private static final char DISK_KEY_DELIMETER = '|';

	/**
	 * Errors while fetching the pid are logged inside getProcessId, so this returns normally even
	 * when pid stays null.
	 */
	public void init() throws Exception
	{
	    // init process id
		getProcessId();
	}
	
	private void getProcessId()
	{
	    Process proc = null;
	    BufferedReader reader = null;
	    try
	    {
	        // Only the first output line is taken; if the command prints nothing, readLine gives
	        // null and the next call tries again.
	        if (pid == null || pid.trim().equals(""))
	        {
	            proc = Runtime.getRuntime().exec(getSystemCommandPID());
	            reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
	            pid = reader.readLine();
	            this.writeLog("getProcessId", "Framework pid is " + pid, (short) 40);
	        }
	    }
	    catch (Exception e)
	    {
	        this.writeLog("getProcessId", StringHandler.getStackTrace(e), (short) 10);
	    }
	    finally
	    {
	        // Closes the reader and the process's error and output streams, each in its own try so
	        // one failure does not skip the rest, then destroys the process; the top and df runs
	        // end the same way.
	        if (proc != null)
	        {
	            if (reader != null)
	            {
	            	try
	                {
	                    reader.close();
	                }
	                catch (Exception err)
	                {
	                }
	            }
		        InputStream l_error = proc.getErrorStream();
		        if (l_error != null)
		        {
		            try
		            {
		                l_error.close();
		            }
		            catch (Exception err)
		            {
		            }
		        }
		        OutputStream l_output = proc.getOutputStream();
		        if (l_output != null)
		        {
		            try
		            {
		                l_output.close();
		            }
		            catch (Exception err)
		            {
		            }
		        }
		        try { proc.destroy(); } catch (Exception err) {}
	        }
	    }
	}

	private void writeLog(String p_functionName, String p_message, short p_mode)
	{
	    Trace.writeLog("SloarisMonitor", p_functionName, p_message, p_mode);
	}
	
	public void collectPerformanceData()
	{
		// PPID;CPU Idle usage;CPU user usage;CPU system usage;Memory Physical
		// Total;Memory Physical free;Memory Virtual Inuse;Memory Virtual
		// free;Process Memory size;Process Memory Resident;DISK NAME|USAGE, ....

		this.getProcessId();
		// Runs after getProcessId because this process's line in the top output is recognised by
		// comparing it with pid.
		this.getInformationTOP();
		this.getInformationDF();
	}

	/**
	 * Lines before the first one starting with "CPU" are ignored; from then on each line is
	 * trimmed and sent on by its prefix, and lines matching no prefix are dropped.
	 */
	private void getInformationTOP()
	{
		Process proc = null;
		BufferedReader reader = null;
		try
		{
			proc = Runtime.getRuntime().exec(TOP_COMMAND);
			reader = new BufferedReader(new InputStreamReader(proc
					.getInputStream()));
			String rawData = "";
			boolean readyToRead = false;
			try
			{
				while ((rawData = reader.readLine()) != null)
				{

					// This test runs on the untrimmed line, so reading begins only at a CPU line
					// with no leading space; once set, readyToRead stays true for the rest of the
					// output.
					if (rawData.startsWith("CPU"))
					{
						readyToRead = true;
					}
					if (readyToRead)
					{
						// Trimming removes the leading padding, so "  9183 root ..." still starts
						// with pid followed by a space; the required space stops pid 918 from
						// matching 9183.
						rawData = rawData.trim();
						if (rawData.startsWith("CPU"))
						{
							// "CPU states: 97.7% idle,  0.2% user,  2.1% kernel,  0.1% swap",
							this.parseCPU(rawData);
						}
						else if (rawData.startsWith("Memory"))
						{
							// "Memory: 2048M real, 1394M free, 956M swap, 3822M free swap"
							this.parseMemory(rawData);
						}
						else if (rawData.startsWith(pid + DELIMETER) || rawData.equals(pid))
						{
							// PID USERNAME LWP PRI NICE  SIZE   RES STATE    TIME
							// CPU COMMAND
							// 9183 root        1  59    0 8504K   30M sleep    3151:20 0.00%
							// wacomm
							this.parseProcess(rawData);
						}
					}
				}
			}
			catch (IOException ioe)
			{
				// Read errors are logged at level 40 and values already passed stay as they are;
				// failures before reading, such as exec failing, reach the outer catch and are
				// logged at level 10.
				Trace.writeLog("SolarisMonitor", "collectPerformanceData",
						StringHandler.getStackTrace(ioe), (short) 40);
			}
		}
		catch (Exception e)
		{
			this.writeLog("collectPerformanceData", StringHandler.getStackTrace(e), (short) 10);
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
					catch (Exception err)
					{
					}
				}
				InputStream l_error = proc.getErrorStream();
				if (l_error != null)
				{
					try
					{
						l_error.close();
					}
					catch (Exception err)
					{
					}
				}
				OutputStream l_output = proc.getOutputStream();
				if (l_output != null)
				{
					try
					{
						l_output.close();
					}
					catch (Exception err)
					{
					}
				}
				try { proc.destroy(); } catch (Exception err) {}
			}
		}
	}

	/**
	 * Builds one string of "name|usage," entries from every df line after the header and passes it
	 * as DISK_SPACE_USAGE; if df prints only a header or nothing, an empty string is passed.
	 */
	private void getInformationDF()
	{
		Process proc = null;
		BufferedReader reader = null;
		try
		{
			proc = Runtime.getRuntime().exec(DF_COMMAND);
			reader = new BufferedReader(new InputStreamReader(proc
					.getInputStream()));
			String rawData = "";
			int i = 0;
			// Entries are appended in the order df prints them.
			StringBuffer l_sb = new StringBuffer();
			String l_tempString = null;
			try
			{
				while ((rawData = reader.readLine()) != null)
				{
					i++;
					// skip the header line
					if (i > 1)
					{
						l_tempString = this.parseDeviceUsage(rawData);
						if (l_tempString != null)
							l_sb.append(l_tempString);
						l_tempString = null;
					}
				}
			}
			catch (IOException ioe)
			{
				Trace.writeLog("SolarisMonitor", "collectPerformanceData",
						StringHandler.getStackTrace(ioe), (short) 40);
			}
			
			// Runs even after a read error, so entries gathered before the error are still passed
			// on.
			this.putPerformanceData("DISK_SPACE_USAGE", l_sb.toString());
		}
		catch (Throwable e)
		{
			this.writeLog("collectPerformanceData", StringHandler.getStackTrace(e), (short) 10);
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
					catch (Exception err)
					{
					}
				}
				InputStream l_error = proc.getErrorStream();
				if (l_error != null)
				{
					try
					{
						l_error.close();
					}
					catch (Exception err)
					{
					}
				}
				OutputStream l_output = proc.getOutputStream();
				if (l_output != null)
				{
					try
					{
						l_output.close();
					}
					catch (Exception err)
					{
					}
				}
				try { proc.destroy(); } catch (Exception err) {}
			}
		}
	}

	/**
	 * Splits one line into tokens separated by runs of DELIMETER, one per nextToken call; start
	 * and end hold the bounds of the last token, with -1 marking none yet or the end of the line.
	 */
	private class StringParser
	{
		private String data = null;

		private char del = DELIMETER;

		private int start = -1;

		private int end = -1;

		private StringParser(String p_data, char p_del)
		{
			data = p_data;
			del = p_del;
		}

		/**
		 * Returns the first index at or after p_start that is not p_del, or the string length if
		 * only delimiters remain; for "a  b" starting at 2 it returns 3.
		 */
		private int findStart(String p_source, int p_start, char p_del)
		{
			int l_start = p_start;
			for (int i = l_start; i < p_source.length(); i++)
			{

				if (p_source.charAt(i) == p_del)
				{
					l_start++;
				}
				else
					break;
			}
			return l_start;
		}

		/**
		 * The first call runs because start is -1, and later calls run only while end is not -1,
		 * so once a token reaches the end of the line each further call returns null. "CPU
		 * states:" gives "CPU", "states:", then null; a trailing delimiter yields one last empty
		 * token.
		 */
		private String nextToken()
		{
			String l_result = null;
			if (start == -1 || end != -1)
			{
				start = end + 1;
				// skip repeated delimiters
				start = findStart(data, start, DELIMETER);
				end = data.indexOf(DELIMETER, start);
				if (end == -1)
					l_result = data.substring(start);
				else
					l_result = data.substring(start, end);
			}
			return l_result;
		}
	}

	/**
	 * Keeps the fifth token without its last character as usage and the sixth as name:
	 * "/dev/dsk/c0t0d0s0 9.6G 5.1G 4.4G 54% /" returns "/|54,".
	 */
	private String parseDeviceUsage(String p_data)
	{
		String l_result = null;
		StringParser sp = new StringParser(p_data, DELIMETER);
		String data = null;

		String l_devName = "";
		String l_usage = "";
		int i = 0;
		while ((data = sp.nextToken()) != null)
		{
			switch (i)
			{
			case 4:
				l_usage = data.substring(0, data.length() - 1);
				break;
			case 5:
				l_devName = data;
				break;
			}
			i++;
		}
		l_result = l_devName + DISK_KEY_DELIMETER + l_usage + DISK_DELIMETER;
		return l_result;
	}

	/**
	 * Takes tokens 2, 4 and 6 of "CPU states: 97.7% idle, 0.2% user, 2.1% kernel, 0.1% swap", each
	 * without its trailing %. Total usage is 100 minus idle, so 97.7 gives 2.3, and BigDecimal
	 * keeps the decimal exact. A bad idle value is logged, and the user and system values are
	 * still read.
	 */
	private void parseCPU(String p_data)
	{
		StringParser sp = new StringParser(p_data, DELIMETER);
		String data = null;

		int i = 0;
		while ((data = sp.nextToken()) != null)
		{
		    switch (i)
		    {
		        case 2:
		            try
		            {
		                String l_idle = data.substring(0, data.length() - 1);
                        
		                BigDecimal l_idleNum = new BigDecimal(l_idle);
		                BigDecimal l_fullNum = new BigDecimal(100);
		                BigDecimal l_totalNum = l_fullNum.subtract(l_idleNum);
		                
		                this.putPerformanceData("CPU_TOTAL_USAGE", l_totalNum.toString());
		            }
		            catch (Exception e)
		            {
		                this.writeLog("parseCPU", StringHandler.getStackTrace(e), (short) 10);
		            }
		            break;
		        case 4:
		            data = data.substring(0, data.length() - 1);
                    this.putPerformanceData("CPU_USER_USAGE", data);
		            break;
				case 6:
                    data = data.substring(0, data.length() - 1);
                    this.putPerformanceData("CPU_SYSTEM_USAGE", data);
		            break;
		    }
		    i++;
		}
	}

	/**
	 * Takes tokens 1, 3, 5 and 7 of "Memory: 2048M real, 1394M free, 956M swap, 3822M free swap",
	 * giving 2048M, 1394M, 956M and 3822M, and passes each through convertNumber.
	 */
	private void parseMemory(String p_data)
	{
		StringParser sp = new StringParser(p_data, DELIMETER);
		String data = null;

		int i = 0;
		while ((data = sp.nextToken()) != null)
		{
		    switch (i)
		    {
		        case 1:
		            this.putPerformanceData("MEMORY_PHYSICAL_TOTAL", this.convertNumber(data));
		            break;
				case 3:
				    this.putPerformanceData("MEMORY_PHYSICAL_FREE", this.convertNumber(data));
		            break;
				case 5:
				    this.putPerformanceData("MEMORY_VIRTUAL_INUSE", this.convertNumber(data));
		            break;
				case 7:
				    this.putPerformanceData("MEMORY_VIRTUAL_FREE", this.convertNumber(data));
		            break;
		    }
		    i++;
		}
	}

	/**
	 * Reads the columns by position: for "9183 root 1 59 0 8504K 30M sleep 3151:20 0.00% wacomm",
	 * token 5 (8504K) is the size, token 6 (30M) the resident size and token 9 the CPU share,
	 * passed as 0.00.
	 */
	private void parseProcess(String p_data)
	{
		StringParser sp = new StringParser(p_data, DELIMETER);
		String data = null;

		int i = 0;
		while ((data = sp.nextToken()) != null)
		{
		    switch (i)
		    {
		        case 5:
		            this.putPerformanceData("PROCESS_MEMORY_SIZE", this.convertNumber(data));                    
		            break;
				case 6:
				    this.putPerformanceData("PROCESS_MEMORY_RESIDENT", this.convertNumber(data));
		            break;
				case 9:
				    data = data.substring(0, data.length() - 1);
				    this.putPerformanceData("PROCESS_CPU_USAGE", data);
		            break;
		    }
			i++;
		}
	}

	/**
	 * Keys 0-2 are CPU, 10-11 physical memory, 21-22 virtual memory, 72 disk and 80-82 this
	 * process; any other key throws NotSupportException, and any other failure is logged and the
	 * empty string is returned.
	 */
	public String get(int p_key) throws NotSupportException
	{
		String l_result = "";
		try
		{
		    switch (p_key)
		    {
		        case 0:
		            l_result = this.getPerformanceData("CPU_TOTAL_USAGE");
		            break;
		        case 1:
		            l_result = this.getPerformanceData("CPU_USER_USAGE");
		            break;
				case 2:
				    l_result = this.getPerformanceData("CPU_SYSTEM_USAGE");
		            break;   
		        case 10:
		            l_result = this.getPerformanceData("MEMORY_PHYSICAL_TOTAL");
		            break;
				case 11:
				    l_result = this.getPerformanceData("MEMORY_PHYSICAL_FREE");
		            break;  
		        case 21:
		            l_result = this.getPerformanceData("MEMORY_VIRTUAL_INUSE");
		            break;
				case 22:
				    l_result = this.getPerformanceData("MEMORY_VIRTUAL_FREE");
		            break;
		        case 80:
		            l_result = this.getPerformanceData("PROCESS_CPU_USAGE");
		            break;
		        case 81:
		            l_result = this.getPerformanceData("PROCESS_MEMORY_SIZE");
		            break;
		        case 82:
		            l_result = this.getPerformanceData("PROCESS_MEMORY_RESIDENT");
		            break;
		        case 72:
		            l_result = this.getPerformanceData("DISK_SPACE_USAGE");
		            break;
		        default:
		            throw new NotSupportException();
		    }
		}
		catch (Exception e)
		{
		    // The catch also receives the NotSupportException thrown by the switch, so it is
		    // rethrown here and not logged.
		    if (e instanceof NotSupportException)
		    {
		        throw (NotSupportException)e;
		    }
		    else
		    {
		        this.writeLog("get", StringHandler.getStackTrace(e), (short) 10);
		    }
		}
		return l_result;
	}
}
