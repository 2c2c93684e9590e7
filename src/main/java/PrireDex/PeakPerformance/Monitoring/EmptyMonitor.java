/*
 * A monitor that reports "0" for every memory and CPU metric without reading any system source.
 * collectPerformanceData stores the values in five groups: physical, swap, heap, non-heap and CPU.
 * Each group has its own try, so a failure in one group is only logged and the others still run;
 * the collection time is stamped afterwards. get maps an integer code to one of these metric names
 * and returns the stored string. Unknown codes raise NotSupportException. init does nothing, so no
 * setup is needed before collecting.
 */
package PrireDex.PeakPerformance.Monitoring;

import PrireDex.PeakPerformance.Exception.NotSupportException;
import PrireDex.PeakPerformance.Framework.AbstractSystemMonitor;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.StringHandler;

public class EmptyMonitor extends AbstractSystemMonitor {
	@Override
	public void init() throws Exception
	{
	}

	@Override
	public void collectPerformanceData()
	{
		try
		{
			putPerformanceData("MEMORY_PHYSICAL_TOTAL", "0");
			putPerformanceData("MEMORY_PHYSICAL_FREE", "0");
			putPerformanceData("MEMORY_PHYSICAL_USAGE", "0");
			
		}
		catch(Exception e) 
		{
			// Logs the stack trace and moves on to the next group instead of aborting the
			// collection.
			Trace.writeLog("Monitor", "collectPerformanceData", "\\MEMORY_PHYSICAL(_TOTAL, _FREE)\\% MEMORY PHYSICAL : "+ StringHandler.getStackTrace(e), (short) 10);
		}
		
		try
		{
			putPerformanceData("MEMORY_SWAP_TOTAL", "0");
			putPerformanceData("MEMORY_SWAP_FREE", "0");
			putPerformanceData("MEMORY_SWAP_USAGE", "0");
			
		}
		catch(Exception e) 
		{
			Trace.writeLog("Monitor", "collectPerformanceData", "\\MEMORY_SWAP(_TOTAL, _FREE)\\% MEMORY SWAP : "+ StringHandler.getStackTrace(e), (short) 10);
		}
		
		try
		{
			putPerformanceData("MEMORY_HEAP_MAX", "0");
			putPerformanceData("MEMORY_HEAP_INIT", "0");
			putPerformanceData("MEMORY_HEAP_USED", "0");
			putPerformanceData("MEMORY_HEAP_COMMITED", "0");
			putPerformanceData("MEMORY_HEAP_USAGE", "0");
			
		}
		catch(Exception e) 
		{
			Trace.writeLog("Monitor", "collectPerformanceData", "\\MEMORY_HEAP(_MAX, _INIT, USED, COMMITED)\\% MEMORY HEAP : "+ StringHandler.getStackTrace(e), (short) 10);
		}
		
		try
		{
			putPerformanceData("MEMORY_NONHEAP_MAX", "0");
			putPerformanceData("MEMORY_NONHEAP_INIT", "0");
			putPerformanceData("MEMORY_NONHEAP_USED", "0");
			putPerformanceData("MEMORY_NONHEAP_COMMITED", "0");
			putPerformanceData("MEMORY_NONHEAP_USAGE", "0");
			
		}
		catch(Exception e) 
		{
			Trace.writeLog("Monitor", "collectPerformanceData", "\\MEMORY_NONHEAP(_MAX, _INIT, USED, COMMITED, USAGE)\\% MEMORY NONHEAP : "+ StringHandler.getStackTrace(e), (short) 10);
		}
		
		try
		{
			putPerformanceData("CPU_FRAMEWORK_USAGE", "0");
			
		}
		catch(Exception e) 
		{
			Trace.writeLog("Monitor", "collectPerformanceData", "\\CPU(USAGE)\\% CPU : "+ StringHandler.getStackTrace(e), (short) 10);
		}
		
		
		
		// Runs after every group, whether or not any of them failed.
		setCollectedTime();
    }
	
	/**
	 * Codes map to names as follows: 3 is CPU, 10–12 physical, 30–32 swap, 40–44 heap and 50–54
	 * non-heap. For example, get(42) returns what is stored under MEMORY_HEAP_USED, which is "0"
	 * after a collect.
	 */
	@Override
	public String get(int p_key) throws NotSupportException
	{
		// Stays "" if the lookup fails with any exception other than NotSupportException.
		String l_result = "";
		try
		{
			switch (p_key)
			{
			case 3:
				l_result = getPerformanceData("CPU_FRAMEWORK_USAGE");
				break;

			case 10:
				l_result = getPerformanceData("MEMORY_PHYSICAL_TOTAL");
				break;
			case 11:
				l_result = getPerformanceData("MEMORY_PHYSICAL_FREE");
				break;
			case 12:
				l_result = getPerformanceData("MEMORY_PHYSICAL_USAGE");
				break;

			case 30:
				l_result = getPerformanceData("MEMORY_SWAP_TOTAL");
				break;
			case 31:
				l_result = getPerformanceData("MEMORY_SWAP_FREE");
				break;
			case 32:
				l_result = getPerformanceData("MEMORY_SWAP_USAGE");
				break;

			case 40:
				l_result = getPerformanceData("MEMORY_HEAP_MAX");
				break;
			case 41:
				l_result = getPerformanceData("MEMORY_HEAP_INIT");
				break;
			case 42:
				l_result = getPerformanceData("MEMORY_HEAP_USED");
				break;
			case 43:
				l_result = getPerformanceData("MEMORY_HEAP_COMMITED");
				break;
			case 44:
				l_result = getPerformanceData("MEMORY_HEAP_USAGE");
				break;

			case 50:
				l_result = getPerformanceData("MEMORY_NONHEAP_MAX");
				break;
			case 51:
				l_result = getPerformanceData("MEMORY_NONHEAP_INIT");
				break;
			case 52:
				l_result = getPerformanceData("MEMORY_NONHEAP_USED");
				break;
			case 53:
				l_result = getPerformanceData("MEMORY_NONHEAP_COMMITED");
				break;
			case 54:
				l_result = getPerformanceData("MEMORY_NONHEAP_USAGE");
				break;

	        default:
	        {
	            // Any other code, such as 13 or 20, is rejected.
	            throw new NotSupportException();
	        }
			}
		}
		catch(Exception e)
		{
			// Rethrows NotSupportException so callers can tell an unsupported code apart. Other
			// failures are only traced, and the method returns "".
			if ( e instanceof NotSupportException )
			{
				throw (NotSupportException)e;
			}
			else
			{
				Trace.writeLog("Monitor", "get", StringHandler.getStackTrace(e),
						(short) 10);
			}
		}
		return l_result;
	}
}
