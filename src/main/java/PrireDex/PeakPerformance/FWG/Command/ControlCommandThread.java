/*
 * Handles a CONTROL request on its own thread. It parses CTRLID and CTRL pairs from the
 * comma-separated message data and accepts only STOP or RESTART_SOFT aimed at this framework's
 * full name. It always queues an OK or FAIL response and waits a bounded time for the send queue
 * to drain. Only after that wait, and only for an accepted request, does it fill in the
 * FORCESYSTEMDOWN template and hand it to the InnerQueue. Broken messages get FAIL with no wait,
 * and any exception is logged as a stack trace.
 */
package PrireDex.PeakPerformance.FWG.Command;

import PrireDex.PeakPerformance.FWG.Connectivity.FWGSocketSender;
import PrireDex.PeakPerformance.FWG.FWGManager;
import PrireDex.PeakPerformance.FWG.Message.FWGMessage;
import PrireDex.PeakPerformance.FWG.Message.FWGReceiveMessage;
import PrireDex.PeakPerformance.Framework.Config.PeakPerformanceConfig;
import PrireDex.PeakPerformance.Message.InnerQueue;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.StringHandler;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class ControlCommandThread extends Thread {

	FWGReceiveMessage receiveMessage;
	long fwgSendMsgQueueEmptyCheckTimeout = 3000;

	/**
	 * The bracketed tokens [ROLE], [IP], [FID] and [MID] are plain-text placeholders that run
	 * replaces. The reason id is fixed at STOP_ONLY whichever control type was accepted.
	 */
	String stopMessageBase = "<service id=\"@SYSTEM\" _pid=\"\" user=\"\" customKey=\"\" targetType=\"\" target=\"[ROLE]\" source=\"\" tid=\"1\">\r\n"
			+ "\t<method id=\"FORCESYSTEMDOWN\" wait=\"Y\" >\r\n" + "\t\t<report time=\"\" >\r\n" + "\t\t\t<user id=\"\" />\r\n"
			+ "\t\t\t<host address=\"[IP]\" frameworkID=\"[FID]\" memberID=\"[MID]\" />\r\n" + "\t\t\t<reason id=\"STOP_ONLY\" >\r\n"
			+ "\t\t\t\t<![CDATA[ ]]>\r\n" + "\t\t\t</reason>\r\n" + "\t\t</report>\r\n" + "\t</method>\r\n" + "</service>";

	public ControlCommandThread(FWGReceiveMessage message, long fwgSendMsgQueueEmptyCheckTimeout) {
		this.receiveMessage = message;
		this.fwgSendMsgQueueEmptyCheckTimeout = fwgSendMsgQueueEmptyCheckTimeout;
	}

	public void run() {

		try {

			FWGMessage message = new FWGMessage("", "CONTROL", "RESPONSE");

			if (receiveMessage.isBroken()) {
				message.setBuildedMessage("FAIL");
				FWGSocketSender.getInstance().putMessage(message);

				Trace.writeLogConsole(ControlCommandThread.class.getSimpleName(), "run", "Receive broken message. Not execute CONTROL process. Message : " + receiveMessage.toString(), (short) 10);
			} else {

				Trace.writeLogConsole(ControlCommandThread.class.getSimpleName(), "run", "Receive CONTROL : " + receiveMessage.toString(), (short) 10);

				// Set to true only after target and control type both match; it decides both the
				// response text and whether the stop message is queued.
				boolean isCorrectMsg = false;
				String ctrlId = null;
				String ctrl = null;

				String msgOriginData = receiveMessage.getData();
				if (msgOriginData != null) {
					String[] msgSplittedData = msgOriginData.split(",");

					// String.split drops trailing empty strings, so this is false only for data
					// made entirely of commas, for example ",,".
					if (msgSplittedData.length > 0) {

						for (int i = 0; i < msgSplittedData.length; i++) {
							// The CTRLID test must come first because any "CTRLID=..." part also
							// contains "CTRL" and would otherwise overwrite ctrl. When a key
							// repeats, the last value wins.
							if (msgSplittedData[i].contains("CTRLID")) {

								// Only the text between the first and second "=" is kept, so
								// "CTRL=STOP" gives "STOP" and "CTRL=" leaves the value unset.
								String[] splittedData = msgSplittedData[i].split("=");
								if (splittedData.length > 1) {
									ctrlId = splittedData[1];
								}

							} else if (msgSplittedData[i].contains("CTRL")) {

								String[] splittedData = msgSplittedData[i].split("=");
								if (splittedData.length > 1) {
									ctrl = splittedData[1];
								}

							}
						}

						// Builds "setID.frameworkID.memberID" from config. For example, with set
						// S, framework F and member M, the data "CTRLID=S.F.M,CTRL=STOP" passes
						// this check.
						String fwFullName = PeakPerformanceConfig.getInstance().getFrameworkSetID() + "." + PeakPerformanceConfig.getInstance().getFrameworkID() + "."
								+ PeakPerformanceConfig.getInstance().getMemberID();

						// A missing CTRLID leaves ctrlId null, and equals(null) is false, so the
						// request falls to the mismatch log.
						if (fwFullName.equals(ctrlId)) {

							// Comparing from the literal side keeps a null ctrl from throwing; any
							// other value is rejected silently and answered with FAIL.
							if ("STOP".equals(ctrl) || "RESTART_SOFT".equals(ctrl)) {
								isCorrectMsg = true;
							}

						} else {
							Trace.writeLog(ControlCommandThread.class.getSimpleName(), "run", "CONTROL message target Framework incorrect! CTRLID : " + ctrlId, (short) 10);
						}

					} else {
						Trace.writeLog(ControlCommandThread.class.getSimpleName(), "run", "CONTROL message data incorrect!", (short) 10);
					}

				} else {
					Trace.writeLog(ControlCommandThread.class.getSimpleName(), "run", "CONTROL message data is null!", (short) 10);
				}

				if (isCorrectMsg) {
					message.setBuildedMessage("OK");
				} else {
					message.setBuildedMessage("FAIL");
				}

				// Insert response message into process queue
				FWGSocketSender.getInstance().putMessage(message);

				// Need to flush the send queue before restart.
				Future<Boolean> future = FWGSocketSender.getInstance().waitQueueEmpty();

				try {
					// The result is ignored: whether the queue drained, timed out or failed,
					// processing continues to the stop step below.
					future.get(fwgSendMsgQueueEmptyCheckTimeout, TimeUnit.MILLISECONDS);
				} catch (Exception e) {

				} finally {
					try {
						future.cancel(true);
					} catch (Exception e) {

					}
				}

				// Queued only after the flush wait, so the OK reply has had its chance to go out
				// before the system-down request is acted on.
				if (isCorrectMsg) {

					// Build system down message for the inner queue
					String sendMessage = stopMessageBase;
					// Role, IP, framework ID and member ID come from the clustering manager, not
					// from PeakPerformanceConfig, which the target check above uses.
					sendMessage = sendMessage.replace("[ROLE]", FWGManager.getInstance().getClusteringManager().getRole());
					sendMessage = sendMessage.replace("[IP]", FWGManager.getInstance().getClusteringManager().getMyIP());
					sendMessage = sendMessage.replace("[FID]", FWGManager.getInstance().getClusteringManager().getFrameworkID());
					sendMessage = sendMessage.replace("[MID]", FWGManager.getInstance().getClusteringManager().getMemberID());

					Trace.writeLog(ControlCommandThread.class.getSimpleName(), "run", "CONTROL command start. Control type = " + ctrl, (short) 10);
					InnerQueue.getInstance().putMessage(sendMessage);
				} else {
					Trace.writeLog(ControlCommandThread.class.getSimpleName(), "run", "Receive CONTROL Message incorrect!", (short) 10);
				}
			}

		} catch (Exception e) {
			Trace.writeLog(ControlCommandThread.class.getSimpleName(), "run", StringHandler.getStackTrace(e), (short) 10);
		}
	}

}
