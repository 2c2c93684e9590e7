/*
 * Runs one queued message through the normalization service chosen by the message's target and
 * routes what it returns. Replies go back through the original item, and messages with no required
 * context service go to the application service. Messages that name one are cloned once for each
 * listed application name, and unlike MetrologyWorker, the service type is never checked. A
 * missing service or any exception is answered with error code 100 on the original message.
 */
package PrireDex.PeakPerformance.ContextService;

import PrireDex.PeakPerformance.API.AbstractObjectMessage;
import PrireDex.PeakPerformance.API.RequiredContextService;
import PrireDex.PeakPerformance.Connectivity.AbstractQueueItem;
import PrireDex.PeakPerformance.Exception.PeakPerformanceException;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.StringHandler;
import PrireDex.PeakPerformance.Utility.Thread.WorkerThreadPool;

import java.util.ArrayList;

public class NormalizationWorker extends AbstractServiceWorker {
	
	private final ApplicationService appService;

	public NormalizationWorker(IServiceGenerationRule p_serviceGenerationRule, String p_workerName, WorkerThreadPool p_workerThreadPool, ApplicationService p_appService, IMessageService p_messageService) {
		super("Normalization",p_serviceGenerationRule, p_workerName, p_workerThreadPool, p_messageService);
		this.appService = p_appService;
	}

	@Override
	public void execute(AbstractQueueItem p_queueItem) {

		AbstractObjectMessage l_objectMessage = p_queueItem.getObjectMessage();
		try {
			// A null object message fails here and ends in the last catch, which then sends no
			// reply.
			INormalizationService l_normalizationService = (INormalizationService) getService(l_objectMessage.getTarget());
			if(l_normalizationService != null) {
				ArrayList<AbstractObjectMessage> l_objectMessages = l_normalizationService.execute(l_objectMessage);
				AbstractQueueItem l_queueItem = null;
				for(AbstractObjectMessage l_message : l_objectMessages) {
					if(l_message.isReply() == true) {
						p_queueItem.reply(l_message);
					} else {
						RequiredContextService l_requiredContextService = l_message.getRequiredContextService();
						if(l_requiredContextService == null) {
							// Each forward gets its own clone so destinations do not share one
							// item's object message.
							l_queueItem = (AbstractQueueItem)p_queueItem.clone();
							l_queueItem.setObjectMessage(l_message);
							appService.putMessage(l_queueItem);
						} else {
							// Sends one clone per application name, each carrying that name and
							// flagged with setIgnoreServiceIdInObjectMessage. An empty list
							// forwards nothing.
							for(String l_serviceId : l_message.getRequiredContextService().getApplicationNameList()) {
								l_queueItem = (AbstractQueueItem)p_queueItem.clone();
								l_queueItem.setIgnoreServiceIdInObjectMessage(true);
								l_queueItem.setApplicationName(l_serviceId);
								l_queueItem.setObjectMessage(l_message);
								appService.putMessage(l_queueItem);
							}
						}
					}
				}
			} else {
				String l_errorMessage = "NormalizationService is not found. Check PeakPerformance Configuration.";
				Trace.writeLog("NormalizationWorker","execute", l_errorMessage, (short) 10);
				
				l_objectMessage.setErrorCode(100);
				l_objectMessage.setErrorMessage(l_errorMessage);
				p_queueItem.reply(l_objectMessage);
			}
			
		} catch (PeakPerformanceException ppe){
			Trace.writeLog("NormalizationWorker","execute", StringHandler.getStackTrace(ppe), (short) 10);
			
			// PeakPerformanceException is caught first, so its message goes into the reply.
			l_objectMessage.setErrorCode(100);
			l_objectMessage.setErrorMessage(ppe.getMessage());
			p_queueItem.reply(l_objectMessage);
		} catch (Exception e) {
			Trace.writeLog("NormalizationWorker","execute", StringHandler.getStackTrace(e), (short) 10);
			
			if(l_objectMessage != null) {
				l_objectMessage.setErrorCode(100);
				l_objectMessage.setErrorMessage(e.getMessage());
				p_queueItem.reply(l_objectMessage);
			}
		}
	}
}
