package PrireDex.PeakPerformance.ClassLoader;

import PrireDex.PeakPerformance.Utility.Assembly.ByteClassLoader;
import PrireDex.PeakPerformance.Utility.Assembly.CodeProvider;
import PrireDex.PeakPerformance.Utility.Assembly.JarClassLoader;
import PrireDex.PeakPerformance.Utility.Assembly.SingleClassLoader;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Makes instances of sub-workflow classes from libraries (a jar/zip, or one class file). The first getInstance(config)
 * configures it: DEBUG ("Y": classes come from the caller's class loader), TYPE (class of the
 * Utility.Assembly.CodeProvider that holds libraries remotely), DIRECTORY (folder of the local library files).
 * Location priority 0 reads DIRECTORY/fileName, 1 asks the code provider for "lib://fileName". The loader of each
 * library is kept; refreshLibrary drops it, so the next getInstance loads the library's new version.
 */
public class RuntimeLibraryManager
{
	private static RuntimeLibraryManager instance = null;

	private final boolean debug;
	private final String directory;
	private final CodeProvider codeProvider;
	private final Map<String, ClassLoader> loaders = new ConcurrentHashMap<String, ClassLoader>();

	private RuntimeLibraryManager(Map<String, String> p_config) throws Exception
	{
		String l_type = p_config.get("TYPE");
		this.debug = "Y".equalsIgnoreCase(p_config.get("DEBUG"));
		this.directory = p_config.get("DIRECTORY");
		// TYPE must name a CodeProvider class with a no-argument constructor; a wrong name throws
		// here, and no manager is created.
		this.codeProvider = l_type == null || l_type.isEmpty() ? null
				: (CodeProvider) Class.forName(l_type).getDeclaredConstructor().newInstance();
	}

	/**
	 * Only the first call's config counts; later calls, of either overload, return the same
	 * manager whatever they pass.
	 */
	public static synchronized RuntimeLibraryManager getInstance(HashMap<String, String> p_config) throws Exception
	{
		if (instance == null)
		{
			instance = new RuntimeLibraryManager(p_config);
		}
		return instance;
	}

	/**
	 * p_config: the CustomConfig XML of a config file, whose ClassLoader element gives the settings as attributes
	 * debug, type and directory; "" returns the configured manager.
	 */
	public static synchronized RuntimeLibraryManager getInstance(String p_config) throws Exception
	{
		if (instance == null)
		{
			HashMap<String, String> l_config = new HashMap<String, String>();
			if (p_config != null && !p_config.isEmpty())
			{
				NodeList l_nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new InputSource(new StringReader(p_config))).getElementsByTagName("ClassLoader");
				if (l_nodes.getLength() > 0)
				{
					for (String l_key : new String[] { "DEBUG", "TYPE", "DIRECTORY" })
					{
						// Attributes are read in lower case. A missing one gives "", which means
						// debug off, no code provider, and files resolved against the working
						// directory.
						l_config.put(l_key, ((Element) l_nodes.item(0)).getAttribute(l_key.toLowerCase()));
					}
				}
			}
			instance = new RuntimeLibraryManager(l_config);
		}
		return instance;
	}

	/** A new instance of p_className from the library p_fileName at the given location; null when not there. */
	public Object getInstance(String p_className, String p_fileName, ClassLoader p_parent, short p_locationPriority)
			throws Exception
	{
		// In debug no library is read: the class comes from p_parent, or from this class's loader
		// when p_parent is null, and nothing is cached.
		ClassLoader l_loader = debug ? (p_parent != null ? p_parent : getClass().getClassLoader())
				: getLoader(p_className, p_fileName, p_parent, p_locationPriority);
		if (l_loader == null)
		{
			return null;
		}
		try
		{
			// A new instance on every call; only the loader is shared. A missing class gives null,
			// while constructor failures propagate.
			return l_loader.loadClass(p_className).getDeclaredConstructor().newInstance();
		}
		catch (ClassNotFoundException e)
		{
			return null;
		}
	}

	public void refreshLibrary(String p_className, String p_fileName, ClassLoader p_parent, short p_locationPriority)
	{
		// The key ignores class name and parent, so one file at one priority has one loader for
		// all its classes. Instances already made keep their old classes.
		loaders.remove(p_locationPriority + ":" + p_fileName);
	}

	/**
	 * Synchronized, so two threads missing the same key don't both read and cache the library.
	 */
	private synchronized ClassLoader getLoader(String p_className, String p_fileName, ClassLoader p_parent,
			short p_locationPriority) throws Exception
	{
		String l_key = p_locationPriority + ":" + p_fileName;
		ClassLoader l_loader = loaders.get(l_key);
		if (l_loader == null)
		{
			byte[] l_bytes = null;
			// Any priority other than 0 asks the code provider, and gives null when none is
			// configured.
			if (p_locationPriority == 0)
			{
				File l_file = directory == null || directory.isEmpty() ? new File(p_fileName) : new File(directory, p_fileName);
				if (l_file.isFile())
				{
					l_bytes = Files.readAllBytes(l_file.toPath());
				}
			}
			else if (codeProvider != null)
			{
				l_bytes = codeProvider.getBinaryCode("lib://" + p_fileName);
			}
			if (l_bytes == null)
			{
				// Nothing is cached on a miss, so a library added later is found on the next call.
				return null;
			}
			// a class file starts with 0xCAFEBABE, a jar or zip with "PK"
			ByteClassLoader l_new = l_bytes.length > 3 && (l_bytes[0] & 0xFF) == 0xCA && (l_bytes[1] & 0xFF) == 0xFE
					? new SingleClassLoader(p_className, l_bytes) : new JarClassLoader(l_bytes, true);
			// The parent of the first request stays with the cached loader; later requests with
			// another parent reuse it unchanged.
			if (p_parent != null)
			{
				l_new.addSubClassLoader(p_parent);
			}
			loaders.put(l_key, l_new);
			l_loader = l_new;
		}
		return l_loader;
	}
}
