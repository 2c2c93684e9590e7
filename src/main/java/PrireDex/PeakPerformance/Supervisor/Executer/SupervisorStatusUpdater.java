/*
 * Runs the periodic status cycle: each pass refreshes local framework status, sends it to remote
 * supervisors and to clients, and refreshes the WCM cache on the first pass and then once an hour
 * has passed. Passes are the ppmon interval in seconds apart. A failing pass is printed and the
 * loop continues; only a setup failure or an interrupted sleep ends the thread.
 */
package PrireDex.PeakPerformance.Supervisor.Executer;

import PrireDex.PeakPerformance.Logger.Logger;
import PrireDex.PeakPerformance.Supervisor.Collector.CollectorFactory;
import PrireDex.PeakPerformance.Supervisor.Entity.Provider.FrameworkEntityProvider;
import PrireDex.PeakPerformance.Supervisor.Entity.Provider.WCMEntityProvider;
import PrireDex.PeakPerformance.Supervisor.Resource.SupervisorResources;
import PrireDex.PeakPerformance.Supervisor.Utility;
import PrireDex.PeakPerformance.Supervisor.Worker.FrameworkWorker;

import java.util.Date;

public class SupervisorStatusUpdater implements Runnable {
	// ========== override(Runnable) ==========
	@Override
	public void run() {
		try {
			SupervisorResources l_resource = SupervisorResources.getInstance();
			FrameworkEntityProvider l_frwProvider = l_resource.getFrameworkEntityProvider();
			WCMEntityProvider l_wcmProvider = l_resource.getWcmEntityProvider();

			// Read once, so later changes to the interval are not picked up.
			long l_interval = l_resource.getMySupervisor().getPpmonInterval();
			FrameworkWorker l_frameworkWorker = new FrameworkWorker();

			Date l_lastWCMRefreshTime = null;

			Date l_curTime = null;
			while (true) {
				try {
				l_curTime = Utility.getCurrentTime(l_resource.getDiffSystemTime());

				writeLog("run", "Start Status update of PP", (short) 20);
				// Runs before the WCM refresh below, which selects rows for the frameworks held in
				// this provider's local map.
				l_frwProvider.refreshLocal();

				writeLog("run", "Send PP's Status to Remote Supervisor", (short) 20);
				CollectorFactory.createFrameworkCollector().transferCollection(l_curTime);

				writeLog("run", "Send PP's Status to Client", (short) 20);
				l_frameworkWorker.sendFrameworkStatusToClient();

				// WCM list is refreshed on the first pass and then once an hour
				if (l_lastWCMRefreshTime == null
						|| (l_curTime.getTime() - l_lastWCMRefreshTime.getTime()) >= 60 * 60 * 1000) {
					writeLog("run", "Update wcm", (short) 20);
					l_wcmProvider.refreshLocal();
					// The pass start time is stored, so with a 30-second interval the WCM refresh
					// recurs about every 120 passes.
					l_lastWCMRefreshTime = l_curTime;
				}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// l_interval is long, so this product is computed in long; an interrupt here goes
				// to the outer catch and ends the thread.
				Thread.sleep(l_interval * 1000);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	// ========== protected & private ==========
	protected void writeLog(String functionName, String message, short mode) {
		Logger.write(SupervisorResources.getInstance().getLogName(), "SupervisorStatusUpdater", functionName,
				message, mode);
	}
}
