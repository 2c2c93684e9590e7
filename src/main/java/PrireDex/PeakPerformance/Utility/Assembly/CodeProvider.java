package PrireDex.PeakPerformance.Utility.Assembly;

/**
 * Store of workflow code addressed by a moniker ("proto://application/module"): class or archive bytes and sources.
 */
public interface CodeProvider
{
	/**
	 * The get and put methods may throw; the delete methods declare no checked exception.
	 */
	public byte[] getBinaryCode(String p_moniker) throws Exception;

	public String getSourceCode(String p_moniker) throws Exception;

	public void putBinaryCode(String p_moniker, byte[] p_binaryCode) throws Exception;

	public void putSourceCode(String p_moniker, String p_sourceCode) throws Exception;

	public void deleteBinaryCode(String p_moniker);

	public void deleteSourceCode(String p_moniker);
}
