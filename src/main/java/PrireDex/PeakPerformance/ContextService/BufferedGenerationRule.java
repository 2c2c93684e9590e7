/*
 * Caches one IService per key. A service is created through the factory on first request and
 * initialized exactly once; the class also offers a bulk refresh, a final sync for one key and a
 * snapshot of the keys. Every access to the map except the size query goes through lockObject.
 */
package PrireDex.PeakPerformance.ContextService;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class BufferedGenerationRule extends AbstractServiceGenerationRule
{
	/**
	 * Guards buffer; because the lock object is private, outside code cannot contend on this
	 * monitor.
	 */
	private Object lockObject = new Object();
	private HashMap<String, IService> buffer = new HashMap<String, IService>();
	
	public BufferedGenerationRule(IServiceFactory fractory)
	{
		super(fractory);
	}

	@Override
	public IService getService(String p_key)
	{
		IService l_result = null;
		synchronized (lockObject)
		{
			l_result = buffer.get(p_key);
		}

		// Double-checked lookup: the second get under the lock stops two threads that both missed
		// from each creating and storing a service for the same key.
		if(l_result == null)
		{
			synchronized (lockObject)
			{
				l_result = buffer.get(p_key);
				if (l_result == null)
				{
					l_result = this.createService(p_key);
					buffer.put(p_key, l_result);
				}
			}
		}
			
		// Locking on the service itself lets different keys initialize in parallel. The flag is
		// set before initialize, so a caller that waits here finds it true and skips initialize;
		// if initialize throws, the flag stays true and initialize is not attempted again.
		synchronized (l_result)
		{
			if (!l_result.isInitialized())
			{
				l_result.setInitialized(true);
				l_result.initialize(p_key);
			}
		}
		return l_result;
	}

	@Override
	public int getCachedPoolSize()
	{
		return buffer.size();
	}

	@Override
	public void refresh(String p_target)
	{
		// A null target skips the refresh; any non-null value refreshes every cached service, not
		// only the one named.
		if (p_target != null)
		{
			synchronized (lockObject)
			{
				for (IService l_service : buffer.values())
				{
					l_service.refresh();
				}
			}
		}
	}
	
	@Override
	public void doLastSync(String p_uniqueName)
	{
		// The lock is held for the whole wait, so getService, refresh and getKeyList wait too. The
		// service is polled every 100 ms, and onRequestSync runs once it is not processing; an
		// unknown name does nothing.
		synchronized (lockObject)
		{
			IService l_service = buffer.get(p_uniqueName);
			
			if(l_service != null)
			{
				// wait until the service is idle before requesting the final sync
				while(true)
				{
					if(!l_service.isProcessing())
					{
						l_service.onRequestSync();
						break;
					}
					
					try
					{
						Thread.sleep(100);
					}
					catch (Exception e)
					{
						
					}
					
				}
			}
		}
	}

	@Override
	public List<String> getKeyList()
	{
		// The keys are copied under the lock so callers can iterate the list without holding it.
		List<String> l_result = new LinkedList<String>(); 
		
		
		synchronized (lockObject)
		{
			l_result.addAll(buffer.keySet());
		}
		
		return l_result;
	}
}
