/*
 * Answers a CFGUPDATE request on its own thread. It queues an OK or FAIL response through the
 * shared FWGSocketSender. For a well-formed request it then waits a bounded time for that send
 * queue to drain before asking FWGManager to restart modeling. Any exception is caught and logged
 * as a stack trace.
 */
package PrireDex.PeakPerformance.FWG.Command;

import PrireDex.PeakPerformance.FWG.Connectivity.FWGSocketSender;
import PrireDex.PeakPerformance.FWG.FWGManager;
import PrireDex.PeakPerformance.FWG.Message.FWGMessage;
import PrireDex.PeakPerformance.FWG.Message.FWGReceiveMessage;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.StringHandler;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class CfgUpdateThread extends Thread {

	FWGReceiveMessage receiveMessage;
	/**
	 * Defaults to 3000 ms, but the constructor always overwrites it with the caller's value, so
	 * the default is never used.
	 */
	long fwgSendMsgQueueEmptyCheckTimeout = 3000;

	public CfgUpdateThread(FWGReceiveMessage message, long fwgSendMsgQueueEmptyCheckTimeout) {
		this.receiveMessage = message;
		this.fwgSendMsgQueueEmptyCheckTimeout = fwgSendMsgQueueEmptyCheckTimeout;
	}

	public void run() {

		try {

			FWGMessage message = new FWGMessage("", "CFGUPDATE", "RESPONSE");

			// A broken request gets a FAIL response and nothing else: the send queue is not waited
			// on and modeling is not restarted.
			if (receiveMessage.isBroken()) {
				message.setBuildedMessage("FAIL");
				FWGSocketSender.getInstance().putMessage(message);

				Trace.writeLogConsole(CfgUpdateThread.class.getSimpleName(), "run", "Receive broken message. Not execute CFGUPDATE process. Message : " + receiveMessage.toString(), (short) 10);
			} else {

				// Insert OK messaging into process queue
				message.setBuildedMessage("OK");
				FWGSocketSender.getInstance().putMessage(message);

				// Need to flush the send queue before restart.
				Future<Boolean> future = FWGSocketSender.getInstance().waitQueueEmpty();
				// Stays false when get times out, is interrupted or fails, because the empty catch
				// below swallows the exception.
				boolean isFwgSendQueueEmpty = false;
				try {
					isFwgSendQueueEmpty = future.get(fwgSendMsgQueueEmptyCheckTimeout, TimeUnit.MILLISECONDS);
				} catch (Exception e) {
				} finally {
					try {
						// Cancelling with interrupt stops the wait task if it is still running
						// after a timeout; on an already completed future it does nothing.
						future.cancel(true);
					} catch (Exception e) {
					}
				}

				Trace.writeLogConsole(CfgUpdateThread.class.getSimpleName(), "run", "Receive CFGUPDATE : " + receiveMessage.toString(), (short) 10);

				// Modeling process re-start.
				if (isFwgSendQueueEmpty) {
					FWGManager.getInstance().restartModeling(false);
				} else {
					Trace.writeLogConsole(CfgUpdateThread.class.getSimpleName(), "run", "FWG accumulated send message flush check failed. Force start to Modeling Re-Start", (short) 10);
					FWGManager.getInstance().restartModeling(false);
				}
			}

		} catch (Exception e) {
			Trace.writeLog(CfgUpdateThread.class.getSimpleName(), "run", StringHandler.getStackTrace(e), (short) 10);
		}
	}

}
