/*
 * Gathers JVM and host resource figures (physical and swap memory, heap, non-heap and the process
 * CPU share), stores each as a string under a name through the inherited putPerformanceData, and
 * serves them by integer code in get. init must run first: it reads the -Xmx limit, gets the
 * management beans, starts a background thread that samples process CPU time every second, and
 * does a first collection. collectPerformanceData wraps each metric group in its own try, so one
 * failing group is logged and the remaining groups are still stored. get only reads stored values,
 * so it reflects the last collection.
 */
package PrireDex.PeakPerformance.Monitoring;

import PrireDex.PeakPerformance.Exception.NotSupportException;
import PrireDex.PeakPerformance.Framework.AbstractSystemMonitor;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.StringHandler;

import com.sun.management.OperatingSystemMXBean;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Monitor extends AbstractSystemMonitor 
{
	/**
	 * The com.sun.management subtype exposes physical and swap sizes and process CPU time; the
	 * inner thread also reads this field, so it must be set before that thread is built.
	 */
	private OperatingSystemMXBean osmb = null;
	private MemoryMXBean memoryMxBean = null;
	private MemoryUsage heapMemoryUsage = null;
	private MemoryUsage nonheapMemoryUsage = null;	
	private CpuUsageThread cpuUsageThread = null;
	/**
	 * Heap limit in bytes, used as the heap-usage denominator; 0 until getXmx finds a flag, and
	 * replaced by the heap bean's max on the first collection if still below 1.
	 */
	private long maxSetMemoryByte = 0;
	
	@Override
	public void init() throws Exception 
	{
		this.maxSetMemoryByte = this.getXmx(); 
		
		this.osmb = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		this.memoryMxBean = ManagementFactory.getMemoryMXBean();
		this.heapMemoryUsage = this.memoryMxBean.getHeapMemoryUsage();
		this.nonheapMemoryUsage = this.memoryMxBean.getNonHeapMemoryUsage();
		
		// The thread constructor calls osmb.getAvailableProcessors, which is why osmb is assigned
		// above before this line.
		this.cpuUsageThread = new CpuUsageThread();
		this.cpuUsageThread.setName(CpuUsageThread.class.getSimpleName());
		this.cpuUsageThread.setPriority(Thread.MAX_PRIORITY);
		this.cpuUsageThread.start();
		
		// An initial collection lets get return values as soon as init returns, with no wait for
		// an external collection call.
		this.collectPerformanceData();
	}

	@Override
	public void collectPerformanceData()
	{
		// MemoryUsage objects are snapshots, so the usages are re-read on every call; otherwise
		// heap and non-heap figures would stay frozen at their first values.
		this.osmb = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		this.memoryMxBean = ManagementFactory.getMemoryMXBean();
		this.heapMemoryUsage = this.memoryMxBean.getHeapMemoryUsage();
		this.nonheapMemoryUsage = this.memoryMxBean.getNonHeapMemoryUsage();

		try
		{	
			//MEMORY - PHYSICAL SIZE
			long l_physicalTotal = this.osmb.getTotalPhysicalMemorySize();
			long l_physicalFree = this.osmb.getFreePhysicalMemorySize();
			this.putPerformanceData("MEMORY_PHYSICAL_TOTAL", String.valueOf(l_physicalTotal));
			this.putPerformanceData("MEMORY_PHYSICAL_FREE", String.valueOf(l_physicalFree));
			// Example: total 16,000 MB and free 4,000 MB give 12,000 / 16,000 × 100 = "75.00"; the
			// division is in double, so a total of 0 yields NaN, not an exception.
			this.putPerformanceData("MEMORY_PHYSICAL_USAGE", String.format("%.2f",(((double)(l_physicalTotal - l_physicalFree) / (double)(l_physicalTotal))) * 100));
		}
		catch(Exception e)
		{
			Trace.writeLog("Monitor", "collectPerformanceData", "\\MEMORY_PHYSICAL(_TOTAL, _FREE)\\% MEMORY PHYSICAL : " + StringHandler.getStackTrace(e), (short)10);
		}
		
		try
		{
			//MEMORY - SWAP SIZE
			long l_swapTotal = this.osmb.getTotalSwapSpaceSize();
			long l_swapFree = this.osmb.getFreeSwapSpaceSize();
			this.putPerformanceData("MEMORY_SWAP_TOTAL", String.valueOf(l_swapTotal));
			this.putPerformanceData("MEMORY_SWAP_FREE", String.valueOf(l_swapFree));
			this.putPerformanceData("MEMORY_SWAP_USAGE", String.format("%.2f",(((double)(l_swapTotal - l_swapFree) / (double)(l_swapTotal))) * 100));
		}
		catch(Exception e)
		{
			Trace.writeLog("Monitor", "collectPerformanceData", "\\MEMORY_SWAP(_TOTAL, _FREE)\\% MEMORY SWAP : " + StringHandler.getStackTrace(e), (short)10);
		}
		
		try
		{
			//MEMORY - HEAP SIZE
			long l_heapMax = this.heapMemoryUsage.getMax();
			long l_heaInit = this.heapMemoryUsage.getInit();
			long l_heapUsed = this.heapMemoryUsage.getUsed();
			long l_heapCommited = this.heapMemoryUsage.getCommitted();
			
			// Falls back to the bean's heap max when no -Xmx value was parsed; the field keeps the
			// fallback, so later calls skip this check.
			if(maxSetMemoryByte < 1)
				maxSetMemoryByte = l_heapMax;
			
			// Example: 256 MiB used against a 1 GiB limit gives 256 / 1024 × 100 = 25.00.
			float heapUsage = (l_heapUsed / ((float) maxSetMemoryByte)) * 100;			
			
			// Reports the configured limit, not the bean's own max, so MEMORY_HEAP_MAX matches the
			// denominator used for MEMORY_HEAP_USAGE.
			this.putPerformanceData("MEMORY_HEAP_MAX", String.valueOf(maxSetMemoryByte));
			this.putPerformanceData("MEMORY_HEAP_INIT", String.valueOf(l_heaInit));
			this.putPerformanceData("MEMORY_HEAP_USED", String.valueOf(l_heapUsed));
			this.putPerformanceData("MEMORY_HEAP_COMMITED", String.valueOf(l_heapCommited));
			this.putPerformanceData("MEMORY_HEAP_USAGE", String.format("%.2f", heapUsage));
		}
		catch(Exception e)
		{
			Trace.writeLog("Monitor", "collectPerformanceData", "\\MEMORY_HEAP(_MAX, _INIT, USED, COMMITED, USAGE)\\% MEMORY HEAP : " + StringHandler.getStackTrace(e), (short)10);
		}
		
		try
		{
			//MEMORY - NONHEAP SIZE
			long l_nonheapMax = this.nonheapMemoryUsage.getMax();
			long l_nonheaInit = this.nonheapMemoryUsage.getInit();
			long l_nonheapUsed = this.nonheapMemoryUsage.getUsed();
			long l_nonheapCommited = this.nonheapMemoryUsage.getCommitted();
			this.putPerformanceData("MEMORY_NONHEAP_MAX", String.valueOf(l_nonheapMax));
			this.putPerformanceData("MEMORY_NONHEAP_INIT", String.valueOf(l_nonheaInit));
			this.putPerformanceData("MEMORY_NONHEAP_USED", String.valueOf(l_nonheapUsed));
			this.putPerformanceData("MEMORY_NONHEAP_COMMITED", String.valueOf(l_nonheapCommited));
			// MemoryUsage.getMax returns -1 when no maximum is defined, so usage is then measured
			// against committed memory; e.g. 60 MB used of 80 MB committed gives "75.00".
			if(l_nonheapMax <= 0)
			{
				this.putPerformanceData("MEMORY_NONHEAP_USAGE", String.format("%.2f", ((double)l_nonheapUsed / (double)l_nonheapCommited) * 100));				
			}
			else
			{
				this.putPerformanceData("MEMORY_NONHEAP_USAGE", String.format("%.2f", ((double)l_nonheapUsed / (double)l_nonheapMax) * 100));
			}
		}
		catch(Exception e)
		{
			Trace.writeLog("Monitor", "collectPerformanceData", "\\MEMORY_NONHEAP(_MAX, _INIT, USED, COMMITED)\\% MEMORY NONHEAP : " + StringHandler.getStackTrace(e), (short)10);
		}

		try
		{
			//CPU - FRAMEWORK USAGE BY THREAD
			float cpuUsage = this.cpuUsageThread.getCpuUsage();
			this.putPerformanceData("CPU_FRAMEWORK_USAGE", String.valueOf(cpuUsage));
		}
		catch(Exception e)
		{
			Trace.writeLog("Monitor", "collectPerformanceData", "\\CPU(USAGE)\\% CPU : " + StringHandler.getStackTrace(e), (short)10);
		}
		
		// The time is stamped even when some groups failed, since every group catches its own
		// exception.
		super.setCollectedTime();
	}
	
	@Override
	public String get(int p_key) throws NotSupportException 
	{
		String l_result = "";
		
		try
		{
			// Codes outside the listed cases, such as 1, 13 or 20, reach default and raise
			// NotSupportException.
			switch(p_key)
			{
				//CPU
				case 3:		l_result = this.getPerformanceData("CPU_FRAMEWORK_USAGE");			break;
				
				//PHYSICAL MEMORY
				case 10:	l_result = this.getPerformanceData("MEMORY_PHYSICAL_TOTAL");		break;
				case 11:	l_result = this.getPerformanceData("MEMORY_PHYSICAL_FREE");			break;
				case 12:	l_result = this.getPerformanceData("MEMORY_PHYSICAL_USAGE");		break;
				
				//SWAP MEMORY
				case 30:	l_result = this.getPerformanceData("MEMORY_SWAP_TOTAL");			break;
				case 31:	l_result = this.getPerformanceData("MEMORY_SWAP_FREE");				break;
				case 32:	l_result = this.getPerformanceData("MEMORY_SWAP_USAGE");			break;
				
				//HEAP MEMORY
				case 40:	l_result = this.getPerformanceData("MEMORY_HEAP_MAX");				break;
				case 41:	l_result = this.getPerformanceData("MEMORY_HEAP_INIT");				break;
				case 42:	l_result = this.getPerformanceData("MEMORY_HEAP_USED");				break;
				case 43:	l_result = this.getPerformanceData("MEMORY_HEAP_COMMITED");			break;
				case 44:	l_result = this.getPerformanceData("MEMORY_HEAP_USAGE");			break;
				
				//NON-HEAP MEMORY
				case 50:	l_result = this.getPerformanceData("MEMORY_NONHEAP_MAX");			break;
				case 51:	l_result = this.getPerformanceData("MEMORY_NONHEAP_INIT");			break;
				case 52:	l_result = this.getPerformanceData("MEMORY_NONHEAP_USED");			break;
				case 53:	l_result = this.getPerformanceData("MEMORY_NONHEAP_COMMITED");		break;
				case 54:	l_result = this.getPerformanceData("MEMORY_NONHEAP_USAGE");			break;
				
				default:
				{
					throw new NotSupportException();
				}
			}
		}
		catch(Exception e)
		{
			// Only NotSupportException reaches the caller; any other failure is logged and the
			// empty string is returned.
			if(e instanceof NotSupportException)
			{
				throw (NotSupportException)e;				
			}
			else
			{
				Trace.writeLog("Monitor", "get", StringHandler.getStackTrace(e), (short)10);
			}
		}
		
		return l_result;
	}
	
	/**
	 * An inner (non-static) class, so it reads the outer instance's osmb for processor count and
	 * CPU time.
	 */
	private class CpuUsageThread extends Thread{
		long previousJvmProcessCpuTime;
		long elapsedProcessCpuTime;
		long totalElapsedJvmUptime;
		float cpuUsageRaw;
		float cpuUsageFinal;
		int availableProcessors;	
		
		CpuUsageThread()
		{
			this.availableProcessors = osmb.getAvailableProcessors();
		}
		
		public float getCpuUsage()
		{		
			return this.cpuUsageFinal;
		}
		
		@Override
		public void run()
		{			
			// Loops until the thread's interrupt flag is set; each pass is one roughly one-second
			// sample.
			while(!Thread.currentThread().isInterrupted())
			{				
				try
				{
					// Process CPU time is in nanoseconds; the difference across the sleep is the
					// CPU time the JVM used in that interval.
					this.previousJvmProcessCpuTime = osmb.getProcessCpuTime();
					
					try
					{
						TimeUnit.MILLISECONDS.sleep(1000);
					}
					catch(Exception e){}
					
					this.elapsedProcessCpuTime =  osmb.getProcessCpuTime() - this.previousJvmProcessCpuTime ;    			    
					
					// CPU nanoseconds spent in 1 second over all processors, as a percentage
					this.totalElapsedJvmUptime = 1000 * this.availableProcessors;
					// Dividing by processors × 1000 × 10000, i.e. processors × 10^7, equals
					// dividing by processors × 10^9 ns and multiplying by 100; e.g. 2 × 10^9 ns on
					// 4 processors gives 50.0.
					this.cpuUsageRaw = elapsedProcessCpuTime / (totalElapsedJvmUptime * 10000F);
					// round to 1 decimal point
					this.cpuUsageFinal = Math.round(this.cpuUsageRaw * 10) / 10.0F;
					// Clamps the result to 0..100, since the sleep can run past one second and
					// push the ratio over 100; rounding turns 12.34 into 12.3 via round(123.4) /
					// 10.
					if(this.cpuUsageFinal > 100.0F) {
						this.cpuUsageFinal = 100.0F;
					}
					else if (this.cpuUsageFinal <= 0.0F) {
						this.cpuUsageFinal = 0.0F;
					}
				}
				catch(Exception e)
				{
					Trace.writeLog("Monitor", "CpuUsageThread", StringHandler.getStackTrace(e), (short)10);
				}
			}
		}
	}
	
	/**
	 * Scans JVM input arguments for -Xmx case-insensitively and converts a K, M or G suffix to
	 * bytes, e.g. -Xmx512m becomes "512M" and 512 × 1024 × 1024 = 536,870,912. A value without a
	 * suffix leaves the result unchanged, the last matching argument wins because the loop never
	 * breaks, and a parse failure is logged and returns whatever was found before it.
	 */
	private long getXmx()
	{
		long xmxByte = 0;
		try
		{
			List<String> argList = new ArrayList<>(ManagementFactory.getRuntimeMXBean().getInputArguments());
			for(String tempStr : argList)
			{
				if(tempStr == null)
					continue;
				if(!tempStr.toUpperCase().startsWith("-XMX"))
					continue;				
				
				tempStr = tempStr.substring(4).toUpperCase();
				if(tempStr.endsWith("K"))
				{
					tempStr = tempStr.replace("K", "");
					xmxByte = Long.parseLong(tempStr) * 1024;
				}
				else if(tempStr.endsWith("M"))
				{
					tempStr = tempStr.replace("M", "");
					xmxByte = Long.parseLong(tempStr) * 1024 * 1024;
				}
				else if(tempStr.endsWith("G"))
				{
					tempStr = tempStr.replace("G", "");
					xmxByte = Long.parseLong(tempStr) * 1024 * 1024 * 1024;
				}
			}
		}
		catch(Exception e)
		{
			Trace.writeLog("Monitor", "getXmx", StringHandler.getStackTrace(e), (short)10);
		}
		
		return xmxByte;
	}
	
	/**
	 * Returns 0 before init, the parsed -Xmx value after it, or the heap max once a collection has
	 * applied the fallback.
	 */
	public long getMaxSetMemoryByte()
	{
		return maxSetMemoryByte;
	}
}
