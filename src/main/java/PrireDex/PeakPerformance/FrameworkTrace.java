/*
 * Process-wide trace writer for framework messages tagged with a key, such as a message sequence
 * id. getInstance creates it lazily and runs init once, which reads the debug flag and picks a
 * logger: the FrameworkTrace logger configuration if present, else the default logger. Each write
 * echoes to standard output in debug mode and goes to the logger only when a logger configuration
 * was found.
 */
package PrireDex.PeakPerformance;

import PrireDex.PeakPerformance.Framework.Config.LoggerConfig;
import PrireDex.PeakPerformance.Framework.Config.PeakPerformanceConfig;
import PrireDex.PeakPerformance.Logger.Logger;

import java.util.Arrays;

public class FrameworkTrace {
    private static Object lockObj = new Object();
    private static FrameworkTrace FrameworkTrace = null;

    private String logName = "FrameworkTrace";
    private boolean isExist = false;
    private boolean isDebug = false;

    public static FrameworkTrace getInstance() {
        if(FrameworkTrace == null) {
            synchronized(lockObj) {
                try {
                    if(FrameworkTrace == null) {
                        FrameworkTrace = new FrameworkTrace();
                        // The instance is published before init runs, so if init throws, the
                        // exception is swallowed and later calls get this instance with isExist
                        // still false, meaning nothing reaches the logger.
                        FrameworkTrace.init();
                    }
                } catch(Exception ex) {}
            }
        }
        return FrameworkTrace;
    }

    public void init() {
        isDebug = PeakPerformanceConfig.getInstance().getDebugMode();
        LoggerConfig logConfig = PeakPerformanceConfig.getInstance().getLoggerConfig("FrameworkTrace");
        String defaultLoggerName = PeakPerformanceConfig.getInstance().getDefaultLoggerName();
        // Falls back to the default logger only when no FrameworkTrace entry exists and the
        // default name is not empty; logName then switches to that default name.
        if(logConfig == null && !"".equals(defaultLoggerName)) {
            logConfig = PeakPerformanceConfig.getInstance().getLoggerConfig(defaultLoggerName);
            logName = defaultLoggerName;
        }
        if(logConfig != null) {
            isExist = true;
        }
    }

    public void writeLog(String p_sourceName, String p_functionName, String p_key, String p_message, short p_mode) {
        if(isDebug) {
            System.out.println(p_sourceName+"."+p_functionName+": ["+p_key+"] " + p_message);
        }
        if(isExist && logName!= null) {
            // Key and message are joined with a tab between them, so the key stays a separate
            // field in the log line.
            Logger.write(logName, p_sourceName, p_functionName, p_key+"\t"+p_message, p_mode);
        }
    }

    public void writeLog(String p_sourceName, String p_functionName, String p_key, Exception p_exception) {
        if(isDebug) {
            System.out.println(p_sourceName+"."+p_functionName+": ["+p_key+"] " + Arrays.toString(p_exception.getStackTrace()));
        }
        if(isExist && logName!= null) {
            // The exception variant logs only the stack frames, as an array string, at a fixed
            // mode of 10.
            Logger.write(logName, p_sourceName, p_functionName, p_key+"\t"+Arrays.toString(p_exception.getStackTrace()), (short) 10);
        }
    }
}
