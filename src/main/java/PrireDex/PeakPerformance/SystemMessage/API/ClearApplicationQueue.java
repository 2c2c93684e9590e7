package PrireDex.PeakPerformance.SystemMessage.API;

/** Empties an application queue; the reply carries the error, if any. */
public class ClearApplicationQueue extends QueueMessage
{
	public ClearApplicationQueue()
	{
		// Set appName and queueName before building; a null one is left out of the target element.
		super("CLEARAPPLICATIONQUEUE");
	}
}
