/*
 * Worker thread contract that receives queue items and is notified when an item is completed.
 */
package PrireDex.PeakPerformance.Application;

import PrireDex.PeakPerformance.Connectivity.AbstractQueueItem;
import PrireDex.PeakPerformance.Utility.Thread.IWorkerThread;

public abstract interface IPeakPerformanceWorker
        extends IWorkerThread {
    public abstract void setQueueItem(AbstractQueueItem paramAbstractQueueItem);

    public abstract void notifyCompleted(AbstractQueueItem paramAbstractQueueItem);

    /**
     * These constant names are the strings AbstractPeakPerformanceWorkflow maps to MG, MW and GW
     * for status updates.
     */
    public static enum WorkerType {
        MODEL_GROUP,
        MODEL,
        GENERAL;

        private WorkerType() {
        }
    }
}
