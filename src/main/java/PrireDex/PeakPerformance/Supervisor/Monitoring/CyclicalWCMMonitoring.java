/*
 * Marks WCM equipment as down when it has been silent too long. checkAbnormal reads the WCM
 * provider and clock offset from the SupervisorResources singleton, then refreshes each WCM entry.
 * For enabled entries, it writes a down status for each not-yet-down equipment whose last process
 * time is older than the allowed silence.
 */
package PrireDex.PeakPerformance.Supervisor.Monitoring;

import PrireDex.PeakPerformance.Logger.Logger;
import PrireDex.PeakPerformance.Supervisor.Entity.Provider.WCMEntityProvider;
import PrireDex.PeakPerformance.Supervisor.Entity.WCMEquipInfo;
import PrireDex.PeakPerformance.Supervisor.Entity.WCMInfo;
import PrireDex.PeakPerformance.Supervisor.Resource.SupervisorResources;
import PrireDex.PeakPerformance.Supervisor.Utility;
import PrireDex.PeakPerformance.Utility.StringHandler;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public class CyclicalWCMMonitoring extends AbstractMonitoringStrategy
{

	/**
	 * Synchronized on this instance. Any exception ends the pass for all remaining keys and is
	 * only logged.
	 */
	@Override
	public synchronized void checkAbnormal()
	{
		SupervisorResources l_resources = SupervisorResources.getInstance();
		WCMEntityProvider l_wcmProvider = l_resources.getWcmEntityProvider();

		Iterator<String> l_wcmKeySet = l_wcmProvider.getWcmKeys();
		// get current time
		Date l_curTime = Utility.getCurrentTime(l_resources.getDiffSystemTime());

		try
		{
			while (l_wcmKeySet.hasNext())
			{
				String l_wcmKey = l_wcmKeySet.next();

				l_wcmProvider.updateWcmEqpInfo(l_wcmKey);

				WCMInfo l_wcmInfo = l_wcmProvider.getSingleInfo(l_wcmKey);

				if (l_wcmInfo.isEnableYN())
				{
					// allowed silence in seconds: three intervals plus the extra margin
					int l_wcmInterval = l_wcmInfo.getInterval() * 3 + l_wcmInfo.getAddInterval();

					Iterator<Map.Entry<String, WCMEquipInfo>> l_equipIter = l_wcmInfo.getEquipMap().entrySet().iterator();
					while (l_equipIter.hasNext())
					{
						WCMEquipInfo l_wcmEquipInfo = l_equipIter.next().getValue();
						// Equipment already down is skipped, so its status is not rewritten every
						// cycle.
						if (!l_wcmEquipInfo.getStatus().equalsIgnoreCase("DOWN"))
						{
							// Integer division truncates the gap to whole seconds. With interval
							// 10 and extra 5 the limit is 35, so a 40 s gap marks the equipment
							// down but a 35.9 s gap (read as 35) does not.
							if (((l_curTime.getTime() -
									l_wcmEquipInfo.getLastProcessDtts().getTime()
									) / 1000) > l_wcmInterval)
							{
								// update down Status
								l_wcmProvider.updateDB(l_wcmEquipInfo,
										WCMEntityProvider.EWCMUpdateType.UPDATE_WCM_EQUIP_STATUS_DOWN.shortValue());
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			writeLog("checkAbnormal", StringHandler.getStackTrace(e), (short) 10);
		}
	}

	protected void writeLog(String functionName, String message, short mode)
	{
		Logger.write(SupervisorResources.getInstance().getLogName(), "CyclicalWCMMonitoring", functionName, message,
						mode);
	}
}
