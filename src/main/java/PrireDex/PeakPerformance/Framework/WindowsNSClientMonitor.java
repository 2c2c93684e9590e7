/*
 * Samples Windows performance counters through an NSClient4j client on localhost and caches each
 * under a fixed key with putPerformanceData. Callers then read the values by numeric key through
 * get. init creates the client, so it must run before collectPerformanceData. Each counter is read
 * in its own try block, so one failing read is logged and skipped while the rest still run. The
 * collection time is stamped after every pass.
 */
package PrireDex.PeakPerformance.Framework;

import PrireDex.PeakPerformance.Exception.NotSupportException;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.StringHandler;

import com.marketwide.nagios.NSClient4j;

public class WindowsNSClientMonitor extends AbstractSystemMonitor {
	private NSClient4j client = null;

	@Override
	public void init() throws Exception {
		// collectPerformanceData reads every counter through this client.
		client = new NSClient4j("localhost");
	}

	@Override
	public void collectPerformanceData() {
		try {
			putPerformanceData("CPU_TOTAL_USAGE", client.getPerfMonCounter("\\Processor(_Total)\\% Processor Time"));
		} catch (Exception e) {
			Trace.writeLog("WindowsNSClientMonitor", "collectPerformanceData", "\\Processor(_Total)\\% Processor Time : " + StringHandler.getStackTrace(e), (short) 10);
		}

		try {
			putPerformanceData("MEMORY_VIRTUAL_TOTAL", client.getPerfMonCounter("\\Memory\\Commit Limit"));
		} catch (Exception e) {
			Trace.writeLog("WindowsNSClientMonitor", "collectPerformanceData", "\\Memory\\Commit Limit : " + StringHandler.getStackTrace(e), (short) 10);
		}

		try {
			putPerformanceData("MEMORY_VIRTUAL_INUSE", client.getPerfMonCounter("\\Memory\\Committed Bytes"));
		} catch (Exception e) {
			Trace.writeLog("WindowsNSClientMonitor", "collectPerformanceData", "\\Memory\\Committed Bytes : " + StringHandler.getStackTrace(e), (short) 10);
		}

		try {
			putPerformanceData("MEMORY_VIRTUAL_USAGE", client.getPerfMonCounter("\\Memory\\% Committed Bytes In Use"));
		} catch (Exception e) {
			Trace.writeLog("WindowsNSClientMonitor", "collectPerformanceData", "\\Memory\\% Committed Bytes In Use : " + StringHandler.getStackTrace(e), (short) 10);
		}

		try {
			putPerformanceData("MEMORY_PHYSICAL_FREE", client.getPerfMonCounter("\\Memory\\Available Bytes"));
		} catch (Exception e) {
			Trace.writeLog("WindowsNSClientMonitor", "collectPerformanceData", "\\Memory\\Available Bytes : " + StringHandler.getStackTrace(e), (short) 10);
		}

		try {
			putPerformanceData("MEMORY_PAGE_FAULTS", client.getPerfMonCounter("\\Memory\\Page Faults/sec"));
		} catch (Exception e) {
			Trace.writeLog("WindowsNSClientMonitor", "collectPerformanceData", "\\Memory\\Page Faults/sec : " + StringHandler.getStackTrace(e), (short) 10);
		}

		try {
			putPerformanceData("DISK_TIME", client.getPerfMonCounter("\\PhysicalDisk(_Total)\\% Disk Time"));
		} catch (Exception e) {
			Trace.writeLog("WindowsNSClientMonitor", "collectPerformanceData", "\\PhysicalDisk(_Total)\\% Disk Time : " + StringHandler.getStackTrace(e), (short) 10);
		}

		try {
			// Disk usage is derived as 100 minus the free-space percentage. For example, a reading
			// of " 37.5 " trims and parses to 37.5, so "62.5" is stored. A parse failure is logged
			// like a failed read.
			putPerformanceData("DISK_SPACE_USAGE", String.valueOf(100 - Double.parseDouble(client.getPerfMonCounter("\\LogicalDisk(_Total)\\% Free Space").trim())));
		} catch (Exception e) {
			Trace.writeLog("WindowsNSClientMonitor", "collectPerformanceData", "\\LogicalDisk(_Total)\\% Free Space : " + StringHandler.getStackTrace(e), (short) 10);
		}

		// Stamped even when every read in this pass failed, in which case the cache keeps the
		// earlier values.
		this.setCollectedTime();
	}

	@Override
	public String get(int p_key) throws NotSupportException {
		// Starts empty, so any failure other than NotSupportException returns "".
		String l_result = "";
		try {
			// Only keys 0, 11, 12, 13, 15, 16, 21 and 23 map to cached entries. Any other key
			// throws NotSupportException.
			switch (p_key) {
				case 0:
					l_result = getPerformanceData("CPU_TOTAL_USAGE");
					break;
				case 11:
					l_result = getPerformanceData("MEMORY_PHYSICAL_FREE");
					break;
				case 12:
					l_result = getPerformanceData("MEMORY_VIRTUAL_TOTAL");
					break;
				case 13:
					l_result = getPerformanceData("MEMORY_VIRTUAL_INUSE");
					break;
				case 15:
					l_result = getPerformanceData("MEMORY_VIRTUAL_USAGE");
					break;
				case 16:
					l_result = getPerformanceData("MEMORY_PAGE_FAULTS");
					break;
				case 21:
					l_result = getPerformanceData("DISK_TIME");
					break;
				case 23:
					l_result = getPerformanceData("DISK_SPACE_USAGE");
					break;
				default:
					throw new NotSupportException();
			}
		} catch (Exception e) {
			// The unsupported-key exception is passed back to the caller, while other exceptions
			// are only logged.
			if (e instanceof NotSupportException) {
				throw (NotSupportException) e;
			} else {
				Trace.writeLog("WindowsNSClientMonitor", "get", StringHandler.getStackTrace(e), (short) 10);
			}
		}
		return l_result;
	}

}
