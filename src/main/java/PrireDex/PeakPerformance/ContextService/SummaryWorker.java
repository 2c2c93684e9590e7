/*
 * Runs one summary request taken from a queue and routes what it produces. execute resolves the
 * request's target to a summary service through the inherited getService and runs it. Each
 * returned message is then handled in order: replies go back through the incoming item, and other
 * messages are cloned into new queue items. Those clones go to the persistence, normalization or
 * time-summary container, or to the application service. When lookup or execution fails, the
 * incoming message, if there is one, gets error code 100 and is sent back as the reply.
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

public class SummaryWorker extends AbstractServiceWorker
{
	/**
	 * Destinations for forwarded messages, fixed at construction; the factory supplies the three
	 * containers.
	 */
	private final ApplicationService appService;
	private final ServiceContainer persistenceService;
	private final ServiceContainer normalizationService;
	private final ServiceContainer timeSummaryService;
	
	public SummaryWorker(IServiceGenerationRule p_serviceGenerationRule,
			String p_workerName,
			WorkerThreadPool p_workerThreadPool,
			ApplicationService p_appService,
			ServiceContainer p_persistenceService,
			ServiceContainer p_normalizationService,
			ServiceContainer timeSummaryService,
			IMessageService p_messageService)
	{
		super("Summary",p_serviceGenerationRule,p_workerName,p_workerThreadPool,p_messageService);
		this.appService = p_appService;
		this.persistenceService = p_persistenceService;
		this.normalizationService = p_normalizationService;
		this.timeSummaryService = timeSummaryService;
	}

	@Override
	public void execute(AbstractQueueItem p_queueItem)
	{
		// Read before the try block so both catch blocks can attach the error to this message.
		AbstractObjectMessage l_objectMessage = p_queueItem.getObjectMessage();
		try
		{
			// A target that resolves to something other than an ISummaryService throws
			// ClassCastException, which the generic catch turns into an error reply.
			ISummaryService l_summaryService = (ISummaryService)getService(l_objectMessage.getTarget());
			if( l_summaryService != null )
			{
				// execute
				ArrayList<AbstractObjectMessage> l_objectMessages = l_summaryService.execute(l_objectMessage);
				AbstractQueueItem l_queueItem = null;
				RequiredContextService l_requiredContextService = null;
				// Messages are handled in list order. If one fails part-way, the earlier replies
				// and forwards stay sent, and the error goes out as one more reply on the same
				// item.
				for ( AbstractObjectMessage l_message : l_objectMessages ) {
					if ( l_message.isReply() ) {
						// success
						p_queueItem.reply(l_message);
					} else {
						l_requiredContextService = l_message.getRequiredContextService();
						if ( l_requiredContextService != null ) {
							switch( l_requiredContextService.getServiceType() )
							{
								case PERSISTENCE:
									// Each forward gets a fresh clone, so the message set on it is
									// not set on the incoming item.
									l_queueItem = (AbstractQueueItem)p_queueItem.clone();
									l_queueItem.setObjectMessage(l_message);
									this.persistenceService.putMessage(l_queueItem);
									break;
								case NORMALIZATION:
									l_queueItem = (AbstractQueueItem)p_queueItem.clone();
									l_queueItem.setObjectMessage(l_message);
									this.normalizationService.putMessage(l_queueItem);
									break;
									
								case TIME_SUMMARY:
									l_queueItem = (AbstractQueueItem)p_queueItem.clone();
									l_queueItem.setObjectMessage(l_message);
									this.timeSummaryService.putMessage(l_queueItem);
									break;
								
								default :
									// Any other service type fans out: one clone per application
									// name, each carrying that name and the flag to ignore the
									// service id in the message. An empty name list forwards
									// nothing.
									for ( String l_serviceId : l_message.getRequiredContextService().getApplicationNameList() ) {
										l_queueItem = (AbstractQueueItem)p_queueItem.clone();
										l_queueItem.setIgnoreServiceIdInObjectMessage(true);
										l_queueItem.setApplicationName(l_serviceId);
										l_queueItem.setObjectMessage(l_message);
										this.appService.putMessage(l_queueItem);
									}
									break;
							}
						}else {
							// With no required context service, the clone keeps the incoming
							// item's application name and goes to the application service.
							l_queueItem = (AbstractQueueItem)p_queueItem.clone();
							l_queueItem.setObjectMessage(l_message);
							this.appService.putMessage(l_queueItem);
						}
					}
				}
			}
			else
			{
				// failure
				String l_errorMessage = "SummaryService is not found. Check PeakPerformance Configuration.";
				Trace.writeLog("SummaryWorker", "execute", l_errorMessage, (short) 10);
				
				l_objectMessage.setErrorCode(100);
				l_objectMessage.setErrorMessage(l_errorMessage);
				
				p_queueItem.reply(l_objectMessage);
			}
			
		} catch(PeakPerformanceException ppe)
		{
			Trace.writeLog("SummaryWorker", "execute", StringHandler.getStackTrace(ppe), (short) 10);
			l_objectMessage.setErrorCode(100);
			l_objectMessage.setErrorMessage(ppe.getMessage());
			p_queueItem.reply(l_objectMessage);
		} catch (Exception e)
		{
			Trace.writeLog("SummaryWorker", "execute", StringHandler.getStackTrace(e), (short) 10);
			// The message is null when the item carried none; then no reply is sent.
			if ( l_objectMessage != null ) {
				l_objectMessage.setErrorCode(100);
				l_objectMessage.setErrorMessage(e.getMessage());
				
				p_queueItem.reply(l_objectMessage);
			}
		}
	}

}
