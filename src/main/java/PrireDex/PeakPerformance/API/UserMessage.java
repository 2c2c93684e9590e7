package PrireDex.PeakPerformance.API;

/** Text of a user command handed to a workflow's onUserCommand; the workflow may replace it with its answer. */
public class UserMessage
{
	/**
	 * Null until set; holds the command, then whatever answer the workflow puts in its place.
	 */
	private String userMessage = null;

	public String getUserMessage()
	{
		return userMessage;
	}

	public void setUserMessage(String p_message)
	{
		userMessage = p_message;
	}
}
