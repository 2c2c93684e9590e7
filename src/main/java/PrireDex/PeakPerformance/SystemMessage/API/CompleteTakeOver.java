package PrireDex.PeakPerformance.SystemMessage.API;

/** Switch-over: the ACTIVE has drained and hands over; the new ACTIVE replies (reply="N" when taking over failed). */
public class CompleteTakeOver extends AbstractSystemMessage
{
	public CompleteTakeOver()
	{
		super("COMPLETETAKEOVER");
	}

	/**
	 * false makes ToReplyString write reply="N", telling that taking over failed.
	 */
	public void setReply(boolean p_reply)
	{
		reply = p_reply;
	}
}
