/*
 * Loads compiled workflow code from a directory on disk. getBinaryCode reads <dir><model>.info,
 * takes its whole content as a file name under <dir>binary/, and wraps that file's bytes with a
 * type taken from the name's extension and its modification time. getWorkflowInfo lists every
 * entry of <dir>binary/ with its modification time. Missing files and I/O errors are logged, not
 * thrown.
 */
package PrireDex.PeakPerformance.Framework.Workflow;

import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.StringHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class DiskCodeProvider
		implements ICodeProvider
{
	/**
	 * Prefix joined directly with file names, so it is either empty or ends with a separator.
	 */
	private String					workflowDir			= null;

	public DiskCodeProvider(String p_path)
	{
		// "." or "./" gives an empty prefix, so names resolve against the working directory; a
		// null path throws NullPointerException here.
		if(!p_path.equals(".") && !p_path.equals("./"))
		{
			// A trailing slash is added unless one or a double-quote is already there, e.g. "wf"
			// gives "wf/".
			if((!p_path.endsWith("\"")) && (!p_path.endsWith("/")))
			{
				workflowDir = p_path + "/";
			}
			else
			{
				workflowDir = p_path;
			}
		}
		else{
			workflowDir = "";
		}
		
	}

	/**
	 * Returns null when either file is missing or reading fails.
	 */
	public IBinaryCode getBinaryCode(String p_modelName, String p_deployedTime)
	{
		String l_fileName = null;
		File l_infoFile = null;
		FileInputStream l_inputStream = null;
		String l_workflowFileName = null;
		byte[] l_bytes = null;
		String l_type = null;
		String l_deployedTime = null;
		String l_binaryFileName = null;
		File l_binaryFile = null;
		IBinaryCode l_result = null;
		
		try
		{
			l_fileName = workflowDir + p_modelName + ".info";
			
			l_infoFile = new File(l_fileName);

			if (l_infoFile.exists())
			{
				l_inputStream = new FileInputStream(l_infoFile);
				// The buffer is sized from available() and filled by a single read.
				l_bytes = new byte[l_inputStream.available()];
				l_inputStream.read(l_bytes);
				l_inputStream.close();

				// The info file's content, decoded with the platform charset, is used verbatim as
				// the binary file name.
				l_workflowFileName = new String(l_bytes);

				String[] l_fileSpilt = l_workflowFileName.split("[.]");

				// The type is the text after the last dot, e.g. "Order.jar" gives "jar"; a name
				// without a dot yields the whole name.
				l_type = l_fileSpilt[l_fileSpilt.length - 1];

				l_binaryFileName = workflowDir + "binary/" + l_workflowFileName;

				l_binaryFile = new File(l_binaryFileName);

				if (l_binaryFile.exists())
				{
					// Deployed time is the file's last-modified time in epoch milliseconds, as a
					// decimal string.
					l_deployedTime = String.valueOf(l_binaryFile.lastModified());

					l_inputStream = new FileInputStream(l_binaryFile);
					l_bytes = new byte[l_inputStream.available()];
					l_inputStream.read(l_bytes);
					l_inputStream.close();

					l_result = new DefaultBinaryCode(l_type, l_bytes, l_deployedTime);
				}
				else
				{
					Trace.writeLog("DiskCodeProvider", "getBinaryCode", l_binaryFileName + "is not exist", (short) 10);
				}
			}
			else
			{
				Trace.writeLog("DiskCodeProvider", "getBinaryCode", l_fileName + "is not exist", (short) 10);
			}
		}
		catch(IOException e)
		{
			Trace.writeLog("DiskCodeProvider", "getBinaryCode", StringHandler.getStackTrace(e), (short) 10);
		}
		finally
		{
			// Closes the stream only if an exception left it open; closing an already closed
			// FileInputStream has no effect.
			if (l_inputStream != null)
			{
				try
				{
					l_inputStream.close();
				}
				catch(IOException e)
				{
					Trace.writeLog("DiskCodeProvider", "getBinaryCode", StringHandler.getStackTrace(e), (short) 10);
				}
			}

		}

		return l_result;

	}

	/**
	 * Returns one {p_appName, entry name, last-modified millis} row per entry, subdirectories
	 * included, since listFiles does not filter; null when the folder is absent or not a
	 * directory.
	 */
	public ArrayList<String[]> getWorkflowInfo(String p_appName, String p_deployedTime)
	{
		String l_deployedTime = null;
		ArrayList<String[]> l_result = null;
		String[] l_info = null;
		
		File l_dir = null;
		File[] l_binaryList = null;
		
		try
		{
			l_dir = new File(workflowDir + "binary/");

			if (l_dir != null)
			{
				if (l_dir.isDirectory())
				{
					l_binaryList = l_dir.listFiles();

					if (l_binaryList != null)
					{
						l_result = new ArrayList<String[]>();

						for (int i = 0; i < l_binaryList.length; i++)
						{
							l_deployedTime = String.valueOf(l_binaryList[i].lastModified());
							l_info = new String[3];
							l_info[0] = p_appName;
							l_info[1] = l_binaryList[i].getName();
							l_info[2] = l_deployedTime;

							l_result.add(l_info);
						}
					}
				}

			}
			else
			{
				Trace.writeLog("DiskCodeProvider", "getWorkflowInfo", "[" + workflowDir + "binary/" + "]  folder is not exist. ", (short) 10);
			}
		}
		catch(Exception e)
		{
			Trace.writeLog("DiskCodeProvider", "getWorkflowInfo", StringHandler.getStackTrace(e), (short) 10);
		}
		
		return l_result;
	}
}
