/*
 * Finds the process id of the JVM whose jps -v line carries the given framework and member ids, by
 * running jps -v and scanning each output line. A line matches when it contains "FID=<id> " and
 * either contains "MID=<id> " or ends with "MID=<id>". The pid is the first space-separated token
 * of that line. A second matching line ends the current JVM with System.exit(0), so only one
 * matching process may run. When nothing matches or the command fails, "NOTHING" is returned.
 */
package PrireDex.PeakPerformance.Framework;

import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.StringHandler;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class SunProcessInfo implements IProcessInfo
{
    /* (non-Javadoc)
     * @see PrireDex.PeakPerformance.Framework.IProcessInfo#getProcessID(java.lang.String, java.lang.String)
     */
    public String getProcessID(String p_frameworkID, String p_memberID)
    {
       	Process l_proc = null;
        BufferedReader l_reader = null;
        // Returned unchanged when no line matches or every matching line fails to parse.
        String l_pid = "NOTHING";
        String DELIMETER  = " ";
        String l_taskList = null;
        String l_osName = null;

        
        l_osName = System.getProperty("os.name").toUpperCase();
        
        l_taskList = "jps -v";
        
        try
        {
            // list the running JVMs with their arguments
            l_proc = Runtime.getRuntime().exec(l_taskList);
            l_reader = new BufferedReader(new InputStreamReader(l_proc.getInputStream()));
            
            String l_line = "";
            boolean l_duplicatedPP = false;
            
            while ((l_line = l_reader.readLine()) != null)
            {
                 int l_startMemberID = -1;
                
                 // The trailing space keeps member id 1 from matching MID=12; the else branch
                 // handles a member id that ends the line, where no space follows.
                 l_startMemberID = l_line.indexOf("MID=" + p_memberID + " ");
            	
                if( ( (l_line.indexOf("FID="+p_frameworkID+" ") != -1 ) && (l_startMemberID != -1) ) )
                {
                    
                	String[] arr = null;
                	l_line = l_line.trim();
                	arr = l_line.split(DELIMETER);
                		
                	try
                    {
                        // l_duplicatedPP is set only after a pid has been parsed, so this fires on
                        // the second good match; a line whose first token is not an integer is
                        // logged and does not count.
                        if(l_duplicatedPP) 
                        {
                            System.out.println("This PP stops because a same PP is already running");
                            System.exit(0);
                        }

                 		// jps prints the pid as the first token, and Integer.parseInt throws for
                 		// anything that is not a plain integer.
                 		int num = Integer.parseInt(arr[0]);
                        l_pid = String.valueOf(num);
                 		
                 		l_duplicatedPP = true;
                    }
                	catch (Exception e)
                	{
                	    Trace.writeLog("SunProcessInfo", "getProcessID", StringHandler.getStackTrace(e), (short) 10);
                	}
                }
                else if( ( (l_line.indexOf("FID="+p_frameworkID+" ") != -1 ) && (l_startMemberID == -1) ) && (l_line.endsWith("MID=" + p_memberID) ) )
                {
                    String[] arr = null;
                    l_line = l_line.trim();
                    arr = l_line.split(DELIMETER);
                        
                    try
                    {
                        if(l_duplicatedPP) 
                        {
                            System.out.println("This PP stops because a same PP is already running");
                            System.exit(0);
                        }
 
                        // With ids F1 and M2, the line "4120 Main FID=F1 MID=M2" reaches this
                        // branch because it ends with MID=M2, and it yields 4120.
                        int num = Integer.parseInt(arr[0]);
                        l_pid = String.valueOf(num);
                        
                        l_duplicatedPP = true;
                    }
                    catch (Exception e)
                    {
                        Trace.writeLog("SunProcessInfo", "getProcessID", StringHandler.getStackTrace(e), (short) 10);
                    }
                }
                
            }    
        }
        catch (Exception e)
        {
        	// Failures to run or read jps are logged with only the exception message, and
        	// "NOTHING" is returned.
        	Trace.writeLog("SunProcessInfo", "getProcessID", e.getMessage(), (short) 10);
        }
        finally
        {
	        // Releases the jps process streams and the process whether or not scanning finished.
	        if (l_proc != null)
	        {
	            if (l_reader != null)
	            {
	                try
	                {
	                    l_reader.close();
	                }
	                catch (Exception err)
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
	                catch (Exception err)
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
	                catch (Exception err)
	                {
	                }
	            }
	            try
	            {
		            l_proc.destroy();
	            }
	            catch (Exception err)
	            {
	            }
	        }
        }
        
        return l_pid;
    }
}
