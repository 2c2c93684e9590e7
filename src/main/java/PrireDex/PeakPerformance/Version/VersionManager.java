package PrireDex.PeakPerformance.Version;

import PrireDex.PeakPerformance.Message.VersionInfo;
import PrireDex.PeakPerformance.Trace;

import java.io.File;
import java.io.FilenameFilter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Library version check: reads the manifest of every jar on the class path and reports name, versions, vendor, time
 * and path, keeping the report files of earlier runs in verInfo down to a count.
 */
public final class VersionManager
{
	private static final String DIRECTORY = "verInfo";

	private VersionManager()
	{
	}

	/** Deletes the oldest files p_dir/p_prefix + p_key + "_*", leaving room for one more within p_keepCount. */
	public static void removePastVersionFile(String p_dir, final String p_prefix, final String p_key, int p_keepCount)
	{
		File[] l_files = new File(p_dir).listFiles(new FilenameFilter()
		{
			public boolean accept(File p_parent, String p_name)
			{
				// The '_' after the key keeps key "A" from matching files of key "AB".
				return p_name.startsWith(p_prefix + p_key + "_");
			}
		});
		// Null when the directory is missing or cannot be read.
		if (l_files == null)
		{
			return;
		}
		// names end with the time of the run, so name order is time order
		Arrays.sort(l_files);
		// Keeps the p_keepCount - 1 newest files, so the file about to be written makes
		// p_keepCount. For example, 5 files with keep 3 deletes the 3 oldest. Keep 0 or 1 deletes
		// all.
		for (int i = 0; i < l_files.length - Math.max(p_keepCount - 1, 0); i++)
		{
			l_files[i].delete();
		}
	}

	/**
	 * Fills p_versionInfo (by jar name) and p_result: "manifest" (jar name to main manifest attributes), "list" (one
	 * line per jar) and "text" (the lines). Mode "1" is the check at framework start and is written to
	 * verInfo/run_FID_MID_time as CSV (p_csvOutput) or tab-separated text.
	 */
	public static void checkList(String p_mode, boolean p_csvOutput, Map<String, VersionInfo> p_versionInfo, Map<String, Object> p_result)
	{
		String l_separator = p_csvOutput ? "," : "\t";
		Map<String, Map<String, String>> l_manifests = new LinkedHashMap<String, Map<String, String>>();
		ArrayList<String> l_lines = new ArrayList<String>();
		SimpleDateFormat l_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Only existing .jar files on the class path are read. Directories and wildcard entries
		// are skipped.
		for (String l_path : System.getProperty("java.class.path").split(File.pathSeparator))
		{
			File l_file = new File(l_path);
			if (!l_path.endsWith(".jar") || !l_file.isFile())
			{
				continue;
			}
			Map<String, String> l_attributes = new LinkedHashMap<String, String>();
			try
			{
				JarFile l_jar = new JarFile(l_file);
				try
				{
					Manifest l_manifest = l_jar.getManifest();
					if (l_manifest != null)
					{
						for (Map.Entry<Object, Object> l_entry : l_manifest.getMainAttributes().entrySet())
						{
							l_attributes.put(l_entry.getKey().toString(), String.valueOf(l_entry.getValue()));
						}
					}
				}
				finally
				{
					l_jar.close();
				}
			}
			catch (Exception e)
			{
				// An unreadable jar is still listed, with only its name, file time and path.
				Trace.writeLog("VersionManager", "checkList", l_path + " : " + e, (short) 20);
			}
			VersionInfo l_info = new VersionInfo(l_file.getName(), l_attributes.get(Attributes.Name.IMPLEMENTATION_VENDOR.toString()),
					l_attributes.get(Attributes.Name.IMPLEMENTATION_VERSION.toString()), l_format.format(new Date(l_file.lastModified())),
					l_attributes.get(Attributes.Name.IMPLEMENTATION_TITLE.toString()), l_attributes.get("Created-By"), l_file.getAbsolutePath());
			// For jars with the same file name in two directories, the later one replaces the
			// earlier in both maps, but both lines are kept.
			l_manifests.put(l_info.getName(), l_attributes);
			p_versionInfo.put(l_info.getName(), l_info);
			// Line order: name, version, title, vendor, time, created-by, path. A missing manifest
			// field shows as "null".
			l_lines.add(String.join(l_separator, l_info.getName(), String.valueOf(l_info.getImpVersion()), String.valueOf(l_info.getImpTitle()),
					String.valueOf(l_info.getVendor()), l_info.getImpTime(), String.valueOf(l_info.getCreateBy()), l_info.getPath()));
		}
		String l_text = String.join(System.lineSeparator(), l_lines);
		p_result.put("manifest", l_manifests);
		p_result.put("list", l_lines);
		p_result.put("text", l_text);
		// Other modes only fill p_result and write nothing.
		if (!"1".equals(p_mode))
		{
			return;
		}
		try
		{
			// Relative to the working directory. An unset FID or MID appears as "null" in the
			// name. The 14-digit time keeps name order equal to time order for
			// removePastVersionFile.
			File l_out = new File(DIRECTORY, "run_" + System.getProperty("FID") + "_" + System.getProperty("MID") + "_"
					+ new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (p_csvOutput ? ".csv" : ".txt"));
			l_out.getParentFile().mkdirs();
			// Replaces a file written in the same second.
			Files.write(l_out.toPath(), l_text.getBytes(StandardCharsets.UTF_8));
		}
		catch (Exception e)
		{
			// A failed write is only logged. p_result is already filled.
			Trace.writeLog("VersionManager", "checkList", e.toString(), (short) 10);
		}
	}

	/** Writes the library versions of checkList to the framework log. */
	public static void updateLibVersionData(List<?> p_libVersionList)
	{
		if (p_libVersionList == null)
		{
			return;
		}
		for (Object l_line : p_libVersionList)
		{
			Trace.writeLog("VersionManager", "updateLibVersionData", String.valueOf(l_line), (short) 10);
		}
	}
}
