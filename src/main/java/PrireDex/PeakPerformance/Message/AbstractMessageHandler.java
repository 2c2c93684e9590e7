/*
 * Base handler that gives subclasses shared state and mostly empty default behaviour for the
 * message handler and message service interfaces. The application manager, name, logger name and
 * worker factory arrive through setters. getApplication and getCachedPoolSize dereference the
 * manager and the factory, so the matching setter must run before either is called. Both getStatus
 * overloads report the single appState string, which starts as STOPPED. The thread bounds begin at
 * 1 and 10 until setThreadCount normalises new values.
 */
package PrireDex.PeakPerformance.Message;

import PrireDex.PeakPerformance.Application.AbstractPeakPerformanceApplication;
import PrireDex.PeakPerformance.Application.IApplicationManager;
import PrireDex.PeakPerformance.Connectivity.AbstractQueueItem;
import PrireDex.PeakPerformance.ContextService.IMessageService;
import PrireDex.PeakPerformance.Exception.PeakPerformanceException;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.Thread.IWorkerFactory;

import java.util.HashMap;

public abstract class AbstractMessageHandler implements IMessageHandler, IMessageService
{
    /**
     * These are the values appState is meant to take. This class only ever assigns STOPPED, so
     * moving between states is left to subclasses.
     */
    public static final String       STOPPED          = "STOPPED";
    public static final String       STOPPING         = "STOPPING";
    public static final String       STARTING         = "STARTING";
    public static final String       STARTED          = "STARTED";
    
    private IApplicationManager      appManager       = null;
    /**
     * Only stop() sets this flag, and nothing in this class clears it again.
     */
    private boolean                  isStopped        = false;
    private String                   loggerName       = null;
    private String                   applicationName;

    protected boolean                isCheckReply     = true;

    protected String                 appState         = STOPPED;

    /**
     * These fields are package-private, so classes in this package can read the bounds directly as
     * well as through the getters.
     */
    int                              threadMinCount   = 1;
    int                              threadMaxCount   = 10;

    private IWorkerFactory           workerFactory;

    protected final void writeLog(String p_sourceName, String functionName, String message, short mode)
    {
        Trace.writeLog(p_sourceName, functionName, message, mode);
    }

    @Override
    public void setApplicationManager(IApplicationManager p_appManager)
    {
        appManager = p_appManager;
    }

    @Override
    public String getStatus()
    {
        return appState;
    }

    /**
     * The unique name is ignored, and the result is the same as getStatus().
     */
    @Override
    public String getStatus(String p_uniqueName)
    {
        return appState;
    }

    @Override
    public void setThreadCount(int p_min, int p_max)
    {
        // Only negative minimums are replaced, so a minimum of 0 is kept. Examples: (-5, 3) gives
        // min 1 and max 3; (5, 2) gives min 5 and max 5; (0, -1) gives min 0 and max
        // Integer.MAX_VALUE.
        if (p_min < 0)
        {
            threadMinCount = 1;
        }
        else
        {
            threadMinCount = p_min;
        }

        // -1 means no upper limit
        if (p_max == -1)
        {
            threadMaxCount = Integer.MAX_VALUE;
        }
        else if (threadMinCount > p_max)
        {
            threadMaxCount = threadMinCount;
        }
        else
        {
            threadMaxCount = p_max;
        }
    }

    @Override
    public int getThreadMinCount()
    {
        return threadMinCount;
    }

    @Override
    public int getThreadMaxCount()
    {
        return threadMaxCount;
    }

    /**
     * The named variant does nothing and leaves isStopped unchanged; only stop() sets it.
     */
    @Override
    public void stop(String p_name)
    {

    }
    
    @Override
    public void stop()
    {
        isStopped = true;
    }

    @Override
    public boolean isStopped()
    {
        return isStopped;
    }

    @Override
    public AbstractPeakPerformanceApplication getApplication(String p_modelName)
    {
        // This throws NullPointerException if setApplicationManager has not been called.
        return appManager.getApplication(p_modelName);
    }

    protected IApplicationManager getApplicationManager()
    {
        return appManager;
    }
    
    public String getApplicationName()
    {
        return applicationName;
    }

    @Override
    public void setLoggerName(String p_logger)
    {
        this.loggerName = p_logger;
    }

    protected String getLoggerName()
    {
        return loggerName;
    }

    @Override
    public void start(String p_name)
    {
    }

    @Override
    public void doLastSync(String p_uniqueName)
    {
        
    }
    
    @Override
    public void refreshThread(String p_queueName) throws PeakPerformanceException
    {
        
    }
    
    @Override
    public void clearQueue(String p_queueName) throws PeakPerformanceException
    {
        
    }

    @Override
    public String getName()
    {
        // getName and getApplicationName return the same field, which is written only by setName.
        return applicationName;
    }

    @Override
    public void setName(String p_name)
    {
        applicationName = p_name;
    }
    
    protected IWorkerFactory getWorkerFactory()
    {
        return workerFactory;
    }
    
    @Override
    public void setWorkerFactory(IWorkerFactory p_factory)
    {
        workerFactory = p_factory;
        // The factory is switched to key mode as soon as it is stored. A null factory fails here
        // with NullPointerException.
        workerFactory.setUsingKey(true);
    }
    
    @Override
    public void notifyCompleted(AbstractQueueItem p_queueItem)
    {
        ;
    }

    @Override
    public void revokeWorkflow()
    {
        
    }

    @Override
    public int getCachedPoolSize()
    {
        return workerFactory.getCachedPoolSize();
    }

    @Override
    public String getCurrentThreadSize()
    {
        // A semicolon is appended to the thread size; for example, 4 becomes "4;".
        return String.valueOf(this.getThreadSize()) + ";";
    }

    @Override
    public HashMap<String, Object> getApplicationPerformance()
    {
        // The default has no performance data and returns null, so callers must handle null.
        return null;
    }

    @Override
    public void setSyncData(String p_uniqueId, String p_data)
    {
        ;
    }
}
