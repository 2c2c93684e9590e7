package PrireDex.PeakPerformance.Monitoring;

/**
 * Base of the performance records (application, connectivity, custom) that PerformanceAttribute snapshots and reports.
 * clone() takes the snapshot through the record's own copy() (ConnectivityPerformance restarts its interval counters there).
 */
public abstract class AbstractPerformance implements Cloneable
{
	public abstract AbstractPerformance copy();

	/**
	 * @return the record as an XML fragment for the performance report.
	 */
	public abstract String getPerformanceInfo();

	@Override
	public Object clone()
	{
		// copy() replaces super.clone(), so no CloneNotSupportedException can arise and each
		// record decides what its snapshot copies.
		return copy();
	}
}
