/*
 * Hosts one dynamically loaded sub-workflow for a service and model pair. init derives the
 * workflow class name, picks the class loader, asks the subclass for the library file name and
 * runs the initialize hook. It then loads the workflow through RuntimeLibraryManager, trying the
 * preferred location first and the other one second. A revoke flag set from outside makes execute
 * reload the workflow before and after the subclass's execute(int, Node) runs; the new instance
 * replaces the old only when one loads. DAS2 handles are created per call from the name given to
 * setDAS.
 */
package PrireDex.PeakPerformance.Application;

import PrireDex.PeakPerformance.ClassLoader.RuntimeLibraryManager;
import PrireDex.PeakPerformance.DAS2.DBHandler.DAS2;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.Collections.TimedObject;
import PrireDex.PeakPerformance.Utility.StringHandler;

import org.w3c.dom.Node;

public abstract class AbstractSubApplication extends TimedObject {

    /**
     * Written only through the protected setBusy, so only subclasses change it.
     */
    private boolean isBusy = false;
    /**
     * Monitor that setRevoke holds while writing isRevoke.
     */
    private Object lockObject = new Object();
    private boolean isRevoke = false;
    private AbstractSubWorkflow workflow = null;
    private final String serviceName;
    private final String modelName;
    private String workflowClassName = "";
    private String fileName = "";
    /**
     * 0 or 1 selects where RuntimeLibraryManager looks first; on retry, any other value falls back
     * to 1.
     */
    private short locationPriority = 1;
    /**
     * Stays null when this class came from the system class loader, and is then passed as null to
     * the library manager.
     */
    private ClassLoader classLoader = null;

    abstract protected String getFileName(String p_name);

    private String dasName = "";

    protected AbstractSubApplication(String p_serviceName, String p_modelName) {
        this.serviceName = p_serviceName;
        this.modelName = p_modelName;
    }

    public final String getName() {
        return this.serviceName;
    }

    public final String getModelName() {
        return this.modelName;
    }

    public final void setDAS(String p_dasName) {
        this.dasName = p_dasName;
    }

    public final DAS2 getDAS2() throws Exception {
        // Builds a new DAS2 on every call from the name given to setDAS, which is empty by
        // default; the caller owns the handle.
        DAS2 l_das2 = new DAS2(this.dasName);
        return l_das2;
    }

    public final void onStarted() {
        if (workflow != null) {
            workflow.onStarted();
        }
    }

    public final void setRevoke(boolean p_revoke) {
        synchronized (this.lockObject) {
            this.isRevoke = p_revoke;
        }
    }

    public final boolean getRevoke() {
        return this.isRevoke;
    }

    protected final void setBusy(boolean p_busy) {
        this.isBusy = p_busy;
    }

    public final boolean getBusy() {
        return this.isBusy;
    }

    RuntimeLibraryManager mgr = null;

    public final void init(short p_locationPriority) {
        try {

            locationPriority = p_locationPriority;
            mgr = RuntimeLibraryManager.getInstance("");
            // For service Svc and model M1, this yields Svc.M1Svc.
            workflowClassName = serviceName + "." + modelName + serviceName;
            ClassLoader l_classLoader = this.getClass().getClassLoader();

            if (l_classLoader == ClassLoader.getSystemClassLoader()) {
            } else {
                classLoader = l_classLoader;
            }

            // The subclass maps the derived class name to the library file name, which is used for
            // both loading and refreshing.
            fileName = getFileName(workflowClassName);
            // The subclass hook runs before loadWorkflow, so its work is done before the
            // workflow's onStarted is called.
            initialize();
            loadWorkflow();

        } catch (Exception e) {
        }
    }

    protected void initialize() {
    }


    @SuppressWarnings("UnusedAssignment")
    private void loadWorkflow() {
        try {
            Object obj = null;
            obj = mgr.getInstance(workflowClassName, fileName, classLoader, locationPriority);

            // Retry order: priority 0 falls back to 1, priority 1 to 0, and any other value to 1.
            if (obj == null) /* not found at the preferred location: try the other one */ {
                switch (locationPriority) {
                    case 0:
                        obj = mgr.getInstance(workflowClassName, fileName, classLoader, (short) 1);
                        break;
                    case 1:
                        obj = mgr.getInstance(workflowClassName, fileName, classLoader, (short) 0);
                        break;
                    default:
                        obj = mgr.getInstance(workflowClassName, fileName, classLoader, (short) 1);
                        break;
                }
            }

            // The loaded object must be an AbstractSubWorkflow, or the cast throws and the error
            // is logged. On success the workflow is started at once, so init already calls its
            // onStarted one time.
            if (obj != null) {
                workflow = (AbstractSubWorkflow) obj;
                workflow.setApplication(this);
                workflow.onStarted();
            }
        } catch (Exception e) {
            Trace.writeLog("AbstractSubApplication", "loadWorkflow", workflowClassName + "," + fileName + "\n" + StringHandler.getStackTrace(e), (short) 10);
        }
    }

    /**
     * Clears the flag first, then refreshes and loads the library at location 1 whatever
     * locationPriority was. The old workflow is stopped and replaced only when a new instance
     * comes back; otherwise it stays in use.
     */
    public void revokeWorkflow() {
        try {
            isRevoke = false;
            mgr.refreshLibrary(workflowClassName, fileName, classLoader, (short) 1);
            Object obj = mgr.getInstance(workflowClassName, fileName, classLoader, (short) 1);

            if (obj != null) {
                if (this.workflow != null) {
                    this.workflow.onStopped();
                }
                this.workflow = (AbstractSubWorkflow) obj;
                this.workflow.setApplication(this);
                this.workflow.onStarted();
            }

        } catch (Exception e) {
            Trace.writeLog("AbstractSubApplication", "revokeWorkflow", workflowClassName + "," + fileName + "\n" + StringHandler.getStackTrace(e), (short) 10);
        }
    }

    @SuppressWarnings("SpellCheckingInspection")
    public final String execute(String p_message) {
        String l_result = null;

        if (getRevoke()) {
            revokeWorkflow();
        }

        // Delegates to the subclass with mode 1 and no node.
        l_result = execute(1, null);

        if (getRevoke()) {
            revokeWorkflow();
        }

        return l_result;
    }

    abstract protected String execute(int p_mode, Node p_node);

    public AbstractSubWorkflow getWorkflow() {
        return workflow;
    }

    protected final void setWorkflow(AbstractSubWorkflow p_workflow) {
        // Null is ignored, so the current workflow is kept.
        if (p_workflow != null)
            this.workflow = p_workflow;
    }
}
