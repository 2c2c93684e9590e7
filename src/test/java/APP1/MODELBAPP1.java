package APP1;

import PrireDex.PeakPerformance.API.UserMessage;

/**
 * Test: the workflow of APP1's model MODELB (the central framework derives APP1.&lt;model&gt;APP1); it answers as
 * PeakPerformanceAPP1 does, with result="MODELB".
 */
public class MODELBAPP1 extends PeakPerformanceAPP1
{
	@Override
	public void onUserCommand(UserMessage p_message)
	{
		super.onUserCommand(p_message);
		// Relies on the parent's answer containing result="OK". Any other answer passes through
		// unchanged.
		p_message.setUserMessage(p_message.getUserMessage().replace("result=\"OK\"", "result=\"MODELB\""));
	}
}
