/*
 * Runs the periodic health check: it waits one ppmon interval (in seconds) once, then loops
 * forever doing framework and workflow monitoring and logging JVM total memory. Passes are five
 * seconds apart. A failing pass is printed and the loop continues.
 */
package PrireDex.PeakPerformance.Supervisor.Executer;

import PrireDex.PeakPerformance.Logger.Logger;
import PrireDex.PeakPerformance.Supervisor.Resource.SupervisorResources;
import PrireDex.PeakPerformance.Supervisor.Worker.FrameworkWorker;
import PrireDex.PeakPerformance.Supervisor.Worker.WorkflowWorker;

public class SupervisorStatusMonitor implements Runnable {
	// ========== override(Runnable) ==========
	@Override
	public void run() {
		try {
			// The 1000L literal makes the product long, so large intervals don't overflow int.
			Thread.sleep(SupervisorResources.getInstance().getMySupervisor().getPpmonInterval() * 1000L);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		try {

			FrameworkWorker l_frwWorker = new FrameworkWorker();
			WorkflowWorker l_workflowWorker = new WorkflowWorker();

			long dtotMem = 0l;

			while (true) {
				try {
					writeLog("run", "Start Status Checking of PP", (short) 20);
					l_frwWorker.doMonitoring();
					writeLog("run", "Start Status Checking of Workflow", (short) 20);
					l_workflowWorker.doMonitoring();

					dtotMem = Runtime.getRuntime().totalMemory();
					// Integer division truncates: 268435456 bytes / 1048576 logs 256.
					writeLog("run", "VM_TOTAL_MEMORY=" + (dtotMem / (1024l * 1024l)) + "(Mega Byte)", (short) 20);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Outside the inner try, so an interrupt here reaches the outer catch and ends the
				// thread.
				Thread.sleep(5000);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	// ========== protected & private ==========
	protected void writeLog(String functionName, String message, short mode) {
		Logger.write(SupervisorResources.getInstance().getLogName(), "SupervisorStatusMonitor", functionName,
				message, mode);
	}
}
