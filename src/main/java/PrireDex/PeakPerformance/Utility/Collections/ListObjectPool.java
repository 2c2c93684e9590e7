package PrireDex.PeakPerformance.Utility.Collections;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Pool of reusable objects: the caller creates an object when getObject() has none, registers it with
 * setObject(obj, false) and gives it back with setObject(obj, true). Objects are handed out first in, first out.
 */
public class ListObjectPool
{
	private final ArrayList<TimedObject> createdObjects = new ArrayList<TimedObject>();
	private final LinkedList<TimedObject> availableObjects = new LinkedList<TimedObject>();

	/** p_name: the owner's name (the application or model). */
	public ListObjectPool(String p_name)
	{
	}

	/** An available object, or null when none is. */
	public synchronized TimedObject getObject()
	{
		// Null when nothing is available; the object stays in createdObjects while it is out.
		return availableObjects.poll();
	}

	public synchronized void setObject(TimedObject p_object, boolean p_available)
	{
		// contains compares with equals, so registering an object twice keeps one entry.
		if (!createdObjects.contains(p_object))
		{
			createdObjects.add(p_object);
		}
		// An object given back twice is listed once, so it cannot be handed out twice.
		if (p_available && !availableObjects.contains(p_object))
		{
			availableObjects.add(p_object);
		}
	}

	public synchronized void removeObject(TimedObject p_object)
	{
		createdObjects.remove(p_object);
		// Taken out of both lists, so the created count drops too.
		availableObjects.remove(p_object);
	}

	/** Iterates the created objects; callers hold the pool's lock meanwhile. */
	public Iterator<TimedObject> getListCreatedObject()
	{
		// Iterates the live list, not a copy; a change made while iterating throws
		// ConcurrentModificationException.
		return createdObjects.iterator();
	}

	public synchronized int getCreatedObjectCount()
	{
		return createdObjects.size();
	}

	public synchronized int getAvailableObjectCount()
	{
		return availableObjects.size();
	}
}
