package APP1;

import PrireDex.PeakPerformance.API.UserMessage;
import PrireDex.PeakPerformance.Application.AbstractPeakPerformanceWorkflow;

/**
 * Example: the workflow of APP1 for every equipment (GENERAL). Its class name is the one the framework derives:
 * <application>.PeakPerformance<application>. It logs the method it got and answers a reply message.
 */
public class PeakPerformanceAPP1 extends AbstractPeakPerformanceWorkflow
{
	@Override
	public void onStarted()
	{
		writeLog("PeakPerformanceAPP1", "onStarted", "APP1 workflow started", (short) 10);
	}

	@Override
	public void onUserCommand(UserMessage p_message)
	{
		String l_method = p_message.getUserMessage();
		// The target comes from the application, not from the message.
		String l_target = getApplication().getTarget();
		writeLog("PeakPerformanceAPP1", "onUserCommand", "APP1 workflow ran method " + l_method + " for target " + l_target, (short) 10);
		// The answer replaces the command text, which App1Application returns as the reply.
		p_message.setUserMessage("<service id=\"APP1\" target=\"" + l_target + "\"><method id=\"" + l_method
				+ "\" reply=\"Y\" result=\"OK\"/></service>");
	}

	@Override
	public void onStopped()
	{
		writeLog("PeakPerformanceAPP1", "onStopped", "APP1 workflow stopped", (short) 10);
	}
}
