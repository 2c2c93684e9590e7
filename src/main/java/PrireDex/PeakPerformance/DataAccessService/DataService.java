package PrireDex.PeakPerformance.DataAccessService;

import PrireDex.PeakPerformance.DAS2.DBHandler.DAS2;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.StringHandler;

public class DataService {
	
	private static DataService dataService = null;

	/** 
	 * make a singleton instance of DataService
	 * @return unique instance DataService
	 * */
	public static synchronized DataService getInstance(){
		// Synchronized so concurrent first calls create and initialize only one instance.
		if ( dataService == null )
		{
			dataService = new DataService();
			dataService.initialize();
		}
		return dataService;
	}
	
	private void initialize() {
		
	}

	/**
	 * return DAS by das name
	 * @param p_dasName: String
	 * @return DAS2
	 * */
	public DAS2 getDAS(String p_dasName){
		// Same as getDAS2 with a single name; returns null when the DAS2 cannot be opened.
		return getDAS2(p_dasName);
	}

	/**
	 * acquire DAS2 by das2 name
	 * @param p_das2Name: String
	 * @return DAS2, or null if it could not be opened
	 * */
	public DAS2 getDAS2(String p_das2Name){
		DAS2 l_das2 = null;
		try {
			try {
				// An Exception is logged and becomes a null result, so callers must null-check.
				// Errors that are not Exceptions propagate.
				l_das2 = new DAS2(p_das2Name);
			} catch (Exception e) {
				Trace.writeLog("DataService","getDAS2","DAS2 is not open, check message : "  + StringHandler.getStackTrace(e), (short) 10);
			}
		} catch (Throwable e) {
			throw e;
		}
		return l_das2;
	}

	/**
	 * acquire DAS2 by das2 db name, module name and action name
	 * @param pDas2DBName: String
	 * @param pDas2ModuleName: String
	 * @param pDas2ActionName: String
	 * @return DAS2, or null if it could not be opened
	 * */
	public DAS2 getDAS2(String pDas2DBName, String pDas2ModuleName,
			String pDas2ActionName) {
		DAS2 l_das2 = null;
		try {
			// Same null-on-failure rule as the single-name overload.
			l_das2 = new DAS2(pDas2DBName, pDas2ModuleName, pDas2ActionName);
		} catch (Exception e) {
			Trace.writeLog("DataService","getDAS2","DAS2 is not open, check message : "  + StringHandler.getStackTrace(e), (short) 10);
		}
		return l_das2;
	}	
}
