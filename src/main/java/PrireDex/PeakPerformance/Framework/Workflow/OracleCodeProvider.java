/*
 * Reads workflow code and deployment listings from the database through DAS2, using queries
 * supplied by QueryManager. Each method opens its own DAS2, runs one select bound by
 * application_name, and closes it in finally. A row counts only when its last_update_dtts
 * millisecond string sorts after the caller's deployed time, so callers pass their current time to
 * get only newer code. Errors are logged and yield null or a partial list.
 */
package PrireDex.PeakPerformance.Framework.Workflow;

import PrireDex.PeakPerformance.DAS2.DBHandler.DAS2;
import PrireDex.PeakPerformance.DAS2.DBHandler.DBRecord;
import PrireDex.PeakPerformance.DAS2.Util.QueryParameter;
import PrireDex.PeakPerformance.DatabaseSupport.QueryManager;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.StringHandler;

import java.util.ArrayList;

public class OracleCodeProvider
		implements ICodeProvider
{
	/**
	 * Returns null when no row exists, the row is not newer, or the query fails.
	 */
	public IBinaryCode getBinaryCode(String p_keyName, String p_deployedTime)
	{
		IBinaryCode l_result = null;
		DAS2 l_das = null;
		DBRecord l_record = null;
		String l_query = QueryManager.getInstance().getSelectBinaryCodeRuntimeCode();
		QueryParameter l_columnMap = new QueryParameter();

		String l_type = null;
		String l_nextDeployedTime = null;
		byte[] l_bytes = null;
		String l_job = "BINARY_RUNTIME_CODE";

		try
		{
			// A missing or blank time becomes "-1", which sorts before any digit string, so any
			// stored row qualifies.
			if ((p_deployedTime == null) || ("".equals(p_deployedTime.trim())))
			{
				p_deployedTime = "-1";
			}
			
			l_das = new DAS2();

			l_columnMap.put("application_name", p_keyName);

			l_das.select(l_job, l_query, l_columnMap);

			// Only the first row is used.
			if (l_das.next(l_job))
			{
				l_record = l_das.getRecord(l_job);
				l_type = l_record.getValue("code_type");
				l_nextDeployedTime = l_record.getDate("last_update_dtts").getTime() + "";
				l_bytes = l_record.getBlobValue("binary_code");

				// Comparison is lexicographic on the strings, e.g. "1500" against a stored "1600"
				// returns the stored code, while equal times return null.
				if (l_nextDeployedTime != null && p_deployedTime.compareTo(l_nextDeployedTime) < 0) 
				{
					l_result = new DefaultBinaryCode(l_type, l_bytes, l_nextDeployedTime);
				}
			}
		}
		catch(Exception e)
		{
			Trace.writeLog("OracleCodeProvider", "getBinaryCode", StringHandler.getStackTrace(e), (short) 10);
		}
		finally
		{
			if (l_das != null)
			{
				l_das.close();
			}
		}
		return l_result;

	}

	/**
	 * Returns {stored name, target name, millis} for each newer row; empty when none, and partial
	 * if an error stops the loop.
	 */
	public ArrayList<String[]> getWorkflowInfo(String p_appName, String p_deployedTime)
	{
		String l_nextDeployedTime = null; 
		String l_targetName = "";
		DAS2 l_das = null;
		DBRecord l_record = null;  
		QueryParameter l_columnMap = null;
		String l_job = "CheckNewWorkflow";

		String l_appName = "";
		String l_deployedTime = p_deployedTime;
		ArrayList<String[]> l_result = new ArrayList<String[]>();
		String[] l_info = null;

		try
		{
			l_das = new DAS2();
			l_columnMap = new QueryParameter();

			if ((l_deployedTime == null) || ("".equals(l_deployedTime.trim())))
			{
				l_deployedTime = "-1";
			}

			String l_query = QueryManager.getInstance().getSelectDeployedTimeRuntimeCode();
			// The bound value is p_appName prefixed with %, e.g. "%Billing".
			l_columnMap.put("application_name", ("%" + p_appName));

			l_das.select(l_job, l_query, l_columnMap);

			while (l_das.next(l_job))
			{
				l_info = new String[3];
				l_record = l_das.getRecord(l_job);
				l_appName = l_record.getValue("application_name");

				l_nextDeployedTime = l_record.getDate("last_update_dtts").getTime() + "";

				if (l_nextDeployedTime != null && l_deployedTime.compareTo(l_nextDeployedTime) < 0) 
				{
					// Drops p_appName plus one separator character from the end, e.g.
					// "Order_Billing" with p_appName "Billing" gives "Order".
					l_targetName = l_appName.substring(0, l_appName.length() - (p_appName.length() + 1)) ;
					l_info[0] = l_appName;
					l_info[1] = l_targetName;					
					l_info[2] = l_nextDeployedTime;
					
					l_result.add(l_info);
				}
			}
		}
		catch(Exception ex)
		{
			Trace.writeLog("OracleCodeProvider", "getWorkflowInfo", StringHandler.getStackTrace(ex), (short) 10);
		}
		finally
		{
			if (l_das != null)
			{
				l_das.close();
			}
		}
		return l_result;
	}
}
