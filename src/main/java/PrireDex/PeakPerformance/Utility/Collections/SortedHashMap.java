package PrireDex.PeakPerformance.Utility.Collections;

import PrireDex.PeakPerformance.ContextService.TimeQueueItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Items by key, also kept sorted by time: peek() takes the earliest item out of the order, while its key stays
 * (containsKey, getCount) until remove() or a put() of the key's next item.
 */
public class SortedHashMap<T extends TimeQueueItem>
{
	private HashMap<String, T>	map		= new HashMap<String, T>();
	private ArrayList<T>	list	= new ArrayList<T>();
	private Object		lockObject	= new Object();
	
	public void put(T p_item)
	{
		String	l_key	= p_item.getKey();
		
		synchronized (lockObject)
		{
			if (map.containsKey(l_key))
			{
				// The old item leaves the order too, so each key has at most one item in the list.
				T	l_obj	= map.remove(l_key);
				list.remove(l_obj);
				map.put(l_key, p_item);
				list.add(p_item);
			}
			else
			{
				map.put(l_key, p_item);
				list.add(p_item);
			}
			// The list is kept in compareTo order, so peek takes index 0.
			Collections.sort(list);
			// Wakes any thread waiting on lockObject for a new item.
			lockObject.notifyAll();
		}
	}
	
	public boolean containsKey(String p_key)
	{
		return map.containsKey(p_key);
	}
	
	public T peek()
	{
		T	l_result	= null;
		
		synchronized (lockObject)
		{
		if (list.size() > 0)
		{
			l_result = list.remove(0);
		}
		}
		
		return l_result;
	}
	
	public int getCount()
	{
		return map.size();
	}
	
	public void remove(T p_item)
	{
		synchronized (lockObject)
		{
			map.remove(p_item.getKey());
			list.remove(p_item);
		}
	}
}
