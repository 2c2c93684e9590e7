package PrireDex.PeakPerformance.Utility.Assembly;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Class loader over class files held in memory. Classes it does not hold come from the framework's loader, then from
 * the sub class loader. With ownFirst its own classes win over same-named classes of the framework's loader, so a
 * new loader over new bytes gives the new version of a class that is also on the classpath.
 */
public abstract class ByteClassLoader extends ClassLoader
{
	private final Map<String, byte[]> classes = new HashMap<String, byte[]>();
	private final boolean ownFirst;
	private ClassLoader subClassLoader = null;

	protected ByteClassLoader(boolean p_ownFirst)
	{
		// Parent is the loader of this class, so framework classes resolve through normal
		// parent-first delegation unless ownFirst applies.
		super(ByteClassLoader.class.getClassLoader());
		this.ownFirst = p_ownFirst;
	}

	protected void addClass(String p_className, byte[] p_bytes)
	{
		// A later add under the same name replaces the bytes, but a class already defined from the
		// old bytes stays.
		classes.put(p_className, p_bytes);
	}

	/** Takes every class file of a zip or jar archive. */
	protected void addArchive(byte[] p_archive) throws IOException
	{
		ZipInputStream l_zip = new ZipInputStream(new ByteArrayInputStream(p_archive));
		try
		{
			for (ZipEntry l_entry = l_zip.getNextEntry(); l_entry != null; l_entry = l_zip.getNextEntry())
			{
				String l_name = l_entry.getName();
				if (l_name.endsWith(".class"))
				{
					// Drops ".class" (6 chars) and turns the path into a binary name:
					// "a/b/C.class" becomes "a.b.C". readAllBytes reads only the current entry.
					addClass(l_name.substring(0, l_name.length() - 6).replace('/', '.'), l_zip.readAllBytes());
				}
			}
		}
		finally
		{
			l_zip.close();
		}
	}

	public void addSubClassLoader(ClassLoader p_loader)
	{
		this.subClassLoader = p_loader;
	}

	@Override
	protected Class<?> loadClass(String p_name, boolean p_resolve) throws ClassNotFoundException
	{
		// The same lock super.loadClass takes, so two threads cannot define one class twice.
		synchronized (getClassLoadingLock(p_name))
		{
			// Once defined, the class is found by super.loadClass; defining it again in this
			// loader would throw LinkageError.
			if (ownFirst && classes.containsKey(p_name) && findLoadedClass(p_name) == null)
			{
				return findClass(p_name);
			}
			return super.loadClass(p_name, p_resolve);
		}
	}

	@Override
	protected Class<?> findClass(String p_name) throws ClassNotFoundException
	{
		byte[] l_bytes = classes.get(p_name);
		if (l_bytes != null)
		{
			return defineClass(p_name, l_bytes, 0, l_bytes.length);
		}
		// Reached only after the parent and this loader's own bytes have no such class.
		if (subClassLoader != null)
		{
			return subClassLoader.loadClass(p_name);
		}
		throw new ClassNotFoundException(p_name);
	}
}
