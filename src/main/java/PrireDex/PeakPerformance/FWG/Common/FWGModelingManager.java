/*
 * Timer task that refreshes FWGManager's modeling target from the database. Each run opens a DAS2
 * connection named by the DEFAULT.DAS system setting and selects the modeling row for the
 * manager's framework and member IDs. From the first row's name, IP and port plus the current time
 * it builds the FWGModelingInfo. It stores null when no row matches and closes the connection in
 * finally.
 */
package PrireDex.PeakPerformance.FWG.Common;

import PrireDex.PeakPerformance.DAS2.DBHandler.DAS2;
import PrireDex.PeakPerformance.DAS2.DBHandler.DBRecord;
import PrireDex.PeakPerformance.DAS2.Util.AbstractQueryParameter;
import PrireDex.PeakPerformance.DAS2.Util.QueryParameter;
import PrireDex.PeakPerformance.DatabaseSupport.QueryManager;
import PrireDex.PeakPerformance.FWG.Config.FWGModelingInfo;
import PrireDex.PeakPerformance.FWG.FWGManager;
import PrireDex.PeakPerformance.Framework.Config.PeakPerformanceConfig;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.StringHandler;

import java.util.TimerTask;

public class FWGModelingManager extends TimerTask {

	private FWGManager fwgManager = null;

	public FWGModelingManager(final FWGManager fwgManager) {
		this.fwgManager = fwgManager;
	}

	@Override
	public void run() {
		DAS2 das = null;
		try {
			String defaultDasName = PeakPerformanceConfig.getInstance().getSystemConfig().get("DEFAULT.DAS");
			das = new DAS2(defaultDasName);

			selectModeling(das);

			// This check reads the manager after selectModeling. If the query failed inside
			// selectModeling, the previous value is still there, so this logs only when nothing
			// has ever been stored or the last run found no row.
			if (fwgManager.getModelingInfo() == null) {
				Trace.writeLog(FWGModelingManager.class.getSimpleName(), "run", "FWG Modeling information not found on DB.", (short) 10);
			}

		} catch (final Exception ex) {
			Trace.writeLog(FWGModelingManager.class.getSimpleName(), "run", "FWG Modeling error.\n" + StringHandler.getStackTrace(ex), (short) 10);
		} finally {
			if (das != null) {
				das.close();
			}
		}
	}

	/**
	 * Errors are caught and logged here, so a failed query leaves the manager's existing modeling
	 * info untouched rather than clearing it.
	 */
	private void selectModeling(final DAS2 das) {
		try {
			String job = "QUERY_SELECT_FWG_MODELING";

			String sql = QueryManager.getInstance().getSelectFwgModeling();
			AbstractQueryParameter columnMap = new QueryParameter();
			columnMap.put("FID", fwgManager.getFrameworkID());
			columnMap.put("MID", fwgManager.getMemberID());
			das.select(job, sql, columnMap);

			FWGModelingInfo modelingInfo = null;
			// Only the first returned row is used; any further rows for the same FID and MID are
			// ignored.
			if (das.next(job)) {
				DBRecord record = das.getRecord(job);
				String agentName = record.getValue("NAME");
				String agentIP = record.getValue("IP");
				int agentPort = record.getInt("PORT");
				// The timestamp records when this refresh happened, not when the row changed in
				// the database.
				modelingInfo = new FWGModelingInfo(fwgManager.getSid(), agentName, agentIP, agentPort, System.currentTimeMillis());
				Trace.writeLog(FWGModelingManager.class.getSimpleName(), "selectModeling", "FWG Modeling information update. Modeling Info = " + modelingInfo.toString(), (short) 20);
				fwgManager.setModelingInfo(modelingInfo);
			} else {
				Trace.writeLog(FWGModelingManager.class.getSimpleName(), "selectModeling", "FWG Modeling information update. Modeling Info is null.", (short) 20);
				// modelingInfo is still null here, so an empty result actively clears any earlier
				// target.
				fwgManager.setModelingInfo(modelingInfo);
			}

		} catch (final Exception ex) {
			Trace.writeLog(FWGModelingManager.class.getSimpleName(), "selectModeling", "FWG Modeling information update error.\n" + StringHandler.getStackTrace(ex), (short) 10);
		}
	}

}
