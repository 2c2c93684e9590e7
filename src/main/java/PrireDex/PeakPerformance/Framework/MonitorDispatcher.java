/*
 * Dispatches monitoring messages on a fixed pool of worker threads whose count is set at
 * construction.
 */
package PrireDex.PeakPerformance.Framework;

import PrireDex.PeakPerformance.Utility.Thread.ThreadStart;

import java.util.ArrayList;

public class MonitorDispatcher extends AbstractSystemDispatcher {

    public MonitorDispatcher(int p_threadCount) {
        
        threadCount = p_threadCount;
        listThread = new ArrayList<Thread>();
        
    }

    @Override
    public void initialize(ISystemManager.FRAMEWORK_TYPE p_dispatcherType) {

        Thread l_thread = null;
        
        // The switch has only a default branch, so every framework type takes the same path. The
        // manager is set to the monitoring singleton before any worker starts, then threadCount
        // threads run TDispatchMessage, and a count of zero starts none.
        switch ( p_dispatcherType ) {
            default:
                systemManager = MonitoringManager.getInstance();
                
                // Threads that dispatch system monitoring messages
                for( int i = 0 ; i < threadCount ; i++ ){
                    l_thread = new Thread( new ThreadStart( this, "TDispatchMessage") );
                    l_thread.setName( "MonitorDispatcher : TDispatchMessage : " + i );
                    l_thread.start();
                    listThread.add( l_thread );
                }
                
                break;
        }

    }

}
