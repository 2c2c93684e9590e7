package PrireDex.PeakPerformance.Supervisor.Message;

/**
 * Service and method identifiers carried in supervisor messages. A peer that still uses an old
 * value will not match a renamed one.
 */
public class MsgConstVariables
{
	public static final String SERVICE_ID_SUPERVISOR = "@SUPERVISOR";
	public static final String SERVICE_ID_MONITOR = "@MONITOR";

	// send Super running status
	public static final String METHOD_ID_SEND_STATUS = "SEND_STATUS";
	// force Supervisor's system down
	public static final String METHOD_ID_FORCESYSTEMDOWN = "FORCESYSTEMDOWN";
	// keep alive protocol
	public static final String METHOD_ID_ALIVE = "ALIVE";
	// alarm message
	public static final String METHOD_ID_ALARM = "ALARM";

	// request performance to superExternalService(DAS)
	public static final String METHOD_ID_REQUEST_PERFORMANCE = "REQUEST_PERFORMANCE";
	// answer for peak performance's request
	public static final String METHOD_ID_REPLY_PERFORMANCE = "REPLY_PERFORMANCE";
	// refuse if peak performance received METHOD_ID_REQUEST_PERFORMANCE
	public static final String METHOD_ID_STOP_PERFORMANCE = "STOP_PERFORMANCE";

	/**
	 * Unlike the two service IDs above, this client monitor ID has no leading '@'.
	 */
	public static final String SERVICE_ID_CLIENT_MONITOR = "EES_PP_MONITOR";
	public static final String METHOD_ID_PP_STATUS = "PP_STATUS";
}
