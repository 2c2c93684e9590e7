/*
 * Exposes a code blob, its type code (class, zip or jar) and deployed time.
 */
package PrireDex.PeakPerformance.Framework.Workflow;

public interface IBinaryCode
{
	static final short	CLASSTYPE	= 0;
	static final short	ZIPTYPE		= 1;
	static final short	JARTYPE		= 2;

	public byte[] getBinaryCode();

	public short getBinaryCodeType();

	public String getDeployedTime();
}
