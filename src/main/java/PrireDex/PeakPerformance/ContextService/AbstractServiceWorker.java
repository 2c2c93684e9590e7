/*
 * Runs one queued item at a time on a pooled thread. setQueueItem hands an item over and wakes the
 * thread, and run executes it through the subclass execute, records timing and performance data,
 * reports completion to the message service, and then waits on this object's monitor for the next
 * item. The ready flag lets callers block until the thread first reaches its wait, the return flag
 * sends the worker back to its pool after each item, and stop ends the loop. Performance entries
 * build up in a map that getPerformance hands out and resets.
 */
package PrireDex.PeakPerformance.ContextService;

import PrireDex.PeakPerformance.Application.IPeakPerformanceWorker;
import PrireDex.PeakPerformance.Connectivity.AbstractQueueItem;
import PrireDex.PeakPerformance.FWG.FWGManager;
import PrireDex.PeakPerformance.Monitoring.ApplicationPerformance;
import PrireDex.PeakPerformance.Monitoring.WorkflowTimeManager;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.StringHandler;
import PrireDex.PeakPerformance.Utility.Thread.IWorkerThread;
import PrireDex.PeakPerformance.Utility.Thread.WorkerThreadPool;
import PrireDex.PeakPerformance.Utility.Xml.XmlTextWriter;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractServiceWorker implements IPeakPerformanceWorker {
	private final String serviceName;
	private final IServiceGenerationRule serviceGenerationRule;
	private final String workerName;
	/**
	 * The item being handled now; setQueueItem sets it from another thread, and run clears it
	 * after each item.
	 */
	private AbstractQueueItem queueItem = null;
	private WorkerThreadPool threadPool;
	private final IMessageService messageService;

	/**
	 * Becomes true once run first reaches its wait and is never reset; isReady blocks on it.
	 */
	private boolean isReady = false;
	private boolean isReturn = false;
	private IWorkerThread.WorkerThreadState threadState = IWorkerThread.WorkerThreadState.NON_ACTIVE;
	private boolean isStopped = false;
	// PERFORMANCE THREAD
	private HashMap<String, Object> monitoringInfos = null;

	public AbstractServiceWorker(String p_serviceName,
			IServiceGenerationRule p_serviceGenerationRule,
			String p_workerName, WorkerThreadPool p_threadPool, IMessageService p_messageService) {
		serviceName = p_serviceName;
		serviceGenerationRule = p_serviceGenerationRule;
		workerName = p_workerName;
		threadPool = p_threadPool;
		messageService = p_messageService;

		// PERFORMANCE THREAD
		monitoringInfos = new HashMap<String, Object>();
	}

	/**
	 * Example: service "Alarm" and worker "w1" give "Alarm:w1", which also keys this worker's
	 * performance entry.
	 */
	public String getName() {
		return serviceName + ":" + workerName;
	}

	/**
	 * The item is stored before notify, so the run thread sees it when it wakes from wait() and
	 * loops back.
	 */
	final public void setQueueItem(AbstractQueueItem p_queueItem) {
		queueItem = p_queueItem;
		synchronized (this) {
			notify();
		}
	}

	/**
	 * Returns true only when the argument is an AbstractQueueItem equal to the item held now; any
	 * other object, or an idle worker, gives false.
	 */
	public boolean hasQueueItem(Object o_queueItem) {
		if (o_queueItem instanceof AbstractQueueItem) {
			AbstractQueueItem p_queueItem = (AbstractQueueItem) o_queueItem;
			if (queueItem != null) {
				if (queueItem.equals(p_queueItem)) {
					return true;
				}

			}
		}
		return false;
	}

	/**
	 * Blocks until setReady has run, rechecking every second; an interruption ends the wait early,
	 * and in every case the method returns true.
	 */
	final public boolean isReady() {
		if (!isReady) {
			synchronized (this) {
				try {
					while (!isReady) {
						wait(1000);
					}
				} catch (Exception e) {
				}
			}
		}

		return true;
	}

	/**
	 * Sets the flag under the monitor and wakes all threads blocked in isReady.
	 */
	private void setReady() {
		if (!isReady) {
			synchronized (this) {
				isReady = true;
				notifyAll();
			}
		}
	}

	/**
	 * When true, run hands this worker back to the thread pool after each item and before waiting
	 * again.
	 */
	final public void setReturn(boolean p_isReturn) {
		isReturn = p_isReturn;
	}

	final protected String getServiceName() {
		return serviceName;
	}

	final protected IService getService(String p_key) {
		return serviceGenerationRule.getService(p_key);
	}

	/**
	 * The outer loop starts processing over after an InterruptedException or another Throwable
	 * escapes; only a stop request ends it, and the thread state is then set to NON_ACTIVE.
	 */
	final public void run() {
		// PERFORMANCE THREAD
		// memory performance
		ApplicationPerformance l_performanceInfo = null;
		long l_startTime = 0L;
		long l_endTime = 0L;
		String l_workerName = null;
		// FWG
		WorkflowTimeManager l_timeManager = WorkflowTimeManager.getInstance();

		// LOG
		String l_target = null;
		String l_method = null;

		while (true) {
			try {
				do {
					// A null item means the thread woke without work, as on stop, and it goes
					// straight to the wait block.
					if (queueItem != null) {
						try {
							// PERFORMANCE THREAD
							// memory performance
							l_workerName = getName();
							l_startTime = System.currentTimeMillis();
							l_target = queueItem.getEqpId();
							l_method = queueItem.getMethod();

							// The item's hash code keys the FWG before and after records, so the
							// two records pair up for one item.
							String l_hashCode = String.valueOf(queueItem.hashCode());

							// The entry is looked up by worker name and created on first use, so
							// that setPreData can mark the item as in flight.
							l_performanceInfo = getPerformanceInfo(l_workerName);
							if (l_performanceInfo == null) {
								l_performanceInfo = new ApplicationPerformance(
										queueItem.getApplicationName());
								l_performanceInfo.setThreadName(l_workerName);
								setPerformanceInfo(l_performanceInfo);
							}
							l_performanceInfo.setPreData(l_target, l_method);

							// FWG : SERVICE BEFORE
							boolean fwgAvailable = FWGManager.getInstance().isUseYn();

							// Workflow timing is recorded only when FWGManager reports it is in
							// use; the same flag gates the after-record.
							if (fwgAvailable)
								l_timeManager.setWorkflowBeforeData(l_hashCode, getName(), getServiceName(), l_target, l_method, queueItem.getModelName(), l_workerName, "SERVICE", queueItem.getStartTime(), l_startTime, queueItem.getMessage());

							// SERVICE
							execute(queueItem);

							// PERFORMANCE THREAD
							l_endTime = System.currentTimeMillis();
							// FWG : SERVICE AFTER
							if (fwgAvailable)
								l_timeManager.setWorkflowAfterData(l_hashCode, l_endTime - l_startTime, l_endTime);

							// The PASS trace is written only when execute returns without
							// throwing; failures go to the ERROR trace in the catch.
							Trace.writeLog(System.getProperty("MID"),
									queueItem.getPid(), queueItem.getTid(),
									queueItem.getApplicationName(),
									queueItem.getEqpId(), "FRAMEWORK TRACE",
									"AbstractServiceWorker", "run", (short) 20,
									"PASS");

							// PERFORMANCE THREAD
							l_performanceInfo = getPerformanceInfo(l_workerName);
							// The lookup is repeated because getPerformance may swap in an empty
							// map while execute runs; the entry is then recreated before setData
							// records the times, for example start 1000 and end 1250, the pair
							// whose 250 ms difference went to the FWG after-record.
							if (l_performanceInfo == null) {
								l_performanceInfo = new ApplicationPerformance(
										queueItem.getApplicationName());
								l_performanceInfo.setThreadName(l_workerName);
								setPerformanceInfo(l_performanceInfo);
							}
							l_performanceInfo.setPreData(l_target, l_method);
							l_performanceInfo.setData(queueItem.getEqpId(),
									queueItem.getMethod(), l_startTime, l_endTime);
						} catch (Throwable e) {
							// Any Throwable from execute or from tracing is logged here, so the
							// worker thread lives on to take the next item.
							Trace.writeLog(System.getProperty("MID"),
									queueItem.getTid(), queueItem.getTid(),
									queueItem.getApplicationName(),
									queueItem.getEqpId(), "ERROR",
									"AbstractServiceWorker", "run", (short) 10,
									StringHandler.getStackTrace(e));
						} finally {
							// Completion is reported even on failure, and the field is cleared so
							// that the next pass does not run the item again.
							notifyCompleted(queueItem);
							queueItem = null;
						}
					}

					synchronized (this) {
						// The return to the pool happens while this thread holds the monitor, so a
						// setQueueItem that follows blocks on its synchronized notify until wait()
						// releases the monitor, and the notify is not lost.
						if (isReturn) {
							threadPool.addWorkerThread(this);
						}

						// A stop request seen here exits before waiting, so a stopped worker does
						// not block again.
						if (isStopped) {
							break;
						}

						// Marking ready just before the first wait releases callers blocked in
						// isReady.
						setReady();

						// PERFORMANCE THREAD
						threadState = IWorkerThread.WorkerThreadState.WAITING;
						// wait() releases the monitor until setQueueItem or stop calls notify; the
						// do-while condition then ends the loop if stop was requested.
						wait();
						threadState = IWorkerThread.WorkerThreadState.WORKING;
					}
				} while (!isStopped);
				break;
			} catch (InterruptedException e) {
				// The interruption is logged against the current item if there is one, and the
				// outer loop then starts over.
				AbstractQueueItem l_item = queueItem;
				if (l_item != null) {
					Trace.writeLog(System.getProperty("MID"), l_item.getTid(),
							l_item.getTid(), l_item.getApplicationName(),
							l_item.getEqpId(), "ERROR", "AbstracServiceWorker",
							"run", (short) 10, StringHandler.getStackTrace(e));
				}
			} catch (Throwable e) {
				AbstractQueueItem l_item = queueItem;
				if (l_item != null) {
					Trace.writeLog(System.getProperty("MID"), l_item.getTid(),
							l_item.getTid(), l_item.getApplicationName(),
							l_item.getEqpId(), "ERROR",
							"AbstractPeakPerformanceWorker", "run", (short) 10,
							StringHandler.getStackTrace(e));
				}
			}
		}

		// Reached only through the stop path.
		threadState = IWorkerThread.WorkerThreadState.NON_ACTIVE;
	}

	/**
	 * The overloads fill a missing tid and method with empty strings.
	 */
	final protected String buildErrorMessage(String p_message) {
		return buildErrorMessage("", "", p_message);
	}

	final protected String buildErrorMessage(String p_method, String p_message) {
		return buildErrorMessage("", p_method, p_message);
	}

	/**
	 * Builds a service element that carries serviceName and the tid, holding one method element
	 * marked reply Y with the message in its error attribute, and returns the finished XML text.
	 */
	final protected String buildErrorMessage(String p_tid, String p_method,
			String p_message) {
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

	public abstract void execute(AbstractQueueItem p_queueItem);

	public IWorkerThread.WorkerThreadState getThreadState() {
		return threadState;
	}

	/**
	 * The flag is set before notify, so a worker woken from wait sees it in the loop condition and
	 * exits.
	 */
	public void stop() {
		isStopped = true;
		synchronized (this) {
			notify();
		}
	}

	/**
	 * run calls this once for each item, in its finally block.
	 */
	public void notifyCompleted(AbstractQueueItem p_queueItem) {
		messageService.notifyCompleted(p_queueItem);
	}

	/**
	 * Swaps in a new empty map and returns the old one, so each call yields only the entries
	 * recorded since the call before; run recreates its entry on the next item.
	 */
	public Map<String, Object> getPerformance() {
		Map<String, Object> l_new = new HashMap<String, Object>();
		Map<String, Object> l_result = this.monitoringInfos;
		monitoringInfos = (HashMap<String, Object>) l_new;

		return l_result;
	}
	
	/**
	 * Returns null when no entry exists for the name, and run takes that as the cue to create one.
	 */
	public ApplicationPerformance getPerformanceInfo(String p_threadName) {
		ApplicationPerformance l_performance = null;
		l_performance = (ApplicationPerformance) monitoringInfos.get(p_threadName);
		return l_performance;
	}

	/**
	 * Keyed by the entry's thread name, so a second entry with the same name replaces the first.
	 */
	public void setPerformanceInfo(ApplicationPerformance p_performance) {
		monitoringInfos.put(p_performance.getThreadName(), p_performance);
	}

	public int getMonitoringInfoSize() {
		// PERFORMANCE THREAD
		return monitoringInfos.size();
	}
}
