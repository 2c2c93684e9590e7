/*
 * Holds a code blob, its deployed time string and a type code that the constructor derives from a
 * type name.
 */
package PrireDex.PeakPerformance.Framework.Workflow;

public class DefaultBinaryCode
		implements IBinaryCode
{
	private final short				binaryCodeType;
	private final byte[]			binaryCode;
	private final String			deployedTime;

	public DefaultBinaryCode(String p_type, byte[] p_bytes, String p_deployedTime)
	{
		binaryCode = p_bytes;
		deployedTime = p_deployedTime;

		if (p_type != null)
		{
			p_type = p_type.trim();
		}

		// Matching ignores case and surrounding spaces, so " zip " gives ZIPTYPE, while null,
		// "jar" or any other name falls back to JARTYPE.
		if ("CLASS".equalsIgnoreCase(p_type))
		{
			binaryCodeType = CLASSTYPE;
		}
		else if ("ZIP".equalsIgnoreCase(p_type))
		{
			binaryCodeType = ZIPTYPE;
		}
		else
		{
			binaryCodeType = JARTYPE;
		}
	}

	public byte[] getBinaryCode()
	{
		return binaryCode;

	}

	public short getBinaryCodeType()
	{
		return binaryCodeType;
	}

	public String getDeployedTime()
	{
		return deployedTime;

	}
}
