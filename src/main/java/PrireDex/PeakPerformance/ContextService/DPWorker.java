/*
 * Handles a queued item by looking up the application for the item's equipment id under the fixed
 * names "GENERAL" and "PeakPerformance", running the item's message through it and routing each
 * message it returns. Replies go back on the original item. Other messages travel in clones of
 * that item to the alarm, context, metrology or normalization container, or to the application
 * dispatcher, as their required service says. A missing application or any exception turns the
 * incoming message into an error reply with code 100.
 */
package PrireDex.PeakPerformance.ContextService;

import PrireDex.PeakPerformance.API.AbstractObjectMessage;
import PrireDex.PeakPerformance.API.RequiredContextService;
import PrireDex.PeakPerformance.Application.IApplicationGenerationRule;
import PrireDex.PeakPerformance.Application.IPeakPerformanceWorker;
import PrireDex.PeakPerformance.Connectivity.AbstractQueueItem;
import PrireDex.PeakPerformance.Exception.PeakPerformanceException;
import PrireDex.PeakPerformance.Framework.Application.AbstractPeakPerformanceWorker;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.StringHandler;
import PrireDex.PeakPerformance.Utility.Thread.WorkerThreadPool;

import java.util.ArrayList;

public class DPWorker extends AbstractPeakPerformanceWorker
{
	private final ApplicationService appService;
	private final ServiceContainer contextService;
	private final ServiceContainer alarmService;
	private final ServiceContainer metrologyService;
	private final ServiceContainer normalizationService;

	public DPWorker(String dpType, IApplicationGenerationRule p_applicationGenerationRule,
					String p_workerName, WorkerThreadPool p_workerThreadPool,
					ServiceContainer p_contextService, ServiceContainer p_alarmService, 
					ServiceContainer p_metrologyService, ServiceContainer p_normalizationService, ApplicationService p_appService,
					IMessageService p_messageService, boolean p_isUsingKey)
	{
		// dpType, the generation rule and the key flag go to the base class; this class keeps only
		// the routing targets.
		super(dpType, p_applicationGenerationRule, p_workerName, p_workerThreadPool, p_messageService, p_isUsingKey);

		contextService = p_contextService;
		appService = p_appService;
		alarmService = p_alarmService;
		metrologyService = p_metrologyService;
		normalizationService = p_normalizationService;
	}

	@Override
	public void execute(AbstractQueueItem p_queueItem)
	{
		AbstractDPApplication l_application = null;
		
		try
		{
			// The cast requires the application found to extend AbstractDPApplication; otherwise
			// the ClassCastException is answered as an error below.
			l_application = (AbstractDPApplication) getApplication(p_queueItem.getEqpId(), "GENERAL", "PeakPerformance");

			if (l_application != null)
			{
				// An empty result list leaves the request with no reply and forwards nothing.
				ArrayList<AbstractObjectMessage> l_objectMessages = l_application.doExecute(p_queueItem.getObjectMessage());
				
				AbstractQueueItem l_queueItem = null;
				
				for(AbstractObjectMessage l_objectMessage : l_objectMessages)
				{
					// Every reply message goes back through the original item, so one request can
					// receive several replies.
					if(l_objectMessage.isReply())
					{
						p_queueItem.reply(l_objectMessage);
					}
					else
					{
						RequiredContextService l_requiredContextService = l_objectMessage.getRequiredContextService();
						
						if (l_requiredContextService == null)
						{
							// Each forwarded message gets its own clone, so the setters change the
							// copy and leave the original item free for replies.
							l_queueItem = (AbstractQueueItem) p_queueItem.clone();
							l_queueItem.setObjectMessage(l_objectMessage);
							appService.putMessage(l_queueItem);
						}
						else
						{
							switch (l_requiredContextService.getServiceType())
							{
								// Only these four types have a dedicated container here;
								// PERSISTENCE, SUMMARY and TIME_SUMMARY fall through to the
								// default fan-out.
								case ALARM:
									l_queueItem = (AbstractQueueItem) p_queueItem.clone();
									l_queueItem.setObjectMessage(l_objectMessage);
									alarmService.putMessage(l_queueItem);
									break;
								case CONTEXT:
									l_queueItem = (AbstractQueueItem) p_queueItem.clone();
									l_queueItem.setObjectMessage(l_objectMessage);
									contextService.putMessage(l_queueItem);
									break;

								case METROLOGY:
									l_queueItem = (AbstractQueueItem) p_queueItem.clone();
									l_queueItem.setObjectMessage(l_objectMessage);
									metrologyService.putMessage(l_queueItem);
									break;
								case NORMALIZATION:
									l_queueItem = (AbstractQueueItem) p_queueItem.clone();
									l_queueItem.setObjectMessage(l_objectMessage);
									normalizationService.putMessage(l_queueItem);
									break;	
								default:
									// One clone per application name, each flagged to ignore the
									// service id in the message and addressed to that application;
									// a list of two names queues two items.
									for(String l_serviceId : l_objectMessage.getRequiredContextService().getApplicationNameList())
									{
										l_queueItem = (AbstractQueueItem) p_queueItem.clone();
										l_queueItem.setIgnoreServiceIdInObjectMessage(true);
										l_queueItem.setApplicationName(l_serviceId);
										l_queueItem.setObjectMessage(l_objectMessage);
										appService.putMessage(l_queueItem);
									}
									break;
							}
						}
					}
				}
			}
			else
			{
				// With no message on the item there is nothing to mark, so nothing is logged or
				// replied.
				AbstractObjectMessage l_objectMessage = p_queueItem.getObjectMessage();

				if (l_objectMessage != null)
				{
					String l_errorMessage = "General(PeakPerformance) is not found. Check PeakPerformance Configuration.";
					Trace.writeLog("DPWorker", "execute",l_errorMessage, (short) 10);
					l_objectMessage.setErrorCode(100);
					l_objectMessage.setErrorMessage(l_errorMessage);
					p_queueItem.reply(l_objectMessage);
				}
			}		
		}
		catch(PeakPerformanceException ppe)
		{
			Trace.writeLog("DPWorker", "execute", StringHandler.getStackTrace(ppe), (short) 10);
			// The incoming message is marked with code 100 and the exception text, then returned
			// on the same item.
			p_queueItem.getObjectMessage().setErrorCode(100);
			p_queueItem.getObjectMessage().setErrorMessage(ppe.getMessage());
			p_queueItem.reply(p_queueItem.getObjectMessage());
		}
		catch (Exception e)
		{
			Trace.writeLog("DPWorker", "execute", StringHandler.getStackTrace(e), (short) 10);
			AbstractObjectMessage l_objectMessage = p_queueItem.getObjectMessage();

			// A null message means only the log entry is written and no reply is sent.
			if (l_objectMessage != null)
			{
				l_objectMessage.setErrorCode(100);
				l_objectMessage.setErrorMessage(e.getMessage());
				p_queueItem.reply(l_objectMessage);
			}
		}
	}

	@Override
	public IPeakPerformanceWorker.WorkerType getWorkerType()
	{
		// Always reports GENERAL, whatever dpType the worker was built with.
		return IPeakPerformanceWorker.WorkerType.GENERAL;
	}
}
