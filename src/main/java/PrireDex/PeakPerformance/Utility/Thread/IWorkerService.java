package PrireDex.PeakPerformance.Utility.Thread;

/**
 * Owner of a WorkerThreadPool; handed to IWorkerFactory.createNewWorkerThread.
 */
public interface IWorkerService
{
}
