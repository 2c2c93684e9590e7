/*
 * Executes one queued message by choosing and running an application through the inherited
 * getApplication. A message with an empty target or preProcess "general" first passes through the
 * GENERAL application named PeakPerformance. That application may finish the message by marking it
 * as a reply, or it may set the target. Otherwise the target is mapped to a model name by the
 * shared IModelProviderContainer, and the MODEL application for that name runs. Each failure path
 * sets error code 100 and an error message and replies on the queue item, which for a
 * ModelQueueItem wakes a thread waiting in getRepliedMessage.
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

public class ModelWorker extends AbstractPeakPerformanceWorker {
	private final IModelProviderContainer modelProviderContainer;

	public ModelWorker(String p_applicationName, IApplicationGenerationRule p_applicationGenerationRule, String p_workerName, WorkerThreadPool p_workerThreadPool,
			IMessageService p_messageService, boolean p_usingKey, IModelProviderContainer p_modelProvider) {
		super(p_applicationName, p_applicationGenerationRule, p_workerName, p_workerThreadPool, p_messageService, p_usingKey);

		modelProviderContainer = p_modelProvider;
	}

	public void execute(AbstractQueueItem p_queueItem) {
		IPeakPerformanceApplication l_application = null;
		String l_target = null;
		String l_preProcess = null;
		AbstractObjectMessage l_objectMessage = null;

		l_objectMessage = p_queueItem.getObjectMessage();
		l_target = l_objectMessage.getTarget();

		try {
			l_preProcess = l_objectMessage.getPreProcess();

			// The GENERAL pass runs with the second execute argument true; afterwards the header
			// is parsed again so that a target set by that application is read back.
			if (l_target == null || l_target.trim().equals("") || "general".equals(l_preProcess)) {
				// Application 처리 구분을 메시지에 설정한다. (GENERAL)
				l_objectMessage.setData("WorkerType", IPeakPerformanceWorker.WorkerType.GENERAL.name());
				l_application = getApplication(p_queueItem.getEqpId(), IPeakPerformanceWorker.WorkerType.GENERAL.name(), "PeakPerformance");

				if (l_application != null) {
					l_application.execute(l_objectMessage, true);
					// preProcess 가 설정되도록 파싱함
					l_objectMessage.parseHeader();
					// general application 에서 prefix 로 설정된 타겟을 정합성을 위해 파싱하여 다시 가져 온다.
					l_target = l_objectMessage.getTarget();
				} else {
					String l_errorMessage = "GENERAL(PeakPerformance) is not found. Check PeakPerformance Configuration.";
					l_objectMessage.setErrorCode(100);
					l_objectMessage.setErrorMessage(l_errorMessage);
					p_queueItem.reply(l_objectMessage);
					return;
				}
			}
			// 응답 메시지 설정처리를 하지 않았거나 응답 설정이 아닐 경우에는 정상적으로 진행...
			// 응답이 설정되어 있다면.. 정상적인 처리종료라고 간주하고..
			// 종료한다.
			if (l_application != null && l_objectMessage.isReply()) {
				p_queueItem.reply(l_objectMessage);
				return;
			}

			if (l_target == null || l_target.equals("")) {
				String l_errorMessage = "Target is empty. Check PeakPerformance Configuration.";
				Trace.writeLog(ModelWorker.class.getSimpleName(), "execute", l_errorMessage, (short) 10);
				l_objectMessage.setErrorCode(100);
				l_objectMessage.setErrorMessage(l_errorMessage);
				p_queueItem.reply(l_objectMessage);
				return;
			} else {
				// The container can return null, e.g. on a cache miss under DELAYED_UPDATE,
				// DISABLE or TOTAL_UPDATE; null and empty names both get the error reply below.
				String l_modelName = modelProviderContainer.getModelName(l_target);
				if (l_modelName != null && !l_modelName.equals("")) {
					// Application 처리 구분을 메시지에 설정한다. (MODEL)
					l_objectMessage.setData("WorkerType", getWorkerType().name());
					l_application = getApplication(p_queueItem.getEqpId(), IPeakPerformanceWorker.WorkerType.MODEL.name(), l_modelName);
					if (l_application != null) {
						// The model application runs with false; the item is replied to only when
						// the message ends up marked as a reply, and otherwise execute returns
						// without replying.
						l_application.execute(l_objectMessage, false);
						// 응답 처리가 되어 있은 후 Reply 처리를 한다.
						if (l_objectMessage.isReply()) {
							p_queueItem.reply(l_objectMessage);
						}
						return;
					} else {
						String l_errorMessage = "Model is not found. Check PeakPerformance Configuration.";
						Trace.writeLog(ModelWorker.class.getSimpleName(), "execute", l_errorMessage, (short) 10);
						l_objectMessage.setErrorCode(100);
						l_objectMessage.setErrorMessage(l_errorMessage);
						p_queueItem.reply(l_objectMessage);
						return;
					}
				} else {
					String l_errorMessage = "Model is not found. Check PeakPerformance Configuration.";
					Trace.writeLog(ModelWorker.class.getSimpleName(), "execute", l_errorMessage, (short) 10);
					l_objectMessage.setErrorCode(100);
					l_objectMessage.setErrorMessage(l_errorMessage);
					p_queueItem.reply(l_objectMessage);
					return;
				}
			}
		} catch (PeakPerformanceException ppe) {
			Trace.writeLog(ModelWorker.class.getSimpleName(), "execute", StringHandler.getStackTrace(ppe), (short) 10);
			l_objectMessage.setErrorCode(100);
			l_objectMessage.setErrorMessage(ppe.getMessage());
			p_queueItem.reply(l_objectMessage);
		} catch (Exception e) {
			Trace.writeLog(ModelWorker.class.getSimpleName(), "execute", StringHandler.getStackTrace(e), (short) 10);
			if (l_objectMessage != null) {
				l_objectMessage.setErrorCode(100);
				// Falls back to toString when the exception carries no message, so the reply
				// always gets a non-null error message.
				l_objectMessage.setErrorMessage(e.getMessage() == null ? e.toString() : e.getMessage());
				p_queueItem.reply(l_objectMessage);
			}
		}
	}

	/**
	 * This name is written into the message's WorkerType before the model application runs.
	 */
	public IPeakPerformanceWorker.WorkerType getWorkerType() {
		return IPeakPerformanceWorker.WorkerType.MODEL;
	}
}
