/*
 * Timer task that, while FWG is in use, queues a PING INFO message carrying HEALTHCHECKTIME set to
 * the configured monitor interval on the shared FWGSocketSender; when FWG is not in use, each run
 * sends nothing.
 */
package PrireDex.PeakPerformance.FWG.Common;

import PrireDex.PeakPerformance.FWG.Connectivity.FWGSocketSender;
import PrireDex.PeakPerformance.FWG.FWGManager;
import PrireDex.PeakPerformance.FWG.Message.FWGMessage;
import PrireDex.PeakPerformance.Framework.Config.PeakPerformanceConfig;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.StringHandler;

import java.util.TimerTask;

public class FWGAliveStatusSender extends TimerTask {

	@Override
	public void run() {
		// Catching everything matters: an exception escaping a TimerTask kills the java.util.Timer
		// thread and cancels all later pings.
		try {

			if (FWGManager.getInstance().isUseYn()) {
				FWGMessage message = new FWGMessage("", "PING", "INFO");

				// For example, an interval of 5000 produces the data "HEALTHCHECKTIME=5000".
				String dataStr = "HEALTHCHECKTIME=" + PeakPerformanceConfig.getInstance().getMonitorConfig().getPpMonInterval();
				message.setBuildedMessage(dataStr);
				FWGSocketSender.getInstance().putMessage(message);
			}

		} catch (Exception e) {
			Trace.writeLog(FWGAliveStatusSender.class.getSimpleName(), "run", "FWG Alive status(ping) send error.\n" + StringHandler.getStackTrace(e), (short) 10);
		}
	}

}
