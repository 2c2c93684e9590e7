/*
 * Handles one queued message by finding the model application named by the message target for the
 * item's equipment and running it. It replies when the application asks for a reply. Every failure
 * path that still has a message sends a reply with error code 100, so the sender gets an answer
 * even when no application is found.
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

public class TargetModelWorker extends AbstractPeakPerformanceWorker
{
	public TargetModelWorker(String p_applicationName,
							 IApplicationGenerationRule p_applicationGenerationRule,
							 String p_workerName, 
							 WorkerThreadPool p_workerThreadPool,
							 IMessageService p_messageService, 
							 boolean p_usingKey)
	{
		super(p_applicationName, 
			  p_applicationGenerationRule,
			  p_workerName,
			  p_workerThreadPool,
			  p_messageService, 
			  p_usingKey);
	}
	
	@Override
	public void execute(AbstractQueueItem p_queueItem)
	{
		IPeakPerformanceApplication l_application = null;
		// If this is null, the first setData call throws and the generic handler below sends no
		// reply.
		AbstractObjectMessage l_objectMessage = p_queueItem.getObjectMessage();
		String l_target = null;
		
		try
		{
			// Tags the message with "MODEL", the name of getWorkerType's value.
			l_objectMessage.setData("WorkerType", this.getWorkerType().name());

			l_target = l_objectMessage.getTarget();

			// A null or blank target leaves the application null, which takes the not-found
			// branch.
			if(l_target != null && !l_target.trim().equals(""))
			{
				l_application = this.getApplication(p_queueItem.getEqpId(), "MODEL", l_target);
			}

			if(l_application != null)
			{
				l_application.execute(l_objectMessage, false);
				
				// The application decides during execute whether the message expects a reply.
				if(l_objectMessage.isReply())
				{
					p_queueItem.reply(l_objectMessage);			
				}
			}
			else
			{
				String l_errorMessage = "Application is not found. Check PeakPerformance Configuration.";
				Trace.writeLog("TargetModelWorker", "execute", l_errorMessage, (short) 10);
				l_objectMessage.setErrorCode(100);
				l_objectMessage.setErrorMessage(l_errorMessage);
				// Besides code and message, an error payload built from the item's tid and method
				// is attached under "error".
				l_objectMessage.setData("error", this.buildErrorMessage(p_queueItem.getTid(), p_queueItem.getMethod(), l_errorMessage));
				p_queueItem.reply(l_objectMessage);
			}
		}
		catch(PeakPerformanceException ppe)
		{
			Trace.writeLog("TargetModelWorker", "execute", StringHandler.getStackTrace(ppe), (short) 10);
			l_objectMessage.setErrorCode(100);
			l_objectMessage.setErrorMessage(ppe.getMessage());
			p_queueItem.reply(l_objectMessage);
		}
		catch(Exception e)
		{
			Trace.writeLog("TargetModelWorker", "execute", StringHandler.getStackTrace(e), (short) 10);
			
			// Replies only when a message exists; without one there is nothing to send back.
			if(l_objectMessage != null)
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
		return IPeakPerformanceWorker.WorkerType.MODEL;
	}	
}
