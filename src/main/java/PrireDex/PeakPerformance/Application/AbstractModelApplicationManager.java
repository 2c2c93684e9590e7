/*
 * Pools applications in separate lists keyed by model name, creating, wiring and initializing an
 * instance when the requested model's list has none available. Returned instances are filed under
 * their own getModelName. revokeWorkflow treats its argument directly as a model name, flagging
 * that list's instances and then revoking them one at a time. createObjectPool must run first,
 * since the pool field starts null.
 */
package PrireDex.PeakPerformance.Application;

import PrireDex.PeakPerformance.Message.IMessageHandler;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.Collections.HashObjectPool;
import PrireDex.PeakPerformance.Utility.Collections.ListObjectPool;
import PrireDex.PeakPerformance.Utility.StringHandler;

import java.util.Iterator;

public abstract class AbstractModelApplicationManager extends AbstractApplicationManager
{
    private HashObjectPool objectPool = null;

    @Override
    public void createObjectPool()
    {
        this.objectPool = new HashObjectPool(this.getName());
    }

    @Override
    public AbstractPeakPerformanceApplication getApplication(String p_model, String p_uniqueName)
    {
        AbstractPeakPerformanceApplication application = null;
        Trace.writeLog("AbstractModelApplicationManager", "getApplication", "The model name of requested application for " + this.getName() + "  is " + p_model + ".", (short) 40);

        // Lookup is by p_model; a null result means a new instance is built below.
        application = (AbstractPeakPerformanceApplication)this.objectPool.getObject(p_model);

        if (application == null) {
            try {
                Trace.writeLog("AbstractModelApplicationManager", "getApplication", "Application for " + this.getName() + " is null, so it is required to create.", (short) 40);
                application = this.createApplication(p_model, "PRIREDEX");
                if (application != null) {
                	application.setLoggerName(this.getLoggerName());
                	application.setUniqueName(p_uniqueName);
                	application.setApplidationManager(this);
                	// initialize runs after the logger name, unique name and manager link are set;
                	// if it or createApplication throws, the exception is logged, nothing is
                	// pooled and null is returned.
                	application.initialize();
                	Trace.writeLog("AbstractModelApplicationManager", "getApplication", "Application  for " + this.getName() + "  is initialized. ", (short) 40);
                    // Stored under the requested p_model, while setApplication and
                    // removeApplication use the instance's getModelName().
                    this.objectPool.setObject(p_model, application, false);
				}
			} catch (Exception e) {
				Trace.writeLog("AbstractModelApplicationManager", "getApplication", "Application  for " + this.getName() + "  is not created !!!", (short) 40);
				application = null;
			}
        }

        return application;
    }

    @Override
    public void setApplication(AbstractPeakPerformanceApplication p_application)
    {
        if (p_application != null)
            this.objectPool.setObject(p_application.getModelName(), p_application, true);
    }

    @Override
    public int getCreatedApplicationPoolSize(String p_model)
    {
        // Counts for one model's list; the no-argument overloads below cover all lists and return
        // long.
        return this.objectPool.getCreatedObjectCount(p_model);
    }

    @Override
    public int getAvailableApplicationPoolSize(String p_model)
    {
        return this.objectPool.getAvailableObjectCount(p_model);
    }

    @Override
    public long getCreatedApplicationPoolSize()
    {
        return this.objectPool.getCreatedObjectCount();
    }

    @Override
    public long getAvailableApplicationPoolSize()
    {
        return this.objectPool.getAvailableObjectCount();
    }

    @Override
    public void revokeWorkflow(String p_name)
    {
        AbstractPeakPerformanceApplication l_application = null;

        // No "<manager>:<model>" parsing happens here: p_name must be the model name itself, for
        // example "Orders" for the list filled by getApplication("Orders", ...).
        ListObjectPool pool = this.objectPool.getListObjectPool(p_name);
        if (pool != null) {
            // Flagging runs under the list's monitor; the draining loop below does not hold it.
            synchronized (pool) {
                try {
                    Iterator iter = pool.getListCreatedObject();
                    while (iter.hasNext()) {
                        l_application = (AbstractPeakPerformanceApplication)iter.next();

                        if (l_application != null) l_application.setRevoke(true);
                    }

                }
                catch (Exception e) {
                    Trace.writeLog("AbstractModelApplicationManager", "revokeWorkflow", StringHandler.getStackTrace(e), (short) 10);
                }
            }
            // Take flagged applications out of the pool one by one until none is left to revoke
            do
                try
                {
                    l_application = (AbstractPeakPerformanceApplication)pool.getObject();

                    // Ends at an empty list or at the first instance taken that was not flagged; a
                    // break still passes through finally.
                    if (l_application == null) break;  if (!l_application.isRevoke()) break;
                    l_application.revokeWorkflow();
                }
                catch (Exception e) {
                    Trace.writeLog("AbstractModelApplicationManager", "revokeWorkflow", StringHandler.getStackTrace(e), (short) 10);
                }
                finally {
                    // Each instance taken is handed back to the list, including the unflagged one
                    // that stopped the loop.
                    if (l_application != null) pool.setObject(l_application, true);
                }
            while (true);
        }
    }

    @Override
    public abstract IMessageHandler createMessageHandler();

    /**
     * Subclasses build the instance for a model and an owner; getApplication in this class always
     * passes "PRIREDEX" as the owner.
     */
    @Override
    public abstract AbstractPeakPerformanceApplication createApplication(String p_model, String p_owner);

    @Override
    public void removeApplication(AbstractPeakPerformanceApplication p_application)
    {
        // Removal is keyed by the instance's own model name; null is ignored.
        if (p_application != null)
            this.objectPool.removeObject(p_application.getModelName(), p_application);
    }
}
