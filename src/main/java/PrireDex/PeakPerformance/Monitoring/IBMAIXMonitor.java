/*
 * Reads memory figures from the IBM JVM management beans, stores them as strings through
 * putPerformanceData, and then records the collection time. collectPerformanceData fills three
 * groups (physical total, heap and non-heap). Each group has its own try block, so a failure in
 * one is logged and the others still run. get translates a numeric key into one of the stored
 * names and reads it back with getPerformanceData. It throws NotSupportException for any key it
 * does not map.
 */
package PrireDex.PeakPerformance.Monitoring;

import PrireDex.PeakPerformance.Exception.NotSupportException;
import PrireDex.PeakPerformance.Framework.AbstractSystemMonitor;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.StringHandler;

import com.ibm.lang.management.ManagementUtils;
import com.ibm.lang.management.MemoryMXBean;
import com.ibm.lang.management.OperatingSystemMXBean;

public class IBMAIXMonitor extends AbstractSystemMonitor {

	/**
	 * init sets both beans, and each collection fetches them again.
	 */
	OperatingSystemMXBean osmb = null;
	MemoryMXBean memoryMxBean = null;

	@Override
	public void init() throws Exception {
		this.osmb = ManagementUtils.getOperatingSystemBean();
		this.memoryMxBean = ManagementUtils.getMemoryBean();
	}

	@Override
	public void collectPerformanceData() {
		long l_physicalTotal = 0;

		// Because the beans are fetched here, collection works even if init was not called first.
		osmb = ManagementUtils.getOperatingSystemBean();
		memoryMxBean = ManagementUtils.getMemoryBean();

		memoryMxBean.getHeapMemoryUsage().getCommitted();

		try {
			// Only the physical total is stored here; no free or usage value is written.
			l_physicalTotal = osmb.getTotalPhysicalMemory();

			this.putPerformanceData("MEMORY_PHYSICAL_TOTAL",String.valueOf(l_physicalTotal));

		} catch (Exception e) {
			Trace.writeLog("Monitor", "collectPerformanceData",
				"\\MEMORY_PHYSICAL(_TOTAL, _FREE)\\% MEMORY PHYSICAL : "+StringHandler.getStackTrace(e), (short) 10);
		}
		try{
			
			long l_heapMax = 0;
			long l_heaInit = 0;
			long l_heapUsed = 0;
			long l_heapCommited = 0;
			
			// Each getHeapMemoryUsage call returns a separate snapshot, so the four values may
			// come from slightly different moments. getMax is -1 when no maximum is defined.
			l_heapMax = memoryMxBean.getHeapMemoryUsage().getMax();
			l_heaInit = memoryMxBean.getHeapMemoryUsage().getInit();
			l_heapUsed = memoryMxBean.getHeapMemoryUsage().getUsed();
			l_heapCommited = memoryMxBean.getHeapMemoryUsage().getCommitted();
		
			this.putPerformanceData("MEMORY_HEAP_MAX",String.valueOf(l_heapMax));
			this.putPerformanceData("MEMORY_HEAP_INIT",String.valueOf(l_heaInit));
			this.putPerformanceData("MEMORY_HEAP_USED",String.valueOf(l_heapUsed));
			this.putPerformanceData("MEMORY_HEAP_COMMITED",String.valueOf(l_heapCommited));
		}catch(Exception e){
			Trace.writeLog("Monitor", "collectPerformanceData",
					"\\MEMORY_HEAP(_MAX, _INIT, USED, COMMITED)\\% MEMORY HEAP : "+StringHandler.getStackTrace(e), (short) 10);
		}
		try{			
			long l_nonheapMax = 0;
			long l_nonheaInit = 0;
			long l_nonheapUsed = 0;
			long l_nonheapCommited = 0;
			// Same per-call snapshot behaviour as the heap group, applied to non-heap memory.
			l_nonheapMax = memoryMxBean.getNonHeapMemoryUsage().getMax();
			l_nonheaInit = memoryMxBean.getNonHeapMemoryUsage().getInit();
			l_nonheapUsed = memoryMxBean.getNonHeapMemoryUsage().getUsed();
			l_nonheapCommited = memoryMxBean.getNonHeapMemoryUsage().getCommitted();
		
			this.putPerformanceData("MEMORY_NONHEAP_MAX",String.valueOf(l_nonheapMax));
			this.putPerformanceData("MEMORY_NONHEAP_INIT",String.valueOf(l_nonheaInit));
			this.putPerformanceData("MEMORY_NONHEAP_USED",String.valueOf(l_nonheapUsed));
			this.putPerformanceData("MEMORY_NONHEAP_COMMITED",String.valueOf(l_nonheapCommited));
		}catch(Exception e){
			Trace.writeLog("Monitor", "collectPerformanceData",
					"\\MEMORY_NONHEAP(_MAX, _INIT, USED, COMMITED)\\% MEMORY NONHEAP : "+StringHandler.getStackTrace(e), (short) 10);
		}

		// Runs after all groups, even when some of them failed and left their names unwritten.
		this.setCollectedTime();
	}

	@Override
	public String get(int p_key) throws NotSupportException {
        // Stays empty if an error other than NotSupportException occurs during the lookup.
        String l_result = "";
        try {
            switch (p_key) {
	            //*******************************************
	            // CPU 자원
	            //*******************************************
	            case 3:
	            	// Keys 3, 11, 12, 30 to 32, 44 and 54 name values that collectPerformanceData
	            	// in this class never writes. Their result depends on whatever else has been
	            	// stored under those names.
	            	l_result = this.getPerformanceData("CPU_FRAMEWORK_USAGE");
					break;
	            //*******************************************
	            // 메모리 자원 - 전체/free/usage
	            //*******************************************
	            case 10:
	            	l_result = this.getPerformanceData("MEMORY_PHYSICAL_TOTAL");
					break;
	            case 11:
	            	l_result = this.getPerformanceData("MEMORY_PHYSICAL_FREE");
	            	break;
	            case 12:
	            	l_result = this.getPerformanceData("MEMORY_PHYSICAL_USAGE");
					break;
	            case 30:
	            	l_result = this.getPerformanceData("MEMORY_SWAP_TOTAL");
	            	break;
	            case 31:
	            	l_result = this.getPerformanceData("MEMORY_SWAP_FREE");
	            	break;
	            case 32:
	            	l_result = this.getPerformanceData("MEMORY_SWAP_USAGE");
					break;
	                
	            case 40:
	            	// Example: get(40) returns the string stored as MEMORY_HEAP_MAX by the last
	            	// collection, which is the heap maximum in bytes.
	            	l_result = this.getPerformanceData("MEMORY_HEAP_MAX");
	            	break;
	            case 41:
	            	l_result = this.getPerformanceData("MEMORY_HEAP_INIT");
	            	break;
	            case 42:
	            	l_result = this.getPerformanceData("MEMORY_HEAP_USED");
	            	break;
	            case 43:
	            	l_result = this.getPerformanceData("MEMORY_HEAP_COMMITED");
	            	break;
	            case 44:
	            	l_result = this.getPerformanceData("MEMORY_HEAP_USAGE");
	            	break;
	            
	            case 50:
	            	l_result = this.getPerformanceData("MEMORY_NONHEAP_MAX");
	            	break;
	            case 51:
	            	l_result = this.getPerformanceData("MEMORY_NONHEAP_INIT");
	            	break;
	            case 52:
	            	l_result = this.getPerformanceData("MEMORY_NONHEAP_USED");
	            	break;
	            case 53:
	            	l_result = this.getPerformanceData("MEMORY_NONHEAP_COMMITED");
	            	break;
	            case 54:
	            	l_result = this.getPerformanceData("MEMORY_NONHEAP_USAGE");
	            	break;                
	                
	            default:
	                // Example: get(5) reaches this branch, and the caller receives
	                // NotSupportException.
	                throw new NotSupportException();
	        }
        } catch(Exception e) {
	        // The catch also covers the default branch, so NotSupportException is rethrown to
	        // reach the caller. Any other error is written through Trace.writeLog, and the empty
	        // result is returned.
	        if(e instanceof NotSupportException) {
	            throw (NotSupportException)e;
	        } else {
	            Trace.writeLog("Monitor", "get", StringHandler.getStackTrace(e), (short) 10);
	        }
	    }
        return l_result;
	}

}
