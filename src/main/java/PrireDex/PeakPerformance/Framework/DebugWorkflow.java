/*
 * Runs the framework in debug mode, driven by a message file. start loads the DEBUG configuration,
 * initializes the debug workflow manager, registers DEBUG as the framework type and launches a
 * watcher thread. The watcher polls TraceMessage.txt in the DEBUGPATH directory once a second.
 * Whenever the file's modification time rises, it reads the file as one raw message and parses it
 * into a model queue item. It dispatches the item only when the item's application name matches
 * the APPNAME system property. The watcher loops for the life of the process unless an error
 * escapes the inner handling.
 */
package PrireDex.PeakPerformance.Framework;

import PrireDex.PeakPerformance.API.AbstractObjectMessage;
import PrireDex.PeakPerformance.API.DefaultObjectMessage;
import PrireDex.PeakPerformance.Connectivity.AbstractQueueItem;
import PrireDex.PeakPerformance.Framework.Application.ModelQueueItem;
import PrireDex.PeakPerformance.Framework.Config.PeakPerformanceConfig;
import PrireDex.PeakPerformance.Utility.Logger.LogExecuter;
import PrireDex.PeakPerformance.Utility.StringHandler;
import PrireDex.PeakPerformance.Utility.Thread.ThreadStart;

import java.io.File;
import java.io.FileInputStream;

public class DebugWorkflow implements IFrameworkService {

    private Thread messageFileWatcher = null;
    private DebugWorkflowManager debugWorkflowManager = null;

    public static void main(String[] p_args) {
        new DebugWorkflow().start();
    }

    public void start() {

        PeakPerformanceConfig config = PeakPerformanceConfig.getInstance();
        // The configuration must load first, because the manager's initialize reads its logger,
        // debug and other settings from PeakPerformanceConfig.
        config.initialize(ISystemManager.FRAMEWORK_TYPE.DEBUG);
        
        debugWorkflowManager = DebugWorkflowManager.getInstance();
        debugWorkflowManager.initialize();

        // Set after the manager is initialized. From here on, FrameworkManager.getInstance returns
        // the debug manager.
        FrameworkManager.setFrameworkType(ISystemManager.FRAMEWORK_TYPE.DEBUG);

        messageFileWatcher = new Thread(new ThreadStart(this, "TCheckMessageFileUpdated"));

        messageFileWatcher.setName("DebugWorkflow : TCheckMessageFileUpdated");

        messageFileWatcher.start();

    }

    // Polls the debug message file once a second and dispatches it whenever it changes
    public void TCheckMessageFileUpdated()
    {

        File l_file = null;
        FileInputStream l_fileStream = null;

        // Starting at Long.MIN_VALUE makes any existing file count as updated on the first pass.
        long lastUpdatedTimeOfMessageFile = Long.MIN_VALUE;

       
        LogExecuter.getInstance().write(LogExecuter.getInstance().getDefaultLoggerName(), "MessageFileWatcher started..",
		            (short) 10);

        
        try
        {

            // With DEBUGPATH unset, the null parent makes the file resolve as TraceMessage.txt
            // relative to the working directory.
            l_file = new File(System.getProperty("DEBUGPATH"), "TraceMessage.txt");
           
            while(true)
            {

               
                // Example: the file is first seen with time 1000, which is recorded. A later save
                // stamped 5000 is greater, so it fires again. A save that leaves the time at 1000
                // is not picked up.
                if(l_file.exists() && l_file.lastModified() > lastUpdatedTimeOfMessageFile)
                {
                	

                    try
                    {
                        

                    	LogExecuter.getInstance().write(LogExecuter.getInstance().getDefaultLoggerName(), "Take Message from file..",
    				            (short) 10);
                    	
                        // The time is recorded before parsing, so a malformed file is tried once
                        // and not every second until it changes again.
                        lastUpdatedTimeOfMessageFile = l_file.lastModified();

                        l_fileStream = new FileInputStream(l_file);
                        byte[] l_bytes = new byte[l_fileStream.available()];
                        l_fileStream.read(l_bytes);

                        String xml_Message = new String(l_bytes);
                        
                        AbstractObjectMessage l_objMsg = new DefaultObjectMessage();
                        l_objMsg.setRawData(xml_Message);
                        AbstractQueueItem l_queueItem = new ModelQueueItem(); 
                        
                        l_queueItem.setObjectMessage(l_objMsg);
                        
                        // Parsing fills in the application name and other fields from the raw data
                        // set on the message above.
                        l_queueItem.parse();
                        
                        String l_appName = l_queueItem.getApplicationName();
                        
                        // A null application name throws here and is logged by the catch below. If
                        // APPNAME is unset, equals returns false and the mismatch is logged.
                        if(l_appName.equals(System.getProperty("APPNAME"))){
                        
	                        debugWorkflowManager.getDebugWorkflowFramework().putMessage(l_queueItem);
	                
	                        LogExecuter.getInstance().write(LogExecuter.getInstance().getDefaultLoggerName(), "Message executed..",
	    				            (short) 10);
                        
                        } else {
                        	
                        	 LogExecuter.getInstance().write(LogExecuter.getInstance().getDefaultLoggerName(), "Message targeted wrong application "+l_appName+". Running application is "+System.getProperty("APPNAME")+".",
     				            (short) 10);
                        	
                        }
                    }


                    catch (Exception e) {

                    	LogExecuter.getInstance().write(LogExecuter.getInstance().getDefaultLoggerName(), StringHandler.getStackTrace(e),
    				            (short) 10);

                    }

                    finally
                    {
                        // Runs on both success and failure so the stream is closed each round.
                        // Errors from close are discarded.
                        if(l_fileStream != null)
                        {
                            try
                            {
                                l_fileStream.close();
                            }
                            catch(Exception ex)
                            {

                            }

                            l_fileStream = null;
                        }
                    }

                }

                try {
                    // One-second poll interval. An interrupt is only logged, and the loop keeps
                    // polling.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                	
                	LogExecuter.getInstance().write(LogExecuter.getInstance().getDefaultLoggerName(), StringHandler.getStackTrace(e),
				            (short) 10);

                }
            }
        }
        catch(Exception e)
        {
        	// Reached only by errors outside the per-message handling, and the watcher thread then
        	// ends.
        	LogExecuter.getInstance().write(LogExecuter.getInstance().getDefaultLoggerName(), StringHandler.getStackTrace(e),
		            (short) 10);

        }

    }

}
