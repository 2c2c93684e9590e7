package PrireDex.PeakPerformance.Utility.Assembly;

/**
 * Loads one class from its class file bytes (ahead of any same-named class on the classpath).
 */
public class SingleClassLoader extends ByteClassLoader
{
	public SingleClassLoader(String p_className, byte[] p_classBytes)
	{
		super(true);
		// p_className must match the name inside the bytes, or defineClass rejects them.
		addClass(p_className, p_classBytes);
	}
}
