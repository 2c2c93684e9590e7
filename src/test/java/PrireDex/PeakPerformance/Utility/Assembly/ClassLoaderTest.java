/*
 * Compiles tiny classes at run time with the system Java compiler, and can pack them into
 * in-memory jars. It loads them through SingleClassLoader, JarClassLoader and
 * RuntimeLibraryManager, then calls them as Supplier<String>, so the returned version string shows
 * which copy of demo.Hello each loader gave.
 */
package PrireDex.PeakPerformance.Utility.Assembly;

import static org.junit.jupiter.api.Assertions.*;

import PrireDex.PeakPerformance.ClassLoader.RuntimeLibraryManager;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.function.Supplier;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import javax.tools.ToolProvider;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClassLoaderTest
{
	@TempDir
	Path dir;

	// class file bytes of demo.Hello, a Supplier that returns p_version
	private byte[] compile(String p_version) throws Exception
	{
		// The version string becomes the value that get returns, so two compiles give two
		// distinguishable versions of the same class name.
		return compile("Hello", "implements java.util.function.Supplier<String> { public String get() { return \"" + p_version + "\"; } }");
	}

	private byte[] compile(String p_class, String p_body) throws Exception
	{
		// Each compile gets its own temp source tree, so two versions of demo.Hello never
		// overwrite each other. Because no -d option is passed, javac writes the class file next
		// to the source. A result of 0 means the compile succeeded.
		Path l_source = Files.createTempDirectory(dir, "src").resolve("demo/" + p_class + ".java");
		Files.createDirectories(l_source.getParent());
		Files.writeString(l_source, "package demo; public class " + p_class + " " + p_body);
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, l_source.toString()));
		return Files.readAllBytes(l_source.resolveSibling(p_class + ".class"));
	}

	private byte[] jar(byte[] p_class) throws Exception
	{
		ByteArrayOutputStream l_bytes = new ByteArrayOutputStream();
		try (JarOutputStream l_jar = new JarOutputStream(l_bytes))
		{
			// The entry path must match the package path for a loader to find demo.Hello in the
			// jar.
			l_jar.putNextEntry(new ZipEntry("demo/Hello.class"));
			l_jar.write(p_class);
		}
		return l_bytes.toByteArray();
	}

	@SuppressWarnings("unchecked")
	private static String call(Object p_object)
	{
		// The cast works across loaders because Supplier is a platform class, shared by every
		// loader here.
		return ((Supplier<String>) p_object).get();
	}

	@Test
	void classesLoadFromBytesAndJarsAndANewLoaderGivesTheNewVersion() throws Exception
	{
		byte[] l_v1 = compile("v1");
		byte[] l_v2 = compile("v2");
		assertEquals("v1", call(new SingleClassLoader("demo.Hello", l_v1).loadClass("demo.Hello").getDeclaredConstructor().newInstance()));
		Path l_jarFile = dir.resolve("hello.jar");
		Files.write(l_jarFile, jar(l_v1));
		assertEquals("v1", call(new JarClassLoader(l_jarFile.toString()).loadClass("demo.Hello").getDeclaredConstructor().newInstance()));
		// This loader reads the jar from bytes rather than a file, and it defines its own
		// demo.Hello, so it gives v2 although v1 was loaded by other loaders.
		JarClassLoader l_outer = new JarClassLoader(jar(l_v2), true);
		assertEquals("v2", call(l_outer.loadClass("demo.Hello").getDeclaredConstructor().newInstance()));

		// a class not in the bytes comes from the sub class loader
		l_outer.addSubClassLoader(new SingleClassLoader("demo.Other", compile("Other", "{ }")));
		assertEquals("demo.Other", l_outer.loadClass("demo.Other").getName());
		// A SingleClassLoader knows only the one class it was built with, so any other name fails.
		assertThrows(ClassNotFoundException.class, () -> new SingleClassLoader("demo.Hello", l_v1).loadClass("demo.Missing"));
	}

	@Test
	void runtimeLibraryKeepsItsLoaderUntilRefreshed() throws Exception
	{
		HashMap<String, String> l_config = new HashMap<String, String>();
		l_config.put("DIRECTORY", dir.toString());
		RuntimeLibraryManager l_manager = RuntimeLibraryManager.getInstance(l_config);
		// After the first call, getInstance returns the same manager whatever argument it is
		// given.
		assertSame(l_manager, RuntimeLibraryManager.getInstance(""));
		Files.write(dir.resolve("lib.jar"), jar(compile("v1")));
		assertEquals("v1", call(l_manager.getInstance("demo.Hello", "lib.jar", null, (short) 0)));
		// no code provider configured: nothing at location 1, so the caller tries the other location
		assertNull(l_manager.getInstance("demo.Hello", "lib.jar", null, (short) 1));
		assertNull(l_manager.getInstance("demo.Hello", "none.jar", null, (short) 0));

		Files.write(dir.resolve("lib.jar"), jar(compile("v2")));
		// The jar on disk now holds v2, but the cached loader still gives v1 until refreshLibrary
		// replaces it.
		assertEquals("v1", call(l_manager.getInstance("demo.Hello", "lib.jar", null, (short) 0)));
		l_manager.refreshLibrary("demo.Hello", "lib.jar", null, (short) 0);
		assertEquals("v2", call(l_manager.getInstance("demo.Hello", "lib.jar", null, (short) 0)));
	}
}
