// Stand-in for IBM's com.ibm.lang.management.MemoryMXBean: the JDK memory bean.
package com.ibm.lang.management;

public interface MemoryMXBean extends java.lang.management.MemoryMXBean
{
}
