package PrireDex.PeakPerformance.Utility.Assembly;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Loads the classes of a jar, from its file or from its bytes; p_ownFirst: its classes win over the classpath's.
 * The file is read once, so a later change of the file needs a new loader.
 */
public class JarClassLoader extends ByteClassLoader
{
	public JarClassLoader(String p_jarFilePath) throws IOException
	{
		// Reads the whole file now. Loaded from a path, the jar's classes never win over the
		// classpath, because ownFirst is false.
		this(Files.readAllBytes(Paths.get(p_jarFilePath)), false);
	}

	public JarClassLoader(byte[] p_jarBytes, boolean p_ownFirst) throws IOException
	{
		super(p_ownFirst);
		addArchive(p_jarBytes);
	}
}
