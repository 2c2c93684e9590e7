package PrireDex.PeakPerformance.API;

/** The object message the framework creates for a message text. */
public class DefaultObjectMessage extends AbstractObjectMessage
{
	/**
	 * A fixed UID keeps the serialized form stable between frameworks.
	 */
	private static final long serialVersionUID = 1L;
}
