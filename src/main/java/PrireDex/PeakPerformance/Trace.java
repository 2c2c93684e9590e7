/*
 * Static trace writer for the framework's default logger. init reads the debug flag and the
 * default logger name, then fetches that logger's settings. Until init runs, logName is null, so
 * writes reach only standard output, and only in debug mode. Each write passes a message to the
 * logger only when the logger's configured mode is at least the message's mode.
 */
package PrireDex.PeakPerformance;

import PrireDex.PeakPerformance.Framework.Config.PeakPerformanceConfig;
import PrireDex.PeakPerformance.Logger.Logger;
import PrireDex.PeakPerformance.Utility.DateHandler;
import PrireDex.PeakPerformance.Utility.Logger.LogExecuter;

public class Trace {
	private static String logName = null;
	private static boolean isDebug = false;
	private static LogExecuter.LogWriter defaultLoggerInfo = null;

	public static synchronized void init() {
		isDebug = PeakPerformanceConfig.getInstance().getDebugMode();
		logName = PeakPerformanceConfig.getInstance().getDefaultLoggerName();
		defaultLoggerInfo = LogExecuter.getInstance().getLoggerInfo(logName);
	}

	public static LogExecuter.LogWriter getDefaultLoggerInfo() {
		return defaultLoggerInfo;
	}

	public static void writeLog(String p_sourceName, String p_functionName, String p_logMessage, short p_logMode) {
		if (isDebug)
			System.out.println(p_sourceName + "." + p_functionName + ":" + p_logMessage);
		// For example, a logger with mode 20 writes messages of mode 10 or 20 and drops mode 40.
		// After init sets a non-null logName, defaultLoggerInfo must be non-null or this check
		// throws.
		if (logName != null && defaultLoggerInfo.getMode() >= p_logMode)
			Logger.write(logName, p_sourceName, p_functionName, p_logMessage, p_logMode);
	}

	public static void writeLogConsole(String p_sourceName, String p_functionName, String p_logMessage, short p_logMode) {
		// Unlike writeLog, this prints the console line regardless of debug mode, with a timestamp
		// and tab-separated fields.
		System.out.println(DateHandler.getDateTimeString() + "\t" + p_sourceName + "\t" + p_functionName + "\t" + p_logMessage);
		if (logName != null && defaultLoggerInfo.getMode() >= p_logMode)
			Logger.write(logName, p_sourceName, p_functionName, p_logMessage, p_logMode);
	}

	public static void writeLog(String p_frameworkID, String p_msgParentID, String p_messageTID, String p_appName, String p_equipmentID, String p_loggerType,
			String p_className, String p_methodName, short p_logMode, String p_message) {
		if (isDebug)
			System.out.println(p_frameworkID + "\t" + p_msgParentID + "\t" + p_messageTID + "\t" + p_appName + "\t" + p_equipmentID + "\t" + p_loggerType
					+ "\t" + p_className + "\t" + p_methodName + "\t" + p_message);
		// Applies the same mode filter, but passes the structured fields to the logger separately
		// rather than joined into one message.
		if (logName != null && defaultLoggerInfo.getMode() >= p_logMode)
			Logger.write(logName, p_frameworkID, p_msgParentID, p_messageTID, p_appName, p_equipmentID, p_loggerType, p_className, p_methodName, p_logMode,
					p_message);
	}
}
