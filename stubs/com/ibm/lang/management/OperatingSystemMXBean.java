// Stand-in for IBM's com.ibm.lang.management.OperatingSystemMXBean: the JDK bean plus the machine's physical memory.
package com.ibm.lang.management;

public interface OperatingSystemMXBean extends java.lang.management.OperatingSystemMXBean
{
	long getTotalPhysicalMemory();
}
