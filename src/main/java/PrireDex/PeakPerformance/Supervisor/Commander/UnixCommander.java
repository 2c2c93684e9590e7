/*
 * Finds, starts and stops framework processes on Unix by running shell commands and parsing their
 * text output. A PID comes from the output of "ps -ef", or of "jps -v" when the supervisor has
 * process class info. startFramework runs the framework's shell script on a background thread,
 * which then looks up the new PID and stores it in the FrameworkInfo and the database.
 * stopFrameworks later sends kill signals to that stored PID. All methods read the log name, kill
 * type, process class info and database provider from the SupervisorResources singleton.
 */
package PrireDex.PeakPerformance.Supervisor.Commander;

import PrireDex.PeakPerformance.Logger.Logger;
import PrireDex.PeakPerformance.Supervisor.Entity.FrameworkInfo;
import PrireDex.PeakPerformance.Supervisor.Entity.Provider.FrameworkEntityProvider;
import PrireDex.PeakPerformance.Supervisor.Resource.SupervisorResources;
import PrireDex.PeakPerformance.Utility.StringHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**Commander that finds, starts and stops frameworks on Unix through shell commands
*/
public class UnixCommander extends AbstractCommander
{
	private String loggerName = null;
	/**
	 * parseCommandStream compares its argument against the literal "ps -ef", so the leading-column
	 * stripping only happens while this value stays exactly that string.
	 */
	private final static String PS = "ps -ef";
	private final static String JPS = "jps -v";
	/**
	 * kill type 9: default kill type
	 */
	private final static short DEFAULTDUMP = 9;
	
	/**
	 * kill type 3: dump all thread information
	 */
	private final static short THREADDUMP = 3;
	
	/**
	 * kill type 6: Dump Heap info
	 */
	private final static short MEMORYDUMP = 6;
	
	/**
	 * A single space, used both to split output lines into fields and as a suffix when matching
	 * tokens, so that "MID=1" does not match inside "MID=12".
	 */
	private final static String DELIMETER = " ";
	
	/**
	 * Returns the fields of one output line with the PID in slot 0. For ps a line like "user 1234
	 * 1 ..." first loses its user column and becomes ["1234","1",...]; a jps line like "1234 Main
	 * -DFID=..." already starts with the PID.
	 */
	private String[] parseCommandStream(String p_commandLine, String p_processSearch)
	{
		String[] l_arguments;
		String l_line = p_commandLine.trim();
		
		// Only ps output has a leading user column. jps output starts with the PID, so it is split
		// as it is.
		if("ps -ef".equals(p_processSearch))
		{
			int l_index = l_line.indexOf(DELIMETER);
			l_line = l_line.substring(l_index+1);
			l_line = l_line.trim();
		}
		
		// Split runs on single spaces, so padded columns yield empty fields; only slot 0 is read
		// afterwards, and the trims keep it non-empty.
		l_arguments = l_line.split(DELIMETER);

		return l_arguments;	
	}	
	
	/**
	 * Routes every message to the shared Logger under the supervisor's log name with the class tag
	 * "UnixCommander"; every call in this class passes mode 10.
	 */
	protected void writeLog(String p_functionName, String p_message, short p_mode)
	{
		Logger.write(SupervisorResources.getInstance().getLogName(), "UnixCommander", p_functionName, p_message, p_mode);
	}
	
	/**
	 * Scans "ps -ef" for lines containing the identifier followed by a space and returns the PID
	 * of the first one, or "NOTHING" if none match or the ps command fails.
	 */
	public String getProcessID(String p_identifier)
	{		
		Process l_proc				= null;
		BufferedReader l_reader		= null;
		String l_resultPID			= "NOTHING";
		
		try
		{
			l_proc = Runtime.getRuntime().exec(PS);
			l_reader = new BufferedReader(
				new InputStreamReader(l_proc.getInputStream()));

			String l_line = "";
			boolean duplicatedPP = false;
			while((l_line = l_reader.readLine()) != null)
			{
				// The trailing space prevents a match on a longer token, and it also means a match
				// is never found when the identifier is the last text on the line.
				if(l_line.indexOf(p_identifier + DELIMETER) != -1)
				{
					// Strips the user column the same way parseCommandStream does for ps, leaving
					// the PID as the first field.
					l_line = l_line.trim();
					int l_index = l_line.indexOf(DELIMETER);
					l_line = l_line.substring(l_index+1);
					l_line = l_line.trim();
					String [] l_arr = l_line.split(DELIMETER);
					
					try
					{
						// A second matching line means a second process carries the identifier.
						// The JVM then exits with status 0 before that PID is parsed.
						if(duplicatedPP)
						{
							System.out.println("The Supervisor stops!! because a local Supervisor is already running");
							System.exit(0);
						}
						// If the PID field is not numeric, the exception is logged, the flag stays
						// unset, and the scan goes on to later lines.
						int num = Integer.parseInt(l_arr[0]);
						l_resultPID = String.valueOf(num);
						duplicatedPP= true;
					}
					catch (Exception e)
					{
						writeLog("getProcessID", StringHandler.getStackTrace(e), (short) 10);
					}
				}
			}
		}
		catch (Exception e)
		{
			writeLog("getProcessID", StringHandler.getStackTrace(e), (short) 10);
		}
		finally
		{
			// Closes the reader and the child's error and output streams, then destroys the child.
			// Each step swallows its own failure so the steps after it still run.
			if (l_proc != null)
			{
				if (l_reader != null)
				{
					try
					{
						l_reader.close();
					}
					catch (Exception e)
					{
					}
				}								
				
				InputStream l_error = l_proc.getErrorStream();
				if (l_error != null)
				{
					try
					{
						l_error.close();
					}
					catch (Exception e)
					{
					}
				}								
				
				OutputStream l_output = l_proc.getOutputStream();
				if (l_output != null)
				{
					try
					{
						l_output.close();
					}
					catch (Exception e)
					{
					}
				}								
				
				try
				{
					l_proc.destroy();
				}
				catch (Exception e)
				{
				}
			}
		}

		return l_resultPID;
	}
	
	/**
	 * Returns the PID of the first process whose command line carries "FID=<frameworkID> "
	 * together with the member ID, or "NOTHING" if there is none. The framework thread uses it
	 * right after launching a script.
	 */
	public String getProcessID(String p_frameworkID, String p_memberID)
	{
		Process l_proc							= null;
		BufferedReader l_reader					= null;
		String l_resultProcessID				= "NOTHING";
		String l_command						= null;
		
		String l_classInfo = SupervisorResources.getInstance().getMySupervisor().getProcessClassInfo();
		
		// A non-empty process class info switches the search to "jps -v", which lists only JVMs
		// with their arguments. Otherwise the search covers every process through "ps -ef".
		if(l_classInfo != null && !l_classInfo.equals(""))
		{
			l_command = JPS;
		}
		else
		{
			l_command = PS;
		}
		
		try
		{
			l_proc = Runtime.getRuntime().exec(l_command);
			l_reader = new BufferedReader(
					new InputStreamReader(l_proc.getInputStream()));

			String l_line = "";
			String[] l_arguments = null;
			while((l_line = l_reader.readLine()) != null)
			{
				l_arguments = null;
				int l_startMemberID = -1;
				// The space after the member ID keeps MID=1 from matching MID=12. A member ID at
				// the very end of a line is handled by the endsWith branch below.
				l_startMemberID = l_line.indexOf("MID="+p_memberID+" ");
				
				// "FID=" is a plain substring test, so it also matches inside a "DFID=" argument.
				if( (l_line.indexOf("FID="+p_frameworkID+" ") !=  -1 && l_startMemberID != -1) )
				{
					l_arguments = parseCommandStream(l_line, l_command);
				}
				else
				{
					// Covers a command line that ends with "MID=<memberID>", with no trailing
					// space to match.
					if( l_line.indexOf("FID="+p_frameworkID+" ") != -1 && (l_startMemberID == -1 && l_line.endsWith("MID="+p_memberID)) )
					{
						l_arguments = parseCommandStream(l_line, l_command);
					}						
				}
				// l_arguments is reset on every line, so a loop that reaches end of output leaves
				// it null. Only a break leaves it holding the first matching line's fields.
				if(l_arguments == null) continue;
				if(l_arguments.length > 0) break;
			}
			
			// no matching process leaves the result as "NOTHING"
			if(l_arguments != null && l_arguments.length > 0)
			{
				// A non-numeric first field throws NumberFormatException. It is logged below and
				// the result stays "NOTHING".
				int l_num = Integer.parseInt(l_arguments[0]);				
				l_resultProcessID = String.valueOf(l_num);
			}
		}
		catch (Exception e)
		{
			writeLog("getProcessID", StringHandler.getStackTrace(e), (short) 10);
		}
		finally
		{
			if (l_proc != null)
			{
				if (l_reader != null)
				{
					try
					{
						l_reader.close();
					}
					catch (Exception e)
					{
					}
				}								
				
				InputStream l_error = l_proc.getErrorStream();
				if (l_error != null)
				{
					try
					{
						l_error.close();
					}
					catch (Exception e)
					{
					}
				}								
				
				OutputStream l_output = l_proc.getOutputStream();
				if (l_output != null)
				{
					try
					{
						l_output.close();
					}
					catch (Exception e)
					{
					}
				}								
				
				try
				{
					l_proc.destroy();
				}
				catch (Exception e)
				{
				}
			}
		}

		return l_resultProcessID;
	}
	
	/**
	 * Checks the process list for a running process with the framework's DFID and DMID. If none is
	 * found, the framework is marked down in the database. A found process leaves the stored
	 * status unchanged, and so does a failure of the listing command.
	 */
	public void initFrameworkStatus(FrameworkInfo p_framework)
	{
		Process l_proc			= null;
		BufferedReader l_reader	= null;		
		String l_command		= null;
		boolean l_safety		= false;

		String l_classInfo = SupervisorResources.getInstance().getMySupervisor().getProcessClassInfo();
		
		// The same ps-or-jps choice as in getProcessID, so both methods look at the same kind of
		// process list.
		if(l_classInfo != null && !l_classInfo.equals(""))
		{
			l_command = JPS;
		}
		else
		{
			l_command = PS;
		}		
		
		try
		{
			l_proc = Runtime.getRuntime().exec(l_command);
			l_reader = new BufferedReader(
				new InputStreamReader(l_proc.getInputStream()));

			String l_line = "";	
			while ((l_line = l_reader.readLine()) != null)
			{
				// For ps, the member ID may be followed by a space or end the line. Each such case
				// sets the flag that stops the scan.
				if( l_command.equals(PS) && (l_line.indexOf("DFID="+p_framework.getFrameworkID()+" ") != -1) && (l_line.indexOf("DMID="+p_framework.getMemberID()+" ") != -1 || l_line.endsWith("DMID="+p_framework.getMemberID())) )
				{
					l_safety = true;
				}
				else
				{
					// The jps checks split the same test in two. The member ID is followed by a
					// space here; the next branch handles a member ID at the end of the line.
					if( l_command.equals(JPS) && (l_line.indexOf("DFID="+p_framework.getFrameworkID()+" ") != -1) && (l_line.indexOf("DMID="+p_framework.getMemberID()+" ") != -1) )
					{
						l_safety = true;
					}
					else
					{
						if( l_command.equals(JPS) && (l_line.indexOf("DFID="+p_framework.getFrameworkID()+" ") != -1) && (l_line.indexOf("DMID="+p_framework.getMemberID()+" ") == -1) && l_line.endsWith("DMID="+p_framework.getMemberID()) )
						{
							l_safety = true;
						}
						else
						{
							continue;
						}
					}
				}
				
				// Stops at the first matching line; one match is enough to leave the status
				// unchanged.
				if(l_safety)break;					
			}
			
			// Reached only after the whole listing was read with no match. An exception thrown
			// earlier skips this update.
			if(l_safety == false)
			{
				FrameworkEntityProvider l_frmProvider = SupervisorResources.getInstance().getFrameworkEntityProvider();
				l_frmProvider.updateDB(p_framework, FrameworkEntityProvider.EFrameworkUpdateType.UPDATE_FRAMEWORK_STATUS_DOWN.shortValue());
				writeLog("initFrameworkStatus", "FRAMEWORK_ID = " + p_framework.getFrameworkID() + ", MEMBER_ID = " + p_framework.getMemberID() + " is initialized!!", (short) 10);
			}
		}
		catch (Exception e)
		{
			writeLog("initFrameworkStatus", StringHandler.getStackTrace(e), (short) 10);
		}
		finally
		{
			if (l_proc != null)
			{
				if (l_reader != null)
				{
					try
					{
						l_reader.close();
					}
					catch (Exception e)
					{
					}
				}								
				
				InputStream l_error = l_proc.getErrorStream();
				if (l_error != null)
				{
					try
					{
						l_error.close();
					}
					catch (Exception e)
					{
					}
				}								
				
				OutputStream l_output = l_proc.getOutputStream();
				if (l_output != null)
				{
					try
					{
						l_output.close();
					}
					catch (Exception e)
					{
					}
				}								
				
				try
				{
					l_proc.destroy();
				}
				catch (Exception e)
				{
				}
			}
		}
	}
	
	/**
	 * Starts the script on its own thread and returns about one second later. Script validation,
	 * PID lookup and the database updates all happen on that thread.
	 */
	public void startFramework(FrameworkInfo p_framework)
	{
		(new RunFrameworkOnUnixThread(p_framework)).start();

		try
		{
			// An interrupt only shortens the wait; it is logged and the method returns normally.
			Thread.sleep(1000);
		}
		catch(InterruptedException e)
		{
			writeLog("startFramework", StringHandler.getStackTrace(e), (short) 10);
		}
	}
	
	/**
	 * Runs "kill -<type> <pid>" and echoes any output it prints. IOException is rethrown so the
	 * caller skips its database update; any other exception is logged and swallowed here.
	 */
	private void killProcess(String p_processID, short p_killType) throws IOException
	{
		Process l_proc				= null;
		BufferedReader l_reader		= null;
		
		try
		{
			// The PID is whatever the FrameworkInfo holds and is passed into the command
			// unchecked, so a value such as "NOTHING" reaches kill as written.
			l_proc = Runtime.getRuntime().exec("kill -" + p_killType + " " + p_processID);
			l_reader = new BufferedReader(
				new InputStreamReader(l_proc.getInputStream()));
			String l_line = "";
			// Logged before any output is read. The kill command's exit status is never read, so
			// this entry does not show whether the signal was delivered.
			writeLog("killProcess", "PID:" + p_processID + ", kill -" + p_killType + ": forced termination", (short) 10);
			while((l_line = l_reader.readLine()) != null)
			{
				System.out.println("kill -" + p_killType + ", "+ l_line);
			}
		}
		catch(java.io.IOException ioe)
		{
			// Rethrown ahead of the generic catch below, which would otherwise log and swallow it.
			throw ioe;
		}
		catch (Exception e)
		{
			writeLog("killProcess", StringHandler.getStackTrace(e), (short) 10);
		}
		finally
		{
			if (l_proc != null)
			{
				if (l_reader != null)
				{
					try
					{
						l_reader.close();
					}
					catch (Exception e)
					{
					}
				}								
				
				InputStream l_error = l_proc.getErrorStream();
				if (l_error != null)
				{
					try
					{
						l_error.close();
					}
					catch (Exception e)
					{
					}
				}								
				
				OutputStream l_output = l_proc.getOutputStream();
				if (l_output != null)
				{
					try
					{
						l_output.close();
					}
					catch (Exception e)
					{
					}
				}								
				
				try
				{
					l_proc.destroy();
				}
				catch (Exception e)
				{
				}
			}
		}
	}
	
	/**
	 * Signals the stored PID according to the configured kill type, then marks the framework down.
	 * The database update happens only if no exception is thrown on the way.
	 */
	public void stopFrameworks(FrameworkInfo p_framework)
	{
		short  l_killType	= 0;

		try
		{
			String l_processID						= p_framework.getProcessID();
			FrameworkEntityProvider l_frmProvider 	= SupervisorResources.getInstance().getFrameworkEntityProvider();
			// Kill type 3 sends a thread dump and then kill -9. Type 6 sends only kill -6. Type 9
			// and any other value send kill -9.
			l_killType								= SupervisorResources.getInstance().getKillType();

			switch(l_killType)
			{
				// The thread dump signal alone leaves the process running, so kill -9 follows it.
				case THREADDUMP: 
					killProcess(l_processID, THREADDUMP);
					killProcess(l_processID, DEFAULTDUMP);
	            	break;
	            case MEMORYDUMP:
	                killProcess(l_processID, MEMORYDUMP);
	            	break;
	            case DEFAULTDUMP:
	            // Unrecognised kill types fall through to the forced kill.
	            default:
	                killProcess(l_processID, DEFAULTDUMP);
	            	break;
	        }

			writeLog("stopFrameworks", "PID=" + l_processID + " STOP", (short) 10);
			// Marks the framework down no matter what the kill command printed or returned, as
			// long as no exception was thrown.
			l_frmProvider.updateDB(p_framework, FrameworkEntityProvider.EFrameworkUpdateType.UPDATE_FRAMEWORK_STATUS_DOWN.shortValue());
		}
		catch (Exception e)
		{
			writeLog("stopFrameworks", StringHandler.getStackTrace(e), (short) 10);
		}
	}

	/**
	 * Looks up this supervisor's own process by its "DEXE=SUPERVISOR" argument. If two such
	 * processes are listed, the JVM exits.
	 */
	public String getProcessID()
	{
		return getProcessID("DEXE=SUPERVISOR");
	}

	/**
	Inner Class RunFrameworkOnUnixThread set up to run Framework on Unix
	*/
	public class RunFrameworkOnUnixThread extends Thread
	{
		private Process proc			= null;
		private int index				= 0;
		private String path				= "";
		private String fileName			= "";
		private String directory		= "";

		private FrameworkInfo framework	= null;
		private File dir				= null;

		/**
		 * Set only when the shell script exists. run does nothing when it is false.
		 */
		boolean isValid = false;

		/**Constructor of the Class RunFrameworkOnUnixThread
		 * @param 	p_framework
		 */
		public RunFrameworkOnUnixThread(FrameworkInfo p_framework)
		{	
			try
			{
				this.framework = p_framework;

				this.path 			= framework.getShellPath();
				// Splits the shell path at its last slash. For "/a/b/run.sh" with FID F1 and MID
				// M1, directory becomes "/a/b", fileName becomes "run.sh F1 M1", and path becomes
				// "/a/b/run.sh F1 M1".
				this.index 			= path.lastIndexOf("/");
				this.fileName 		= path.substring(index + 1);
				// A path with no slash gives index -1, and substring(0, -1) throws. The catch then
				// logs the SHELL_PATH message and leaves isValid false.
				this.directory 		= path.substring(0, index);
				this.dir 			= new File(directory);
				this.fileName		= fileName + " " + framework.getFrameworkID() + " " + framework.getMemberID();

				// The existence check uses the bare script path, before the IDs are appended.
				if(!new File(path).exists())
				{
					throw new Exception("Not Find File");
				}
				else
				{
					// The IDs go after the script as arguments. The script is expected to pass
					// them on as DFID and DMID, which the process searches look for.
					this.path			= path + " " + framework.getFrameworkID() + " " + framework.getMemberID();
				}

				// Reached only when the path was split and the file exists; any exception jumps
				// past this to the catch.
				isValid = true;
			}
			catch(Exception e)
			{
				writeLog("RunFrameworkOnUnixThread(FrameworkInfo)", "Check the SHELL_PATH of Framework." + " FID : " + p_framework.getFrameworkID() + ", MID : " + p_framework.getMemberID() + ", SHELL_PATH : " + p_framework.getShellPath(), (short) 10);
				isValid = false;
			}
		}

		/**Thread's run method: runs the framework shell and waits for it to end
		 */
		public void run()
		{
			ProcessResultPrint l_errprint = null;
			ProcessResultPrint l_okprint = null;

			// An invalid path makes this thread end at once, with no process started and no
			// database change.
			if(isValid)
			{
				try
				{
					String output1 = ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>";
					String output2 = "Starting PP by " + this.directory + "/" + this.fileName;

					System.out.println(output1 + "\n" + output2);

					writeLog("RunFrameworkOnWindowThread.run", output1, (short) 10);
					writeLog("RunFrameworkOnWindowThread.run", output2, (short) 10);

					// Runtime.exec splits this string on whitespace, so the script receives the
					// framework ID and member ID as separate arguments. It runs in the script's
					// own directory, and the null environment inherits the supervisor's.
					this.proc = Runtime.getRuntime().exec(path, null, dir);

					// For find pid (monitor live)
					try
					{
						Thread.sleep(1000);
					}
					catch(InterruptedException e)
					{
						e.printStackTrace();
					}									

					/**
					 * Stream the error stream.
					 */
					l_errprint = new ProcessResultPrint(proc.getErrorStream());

					/**
					 * Stream the standard output.
					 */
					l_okprint = new ProcessResultPrint(proc.getInputStream());

					// Both reader threads start before waitFor, which blocks until the script
					// exits.
					l_errprint.start();
					l_okprint.start();

					// Runs about one second after launch. If the process is not listed yet,
					// "NOTHING" is stored as the PID.
					String pid = getProcessID(framework.getFrameworkID(), framework.getMemberID());

					framework.setProcessID(pid);
					FrameworkEntityProvider l_frmProvider = SupervisorResources.getInstance().getFrameworkEntityProvider();
					// Saves the PID found above, which stopFrameworks later passes to kill.
					l_frmProvider.updateDB(framework, FrameworkEntityProvider.EFrameworkUpdateType.UPDATE_FRAMEWORK_STATUS_PID.shortValue());

					writeLog("RunFrameworkOnUnixThread.run", "FRAMEWORK_ID=" + framework.getFrameworkID() + " MEMBER_ID=" + framework.getMemberID() + " PID=" + pid + " Start!!", (short) 10);
					
					int l_returnProc = -1;
									
					// Blocks this thread for the whole life of the script.
					l_returnProc = proc.waitFor();
					
					// Only exit codes other than 0, 1 and -1 mark the framework down. For example,
					// exit 137 sets DOWN, while exit 1 prints "OK....".
					if(l_returnProc != 0 && l_returnProc != 1 && l_returnProc != -1)
					{	
						System.out.println("FRAMEWORK_ID = " + framework.getFrameworkID() + " MEMBER_ID = " + framework.getMemberID() + " Stop!!");
						writeLog("RunFrameworkOnUnixThread.run", "FRAMEWORK_ID = " + framework.getFrameworkID() + " MEMBER_ID = " + framework.getMemberID() + " Stop!!", (short) 10);
						l_frmProvider.updateDB(framework, FrameworkEntityProvider.EFrameworkUpdateType.UPDATE_FRAMEWORK_STATUS_DOWN.shortValue());
					}
					else
					{
						System.out.println("OK....");
						writeLog("RunFrameworkOnUnixThread.run", "OK....", (short) 10);
					}
				}
				catch(Exception e)
				{
					writeLog("RunFrameworkOnUnixThread.run", StringHandler.getStackTrace(e), (short) 10);
				}
				finally
				{
					// Runs only if exec succeeded. It closes both readers and the child's streams,
					// then destroys the process, swallowing each failure so the remaining steps
					// still run.
					if (proc != null)
					{
						if (l_errprint != null)
						{
							try
							{
								l_errprint.close();
							}
							catch (Exception e)
							{
							}
						}								
						
						if (l_okprint != null)
						{
							try
							{
								l_okprint.close();
							}
							catch (Exception e)
							{
							}
						}
						
						InputStream l_error = proc.getErrorStream();
						if (l_error != null)
						{
							try
							{
								l_error.close();
							}
							catch (Exception e)
							{
							}
						}								
						
						OutputStream l_output = proc.getOutputStream();
						if (l_output != null)
						{
							try
							{
								l_output.close();
							}
							catch (Exception e)
							{
							}
						}								
						
						try
						{
							proc.destroy();
						}
						catch (Exception e)
						{
						}
					}
				}
			}
		}
	}
}
