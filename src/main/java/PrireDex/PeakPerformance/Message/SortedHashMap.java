/*
 * Holds at most one TimeQueueItem per key in a list kept sorted by TimeQueueItem's natural
 * ordering, so peek yields the lowest item first. peek takes the item out of the list but leaves
 * its key in the map, so containsKey stays true until remove. The dispatcher relies on this to
 * keep one item per key in flight.
 */
package PrireDex.PeakPerformance.Message;

import PrireDex.PeakPerformance.ContextService.TimeQueueItem;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.StringHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class SortedHashMap
{
	private HashMap		map		= new HashMap();
	private ArrayList	list	= new ArrayList();
	private Object		lockObject	= new Object();
	
	public void put(TimeQueueItem p_item)
	{
		String	l_key	= p_item.getKey();
		
		synchronized (lockObject)
		{
		try
		{
			// A second put for a key replaces the earlier item in both the map and the list.
			if (map.containsKey(l_key))
			{
				Object	l_obj	= map.remove(l_key);
				list.remove(l_obj);
				map.put(l_key, p_item);
				list.add(p_item);
			}
			else
			{
				map.put(l_key, p_item);
				list.add(p_item);
			}
			// Re-sorts the whole list on every put.
			Collections.sort(list);
			lockObject.notifyAll();
		}
		catch (Exception e)
		{
			Trace.writeLog("SortedHashMap", "put", StringHandler.getStackTrace(e), (short) 10);
		}
		}
	}
	
	public boolean containsKey(String p_key)
	{
		return map.containsKey(p_key);
	}
	
	public TimeQueueItem peek()
	{
		TimeQueueItem	l_result	= null;
		
		synchronized (lockObject)
		{
		if (list.size() > 0)
		{
			l_result = (TimeQueueItem)list.remove(0);
		}
		}
		
		return l_result;
	}
	
	public void remove(TimeQueueItem p_item)
	{
		synchronized (lockObject)
		{
		try
		{
			map.remove(p_item.getKey());
			list.remove(p_item);
		}
		catch (Exception e)
		{
			Trace.writeLog("SortedHashMap", "remove", StringHandler.getStackTrace(e), (short) 10);
		}
		}
	}
}
