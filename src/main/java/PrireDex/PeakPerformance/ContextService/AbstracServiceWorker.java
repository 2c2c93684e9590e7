/*
 * Runs one pooled worker thread that repeatedly takes a single queue item, hands it to the
 * subclass's execute, logs any throwable, then reports completion to the message service and
 * clears the item. After each pass the loop holds the object's monitor while it does three things.
 * It re-adds itself to the thread pool when the return flag is set, it exits if stopped, and
 * otherwise it marks itself ready and waits. setQueueItem and stop store their input and then
 * notify on the same monitor to wake that wait. isReady lets callers block until the loop first
 * reaches its wait. The worker also builds XML error replies tagged with its service name.
 */
package PrireDex.PeakPerformance.ContextService;

import PrireDex.PeakPerformance.Application.IPeakPerformanceWorker;
import PrireDex.PeakPerformance.Connectivity.AbstractQueueItem;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.StringHandler;
import PrireDex.PeakPerformance.Utility.Thread.IWorkerThread.WorkerThreadState;
import PrireDex.PeakPerformance.Utility.Thread.WorkerThreadPool;
import PrireDex.PeakPerformance.Utility.Xml.XmlTextWriter;

// Base class for all service workers.
public abstract class AbstracServiceWorker implements IPeakPerformanceWorker {
	private final String serviceName;
	private final IServiceGenerationRule serviceGenerationRule;
	private final String workerName;
	private AbstractQueueItem queueItem = null;
	private WorkerThreadPool threadPool;
	private final IMessageService messageService;

	private boolean isReady = false;
	private boolean isReturn = false;
	private WorkerThreadState threadState = WorkerThreadState.NON_ACTIVE;
	private boolean isStopped = false;

	public AbstracServiceWorker(String p_serviceName, IServiceGenerationRule p_serviceGenerationRule, String p_workerName, WorkerThreadPool p_threadPool, IMessageService p_messageService) {
		serviceName = p_serviceName;
		serviceGenerationRule = p_serviceGenerationRule;
		workerName = p_workerName;
		threadPool = p_threadPool;
		messageService = p_messageService;
	}

	public String getName() {
		// Joins service and worker names with a colon, e.g. "order" and "w1" give "order:w1".
		return serviceName + ":" + workerName;
	}

	@Override
	public final void setQueueItem(AbstractQueueItem p_queueItem) {
		// The item is stored before the notify, so the woken loop finds it on its next pass.
		this.queueItem = p_queueItem;

		synchronized (this) {
			this.notify();
		}
	}

	// --> checking service start state..
	public final boolean isReady() {
		// Once the flag is set, this skips the monitor. Otherwise it polls under the monitor with
		// one-second timed waits until setReady flips the flag. Exceptions are swallowed, and the
		// method returns true whenever it returns.
		if (!isReady)
			synchronized (this) {
				try {
					while (!isReady) {
						this.wait(1000);
					}
				} catch (Exception ex) {
				}
			}

		return true;
	}

	/**
	 * Called by run just before each wait; notifyAll releases every thread blocked in isReady.
	 * Later calls do nothing because the flag stays true.
	 */
	private void setReady() {
		if (!isReady) {
			synchronized (this) {
				isReady = true;
				this.notifyAll();
			}
		}
	}

	public final void setReturn(boolean p_isReturn) {
		// Read by run after every pass; while true, the worker re-adds itself to the pool before
		// waiting.
		this.isReturn = p_isReturn;
	}

	// <--

	protected final String getServiceName() {
		return serviceName;
	}

	protected final IService getService(String p_key) {
		return serviceGenerationRule.getService(p_key);
	}

	public final void run() {
		while (true) {
			try {
				// execute work.
				if (queueItem != null) {
					try {
						execute(queueItem);
					} catch (Throwable e) {
						Trace.writeLog(System.getProperty("MID"), queueItem.getTid(), queueItem.getTid(), queueItem.getApplicationName(), queueItem.getEqpId(), "ERROR",
								"AbstracServiceWorker", "run", (short) 10, StringHandler.getStackTrace(e));
					} finally {
						notifyCompleted(queueItem);
						queueItem = null;
					}
				}

				// A notify from setQueueItem or stop needs this same monitor, so it can only run
				// once wait has released it.
				synchronized (this) {
					// return.
					if (isReturn)
						threadPool.addWorkerThread(this);

					// shutdown?..
					if (isStopped)
						break;

					// --> set state
					setReady();
					threadState = WorkerThreadState.WAITING;

					this.wait();

					threadState = WorkerThreadState.WORKING;
					// <-- set state
				}

				// stopped while waiting.
				if (isStopped)
					break;
			} catch (InterruptedException e) {
				// The field is read once into a local so the null check and the logging use the
				// same item. With no item, the error is dropped and the loop goes on.
				AbstractQueueItem l_queueItem = queueItem;
				if (l_queueItem != null)
					Trace.writeLog(System.getProperty("MID"), l_queueItem.getTid(), l_queueItem.getTid(), l_queueItem.getApplicationName(), l_queueItem.getEqpId(), "ERROR",
							"AbstracServiceWorker", "run", (short) 10, StringHandler.getStackTrace(e));
			} catch (Throwable e) {
				AbstractQueueItem l_queueItem = queueItem;
				if (l_queueItem != null)
					Trace.writeLog(System.getProperty("MID"), l_queueItem.getTid(), l_queueItem.getTid(), l_queueItem.getApplicationName(), l_queueItem.getEqpId(), "ERROR",
							"AbstractPeakPerformanceWorker", "run", (short) 10, StringHandler.getStackTrace(e));
			}
		}

		// Reached only through a break on the stop flag.
		threadState = WorkerThreadState.NON_ACTIVE;
	}

	protected final String buildErrorMessage(String p_message) {
		// The shorter overloads pass empty strings for the missing tid and method.
		return buildErrorMessage("", "", p_message);
	}

	protected final String buildErrorMessage(String p_method, String p_message) {
		return buildErrorMessage("", p_method, p_message);
	}

	protected final String buildErrorMessage(String p_tid, String p_method, String p_message) {
		// Builds a service element carrying the service name and tid, holding one method element
		// with reply "Y" and the message as its error attribute.
		XmlTextWriter l_writer = new XmlTextWriter();
		l_writer.startElement("service");
		l_writer.setAttribute("id", serviceName);
		l_writer.setAttribute("tid", p_tid);
		l_writer.startElement("method");
		l_writer.setAttribute("id", p_method);
		l_writer.setAttribute("reply", "Y");
		l_writer.setAttribute("error", p_message);
		l_writer.endElement();
		l_writer.endElement();

		return l_writer.toStringComplete();
	}
	
	@Override
	public void notifyCompleted(AbstractQueueItem p_queueItem) {
		messageService.notifyCompleted(p_queueItem);
	}

	public abstract void execute(AbstractQueueItem p_queueItem);

	public WorkerThreadState getThreadState() {
		return threadState;
	}

	public void stop() {
		// The flag is set before the notify so the woken loop sees it in its post-wait check.
		isStopped = true;

		synchronized (this) {
			this.notify();
		}
	}
}
