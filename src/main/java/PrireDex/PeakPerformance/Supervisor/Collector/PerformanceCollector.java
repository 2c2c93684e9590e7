/*
 * transferCollection and stopCollection read the member ID and client subject from the message's
 * data items and start or end monitoring for frameworks the FrameworkEntityProvider reports as
 * managable. receiveCollection rewrites a framework's reply and forwards it to the client subject
 * named as its target. Subscriptions live in the shared PerformanceMonitoringResource map, keyed
 * fid;mid;subject with the last request time as the value, and writes to that map go through the
 * resource's lock object. A background watcher thread, created on the first request, enforces the
 * expiry.
 */
package PrireDex.PeakPerformance.Supervisor.Collector;

import PrireDex.PeakPerformance.Logger.Logger;
import PrireDex.PeakPerformance.Supervisor.Entity.Provider.FrameworkEntityProvider;
import PrireDex.PeakPerformance.Supervisor.Message.MessageInfo;
import PrireDex.PeakPerformance.Supervisor.Resource.PerformanceMonitoringResource;
import PrireDex.PeakPerformance.Supervisor.Resource.SupervisorResources;
import PrireDex.PeakPerformance.Utility.StringHandler;
import PrireDex.PeakPerformance.Utility.Thread.ThreadStart;
import PrireDex.PeakPerformance.Utility.Xml.XmlReader;
import PrireDex.PeakPerformance.Utility.Xml.XmlTextWriter;

import java.util.Date;
import java.util.HashMap;

import org.w3c.dom.NodeList;

/**
 * Relays performance monitoring requests from clients to frameworks and
 * forwards the performance replies back to the requesting client.
 * Monitoring entries not refreshed for 10 minutes are stopped automatically.
 * 
 * */
public class PerformanceCollector implements IThreePhaseCollector
{
	public PerformanceCollector()
	{
	}

	@Override
	public void requestCollection(Date p_currentTime) throws UnsupportedOperationException
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void transferCollection(MessageInfo p_msg, Date p_currentTime)
	{
		String l_fid = p_msg.getTarget();
		String l_mid = null;
		String l_clientSubject = null;

		FrameworkEntityProvider l_frwProvider = SupervisorResources.getInstance().getFrameworkEntityProvider();
		// Requests for frameworks this supervisor cannot manage are dropped with no reply and no
		// log entry.
		if (l_frwProvider.isManagable(l_fid) == true) {

			NodeList l_nodeList = p_msg.getDataItemList();
			XmlReader l_reader = new XmlReader();

			// Only items named target or subject are used. If either appears twice, the later
			// value wins; if one is absent, it stays null and becomes the text null in the key.
			for (int j = 0; j < l_nodeList.getLength(); j++) {
				String l_name = l_reader.getAttribute(l_nodeList.item(j), "name");
				String l_value = l_reader.getAttribute(l_nodeList.item(j), "value");

				if (l_name.equals("target")) {
					l_mid = l_value;
				} else if (l_name.equals("subject")) {
					l_clientSubject = l_value;
				}
			}

			this.requestPerformanceInfo(l_fid, l_mid, l_clientSubject);
		}
	}

	@Override
	public void receiveCollection(MessageInfo p_msg, Date p_currentTime)
	{

		String l_message = p_msg.getOriginalMessage();
		// The reply's target carries the client subject, which selects the client destination.
		String l_clientSubject = p_msg.getTarget();

		// Readdresses the reply for the monitoring client, and by replacing each closing quote
		// followed by source= it renames the source attribute to sfid, so id="X" source="F1"
		// becomes id="X" sfid="F1".
		l_message = l_message.replaceAll("@SUPERVISOR", "@MONOTORING_CLIENT");
		l_message = l_message.replaceAll("\" source=\"", "\" sfid=\"");

		SupervisorResources.getInstance().getCommunicationResource().getClientChannel().sendToClient(l_clientSubject,
				l_message);
	}

	@Override
	public void stopCollection(MessageInfo p_msg, Date p_currentTime)
	{

		String l_fid = p_msg.getTarget();
		String l_mid = null;
		String l_clientSubject = null;

		FrameworkEntityProvider l_frwProvider = SupervisorResources.getInstance().getFrameworkEntityProvider();
		if (l_frwProvider.isManagable(l_fid) == true) {

			NodeList l_nodeList = p_msg.getDataItemList();
			XmlReader l_reader = new XmlReader();

			for (int j = 0; j < l_nodeList.getLength(); j++) {
				String l_name = l_reader.getAttribute(l_nodeList.item(j), "name");
				String l_value = l_reader.getAttribute(l_nodeList.item(j), "value");

				if (l_name.equals("target")) {
					l_mid = l_value;
				} else if (l_name.equals("subject")) {
					l_clientSubject = l_value;
				}
			}

			this.stopPerformanceInfo(l_fid, l_mid, l_clientSubject);
		}
	}

	private void stopPerformanceInfo(String p_fid, String p_mid, String p_clientSubject)
	{

		PerformanceMonitoringResource l_resource = SupervisorResources.getInstance().getPerformanceResource();

		// This must match the key built in requestPerformanceInfo exactly, and none of the three
		// parts may contain ';', because the watcher splits keys on it.
		String l_key = p_fid + ";" + p_mid + ";" + p_clientSubject;
		synchronized (l_resource.getLockObject()) {
			l_resource.getPerformanceMonitoring().remove(l_key);
		}

		// The STOP_PERFORMANCE message is sent even when no entry existed for the key.
		XmlTextWriter l_writer = new XmlTextWriter();

		l_writer.startElement("service");
		l_writer.setAttribute("id", "@MONITOR");
		l_writer.setAttribute("target", p_fid);
		l_writer.setAttribute("source", p_clientSubject);

		l_writer.startElement("method");
		l_writer.setAttribute("id", "STOP_PERFORMANCE");

		l_writer.startElement("data");
		l_writer.setAttribute("name", "target");
		l_writer.setAttribute("value", p_mid);
		l_writer.endElement();

		l_writer.endElement();

		l_writer.endElement();

		String l_msg = l_writer.toString();
		this.writeLog("stopPerformanceInfo", l_msg, (short) 20);
		SupervisorResources.getInstance().getCommunicationResource().getServerChannel().sendToServer(l_msg);
	}

	private void requestPerformanceInfo(String p_fid, String p_mid, String p_clientSubject)
	{
		PerformanceMonitoringResource l_resource = SupervisorResources.getInstance().getPerformanceResource();

		// The watcher is created when the resource holds none yet and is stored there, so later
		// requests reuse it; it is built with this collector and the TCheckMonitoringTime method
		// name.
		if (l_resource.getCheckMonitoringTime() == null) {
			l_resource.setCheckMonitoringTime(new Thread(new ThreadStart(this, "TCheckMonitoringTime")));
			l_resource.getCheckMonitoringTime().setName("PerformanceCollector: TCheckMonitoringTime");
			l_resource.getCheckMonitoringTime().start();
		}

		String l_key = p_fid + ";" + p_mid + ";" + p_clientSubject;
		// Stored as a decimal string of epoch milliseconds, which TCheckMonitoringTime parses back
		// with Long.parseLong.
		String l_currentTime = String.valueOf(System.currentTimeMillis());

		String l_value = l_resource.getPerformanceMonitoring().get(l_key);
		// The first request for a key registers it and asks the framework to start. A repeat with
		// the same fid, mid and subject only overwrites the timestamp, keeping the subscription
		// alive without resending.
		if (l_value == null || "".equals(l_value)) {
			synchronized (l_resource.getLockObject()) {
				l_resource.getPerformanceMonitoring().put(l_key, l_currentTime);
			}

			XmlTextWriter l_writer = new XmlTextWriter();

			l_writer.startElement("service");
			l_writer.setAttribute("id", "@MONITOR");
			l_writer.setAttribute("target", p_fid);
			l_writer.setAttribute("source", p_clientSubject);

			l_writer.startElement("method");
			l_writer.setAttribute("id", "REQUEST_PERFORMANCE");

			l_writer.startElement("data");
			l_writer.setAttribute("name", "target");
			l_writer.setAttribute("value", p_mid);
			l_writer.endElement();

			l_writer.endElement();

			l_writer.endElement();

			SupervisorResources.getInstance().getCommunicationResource().getServerChannel()
					.sendToServer(l_writer.toString());
		} else {
			synchronized (l_resource.getLockObject()) {
				l_resource.getPerformanceMonitoring().put(l_key, l_currentTime);
			}
		}
	}

	protected void writeLog(String functionName, String message, short mode)
	{

		Logger.write(SupervisorResources.getInstance().getLogName(), "PerformanceCollectorImpl", functionName, message,
				mode);
	}

	public void TCheckMonitoringTime()
	{

		PerformanceMonitoringResource l_resource = null;
		String[] l_keys = null;

		while (true) {
			try {
				l_resource = SupervisorResources.getInstance().getPerformanceResource();

				HashMap<String, String> performanceMonitoring = l_resource.getPerformanceMonitoring();
				// The keys are copied into an array first, so stopPerformanceInfo can remove
				// entries during this pass without disturbing the iteration.
				l_keys = new String[performanceMonitoring.keySet().size()];
				l_keys = performanceMonitoring.keySet().toArray(l_keys);

				for (int i = 0; i < l_keys.length; i++) {
					String l_key = l_keys[i];

					String l_time = performanceMonitoring.get(l_key);
					long l_currentTime = System.currentTimeMillis();

					if (l_time != null && !"".equals(l_time)) {
						long l_oldTime = Long.parseLong(l_time);

						// Ten minutes is 600000 ms, so an entry last refreshed at T is stopped on
						// the first pass at or after T+600000, which falls between ten and about
						// eleven minutes because passes run a minute apart.
						if (l_currentTime - l_oldTime >= 1000 * 60 * 10) {
							String[] l_infos = l_key.split(";");

							// Stopping removes the key, so the next pass does not stop it again.
							this.stopPerformanceInfo(l_infos[0], l_infos[1], l_infos[2]);
						}
					}
				}
			} catch (Exception e) {
				this.writeLog("TCheckThread", StringHandler.getStackTrace(e), (short) 10);
			} finally {
				try {
					// Sleeping in finally keeps passes one minute apart even after an exception;
					// an interrupt is ignored and the loop goes on.
					Thread.sleep(1000 * 60 * 1);
				} catch (InterruptedException e) {
				}
			}
		}
	}
}
