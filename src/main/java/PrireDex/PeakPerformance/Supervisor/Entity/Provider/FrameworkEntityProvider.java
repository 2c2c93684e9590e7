/*
 * Keeps an in-memory registry of framework member records read from the database and writes their
 * status and history back. loadFrameworkEntity picks a query, either by this supervisor's name or
 * by the FID system property, and loadFrameworkInfo merges each row through updateFrameworkList,
 * the same path update() uses. Each entry is keyed by framework ID and member ID and is filed as
 * remote or local by comparing its server IP with this supervisor's IP. initialize must run first,
 * because every database and supervisor lookup goes through the resources it fetches. The
 * active-framework getters group entries by framework ID, filtered by the supervisor's DB and
 * message kill flags.
 */
package PrireDex.PeakPerformance.Supervisor.Entity.Provider;

import PrireDex.PeakPerformance.DAS2.DBHandler.DAS2;
import PrireDex.PeakPerformance.DAS2.DBHandler.DBRecord;
import PrireDex.PeakPerformance.DAS2.Util.AbstractQueryParameter;
import PrireDex.PeakPerformance.DAS2.Util.QueryParameter;
import PrireDex.PeakPerformance.DatabaseSupport.QueryManager;
import PrireDex.PeakPerformance.Logger.Logger;
import PrireDex.PeakPerformance.Supervisor.Entity.FrameworkInfo;
import PrireDex.PeakPerformance.Supervisor.Entity.SupervisorInfo;
import PrireDex.PeakPerformance.Supervisor.Resource.SupervisorResources;
import PrireDex.PeakPerformance.Supervisor.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

public class FrameworkEntityProvider implements IEntityProvider
{
	private SupervisorResources		supervisorResource		= null;
	/**
	 * Holds the same FrameworkInfo instances as frameworkMap, so a change made through either map
	 * is seen in both.
	 */
	private HashMap<String, FrameworkInfo>		localFrwMap				= new HashMap<String, FrameworkInfo>();
	/**
	 * Holds every known entry, local and remote; entries are added here but never removed, so a
	 * reload only adds or refreshes.
	 */
	private HashMap<String, FrameworkInfo>		frameworkMap			= new HashMap<String, FrameworkInfo>();
	private HashMap<String, FrameworkInfo>		remoteFrwMap			= new HashMap<String, FrameworkInfo>();
	private String					loggerName				= null;

	/**
	 * Guards only the writes in updateFrameworkList; the getters and isManagable read the maps
	 * without taking it.
	 */
	private Object 					lockObject				= new Object();

	@Override
	public void initialize()throws Exception
	{
		// Until this runs supervisorResource stays null, and every other method that uses it
		// throws NullPointerException.
		supervisorResource = SupervisorResources.getInstance(); 
	}
	public void setLoggerName(String p_loggerName)
	{
		loggerName = p_loggerName;
	}

	public void loadFrameworkEntity()
	{
		String l_sql = null;
		String l_job = null;
		AbstractQueryParameter l_param = new QueryParameter();
		
		// Supervisor-controlled mode loads every framework assigned to this supervisor; otherwise
		// only the framework named by the FID system property is loaded.
		if( supervisorResource.isControlBySupervisor() )  
		{
			l_job = "QUERY_FRAMEWORK_INIT_BY_SUPER";
			l_sql = QueryManager.getInstance().getSelectFrameworkListBySupervisor();
			l_param.put("SUPERVISOR_NAME", supervisorResource.getMySupervisor().getName() );
		}
		else
		{
			l_job = "QUERY_FRAMEWORK_INIT_BY_FRAMEWORK";
			l_sql = QueryManager.getInstance().getSelectFrameworkActDtts();
			// The property value is passed as is, so it is null when FID is not set.
			l_param.put("FRAMEWORK_ID", System.getProperty("FID"));
			
		}
		
		loadFrameworkInfo(l_job, l_sql, l_param );
	}
	
	/**
	 * Any exception stops reading at that row and is only logged; rows merged before it stay in
	 * the maps, and the connection is closed in finally either way.
	 */
	private void loadFrameworkInfo(String l_job,String l_sql,AbstractQueryParameter l_param )
	{
		DAS2 l_das = null;

		try {
			
			l_das = new DAS2(supervisorResource.getDasName());
			
			l_das.select(l_job, l_sql,l_param);

			FrameworkInfo l_frwInfo = null;
			String 					l_key		= null;
			DBRecord				l_record	= null;
			String					l_serverIP	= null;

			while (l_das.next(l_job)) 
			{
				l_record = l_das.getRecord(l_job);
				
				l_serverIP = l_record.getValue("SERVER_IP");
				
				l_frwInfo = new FrameworkInfo();
				
				l_frwInfo.setFrameworkID(       l_record.getValue("FRAMEWORK_ID")  );
				l_frwInfo.setMemberID(          l_record.getValue("MEMBER_ID")  	);
				l_frwInfo.setServerIP(          l_serverIP 						);
				l_frwInfo.setShellPath(         l_record.getValue("SHELL_PATH")    );
				l_frwInfo.setPriority(          l_record.getInt("PRIORITY") 		);
				l_frwInfo.setSupervisorStartYn( l_record.getValue("SUPERVISOR_START_YN") );
				l_frwInfo.setFailoverYN(		l_record.getValue("FAILOVER_YN")    );
				l_frwInfo.setProcessID(         l_record.getValue("PID")            );
				l_frwInfo.setDbStatus(          l_record.getValue("STATUS")       	);
				l_frwInfo.setActTime(			l_record.getDate("ACT_DTTS")       );
				
				// A row with a null SERVER_IP throws here, which ends the whole load through the
				// catch below.
				boolean p_isRemote = !l_serverIP.equals(supervisorResource.getMySupervisor().getIpAddress());
				l_frwInfo.setRemote(p_isRemote);
				
				
				// Framework "FW01" with member "M1" gives the key "FW01/M1".
				l_key = l_frwInfo.getFrameworkID() + DELEMETER_FRAMEWORK_MEMBERID + l_frwInfo.getMemberID();

				// Passing true means a key that is already known takes the DB-side fields (status,
				// act time, PID) from this row.
				updateFrameworkList(l_key, l_frwInfo, true); 
			}
		} catch (Exception e) {

			writeLog("initialize", Utility.getStackTrace( e), (short) 10);

		} finally {

			if (l_das != null) {

				l_das.close();
				l_das = null;

			}
		}
	}

	/**
	 * Returns null for an unknown key.
	 */
	public FrameworkInfo getSingleInfo(String p_key)
	{
		if(frameworkMap.containsKey(p_key))
		{
			return frameworkMap.get(p_key);
		}	
		
		return null;
	}
	
	public HashMap<String, FrameworkInfo> getLocalInfoMap()
	{
		// A shallow copy: callers may add or remove keys freely, but the values are the same
		// FrameworkInfo objects held in the registry.
		return (HashMap<String, FrameworkInfo>) localFrwMap.clone();
	}

	public HashMap<String, FrameworkInfo> getRemoteInfoMap()
	{
		return (HashMap<String, FrameworkInfo>)remoteFrwMap.clone();
	}

	@Override
	public void refreshLocal() {
		// Reloads remote rows as well as local ones, since every selected row is merged; entries
		// missing from the result stay in the maps.
		loadFrameworkEntity();
	}

	/**
	 * For a new key the fields are copied into a fresh object, so the caller's object is never
	 * stored; the local or remote bucket is fixed at that first insert. For a known key,
	 * p_reflectDB chooses between DB-side fields and message-side fields.
	 */
	private void updateFrameworkList(String p_key, FrameworkInfo p_framework, boolean p_reflectDB)
	{
		FrameworkInfo l_framework;
		
		synchronized (lockObject) 
		{
			l_framework = frameworkMap.get(p_key);
			
			if(l_framework == null)
			{
				l_framework = new FrameworkInfo();
				l_framework.setFrameworkID(p_framework.getFrameworkID());
				l_framework.setMemberID(p_framework.getMemberID());
				l_framework.setPriority(p_framework.getPriority());
				l_framework.setServerIP(p_framework.getServerIP());
				l_framework.setShellPath(p_framework.getShellPath());
				// The getter returns a boolean, but the setter takes the "Y"/"N" string form.
				l_framework.setSupervisorStartYn(p_framework.isSupervisorStartYn() ? "Y":"N" );
				l_framework.setFailoverYN(p_framework.isFailoverYNString());
				l_framework.setProcessID(p_framework.getProcessID());
				l_framework.setDbStatus(p_framework.getDbStatus());
				l_framework.setActTime(p_framework.getActTime());
				l_framework.setMsgStatus(p_framework.getMsgStatus());
				l_framework.setAliveTime(p_framework.getAliveTime());
				l_framework.setRemote(p_framework.isRemote());

				frameworkMap.put(p_key, l_framework );

				if(p_framework.isRemote() ) {
					remoteFrwMap.put(p_key, l_framework);
				}else {
					localFrwMap.put(p_key, l_framework );
				}
			}
			else if(p_reflectDB)
			{
				l_framework.setDbStatus(p_framework.getDbStatus());
				l_framework.setActTime(p_framework.getActTime());
				l_framework.setProcessID(p_framework.getProcessID());
				l_framework.setAliveTime(l_framework.getAliveTime());
			}
			else
			{
				l_framework.setMsgStatus(p_framework.getMsgStatus());
				l_framework.setAliveTime(p_framework.getAliveTime());
				l_framework.setProcessID(p_framework.getProcessID());
				l_framework.setVmSize(p_framework.getVmSize());
				l_framework.setActTime(l_framework.getActTime());
			}	
			
			// Tags the level-30 trace with the method three frames up the stack. In a reload
			// through refreshLocal, frame 1 is normally loadFrameworkInfo, 2 is
			// loadFrameworkEntity and 3 is refreshLocal.
			writeLog( "updateFrameworkList("+ new Exception().getStackTrace()[3].getMethodName() +")", l_framework.toString(), (short) 30);
		}
	}

	@Override
	public void refreshRemote() 
	{
		// Remote entries only enter through loadFrameworkEntity or update, never through this
		// method.
		throw new UnsupportedOperationException();
	}

	/**
	 * A target that is not a FrameworkInfo causes a ClassCastException, which is caught and logged
	 * under "add"; the registry is left unchanged.
	 */
	public void update(Object p_target ,boolean p_reflectdb )
	{
		try 
		{
			FrameworkInfo l_frwInfo = (FrameworkInfo) p_target;
			
			String l_key = l_frwInfo.getFrameworkID() + DELEMETER_FRAMEWORK_MEMBERID + l_frwInfo.getMemberID();
			updateFrameworkList(l_key, l_frwInfo, p_reflectdb);

		}
		catch (Exception e) 
		{

			writeLog("add", Utility.getStackTrace( e), (short) 10);
		} 
	}
	
	/**
	 * Writes to the database only and does not touch the in-memory maps unless p_target is itself
	 * a registry object. NO_UPDATE and unknown codes do nothing.
	 */
	@Override
	public void updateDB(Object p_target, short p_type)
	{
		FrameworkInfo l_frameworkInfo = (FrameworkInfo) p_target; 
		
		if(p_type == EFrameworkUpdateType.UPDATE_FRAMEWORK_STATUS.shortValue())
		{
			updateFrameworkStatus(l_frameworkInfo); 
		}
		else if(p_type == EFrameworkUpdateType.UPDATE_FRAMEWORK_STATUS_PID.shortValue())
		{
			updateFrameworkStatusTotal(l_frameworkInfo);
		}
		else if(p_type == EFrameworkUpdateType.UPDATE_FRAMEWORK_STATUS_DOWN.shortValue())
		{
			// Changes the caller's object before the write, so the PID is stored as an empty
			// string and both statuses as DOWN.
			l_frameworkInfo.setProcessID("");
			l_frameworkInfo.setDbStatus("DOWN");
			l_frameworkInfo.setMsgStatus("DOWN");

			updateFrameworkStatusTotal(l_frameworkInfo);
		}
		
	}
	
	/**
	 * Sets both the PID and the DB status of one framework member, matched by framework ID and
	 * member ID.
	 */
	private void updateFrameworkStatusTotal(FrameworkInfo p_framework)
	{
		DAS2 l_das = null; 
		String l_sql = "";
		QueryManager l_queryManager = (QueryManager) supervisorResource.getQueryManager();
		String l_job = "QUERY_UPDATE_FW_STATUS_TOTAL";

		try
		{ 
			l_das = new DAS2(supervisorResource.getDasName());
			
			l_sql = l_queryManager.getUpdateFrameworkStatusTotal();
			
			ArrayList<Object> l_column = new ArrayList<Object>();
			ArrayList<Object> l_type = new ArrayList<Object>();
			
			// The type list and the value list are built in the same order, one type for each
			// value; the leading NUMERIC entry pairs with the Integer added first below.
			l_type.add(new Integer(java.sql.Types.NUMERIC)); //precedence
			l_type.add(new Integer(java.sql.Types.VARCHAR)); //param
			l_type.add(new Integer(java.sql.Types.VARCHAR)); //param
			l_type.add(new Integer(java.sql.Types.VARCHAR)); //param
			l_type.add(new Integer(java.sql.Types.VARCHAR)); //param
			
			l_column.add(new Integer(3)); //precedence
			l_column.add(p_framework.getProcessID());	//input : param
			l_column.add(p_framework.getDbStatus());	//input : param
			l_column.add(p_framework.getFrameworkID());	//where : param
			l_column.add(p_framework.getMemberID());	//where : param
			
			l_das.execute(l_job, l_sql, l_column, l_type);
		} 
		catch (Exception e)
		{
			writeLog("updateFrameworkStatusPID", Utility.getStackTrace(e), (short) 10);
		}
		finally
		{

			if (l_das != null)
			{
				l_das.close();
				l_das = null;
			}
		}
	}
	
	/**
	 * Like updateFrameworkStatusTotal, but sets only the DB status and leaves the stored PID as it
	 * is.
	 */
	private void updateFrameworkStatus(FrameworkInfo p_framework)
	{
		DAS2 l_das = null; 
		String l_sql = "";
		QueryManager l_queryManager = (QueryManager) supervisorResource.getQueryManager();
		String l_job = "QUERY_UPDATE_FW_STATUS";

		try
		{
			l_das = new DAS2(supervisorResource.getDasName());
			
			l_sql = l_queryManager.getUpdateFrameworkStatus();
			
			ArrayList<Object> l_column = new ArrayList<Object>();
			ArrayList<Object> l_type = new ArrayList<Object>();
			
			l_type.add(new Integer(java.sql.Types.NUMERIC)); //precedence
			l_type.add(new Integer(java.sql.Types.VARCHAR)); //param
			l_type.add(new Integer(java.sql.Types.VARCHAR)); //param
			l_type.add(new Integer(java.sql.Types.VARCHAR)); //param
			
			l_column.add(new Integer(3));					//precedence
			l_column.add(p_framework.getDbStatus());		//input : param
			l_column.add(p_framework.getFrameworkID());		//where : param
			l_column.add(p_framework.getMemberID());		//where : param
			
			l_das.execute(l_job, l_sql, l_column, l_type);
		}
		catch (Exception e)
		{
			writeLog("updateFrameworkStatusPID", Utility.getStackTrace(e), (short) 10);
		}
		finally
		{

			if (l_das != null)
			{
				l_das.close();
				l_das = null;
			}
		}
	}

	/**
	 * Prefix match over local keys only: "FW01" matches the key "FW01/M1" because indexOf returns
	 * 0 there.
	 */
	public boolean isManagable(String p_frameworkID)
	{
		boolean l_managable = false;
		
		Iterator<String> l_frwKeyMap = localFrwMap.keySet().iterator();

		while(l_frwKeyMap.hasNext()){

			if(l_frwKeyMap.next().indexOf(p_frameworkID) == 0) 
			{
				return true;
			}
		}
		return l_managable;
	}
	
	/**
	 * A null p_originMsg throws before the try and reaches the caller, without a log entry.
	 */
	public void addHistoryOnDB(String p_frameworkID, String p_memberID, String p_originMsg)
	{
		DAS2 l_das = null; 
		String l_sql = "";
		QueryManager l_queryManager =  QueryManager.getInstance();
		String l_serverIP = supervisorResource.getMySupervisor().getIpAddress();

		String l_job = "QUERY_ADD_HISTORY_ON_DB";
		String l_msg = null;

		int l_length = p_originMsg.length();
		// A 3000-character message is stored as its first 2048 characters; a message of 2048
		// characters or fewer is stored whole.
		if( l_length > 2048 )
		{
			l_msg = p_originMsg.substring(0, 2048);
		}
		else
		{
			l_msg = p_originMsg;
		}
		
		try{
			
			l_das = new DAS2(supervisorResource.getDasName());
			
			l_sql = l_queryManager.getInsertFrameworkHSTBySupervisor();

			ArrayList<java.lang.Object> l_column	= new ArrayList<java.lang.Object>();
			ArrayList<java.lang.Object> l_type 		= new ArrayList<java.lang.Object>();

			l_type.add(new Integer(java.sql.Types.NUMERIC)); 	//precedence
			l_type.add(new Integer(java.sql.Types.VARCHAR)); 	//param
			l_type.add(new Integer(java.sql.Types.VARCHAR)); 	//param
			l_type.add(new Integer(java.sql.Types.VARCHAR)); 	//param
			l_type.add(new Integer(java.sql.Types.VARCHAR)); 	//param
			
			l_column.add(new Integer(6));						//precedence
			l_column.add(l_serverIP);							//input : param
			l_column.add(p_frameworkID);								//input : param
			l_column.add(p_memberID);									//input : param
			l_column.add(l_msg);									//input : param

			l_das.execute(l_job, l_sql, l_column, l_type);

		}catch(Exception e){
			writeLog("addHistoryOnDB", Utility.getStackTrace(e), (short) 10);
		}finally{
			
			if(l_das != null){
				
				l_das.close();
				l_das = null;
			}
		}
	}
	
	/**
	 * Each delete catches and logs its own failure, so the framework-history purge still runs when
	 * the monitoring purge fails.
	 */
	public void purgeHistory()
	{
		deleteMonitoringHistory(); 
		deleteFrameworkHistory();
	}
	
	private void deleteMonitoringHistory()
	{
		SupervisorInfo l_mySupervisor = supervisorResource.getMySupervisor(); 
		DAS2 l_das = null; 
		String l_sql = "";
		String l_job = "QUERY_DELETE_MONITORING_HISTORY";
		
		try 
		{
			l_das = new DAS2(supervisorResource.getDasName());
			
			l_sql = QueryManager.getInstance().getDeleteMonitorHst();
			
			// The purge count is written into the SQL text at the first "?", so only the next "?"
			// is bound, to the maintenance days below. A count of 500 turns the first "?" into
			// "500".
			l_sql = l_sql.replaceFirst("\\?", String.valueOf( l_mySupervisor.getHistoryPurgeCount() ));
			
			ArrayList<Object> l_column = new ArrayList<Object>();
			ArrayList<Object> l_type = new ArrayList<Object>();
			
			l_type.add(new Integer(java.sql.Types.NUMERIC)); //precedence
			// The one bound parameter, paired with the single NUMERIC type above.
			l_column.add(new Integer(l_mySupervisor.getHistoryMaintenaceDay()));
			
			l_das.execute(l_job, l_sql, l_column, l_type);
			writeLog("deleteMonitoringHistory", "Deleted data of MONITORING_HST_PP table.", (short) 20);
		} 
		catch (Exception e)
		{
			writeLog("deleteMonitoringHistory", Utility.getStackTrace(e), (short) 10);
		}
		finally 
		{
			if (l_das != null)
			{
				l_das.close();
				l_das = null;
			}
		}
	}
	
	private void deleteFrameworkHistory()
	{
		SupervisorInfo l_mySupervisor = supervisorResource.getMySupervisor();
		
		DAS2 l_das = null; 
		String l_sql = "";
		QueryManager l_queryManager = QueryManager.getInstance();
		String l_job = "QUERY_DELETE_FRAMEWORK_HISTORY";

		try 
		{
			l_das = new DAS2(supervisorResource.getDasName());
			
			l_sql = QueryManager.getInstance().getDeleteFrameworkHstStatus();
			
			// Same substitution as in deleteMonitoringHistory: purge count inlined, maintenance
			// days bound.
			l_sql = l_sql.replaceFirst("\\?", String.valueOf( l_mySupervisor.getHistoryPurgeCount() )  );
			
			ArrayList<Object> l_column = new ArrayList<Object>();
			ArrayList<Object> l_type = new ArrayList<Object>();
			
			l_type.add(new Integer(java.sql.Types.NUMERIC)); //precedence
			l_column.add(new Integer(l_mySupervisor.getHistoryMaintenaceDay()) );

			l_das.execute(l_job, l_sql, l_column, l_type);
			
			writeLog("deleteFrameworkHistory", "Deleted data of FRAMEWORK_HST_STATUS_PP table.", (short) 20);
		}
		catch (Exception e)
		{
			writeLog("deleteFrameworkHistory", Utility.getStackTrace(e), (short) 10);
		}
		finally
		{
			if (l_das != null) {
				l_das.close();
				l_das = null;
			}
		}
	}
	
	/**
	 * Checks the DB flag first, then the message flag; with both flags off, both statuses must be
	 * ACTIVE. With both flags on, either ACTIVE status is enough. With both flags off, an entry
	 * with DB ACTIVE and message DOWN is left out. A null status throws, and the map built up to
	 * that entry is returned.
	 */
	public HashMap<String, ArrayList<FrameworkInfo>> getActiveFrameworks()
	{
		HashMap<String, ArrayList<FrameworkInfo>> l_activeFrwMap = new HashMap<String, ArrayList<FrameworkInfo>>();

		try
		{
			Entry<String, FrameworkInfo> l_entry = null;
			Iterator<Entry<String, FrameworkInfo>> l_iter = frameworkMap.entrySet().iterator();

			boolean 					l_dbDownKill 	= supervisorResource.getMySupervisor().getDBDownKill();
			boolean 					l_msgDownKill 	= supervisorResource.getMySupervisor().getMSGDownKill();
			ArrayList<FrameworkInfo>	l_listFrwMap 	= null;
			FrameworkInfo 				l_frwInfo 		= null;
			boolean l_isInsert = false;
			while (l_iter.hasNext()) 
			{
				l_entry = (Entry<String, FrameworkInfo>) l_iter.next();
				l_frwInfo = l_entry.getValue();
				l_isInsert = false;
				
				if( l_dbDownKill && l_frwInfo.getDbStatus().equals("ACTIVE") )
				{
					l_isInsert = true;
				}
				else if( l_msgDownKill && l_frwInfo.getMsgStatus().equals("ACTIVE") )
				{
					l_isInsert = true;
				}
				else if( !l_dbDownKill && !l_msgDownKill && l_frwInfo.getDbStatus().equals("ACTIVE") && l_frwInfo.getMsgStatus().equals("ACTIVE") )
				{
					l_isInsert = true;
				}

				if( l_isInsert )
				{
					// Members of one framework share a single list, keyed by framework ID alone.
					if( l_activeFrwMap.containsKey(l_frwInfo.getFrameworkID()) )
					{
						l_activeFrwMap.get(l_frwInfo.getFrameworkID()).add(l_frwInfo);
					} 				
					else 
					{
						l_listFrwMap = new ArrayList<FrameworkInfo>();
						l_listFrwMap.add(l_frwInfo);
						
						l_activeFrwMap.put(l_frwInfo.getFrameworkID(), l_listFrwMap);
					}
				}	
			}
		}
		catch (Exception e) 
		{
			writeLog("getActiveFrameworks", Utility.getStackTrace(e), (short) 10);
		} 
		
		return l_activeFrwMap;
	}
	
	/**
	 * Same filter and grouping as getActiveFrameworks, but over local entries only.
	 */
	public HashMap<String, ArrayList<FrameworkInfo>> getLocalActiveFrameworks()
	{
		HashMap<String, ArrayList<FrameworkInfo>> l_localActiveFrameworks = new HashMap<String, ArrayList<FrameworkInfo>>();
		try
		{
			Entry<String, FrameworkInfo> l_entry = null;
			Iterator<Entry<String, FrameworkInfo>> l_iter = localFrwMap.entrySet().iterator();

			boolean 					l_dbDownKill 	= supervisorResource.getMySupervisor().getDBDownKill();
			boolean 					l_msgDownKill 	= supervisorResource.getMySupervisor().getMSGDownKill();
			ArrayList<FrameworkInfo>	l_listFrwMap 	= null;
			FrameworkInfo 				l_frwInfo 		= null;
			
			boolean l_insert = false;
			
			while (l_iter.hasNext()) 
			{
				l_entry = (Entry<String, FrameworkInfo>) l_iter.next();
				l_frwInfo = l_entry.getValue();
				l_insert = false;
				
				if( l_dbDownKill && l_frwInfo.getDbStatus().equals("ACTIVE") )
				{
					l_insert = true;
				}
				else if( l_msgDownKill && l_frwInfo.getMsgStatus().equals("ACTIVE") )
				{
					l_insert = true;
				}
				else if( !l_dbDownKill && !l_msgDownKill && l_frwInfo.getDbStatus().equals("ACTIVE") && l_frwInfo.getMsgStatus().equals("ACTIVE") )
				{
					l_insert = true;
				}

				if( l_insert )
				{
					if( l_localActiveFrameworks.containsKey(l_frwInfo.getFrameworkID()) )
					{
						l_localActiveFrameworks.get(l_frwInfo.getFrameworkID()).add(l_frwInfo);
					} 				
					else 
					{
						l_listFrwMap = new ArrayList<FrameworkInfo>();
						l_listFrwMap.add(l_frwInfo);
						
						l_localActiveFrameworks.put(l_frwInfo.getFrameworkID(), l_listFrwMap);
					}
				}	
			}
		}
		catch (Exception e) 
		{
			writeLog("getLocalActiveFrameworks", Utility.getStackTrace(e), (short) 10);
		} 
		
		return l_localActiveFrameworks;	
	}
	
	/**
	 * updateDB compares these codes by shortValue; NO_UPDATE has no branch there.
	 */
	public static enum	EFrameworkUpdateType
	{
		NO_UPDATE				((short)0 ),
		UPDATE_FRAMEWORK_STATUS_DOWN	((short)1 ),
		UPDATE_FRAMEWORK_STATUS_PID		((short)2 ),
		UPDATE_FRAMEWORK_STATUS			((short)3 )
		;
		
		private short shortValue;
		private EFrameworkUpdateType(short p_value){
			shortValue = p_value;
		}
		public short shortValue()
		{
			return shortValue; 
		}
	}
	
	/**
	 * Levels used in this class: 10 with stack traces, 20 after a history purge and 30 for each
	 * merged entry.
	 */
	protected void writeLog(String functionName, String message, short mode)
	{
		Logger.write(loggerName, "FrameworkEntityProvider" , functionName, message, mode);
	}	
}
