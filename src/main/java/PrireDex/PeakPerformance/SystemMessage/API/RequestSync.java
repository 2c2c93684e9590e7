package PrireDex.PeakPerformance.SystemMessage.API;

/**
 * An application's sync data for the STANDBY, first handed to the ACTIVE's own manager (REQUESTSYNC, as text or as
 * the byte frame); also REQUESTDATASYNC / REPLYDATASYNC between the peers.
 */
public class RequestSync extends ApplicationMessage
{
	public RequestSync()
	{
		this("REQUESTSYNC");
	}

	/**
	 * Takes another method id, such as REQUESTDATASYNC or REPLYDATASYNC.
	 */
	public RequestSync(String p_methodId)
	{
		super(p_methodId);
	}

	public void setSyncData(String p_data)
	{
		syncData = p_data;
	}

	public void setSyncByteData(byte[] p_data)
	{
		syncByteData = p_data;
	}

	public byte[] ToByte()
	{
		// The frame alone, not compressed, unlike DoSync.ToByteString.
		return frame();
	}
}
