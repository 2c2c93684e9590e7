package PrireDex.PeakPerformance.SystemMessage.API;

import PrireDex.PeakPerformance.Utility.StringHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;

/**
 * DOSYNC: sync data the ACTIVE sends to the STANDBY, as text (isByte="N") or, by ToByteString, as the byte frame
 * deflated (zlib, which CompressHandler.decompress inflates) in hex (isByte="Y").
 */
public class DoSync extends ApplicationMessage
{
	public DoSync()
	{
		super("DOSYNC");
		isByte = "N";
	}

	public void setSyncData(String p_data)
	{
		syncData = p_data;
	}

	public void setSyncByteData(byte[] p_data)
	{
		syncByteData = p_data;
	}

	public String ToByteString()
	{
		String l_data = syncData;
		ByteArrayOutputStream l_bytes = new ByteArrayOutputStream();
		DeflaterOutputStream l_out = new DeflaterOutputStream(l_bytes);
		try
		{
			l_out.write(frame());
			// finish() writes out the rest of the compressed data; without it toByteArray would
			// return a truncated stream.
			l_out.finish();
			syncData = StringHandler.toHexString(l_bytes.toByteArray()).replace(" ", "");
			isByte = "Y";
			return ToString();
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
		finally
		{
			// Runs after ToString has built the result, so later ToString calls send the text form
			// again with isByte="N".
			syncData = l_data;
			isByte = "N";
			try
			{
				l_out.close();
			}
			catch (IOException e)
			{
			}
		}
	}
}
