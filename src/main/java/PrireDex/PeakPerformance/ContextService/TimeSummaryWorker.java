/*
 * Runs one time-summary request from a queue and routes its results. execute resolves the target
 * to a time-summary service, runs it, and handles each returned message in order. A reply goes
 * back through the incoming item. Otherwise a clone is forwarded: SUMMARY requests go to the
 * summary container, other required types fan out to the application service once per application
 * name, and messages with no requirement go to the application service under the incoming name.
 * Failures set error code 100 on the incoming message and reply with it.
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

public class TimeSummaryWorker extends AbstractServiceWorker {
	
	private final ApplicationService appService;
	private final ServiceContainer summaryService;

	public TimeSummaryWorker(IServiceGenerationRule serviceGenerationRule, String workerName, WorkerThreadPool workerThreadPool,
			ApplicationService appService, ServiceContainer summaryService,
			IMessageService messageService) {
		super("TimeSummary", serviceGenerationRule, workerName, workerThreadPool, messageService);
		this.appService = appService;
		this.summaryService = summaryService;
	}
	
	@Override
	public void execute(AbstractQueueItem queueItem) {
		AbstractObjectMessage objectMessage = queueItem.getObjectMessage();
		try {
			// A target that is not an ITimeSummaryService throws ClassCastException, which the
			// generic catch reports as an error reply.
			ITimeSummaryService timeSummaryService = (ITimeSummaryService)getService(objectMessage.getTarget());
			if (null != timeSummaryService) {
				ArrayList<AbstractObjectMessage> objectMessages = timeSummaryService.execute(objectMessage);
				AbstractQueueItem clonedQueueItem = null;
				RequiredContextService requiredContextService = null;
				// Results are processed in order; anything already replied or forwarded before a
				// failure stays sent.
				for (AbstractObjectMessage message : objectMessages) {
					if (message.isReply()) {
						queueItem.reply(message);
					} else {
						requiredContextService = message.getRequiredContextService();
						if (null != requiredContextService) {
							switch (requiredContextService.getServiceType()) {
								case SUMMARY:
									// A fresh clone per forward keeps the incoming item's own
									// message unchanged.
									clonedQueueItem = (AbstractQueueItem)queueItem.clone();
									clonedQueueItem.setObjectMessage(message);
									this.summaryService.putMessage(clonedQueueItem);
									break;
									
								default :
									// One clone per listed application name, each flagged to
									// ignore the service id in the message; an empty list forwards
									// nothing.
									for (String l_serviceId : message.getRequiredContextService().getApplicationNameList()) {
										clonedQueueItem = (AbstractQueueItem)queueItem.clone();
										clonedQueueItem.setIgnoreServiceIdInObjectMessage(true);
										clonedQueueItem.setApplicationName(l_serviceId);
										clonedQueueItem.setObjectMessage(message);
										this.appService.putMessage(clonedQueueItem);
									}
									break;
							}
						} else {
							// With no required context service, the clone keeps the incoming
							// application name.
							clonedQueueItem = (AbstractQueueItem)queueItem.clone();
							clonedQueueItem.setObjectMessage(message);
							this.appService.putMessage(clonedQueueItem);
						}
					}
				}
			} else {
				// failure
				String errorMessage = "TimeSummaryService is not found. Check PeakPerformance Configuration.";
				// Logged under this class's simple name instead of a fixed string.
				Trace.writeLog(this.getClass().getSimpleName(), "execute", errorMessage, (short) 10);
				
				objectMessage.setErrorCode(100);
				objectMessage.setErrorMessage(errorMessage);
				
				queueItem.reply(objectMessage);
			}
		} catch(PeakPerformanceException ppe) {
			Trace.writeLog(this.getClass().getSimpleName(), "execute", StringHandler.getStackTrace(ppe), (short) 10);
			objectMessage.setErrorCode(100);
			objectMessage.setErrorMessage(ppe.getMessage());
			queueItem.reply(objectMessage);
		} catch(Exception e) {
			Trace.writeLog(this.getClass().getSimpleName(), "execute", StringHandler.getStackTrace(e), (short) 10);
			// The message is null when the item carried none, and then nothing is replied.
			if (null != objectMessage) {
				objectMessage.setErrorCode(100);
				objectMessage.setErrorMessage(e.getMessage());
				queueItem.reply(objectMessage);
			}
		}
	}
}
