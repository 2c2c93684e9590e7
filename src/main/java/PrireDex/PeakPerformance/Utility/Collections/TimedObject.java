package PrireDex.PeakPerformance.Utility.Collections;

/**
 * Base class of the objects kept in a ListObjectPool / HashObjectPool (applications and sub-applications).
 */
public abstract class TimedObject
{
}
