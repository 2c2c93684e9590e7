/*
 * Manages framework and supervisor JVM processes on Windows by running commands through cmd.exe.
 * PID lookups run jps -v and scan each line for argument tokens such as FID=, MID=, DFID= or a
 * supervisor name, then take the leading number as the PID; stops use taskkill /F. Starting a
 * framework hands its FrameworkInfo to RunFrameworkOnWindowThread, which launches the shell
 * script, finds the new PID through getProcessID(String, String), records it via the
 * FrameworkEntityProvider, and marks the framework DOWN if the script exits non-zero. Each
 * subprocess has its streams closed and is destroyed in a finally block, and failures are logged
 * rather than thrown.
 */
package PrireDex.PeakPerformance.Supervisor.Commander;

import PrireDex.PeakPerformance.Logger.Logger;
import PrireDex.PeakPerformance.Supervisor.Entity.FrameworkInfo;
import PrireDex.PeakPerformance.Supervisor.Entity.Provider.FrameworkEntityProvider;
import PrireDex.PeakPerformance.Supervisor.Resource.SupervisorResources;
import PrireDex.PeakPerformance.Supervisor.Utility;
import PrireDex.PeakPerformance.Utility.StringHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.sql.Connection;

public class WindowsCommander extends AbstractCommander
{	
	/**
	 * jps -v prints one line per running JVM: the PID, then the main class or jar, then the JVM
	 * arguments, all separated by spaces, so the first token after splitting on a space is the
	 * PID.
	 */
	private static final String TASKLIST = "cmd.exe /c jps -v";
	/**
	 * The PID is appended directly to this command, and /F forces termination.
	 */
	private static final String TASKKILL = "cmd.exe /c taskkill /F /PID ";
	
	/**
	 * Matching a token such as "FID=1" together with this trailing space keeps it from also
	 * matching FID=10.
	 */
	private static final String DELIMETER = " ";
	private static final String CMD = "cmd.exe /c ";

	// Constructor
	public WindowsCommander()
	{
		
	}

	@Override
	public String getProcessID(String p_frameworkID, String p_memberID)
	{
		Process proc = null;
		BufferedReader reader = null;
		String[] arr;
		// Stays "NOTHING" when no jps line matches; when several lines match, the last one wins
		// because the loop keeps overwriting it.
		String PID = "NOTHING";
		
		try
		{
			int num;
			String line = "";
			proc = Runtime.getRuntime().exec(TASKLIST);
			reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			
			while((line = reader.readLine()) != null)
			{
				int l_startMemberID = -1;
				
				// Requiring a space after the value rules out longer IDs with the same prefix,
				// e.g. MID=1 inside MID=12.
				l_startMemberID = line.indexOf("MID="+ p_memberID + DELIMETER);	
				if(line.indexOf("FID="+p_frameworkID+DELIMETER) != -1 && 
						l_startMemberID != -1)
				{					
					arr = line.split(DELIMETER);
					try
					{
						// Parsing to int rejects a non-numeric first token; the failure is logged,
						// the line is skipped and PID keeps its previous value.
						num = Integer.parseInt(arr[0]);
						
						PID = String.valueOf(num);
					}
					catch(Exception e)
					{
						writeLog("getProcessID",Utility.getStackTrace(e), (short) 10);
					}
				}
				else if(line.indexOf("FID="+ p_frameworkID + DELIMETER) != -1 &&
						l_startMemberID == -1 &&
						line.endsWith("MID="+ p_memberID))
				{
					// Reached when MID is the last argument on the line, so no space follows it;
					// e.g. a line ending in "MID=7" still matches member 7.
					arr = line.split(DELIMETER);
					try
					{
						num = Integer.parseInt(arr[0]);
						
						PID = String.valueOf(num);
					}
					catch(Exception e)
					{
						writeLog("getProcessID",Utility.getStackTrace(e), (short) 10);
					}
				}
			}
		}
		catch(Exception e)
		{
			writeLog("getProcessID",Utility.getStackTrace(e), (short) 10);
		}
		finally
		{
			// Streams are closed only once a process exists, each in its own try so that one
			// failure does not keep the others open; destroy then ends jps if it is still alive.
			if(proc != null)
			{
				if(reader != null)
				{
					try
					{
						reader.close();
					}
					catch(Exception e)
					{
						//
					}
				}
				
				InputStream l_error = proc.getErrorStream();
				if(l_error != null)
				{
					try
					{
						l_error.close();
					}
					catch(Exception e)
					{
						//
					}
				}
				
				OutputStream l_output = proc.getOutputStream();
				if(l_output != null)
				{
					try
					{
						l_output.close();
					}
					catch(Exception e)
					{
						//
					}
				}
				
				try
				{
					proc.destroy();
				}
				catch(Exception e)
				{
					//
				}
			}			
		}
		
		return PID;
	}

	/**
	 * identifier For example DaemonPP
	 * When daemonPP is started, the word "DaemonPP" is included in process-group.
	 * So, after daemon is started up, you call this method for checking PID of daemon.
	 * */
	@Override
	public String getProcessID(String identifier)
	{
		Process proc = null;
		BufferedReader reader = null;
		String[] arr;
		// Returned as "NOTHING" when no line contains the identifier followed by a space.
		String l_pid = "NOTHING";
		
		try
		{
			// Set after the first matching line parses; a second matching line means another
			// process with the same identifier is running, and the whole JVM exits with status 0.
			boolean duplicatedPP = false;
			int num;
			String line = "";
			proc = Runtime.getRuntime().exec(TASKLIST);
			reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			
			while((line = reader.readLine()) != null)
			{
				if(line.indexOf(identifier + DELIMETER) != -1)
				{
					arr = line.split(DELIMETER);
					
					try
					{
						// When I run multiple local pp in the same client, it is inactivated.
						if (duplicatedPP)
						{
							System.out.println("The Supervisor stops!! because a local Supervisor is already running");

							System.exit(0);
						}
						else
						{
							// If the first token fails to parse, duplicatedPP stays false, so that
							// line does not count toward the duplicate check.
							num = Integer.parseInt(arr[0]);
							
							l_pid = String.valueOf(num);
						}
						
						duplicatedPP = true;
					}
					catch(Exception e)
					{
						writeLog("getProcessID",StringHandler.getStackTrace(e), (short) 10);
					}
				}
			}
		}
		catch(Exception e)
		{
			writeLog("getProcessID",Utility.getStackTrace(e), (short) 10);
		}		
		finally
		{
			if(proc != null)
			{
				if(reader != null)
				{
					try
					{
						reader.close();
					}
					catch(Exception e)
					{
						//
					}
				}
				
				InputStream l_error = proc.getErrorStream();
				if(l_error != null)
				{
					try
					{
						l_error.close();
					}
					catch(Exception e)
					{
						//
					}
				}
				
				OutputStream l_output = proc.getOutputStream();
				if(l_output != null)
				{
					try
					{
						l_output.close();
					}
					catch(Exception e)
					{
						//
					}
				}
				
				try
				{
					proc.destroy();
				}
				catch(Exception e)
				{
					//
				}
			}			
		}
		
		return l_pid;
	}

	/**
	 * Get Daemon process id
	 * */
	@Override
	public String getProcessID()
	{
		Process l_proc = null;
		BufferedReader l_reader = null;
		
		// if supervisor is not running, then pid is not exist
		String l_pid = "NOTHING"; 
	 	
		// Coarse filter: only lines mentioning this word are then checked against this
		// supervisor's own name followed by a space.
		String l_identifier = "Supervisor";
		
	 	try
	 	{ 
	 		// for preventing multiple local pp stop
	 		boolean duplicatedPP = false;
			
			String l_line = "";
	
			l_proc = Runtime.getRuntime().exec(TASKLIST);
			
			l_reader = new BufferedReader(new InputStreamReader(l_proc.getInputStream()));
			
			while ((l_line = l_reader.readLine()) != null) 
			{
				if (l_line.indexOf(l_identifier) != -1)
				{
					int l_index = -1;
				
					// Case : Multipe Local PP can be running in same client 
					l_index = l_line.indexOf(SupervisorResources.getInstance().getMySupervisor().getName()+DELIMETER);
					
					if (l_index != -1)
					{
						String[] arr = l_line.split(DELIMETER);
						
						// When I run multiple local pp in the same client, it is inactivated.
						if (duplicatedPP)
						{
							System.out.println("The Supervisor stops!! because a local Supervisor is already running");

							System.exit(0);
						}
						else
						{
							// Unlike the other lookups, a parse failure here is not caught
							// locally; it reaches the outer catch and ends the scan, keeping any
							// PID already found.
							int num = Integer.parseInt(arr[0]);
							
							l_pid = String.valueOf(num);			
						}
						
						duplicatedPP = true;
					}
				}
		 	}
	 	} 
	 	catch (Exception e) 
	 	{
			writeLog("getProcessID",Utility.getStackTrace(e), (short) 10);
	    }
	 	finally
	 	{
	 		if(l_proc != null)
			{
				if(l_reader != null)
				{
					try
					{
						l_reader.close();
					}
					catch(Exception e)
					{
						//
					}
				}
				
				InputStream l_error = l_proc.getErrorStream();
				if(l_error != null)
				{
					try
					{
						l_error.close();
					}
					catch(Exception e)
					{
						//
					}
				}
				
				OutputStream l_output = l_proc.getOutputStream();
				if(l_output != null)
				{
					try
					{
						l_output.close();
					}
					catch(Exception e)
					{
						//
					}
				}
				
				try
				{
					l_proc.destroy();
				}
				catch(Exception e)
				{
					//
				}
			}			
	 	}
		 	
	 	return l_pid;
	 }

	@Override
	public void stopFrameworks(FrameworkInfo p_frameworkInfo)
	{	
		Process proc = null;
	 	BufferedReader reader = null;
	 	
	 	// Uses the PID stored on the FrameworkInfo, not a fresh jps lookup, so it must have been
	 	// recorded earlier, as RunFrameworkOnWindowThread does.
	 	String l_pid = p_frameworkInfo.getProcessID();
	 	
	 	try
		{
			String line = "";
			
			FrameworkEntityProvider l_frmProvider = SupervisorResources.getInstance().getFrameworkEntityProvider();
			
			proc = Runtime.getRuntime().exec(TASKKILL+l_pid);
			
			reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			
			// Echoes taskkill's messages; reading to the end of the stream also waits for the
			// command's output to finish before the status update.
			while((line = reader.readLine()) != null)
			{				
				System.out.println(line);
			}
			
			// taskkill's exit code is not checked, so the STOP log and the DOWN status are written
			// whenever no exception occurs.
			writeLog("stopFrameworks","PID=" + l_pid + " STOP", (short) 10);
			
			//after frameworks stop, need to change status(DOWN) on framework table
			l_frmProvider.updateDB(p_frameworkInfo, FrameworkEntityProvider.EFrameworkUpdateType.UPDATE_FRAMEWORK_STATUS_DOWN.shortValue());
		}
	 	catch(Exception e)
	 	{
	 		writeLog("stopFrameworks",Utility.getStackTrace(e), (short) 10);
	 	}
	 	finally
	 	{
	 		if(proc != null)
			{
				if(reader != null)
				{
					try
					{
						reader.close();
					}
					catch(Exception e)
					{
						//
					}
				}
				
				InputStream l_error = proc.getErrorStream();
				if(l_error != null)
				{
					try
					{
						l_error.close();
					}
					catch(Exception e)
					{
						//
					}
				}
				
				OutputStream l_output = proc.getOutputStream();
				if(l_output != null)
				{
					try
					{
						l_output.close();
					}
					catch(Exception e)
					{
						//
					}
				}
				
				try
				{
					proc.destroy();
				}
				catch(Exception e)
				{
					//
				}
			}			
	 	}
	}

	@Override
	public void startFramework(FrameworkInfo p_frameworkInfo)
	{
		try
		{
			new RunFrameworkOnWindowThread(p_frameworkInfo).start();
			// The thread runs on its own; this pause holds the caller for a second after launch,
			// and an interrupt only cuts the wait short and is logged.
			Thread.sleep(1000);
		} 
		catch(InterruptedException e)
		{
			writeLog("startFramework",Utility.getStackTrace(e), (short) 10);
		}
	}
	
	@Override
	public void initFrameworkStatus(FrameworkInfo p_framework)
	{
		Process proc = null;
		BufferedReader reader = null;
		// Becomes true if any jps line carries both DFID= and DMID= for this framework; the member
		// token may be followed by a space or may end the line.
		boolean safety = false;
		
		try
		{
			String line = "";
			proc = Runtime.getRuntime().exec(TASKLIST);
			reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			
			while((line = reader.readLine()) != null)
			{
				if(line.indexOf("DFID="+ p_framework.getFrameworkID() + DELIMETER) != -1 && 
						(line.indexOf("DMID="+ p_framework.getMemberID() + DELIMETER) != -1 || line.endsWith("DMID="+ p_framework.getMemberID())))
				{
					safety = true;
				}
			}
			
			// With no matching process found, both the in-memory status and the database are set
			// to DOWN; if a match was found, the status is left untouched.
			if(!safety)
			{
				FrameworkEntityProvider l_frmProvider = SupervisorResources.getInstance().getFrameworkEntityProvider();
				p_framework.setDbStatus("DOWN");
				l_frmProvider.updateDB(p_framework, FrameworkEntityProvider.EFrameworkUpdateType.UPDATE_FRAMEWORK_STATUS_DOWN.shortValue());
				
				writeLog("initFrameworkStatus","FrameworkID = " + p_framework.getFrameworkID() 
							+ " MemeberID = " + p_framework.getMemberID() + " is initialized!!", (short) 10);
			}
		}
		catch(Exception e)
		{
			writeLog("initFrameworkStatus",Utility.getStackTrace(e), (short) 10);
		}
		finally
		{
			if(proc != null)
			{
				if(reader != null)
				{
					try
					{
						reader.close();
					}
					catch(Exception e)
					{
						//
					}
				}
				
				InputStream l_error = proc.getErrorStream();
				if(l_error != null)
				{
					try
					{
						l_error.close();
					}
					catch(Exception e)
					{
						//
					}
				}
				
				OutputStream l_output = proc.getOutputStream();
				if(l_output != null)
				{
					try
					{
						l_output.close();
					}
					catch(Exception e)
					{
						//
					}
				}
				
				try
				{
					proc.destroy();
				}
				catch(Exception e)
				{
					//
				}
			}			
		}
	}
	
	/**
	 * Routes every message to the supervisor's configured log, with this class name as the source;
	 * every caller here passes mode 10.
	 */
	protected void writeLog(String functionName, String message, short mode)
	{
		Logger.write(SupervisorResources.getInstance().getLogName(), "WindowsCommander", functionName, message, mode);
	}
	  
	/**
	 * Launches one framework's shell script and tracks it until it exits; the constructor
	 * validates the path, and run does nothing unless that succeeded.
	 */
	public class RunFrameworkOnWindowThread extends Thread
	{
		Process proc = null;
		Connection con = null;
	    int index = 0;
	    String path = "", fileName = "", directory = "";
	    FrameworkInfo framework = null;
	    File dir = null;
	    boolean isValid = false;
		  
	    public RunFrameworkOnWindowThread(FrameworkInfo p_framework)
	    {
	      try
	      {
	        this.framework = p_framework;
	        this.path = this.framework.getShellPath();
	        // Splits at the last backslash, e.g. C:\pp\run.bat gives index 5, fileName run.bat and
	        // directory C:\pp; a path with no backslash gives -1, substring(0, -1) throws, and the
	        // thread is marked invalid.
	        this.index = this.path.lastIndexOf("\\");
	        this.fileName = this.path.substring(this.index + 1);
	        this.directory = this.path.substring(0, this.index);
	        this.dir = new File(this.directory);
	        
	        // The framework and member IDs become the script's two command-line arguments, e.g.
	        // "run.bat F1 M1".
	        this.fileName = (this.fileName + " " + this.framework.getFrameworkID() + " " + this.framework.getMemberID());
	        
	        // The existence check uses the full path; a missing file is reported with the same log
	        // message as a malformed path.
	        if (!new File(this.path).exists()) 
	        {
	          throw new Exception("Not Find File");
	        }
	        
	        this.isValid = true;
	      } 
	      catch (Exception e) 
	      {
	        WindowsCommander.this.writeLog("RunFrameworkOnWindowThread(FrameworkInfo)", "Check the SHELL_PATH of Framework. FID : " + p_framework.getFrameworkID() + ", MID : " + p_framework.getMemberID() + ", SHELL_PATH : " + p_framework.getShellPath(), (short) 10);
	        
	        this.isValid = false;
	      }
	    }
	    
	    /**
	     * should take a PID and PStatus once proc is created
	     * Once the Framework is created, Status update is needed.
	     * @see java.lang.Thread#run()
	     */
		@Override
		public void run()
		{
		  if (this.isValid)
		  {
			  ProcessResultPrint errprint = null;
			  ProcessResultPrint okprint = null;
			  
				try
				{
					String output1 = ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>";
					String output2 = "Starting PP by " + this.directory + "\\" + this.fileName;
					System.out.println(output1 + "\n" + output2);
					WindowsCommander.this.writeLog("RunFrameworkOnWindowThread.run",output1, (short) 10);
					WindowsCommander.this.writeLog("RunFrameworkOnWindowThread.run",output2, (short) 10);
					// Runs the script through cmd.exe with the script's own directory as the
					// working directory; passing null for the environment inherits the current
					// one.
					this.proc = Runtime.getRuntime().exec(CMD + this.fileName, null, this.dir);
		        
					try
					{
						// Gives the launched JVM a second to appear in jps output before the PID
						// lookup below; if no line matches by then, "NOTHING" is stored as the
						// PID.
						Thread.sleep(1000L);
					}
					catch(InterruptedException e)
					{
						e.printStackTrace();
					}
					// Both process streams are handed to their own ProcessResultPrint threads,
					// which are started before waitFor blocks this thread.
					errprint = new ProcessResultPrint(this.proc.getErrorStream());
					okprint = new ProcessResultPrint(this.proc.getInputStream());
					
					errprint.start();
					okprint.start();
					
					// The lookup matches FID= and MID= tokens in jps output, so the launched JVM
					// must receive them as arguments for its PID to be found.
					String pid = WindowsCommander.this.getProcessID(this.framework.getFrameworkID(), this.framework.getMemberID());
					//update PID right after finding the PID
					this.framework.setProcessID(pid);
					FrameworkEntityProvider l_frmProvider = SupervisorResources.getInstance().getFrameworkEntityProvider();
					l_frmProvider.updateDB(this.framework, FrameworkEntityProvider.EFrameworkUpdateType.UPDATE_FRAMEWORK_STATUS_PID.shortValue());
					
					WindowsCommander.this.writeLog("RunFrameworkOnWindowThread.run",
							"FRAMEWORK_ID=" + this.framework.getFrameworkID() +
							" MEMBER_ID=" + this.framework.getMemberID() + 
							" PID=" + pid + " Start!!", (short) 10);
					
					int l_returnProc = -1;
					// Blocks until cmd.exe exits; only a non-zero exit code marks the framework
					// DOWN, while 0 just logs OK.
					l_returnProc = this.proc.waitFor();
					
					if(l_returnProc == 0)
					{					
						System.out.println("OK....");
						
						WindowsCommander.this.writeLog("RunFrameworkOnWindowThread.run", "OK....", (short) 10);
					}
					else
					{
						System.out.println("FRAMEWORK_ID = " + this.framework.getFrameworkID() + " MEMBER_ID = "
							+ this.framework.getMemberID() + " Stop!!");
						
						WindowsCommander.this.writeLog("RunFrameworkOnWindowThread.run",
								"FRAMEWORK_ID = " + this.framework.getFrameworkID() + " MEMBER_ID = "
								+ this.framework.getMemberID() + " Stop!!", (short) 10);
						
						l_frmProvider.updateDB(this.framework, FrameworkEntityProvider.EFrameworkUpdateType.UPDATE_FRAMEWORK_STATUS_DOWN.shortValue());
					}
				} 
				catch (Exception e)
				{
					WindowsCommander.this.writeLog("RunFrameworkOnWindowThread.run",Utility.getStackTrace(e), (short) 10);
				}
				finally
				{
					// Cleanup closes the printer threads first, then the process streams, then
					// destroys the process, with each step ignoring its own failure.
					if(this.proc != null)
					{
						if(errprint != null)
						{
							try
							{
								errprint.close();
							}
							catch(Exception e)
							{
								//
							}
						}
						
						if(okprint != null)
						{
							try
							{
								okprint.close();
							}
							catch(Exception e)
							{
								//
							}
						}
						
						InputStream l_error = this.proc.getErrorStream();
						if(l_error != null)
						{
							try
							{
								l_error.close();
							}
							catch(Exception e)
							{
								//
							}
						}
						
						OutputStream l_output = this.proc.getOutputStream();
						if(l_output != null)
						{
							try
							{
								l_output.close();
							}
							catch(Exception e)
							{
								//
							}
						}
						
						try
						{
							this.proc.destroy();
						}
						catch(Exception e)
						{
							//
						}
					}			
				}
			}
		}
	}
}
