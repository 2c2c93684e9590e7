/*
 * Builds ModelGroupWorker instances that share one model message handler. It reports that
 * handler's queue size, thread count and thread state as its own status. The handler starts null,
 * so setMessageHandler must be called before workers are created or status is read.
 */
package PrireDex.PeakPerformance.Framework.Application;

import PrireDex.PeakPerformance.ContextService.IMessageService;
import PrireDex.PeakPerformance.Message.AbstractMessageHandler;
import PrireDex.PeakPerformance.Utility.Thread.IWorkerService;
import PrireDex.PeakPerformance.Utility.Thread.WorkerThreadPool;

/**
 * This class is factory of model group worker.
 */
public class ModelGroupWorkerFactory extends AbstractWorkerFactory {
	private AbstractMessageHandler messageHandler = null;

	public ModelGroupWorkerFactory() {
	}

	public ModelGroupWorkerFactory(final String p_applicationName) {
		super(p_applicationName);
	}

	@Override
	public ModelGroupWorker createNewWorkerThread(WorkerThreadPool p_threadPool, final IWorkerService p_workerService) {
		// Every worker receives the same handler reference, so all of them feed one model queue.
		return new ModelGroupWorker(this.getApplicationName(), this.getGenerationRule(), String.valueOf(this.getIndex()),
				p_threadPool, (IMessageService) p_workerService, this.isUsingKey(), this.getModelProviderContainer(),
				messageHandler);
	}

	public void setMessageHandler(final AbstractMessageHandler p_messageHandler) {
		messageHandler = p_messageHandler;
	}

	@Override
	public String getQueueSize() {
		return messageHandler.getQueueSize();
	}

	@Override
	public String getCurrentThreadSize() {
		// 모델 메시지 핸들러의 상태를 반환한다.
		return messageHandler.getCurrentThreadSize();
	}

	@Override
	public String getThreadState() {
		// 모델 메시지 핸들러의 상태를 반환한다.
		return messageHandler.getThreadState();
	}
}
