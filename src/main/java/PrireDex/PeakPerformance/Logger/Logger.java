/*
 * Static facade that hands log queue work to one shared LogExecuter, so all open queues and their
 * settings live in that executer and not in this class. The queue name is the key that ties open,
 * reopen, write and close together. Open and reopen each come in three overloads. One takes the
 * buffer count from configuration, one takes an explicit buffer count, and one also takes a
 * charset. The two write methods differ only in how many tab-separated fields they build before
 * forwarding.
 */
package PrireDex.PeakPerformance.Logger;

import PrireDex.PeakPerformance.Framework.Config.PeakPerformanceConfig;
import PrireDex.PeakPerformance.Utility.DateHandler;
import PrireDex.PeakPerformance.Utility.Logger.LogExecuter;

import java.nio.charset.Charset;

public class Logger
{

    /**
     * Fetched once when the class loads; every method below delegates to this same instance.
     */
    private static LogExecuter executer             = LogExecuter.getInstance();

    /**
     * Nothing in this class assigns it, so the config-driven open and reopen overloads always pass
     * -1 as their explicit buffer count.
     */
    private static int         defaultLogBufferCount = -1;

    public static void open(String p_queueName, String p_dirName, short p_mode,
            short p_fileMode, long p_fileSize, int p_msgLength, int p_maintenanceDay, short p_startMode, boolean p_exclusive)
    {
        // The configured default buffer count is set on the executer first, and -1 is passed as
        // the per-queue count.
        executer.setDefaultLogBufferCount(PeakPerformanceConfig.getInstance().getDefaultLogBufferCount());
        executer.open(p_queueName, p_dirName, p_mode, p_fileMode, p_fileSize,
                p_msgLength, p_maintenanceDay, p_startMode, p_exclusive, defaultLogBufferCount);
    }
    
    public static void reopen(String p_queueName, String p_dirName, short p_mode,
            short p_fileMode, long p_fileSize, int p_msgLength, int p_maintenanceDay, short p_startMode, boolean p_exclusive)
    {
        executer.setDefaultLogBufferCount(PeakPerformanceConfig.getInstance().getDefaultLogBufferCount());
        executer.reopen(p_queueName, p_dirName, p_mode, p_fileMode, p_fileSize,
                p_msgLength, p_maintenanceDay, p_startMode, p_exclusive, defaultLogBufferCount);
    }

    /**
     * The caller supplies the buffer count here, and the executer's default is left untouched.
     */
    public static void open(String p_queueName, String p_dirName, short p_mode,
            short p_fileMode, long p_fileSize, int p_msgLength, int p_maintenanceDay, short p_startMode, boolean p_exclusive, int p_logBufferCount)
    {
        executer.open(p_queueName, p_dirName, p_mode, p_fileMode, p_fileSize,
                p_msgLength, p_maintenanceDay, p_startMode, p_exclusive, p_logBufferCount);
    }
    
    public static void reopen(String p_queueName, String p_dirName, short p_mode,
            short p_fileMode, long p_fileSize, int p_msgLength, int p_maintenanceDay, short p_startMode, boolean p_exclusive, int p_logBufferCount)
    {
        executer.reopen(p_queueName, p_dirName, p_mode, p_fileMode, p_fileSize,
                p_msgLength, p_maintenanceDay, p_startMode, p_exclusive, p_logBufferCount);
    }

    /**
     * Same as the explicit-count overload, plus the charset used to encode the log file.
     */
    public static void open(String p_queueName, String p_dirName, short p_mode,
            short p_fileMode, long p_fileSize, int p_msgLength, int p_maintenanceDay, short p_startMode, boolean p_exclusive, int p_logBufferCount, Charset p_logEncoding)
    {
        executer.open(p_queueName, p_dirName, p_mode, p_fileMode, p_fileSize,
                p_msgLength, p_maintenanceDay, p_startMode, p_exclusive, p_logBufferCount, p_logEncoding);
    }
    
    public static void reopen(String p_queueName, String p_dirName, short p_mode,
            short p_fileMode, long p_fileSize, int p_msgLength, int p_maintenanceDay, short p_startMode, boolean p_exclusive, int p_logBufferCount, Charset p_logEncoding)
    {
        executer.reopen(p_queueName, p_dirName, p_mode, p_fileMode, p_fileSize,
                p_msgLength, p_maintenanceDay, p_startMode, p_exclusive, p_logBufferCount, p_logEncoding);
    }
    
    public static void write(String p_queueName, String p_sourceName,
            String p_functionName, String p_message, short p_mode)
    {
        String msg = null;

        // A null queue name drops the message without a call to the executer. For example, source
        // "Svc", function "run" and message "ok" become "Svc\trun\tok". Any null part is written
        // as the text "null" by string concatenation.
        if (p_queueName != null)
        {
            msg = p_sourceName + "\t" + p_functionName + "\t" + p_message;
            executer.write(p_queueName, msg, p_mode);
        }
    }

    /**
     * There is no null check on the log name. The nine fields are always joined with tabs in this
     * fixed order, and the message comes last.
     */
    public static void write(String p_logName, String p_frameworkID,
            String p_msgParentID, String p_messageTID, String p_appName,
            String p_equipmentID, String p_loggerType, String p_className,
            String p_methodName, short p_logMode, String p_message)
    {
        String l_msg = p_frameworkID + "\t" + p_msgParentID + "\t"
                + p_messageTID + "\t" + p_appName + "\t" + p_equipmentID + "\t"
                + p_loggerType + "\t" + p_className + "\t" + p_methodName + "\t"
                + p_message;

        executer.write(p_logName, l_msg, p_logMode);
    }

    public static void close(String p_queueName)
    {
        executer.close(p_queueName);
    }

    public static String getDateString()
    {
        // The formatting of the date string is left to DateHandler.
        return DateHandler.getDateTimeString();
    }
}
