/*
 * Handles one queued message by looking up a model name for its target in the provider container.
 * It then runs the MODEL application registered under that name for the item's equipment id. The
 * message is tagged with the MODEL worker type first and is replied on success only when it asks
 * for a reply. A target with no model name and a name with no application both produce the same
 * code 100 error, which is always replied.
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
 * This class is model only worker for Model Only application.<br>
 * It plays general input role and message distributer.<br>
 */
public class ModelOnlyWorker extends AbstractPeakPerformanceWorker {
	/**
	 * Maps a message target to the single model name used to select the application.
	 */
	private final IModelProviderContainer modelProviderContainer;

	public ModelOnlyWorker(final String p_applicationName, final IApplicationGenerationRule p_applicationGenerationRule, final String p_workerName,
			final WorkerThreadPool p_workerThreadPool, final IMessageService p_messageService, final boolean p_usingKey,
			final IModelProviderContainer p_modelProvider) {
		super(p_applicationName, p_applicationGenerationRule, p_workerName, p_workerThreadPool, p_messageService, p_usingKey);
		modelProviderContainer = p_modelProvider;
	}

	@Override
	public void execute(final AbstractQueueItem p_queueItem) {
		IPeakPerformanceApplication l_application = null;
		String l_target = null;
		String l_modelName = null;
		AbstractObjectMessage l_objectMessage = null;

		l_objectMessage = p_queueItem.getObjectMessage();
		// This is read outside the try, so a null message fails at getTarget before any catch and
		// the exception leaves execute.
		l_target = l_objectMessage.getTarget();
		try {
			l_modelName = modelProviderContainer.getModelName(l_target);
			l_objectMessage.setData("WorkerType", this.getWorkerType().name());
			if (l_modelName != null && l_modelName.equals("") == false) {
				l_application = this.getApplication(p_queueItem.getEqpId(), "MODEL", l_modelName);
				if (l_application != null) {
					l_application.execute(l_objectMessage, false);
					if (l_objectMessage.isReply()) {
						p_queueItem.reply(l_objectMessage);
					}
				} else {
					final String l_errorMessage = "Model is not found. Check PeakPerformance Configuration.";
					Trace.writeLog("ModelOnlyWorker", "execute", l_errorMessage, (short) 10);
					l_objectMessage.setErrorCode(100);
					l_objectMessage.setErrorMessage(l_errorMessage);
					p_queueItem.reply(l_objectMessage);
				}
			} else {
				final String l_errorMessage = "Model is not found. Check PeakPerformance Configuration.";
				Trace.writeLog("ModelOnlyWorker", "execute", l_errorMessage, (short) 10);
				l_objectMessage.setErrorCode(100);
				l_objectMessage.setErrorMessage(l_errorMessage);
				p_queueItem.reply(l_objectMessage);
			}
		} catch (final PeakPerformanceException ppe) {
			Trace.writeLog("ModelOnlyWorker", "execute", StringHandler.getStackTrace(ppe), (short) 10);
			l_objectMessage.setErrorCode(100);
			l_objectMessage.setErrorMessage(ppe.getMessage());
			p_queueItem.reply(l_objectMessage);
		} catch (final Throwable t) {
			Trace.writeLog("ModelOnlyWorker", "execute", StringHandler.getStackTrace(t), (short) 10);
			if (l_objectMessage != null) {
				l_objectMessage.setErrorCode(100);
				// toString is used when there is no message, so the reply still names the
				// exception class.
				l_objectMessage.setErrorMessage(t.getMessage() == null ? t.toString() : t.getMessage());
				p_queueItem.reply(l_objectMessage);
			}
		}
	}

	@Override
	public IPeakPerformanceWorker.WorkerType getWorkerType() {
		return IPeakPerformanceWorker.WorkerType.MODEL;
	}
}
