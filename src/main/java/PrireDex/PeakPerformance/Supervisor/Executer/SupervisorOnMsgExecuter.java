/*
 * Dispatches incoming listener messages to framework and performance handlers, but only those
 * addressed to this supervisor by name. Service ID "@SUPERVISOR" routes by method ID to the
 * performance collector's request, reply or stop handling. Other messages route SEND_STATUS from a
 * different IP to the framework collector, and ALIVE, ALARM and FORCESYSTEMDOWN from this server's
 * own IP to the FrameworkWorker. Each handled message is logged at mode 20 first; unknown method
 * IDs are dropped silently. One FrameworkWorker instance serves every call.
 */
package PrireDex.PeakPerformance.Supervisor.Executer;

import PrireDex.PeakPerformance.Logger.Logger;
import PrireDex.PeakPerformance.Supervisor.Collector.CollectorFactory;
import PrireDex.PeakPerformance.Supervisor.Connectivity.IListenerEvent;
import PrireDex.PeakPerformance.Supervisor.Message.MessageInfo;
import PrireDex.PeakPerformance.Supervisor.Resource.SupervisorResources;
import PrireDex.PeakPerformance.Supervisor.Utility;
import PrireDex.PeakPerformance.Supervisor.Worker.FrameworkWorker;

import java.util.Date;

public class SupervisorOnMsgExecuter implements IListenerEvent {
	// ========== member ==========
	private FrameworkWorker frameworkWorker = new FrameworkWorker();

	/**
	 * Supplied by the constructor and used for every log line from this listener.
	 */
	private String loggerName = null;

	// ========== constructor ==========
	public SupervisorOnMsgExecuter(String p_loggerName) {
		this.loggerName = p_loggerName;
	}

	// ========== override(IListenerEvent) ==========
	@Override
	public void onMessage(String p_message) {
		MessageInfo l_msgInfo = MessageInfo.ConvertToMessage(p_message);

		String l_supervisorName = SupervisorResources.getInstance().getMySupervisor().getName();
		String l_serverIP = SupervisorResources.getInstance().getMySupervisor().getIpAddress();

		// equals is called on our own name, so a message with no supervisor name simply fails the
		// match.
		if (l_supervisorName.equals(l_msgInfo.getSupervisorName())) {
			// Clock adjusted by the configured system-time difference; computed only for addressed
			// messages and passed on to the collector handlers.
			Date l_currentTime = Utility.getCurrentTime(SupervisorResources.getInstance().getDiffSystemTime());
			if (l_msgInfo.getServiceID().equals("@SUPERVISOR")) {
				if (l_msgInfo.getMethodID().equals("REQUEST_PERFORMANCE")) {
					writeLog("onMessage", p_message, (short) 20);
					onPerformaceRequest(l_msgInfo, l_currentTime);
				} else if (l_msgInfo.getMethodID().equals("REPLY_PERFORMANCE")) {
					writeLog("onMessage", p_message, (short) 20);
					onPerformaceReply(l_msgInfo, l_currentTime);
				} else if (l_msgInfo.getMethodID().equals("STOP_PERFORMANCE")) {
					writeLog("onMessage", p_message, (short) 20);
					onPerformaceStop(l_msgInfo, l_currentTime);
				}
			} else if (l_msgInfo.getMethodID() != null) {
				// Status is taken only from other servers, so this server's own broadcasts are
				// ignored; the three branches below instead require the sender IP to equal ours.
				if (l_msgInfo.getMethodID().equals("SEND_STATUS")
						&& !l_msgInfo.getSupervisorIP().equals(l_serverIP)) {
					writeLog("onMessage", p_message, (short) 20);
					onReceiveStatus(l_msgInfo, l_currentTime);
				} else if (l_msgInfo.getMethodID().equals("ALIVE")
						&& l_msgInfo.getSupervisorIP().equals(l_serverIP)) {
					writeLog("onMessage", p_message, (short) 20);
					onAlive(l_msgInfo);
				} else if (l_msgInfo.getMethodID().equals("ALARM")
						&& l_msgInfo.getSupervisorIP().equals(l_serverIP)) {
					writeLog("onMessage", p_message, (short) 20);
					onAlarm(l_msgInfo, p_message);
				} else if (l_msgInfo.getMethodID().equals("FORCESYSTEMDOWN")
						&& l_msgInfo.getSupervisorIP().equals(l_serverIP)) {
					writeLog("onMessage", p_message, (short) 20);
					onForceDown(l_msgInfo);
				}
			}
		}
	}

	// ========== protected & private ==========
	private void onAlarm(MessageInfo p_msg, String p_originMsg) {
		// Both the parsed message and its raw text go to the history record.
		this.frameworkWorker.recordFrameworkHistory(p_msg, p_originMsg);
	}

	private void onAlive(MessageInfo p_msg) {
		this.frameworkWorker.updateOnlyFrameworkObject(p_msg);
	}

	private void onReceiveStatus(MessageInfo p_msg, Date p_currentTime) {
		CollectorFactory.createFrameworkCollector().receiveCollection(p_msg, p_currentTime);
	}

	private void onForceDown(MessageInfo p_msg) {
		// Framework, member and kill type all come from the message.
		this.frameworkWorker.executeForceDown(p_msg.getFrameworkID(), p_msg.getMemberID(), p_msg.getKillType());
	}

	private void onPerformaceReply(MessageInfo p_msg, Date p_currentTime) {
		CollectorFactory.createPerformanceCollector().receiveCollection(p_msg, p_currentTime);
	}

	/**
	 * A request is transferred onward, while a reply is received into the collector.
	 */
	private void onPerformaceRequest(MessageInfo p_msg, Date p_currentTime) {
		CollectorFactory.createPerformanceCollector().transferCollection(p_msg, p_currentTime);
	}

	private void onPerformaceStop(MessageInfo p_msg, Date p_currentTime) {
		CollectorFactory.createPerformanceCollector().stopCollection(p_msg, p_currentTime);
	}

	protected void writeLog(String functionName, String message, short mode) {
		Logger.write(this.loggerName, "SupervisorOnMsgExecuter", functionName, message, mode);
	}
}
