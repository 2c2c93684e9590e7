/*
 * Binds to the unit or central framework manager singleton on initialize and starts threadCount
 * threads, each running a ThreadStart built with this dispatcher and "TDispatchMessage".
 */
package PrireDex.PeakPerformance.Framework;

import PrireDex.PeakPerformance.Utility.Thread.ThreadStart;

import java.util.ArrayList;

public class SystemDispatcher extends AbstractSystemDispatcher
{
    
    /**
     * Only records the thread count; no thread starts until initialize is called.
     */
    public SystemDispatcher(int p_threadCount)
    {
        super();
        this.threadCount =  p_threadCount;
        this.listThread = new ArrayList();
    }
    
    /**
     * initialize the dispatcher
     * 
     * @param p_dispatcherType
     *            the type of the dispatcher
     */

     public void initialize(ISystemManager.FRAMEWORK_TYPE p_dispatcherType)
    {
        Thread t = null;
        // Both cases start the same threads and differ only in the manager chosen; each thread is
        // named with its index, such as "SystemDispatcher : TDispatchMessage : 0", and kept in
        // listThread, while any other type starts nothing and leaves systemManager as it was.
        switch (p_dispatcherType)
        {
            // Unit dispatcher
            case UNIT:
                this.systemManager = UnitFrameworkManager.getInstance();
                for(int i = 0; i < this.threadCount; i++)
                {
                    t = new Thread(new ThreadStart(this, "TDispatchMessage"));
                    t.setName("SystemDispatcher : TDispatchMessage : " + i);
                    t.start();
                    this.listThread.add(t);
                }
                break;
                
            // Central dispatcher
            case CENTRAL:
                this.systemManager = CentralFrameworkManager.getInstance();
                for(int i = 0; i < this.threadCount; i++)
                {
                    t = new Thread(new ThreadStart(this, "TDispatchMessage"));
                    t.setName("SystemDispatcher : TDispatchMessage : " + i);
                    t.start();
                    this.listThread.add(t);
                }
                break;
                
            default:
                break;
        }
    }
}
