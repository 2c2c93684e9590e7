package PrireDex.PeakPerformance.Utility.Assembly;

import java.io.IOException;

/**
 * Loads the classes of a zip archive held in memory; p_ownFirst: its classes win over the classpath's.
 */
public class ZipClassLoader extends ByteClassLoader
{
	public ZipClassLoader(byte[] p_zipBytes, boolean p_ownFirst) throws IOException
	{
		super(p_ownFirst);
		// Only ".class" entries are taken; other entries of the archive are skipped.
		addArchive(p_zipBytes);
	}
}
