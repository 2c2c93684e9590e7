/*
 * Handles one queued request by running the application registered for the item's equipment id
 * under type GENERAL and name PeakPerformance, then sending the message back through the queue
 * item. The worker thread pool calls execute once per item, and the message is tagged with the
 * worker type before the application sees it. On success a reply goes out only when the message
 * asks for one. Every error path sets code 100 and replies regardless.
 */
package PrireDex.PeakPerformance.Framework.Application;

import PrireDex.PeakPerformance.API.AbstractObjectMessage;
import PrireDex.PeakPerformance.Application.IApplicationGenerationRule;
import PrireDex.PeakPerformance.Application.IPeakPerformanceApplication;
import PrireDex.PeakPerformance.Application.IPeakPerformanceWorker;
import PrireDex.PeakPerformance.Connectivity.AbstractQueueItem;
import PrireDex.PeakPerformance.ContextService.IMessageService;
import PrireDex.PeakPerformance.Exception.PeakPerformanceException;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.StringHandler;
import PrireDex.PeakPerformance.Utility.Thread.WorkerThreadPool;

/**
 * This class is general worker.
 */
public class GeneralWorker extends AbstractPeakPerformanceWorker {
	public GeneralWorker(final String p_applicationName, final IApplicationGenerationRule p_applicationGenerationRule,
			final String p_workerName, final WorkerThreadPool p_workerThreadPool,
			final IMessageService p_messageService, final boolean p_usingKey) {
		super(p_applicationName, p_applicationGenerationRule, p_workerName, p_workerThreadPool, p_messageService,
				p_usingKey);
	}

	@Override
	public void execute(final AbstractQueueItem p_queueItem) {
		IPeakPerformanceApplication l_application = null;
		// This is read before the try block. A null message therefore makes the setData call below
		// throw inside the try and land in the generic catch, whose null check then skips the
		// reply.
		final AbstractObjectMessage l_objectMessage = p_queueItem.getObjectMessage();

		try {
			l_application = this.getApplication(p_queueItem.getEqpId(), "GENERAL", "PeakPerformance");
			l_objectMessage.setData("WorkerType", this.getWorkerType().name());
			if (l_application != null) {
				l_application.execute(l_objectMessage, false);
				if (l_objectMessage.isReply()) {
					p_queueItem.reply(l_objectMessage);
				}
			} else {
				// A missing application is reported back even when the message did not ask for a
				// reply.
				final String l_errorMessage = "General(PeakPerformance) is not found. Check PeakPerformance Configuration.";
				Trace.writeLog("GeneralWorker", "execute", l_errorMessage, (short) 10);
				l_objectMessage.setErrorCode(100);
				l_objectMessage.setErrorMessage(l_errorMessage);
				p_queueItem.reply(l_objectMessage);
			}
		} catch (final PeakPerformanceException ppe) {
			Trace.writeLog("GeneralWorker", "execute", StringHandler.getStackTrace(ppe), (short) 10);
			l_objectMessage.setErrorCode(100);
			l_objectMessage.setErrorMessage(ppe.getMessage());
			p_queueItem.reply(l_objectMessage);
		} catch (final Exception e) {
			Trace.writeLog("GeneralWorker", "execute", StringHandler.getStackTrace(e), (short) 10);
			if (l_objectMessage != null) {
				l_objectMessage.setErrorCode(100);
				// Exceptions such as NullPointerException often carry no message, so toString
				// supplies at least the exception class name.
				l_objectMessage.setErrorMessage(e.getMessage() == null ? e.toString() : e.getMessage());
				p_queueItem.reply(l_objectMessage);
			}
		}
	}

	@Override
	public IPeakPerformanceWorker.WorkerType getWorkerType() {
		return IPeakPerformanceWorker.WorkerType.GENERAL;
	}
}
