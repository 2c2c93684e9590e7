package APP2;

import PrireDex.PeakPerformance.API.UserMessage;
import PrireDex.PeakPerformance.Application.AbstractPeakPerformanceWorkflow;
import PrireDex.PeakPerformance.Exception.TimeOutException;
import PrireDex.PeakPerformance.Message.InnerQueue;
import PrireDex.PeakPerformance.Message.Scheduler;

/**
 * The workflow of the test application APP2 (APP1's factory and application, this workflow): it calls the framework
 * services that only user code calls, and answers with their results. FORWARD sends APP1 a message over the
 * InnerQueue, then asks APP1 and answers with APP1's answer; SCHEDULE adds a schedule of messages to APP1 through the
 * Scheduler, and one with a wrong interval type; UNSCHEDULE removes the first.
 */
public class PeakPerformanceAPP2 extends AbstractPeakPerformanceWorkflow
{
	private static final String ADDED = "<service id=\"APP1\" target=\"EQP01\"><method id=\"ADDED\"/></service>";

	@Override
	public void onStarted()
	{
	}

	@Override
	public void onUserCommand(UserMessage p_message)
	{
		String l_method = p_message.getUserMessage();
		String l_answer = null;
		if ("FORWARD".equals(l_method))
		{
			// Put without waiting for an answer.
			InnerQueue.getInstance().putMessage("<service id=\"APP1\" target=\"EQP01\"><method id=\"FORWARDED\"/></service>");
			try
			{
				// reply="Y" makes this call wait for APP1's answer, with timeout 10000. A timeout
				// is answered as "no answer".
				l_answer = InnerQueue.getInstance().putMessage("<service id=\"APP1\" target=\"EQP01\"><method id=\"ASKED\" reply=\"Y\"/></service>", 10000);
			}
			catch (TimeOutException e)
			{
				l_answer = "no answer";
			}
		}
		else if ("SCHEDULE".equals(l_method))
		{
			// APP2_WRONG uses interval type YEAR, so the answer shows what addSchedule returns for
			// a wrong type.
			l_answer = "added=" + Scheduler.getInstance().addSchedule("APP2_ADDED", "APP1", "SEC", "1", -1, "AUTO", ADDED)
					+ " wrongType=" + Scheduler.getInstance().addSchedule("APP2_WRONG", "APP1", "YEAR", "1", -1, "AUTO", ADDED);
		}
		else if ("UNSCHEDULE".equals(l_method))
		{
			// Removes only APP2_ADDED. APP2_WRONG is not touched.
			l_answer = "removed=" + Scheduler.getInstance().removeScheduler("APP2_ADDED");
		}
		// An unknown method is answered with null.
		p_message.setUserMessage(l_answer);
	}

	@Override
	public void onStopped()
	{
	}
}
