/*
 * Runs one queued message through the context service chosen by the message's target, then routes
 * every message that service returns. Replies go back on the original queue item. Other messages
 * travel in clones of that item to the persistence, summary, normalization or time-summary
 * container, or to the application dispatcher, according to each message's required service. A
 * missing service or any exception becomes an error reply with code 100 on the incoming message.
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

public class ContextWorker extends AbstractServiceWorker
{
	private final ApplicationService appService;
	private final ServiceContainer persistenceService;
	private final ServiceContainer summaryService;
	private final ServiceContainer timeSummaryService;
	private final ServiceContainer normalizationService;

	public ContextWorker(IServiceGenerationRule p_serviceGenerationRule, String p_workerName,
						 WorkerThreadPool p_workerThreadPool, ApplicationService p_appService,
						 ServiceContainer p_persistenceService,ServiceContainer p_summaryService,
						 ServiceContainer p_normalizationService,ServiceContainer timesummaryService,
						 IMessageService p_messageService)
	{
		// Parameter order matters: the normalization container comes before the time-summary
		// container, and ContextWorkerFactory passes them in that order.
		super("Context", p_serviceGenerationRule, p_workerName,	p_workerThreadPool, p_messageService);
		appService = p_appService;
		persistenceService = p_persistenceService;
		summaryService = p_summaryService;
		normalizationService=p_normalizationService;
		timeSummaryService=timesummaryService;
	}

	@Override
	public void execute(AbstractQueueItem p_queueItem)
	{
		AbstractObjectMessage l_objectMessage = p_queueItem.getObjectMessage();

		try
		{
			// The cast requires the service returned for this target to implement IContextService;
			// otherwise the ClassCastException is caught below and answered as an error.
			IContextService l_contextService = (IContextService) getService(l_objectMessage.getTarget());

			if (l_contextService != null)
			{
				ArrayList<AbstractObjectMessage> l_objectMessages = l_contextService.execute(l_objectMessage);

				AbstractQueueItem l_queueItem = null;

				// An empty result list means the original item gets no reply and nothing is
				// forwarded.
				if(l_objectMessages.size() > 0)
				{
					for(AbstractObjectMessage l_message : l_objectMessages)
					{
						// Each reply message goes back through the original item, so one request
						// can receive several replies.
						if(l_message.isReply())
						{
							p_queueItem.reply(l_message);
						}
						else
						{
							RequiredContextService l_requiredContextService = l_message.getRequiredContextService();
							
							// With no required service, the message goes to the application
							// dispatcher on a copy of the original item.
							if (l_requiredContextService == null)
							{
								// Each forwarded message gets its own clone, so the setters change
								// the copy and not the item still used for replies.
								l_queueItem = (AbstractQueueItem) p_queueItem.clone();
								l_queueItem.setObjectMessage(l_message);
								appService.putMessage(l_queueItem);
							}
							else
							{
								switch (l_requiredContextService.getServiceType())
								{
									case PERSISTENCE:
										l_queueItem = (AbstractQueueItem) p_queueItem.clone();
										l_queueItem.setObjectMessage(l_message);
										persistenceService.putMessage(l_queueItem);
										break;

									case SUMMARY:
										l_queueItem = (AbstractQueueItem) p_queueItem.clone();
										l_queueItem.setObjectMessage(l_message);
										summaryService.putMessage(l_queueItem);
										break;

									case NORMALIZATION:
										l_queueItem = (AbstractQueueItem) p_queueItem.clone();
										l_queueItem.setObjectMessage(l_message);
										normalizationService.putMessage(l_queueItem);
										break;
									case TIME_SUMMARY:	
										l_queueItem = (AbstractQueueItem) p_queueItem.clone();
										l_queueItem.setObjectMessage(l_message);
										timeSummaryService.putMessage(l_queueItem);
										break;
									default:
										// Any other type, including CONTEXT, ALARM and METROLOGY,
										// fans out with one clone per application name. Each clone
										// ignores the service id in the message and is addressed
										// to that application, so three names queue three items.
										for(String l_serviceId : l_message.getRequiredContextService().getApplicationNameList())
										{
											l_queueItem = (AbstractQueueItem) p_queueItem.clone();
											l_queueItem.setIgnoreServiceIdInObjectMessage(true);
											l_queueItem.setApplicationName(l_serviceId);
											l_queueItem.setObjectMessage(l_message);
											appService.putMessage(l_queueItem);
										}
										break;
								}
							}
						}
					}
				}
			}
			else
			{
				// The incoming message itself is returned, marked with error code 100 and this
				// text.
				String l_errorMessage = "ContextService is not found. Check PeakPerformance Configuration.";
				Trace.writeLog("ContextWorker", "execute",l_errorMessage, (short) 10);
				l_objectMessage.setErrorCode(100);
				l_objectMessage.setErrorMessage(l_errorMessage);
				p_queueItem.reply(l_objectMessage);
			}
		}
		catch(PeakPerformanceException ppe)
		{
			Trace.writeLog("ContextWorker", "execute", StringHandler.getStackTrace(ppe), (short) 10);
			l_objectMessage.setErrorCode(100);
			l_objectMessage.setErrorMessage(ppe.getMessage());
			p_queueItem.reply(l_objectMessage);
		}
		catch (Exception e)
		{
			Trace.writeLog("ContextWorker", "execute", StringHandler.getStackTrace(e), (short) 10);

			// If the item carried no message, getTarget throws and the call ends here; with
			// nothing to mark, only the log entry remains and no reply is sent.
			if(l_objectMessage != null)
			{
				l_objectMessage.setErrorCode(100);
				l_objectMessage.setErrorMessage(e.getMessage());
				p_queueItem.reply(l_objectMessage);
			}
		}
	}
}
