/*
 * Base class for workflows hosted by an AbstractPeakPerformanceApplication. Subclasses implement
 * the start, user-command and stop callbacks, and the base supplies status reporting, logging and
 * database access through the owning application. The two status updaters run only while the
 * application is active. Each one resolves the monitoring DAS name once and caches it in a field
 * both share, opens a fresh DAS2 against it, and binds a list of values with a parallel list of
 * type codes. It then executes the query supplied by QueryManager and closes the DAS2 in a finally
 * block. setApplication and setLoggerName should be called first, since status updates and
 * database access go through the application and logging stays silent until a logger name is set.
 */
package PrireDex.PeakPerformance.Application;

import PrireDex.PeakPerformance.API.UserMessage;
import PrireDex.PeakPerformance.DAS2.DBHandler.DAS2;
import PrireDex.PeakPerformance.DatabaseSupport.QueryManager;
import PrireDex.PeakPerformance.Framework.Config.PeakPerformanceConfig;
import PrireDex.PeakPerformance.Framework.Config.SystemConfig;
import PrireDex.PeakPerformance.Framework.ISystemManager;
import PrireDex.PeakPerformance.Logger.Logger;
import PrireDex.PeakPerformance.Utility.Logger.LogExecuter;
import PrireDex.PeakPerformance.Utility.StringHandler;
import PrireDex.PeakPerformance.Utility.Xml.XmlReader;

import java.io.Serializable;
import java.util.ArrayList;

import org.w3c.dom.Node;

public abstract class AbstractPeakPerformanceWorkflow {
    /**
     * Public constant for callers; nothing in this class reads it.
     */
    public static final char delAppName = '\u007F';
    private String loggerName = null;
    private AbstractPeakPerformanceApplication application = null;
    /**
     * Filled on the first status update by getMonitoringDasName and reused by both updaters
     * afterwards; null means it is not yet resolved.
     */
    private String monitoringDasName = null;
    /**
     * Defaults to a single space rather than null, so getDeployedTime returns non-null unless a
     * caller sets null.
     */
    private String deployedTime = " ";
    private boolean compress = false;

    abstract public void onStarted();

    abstract public void onUserCommand(UserMessage p_message);

    abstract public void onStopped();
    private LogExecuter.LogWriter loggerInfo = null;

    public AbstractPeakPerformanceWorkflow() {
    }

    public void setLoggerName(String p_loggerName) {
        this.loggerName = p_loggerName;
        // Looks up the writer for the new name; writeLog uses loggerName directly, so the two stay
        // in step only through this setter.
        this.loggerInfo = LogExecuter.getInstance().getLoggerInfo(this.loggerName);
    }

    /**
     * Does nothing when the application is inactive; any exception, including one from a missing
     * application, is logged at mode 10 rather than thrown.
     */
    public void updateWFStatus(String command, String eqpid) {
        DAS2 l_das = null;
        String l_job = "UPDATE_WCM_STATUS";
        String l_query = QueryManager.getInstance().getUpdateWCMStatus();
        try {
            if (getApplication().getActive()) {
                // The first call of either updater fills the shared cache, and later calls skip
                // the lookup.
                if (monitoringDasName == null) {
                    getMonitoringDasName();
                }
                ArrayList l_column = new ArrayList();
                ArrayList l_type = new ArrayList();
                l_das = new DAS2(monitoringDasName);
                // Six bound values in query order: the literal GOOD, the number 2, the command,
                // the FID system property (null if unset), the character Y, then the equipment id.
                l_column.add("GOOD");
                l_column.add(Integer.valueOf(2));
                l_column.add(command);
                l_column.add(System.getProperty("FID"));
                l_column.add(Character.valueOf('Y'));
                l_column.add(eqpid);

                // One type code per value in the same positions; the single 2 lines up with the
                // Integer value in second place.
                l_type.add(Integer.valueOf(12));
                l_type.add(Integer.valueOf(2));
                l_type.add(Integer.valueOf(12));
                l_type.add(Integer.valueOf(12));
                l_type.add(Integer.valueOf(12));
                l_type.add(Integer.valueOf(12));
                l_das.execute(l_job, l_query, l_column, l_type);
            }

        } catch (Exception e) {
            writeLog("AbstractPeakPerformance", "updateWFStatus", StringHandler.getStackTrace(e), (short) 10);
        } finally {
            // l_das stays null when the application is inactive or DAS2 construction failed, so
            // only an opened handle is closed.
            if (l_das != null) {
                l_das.close();
            }
        }

    }

    /**
     * Same pattern as updateWFStatus, but with fifteen bound values in two groups that the group
     * query consumes in order.
     */
    public void updateWFStatusGroup(String p_command, String p_eqpid, String p_workerType) {
        DAS2 l_das = null;
        String l_job = "UPDATE_WCM_STATUS_GROUP";
        String l_query = QueryManager.getInstance().getUpdateWCMStatusGroup();
        try {
            if (getApplication().getActive()) {
                if (monitoringDasName == null) {
                    getMonitoringDasName();
                }
                ArrayList l_column = new ArrayList();
                ArrayList l_type = new ArrayList();
                l_das = new DAS2(monitoringDasName);
                // First group of eight: N, GOOD, GOOD, DOWN, the FID property, the worker type
                // always mapped from MODEL (MW) whatever p_workerType is, the command wrapped as
                // %;command;% (RUN becomes %;RUN;%), and the equipment id.
                l_column.add("N");
                l_column.add("GOOD");
                l_column.add("GOOD");
                l_column.add("DOWN");
                l_column.add(System.getProperty("FID"));
                l_column.add(getWorkerTypeString("MODEL"));
                l_column.add("%;" + p_command + ";%");
                l_column.add(p_eqpid);

                // The second group of seven matches the updateWFStatus values, with the mapped
                // p_workerType inserted before the Y, which is a String here rather than a
                // Character.
                l_column.add("GOOD");
                l_column.add(Integer.valueOf(2));
                l_column.add(p_command);
                l_column.add(System.getProperty("FID"));
                l_column.add(getWorkerTypeString(p_workerType));
                l_column.add("Y");
                l_column.add(p_eqpid);

                // Fifteen codes; the tenth is 2, matching the Integer in the second slot of the
                // second group (8 + 2).
                l_type.add(Integer.valueOf(12));
                l_type.add(Integer.valueOf(12));
                l_type.add(Integer.valueOf(12));
                l_type.add(Integer.valueOf(12));
                l_type.add(Integer.valueOf(12));
                l_type.add(Integer.valueOf(12));
                l_type.add(Integer.valueOf(12));
                l_type.add(Integer.valueOf(12));
                l_type.add(Integer.valueOf(12));
                l_type.add(Integer.valueOf(2));
                l_type.add(Integer.valueOf(12));
                l_type.add(Integer.valueOf(12));
                l_type.add(Integer.valueOf(12));
                l_type.add(Integer.valueOf(12));
                l_type.add(Integer.valueOf(12));

                l_das.execute(l_job, l_query, l_column, l_type);
            }

        } catch (Exception e) {
            writeLog("AbstractPeakPerformance", "updateWFStatus", StringHandler.getStackTrace(e), (short) 10);
        } finally {
            if (l_das != null) {
                l_das.close();
            }
        }
    }

    /**
     * UNIT frameworks read the das attribute of the /config node in the clustering configuration
     * XML, and any other type reads property SYSTEM.CLUSTER.DAS. A failure is logged, and a name
     * still null falls back to the application's own DAS name, which needs setApplication to have
     * run.
     */
    private void getMonitoringDasName() {
        try {
            PeakPerformanceConfig ppConfig = PeakPerformanceConfig.getInstance();
            ISystemManager.FRAMEWORK_TYPE l_frameworkType = PeakPerformanceConfig.getInstance().getFrameworkType();

            if (l_frameworkType == ISystemManager.FRAMEWORK_TYPE.UNIT) {
                SystemConfig sysConfig = ppConfig.getSystemConfig();
                XmlReader configReader = new XmlReader(sysConfig.getClusteringConfig());
                Node configNode = configReader.getNode("/config");
                monitoringDasName = configReader.getAttribute(configNode, "das");
            } else {
                monitoringDasName = ppConfig.getProperty("SYSTEM.CLUSTER.DAS");
            }
        } catch (Exception e) {
            writeLog("AbstractPeakPerformanceWorkflow", "updateWFStatus", StringHandler.getStackTrace(e), (short) 10);
        }
        if (monitoringDasName == null) {
            monitoringDasName = this.application.getDASName();
        }
    }

    /**
     * Maps the constant names of IPeakPerformanceWorker.WorkerType to two-letter codes; null or
     * any other text, such as lower-case general, yields NO.
     */
    private String getWorkerTypeString(String p_workerType) {
        String l_result = null;
        if ("MODEL_GROUP".equals(p_workerType)) {
            l_result = "MG";
        } else if ("MODEL".equals(p_workerType)) {
            l_result = "MW";
        } else if ("GENERAL".equals(p_workerType)) {
            l_result = "GW";
        } else {
            l_result = "NO";
        }

        return l_result;

    }

    public void setApplication(AbstractPeakPerformanceApplication p_application) {
        try {
            this.application = p_application;
        } catch (Exception e) {
        }
    }

    public AbstractPeakPerformanceApplication getApplication() {
        return this.application;
    }

    /**
     * Writes nothing until setLoggerName has supplied a name.
     */
    protected final void writeLog(String p_sourceName, String functionName, String message, short mode) {
        if (loggerName != null) {
            Logger.write(loggerName, p_sourceName, functionName, message, mode);
        }
    }

    public DAS2 getDAS() {
        return getDAS2();
    }

    public DAS2 getDAS2() {
        // Delegates to the application, so it throws NullPointerException if no application has
        // been set.
        return getApplication().getDAS2();
    }

    /**
     * Hook with an empty default for subclasses to override.
     */
    public void onRequestSync() {
    }

    public String getDeployedTime() {
        return this.deployedTime;
    }

    public void setDeployedTime(String p_deployedTime) {
        this.deployedTime = p_deployedTime;
    }

    /**
     * @return Workflow 버전
     */
    public String getWorkflowVersion() {
        // Uses hashCode, which is the identity hash unless a subclass overrides it, so a newly
        // loaded workflow instance usually reports a different value.
        return String.valueOf(this.hashCode());
    }

    public boolean isValid() {
        // Always valid by default; subclasses may override.
        return true;
    }

    public boolean isCompress() {
        return this.compress;
    }

    public void setCompress(boolean p_compress) {
        this.compress = p_compress;
    }

    public Serializable onRequestDataSync() {
        // The default supplies no sync data; subclasses override it to return a Serializable
        // value.
        return null;
    }
    public LogExecuter.LogWriter getLoggerInfo(){
        return loggerInfo;
    }
}
