package PrireDex.PeakPerformance.SystemMessage.API;

/** Restarts the worker threads of an application queue; the reply carries the error, if any. */
public class RefreshThread extends QueueMessage
{
	public RefreshThread()
	{
		// Set appName and queueName before building; a null one is left out of the target element.
		super("REFRESHTHREAD");
	}
}
