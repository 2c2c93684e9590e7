/*
 * Base class for workflows run by an AbstractSubApplication: subclasses implement the callbacks,
 * and the base gives them their host application, database handles taken from it, and logging that
 * stays silent until setLoggerName is called.
 */
package PrireDex.PeakPerformance.Application;

import PrireDex.PeakPerformance.API.UserMessage;
import PrireDex.PeakPerformance.DAS2.DBHandler.DAS2;
import PrireDex.PeakPerformance.Logger.Logger;
import PrireDex.PeakPerformance.Utility.StringHandler;

public abstract class AbstractSubWorkflow {
    public static final char delAppName = '\u007F';
    private String loggerName = null;

    private AbstractSubApplication application = null;

    abstract public void onStarted();

    abstract public void onUserCommand(UserMessage p_message);

    abstract public void onStopped();

    public AbstractSubWorkflow() {
    }

    public void setLoggerName(String p_loggerName) {
        this.loggerName = p_loggerName;
    }

    public void setApplication(AbstractSubApplication p_application) {
        try {
            this.application = p_application;
        } catch (Exception e) {
        }
    }

    public final AbstractSubApplication getApplication() {
        return this.application;
    }

    /**
     * Logs the stack trace at mode 10 and returns null when the application cannot create a DAS2,
     * whereas getDAS2 below lets the exception through.
     */
    public final DAS2 getDAS() {
        DAS2 l_das = null;
        try {
            l_das = application.getDAS2();
        } catch (Exception e) {
            writeLog("AbstractSubWorkflow", "getDAS", StringHandler.getStackTrace(e), (short) 10);
        }
        return l_das;
    }

    public final DAS2 getDAS2() throws Exception {
        return application.getDAS2();
    }

    protected final void writeLog(String p_sourceName, String functionName, String message, short mode) {
        if (loggerName != null) {
            // Tags each entry with the MID system property and passes empty strings for the fields
            // in between.
            Logger.write(loggerName, System.getProperty("MID"), "", "", "", "", "", p_sourceName, functionName, mode, message);
        }
    }
}
