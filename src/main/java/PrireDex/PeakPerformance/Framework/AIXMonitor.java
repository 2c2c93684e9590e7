/*
 * Gathers CPU, memory, per-process and disk-space figures from the host by running shell commands
 * and scraping their text output into the key/value store inherited from AbstractSystemMonitor.
 * init and every collectPerformanceData call first resolve the framework's own process id with the
 * configured PID command, then run top and df; the top pass needs that id to pick out this
 * process's line. Each output line is cut into space-separated tokens by the inner StringParser,
 * and the parse methods read fixed token positions from it. get maps numeric keys to the stored
 * strings, which each later collection overwrites.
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

public class AIXMonitor extends AbstractSystemMonitor {
	public static final char DELIMETER = ' ';
	public static final String TOP_COMMAND = "top -s 1 -d 2";
	public static final String DF_COMMAND = "df -h -F ufs";

	/**
	 * Cached framework process id, read once and only queried again while it is null or blank.
	 */
	private String pid = null;
	private final static char DISK_DELIMETER = ',';
	private final static char DISK_KEY_DELIMETER = '|';

	@Override
	public void init() throws Exception {
		getProcessId();
	}

	private void writeLog(String p_functionName, String p_message, short p_mode) {
		Trace.writeLog("AIXMonitor", p_functionName, p_message, p_mode);
	}

	/**
	 * Takes only the first output line of the PID command as the id. If the command fails, the
	 * error is logged and pid is left as it was, so the next collection tries again. The finally
	 * block closes the three process streams one at a time, each in its own try so that one
	 * failing close does not skip the rest, and then destroys the process.
	 */
	private void getProcessId() {
		Process proc = null;
		BufferedReader reader = null;

		try {
			if (this.pid == null || this.pid.trim().equals("")) {
				proc = Runtime.getRuntime().exec(this.getSystemCommandPID());
				reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
				this.pid = reader.readLine();
				this.writeLog("getProcessId", "Framework pid is " + this.pid, (short) 40);
			}
		} catch (Exception e) {
			writeLog("getProcessId", StringHandler.getStackTrace(e), (short) 10);
		} finally {
			if (proc != null) {
				if (reader != null) {
					try {
						reader.close();
					} catch (Exception e) {
					}
				}
				InputStream l_error = proc.getErrorStream();
				if (l_error != null) {
					try {
						l_error.close();
					} catch (Exception e) {
					}
				}
				OutputStream l_output = proc.getOutputStream();
				if (l_output != null) {
					try {
						l_output.close();
					} catch (Exception e) {
					}
				}
				try {
					proc.destroy();
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	public void collectPerformanceData() {
		// The pid must be resolved first, because getInformationTOP matches process lines against
		// it.
		getProcessId();
		getInformationTOP();
		getInformationDF();
	}

	private void getInformationTOP() {
		Process proc = null;
		BufferedReader reader = null;

		try {
			proc = Runtime.getRuntime().exec(TOP_COMMAND);
			reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			String rawData = "";
			boolean readyToRead = false;
			try {
				while (true) {
					rawData = reader.readLine();
					if (rawData == null) {
						break;
					}
					// Lines before the first one that starts with CPU are ignored. From then on,
					// each line is trimmed and routed by its prefix. A process line matches only
					// when it starts with the pid plus a space or is exactly the pid, so pid 12
					// does not pick up a line for 123.
					if (rawData.startsWith("CPU")) {
						readyToRead = true;
					}
					if (readyToRead) {
						rawData = rawData.trim();
						if (rawData.startsWith("CPU")) {
							parseCPU(rawData);
						} else if (rawData.startsWith("Memory")) {
							parseMemory(rawData);
						} else if (rawData.startsWith(this.pid + DELIMETER) || rawData.equals(this.pid)) {
							parseProcess(rawData);
						}

					}
				}
			} catch (IOException ioe) {
				writeLog("collectPerformanceData", StringHandler.getStackTrace(ioe), (short) 40);
			}

		} catch (Exception e) {
			writeLog("collectPerformanceData", StringHandler.getStackTrace(e), (short) 10);
		} finally {
			// Same cleanup as getProcessId: each stream is closed independently, then the process
			// is destroyed.
			if (proc != null) {
				if (reader != null) {
					try {
						reader.close();
					} catch (Exception e) {
					}
				}
				InputStream l_error = proc.getErrorStream();
				if (l_error != null) {
					try {
						l_error.close();
					} catch (Exception e) {
					}
				}
				OutputStream l_output = proc.getOutputStream();
				if (l_output != null) {
					try {
						l_output.close();
					} catch (Exception e) {
					}
				}
				try {
					proc.destroy();
				} catch (Exception e) {
				}
			}
		}
	}

	private void getInformationDF() {
		Process proc = null;
		BufferedReader reader = null;

		try {
			proc = Runtime.getRuntime().exec(DF_COMMAND);
			reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			String rawData = "";
			int i = 0;
			StringBuffer l_sb = new StringBuffer();
			String l_tempString = null;
			try {
				while (true) {
					rawData = reader.readLine();
					if (rawData == null) {
						break;
					}

					// skip the header line
					if (++i > 1) {
						l_tempString = parseDeviceUsage(rawData);
						if (l_tempString != null) {
							l_sb.append(l_tempString);
						}
					}
				}
			} catch (IOException ioe) {
				writeLog("collectPerformanceData", StringHandler.getStackTrace(ioe), (short) 40);
			}
			// Stored even if reading stopped early on an IOException, so it may hold only the
			// disks parsed so far. If df cannot be started, this line is never reached and the
			// previous value stays.
			this.putPerformanceData("DISK_SPACE_USAGE", l_sb.toString());

		} catch (Throwable e) {
			writeLog("collectPerformanceData", StringHandler.getStackTrace(e), (short) 10);
		} finally {
			if (proc != null) {
				if (reader != null) {
					try {
						reader.close();
					} catch (Exception e) {
					}
				}
				InputStream l_error = proc.getErrorStream();
				if (l_error != null) {
					try {
						l_error.close();
					} catch (Exception e) {
					}
				}
				OutputStream l_output = proc.getOutputStream();
				if (l_output != null) {
					try {
						l_output.close();
					} catch (Exception e) {
					}
				}
				try {
					proc.destroy();
				} catch (Exception e) {
				}
			}
		}

	}

	/**
	 * Walks one line token by token, where a token is a run of non-space characters and runs of
	 * spaces between tokens are skipped. start and end bound the last token returned; start is -1
	 * until the first call.
	 */
	private class StringParser {
		private String data = null;
		private char del = DELIMETER;
		private int start = -1;
		private int end = -1;

		private StringParser(String p_data, char p_del) {
			this.data = p_data;
			this.del = p_del;
		}

		/**
		 * Returns the first index at or after p_start whose character is not p_del, or the string
		 * length if only delimiters remain.
		 */
		private int findStart(String p_source, int p_start, char p_del) {
			int l_start = p_start;
			for (int i = l_start; i < p_source.length(); i++) {
				if (p_source.charAt(i) == p_del)
					l_start++;
				else
					break;
			}
			return l_start;
		}

		private String nextToken() {
			String l_result = null;
			// Only proceeds before the first token or while the previous token ended at a
			// delimiter. Once the last token is returned, end is -1 and every later call returns
			// null. Example: "a  b" yields "a", then "b", then null. A trailing space yields one
			// extra empty token before null.
			if (start == -1 || end != -1) {
				start = end + 1;
				start = findStart(data, start, DELIMETER);
				end = data.indexOf(DELIMETER, start);
				if (end == -1) {
					l_result = data.substring(start);
				} else {
					l_result = data.substring(start, end);
				}
			}

			return l_result;
		}
	}

	/**
	 * Reads token 4 (counted from 0) as the usage and token 5 as the device name, and returns
	 * "name|usage,". A line with too few tokens leaves those parts empty, giving "|,". The caller
	 * concatenates the entries, so two disks give "d1|u1,d2|u2,".
	 */
	private String parseDeviceUsage(String p_data) {
		String l_result = null;
		StringParser sp = new StringParser(p_data, DELIMETER);
		String data = null;
		String l_devName = "";
		String l_usage = "";
		int i = 0;
		while (true) {
			data = sp.nextToken();
			if (data != null) {
				switch (i) {
				case 4:
					l_usage = data;
					break;
				case 5:
					l_devName = data;
					break;
				}
				i++;
			} else {
				break;
			}
		}
		l_result = l_devName + DISK_KEY_DELIMETER + l_usage + DISK_DELIMETER;
		return l_result;
	}

	private void parseCPU(final String p_data) {
		StringParser sp = new StringParser(p_data, DELIMETER);
		String data = null;
		int i = 0;
		while (true) {
			data = sp.nextToken();
			if (data != null) {
				switch (i) {
				case 2: {
					// RawData is "15.7%"
					try {
						// Total usage is 100 minus the idle percentage: "15.7%" becomes 15.7, then
						// 84.3, then "84.3%". BigDecimal keeps the decimal digits exact. A token
						// that does not parse leaves CPU_TOTAL_USAGE at its previous value.
						String l_idle = data.substring(0, data.length() - 1);
						BigDecimal l_idleNum = new BigDecimal(l_idle);
						BigDecimal l_fullNum = new BigDecimal(100);
						BigDecimal l_totalNum = l_fullNum.subtract(l_idleNum);
						this.putPerformanceData("CPU_TOTAL_USAGE", l_totalNum.toString() + "%");
					} catch (Exception e) {
					}
				}
				break;
				case 4: {
					this.putPerformanceData("CPU_USER_USAGE", data);
				}
				break;
				case 6: {
					this.putPerformanceData("CPU_SYSTEM_USAGE", data);
				}
				break;
				}
				i++;
			} else {
				break;
			}
		}
	}

	/**
	 * Stores tokens 1, 3, 5 and 9 of the trimmed Memory line unchanged. Positions that a short
	 * line lacks leave those keys untouched.
	 */
	private void parseMemory(final String p_data) {
		StringParser sp = new StringParser(p_data, DELIMETER);
		String data = null;
		int i = 0;
		while (true) {
			data = sp.nextToken();
			if (data != null) {
				switch (i) {
				case 1: {
					this.putPerformanceData("MEMORY_PHYSICAL_TOTAL", data);
				}
				break;
				case 3: {
					this.putPerformanceData("MEMORY_PHYSICAL_FREE", data);
				}
				break;
				case 5: {
					this.putPerformanceData("MEMORY_VIRTUAL_INUSE", data);
				}
				break;
				case 9: {
					this.putPerformanceData("MEMORY_VIRTUAL_FREE", data);
				}
				break;
				}
				i++;
			} else {
				break;
			}
		}
	}

	/**
	 * Stores tokens 5, 6 and 9 of this process's trimmed line unchanged. Missing positions keep
	 * their earlier values.
	 */
	private void parseProcess(final String p_data) {
		StringParser sp = new StringParser(p_data, DELIMETER);
		String data = null;
		int i = 0;

		while (true) {
			data = sp.nextToken();
			if (data != null) {
				switch (i) {
				case 5: {
					this.putPerformanceData("PROCESS_MEMORY_SIZE", data);
				}
				break;
				case 6: {
					this.putPerformanceData("PROCESS_MEMORY_RESIDENT", data);
				}
				break;
				case 9: {
					this.putPerformanceData("PROCESS_CPU_USAGE", data);
				}
				break;
				}
				i++;
			} else {
				break;
			}
		}

	}

	/**
	 * Translates a numeric key into its stored string. It returns null for a known key that no
	 * collection has set yet. An unknown key throws NotSupportException; any other failure is
	 * logged and the empty initial value is returned.
	 */
	@Override
	public String get(int p_key) throws NotSupportException {
		String l_result = "";
		try {
			switch (p_key) {
			case 10: {
				l_result = this.getPerformanceData("MEMORY_PHYSICAL_TOTAL");
			}
			break;
			case 11: {
				l_result = this.getPerformanceData("MEMORY_PHYSICAL_FREE");
			}
			break;
			case 21: {
				l_result = this.getPerformanceData("MEMORY_VIRTUAL_INUSE");
			}
			break;
			case 22: {
				l_result = this.getPerformanceData("MEMORY_VIRTUAL_FREE");
			}
			break;
			case 0: {
				l_result = this.getPerformanceData("CPU_TOTAL_USAGE");
			}
			break;
			case 1: {
				l_result = this.getPerformanceData("CPU_USER_USAGE");
			}
			break;
			case 2: {
				l_result = this.getPerformanceData("CPU_SYSTEM_USAGE");
			}
			break;
			case 72: {
				l_result = this.getPerformanceData("DISK_SPACE_USAGE");
			}
			break;
			case 80: {
				l_result = this.getPerformanceData("PROCESS_CPU_USAGE");
			}
			break;
			case 81: {
				l_result = this.getPerformanceData("PROCESS_MEMORY_SIZE");
			}
			break;
			case 82: {
				l_result = this.getPerformanceData("PROCESS_MEMORY_RESIDENT");
			}
			break;

			default:
				throw new NotSupportException();
			}
		} catch (Exception e) {
			if (e instanceof NotSupportException) {
				throw (NotSupportException) e;
			} else {
				writeLog("get", StringHandler.getStackTrace(e), (short) 10);
			}
		}
		return l_result;
	}

}
