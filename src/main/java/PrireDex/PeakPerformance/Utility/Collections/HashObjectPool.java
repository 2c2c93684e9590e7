package PrireDex.PeakPerformance.Utility.Collections;

import java.util.concurrent.ConcurrentHashMap;

/**
 * One ListObjectPool per key (model name); a key's pool is made when its first object is set.
 */
public class HashObjectPool
{
	private final ConcurrentHashMap<String, ListObjectPool> pools = new ConcurrentHashMap<String, ListObjectPool>();

	/** p_name: the owner's name (the application). */
	public HashObjectPool(String p_name)
	{
	}

	public TimedObject getObject(String p_key)
	{
		ListObjectPool l_pool = pools.get(p_key);
		// Null when the key has no pool yet or its pool has no available object.
		return l_pool == null ? null : l_pool.getObject();
	}

	public void setObject(String p_key, TimedObject p_object, boolean p_available)
	{
		ListObjectPool l_pool = pools.get(p_key);
		if (l_pool == null)
		{
			ListObjectPool l_newPool = new ListObjectPool(p_key);
			// another thread may have made the key's pool meanwhile: that one is kept
			l_pool = pools.putIfAbsent(p_key, l_newPool);
			if (l_pool == null)
			{
				l_pool = l_newPool;
			}
		}
		// The object goes into whichever pool won the putIfAbsent race.
		l_pool.setObject(p_object, p_available);
	}

	public void removeObject(String p_key, TimedObject p_object)
	{
		ListObjectPool l_pool = pools.get(p_key);
		if (l_pool != null)
		{
			// The key's pool is never removed; an emptied pool stays and counts 0.
			l_pool.removeObject(p_object);
		}
	}

	public ListObjectPool getListObjectPool(String p_key)
	{
		return pools.get(p_key);
	}

	public int getCreatedObjectCount()
	{
		int l_count = 0;
		// The pools are summed one after another, so the total is not a snapshot taken at one
		// instant.
		for (ListObjectPool l_pool : pools.values())
		{
			l_count += l_pool.getCreatedObjectCount();
		}
		return l_count;
	}

	public int getCreatedObjectCount(String p_key)
	{
		ListObjectPool l_pool = pools.get(p_key);
		return l_pool == null ? 0 : l_pool.getCreatedObjectCount();
	}

	public int getAvailableObjectCount()
	{
		int l_count = 0;
		for (ListObjectPool l_pool : pools.values())
		{
			l_count += l_pool.getAvailableObjectCount();
		}
		return l_count;
	}

	public int getAvailableObjectCount(String p_key)
	{
		ListObjectPool l_pool = pools.get(p_key);
		return l_pool == null ? 0 : l_pool.getAvailableObjectCount();
	}
}
