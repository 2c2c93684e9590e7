/*
 * A single shared instance records custom metrics per calling thread. Each set call picks a
 * per-thread map, keyed by the string form of Thread.currentThread().hashCode(), then creates or
 * updates the CustomAttribute for the metric key. Every method that reads or writes threadCustoms
 * is synchronized on that one instance. getCustomPerformance swaps in an empty map and returns the
 * old one, so each call hands back everything recorded since the previous call.
 */
package PrireDex.PeakPerformance.Monitoring;

import java.util.HashMap;

public class CustomPerformance extends AbstractPerformance {

	/**
	 * Created eagerly when the class loads; the private constructor keeps it the only instance.
	 */
	private static CustomPerformance customPerformance = new CustomPerformance();
	/**
	 * Outer key is the per-thread hash string; inner key is the metric name.
	 */
	private HashMap<String, HashMap<String, CustomAttribute>> threadCustoms = null;
	private char delimeter = (char)127;
	
	private CustomPerformance()
	{
		threadCustoms = new HashMap<String, HashMap<String, CustomAttribute>>();
	}
	
	public static CustomPerformance getInstance()
	{
		return customPerformance;
	}
	
	@Override
	public AbstractPerformance copy() {
		
		return null;
	}

	@Override
	public String getPerformanceInfo() {
		
		return null;
	}
	
	public synchronized void set(String p_key, double p_doubleValue, boolean p_isAccumulate)
	{
		// The bucket key for the calling thread is derived from its hash code.
		String l_hashCode = String.valueOf(Thread.currentThread().hashCode());
		HashMap<String, CustomAttribute> l_thread = this.threadCustoms.get(l_hashCode);
		CustomAttribute l_attr = null;
		// First metric from this thread: the inner map and the attribute are built and registered
		// together.
		if(l_thread == null)
		{
			l_thread = new HashMap<String, CustomAttribute>();
			l_attr = new CustomAttribute(p_key, p_doubleValue, p_isAccumulate);
			l_thread.put(p_key, l_attr);
			threadCustoms.put(l_hashCode, l_thread); 
		}
		else
		{
			l_attr = l_thread.get(p_key);
			if(l_attr == null)
			{
				l_attr = new CustomAttribute(p_key, p_doubleValue, p_isAccumulate);
				l_thread.put(p_key, l_attr);
			}
			else
			{
				// An existing attribute is updated in place. The value is replaced and, when
				// accumulating, added to the total and counted.
				l_attr.setDoubleValue(p_doubleValue, p_isAccumulate);
			}
		}
		
	}
	
	public synchronized void set(String p_key, long p_longValue, boolean p_isAccumulate)
	{
		String l_hashCode = String.valueOf(Thread.currentThread().hashCode());
		HashMap<String, CustomAttribute> l_thread = this.threadCustoms.get(l_hashCode);
		CustomAttribute l_attr = null;
		if(l_thread == null)
		{
			l_thread = new HashMap<String, CustomAttribute>();
			l_attr = new CustomAttribute(p_key, p_longValue, p_isAccumulate);
			l_thread.put(p_key, l_attr);
			threadCustoms.put(l_hashCode, l_thread); 
		}
		else
		{
			l_attr = l_thread.get(p_key);
			if(l_attr == null)
			{
				l_attr = new CustomAttribute(p_key, p_longValue, p_isAccumulate);
				l_thread.put(p_key, l_attr);
			}
			else
			{
				l_attr.setLongValue(p_longValue, p_isAccumulate);
			}
		}
	}
	
	/**
	 * String metrics are always stored with accumulate false.
	 */
	public synchronized void set(String p_key, String p_stringValue)
	{
		String l_hashCode = String.valueOf(Thread.currentThread().hashCode());
		HashMap<String, CustomAttribute> l_thread = this.threadCustoms.get(l_hashCode);
		CustomAttribute l_attr = null;
		if(l_thread == null)
		{
			l_thread = new HashMap<String, CustomAttribute>();
			l_attr = new CustomAttribute(p_key, p_stringValue, false);
			l_thread.put(p_key, l_attr);
			threadCustoms.put(l_hashCode, l_thread); 
		}
		else
		{
			l_attr = l_thread.get(p_key);
			if(l_attr == null)
			{
				l_attr = new CustomAttribute(p_key, p_stringValue, false);
				l_thread.put(p_key, l_attr);
			}
			else
			{
				l_attr.setStringValue(p_stringValue, false);
			}
		}
	}
	
	/**
	 * Hands the live map to the caller and installs a fresh one. Later set calls write only to the
	 * new map, so the returned attributes are no longer touched here.
	 */
	public synchronized HashMap<String, HashMap<String, CustomAttribute>> getCustomPerformance()
	{
		HashMap<String, HashMap<String, CustomAttribute>> l_result = this.threadCustoms;
		HashMap<String, HashMap<String, CustomAttribute>> l_new = new HashMap<String, HashMap<String, CustomAttribute>>();
		this.threadCustoms = l_new;
		return l_result;
		
	}
}
