// Stand-in for IBM's com.ibm.lang.management.ManagementUtils: hands the calls on to the JDK's platform beans
// (java.lang.management.ManagementFactory; the physical memory from com.sun.management.OperatingSystemMXBean).
package com.ibm.lang.management;

import java.lang.management.ManagementFactory;
import java.lang.reflect.Proxy;

public class ManagementUtils
{
	public static OperatingSystemMXBean getOperatingSystemBean()
	{
		return bean(OperatingSystemMXBean.class, ManagementFactory.getOperatingSystemMXBean());
	}

	public static MemoryMXBean getMemoryBean()
	{
		return bean(MemoryMXBean.class, ManagementFactory.getMemoryMXBean());
	}

	private static <T> T bean(Class<T> p_type, Object p_jdkBean)
	{
		return p_type.cast(Proxy.newProxyInstance(p_type.getClassLoader(), new Class<?>[] { p_type }, (p_proxy, p_method, p_args) ->
			p_method.getName().equals("getTotalPhysicalMemory") ? ((com.sun.management.OperatingSystemMXBean) p_jdkBean).getTotalMemorySize() : p_method.invoke(p_jdkBean, p_args)));
	}
}
