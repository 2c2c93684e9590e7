/*
 * Exchanges framework status between supervisors. transferCollection(Date) flattens every locally
 * held FrameworkInfo into text and sends it over the server channel as a SEND_STATUS message. On
 * the peer, receiveCollection splits that text back into FrameworkInfo objects marked remote and
 * passes each one to the FrameworkEntityProvider. Both directions depend on the same eleven-field
 * order, and neither lets an exception escape, because errors go to the log. requestCollection and
 * stopCollection throw UnsupportedOperationException, and the MessageInfo overload of
 * transferCollection does nothing.
 */
package PrireDex.PeakPerformance.Supervisor.Collector;

import PrireDex.PeakPerformance.Logger.Logger;
import PrireDex.PeakPerformance.Supervisor.Entity.FrameworkInfo;
import PrireDex.PeakPerformance.Supervisor.Entity.Provider.FrameworkEntityProvider;
import PrireDex.PeakPerformance.Supervisor.Message.MessageInfo;
import PrireDex.PeakPerformance.Supervisor.Resource.SupervisorResources;
import PrireDex.PeakPerformance.Supervisor.Utility;
import PrireDex.PeakPerformance.Utility.DateHandler;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * Monitoring Framework 의 Status를 서버 간 전송하는 Class 로,
 * 서버 간 Framework Status 정보 전송을 위해 전송과 수신 용 Interface 인 IThreePhaseCollector 를 상속받아 구현한다.
 * 
 * */
public class FrameworkCollector implements IThreePhaseCollector
{
	public FrameworkCollector()
	{
	}

	@Override
	public void requestCollection(Date p_currentTime)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void transferCollection(MessageInfo p_msg, Date p_currentTime)
	{

	}

	public void transferCollection(Date p_curTime)
	{
		try {
			SupervisorResources l_supervisorResource = SupervisorResources.getInstance();
			MessageInfo l_sendMsg = new MessageInfo();
			l_sendMsg.setServiceID("@MONITOR");
			l_sendMsg.setTarget("REMOTESUPERVISOR");
			l_sendMsg.setSource("SUPERVISOR");
			l_sendMsg.setMethodID("SEND_STATUS");
			l_sendMsg.setSupervisorIP(l_supervisorResource.getMySupervisor().getIpAddress());
			l_sendMsg.setSupervisorName(l_supervisorResource.getMySupervisor().getName());

			// Each record is frameworkID, memberID, priority, t or f, dbStatus, msgStatus,
			// actTime, aliveTime, serverIP, vmSize and processID joined by commas and ended by
			// ';', so two frameworks give two such records back to back.
			StringBuffer l_ppList = new StringBuffer();
			FrameworkEntityProvider l_frwProvider = l_supervisorResource.getFrameworkEntityProvider();
			Iterator<Map.Entry<String, FrameworkInfo>> l_frwIter = l_frwProvider.getLocalInfoMap().entrySet().iterator();
			FrameworkInfo l_frwInfo = null;
			while (l_frwIter.hasNext()) {
				l_frwInfo = l_frwIter.next().getValue();

				l_ppList.append(l_frwInfo.getFrameworkID() + ",");
				l_ppList.append(l_frwInfo.getMemberID() + ",");
				l_ppList.append(l_frwInfo.getPriority() + ",");

				if (l_frwInfo.isFailoverYN()) {
					l_ppList.append("t,");
				} else {
					l_ppList.append("f,");
				}

				l_ppList.append(l_frwInfo.getDbStatus() + ",");
				l_ppList.append(l_frwInfo.getMsgStatus() + ",");

				if (l_frwInfo.getActTime() == null) {
					// A null time is sent as a fixed placeholder timestamp in the same pattern, so
					// the receiver always gets eleven parseable fields instead of the text null.
					l_ppList.append("1979-01-10 08:00:00 000,");
				} else {
					l_ppList.append(Utility.getDateString(l_frwInfo.getActTime(), "yyyy-MM-dd HH:mm:ss SSS") + ",");
				}

				if (l_frwInfo.getAliveTime() == null) {
					l_ppList.append("1979-01-10 08:00:00 000,");
				} else {
					l_ppList.append(Utility.getDateString(l_frwInfo.getAliveTime(), "yyyy-MM-dd HH:mm:ss SSS") + ",");
				}

				l_ppList.append(l_frwInfo.getServerIP() + ",");
				l_ppList.append(l_frwInfo.getVmSize() + ",");
				// There is no trailing comma here, because the ';' that follows ends the record.
				l_ppList.append(l_frwInfo.getProcessID());

				l_ppList.append(";");
			}
			l_sendMsg.setPplist(l_ppList.toString());
			String l_msg = l_sendMsg.ConvertToString(p_curTime);

			this.writeLog("transferCollection", l_msg, (short) 20);
			l_supervisorResource.getCommunicationResource().getServerChannel().sendToServer(l_msg);
		} catch (Exception e) {
			this.writeLog("transferCollection", Utility.getStackTrace(e), (short) 10);
		}
	}

	@Override
	public void receiveCollection(MessageInfo p_msg, Date p_currentTime)
	{

		String l_frameworkList = p_msg.getPplist();
		try {
			// String.split drops trailing empty strings, so the ';' after the last record adds no
			// empty entry.
			String[] l_ppList = l_frameworkList.split(";");

			FrameworkEntityProvider l_frwProvider = SupervisorResources.getInstance().getFrameworkEntityProvider();
			FrameworkInfo l_frwInfo = null;

			String[] l_ppArr = null;
			for (int i = 0; i < l_ppList.length; i++) {
				// Trailing empty fields are also dropped by split, so a record with an empty
				// processID yields ten parts and is skipped below.
				l_ppArr = l_ppList[i].split(",");
				// each framework entry carries exactly 11 fields
				if (l_ppArr.length != 11) {
					continue;
				}

				// The step equals the array length, so this body runs exactly once per accepted
				// record, with j at 0.
				for (int j = 0; j < l_ppArr.length; j += l_ppArr.length) {
					l_frwInfo = new FrameworkInfo();

					l_frwInfo.setFrameworkID(l_ppArr[j]);
					l_frwInfo.setMemberID(l_ppArr[j + 1]);
					// A non-numeric priority throws NumberFormatException, which leaves the whole
					// loop for the catch, so the records after it are not applied either.
					l_frwInfo.setPriority(Integer.parseInt(l_ppArr[j + 2]));
					l_frwInfo.setFailoverYN(l_ppArr[j + 3]);
					l_frwInfo.setDbStatus(l_ppArr[j + 4]);
					l_frwInfo.setMsgStatus(l_ppArr[j + 5]);
					l_frwInfo.setRemote(true);
					l_frwInfo.setActTime(DateHandler.getDate(l_ppArr[j + 6], "yyyy-MM-dd HH:mm:ss SSS"));
					l_frwInfo.setAliveTime(DateHandler.getDate(l_ppArr[j + 7], "yyyy-MM-dd HH:mm:ss SSS"));
					l_frwInfo.setServerIP(l_ppArr[j + 8]);
					l_frwInfo.setVmSize(l_ppArr[j + 9]);
					l_frwInfo.setProcessID(l_ppArr[j + 10]);
					l_frwProvider.update(l_frwInfo, false);
				}
			}
		} catch (Exception e) {
			this.writeLog("receiveCollection", Utility.getStackTrace(e), (short) 10);
		}
	}

	@Override
	public void stopCollection(MessageInfo p_msg, Date p_currentTime)
	{
		throw new UnsupportedOperationException();
	}

	protected void writeLog(String functionName, String message, short mode)
	{

		Logger.write(SupervisorResources.getInstance().getLogName(), "FrameworkCollectorImpl", functionName, message,
				mode);
	}

}
