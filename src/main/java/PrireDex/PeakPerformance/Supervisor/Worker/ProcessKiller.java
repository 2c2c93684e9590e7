/*
 * Runs on its own thread and repeatedly asks the commander to stop one framework until its process
 * ID is gone, waiting killInterval between attempts. It then records a stop alarm through a new
 * FrameworkWorker and marks the framework DOWN with an empty process ID.
 */
package PrireDex.PeakPerformance.Supervisor.Worker;

import PrireDex.PeakPerformance.Logger.Logger;
import PrireDex.PeakPerformance.Supervisor.Commander.AbstractCommander;
import PrireDex.PeakPerformance.Supervisor.Entity.FrameworkInfo;
import PrireDex.PeakPerformance.Supervisor.Resource.SupervisorResources;
import PrireDex.PeakPerformance.Utility.StringHandler;

public class ProcessKiller implements Runnable {

    private FrameworkInfo frameworkInfo = null;

    private String        frameworkID   = "";

    private String        memberID      = "";

    private String        pid           = "";

    /**
     * Milliseconds; the constructor always replaces this default.
     */
    private long          killInterval  = 10000L;
    
    private AbstractCommander   process       = null;
    
    public ProcessKiller(FrameworkInfo p_frameworkInfo, String p_pid, int p_killInterval, AbstractCommander p_process) {

        frameworkInfo = p_frameworkInfo;
        frameworkID = p_frameworkInfo.getFrameworkID();
        memberID = p_frameworkInfo.getMemberID();
        this.pid = p_pid;
        // The argument is in seconds, e.g. 5 becomes 5000 ms.
        killInterval = p_killInterval * 1000;
        this.process= p_process;
    }

    @Override
    public void run() {
        int l_stopCount = 1;
        String l_processID = pid;
        FrameworkWorker l_frameworkWorker = new FrameworkWorker();
        // A stop is requested at least once before the process ID is checked; there is no attempt
        // limit, only a null, empty or NOTHING process ID ends the loop.
        do
        {
            // 프로세스가 없어질 때까지 반복해서 종료 요청
            process.stopFrameworks(frameworkInfo);
            // The count starts at 1 and is increased before logging, so the first attempt logs
            // count:2.
            l_stopCount++;

            writeLog("run()", "[FID:" + frameworkID + ",MID:" + memberID + ",PID:" + pid
                + "] process does not die. Trying to kill the process. (count:" + l_stopCount + ")", (short) 10);

            l_processID = process.getProcessID(frameworkID, memberID);

            if (l_processID == null || l_processID.equals("NOTHING") || l_processID.equals(""))
            {
                break;
            }

            try {
                Thread.sleep(killInterval);
            } catch (InterruptedException e) {
                writeLog("run", StringHandler.getStackTrace(e), (short) 10);
            }

        } while (true);

        // The alarm names the process ID given at construction, not the last one queried.
        l_frameworkWorker.sendAlarmForEESMonitor(frameworkInfo, "Stop ProcessID : " + pid);
        frameworkInfo.setProcessID("");
        frameworkInfo.setDbStatus("DOWN");
        frameworkInfo.setMsgStatus("DOWN");
    }

    protected void writeLog(String functionName, String message, short mode) {

        Logger.write(SupervisorResources.getInstance().getLogName(), "ProcessKiller", functionName, message, mode);
    }
}
