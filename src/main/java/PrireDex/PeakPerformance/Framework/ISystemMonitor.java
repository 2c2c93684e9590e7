/*
 * Declares the contract for a source of host and JVM performance figures, keyed by int codes and
 * paired with text labels. Callers prepare the monitor with init, take a sample with
 * collectPerformanceData, then read single figures as text through get, and getCollectedTime
 * reports when that sample was taken. setSystemCommandPID passes a process id, as a string, to the
 * implementation. Only the constants and signatures are defined here, and how figures are gathered
 * is left to each implementation.
 */
package PrireDex.PeakPerformance.Framework;

import PrireDex.PeakPerformance.Exception.NotSupportException;

public interface ISystemMonitor {
	//SYSTEM INFORMATION
	public static final int CPU_TOTAL_USAGE  = 0;
	public static final int CPU_USER_USAGE = 1;
	public static final int CPU_SYSTEM_USAGE = 2;
	public static final int CPU_FRAMEWORK_USAGE = 3;
	
	public static final int MEMORY_PHYSICAL_TOTAL = 10;
	public static final int MEMORY_PHYSICAL_FREE = 11;
	public static final int MEMORY_PHYSICAL_USAGE = 12;
	
	public static final int MEMORY_VIRTUAL_TOTAL = 20;
	public static final int MEMORY_VIRTUAL_INUSE = 21;
	public static final int MEMORY_VIRTUAL_FREE = 22;
	public static final int MEMORY_VIRTUAL_USAGE = 23;
	
	public static final int MEMORY_SWAP_TOTAL = 30;
	public static final int MEMORY_SWAP_FREE = 31;
	public static final int MEMORY_SWAP_USAGE = 32;
	
	public static final int MEMORY_HEAP_MAX = 40;
	public static final int MEMORY_HEAP_INIT = 41;
	public static final int MEMORY_HEAP_USED = 42;
	public static final int MEMORY_HEAP_COMMITED = 43;
	public static final int MEMORY_HEAP_USAGE = 44;
	
	public static final int MEMORY_NONHEAP_MAX = 50;
	public static final int MEMORY_NONHEAP_INIT = 51;
	public static final int MEMORY_NONHEAP_USED = 52;
	public static final int MEMORY_NONHEAP_COMMITED = 53;
	public static final int MEMORY_NONHEAP_USAGE = 54;
	
	public static final int MEMORY_PAGE_FAULTS = 60;
	
	public static final int DISK_TIME = 70;
	public static final int DISK_SIZE = 71;
	
	public static final int DISK_SPACE_USAGE = 72;
	
	public static final int PROCESS_CPU_USAGE = 80;
	public static final int PROCESS_MEMORY_SIZE = 81;
	public static final int PROCESS_MEMORY_RESIDENT = 82;
	
	
	/**
	 * Each text label spells the name of its int key without the _STRING suffix, for example
	 * CPU_TOTAL_USAGE_STRING holds "CPU_TOTAL_USAGE" for key 0. Nothing here links a label to its
	 * key, so a new figure needs both a key and a label added by hand.
	 */
	public static final String CPU_TOTAL_USAGE_STRING                      = "CPU_TOTAL_USAGE";
	public static final String CPU_USER_USAGE_STRING                       = "CPU_USER_USAGE";
	public static final String CPU_SYSTEM_USAGE_STRING                     = "CPU_SYSTEM_USAGE";
	
	public static final String MEMORY_VIRTUAL_TOTAL_STRING                 = "MEMORY_VIRTUAL_TOTAL";
	public static final String MEMORY_VIRTUAL_INUSE_STRING                 = "MEMORY_VIRTUAL_INUSE";
	public static final String MEMORY_VIRTUAL_FREE_STRING                  = "MEMORY_VIRTUAL_FREE";
	public static final String MEMORY_VIRTUAL_USAGE_STRING                 = "MEMORY_VIRTUAL_USAGE";
	
	public static final String MEMORY_PHYSICAL_TOTAL_STRING                = "MEMORY_PHYSICAL_TOTAL";
	public static final String MEMORY_PHYSICAL_FREE_STRING                 = "MEMORY_PHYSICAL_FREE";
	public static final String MEMORY_PHYSICAL_USAGE_STRING                = "MEMORY_PHYSICAL_USAGE";
	
	public static final String MEMORY_PAGE_FAULTS_STRING                   = "MEMORY_PAGE_FAULTS";
	
	public static final String DISK_TIME_STRING                            = "DISK_TIME";
	public static final String DISK_SIZE_STRING                            = "DISK_SIZE";
	
	public static final String DISK_SPACE_USAGE_STRING                     = "DISK_SPACE_USAGE";
	
	public static final String PROCESS_CPU_USAGE_STRING                    = "PROCESS_CPU_USAGE";
	public static final String PROCESS_MEMORY_SIZE_STRING                  = "PROCESS_MEMORY_SIZE";
	public static final String PROCESS_MEMORY_RESIDENT_STRING              = "PROCESS_MEMORY_RESIDENT";
	
	public static final String CPU_FRAMEWORK_USAGE_STRING                    = "CPU_FRAMEWORK_USAGE";
	
	public static final String MEMORY_SWAP_TOTAL_STRING                    = "MEMORY_SWAP_TOTAL";
	public static final String MEMORY_SWAP_FREE_STRING                     = "MEMORY_SWAP_FREE";
	public static final String MEMORY_SWAP_USAGE_STRING                    = "MEMORY_SWAP_USAGE";
	
	public static final String MEMORY_HEAP_MAX_STRING                      = "MEMORY_HEAP_MAX";
	public static final String MEMORY_HEAP_INIT_STRING                     = "MEMORY_HEAP_INIT";
	public static final String MEMORY_HEAP_USED_STRING                     = "MEMORY_HEAP_USED";
	public static final String MEMORY_HEAP_COMMITED_STRING                 = "MEMORY_HEAP_COMMITED";
	public static final String MEMORY_HEAP_USAGE_STRING                    = "MEMORY_HEAP_USAGE";
	
	public static final String MEMORY_NONHEAP_MAX_STRING                      = "MEMORY_NONHEAP_MAX";
	public static final String MEMORY_NONHEAP_INIT_STRING                     = "MEMORY_NONHEAP_INIT";
	public static final String MEMORY_NONHEAP_USED_STRING                     = "MEMORY_NONHEAP_USED";
	public static final String MEMORY_NONHEAP_COMMITED_STRING                 = "MEMORY_NONHEAP_COMMITED";
	public static final String MEMORY_NONHEAP_USAGE_STRING                    = "MEMORY_NONHEAP_USAGE";
	
	/**
	 * Declared to throw any Exception, so callers must handle a failed preparation before
	 * sampling.
	 */
	public void init() throws Exception;
	public void collectPerformanceData();
	/**
	 * Returns one figure as text for one of the keys above, and NotSupportException signals a key
	 * the implementation cannot report.
	 */
	public String get(int p_key) throws NotSupportException;
	public long getCollectedTime();
	public void setSystemCommandPID(String process_id);
}
