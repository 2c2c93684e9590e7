/*
 * Runs failover supervision and health monitoring for one cluster member. initialize reads this
 * member's status row, checks the local process list and network addresses, picks ACTIVE or
 * STANDBY, and starts background loops. Those loops refresh peer rows from the database, exchange
 * ALIVE messages over the server channel, check memory, connectivity and application queue
 * thresholds, and watch workflow timings. Peer state lives in clusterList, keyed by member ID;
 * checkAlive and updatePPList fill it, while checkFailover, readyToFailover and startActive read
 * it to decide when a standby takes over. Switchover messages pass through onSwitchOver, which
 * updates the status row before handing the XML to the clustering manager. Timestamps use the
 * offset kept by TTimeSync so that members compare times on one clock.
 */
package PrireDex.PeakPerformance.Framework;

import PrireDex.PeakPerformance.DAS2.DBHandler.DAS2;
import PrireDex.PeakPerformance.DAS2.DBHandler.DBRecord;
import PrireDex.PeakPerformance.DAS2.Util.AbstractQueryParameter;
import PrireDex.PeakPerformance.DAS2.Util.QueryParameter;
import PrireDex.PeakPerformance.DatabaseSupport.QueryManager;
import PrireDex.PeakPerformance.Exception.ConfigNotFoundException;
import PrireDex.PeakPerformance.FWG.Connectivity.FWGSocketSender;
import PrireDex.PeakPerformance.FWG.FWGManager;
import PrireDex.PeakPerformance.FWG.Message.FWGMessage;
import PrireDex.PeakPerformance.Framework.Config.ApplicationConfig;
import PrireDex.PeakPerformance.Framework.Config.GeneralConfig;
import PrireDex.PeakPerformance.Framework.Config.MonitorConfig;
import PrireDex.PeakPerformance.Framework.Config.PeakPerformanceConfig;
import PrireDex.PeakPerformance.Framework.Config.SystemConfig;
import PrireDex.PeakPerformance.Message.InnerQueue;
import PrireDex.PeakPerformance.Monitoring.WorkflowTimeAttribute;
import PrireDex.PeakPerformance.Monitoring.WorkflowTimeManager;
import PrireDex.PeakPerformance.Supervisor.API.ISender;
import PrireDex.PeakPerformance.Supervisor.Commander.CommanderFactory;
import PrireDex.PeakPerformance.Supervisor.Connectivity.ConnectivityFactoryProvider;
import PrireDex.PeakPerformance.Supervisor.Connectivity.IChannelFactory;
import PrireDex.PeakPerformance.Supervisor.Entity.FrameworkInfo;
import PrireDex.PeakPerformance.Supervisor.Entity.Provider.EntityProviderFactory;
import PrireDex.PeakPerformance.Supervisor.Entity.Provider.FrameworkEntityProvider;
import PrireDex.PeakPerformance.Supervisor.Entity.SupervisorInfo;
import PrireDex.PeakPerformance.Supervisor.IMessageSender;
import PrireDex.PeakPerformance.Supervisor.Resource.CommunicationResource;
import PrireDex.PeakPerformance.Supervisor.Resource.SupervisorResources;
import PrireDex.PeakPerformance.Supervisor.Utility;
import PrireDex.PeakPerformance.Supervisor.ValueList;
import PrireDex.PeakPerformance.SystemMessage.API.ClearApplicationQueue;
import PrireDex.PeakPerformance.SystemMessage.API.StartServer;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.DateHandler;
import PrireDex.PeakPerformance.Utility.Logger.LogExecuter;
import PrireDex.PeakPerformance.Utility.StringHandler;
import PrireDex.PeakPerformance.Utility.Thread.ThreadStart;
import PrireDex.PeakPerformance.Utility.Xml.XmlReader;
import PrireDex.PeakPerformance.Utility.Xml.XmlTextWriter;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;


/**
 * Decisions about role go through the inherited clusteringManager, whose getRole() strings
 * ("ACTIVE", "STANDBY") are compared throughout, so the two role values written here must match
 * what that manager returns.
 */
public class MonitoringConnectivity extends AbstractClusteringConnectivity {
	
	/**
	 * Holds the FORCE_START system property; only the exact value "Y" lets initialize continue
	 * when the stored status is not DOWN.
	 */
	private String myForceStart  = null;
	
	/**
	 * Member ID currently believed ACTIVE and the key used to look it up in clusterList.
	 * initialize, checkAlive, updatePPList and startActive set it; TMonitor runs checkFailover
	 * only while it differs from this member's own ID.
	 */
	private String activeMemberID = null;
		
	/**
	 * Peer members keyed by member ID. Hashtable calls are synchronized one at a time, and
	 * updateClusterList also locks the table so that its get-then-put on a new member happens as
	 * one step.
	 */
	private Hashtable<String, FrameworkInfo> clusterList = new Hashtable<String, FrameworkInfo>();
		
	/**
	 * dtotMem is the used heap in megabytes measured by onCheckPPEnv; lastTot is the value last
	 * written to history, so a row is added only after the figure moves by more than 1 MB.
	 */
	private double lastTot 	= 0.0;
	private double dtotMem 	= 0.0;
	
	/**
	 * Process-time thresholds in seconds, compared with values from getConvertTime; the defaults
	 * here apply only until initialize reads monitorConfig.
	 */
	private double APP_MAX_PTIME	= 300;
	private double APP_WARN_PTIME	= 180;
	
	/**
	 * Queue-count thresholds: above APP_WARN_QCOUNT raises a warning, above APP_REFRESH_QCOUNT
	 * (when IS_REFRESH_Q is true) also clears the queue.
	 */
	private double APP_WARN_QCOUNT		= 500;
	private double APP_REFRESH_QCOUNT	= 10000;
	
	/**
	 * VM_WARN_SIZE is in megabytes to match dtotMem; VM_WARN_SIZE_PERCENT is used only when
	 * VM_WARN_SIZE is 0 or less, to derive it from VM_MEM_MAX_SIZE.
	 */
	private double VM_WARN_SIZE 		= 2500;
	private double VM_WARN_SIZE_PERCENT = 0;
	private double APP_TOTAL_QCOUNT		= 5000;
	
	/**
	 * Gates every queue clear: with false, the refresh thresholds never send ClearApplicationQueue
	 * and only warnings are raised.
	 */
	private boolean IS_REFRESH_Q = false;
	
	private double CONN_WARN_QCOUNT	= 1000;
	/**
	 * Semicolon-separated application names that onCheckPPApp walks on each pass.
	 */
	private String APP_LIST = null;
	
	/**
	 * VM_MEM_MAX_SIZE is in bytes. PPMON_INTERVAL (seconds) is the sleep period of the monitor,
	 * act-time, peer-list and alive loops.
	 */
	private long VM_MEM_MAX_SIZE = 0;
	private long PPMON_INTERVAL = 30;
	private long ADD_INTERVAL = 10;
	/**
	 * The two kill flags choose which heartbeat counts as proof of life: DB only uses act times in
	 * the database, MSG only uses ALIVE messages, both true checks DB first then messages, both
	 * false requires both to be stale.
	 */
	private boolean MSG_DOWN_KILL = true;
	private boolean DB_DOWN_KILL = true;

	/**
	 * Kept apart from functionThreadList so that refreshMonitorInfo can stop and restart the
	 * monitor loop alone.
	 */
	private Thread 	threadMonitor 	= null;
	/**
	 * Name handed to every new DAS2; taken from the "das" attribute of the config XML, or from
	 * CLUSTER.DAS when no config string is given.
	 */
	private String 	dasName			= null;

	IMessageSender msgSender = null;
	
	/**
	 * Current time corrected by diffSystemTime. TMonitor, the alive and act-time loops, and
	 * onSwitchOver all overwrite it, and checkFailover and checkTakeover read the value TMonitor
	 * set at the start of its pass.
	 */
	private Date	curTime 		= null;
	private MonitorConfig monitorConfig = null;
	
	/**
	 * Start of the grace period that begins when the active member is missing from clusterList; -1
	 * means no grace period is running.
	 */
	private long checkFailoverTime = -1;
	/**
	 * Seconds a heartbeat may age before the member counts as down, e.g. PPMON_INTERVAL 30 and
	 * ADD_INTERVAL 10 give 30 * 2 + 10 = 70. initialize computes it again once the configured
	 * intervals are loaded.
	 */
	private long failoverInterval = (PPMON_INTERVAL * 2) + ADD_INTERVAL;
	
	/**
	 * Milliseconds to add to the local clock, set hourly by TTimeSync and passed to each
	 * Utility.getCurrentTime call.
	 */
	private long diffSystemTime = 0;
	
	/**
	 * Switchover timers set by setStartTimer and compared in seconds against TAKEOVER_INTERVAL and
	 * COMPLETE_TAKEOVER_INTERVAL by checkFailover and checkTakeover.
	 */
	private Date completeTakeoverTime = null;
	private Date takeoverStartTime = null;
	private double TAKEOVER_INTERVAL = 3600;
	private double COMPLETE_TAKEOVER_INTERVAL = 30;		
	
	/**
	 * Ages in seconds of the active member's heartbeats as computed by the last checkFailover,
	 * exposed through the getters near the end.
	 */
	private long diffDBActTime = 0;
	private long diffMessageAliveTime = 0;
	
	/**
	 * Its isSwitchOverReply flag pauses act-time writes, workflow checks and the normal monitor
	 * pass while this member waits on a switchover reply.
	 */
	private FrameworkManagerService l_frameworkManagerService = FrameworkManagerService.getInstance();

	/**
	 * When this member last sent ALIVE and last wrote its act time, set by sendAlive and
	 * updateActTime.
	 */
	private Date curMessageAliveTime = null;
	private Date curDBActTime = null;
	
	/**
	 * This member's own identity, priority, PID and status; its raw ID "1" is the first bound
	 * value of each status and history statement.
	 */
	private FrameworkInfo myFrameworkInfo 	= null;
	
	/**
	 * Sender built from FAILOVER.SERVER_CHANNEL; every outgoing XML message goes through it. It
	 * stays null when that config is absent.
	 */
	ISender serverSender = null;
	
	SupervisorInfo mySupervisorInfo = null;

	/**
	 * Every loop thread except the monitor, so close can interrupt and wait for all of them.
	 */
	private List<Thread> functionThreadList = new ArrayList<Thread>();


	/**
	 * Sets up this member and decides its role, exiting the JVM when the stored status is not DOWN
	 * (unless FORCE_START is "Y"), when the process lookup returns "NOTHING", or when the stored
	 * server IP is not a local address. With no status row it runs as a test member: ACTIVE and
	 * with no loops started. One DAS2 serves all startup queries and is closed in finally; errors
	 * after config loading are logged rather than thrown.
	 */
	@Override
	public void initialize(java.lang.String config) {
		
		java.util.Enumeration l_netEnum = null;
		java.util.Enumeration l_ipEnum = null;
		NetworkInterface l_netInterface = null;
		InetAddress l_ip = null;
		boolean l_isIP = false;

		PeakPerformanceConfig l_ppConfig = PeakPerformanceConfig.getInstance();		
		
		try {			
			myFrameworkInfo = new FrameworkInfo();
			
			monitorConfig = l_ppConfig.getMonitorConfig();
			myForceStart = System.getProperty("FORCE_START");

			myFrameworkInfo.setFrameworkID(monitorConfig.getMyFrameworkID());
			myFrameworkInfo.setMemberID(monitorConfig.getMyMemberID());
			myFrameworkInfo.setFrameworkSetID(monitorConfig.getMyFrameworkSetID());
			// Raw ID "1" is bound as the first numeric parameter of the status updates and history
			// inserts below.
			myFrameworkInfo.setRawID("1");

			// A config string wins over system config; if parsing fails, the empty catch leaves
			// dasName at whatever was set before the failure.
			if(config != null) {
				XmlReader configReader = new XmlReader(config);
				Node configNode = configReader.getNode("/config");
				dasName = configReader.getAttribute(configNode, "das");
			}
			else {
				SystemConfig sysConfig = l_ppConfig.getSystemConfig();
				dasName = sysConfig.get("CLUSTER.DAS");
			}
		}
		catch(Exception exception) {
		}
		
		DAS2 l_das = null;
		
		try {
			APP_TOTAL_QCOUNT	= monitorConfig.getAppTotalQcount();
			APP_MAX_PTIME		= monitorConfig.getAppMaxPtime();
			APP_WARN_PTIME		= monitorConfig.getAppWarnPtime();
			APP_WARN_QCOUNT		= monitorConfig.getAppWarnQcount();
			APP_REFRESH_QCOUNT	= monitorConfig.getAppRefreshQcount();
			VM_WARN_SIZE		= monitorConfig.getVmWarnSize();
			VM_WARN_SIZE_PERCENT= monitorConfig.getVmWarnSizePercent();
			PPMON_INTERVAL		= monitorConfig.getPpMonInterval();
						
			ADD_INTERVAL		= monitorConfig.getAddInterval();
			CONN_WARN_QCOUNT	= monitorConfig.getConnWarnQcount();
			MSG_DOWN_KILL		= monitorConfig.isMsgDownKill();
			DB_DOWN_KILL		= monitorConfig.isDBDownKill();
			IS_REFRESH_Q		= monitorConfig.isRefreshQ();
			APP_LIST 			= monitorConfig.getAppList();

			TAKEOVER_INTERVAL			=	monitorConfig.getTakeoverInterval();
			COMPLETE_TAKEOVER_INTERVAL	=	monitorConfig.getCompleteTakeoverInterval();		
			
			// Any parse failure or non-positive value falls back to the JVM's maximum heap in
			// bytes, so VM_MEM_MAX_SIZE is positive before the percentage step.
			try {
				VM_MEM_MAX_SIZE = Long.parseLong(MonitoringManager.getInstance().getFrameworkStatus(40));
			}
			catch(Exception exception) {
			}
			if(VM_MEM_MAX_SIZE <= 0) {
				VM_MEM_MAX_SIZE = Runtime.getRuntime().maxMemory();
			}
			// Derives megabytes from a percentage: 1073741824 bytes * (80 / 100) = 858993459.2,
			// divided by 1048576 gives 819.2, formatted as "819.20" and parsed back to 819.2.
			if(VM_WARN_SIZE <= 0 && VM_WARN_SIZE_PERCENT > 0) {
				try {
					VM_WARN_SIZE	= Double.parseDouble(String.format("%.2f", (double)(VM_MEM_MAX_SIZE*(VM_WARN_SIZE_PERCENT/100))/(double)(1024*1024)));					
				}
				catch(Exception exception) {
				}
			}
			
			// The field initializer used the default intervals, so the failover interval must be
			// rebuilt here from the loaded PPMON_INTERVAL and ADD_INTERVAL.
			failoverInterval = (PPMON_INTERVAL * 2) + ADD_INTERVAL;
						
			// Started before any timestamp is taken, but it runs on its own thread, so
			// diffSystemTime stays 0 until its first pass finishes.
			startTimeSync();
			
			ConnectivityFactoryProvider.setSupervisor(false);
			GeneralConfig l_serverChannelConfig = l_ppConfig.getConfig("FAILOVER.SERVER_CHANNEL");		
			ISender sender = null;
			
			// A missing channel config only prints a stack trace; sender stays null and is still
			// registered as SERVER_CHANNEL below.
			if(l_serverChannelConfig == null) {
				new ConfigNotFoundException("FAILOVER.SERVER_CHANNEL").printStackTrace();
			}
			else {
				IChannelFactory l_serverFactory = ConnectivityFactoryProvider.getChannelFactory(monitorConfig.getServerChannelList());
				sender = l_serverFactory.createSender(l_serverChannelConfig);
				sender.initialize(l_serverChannelConfig);
			}
			
			// This DAS2 serves the current-status select, the peer select and
			// updateFrameworkStatusTotal, and is closed in finally.
			l_das	= new DAS2(dasName);
			
			String l_query = QueryManager.getInstance().getSelectFrameworkTotalStatus();
			AbstractQueryParameter l_columnMap = new QueryParameter();
			String l_job = "QUERY_CURRENT_STATUS";
			
			l_columnMap.put("framework_id", myFrameworkInfo.getFrameworkID());
			
			l_columnMap.put("member_id", myFrameworkInfo.getMemberID());
			l_das.select(l_job, l_query, l_columnMap);
			
			if(l_das.next(l_job)) {
				DBRecord l_record = l_das.getRecord(l_job);
				String l_dbStatus = l_record.getValue("status");
				
				// Continues only when the stored status is "DOWN" or FORCE_START is "Y"; e.g.
				// status "ACTIVE" with no property set exits with code 0.
				if(!"DOWN".equals(l_dbStatus) && (myForceStart == null || !myForceStart.equals("Y"))) {
					Trace.writeLogConsole(this.getClass().getSimpleName(), "initialize", 
							"As shown in the FRAMEWORK_MST_STATUS_PP table, The status of PP is not \"DOWN\", which means that PP cannot start itself.", (short) 10);
					System.exit(0);
				}				
				
				// getProcessID exits on its own when it finds a second matching process, so
				// reaching this line means at most one match.
				String l_pid = getProcessID(myFrameworkInfo.getFrameworkID(), myFrameworkInfo.getMemberID());
				
				if(l_pid != null && "NOTHING".equals(l_pid)) {
					Trace.writeLogConsole(this.getClass().getSimpleName(), "initialize", 
							"Check PP Process(FID : " + myFrameworkInfo.getFrameworkID() + ", MID : " + myFrameworkInfo.getMemberID() + "). " + "The Process are exist(PID : " + l_pid + ").", 
							(short) 10);
					System.exit(0);
				}				
			
				myFrameworkInfo.setProcessID(l_pid);
				l_ppConfig.setProcessID(l_pid);
				
				myFrameworkInfo.setServerIP(l_record.getValue("server_ip"));
				
				// Scans every address of every interface for the stored server_ip; the inner break
				// leaves the address loop and l_isIP then leaves the interface loop.
				l_netEnum = NetworkInterface.getNetworkInterfaces();
				
				while (l_netEnum.hasMoreElements()) {
					l_netInterface = (NetworkInterface)l_netEnum.nextElement();
					
					l_ipEnum = l_netInterface.getInetAddresses();
					while (l_ipEnum.hasMoreElements()) {
						l_ip = (InetAddress)l_ipEnum.nextElement();

						if(l_ip.getHostAddress().equals(myFrameworkInfo.getServerIP())) {
							l_isIP = true;
							break;
						}
					}
					
					if(l_isIP) {
						break;
					}
				}

				if(!l_isIP) {
					Trace.writeLogConsole(this.getClass().getSimpleName(), "initialize", 
							"As shown in the FRAMEWORK_MST_PP table, A IP address of the PP is not equal to a IP address of the my Server, which means that PP cannot start itself.", 
							(short) 10);
					System.exit(0);					
				}				
				myFrameworkInfo.setPriority(l_record.getInt("priority"));

				// Only "T" or "Y", in any case, enables failover; other values leave the flag at
				// FrameworkInfo's default.
				if(l_record.getValue("failover_yn").equalsIgnoreCase("T") 
					|| l_record.getValue("failover_yn").equalsIgnoreCase("Y")) {
					myFrameworkInfo.setFailoverYN("t");
				}

				// Picks the peer query to match the heartbeat mode: the message-status query only
				// in MSG-only mode, otherwise the DB-status query with an act_dtts window of
				// PPMON_INTERVAL * 2 seconds, e.g. 60.
				if(DB_DOWN_KILL == false && MSG_DOWN_KILL == true) {
					l_query = QueryManager.getInstance().getSelectFrameworkMessageStatus();
					l_job = "QUERY_MESSAGE_STATUS";
				}
				else {
					l_query = QueryManager.getInstance().getSelectFrameworkDBStatus();
					l_columnMap.put("act_dtts", String.valueOf(PPMON_INTERVAL * 2));
					l_job = "QUERY_DB_STATUS";
				}

				l_das.select(l_job, l_query, l_columnMap);
				
				// Stays true unless a row with status "ACTIVE" turns up; with no rows at all this
				// member starts as ACTIVE.
				boolean isActive = true;
				
				FrameworkInfo l_frwInfo = null;				
				
				// Stops at the first ACTIVE row, records it in clusterList and remembers its
				// member ID, so at most one peer is loaded here; updatePPList fills in the rest
				// later.
				while(l_das.next(l_job)) {
					DBRecord l_stateRecord = l_das.getRecord(l_job);					
					
					if(!l_stateRecord.getValue("status").equals("ACTIVE")) {
						isActive = true;
						continue;
					}
					
					else {
						isActive = false;
						
						activeMemberID = l_stateRecord.getValue("member_id");

						l_frwInfo = new FrameworkInfo();
						l_frwInfo.setFrameworkID(l_stateRecord.getValue("framework_id"));
						l_frwInfo.setMemberID(activeMemberID);
						l_frwInfo.setPriority(l_stateRecord.getInt("priority"));
						
						l_frwInfo.setActTime(l_stateRecord.getDate("ACT_DTTS"));
						// The alive time is set to now so the new entry does not look stale at
						// once; the clustering mode copied is this member's own.
						l_frwInfo.setAliveTime(Utility.getCurrentTime(getDiffSystemTime()));
						l_frwInfo.setMsgStatus("ACTIVE");
						l_frwInfo.setClusteringMode(clusteringManager.getClusteringMode());
						
						if("T".equalsIgnoreCase(l_stateRecord.getValue("failover_yn")) 
							|| "Y".equalsIgnoreCase(l_stateRecord.getValue("failover_yn"))) {
							l_frwInfo.setFailoverYN("t");
						}						
						clusterList.put(activeMemberID, l_frwInfo);
						
						break;
					}
				}
				
				// initializeSupervisorResource installs a CommunicationResource, and the next
				// lines replace it with a new one that carries the server sender.
				initializeSupervisorResource();
				
				SupervisorResources l_supervisorResource = SupervisorResources.getInstance();
				CommunicationResource l_communicationResource = new CommunicationResource();
				l_supervisorResource.setCommunicationResource(l_communicationResource);
				
				HashMap<String, ISender> l_senders = l_supervisorResource.getCommunicationResource().getSenders();
				l_senders.put("SERVER_CHANNEL", sender);
				serverSender = sender;
				l_supervisorResource.getCommunicationResource().setSenders(l_senders);
				
				String msg = "FRAMEWORK_ID = " + myFrameworkInfo.getFrameworkID() 
						   + ", MEMBER_ID = " + myFrameworkInfo.getMemberID()
						   + ", PRIORITY = " + myFrameworkInfo.getPriority();

				// ACTIVE when no other member was found ACTIVE; activeMemberID then points at this
				// member, so TMonitor will not run checkFailover.
				if(isActive) {
					l_dbStatus = "ACTIVE";
					activeMemberID = myFrameworkInfo.getMemberID();
				}
				else {
					l_dbStatus = "STANDBY";
				}
			

				curTime = Utility.getCurrentTime(getDiffSystemTime());
			
				// The role is set before the status row is written and before any loop starts, so
				// sendAlive and updateActTime report it from their first pass.
				clusteringManager.setRole(l_dbStatus);
				
				myFrameworkInfo.setDbStatus(l_dbStatus);
				
				Trace.writeLogConsole("MonitoringConnectivity", "initialize", "FRAMEWORK_ID=" + 
						myFrameworkInfo.getFrameworkID() + ", MEMBER_ID=" + 
						myFrameworkInfo.getMemberID() + ", PRIORITY=" + 
						myFrameworkInfo.getPriority() + ", PID=" + l_pid + " Start!! " + l_dbStatus, (short) 10);
				
				sendFailoverAlarm(myFrameworkInfo.getFrameworkID(), myFrameworkInfo.getMemberID(), 
						"Start " + l_dbStatus + " (" + msg + ")");
				
				updateFrameworkStatusTotal(l_das);
				
				// Act-time writes run when DB_DOWN_KILL is on or both flags are off; ALIVE sending
				// runs when MSG_DOWN_KILL is on or both are off, so both-off starts both loops.
				if(DB_DOWN_KILL == true || (DB_DOWN_KILL == false && MSG_DOWN_KILL == false)) {
					startUpdateActTime();
				}
				
				startUpdatePPList();
				
				if(MSG_DOWN_KILL == true || (DB_DOWN_KILL == false && MSG_DOWN_KILL == false)) {
					startSendAlive();
				}
							
				// The monitor starts after the heartbeat loops and sleeps a full interval first,
				// so peers have time to report before the first failover check.
				startMonitor();
				
				startWorkflowTimeMonitor();
			}
			else {
				// No status row: runs as an ACTIVE test member with its local host address,
				// without supervisor resources, a server sender or any background loop.
				myFrameworkInfo.setServerIP(InetAddress.getLocalHost().getHostAddress());
				
				System.out.println("Because required information on PP, itself does not exist in the FRAMEWORK_MST_PP table,");
				System.out.println("the test PP starts to run.");
				System.out.println("It does not managed by Supervisor!");

				clusteringManager.setRole("ACTIVE");
				activeMemberID = myFrameworkInfo.getMemberID();			
				curTime = Utility.getCurrentTime(getDiffSystemTime());
				
				sendFailoverAlarm(myFrameworkInfo.getFrameworkID(), myFrameworkInfo.getMemberID(), "Start TEST PP having ACTIVE Status");
			}
			
			Trace.writeLog("MonitoringConnectivity", "Initialize", "Initialize End", (short) 10);
		}		
		catch(Exception exception) {
			
			Trace.writeLog("MonitoringConnectivity", "Initialize", StringHandler.getStackTrace(exception), (short) 10);
		}
		finally {
			if(l_das != null) {
				l_das.close();
			}

		}
	}
	
	/**
	 * Writes raw ID, PID, status, framework ID and member ID in that order, matching the type
	 * list. It uses the caller's DAS2, leaves closing to the caller and lets errors reach
	 * initialize.
	 */
	private void updateFrameworkStatusTotal(DAS2	p_das) throws Exception {
		
		String l_job = "QUERY_UPDATE_FW_STATUS_TOTAL";
		String l_query = QueryManager.getInstance().getUpdateFrameworkStatusTotal();

		ArrayList<Object> l_column = new ArrayList<Object>();

		l_column.add(myFrameworkInfo.getRawID());
		l_column.add(myFrameworkInfo.getProcessID());
		l_column.add(myFrameworkInfo.getDbStatus());
		
		l_column.add(myFrameworkInfo.getFrameworkID());
		l_column.add(myFrameworkInfo.getMemberID());
		
		ArrayList<Object> l_type = new ArrayList<Object>();
		
		l_type.add(Types.NUMERIC);
		l_type.add(Types.VARCHAR);
		l_type.add(Types.VARCHAR);
		l_type.add(Types.VARCHAR);
		l_type.add(Types.VARCHAR);
		
		p_das.execute(l_job, l_query, l_column, l_type);

	}		
	
	/**
	 * Fills the SupervisorResources singleton with logger, DAS name, OS commander, supervisor info
	 * and framework provider. Any failure in the try block is swallowed, but the failover interval
	 * is still stored afterwards.
	 */
	private void initializeSupervisorResource() {
		
		SupervisorResources l_supervisorResource = SupervisorResources.getInstance(); 
		CommunicationResource l_communicationResource = new CommunicationResource();
		
		PeakPerformanceConfig l_ppConfig = PeakPerformanceConfig.getInstance();		
		FrameworkEntityProvider l_frwProvider = EntityProviderFactory.createFrameworkEntityProvider();
		
		l_supervisorResource.setControlBySupervisor(false);
		l_supervisorResource.setCommunicationResource(l_communicationResource);
		l_supervisorResource.setLogName(LogExecuter.getInstance().getDefaultLoggerName());
		l_supervisorResource.setDasName(dasName);
		
		try {
			String l_osName 	 = System.getProperty("os.name").toUpperCase();
			l_supervisorResource.setOsName(l_osName);
			if(l_supervisorResource.getOsName() == null) {
				throw new Exception("there is no the system property 'os.name'");
			}
			// OS names starting with "WINDOW" get the Windows commander; every other OS gets the
			// Unix one.
			if(l_supervisorResource.getOsName().toUpperCase().startsWith("WINDOW")) {
				l_supervisorResource.setCommander(CommanderFactory.createWindowCommander());
			}
			else {
				l_supervisorResource.setCommander(CommanderFactory.createUnixCommander());
			}
			
			mySupervisorInfo = l_ppConfig.getMySupervisorInfo();
			
			if(mySupervisorInfo == null) {
				mySupervisorInfo = new SupervisorInfo();				
			}
			
			mySupervisorInfo.setSupervisorConfiguration(l_ppConfig.getConfig("FAILOVER"));
			
			mySupervisorInfo.initialize();
			// getMyIP returns myFrameworkInfo's server IP, so this must run after initialize has
			// set it from the status row.
			mySupervisorInfo.setIpAddress(getMyIP());
			l_supervisorResource.setMySupervisor(mySupervisorInfo);		
			
			l_frwProvider.initialize();
			
			l_frwProvider.setLoggerName(l_ppConfig.getDefaultLoggerName());
			l_frwProvider.loadFrameworkEntity();						
			l_supervisorResource.setFrameworkProvider(l_frwProvider);
		}		
		catch(Exception exception) {
		}
		
		l_supervisorResource.setFailoverInterval(failoverInterval);
	}
	
	/**
	 * The name given to ThreadStart matches the public loop method of the same name below; the
	 * thread is tracked so close can stop it.
	 */
	private void startSendAlive() {
		Thread threadSendAlive = new Thread(new ThreadStart(this, "TSendAlive"));

		functionThreadList.add(threadSendAlive);
		threadSendAlive.setName(MonitoringConnectivity.class.getSimpleName() + " : " + "TSendAlive");
		threadSendAlive.start();
		
	}
	
	private void startUpdateActTime() {
		Thread threadUpdateActTime = new Thread(new ThreadStart(this, "TUpdateActTime"));

		functionThreadList.add(threadUpdateActTime);
		threadUpdateActTime.setName(MonitoringConnectivity.class.getSimpleName() + " : " + "TUpdateActTime");
		threadUpdateActTime.start();
		
	}
	
	private void startUpdatePPList() {
		Thread threadUpdatePPList = new Thread(new ThreadStart(this, "TUpdatePPList"));

		functionThreadList.add(threadUpdatePPList);
		threadUpdatePPList.setName(MonitoringConnectivity.class.getSimpleName() + " : " + "TUpdatePPList");
		threadUpdatePPList.start();
		
	}
	
	/**
	 * Not added to functionThreadList; stopMonitor handles this thread so it can be restarted on
	 * its own.
	 */
	private void startMonitor() {
		threadMonitor = new Thread(new ThreadStart(this, "TMonitor"));
		
		threadMonitor.setName(MonitoringConnectivity.class.getSimpleName() + " : " + "TMonitor");
		threadMonitor.start();
		
	}
	
	private void startTimeSync() {
		Thread threadTimeSync = new Thread(new ThreadStart(this, "TTimeSync"));

		functionThreadList.add(threadTimeSync);
		threadTimeSync.setName(MonitoringConnectivity.class.getSimpleName() + " : " + "TTimeSync");
		threadTimeSync.start();
		
	}

	private void startWorkflowTimeMonitor() {
		Thread l_WFTimeMonitor = new Thread(new ThreadStart(this, "TWFTimeMonitor"));

		functionThreadList.add(l_WFTimeMonitor);
		l_WFTimeMonitor.setName(MonitoringConnectivity.class.getSimpleName() + " : " + "TWFTimeMonitor");
		l_WFTimeMonitor.start();
	}
	/**
	 * Interrupts the monitor and polls every 10 ms until it ends. If the calling thread is itself
	 * interrupted while waiting, it returns early and the monitor may still be winding down.
	 */
	public void stopMonitor() {
		
		try {
			if(threadMonitor != null && threadMonitor.isAlive()) {
				threadMonitor.interrupt();

				while(threadMonitor.isAlive()) {
					try {
						Thread.sleep(10);
					}
					
					catch(InterruptedException exception) {
						return;
					}
				}
			}
		}
		
		catch(Exception exception) {
			
			Trace.writeLog(MonitoringConnectivity.class.getSimpleName(), "stopMonitor", StringHandler.getStackTrace(exception), (short) 10);
		}
	
	}
	
	/**
	 * Interrupts every loop first and only then waits on each, so all of them stop at the same
	 * time rather than one after another. An interrupt that lands outside sleep still leaves the
	 * flag set, so the loop's next sleep throws and the loop ends.
	 */
	private void stopFunctionThreadAll() {

		for(Thread tempthread: functionThreadList) {
			try {
				if(tempthread != null && tempthread.isAlive()) {
					tempthread.interrupt();
				}
			}
			catch(Exception exception) {
				
				Trace.writeLog(MonitoringConnectivity.class.getSimpleName(), "stopFunctionThreadAll", StringHandler.getStackTrace(exception), (short) 10);
			}
		}
		for(Thread tempthread: functionThreadList) {
			try {
				if(tempthread != null) {
					while(tempthread.isAlive()) {
						try {
							Thread.sleep(10);
						}
						catch(InterruptedException e) {
							// An interrupt of the caller ends the wait for this thread only; the
							// loop moves on to wait for the next one.
							break;
						}
					}
				}
			}
			catch(Exception exception) {
				
				Trace.writeLog(MonitoringConnectivity.class.getSimpleName(), "stopFunctionThreadAll", StringHandler.getStackTrace(exception), (short) 10);
			}
		}	
		stopMonitor();
		Trace.writeLogConsole(MonitoringConnectivity.class.getSimpleName(), "stopFunctionThreadAll", "Monitoring function stop is complete.", (short) 10);
	}
	
	
	/**
	 * Stops the monitor, reads the thresholds again, recomputes the percentage-based memory limit
	 * from the VM_MEM_MAX_SIZE found at startup, and restarts the monitor. Intervals, kill flags
	 * and takeover timeouts are not read again, so changing them needs a restart.
	 */
	@Override
	public void refreshMonitorInfo() {
		stopMonitor();
				
		PeakPerformanceConfig l_ppConfig = PeakPerformanceConfig.getInstance();		
		monitorConfig = l_ppConfig.getMonitorConfig();
		
		APP_TOTAL_QCOUNT	= monitorConfig.getAppTotalQcount();
		APP_MAX_PTIME		= monitorConfig.getAppMaxPtime();
		APP_WARN_PTIME		= monitorConfig.getAppWarnPtime();
		APP_WARN_QCOUNT		= monitorConfig.getAppWarnQcount();
		APP_REFRESH_QCOUNT	= monitorConfig.getAppRefreshQcount();
		VM_WARN_SIZE		= monitorConfig.getVmWarnSize();
		VM_WARN_SIZE_PERCENT= monitorConfig.getVmWarnSizePercent();
		CONN_WARN_QCOUNT	= monitorConfig.getConnWarnQcount();
		IS_REFRESH_Q		= monitorConfig.isRefreshQ();
		APP_LIST 			= monitorConfig.getAppList();
		
		if(VM_WARN_SIZE <= 0 && VM_WARN_SIZE_PERCENT > 0) {
			try {
				VM_WARN_SIZE	= Double.parseDouble(String.format("%.2f", (double)(VM_MEM_MAX_SIZE*(VM_WARN_SIZE_PERCENT/100))/(double)(1024*1024)));					
			}
			catch(Exception exception) {
			}
		}
		
		startMonitor();
		
		Trace.writeLog("MonitoringConnectivity", "refreshMonitorInfo", "FRAMEWORK_ID=" + 
				myFrameworkInfo.getFrameworkID() + ", MEMBER_ID=" + 
				myFrameworkInfo.getMemberID() + " refresh option values of the monitoring", (short) 10);
		
		Trace.writeLog("MonitoringConnectivity", "refreshMonitorInfo", 
				"refresh monitoring (" + "APP_TOTAL_QCOUNT="	+ APP_TOTAL_QCOUNT	+ ","
				+ "APP_MAX_PTIME=" + APP_MAX_PTIME	+ ","
				+ "APP_WARN_PTIME="	+ APP_WARN_PTIME	+ ","
				+ "APP_WARN_QCOUNT=" + APP_WARN_QCOUNT	+ ","
				+ "APP_REFRESH_QCOUNT="	+ APP_REFRESH_QCOUNT+ ","
				+ "VM_WARN_SIZE="	+ VM_WARN_SIZE 		+ ","
				+ "CONN_WARN_QCOUNT="+ CONN_WARN_QCOUNT 	+ ","
				+ "IS_REFRESH_Q="	+ IS_REFRESH_Q            + ","
				+ "APP_LIST="        + APP_LIST           + ")", 
				(short) 20);
	}
	
	
	/**
	 * Opens its own DAS2 and binds raw ID, new status, framework ID and member ID; errors are
	 * logged, not thrown, so callers go on after a failed write.
	 */
	private void updateFrameworkStatus(String p_dbStatus) {
		
		DAS2 l_das = null;
		String l_job = "UPDATE_FW_STATUS";
		
		try {
			l_das = new DAS2(dasName);
			String l_query = QueryManager.getInstance().getUpdateFrameworkStatus();

			ArrayList<Object> l_column = new ArrayList<Object>();			
			ArrayList<Object> l_type = new ArrayList<Object>();
	
			l_type.add(Types.NUMERIC);
			l_type.add(Types.VARCHAR);
			l_type.add(Types.VARCHAR);
			l_type.add(Types.VARCHAR);
			
			l_column.add(myFrameworkInfo.getRawID());
			l_column.add(p_dbStatus);
			
			l_column.add(myFrameworkInfo.getFrameworkID());
			l_column.add(myFrameworkInfo.getMemberID());
			
			l_das.execute(l_job, l_query, l_column, l_type);			
		}
		catch(Exception exception) {
			
			Trace.writeLog(MonitoringConnectivity.class.getSimpleName(), "updateFrameworkStatus", StringHandler.getStackTrace(exception), (short) 10);
		}
		finally {
			if(l_das != null) {
				l_das.close();
			}
		}
	}	

	/**
	 * Synchronized so that concurrent switchover messages do not interleave their status writes.
	 * readyToFailover runs on every call, so each message can also mark stale peers DOWN in
	 * clusterList.
	 */
	@Override
	public synchronized void onSwitchOver(Node p_node) {
		
		String xmlMsg = XmlReader.toString((Element)p_node);
		
		Trace.writeLog(MonitoringConnectivity.class.getSimpleName(), "onSwitchOver", xmlMsg, (short) 10);
		
		XmlReader xmlReader = new XmlReader();		
		Node l_node = xmlReader.getNode(xmlMsg, "/service/method");
		String msgName = xmlReader.getAttribute(l_node, "id");
		String reply = xmlReader.getAttribute(l_node, "reply");
		
		curTime = Utility.getCurrentTime(getDiffSystemTime());		
		boolean isReady = false;
		
		isReady = readyToFailover();
		
		// A STANDBY member acts only when ready, and only on non-reply TAKEOVER or
		// COMPLETETAKEOVER, or on either app-manager message whatever its reply flag. When not
		// ready, these messages fall through and are dropped.
		if(clusteringManager.getRole().equals("STANDBY") && isReady == true 
				&& (((msgName.equals("TAKEOVER") || msgName.equals("COMPLETETAKEOVER")) && !reply.equals("Y"))
					|| (msgName.equals("STARTAPPMANAGER") || msgName.equals("COMPLETEAPPMANAGER")))) {
			

			// COMPLETETAKEOVER starts the completion timer and writes ACTIVE; the app-manager
			// messages start the takeover timer; TAKEOVER itself is only forwarded.
			if(msgName.equals("COMPLETETAKEOVER") && !reply.equals("Y")) {
				
				setStartTimer(msgName);

				updateFrameworkStatus("ACTIVE");

				Trace.writeLog(MonitoringConnectivity.class.getSimpleName(), "onSwitchOver", 
						"The PP is changed STANDBY to ACTIVE. This is caused by Switchover", (short) 10);
				
				sendFailoverAlarm(myFrameworkInfo.getFrameworkID(), myFrameworkInfo.getMemberID(), 
						"The PP is changed STANDBY to ACTIVE. This is caused by Switchover");
			}
			else if((msgName.equals("STARTAPPMANAGER") || msgName.equals("COMPLETEAPPMANAGER")) && !reply.equals("Y")) {
				setStartTimer(msgName);
			}
			clusteringManager.onMessage(xmlMsg);
		}
		
		else if(clusteringManager.getRole().equals("STANDBY") && msgName.equals("REPLYDATASYNC")) {
			clusteringManager.onMessage(xmlMsg);
		}
		
		else if(clusteringManager.getRole().equals("ACTIVE")) {

			if((msgName.equals("TAKEOVER") || msgName.equals("COMPLETETAKEOVER")) && reply.equals("Y") && l_frameworkManagerService.isSwitchOverReply()){
				// A TAKEOVER reply announces SWITCH to peers when ALIVE messaging is running,
				// writes SWITCH, then tells the service the takeover is done.
				if(msgName.equals("TAKEOVER") && reply.equals("Y")) {
					if(MSG_DOWN_KILL == true || (DB_DOWN_KILL == false && MSG_DOWN_KILL == false)) {
						sendSwitch();
					}				
					
					updateFrameworkStatus("SWITCH");
					
					Trace.writeLog(MonitoringConnectivity.class.getSimpleName(), "onSwitchOver", "The PP is changed ACTIVE to SWITCH", (short) 10);
					
					l_frameworkManagerService.completedTakeOver();				
				}
				else if(l_frameworkManagerService.isRoleOver()) {
					updateFrameworkStatus("STANDBY");

					Trace.writeLog(MonitoringConnectivity.class.getSimpleName(), "onSwitchOver", 
						"The PP is changed SWITCH to STANDBY. This is caused by RoleOver", (short) 10);
					
					sendFailoverAlarm(myFrameworkInfo.getFrameworkID(), 
										myFrameworkInfo.getMemberID(), 
										"The PP is changed SWITCH to STANDBY. This is caused by RoleOver");
				}				
				else {
					updateFrameworkStatus("DOWN");
					
					sendFailoverAlarm(myFrameworkInfo.getFrameworkID(), myFrameworkInfo.getMemberID(), 
							"The PP is changed ACTIVE to DOWN. This is caused by Switchover");
					
					Trace.writeLog(MonitoringConnectivity.class.getSimpleName(), "onSwitchOver", 
							"The PP is changed ACTIVE to DOWN. This is caused by Switchover", (short) 10);
				}					
			}
			clusteringManager.onMessage(xmlMsg);
		}
		
		else if(clusteringManager.getRole().equals("STANDBY") && msgName.equals("CANCELSWITCHOVER")) {
			clusteringManager.onMessage(xmlMsg);

		}
		
		else if(clusteringManager.getRole().equals("STANDBY") && msgName.equals("DOSYNC")) {
			clusteringManager.onMessage(xmlMsg);
		}
		
	}
	
	@Override
	public void checkAlive(Node p_node) {
		
		// In DB-only mode ALIVE messages are ignored, matching the fact that this mode never
		// starts TSendAlive.
		if (DB_DOWN_KILL == true && MSG_DOWN_KILL == false) {
			return;
		}
		
		try {
			
			XmlReader l_xmlReader = new XmlReader();			
			
			Node	l_dataNode 		= l_xmlReader.getNode(p_node, "method/data");
			
		    String	l_frameworkID 	= l_xmlReader.getAttribute(l_dataNode, "FRAMEWORK_ID");
			String	l_memberID 		= l_xmlReader.getAttribute(l_dataNode, "MEMBER_ID");
			String	l_status 		= l_xmlReader.getAttribute(l_dataNode, "STATUS");
			// A missing or non-numeric PRIORITY throws and drops the whole message, while a bad
			// CLUSTERING_MODE becomes 0 and a bad TIME_STAMP becomes the current corrected time.
			int	l_priority 			= Integer.parseInt(l_xmlReader.getAttribute(l_dataNode, "PRIORITY"));
			String	l_failover		= l_xmlReader.getAttribute(l_dataNode, "FAILOVER_YN");
			short l_clusteringMode	= -1;			
			try{
				l_clusteringMode = Short.parseShort(l_xmlReader.getAttribute(l_dataNode, "CLUSTERING_MODE"));
			}
			catch(Exception ex) {
				l_clusteringMode = 0;				
			}			
			Date l_aliveTime = null;
			
			try{
				
				String l_recvTimeString = l_xmlReader.getAttribute(l_dataNode, "TIME_STAMP");				
				// Same pattern as sendAlive writes, so peers of this class parse each other's
				// timestamps.
				l_aliveTime = DateHandler.getDate(l_recvTimeString, "yyyy-MM-dd HH:mm:ss SSS");				
			}
			catch(Exception ex) {
				l_aliveTime = Utility.getCurrentTime(getDiffSystemTime());				
			}
			// Only messages from another member of the same framework are recorded; this member's
			// own ALIVE echoes and other frameworks are skipped.
			if(l_frameworkID.equals(myFrameworkInfo.getFrameworkID())
					&& !l_memberID.equals(myFrameworkInfo.getMemberID())) {

				Trace.writeLog("MonitoringConnectivity", "checkAlive", XmlReader.toString((Element) p_node), (short) 20);
							
				FrameworkInfo l_frameworkInfo = new FrameworkInfo();			
				
				l_frameworkInfo.setFrameworkID(l_frameworkID);
				l_frameworkInfo.setMemberID(l_memberID);
				l_frameworkInfo.setMsgStatus(l_status);
				l_frameworkInfo.setAliveTime(l_aliveTime);
				
				l_frameworkInfo.setPriority(l_priority);
				l_frameworkInfo.setFailoverYN(l_failover);
				l_frameworkInfo.setAvailable(true);
				l_frameworkInfo.setClusteringMode(l_clusteringMode);
				// false marks a message source: an existing entry gets only message status and
				// alive time, leaving DB status and act time as updatePPList last set them.
				updateClusterList(l_frameworkInfo, false);
				if("ACTIVE".equals(l_status)) {
					activeMemberID = l_memberID;
				}
			}
		}
		
		catch(Exception exception) {
			
			Trace.writeLog(MonitoringConnectivity.class.getSimpleName(), "checkAlive", 
					StringHandler.getStackTrace(exception), (short) 10);
		}
	}
	
	/**
	 * Main monitor loop: sleeps one interval, then on each pass either checks its own stalled
	 * takeover (while a switchover reply is pending) or runs the failover check and the resource
	 * checks. Exceptions are logged and the loop goes on; only an interrupt during sleep ends it.
	 */
	public void TMonitor() {
		
		try {
			Thread.sleep(PPMON_INTERVAL * 1000);
		}
	
		catch(InterruptedException ex) {
			Trace.writeLog(MonitoringConnectivity.class.getSimpleName(), "TMonitor", "Thread End by Interrupt", (short) 10);
			
			return;
		}

		while(Thread.currentThread().isInterrupted() == false) {
			try {
				
				curTime = Utility.getCurrentTime(getDiffSystemTime());				

				Trace.writeLog(MonitoringConnectivity.class.getSimpleName(), "TMonitor", "starting TMonitor. curTime=" 
						+ Utility.getDateString(curTime, "yyyy-MM-dd HH:mm:ss.SSS"), (short) 20);
				
				if(l_frameworkManagerService.isSwitchOverReply()) {
					checkTakeover();
				}
				else {
					// A member that is itself ACTIVE skips failover, but all members run the
					// environment, connectivity and application checks.
					if(!myFrameworkInfo.getMemberID().equals(activeMemberID)) {
						checkFailover();
					}				
					
					onCheckPPEnv();
					onCheckPPConn();
					onCheckPPApp();				
				}				
			}
			
			catch(Exception exception) { 
				Trace.writeLog(MonitoringConnectivity.class.getSimpleName(), "TMonitor", 
						StringHandler.getStackTrace(exception), (short) 10);
			}
		
		finally {
				
				try {		
					Thread.sleep(PPMON_INTERVAL * 1000);	
				}
				catch(InterruptedException ex) {	
					Trace.writeLog(MonitoringConnectivity.class.getSimpleName(), "TMonitor", 
							"Thread End by Interrupt", (short) 10);
					
					// Restores the interrupt flag so the while condition ends the loop after this
					// pass.
					Thread.currentThread().interrupt();
				}
			}
		}
	}
	
	/**
	 * Decides whether this standby should take over. A missing active member must stay missing for
	 * more than three failover intervals: with an interval of 70 the grace lasts 210 s, and the
	 * first pass after that calls startActive(null). With an active member present, its heartbeat
	 * ages are compared with the failover interval under the current kill-flag mode.
	 */
	public void checkFailover() {

		FrameworkInfo l_activeFrameworkInfo = null;
		
		try {
			l_activeFrameworkInfo = clusterList.get(activeMemberID);
			
			if(l_activeFrameworkInfo == null) {
				if(checkFailoverTime == -1) {
					checkFailoverTime = curTime.getTime();
					
					Trace.writeLog(MonitoringConnectivity.class.getSimpleName(), "checkFailover",
							"There is no active PP in the same cluster group", (short) 40);
					
					
					return;
				}
				
				else if((((curTime.getTime() - checkFailoverTime) / 1000) <= (getFailoverInterval() * 3))) {
					Trace.writeLog(MonitoringConnectivity.class.getSimpleName(), "checkFailover", 
							"There is no active PP in the same cluster group", (short) 40);
					return;
				}				
				checkFailoverTime = -1;
			} 
			else {
				checkFailoverTime = -1;
			}

		}
		catch(Exception exception) {
			
			Trace.writeLog(MonitoringConnectivity.class.getSimpleName(), "checkFailover", 
					StringHandler.getStackTrace(exception), (short) 10);
			return;
		}
		
		try {
				
			Date aliveTime = null;
			Date dbActTime = null;
			if(l_activeFrameworkInfo == null) {
				startActive(null);
				Trace.writeLog("MonitoringConnectivity", "checkFailover", "try failover because Active PP is not exist.", (short) 10);
				return;
			} 
			// Only a STANDBY member goes on; a member in any other role never promotes itself
			// through this path.
			if(!clusteringManager.getRole().equals("STANDBY"))
				return;			
			String dbStatus = "DOWN";			
			if(clusterList.get(activeMemberID) != null) {
				dbStatus = l_activeFrameworkInfo.getDbStatus();
				dbActTime = l_activeFrameworkInfo.getActTime();
				
				Trace.writeLog("MonitoringConnectivity", "checkFailover", 
						"MID=" + activeMemberID + " STATUS=" + dbStatus + " ACT_DTTS=" + (dbActTime == null ? null : 
							Utility.getDateString(dbActTime, "yyyy-MM-dd HH:mm:ss.SSS")), (short) 10);			
			}			
			String newMsgStatus = "";
			String newDBStatus = "";			
			aliveTime = l_activeFrameworkInfo.getAliveTime();

			// Shadows the field; the field receives the value through the setter. A null alive
			// time leaves the age at 0, so message staleness cannot trigger.
			long diffMessageAliveTime = 0;			
			
			if(aliveTime != null) {
				diffMessageAliveTime = (curTime.getTime() - aliveTime.getTime()) / 1000;
				setDiffMessageAiveTime(diffMessageAliveTime);
			} else {
				setDiffMessageAiveTime(0);							
			}

			// A null act time is measured from epoch time 0, so the age is huge and DB staleness
			// triggers; e.g. now 12:00:00 and act time 11:58:30 gives 90 > 70.
			long diffDBActTime = ((curTime.getTime() - (dbActTime == null ? 0 : dbActTime.getTime())) / 1000);
			setDiffDBActTime(diffDBActTime);			
			
			// DB mode checks act time first and looks at messages only when the DB side is fresh;
			// MSG-only mode checks messages; with both flags off, both ages must exceed the
			// interval. A peer in SWITCH status is never marked down here.
			if(DB_DOWN_KILL == true) {
				if((diffDBActTime > getFailoverInterval()) && !"SWITCH".equals(dbStatus)) {
					newDBStatus = "DOWN";
					l_activeFrameworkInfo.setDbStatus("DOWN");
				} 
				else if(MSG_DOWN_KILL == true && (diffMessageAliveTime > getFailoverInterval()) 
						&& !"SWITCH".equals(l_activeFrameworkInfo.getMsgStatus())) {
					newMsgStatus = "DOWN";
					l_activeFrameworkInfo.setMsgStatus("DOWN");					
				}
			}
			else if(MSG_DOWN_KILL == true) {
				if(diffMessageAliveTime > getFailoverInterval() && !"SWITCH".equals(l_activeFrameworkInfo.getMsgStatus())) {
					newMsgStatus = "DOWN";
					l_activeFrameworkInfo.setMsgStatus("DOWN");									
				}
			} else if(diffMessageAliveTime > getFailoverInterval() && !"SWITCH".equals(l_activeFrameworkInfo.getMsgStatus()) 
					&& diffDBActTime > getFailoverInterval() && !"SWITCH".equals(l_activeFrameworkInfo.getDbStatus())) {
				newDBStatus = "DOWN";
				newMsgStatus = "DOWN";
				l_activeFrameworkInfo.setDbStatus("DOWN");
				l_activeFrameworkInfo.setMsgStatus("DOWN");				
			}

			// Any DOWN verdict triggers startActive with the old active entry; the three branches
			// differ only in what they log.
			if(newDBStatus.equals("DOWN") && newMsgStatus.equals("")) {
				
				Trace.writeLog(MonitoringConnectivity.class.getSimpleName(), "checkFailover",
						"DB Downkill: " + diffDBActTime + "[(" + 
						Utility.getDateString(curTime, "yyyy-MM-dd HH:mm:ss.SSS") + " - " + 
						Utility.getDateString(dbActTime, "yyyy-MM-dd HH:mm:ss.SSS") + ") / 1000]>" + PPMON_INTERVAL +
						" * 2 + " + ADD_INTERVAL, (short) 10);				
				
				Trace.writeLog(MonitoringConnectivity.class.getSimpleName(), "checkFailover", 
						"try failover because Active PP has problem of DB Status", (short) 10);				
				
				startActive(l_activeFrameworkInfo);
				return;
			}			
			
			else if(newDBStatus.equals("") && newMsgStatus.equals("DOWN")) {			
				
				Trace.writeLog(MonitoringConnectivity.class.getSimpleName(), "checkFailover", 
						"MSG Downkill: " + diffMessageAliveTime + "[(" + 
						Utility.getDateString(curTime, "yyyy-MM-dd HH:mm:ss.SSS") + " - " +
						Utility.getDateString(aliveTime, "yyyy-MM-dd HH:mm:ss.SSS") + ") / 1000]>" + PPMON_INTERVAL 
						+ " * 2 + " + ADD_INTERVAL, (short) 10);	
				
				
				Trace.writeLog(MonitoringConnectivity.class.getSimpleName(), "checkFailover", 
						"try failover because Active PP has problem of MSG Status", (short) 10);
				
				startActive(l_activeFrameworkInfo);
				return;
			}
			
			else if(newDBStatus.equals("DOWN") && newMsgStatus.equals("DOWN")) {
				
				Trace.writeLog(MonitoringConnectivity.class.getSimpleName(), "checkFailover",
						"DB Downkill: " + diffDBActTime + "[(" + 
						Utility.getDateString(curTime, "yyyy-MM-dd HH:mm:ss.SSS") + " - " + 
						Utility.getDateString(dbActTime, "yyyy-MM-dd HH:mm:ss.SSS") + ") / 1000]>" + PPMON_INTERVAL +
						" * 2 + " + ADD_INTERVAL, (short) 10);				
				
				Trace.writeLog(MonitoringConnectivity.class.getSimpleName(), "checkFailover", 
						"MSG Downkill: " + diffMessageAliveTime + "[(" + 
						Utility.getDateString(curTime, "yyyy-MM-dd HH:mm:ss.SSS") + " - " +
						Utility.getDateString(aliveTime, "yyyy-MM-dd HH:mm:ss.SSS") + ") / 1000]>" + PPMON_INTERVAL 
						+ " * 2 + " + ADD_INTERVAL, (short) 10);	
								
				Trace.writeLog(MonitoringConnectivity.class.getSimpleName(), "checkFailover", 
						"try failover because Active PP has problem of DB and MSG Status", (short) 10);
				
				startActive(l_activeFrameworkInfo);
				return;
			}
			
			else if("SWITCH".equals(dbStatus) == false) {
				return;
			}			

			else if(takeoverStartTime != null 
					&& ((curTime.getTime() - takeoverStartTime.getTime()) / 1000) > TAKEOVER_INTERVAL){
				Trace.writeLog("MonitoringConnectivity", "checkFailover", "try failover because Active PP has problem of Takeover1( ("
						+ DateHandler.getDateString(curTime, "yyyy-MM-dd HH:mm:ss.SSS") + "-"
						+ DateHandler.getDateString(takeoverStartTime,  "yyyy-MM-dd HH:mm:ss.SSS") + ") / 1000 >"
						+ TAKEOVER_INTERVAL + ")", (short) 10);

				startActive(clusterList.get(activeMemberID));
				return;
			}
			
			else if(completeTakeoverTime != null 
					&& ((curTime.getTime() - completeTakeoverTime.getTime()) / 1000) > COMPLETE_TAKEOVER_INTERVAL) {

				Trace.writeLog(MonitoringConnectivity.class.getSimpleName(), "checkFailover", 
						"try failover because Active PP has problem of Takeover2( (" + 
						DateHandler.getDateString(curTime, "yyyy-MM-dd HH:mm:ss.SSS") + "-" + 
						DateHandler.getDateString(completeTakeoverTime, "yyyy-MM-dd HH:mm:ss.SSS") + ")"
						+ " / 1000 >" + COMPLETE_TAKEOVER_INTERVAL + ")", (short) 10);
				
				startActive(clusterList.get(activeMemberID));
				return;
			}
		}
		
		catch(Exception exception) {

			Trace.writeLog(MonitoringConnectivity.class.getSimpleName(), "checkFailover", 
					StringHandler.getStackTrace(exception), (short) 10);
		}
	}	
	
	/**
	 * Runs on the member waiting for a switchover reply. If its own stored status is still SWITCH
	 * more than COMPLETE_TAKEOVER_INTERVAL seconds after completeTakeoverTime, it writes DOWN,
	 * raises an alarm and exits with code 1; with completeTakeoverTime unset nothing happens.
	 */
	private void checkTakeover() {

		String dbStatus = getMyDBStatus(); 
		
		if("SWITCH".equals(dbStatus) && completeTakeoverTime != null 
				&& ((curTime.getTime() - completeTakeoverTime.getTime()) / 1000) > COMPLETE_TAKEOVER_INTERVAL) {
			updateFrameworkStatus("DOWN");
			
			System.out.println("Switch Over Manager was down.");
			
			sendFailoverAlarm(myFrameworkInfo.getFrameworkID(), myFrameworkInfo.getMemberID(), 
					"The PP is changed ACTIVE to DOWN. This is caused by Takeover-Fail");
			
			Trace.writeLog(MonitoringConnectivity.class.getSimpleName(), "checkTakeover", 
					"Stop Process because Active PP has problem of Takeover", (short) 10);

			System.exit(1);
		}
	}
	
	/**
	 * Reads this member's own stored status with a short-lived DAS2; returns null when there is no
	 * row or the query fails.
	 */
	private String getMyDBStatus() {
		
		String l_result = null;

		DAS2 l_das = null;		
		AbstractQueryParameter l_columnMap = new QueryParameter();
		
		String l_job = "QUERY_CURRENT_STATUS";
		
		try {
			
			l_das	= new DAS2(dasName);
			String	l_query = QueryManager.getInstance().getSelectFrameworkTotalStatus();
			
			l_columnMap.put("fm.framework_id", myFrameworkInfo.getFrameworkID());
			l_columnMap.put("fm.member_id", myFrameworkInfo.getMemberID());
			
			l_das.select(l_job, l_query, l_columnMap);
			if(l_das.next(l_job)) {
				DBRecord l_record = l_das.getRecord(l_job);
				l_result = l_record.getValue("status");
			}			
		}
		
		catch(Exception exception) {
			
			Trace.writeLog("MonitoringConnectivity", "checkTakeover", StringHandler.getStackTrace(exception), (short) 10);
		}
		finally {
			
			if(l_das != null) {
				l_das.close();
			}
		}
		
		return l_result;
	}
	
	private long getFailoverInterval() {
		
		return failoverInterval;
	}

	/**
	 * Marks non-active peers DOWN in memory when their heartbeats have timed out under the current
	 * mode. Only clusterList changes; the database rows are not touched. readyToFailover runs this
	 * first so that stale standbys do not block a takeover.
	 */
	private void checkStandbyList() {
		
		curTime = Utility.getCurrentTime(getDiffSystemTime());		
		Enumeration<FrameworkInfo> l_enum = clusterList.elements();

		while(l_enum.hasMoreElements()) {	
			FrameworkInfo pp = (FrameworkInfo)l_enum.nextElement();
			
			if(!pp.getMemberID().equals(activeMemberID) && !pp.equals(myFrameworkInfo.getMemberID())) {
				
				if(DB_DOWN_KILL == true) {
					// DB mode: a DB STANDBY with act time over the limit is down; if its act time
					// is fine and MSG mode is also on, a message STANDBY with alive time over the
					// limit, or a message DOWN, is down too.
					if(pp.getDbStatus().equals("STANDBY") == true) {
						if(pp.getActTimeStatus() == FrameworkInfo.ETimeStatus.TIME_OVER) {
							updatePPDown(pp);	
						} else if(MSG_DOWN_KILL == true) {
							if(pp.getMsgStatus().equals("STANDBY") == true) {
								if(pp.getAliveTimeStatus() == FrameworkInfo.ETimeStatus.TIME_OVER) {
									updatePPDown(pp);
								}
							} else if(pp.getMsgStatus().equals("DOWN")) {
								updatePPDown(pp);
							}
						}
					} else if(pp.getDbStatus().equals("DOWN")) {
						updatePPDown(pp);				
					}
				}				
				else if(MSG_DOWN_KILL == true) {
					if(pp.getMsgStatus().equals("STANDBY") == true) {
						if(pp.getAliveTimeStatus() == FrameworkInfo.ETimeStatus.TIME_OVER) {
							updatePPDown(pp);
						}						
					} else if(pp.getMsgStatus().equals("DOWN")) {					
						updatePPDown(pp);
					}						
				}
				else{
					// With both flags off, a peer showing STANDBY on either side is down only when
					// both times are over; otherwise any DOWN on either side marks it down.
					if(pp.getDbStatus().equals("STANDBY") || pp.getMsgStatus().equals("STANDBY")) {
						if(pp.getActTimeStatus() == FrameworkInfo.ETimeStatus.TIME_OVER && 
								pp.getAliveTimeStatus() == FrameworkInfo.ETimeStatus.TIME_OVER) {
							updatePPDown(pp);
						} 				
					} 
					else if(pp.getDbStatus().equals("DOWN") || pp.getMsgStatus().equals("DOWN")){
						updatePPDown(pp);				
					}			
				}				
			}
		}
	}			
	
	/**
	 * Marks both sides DOWN on the in-memory entry only; readyToFailover and getReadyStandBy then
	 * treat it as gone.
	 */
	private void updatePPDown(FrameworkInfo l_checkPP) {
		
		l_checkPP.setDbStatus("DOWN");
		l_checkPP.setMsgStatus("DOWN");
	}	
	
	/**
	 * Readiness is checked again here because peers may have changed since the caller looked. A
	 * ready member with failover enabled becomes ACTIVE; a ready one without it only raises an
	 * alarm and stays STANDBY; in every case the old active entry is marked down.
	 */
	private void startActive(FrameworkInfo activedPP) {
				
		boolean l_isReady = readyToFailover();

		if(l_isReady) {
			
			if(myFrameworkInfo.isFailoverYN()) {

				// The role is set before StartServer is handed to the clustering manager and
				// before ACTIVE is written; activeMemberID then points at this member, so TMonitor
				// stops running checkFailover.
				clusteringManager.setRole("ACTIVE");
				
				StartServer msg = new StartServer();
				clusteringManager.onMessage(msg.ToString());
				System.out.println("FRAMEWORK_ID = " + myFrameworkInfo.getFrameworkID() 
						+ " MEMBER_ID = " + myFrameworkInfo.getMemberID()
						+ " PRIORITY = " + myFrameworkInfo.getPriority()
						+ " Starting Active!!");
				
				updateFrameworkStatus("ACTIVE");
				if(activedPP != null) {
					updatePPDown(activedPP);
				}				
				activeMemberID = myFrameworkInfo.getMemberID();

				sendFailoverAlarm(myFrameworkInfo.getFrameworkID(), myFrameworkInfo.getMemberID(), 
						"The PP is changed STANDBY to ACTIVE. This is caused by Failover");
			}
			else {
				
				if(activedPP != null) {
					updatePPDown(activedPP);
				}				
				sendFailoverAlarm(myFrameworkInfo.getFrameworkID(), myFrameworkInfo.getMemberID(), 
						"The PP of which IS_FAILOVER flag is FALSE cannot change STANDBY to ACTIVE.");
				
			}
		}
		else {
			
			if(activedPP != null) {
				updatePPDown(activedPP);
			}
		}		
	}
		

	/**
	 * Returns false when any non-active peer blocks a takeover: a live ACTIVE peer, or a STANDBY
	 * peer with a numerically lower priority. ACTIVE peers whose heartbeats are stale are marked
	 * DOWN along the way and do not block. An exception ends the scan with the verdict reached so
	 * far.
	 */
	public boolean readyToFailover() {		
		
		boolean ready = true;
		checkStandbyList();
		
		try {
			Enumeration<FrameworkInfo> l_enum = clusterList.elements();			
			
			while(l_enum.hasMoreElements()) {
				FrameworkInfo pp = (FrameworkInfo)l_enum.nextElement();
				
				if(!pp.getMemberID().equals(activeMemberID)) {
					// In DB mode the DB status decides: an ACTIVE peer with a safe act time
					// blocks, unless MSG mode is also on and its alive time is stale, in which
					// case its message side is marked DOWN and the scan goes on.
					if(DB_DOWN_KILL == true) {
						if(pp.getDbStatus().equals("ACTIVE")) {
							if(pp.getActTimeStatus() == FrameworkInfo.ETimeStatus.TIME_SAFE) {
								if(MSG_DOWN_KILL == true) {
									if(pp.getAliveTimeStatus() == FrameworkInfo.ETimeStatus.TIME_SAFE) {
										Trace.writeLog("MonitoringConnectivity", "readyToFailover", 
												"ready=" + ready + ", " + pp.toString(), (short) 10);
										ready = false;
										break;
									}
									pp.setMsgStatus("DOWN");							
								}												
								else {
									ready = false;
									break;
								}
							}
							else {
								pp.setDbStatus("DOWN");
							}
						}
						else if(pp.getDbStatus().equals("STANDBY")) {

							ready = checkLowPriority(pp);
							Trace.writeLog("MonitoringConnectivity", "readyToFailover", 
									"ready=" + ready + ", " + pp.toString(), (short) 10);
							
							if(!ready) {
								break;
							}						
						} 
					}
					
					else if(pp.getMsgStatus().equals("ACTIVE")) {
						if(MSG_DOWN_KILL == true) {
							if(pp.getAliveTimeStatus() == FrameworkInfo.ETimeStatus.TIME_SAFE) {
								ready = false;
								Trace.writeLog("MonitoringConnectivity", "readyToFailover", 
										"ready=" + ready + ", " + pp.toString(), (short) 10);
								break;
							}							
							pp.setMsgStatus("DOWN");
						}
						else {
							if(pp.getActTimeStatus() == FrameworkInfo.ETimeStatus.TIME_SAFE && 
									pp.getAliveTimeStatus() == FrameworkInfo.ETimeStatus.TIME_SAFE) {
								ready = false;
								Trace.writeLog("MonitoringConnectivity", "readyToFailover", 
										"ready=" + ready + ", " + pp.toString(), (short) 10);
								break;
							}
							pp.setDbStatus("DOWN");
							pp.setMsgStatus("DOWN");
						}
					}
					else if(pp.getMsgStatus().equals("STANDBY")) {

						ready = checkLowPriority(pp);
						Trace.writeLog("MonitoringConnectivity", "readyToFailover", 
								"ready=" + ready + ", " + pp.toString(), (short) 10);
						
						if(!ready) {
							break;
						}
					} 	
				}
			}
		}
		
		catch(Exception exception) {
			
			Trace.writeLog(MonitoringConnectivity.class.getSimpleName(), "readyToFailover", 
					StringHandler.getStackTrace(exception), (short) 10);
		}
		
		
		return ready;
	} 	
	
	/**
	 * A lower number means higher precedence: with this member at 2, a peer at 1 returns false
	 * (peer wins), while a peer at 2 or 3 returns true, so equal priorities let both members see
	 * themselves as ready.
	 */
	private boolean checkLowPriority(FrameworkInfo p_comparePP) {
		
		boolean l_result = false;
		if(p_comparePP.getPriority() < myFrameworkInfo.getPriority()) {
			l_result = false;
		} else {
			l_result = true;			
		}		
		if(l_result == false) {	
			Trace.writeLog(MonitoringConnectivity.class.getSimpleName(), "checkLowPriority", 
					"PP's priority is lower than other Standby PP.", (short) 10);			
		}		
		return l_result;
	}
	
	
	/**
	 * Writes the act time heartbeat: raw ID, corrected now, current role, framework ID and member
	 * ID, matching the type list. The local copies are updated before the write, so they move
	 * forward even if the write fails; the elapsed milliseconds of the write are logged.
	 */
	public void updateActTime() {
		
		DAS2 l_das = null;
				
		try {
			curTime = Utility.getCurrentTime(getDiffSystemTime());
			
			setDBActTime(curTime);			
			myFrameworkInfo.setActTime(curTime);
			
			String l_query = QueryManager.getInstance().getUpdateFrameworkActDtts();			

			ArrayList<Object> l_column = new ArrayList<Object>();
			ArrayList<Object> l_type = new ArrayList<Object>();	 
			
			String l_job = "UPDATE_FW_STATUS";
			
			l_das = new DAS2(dasName);			
			
			l_type.add(Types.NUMERIC);
			l_type.add(Types.DATE);
			l_type.add(Types.VARCHAR);
			l_type.add(Types.VARCHAR);
			l_type.add(Types.VARCHAR);
			
			l_column.add(myFrameworkInfo.getRawID());
			l_column.add(curTime);
			l_column.add(clusteringManager.getRole());
			
			l_column.add(myFrameworkInfo.getFrameworkID());
			l_column.add(myFrameworkInfo.getMemberID());

			long startTime 	= System.currentTimeMillis();
			
			l_das.execute(l_job, l_query, l_column, l_type);
			
			long spendTime = System.currentTimeMillis() - startTime;
			
			Trace.writeLog("MonitoringConnectivity", "updateActTime", "SpendTime=" + spendTime + ","
				+ " SystemTime=" + Utility.getDateString(Utility.getCurrentTime(getDiffSystemTime()), "yyyy-MM-dd HH:mm:ss.SSS"), (short) 20);
			
		}
		
		catch(Exception exception) {
			
			Trace.writeLog(MonitoringConnectivity.class.getSimpleName(), "updateActTime", 
					StringHandler.getStackTrace(exception), (short) 10);
		}
		finally {
			if(l_das != null) {
				l_das.close();
			}
			
		}	
	}		
	
	
	/**
	 * Merges a peer report into clusterList. A new member gets a copy of all fields; an existing
	 * one is updated from one source only: true (database) sets DB status and act time, false
	 * (ALIVE message) sets message status and alive time. Priority, failover flag and clustering
	 * mode are taken only when the entry is first created.
	 */
	private void updateClusterList(FrameworkInfo p_framework, boolean p_type) {
		
		synchronized(clusterList) {
			
			FrameworkInfo l_framework = (FrameworkInfo)clusterList.get(p_framework.getMemberID());
			
			if(l_framework == null) {
				
				l_framework = new FrameworkInfo();
				
				l_framework.setFrameworkID(p_framework.getFrameworkID());
				l_framework.setMemberID(p_framework.getMemberID());
				l_framework.setPriority(p_framework.getPriority());
				
				l_framework.setDbStatus(p_framework.getDbStatus());
				l_framework.setActTime(p_framework.getActTime());
				l_framework.setMsgStatus(p_framework.getMsgStatus());
				l_framework.setAliveTime(p_framework.getAliveTime());
				
				l_framework.setFailoverYN(p_framework.isFailoverYNString());				
				l_framework.setClusteringMode(p_framework.getClusteringMode());
				
				l_framework.setAvailable(p_framework.isAvailable());
				
				clusterList.put(p_framework.getMemberID(), l_framework);
			}
			else {				
				if(p_type == true) {
					l_framework.setDbStatus(p_framework.getDbStatus());
					l_framework.setActTime(p_framework.getActTime());
					l_framework.setAliveTime(l_framework.getAliveTime());
				}
				else {		
					l_framework.setMsgStatus(p_framework.getMsgStatus());
					l_framework.setAliveTime(p_framework.getAliveTime());
					l_framework.setActTime(l_framework.getActTime());
				}
			}
			Trace.writeLog("MonitoringConnectivity", "updateClusterList", l_framework.toString(), (short) 30);
		}
	}		
	
	/**
	 * Reads the CLUSTER MODE property for one member: 20 when the value is "APP" in any case, 10
	 * otherwise or when no row matches. With several rows the last one wins; on error the value
	 * reached so far is returned.
	 */
	private short getClusteringMode(String p_fsid, String p_memberID){
		short l_result = 10;
		DAS2 l_das2 = null;
		try{
			l_das2	= new DAS2(dasName);
			AbstractQueryParameter l_columnMap2 = new QueryParameter();
			String l_jobName = "QUERY_FRAMEWORK_CONFIG_PROPERTY_VALUE";
			String l_configQuery = QueryManager.getInstance().getConfigPropertyValue();
	
			l_columnMap2.put("framework_set_id", p_fsid);
			l_columnMap2.put("framework_id", myFrameworkInfo.getFrameworkID());
			l_columnMap2.put("member_id", p_memberID);
			l_columnMap2.put("framework_set_id2", p_fsid);
			l_columnMap2.put("item_type", "SYSTEM");
			l_columnMap2.put("item_name", "CLUSTER");
			l_columnMap2.put("property_name", "MODE");
			
			l_das2.select(l_jobName, l_configQuery, l_columnMap2);
			
			while(l_das2.next(l_jobName) == true){
				DBRecord l_configRecord = l_das2.getRecord(l_jobName);
				
				String l_mode = l_configRecord.getValue("PROPERTY_VALUE");
				if(l_mode!=null && l_mode.equalsIgnoreCase("APP"))
					l_result = 20;
				else 
					l_result = 10;
			}
		}catch(Exception e){
			Trace.writeLog("MonitoringConnectivity", "updateActTime", StringHandler.getStackTrace(e), (short) 10);
		}finally{
			if(l_das2 != null) {
				l_das2.close();
			}
		}
		
		return l_result;
	}
	
	
	/**
	 * Heap use in megabytes, e.g. total 512 MB with 112 MB free gives 400. At or above
	 * VM_WARN_SIZE an alarm is sent on every pass, but a history row only when the figure has
	 * moved. A limit of 0 or less makes every pass send an alarm.
	 */
	public void onCheckPPEnv() {

		Trace.writeLog("MonitoringConnectivity", "onCheckPPEnv", "PPMON Start CheckPPEnv()", (short) 40);
		
		dtotMem 		= (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024d / 1024d;
				
		if(dtotMem >= VM_WARN_SIZE) {
			
			sendMonitorAlarm(curTime, 
					"VM_Total_Memory", 
					"", 
					VM_WARN_SIZE + " Mega Byte", 
					String.format("%.2f", dtotMem) + " Mega Byte", 
					"Warning! VM_SIZE is full");
			
			checkTotalMemory();			
		}
		
		Trace.writeLog("MonitoringConnectivity", "onCheckPPEnv", "PPMON End CheckPPEnv(), VM_TOTAL=" + 
				String.format("%.2f", dtotMem), (short) 40);
	}
	
	/**
	 * Example: lastTot 400.0 and dtotMem 400.8 differ by 0.8, so nothing is written; dtotMem 401.5
	 * writes a row and moves lastTot to 401.5.
	 */
	private void checkTotalMemory() {
		
		if(Math.abs(dtotMem - lastTot) > 1) {
			lastTot = dtotMem;
			
			DAS2 l_das = null;
			
			try {
				String l_job = "INSERT_MONITORING";
				String l_query = QueryManager.getInstance().getInsertMonitoringHST();
				
				l_das = new DAS2(dasName);
				ArrayList<Object> l_column = new ArrayList<Object>();
				ArrayList<Object> l_type = new ArrayList<Object>();
				
				l_type.add(Types.NUMERIC);
				l_type.add(Types.VARCHAR);
				l_type.add(Types.VARCHAR);
				l_type.add(Types.VARCHAR);
				l_type.add(Types.VARCHAR);
				l_type.add(Types.VARCHAR);
				l_type.add(Types.NUMERIC);
				l_type.add(Types.NUMERIC);
				l_type.add(Types.VARCHAR);
							
				l_column.add(myFrameworkInfo.getRawID());
				l_column.add(myFrameworkInfo.getServerIP());
				l_column.add(myFrameworkInfo.getFrameworkID());
				l_column.add(myFrameworkInfo.getMemberID());
				l_column.add("VM_TOTAL_MEMORY");
				l_column.add("VM_TOTAL");			
				l_column.add(Double.parseDouble(String.format("%.2f", dtotMem)));
				l_column.add(VM_WARN_SIZE);
				l_column.add("Mega bytes");
				
				l_das.execute(l_job, l_query, l_column, l_type);			
			}
		
			catch(Exception exception) {
				
				Trace.writeLog(MonitoringConnectivity.class.getSimpleName(), "onCheckPPEnv", 
						StringHandler.getStackTrace(exception), (short) 10);
			}
			
			finally {
				if(l_das != null) {
					l_das.close();
				}				
			}
		}
	}
	
	/**
	 * Parses the connectivity queue report line by line (split on CRLF) and, for every connection
	 * at or above CONN_WARN_QCOUNT, sends an alarm and writes a history row. The local curTime
	 * hides the shared field.
	 */
	public void onCheckPPConn() {
		
		Trace.writeLog("MonitoringConnectivity", "onCheckPPConn", "PPMON Start onCheckPPConn()", (short) 40);
		
		Date curTime = Utility.getCurrentTime(getDiffSystemTime());		
		MonitoringService l_service = MonitoringService.getInstance();
		
		String connList = l_service.getConnectivityQueueSize();		
		String[] connArr = connList.split("\r\n");
		
		int iStart, iEnd, iQueueSize;
		for(int i=0; i < connArr.length; i++) {
			
			// Lines without both markers are skipped. Example: for name="C1" value="1200"/> the
			// name runs from index 6 to one before " value" (index 9), giving "C1", and the value
			// runs from index 17 to the closing quote, giving "1200".
			iStart = connArr[i].indexOf("name=\"");
			iEnd = connArr[i].indexOf(" value");
			String l_queueSize = null, connName = null;
			
			if(iEnd == -1 || iStart == -1)
				continue; 
			
			try {
				connName = connArr[i].substring(iStart+6,iEnd-1);
				iStart = connArr[i].indexOf("value=\"");
				iEnd = connArr[i].indexOf("\"/>");
				l_queueSize = connArr[i].substring(iStart+7,iEnd);
			}
			
			catch(Exception exception) {
				
				Trace.writeLog(MonitoringConnectivity.class.getSimpleName(), "onCheckPPConn", 
						StringHandler.getStackTrace(exception), (short) 10);
			}			
			// If the substrings failed above, l_queueSize is still null, the next block throws and
			// is logged, and the size stays 0, so no alarm is raised.
			iQueueSize = 0;
			
			try {
				
			// A size written with "=" is split with ValueList and its second part used; a plain
			// number is used as is; anything else leaves 0.
			if(l_queueSize.indexOf("=") != -1) {
				ValueList aVal = new ValueList("=");
				aVal.parse(l_queueSize);
				
				if(StringHandler.isNumber(aVal.getValue(1)) == true) { 
					iQueueSize = Integer.parseInt(aVal.getValue(1));				
				}
			}
			
			else if(StringHandler.isNumber(l_queueSize) == true) { 
				iQueueSize = Integer.parseInt(l_queueSize);				
			}
			}
			catch(Exception exception) {
				
				Trace.writeLog(MonitoringConnectivity.class.getSimpleName(), "onCheckPPConn", 
						StringHandler.getStackTrace(exception), (short) 10);
			}			
			if(iQueueSize >= CONN_WARN_QCOUNT) {
				
				sendMonitorAlarm(curTime, 
						"CONNECTIVITY", 
						connName, 
						CONN_WARN_QCOUNT + " counts", 
						String.valueOf(iQueueSize) + " counts",
						"Connectivity_Warning_Queue_Size");
				
				DAS2 l_das = null;
				
				try {
					
					String l_job = "INSERT_MONITORING";
					String l_query = QueryManager.getInstance().getInsertMonitoringHST();
					
					l_das = new DAS2(dasName);
					ArrayList<Object> l_column = new ArrayList<Object>();
					ArrayList<Object> l_type = new ArrayList<Object>();
					
					l_type.add(Types.NUMERIC);
					
					l_type.add(Types.VARCHAR);
					l_type.add(Types.VARCHAR);
					l_type.add(Types.VARCHAR);
					l_type.add(Types.VARCHAR);
					l_type.add(Types.VARCHAR);
					l_type.add(Types.NUMERIC);
					l_type.add(Types.NUMERIC);
					l_type.add(Types.VARCHAR);
								
					l_column.add(myFrameworkInfo.getRawID());
					l_column.add(myFrameworkInfo.getServerIP());
					l_column.add(myFrameworkInfo.getFrameworkID());
					l_column.add(myFrameworkInfo.getMemberID());
					
					l_column.add("CONNECTIVITY");
					l_column.add(connName);
					l_column.add(iQueueSize);
					l_column.add(Double.valueOf(CONN_WARN_QCOUNT));
					l_column.add("Connectivity_Warning_Queue_Size");
					l_das.execute(l_job, l_query, l_column, l_type);
				}
				
				catch(Exception exception) {
					
					Trace.writeLog(MonitoringConnectivity.class.getSimpleName(), "onCheckPPEnv", 
							StringHandler.getStackTrace(exception), (short) 10);
				}
				
				finally {
					if(l_das != null) {
						l_das.close();
					}					
				}				
			}
		}		
		Trace.writeLog("MonitoringConnectivity", "onCheckPPConn", "PPMON End CheckPPConn()", (short) 40);
	}
	
	/**
	 * Checks workflow timings held by WorkflowTimeManager. For each tracked entry it first
	 * releases earlier delay notices for the same application and equipment, then sends TIMEOUT
	 * for a workflow still running past the warning time, or DELAYED for a finished one that took
	 * too long. Finished entries are removed in finally. With nothing tracked, all outstanding
	 * delay notices are released and cleared.
	 */
	private void onCheckWorkflowTime(){
		
		long l_currentTime = System.currentTimeMillis();
		ArrayList<String> l_removeList = new ArrayList<String>();
		Iterator<String> l_keys = null;
		ConcurrentMap<String, WorkflowTimeAttribute> l_timeDataList = null;
		ConcurrentMap<String, WorkflowTimeAttribute> delayedDataList = null;

		try{
			l_timeDataList = WorkflowTimeManager.getInstance().getWorkflowTimeDataList();			
			delayedDataList = WorkflowTimeManager.getInstance().getWorkflowDelayedTimeDataList();			
			
			if(l_timeDataList != null && l_timeDataList.size() > 0) {			
				l_keys = l_timeDataList.keySet().iterator();
				
				while(l_keys.hasNext()) {
					String l_key = l_keys.next();
					
					WorkflowTimeAttribute l_timeData = l_timeDataList.get(l_key);
					long l_workflowStartTime = l_timeData.getWorkflowStartTime();
					long l_workflowEndTime = l_timeData.getWorkflowEndTime();
					// Milliseconds since the workflow started, compared directly with the
					// configured warning time, so that setting must be in the same unit.
					long l_diff = l_currentTime - l_workflowStartTime;
								
					if(delayedDataList != null){
						boolean isReleased = false;
						// Prefix without the worker name, so any worker's newer entry for the same
						// application and equipment releases the older delay notice; e.g. entry
						// "A_E_W2" releases the stored "A_E_W1".
						String wfTimeDataKeyWithoutWorkerName = l_timeData.getApplicationName() + "_" + l_timeData.getEqName() + "_";
						
						for(Map.Entry<String, WorkflowTimeAttribute> tempEntry : delayedDataList.entrySet()){
							if(tempEntry.getKey().startsWith(wfTimeDataKeyWithoutWorkerName)){
								isReleased = true;
								
								FWGMessage message = new FWGMessage("WORKFLOW_RELEASE", "STATE", "INFO");
								Map<String, String> dataAttr = tempEntry.getValue().getDataAttribute();

								message.setDataAttribute(dataAttr);
								FWGSocketSender.getInstance().putMessage(message);
								Trace.writeLog(MonitoringConnectivity.class.getSimpleName(), "onCheckWorkflowTime", "WORKFLOW_RELEASE : " + dataAttr.toString(), (short) 10);
								
								break;
							}
						}
						
						if(isReleased){
							for(String tempKey : delayedDataList.keySet()){
								if(tempKey.startsWith(wfTimeDataKeyWithoutWorkerName)){
									delayedDataList.remove(tempKey);
								}
							}
						}
					}
					// An end time of -1 marks a workflow still running; it stays tracked and sends
					// TIMEOUT again on every pass while over the limit.
					if(l_workflowEndTime == -1){
						if(l_diff > FWGManager.getInstance().getWfWarnExetime()){
							FWGMessage message = new FWGMessage("WORKFLOW_TIMEOUT", "STATE", "INFO");
							l_timeData.setDiffTime(l_diff);
							Map<String, String> dataAttr = l_timeData.getDataAttribute();

							message.setDataAttribute(dataAttr);
							FWGSocketSender.getInstance().putMessage(message);
							Trace.writeLog(MonitoringConnectivity.class.getSimpleName(), "onCheckWorkflowTime", "WORKFLOW_TIMEOUT : " + dataAttr.toString(), (short) 10);
						}
					}else{
						long l_workflowExeTime = l_timeData.getWorkflowExecuteTime();

						if(l_workflowExeTime > FWGManager.getInstance().getWfWarnExetime()){
							FWGMessage message = new FWGMessage("WORKFLOW_DELAYED", "STATE", "INFO");
							l_timeData.setDiffTime(l_diff);
							Map<String, String> dataAttr = l_timeData.getDataAttribute();

							message.setDataAttribute(dataAttr);
							// Stored under application_equipment_worker, the key form the release
							// check above matches by prefix.
							delayedDataList.put(l_timeData.getApplicationName() + "_" + l_timeData.getEqName() + "_" + l_timeData.getWorkerName(), l_timeData);
							FWGSocketSender.getInstance().putMessage(message);
							Trace.writeLog(MonitoringConnectivity.class.getSimpleName(), "onCheckWorkflowTime", "WORKFLOW_DELAYED : " + dataAttr.toString(), (short) 10);
						}					
						l_removeList.add(l_key);	
					}
				}
			}else{
				if(delayedDataList != null){
					for(Map.Entry<String, WorkflowTimeAttribute> tempEntry : delayedDataList.entrySet()){
						FWGMessage message = new FWGMessage("WORKFLOW_RELEASE", "STATE", "INFO");
						Map<String, String> dataAttr = tempEntry.getValue().getDataAttribute();
						
						message.setDataAttribute(dataAttr);
						FWGSocketSender.getInstance().putMessage(message);
						Trace.writeLog(MonitoringConnectivity.class.getSimpleName(), "onCheckWorkflowTime", "WORKFLOW_RELEASE : " + dataAttr.toString(), (short) 10);
					}
					
					if(!delayedDataList.isEmpty()){
						delayedDataList.clear();
						Trace.writeLog(MonitoringConnectivity.class.getSimpleName(), "onCheckWorkflowTime", "Clear all released workflow delay information", (short) 10);
					}
				}
			}
		}catch(Exception e){
			Trace.writeLog(MonitoringConnectivity.class.getSimpleName(), "onCheckWorkflowTime", 
					StringHandler.getStackTrace(e), (short) 10);
		}finally{
			if(!l_removeList.isEmpty()){
				WorkflowTimeManager.getInstance().removeList(l_removeList);
			}
		}
	}
	
	/**
	 * For each application in APP_LIST, reads its queue report, sums the queue sizes, and alarms
	 * when the total reaches APP_TOTAL_QCOUNT. It then checks per-queue counts and per-worker
	 * process times against the warning and refresh thresholds, clearing queues through InnerQueue
	 * when refresh is enabled. Process times are only checked when the matching queue count is
	 * over APP_WARN_QCOUNT.
	 */
	public void onCheckPPApp() {

		Trace.writeLog("MonitoringConnectivity", "onCheckPPApp", "PPMON Start CheckPPApp()", (short) 40);
		
		Date curTime = Utility.getCurrentTime(getDiffSystemTime());
		HashMap<String, String> qAPPList = new HashMap<String, String>();
		
		MonitoringService monitor = MonitoringService.getInstance();
		
		ValueList appList = new ValueList(";");		
		appList.parse(APP_LIST);
		
		for(int h=0; h < appList.getValueCount(); h++) {
			
			int working_count = 0;
			String threadSize = monitor.getApplicationThreadSize(appList.getValue(h));
			
			int startInx = threadSize.indexOf("Working=");
			int endInx = threadSize.indexOf(";", startInx);
			
			// Pulls the number after "Working=" up to the next semicolon; without the marker the
			// count stays 0.
			if(startInx != -1) {
				threadSize = threadSize.substring(startInx + 8, endInx);
				working_count = Integer.parseInt(threadSize);
			}
			
			
			String l_queueSize = monitor.getApplicationQueueSize(appList.getValue(h));
			
			
			boolean isModelParallel = false;
			boolean isModelGroup = false;

			int iStart = l_queueSize.indexOf("value=\"");
			int iEnd = l_queueSize.indexOf("\"/>");
			
			
			// Parses only when there is text between value=" and "/>, then splits it into segments
			// on ";".
			if(iEnd-iStart > 7) {				
				l_queueSize = l_queueSize.substring(iStart+7, iEnd-1);				
				ValueList aVal = new ValueList(";");
				aVal.parse(l_queueSize);								
				
				int iQueueSize = 0;
				StringBuilder stDetails = new StringBuilder();				
				int l_size = 0;
				
				try {

					ValueList bVal = new ValueList("=", "[", "]");		    	   
					// The first segment decides the model: a comma-separated value is a list of
					// name=size pairs; a single value sets isModelParallel. Only positive sizes
					// are recorded in qAPPList under "application:name".
					if(aVal.getValueCount() > 0) {
						bVal.parse(aVal.getValue(0));
						
						if(bVal.getValueCount() == 2) {
							int l_index = bVal.getValue(1).indexOf(',');
							
							
							if(l_index != -1) {
								ValueList cVal = new ValueList(",");
								cVal.parse(bVal.getValue(1));
								
								for(int i=0; i < cVal.getValueCount(); i++) {
									ValueList dVal = new ValueList("=");
									dVal.parse(cVal.getValue(i));
									l_size = Integer.parseInt(dVal.getValue(1));
									
									if(l_size > 0) {
										
										iQueueSize += l_size;
										qAPPList.put(appList.getValue(h) + ":" + dVal.getValue(0), dVal.getValue(1));
									}
								}								
							}
							else {
								l_size = Integer.parseInt(bVal.getValue(1));

								iQueueSize += l_size;
								isModelParallel = true;
								
								if(l_size > 0) {
									stDetails.append(aVal.getValue(0)).append(";");								
									qAPPList.put(appList.getValue(h) + ":" + bVal.getValue(0), bVal.getValue(1));
								}
							}							
						}
					}					
					// Every segment after the first sets isModelGroup and adds its size when it
					// holds a single value.
					for(int i=1; i < aVal.getValueCount(); i++) {
						
						isModelGroup = true;
						
						bVal.parse(aVal.getValue(i));
						
						if(bVal.getValueCount() == 2 && bVal.getValue(1).indexOf(",") == -1) {
							
							l_size = Integer.parseInt(bVal.getValue(1));
							iQueueSize += l_size;
							
							if(l_size > 0) {
								stDetails.append(aVal.getValue(i)).append(";");
								qAPPList.put(appList.getValue(h) + ":" + bVal.getValue(0), bVal.getValue(1));
							}							
						}
					}
				}
				
				catch(Exception ex) {
					Trace.writeLog(MonitoringConnectivity.class.getSimpleName(), "onCheckPPApp", 
							StringHandler.getStackTrace(ex), (short) 10);
				}				
				if(iQueueSize >= APP_TOTAL_QCOUNT) {					
					sendMonitorAlarm(curTime, 
							appList.getValue(h),
							appList.getValue(h), 
							APP_TOTAL_QCOUNT + " counts", 
							String.valueOf(iQueueSize) + " counts", 
							"Application_Total_Queue_Size");
					
					setHST(appList.getValue(h), appList.getValue(h), iQueueSize, APP_TOTAL_QCOUNT,					
							"Application_Total_Queue_Size");
				}				
				ProcessTimeManager.ProcessTimeInfo[] info_orginal = monitor.getProcessTimeInfo(appList.getValue(h));
				
				// Applications without process-time data get only the total-queue check.
				if(info_orginal == null) {
					continue;
				}
				ProcessTimeManager.ProcessTimeInfo[] l_info = removeDuplication(info_orginal);
																					
				ApplicationConfig l_appConfig = PeakPerformanceConfig.getInstance().getApplicationConfig(appList.getValue(h));				
				String l_queueControl = l_appConfig.get("QUEUE_CONTROL");
				
				// A missing QUEUE_CONTROL counts as PARALLEL. Then one queue count is looked up
				// from the first entry and checked once, and each entry's process time is checked
				// only inside that over-warning branch.
				if(l_queueControl == null || l_queueControl.equals("PARALLEL") == true) {					
					String[] l_queueData = l_info[0].getProcessTimeData();
					
					String qCount = null;
					// Queue key: model-parallel uses the application name, with "_MODEL" added
					// when the model is also grouped and the entry's eighth field is "MODEL";
					// otherwise the entry's own queue name (second field) is the key.
					if(isModelParallel) {
						if(isModelGroup) {
							if(l_queueData[7].equals("MODEL")) {
								qCount = qAPPList.get(appList.getValue(h) + ":" + appList.getValue(h) + "_MODEL");
							}
							else {
								qCount = qAPPList.get(appList.getValue(h) + ":" + appList.getValue(h));
							}
						}
						else {
							qCount = qAPPList.get(appList.getValue(h) + ":" + appList.getValue(h));
						}
					}
					else {
						qCount = qAPPList.get(appList.getValue(h) + ":" + l_queueData[1]);
					}
				
					if(qCount!=null && Double.parseDouble(qCount) > APP_WARN_QCOUNT) {						
						// Above the refresh limit with refresh enabled, this alarms and clears the
						// queue targeting ACTIVE; a queue name is set only when not
						// model-parallel, so a parallel clear covers the whole application.
						if(Double.parseDouble(qCount) > APP_REFRESH_QCOUNT && IS_REFRESH_Q == true) {	
							sendMonitorAlarm(curTime, 
									appList.getValue(h), 
									l_queueData[0], 
									String.valueOf(APP_REFRESH_QCOUNT) + " Count", 
									String.valueOf(qCount) + " Count", 
									"Application_Refresh_Qcount");
							
							Trace.writeLog("MonitoringConnectivity", "onCheckPPApp", 
									"Calls App_Refresh_Qcount", (short) 20);
							
							ClearApplicationQueue t = new ClearApplicationQueue();
							t.setAppName(appList.getValue(h));
							
							if(!isModelParallel) {								
								t.setQueueName(l_queueData[1]);
							}
							
							t.setTarget("ACTIVE");
							
							try{
								InnerQueue.getInstance().putMessage(t.ToString());
							}catch(Exception e){}
						
							Trace.writeLog("MonitoringConnectivity", "onCheckPPApp", t.ToString(), (short) 20);
							
							String item_id = "";
							if(isModelParallel) {
								item_id = appList.getValue(h);
							}
							else {
								item_id = l_queueData[0];
							}								
							
							setHST(appList.getValue(h), item_id, Double.parseDouble(qCount), 
									APP_REFRESH_QCOUNT, "App Refresh Queue Count");
						}
						else {
							sendMonitorAlarm(curTime, 
									appList.getValue(h), 
									l_queueData[0], 
									String.valueOf(APP_WARN_QCOUNT) + " Count", 
									String.valueOf(qCount) + " Count", 
									"Application_Warning_Qcount");
							
							String item_id = "";
							if(isModelParallel) {
								item_id = appList.getValue(h);
							}
							else {
								item_id = l_queueData[0];
							}
							
							setHST(appList.getValue(h), item_id, Double.parseDouble(qCount), 
									APP_WARN_QCOUNT, "App Warning Queue Count");
						}
						for(int i = 0; i < l_info.length; i++) {
							
							String[] l_data = l_info[i].getProcessTimeData();
							if(l_data[0].length() > 0) {								
								double dpTime = getConvertTime(l_data[5]);								
								
								// getConvertTime turns the sixth field into seconds; at or above
								// APP_MAX_PTIME with refresh on, the queue is cleared; otherwise
								// reaching APP_WARN_PTIME only warns.
								if(dpTime >= APP_MAX_PTIME && IS_REFRESH_Q == true) {
									sendMonitorAlarm(curTime, 
											appList.getValue(h), 
											l_data[0] + ";" + l_data[1], 
											String.valueOf(APP_MAX_PTIME) + " Seconds", 
											String.valueOf(dpTime) + " Seconds", 

											"Application_Refresh_Process_Time");
									
									ClearApplicationQueue clearAppQueue = new ClearApplicationQueue();
									clearAppQueue.setAppName(appList.getValue(h));
									
									if(!isModelParallel){	
										clearAppQueue.setQueueName(l_data[1]);									
									}
									
									clearAppQueue.setTarget("ACTIVE");									
									InnerQueue.getInstance().putMessage(clearAppQueue.ToString());
									
									Trace.writeLog("MonitoringConnectivity", "onCheckPPApp", clearAppQueue.ToString(), (short) 20);
									
									String item_id = l_data[0] + ";" + l_data[1];
									setHST(appList.getValue(h), item_id, dpTime, 
											APP_MAX_PTIME, "App Refresh Process Time");								
								}
								else if(dpTime >= APP_WARN_PTIME) {
									sendMonitorAlarm(curTime, 
											appList.getValue(h), 
											l_data[0] + ";" + l_data[1], 
											String.valueOf(APP_WARN_PTIME) + " Second", 
											String.valueOf(dpTime) + " Second", 
											"Application_Warning_Process_Time");
									
									String item_id = l_data[0] + ";" + l_data[1];
									setHST(appList.getValue(h), item_id, dpTime, 
											APP_WARN_PTIME, "App Warning Process Time");
								}								
							}
						}
					}
				}				
				else {
					// Non-parallel control checks each entry on its own: its own queue count
					// decides the queue alarm, and its process time is checked inside the same
					// over-warning branch.
					for(int i = 0; i < l_info.length; i++) {
						
						String[] l_data = l_info[i].getProcessTimeData();
						
						if(l_data[0].length() > 0) {

							double dpTime = getConvertTime(l_data[5]);
							String qCount = null;
							
							if(isModelParallel) {
								if(isModelGroup) {
									if(l_data[7].equals("MODEL")) {
										qCount = qAPPList.get(appList.getValue(h) + ":" + appList.getValue(h) + "_MODEL");
									}
									else {
										qCount = qAPPList.get(appList.getValue(h) + ":" + appList.getValue(h));
									}
								}
								else {
									qCount = qAPPList.get(appList.getValue(h) + ":" + appList.getValue(h));
								}
							}
							else {
								qCount = qAPPList.get(appList.getValue(h) + ":" + l_data[1]);								
							}
							
							if(qCount!=null && Double.parseDouble(qCount)> APP_WARN_QCOUNT) {
								if(Double.parseDouble(qCount)> APP_REFRESH_QCOUNT && IS_REFRESH_Q == true) {
									sendMonitorAlarm(curTime, 
											appList.getValue(h), 
											l_data[0] + ";" + l_data[1], 
											String.valueOf(APP_REFRESH_QCOUNT) + " Count", 
											String.valueOf(qCount) + " Count", 
											"Application_Refresh_Qcount");
									
									Trace.writeLog("MonitoringConnectivity", "onCheckPPApp", 
											"Calls App_Refresh_Qcount", (short) 20);
									
									ClearApplicationQueue t = new ClearApplicationQueue();
									t.setAppName(appList.getValue(h));

									if(!isModelParallel) {									
										t.setQueueName(l_data[1]);	
									}									
									t.setTarget("ACTIVE");									
									try{
										InnerQueue.getInstance().putMessage(t.ToString());
									}catch(Exception e){}
									
									Trace.writeLog("MonitoringConnectivity", "onCheckPPApp", t.ToString(), (short) 20);
									
									String item_id = "";
									if(isModelParallel) {
										item_id = appList.getValue(h);
									}
									else {
										item_id = l_data[0] + ";" + l_data[1];
									}
									
									setHST(appList.getValue(h), item_id, Double.parseDouble(qCount), 
											APP_REFRESH_QCOUNT, "App Refresh Queue Count");
								}
								else {
									sendMonitorAlarm(curTime, 
											appList.getValue(h), 
											l_data[0] + ";" + l_data[1], 
											String.valueOf(APP_WARN_QCOUNT) + " Count", 
											String.valueOf(qCount) + " Count", 
											"Application_Warning_Qcount");
									
									String item_id = "";
									if(isModelParallel) {
										item_id = appList.getValue(h);
									}
									else {
										item_id = l_data[0] + ";" + l_data[1];
									}
									
									setHST(appList.getValue(h), item_id, Double.parseDouble(qCount), 
											APP_WARN_QCOUNT, "App Warning Queue Count");
								}									
								
								if(dpTime >= APP_MAX_PTIME && IS_REFRESH_Q == true) {
									sendMonitorAlarm(curTime, 
											appList.getValue(h), 
											l_data[0] + ";" + l_data[1], 
											String.valueOf(APP_MAX_PTIME) + " Seconds", 
											String.valueOf(dpTime) + " Seconds", 
											"Application_Refresh_Process_Time");
									
									ClearApplicationQueue t = new ClearApplicationQueue();
									t.setAppName(appList.getValue(h));
									
									if(!isModelParallel) {										
										t.setQueueName(l_data[1]);
									}									
									t.setTarget("ACTIVE");
									InnerQueue.getInstance().putMessage(t.ToString());
									Trace.writeLog("MonitoringConnectivity", "onCheckPPApp", t.ToString(), (short) 20);
									
									setHST(appList.getValue(h), l_data[0] + ";" + l_data[1], dpTime, 
											APP_MAX_PTIME,	"App Refresh Process Time");
								}
								else if(dpTime >= APP_WARN_PTIME) {
									sendMonitorAlarm(curTime, 
											appList.getValue(h), 
											l_data[0] + ";" + l_data[1], 
											String.valueOf(APP_WARN_PTIME) + " Second", 
											String.valueOf(dpTime) + " Second", 
											"Application_Warning_Process_Time");
									
									setHST(appList.getValue(h), l_data[0] + ";" + l_data[1], dpTime, 
											APP_WARN_PTIME, "App Warning Process Time");
								}	
							}
						}
					}
				}
			}
		}
		Trace.writeLog("MonitoringConnectivity", "onCheckPPApp", "PPMON End CheckPPApp()", (short) 40);
	}
	
	/**
	 * Writes one monitoring history row with nine values in the order of the type list: raw ID,
	 * server IP, framework ID, member ID, item type, item ID, value, limit and description.
	 * Failures are logged and not thrown.
	 */
	public void setHST(String item_type, String item_id, double value, double usl, String description) {
		

		String l_job = "INSERT_MONITORING";
		String l_query = QueryManager.getInstance().getInsertMonitoringHST();
		
		ArrayList<Object> l_type = new ArrayList<Object>();
		
		l_type.add(Types.NUMERIC);
		
		l_type.add(Types.VARCHAR);
		l_type.add(Types.VARCHAR);
		l_type.add(Types.VARCHAR);
		l_type.add(Types.VARCHAR);
		l_type.add(Types.VARCHAR);
		
		l_type.add(Types.NUMERIC);
		l_type.add(Types.NUMERIC);
		l_type.add(Types.VARCHAR);
		
		ArrayList<Object> l_column = new ArrayList<Object>();

		DAS2 l_das = null;
		try {
			l_das = new DAS2(dasName);

			l_column.clear();

			l_column.add(myFrameworkInfo.getRawID());
			l_column.add(myFrameworkInfo.getServerIP());
			l_column.add(myFrameworkInfo.getFrameworkID());
			l_column.add(myFrameworkInfo.getMemberID());
			
			l_column.add(item_type);
			l_column.add(item_id);
			
			l_column.add(value);
			l_column.add(usl);
			l_column.add(description);
			
			l_das.execute(l_job, l_query, l_column, l_type);
		}

		catch(Exception exception) {
			
			Trace.writeLog("MonitoringConnectivity", "setHST", StringHandler.getStackTrace(exception), (short) 10);
		}
		
		finally {
			if(l_das != null) {
				l_das.close();
			}
		}		
	}
	
	// Converts a "[days ]hh:mm:ss" string to seconds
	private double getConvertTime(String ppTime) {
		
		double ret = 0;
		
		
		String[] timearr = ppTime.split(":");
		
		// Exactly two colons are required, otherwise 0 is returned; e.g. "1 02:03:04" gives 86400
		// + 7200 + 180 + 4 = 93784 and "12:00:05" gives 43205.
		if(timearr.length == 3) {
			
			if(timearr[0].contains(" ")) {
				String[] hours = timearr[0].split(" ");
				ret = (Double.parseDouble(hours[0]) * 3600 * 24) + (Double.parseDouble(hours[1]) * 3600);
			}
			else {
				ret = (Double.parseDouble(timearr[0]) * 3600);
			}
			
			ret += (Double.parseDouble(timearr[1]) * 60) + Double.parseDouble(timearr[2]);
		}
		return ret;
	}
	
	/**
	 * Builds a service ALARM message addressed to CLIENT, carrying the item, limit, value and
	 * description, and sends it through the server sender. Any failure, such as a null sender or
	 * supervisor info, is logged and the monitoring pass goes on.
	 */
	private void sendMonitorAlarm(Date p_curTime, String p_stItem, String p_stApp, 
			String p_stUSL, String p_stValue, String p_stDesc) {
		
		try {
			
			XmlTextWriter l_xmlWriter = new XmlTextWriter();
			l_xmlWriter.startElement("service");
			l_xmlWriter.setAttribute("id", "@MONITOR");
			l_xmlWriter.setAttribute("target", "CLIENT");
			l_xmlWriter.setAttribute("source", "FRAMEWORK");
			
			l_xmlWriter.startElement("method");
			l_xmlWriter.setAttribute("id", "ALARM");
			
			l_xmlWriter.startElement("data");
			l_xmlWriter.setAttribute("TIME_STAMP", Utility.getDateString(p_curTime, "yyyy-MM-dd HH:mm:ss SSS") );
			l_xmlWriter.setAttribute("FRAMEWORK_ID", myFrameworkInfo.getFrameworkID());
			l_xmlWriter.setAttribute("MEMBER_ID", myFrameworkInfo.getMemberID());
			
			l_xmlWriter.setAttribute("ITEM_TYPE", p_stItem);
			l_xmlWriter.setAttribute("ITEM_ID", p_stApp);
			l_xmlWriter.setAttribute("USL", p_stUSL);
			l_xmlWriter.setAttribute("ITEM_VALUE", p_stValue);
			l_xmlWriter.setAttribute("DESCRIPTION", p_stDesc);
			
			l_xmlWriter.setAttribute("SUPERVISOR_NAME", mySupervisorInfo.getName());
			l_xmlWriter.setAttribute("SUPERVISOR_IP", mySupervisorInfo.getIpAddress());
			
			l_xmlWriter.endElement();
			l_xmlWriter.endElement();
			l_xmlWriter.endElement();
			
			serverSender.sendToServer( l_xmlWriter.toString() );
			
			Trace.writeLog("MonitoringConnectivity", "sendMonitorAlarm", l_xmlWriter.toString(), (short) 10);
		}
		
		catch(Exception exception) {

			Trace.writeLog(MonitoringConnectivity.class.getSimpleName(), "sendMonitorAlarm", 
					StringHandler.getStackTrace(exception), (short) 10);
		}
	}
	
	/**
	 * Heartbeat sent on each TSendAlive pass. It first records the send time locally, then reports
	 * SWITCH while a switchover reply is pending and the current role otherwise. The attribute
	 * names and timestamp format are the ones checkAlive reads on peers.
	 */
	public void sendAlive() {
		
		curTime = Utility.getCurrentTime(getDiffSystemTime());
		setMessageAliveTime(curTime);
		
		myFrameworkInfo.setAliveTime(curTime);	
		XmlTextWriter l_xmlWriter = new XmlTextWriter();
		try {
			
			l_xmlWriter.clear();
			l_xmlWriter.startElement("service");
			l_xmlWriter.setAttribute("id", "@MONITOR");
			l_xmlWriter.setAttribute("target", "SAMECLUSTER");
			l_xmlWriter.setAttribute("source", "FRAMEWORK");
			l_xmlWriter.startElement("method");
			l_xmlWriter.setAttribute("id", "ALIVE");
			
			l_xmlWriter.startElement("data");						
			l_xmlWriter.setAttribute("TIME_STAMP", Utility.getDateString(curTime, "yyyy-MM-dd HH:mm:ss SSS"));
			l_xmlWriter.setAttribute("FRAMEWORK_ID", myFrameworkInfo.getFrameworkID());
			l_xmlWriter.setAttribute("MEMBER_ID", myFrameworkInfo.getMemberID());
			l_xmlWriter.setAttribute("STATUS", (l_frameworkManagerService.isSwitchOverReply() ? "SWITCH" : clusteringManager.getRole()));
			l_xmlWriter.setAttribute("PRIORITY", String.valueOf(myFrameworkInfo.getPriority()));
			l_xmlWriter.setAttribute("FAILOVER_YN", myFrameworkInfo.isFailoverYNString());			
			l_xmlWriter.setAttribute("CLUSTERING_MODE", String.valueOf(clusteringManager.getClusteringMode()));
			l_xmlWriter.setAttribute("VM_SIZE", String.format("%.2f", dtotMem));
			l_xmlWriter.setAttribute("SUPERVISOR_NAME", mySupervisorInfo.getName());
			l_xmlWriter.setAttribute("SUPERVISOR_IP", mySupervisorInfo.getIpAddress());
			
			l_xmlWriter.endElement();
			l_xmlWriter.endElement();
			l_xmlWriter.endElement();
			
			serverSender.sendToServer(l_xmlWriter.toString());
			
			Trace.writeLog("MonitoringConnectivity", "sendAlive", l_xmlWriter.toString(), (short) 20);
		}
		
		catch(Exception exception) {
			
			Trace.writeLog(MonitoringConnectivity.class.getSimpleName(), "sendAlive", 
					StringHandler.getStackTrace(exception), (short) 10);
		}		
	}
	
	/**
	 * Announces SWITCH in ALIVE form without a CLUSTERING_MODE attribute, so receivers fall back
	 * to mode 0. It reuses the shared curTime instead of taking a fresh time and does not move
	 * this member's own alive time.
	 */
	public void sendSwitch() {
		
		try {
			
			XmlTextWriter l_xmlWriter = new XmlTextWriter();
			l_xmlWriter.startElement("service");
			l_xmlWriter.setAttribute("id", "@MONITOR");
			l_xmlWriter.setAttribute("target", "SAMECLUSTER");
			l_xmlWriter.setAttribute("source", "FRAMEWORK");
			l_xmlWriter.startElement("method");
			l_xmlWriter.setAttribute("id", "ALIVE");
			
			l_xmlWriter.startElement("data");
			l_xmlWriter.setAttribute("TIME_STAMP", Utility.getDateString(curTime, "yyyy-MM-dd HH:mm:ss SSS"));
			l_xmlWriter.setAttribute("FRAMEWORK_ID", myFrameworkInfo.getFrameworkID());
			l_xmlWriter.setAttribute("MEMBER_ID", myFrameworkInfo.getMemberID());
			
			l_xmlWriter.setAttribute("STATUS", "SWITCH");				
			l_xmlWriter.setAttribute("PRIORITY", String.valueOf(myFrameworkInfo.getPriority()));
			l_xmlWriter.setAttribute("FAILOVER_YN", myFrameworkInfo.isFailoverYNString());
			
			l_xmlWriter.setAttribute("VM_SIZE",	String.format("%.2f", dtotMem));
			l_xmlWriter.endElement();
			l_xmlWriter.endElement();
			l_xmlWriter.endElement();
			
			serverSender.sendToServer(l_xmlWriter.toString());

			Trace.writeLog("MonitoringConnectivity", "sendSwitch", l_xmlWriter.toString(), (short) 20);
		}
		
		catch(Exception exception) {

			Trace.writeLog(MonitoringConnectivity.class.getSimpleName(), "sendSwitch", 
					StringHandler.getStackTrace(exception), (short) 10);
		}
	}	

	/**
	 * The history row is written before the message is sent, so a failed send still leaves a
	 * database record.
	 */
	public void sendFailoverAlarm(String p_frameworkID, String p_memberID, String msg){

		writeFailoverAlarm(p_frameworkID, p_memberID, msg);				
		
		try {
			
			XmlTextWriter l_xmlWriter = new XmlTextWriter();
			l_xmlWriter.startElement("service");
			l_xmlWriter.setAttribute("id", "@MONITOR");
			l_xmlWriter.setAttribute("target", "CLIENT");
			l_xmlWriter.setAttribute("source", "FRAMEWORK");
			
			l_xmlWriter.startElement("method");
			l_xmlWriter.setAttribute("id", "ALARM");
			
			l_xmlWriter.startElement("data");
			l_xmlWriter.setAttribute("TIME_STAMP", Utility.getDateString(curTime, "yyyy-MM-dd HH:mm:ss SSS") );
			l_xmlWriter.setAttribute("FRAMEWORK_ID", myFrameworkInfo.getFrameworkID());
			l_xmlWriter.setAttribute("MEMBER_ID", myFrameworkInfo.getMemberID());
			
			l_xmlWriter.setAttribute("DESCRIPTION", msg);
			l_xmlWriter.setAttribute("SUPERVISOR_NAME", mySupervisorInfo.getName());
			l_xmlWriter.setAttribute("SUPERVISOR_IP", mySupervisorInfo.getIpAddress());
			
			l_xmlWriter.endElement();
			l_xmlWriter.endElement();
			l_xmlWriter.endElement();
			
			serverSender.sendToServer(l_xmlWriter.toString());
			Trace.writeLog("MonitoringConnectivity", "sendFailoverAlarm", l_xmlWriter.toString(), (short) 10);
		}
		
		catch(Exception exception) {

			Trace.writeLog(MonitoringConnectivity.class.getSimpleName(), "sendFailoverAlarm", 
					StringHandler.getStackTrace(exception), (short) 10);
		}
	}

	/**
	 * Messages longer than 2048 characters are cut to their first 2048; e.g. a 3000-character
	 * message keeps characters 0 to 2047. The first bound value is the constant 1.
	 */
	public void writeFailoverAlarm(String p_frameworkID, String p_memberID, String p_message) {
		
		String l_query = QueryManager.getInstance().getInsertFrameworkHST();
		
		DAS2 l_das = null;
		String l_job = "INSERT_FW_STATUS";
		String l_msg = null;

		int l_msgLength = p_message.length();
		
		if(l_msgLength > 2048) {
			l_msg = p_message.substring(0, 2048);
		}		
		else {			
			l_msg = p_message;
		}
		
		try {
			
			l_das = new DAS2(dasName);

			ArrayList<Object> l_column = new ArrayList<Object>();
			ArrayList<Object> l_type = new ArrayList<Object>();

			l_column.add(1);
			l_column.add(myFrameworkInfo.getServerIP());
			l_column.add(p_frameworkID);
			l_column.add(p_memberID);
			l_column.add(l_msg);
			
			l_type.add(Types.NUMERIC);
			l_type.add(Types.VARCHAR);
			l_type.add(Types.VARCHAR);
			l_type.add(Types.VARCHAR);
			l_type.add(Types.VARCHAR);

			l_das.execute(l_job, l_query, l_column, l_type);					
		}
	
		catch(Exception exception) {
			
			Trace.writeLog(MonitoringConnectivity.class.getSimpleName(), "writeFailoverAlarm", 
					StringHandler.getStackTrace(exception), (short) 10);
		}
		finally {
			if(l_das != null) {
				
				l_das.close();
			}
		}
	}
	
	/**
	 * Finds this member's OS process ID. A class named in CLUSTER.PID_INFO takes over the lookup
	 * entirely. Otherwise the process list (jps -v on Windows, ps -ef elsewhere) is scanned for
	 * lines containing "FID=<id> " and either "MID=<id> " or a line ending in "MID=<id>". A second
	 * matching line exits the JVM, and "NOTHING" is returned when nothing matches.
	 */
	public String getProcessID(String p_FrameworkID, String p_memberID){
		
		String PID 			= "NOTHING";
		String DELIMETER 	= " ";		
		String taskList		= null;
		String l_osName 	= null;
		PeakPerformanceConfig l_ppConfig = PeakPerformanceConfig.getInstance();	
		SystemConfig l_sysConfig = l_ppConfig.getSystemConfig();
		String l_classInfo 	= null;
		IProcessInfo l_processInfo = null;
		
		Process proc = null;
		BufferedReader reader = null;		
		l_classInfo = l_sysConfig.get("CLUSTER.PID_INFO");
		l_osName 	= System.getProperty("os.name").toUpperCase();		
		
		if(l_classInfo != null && !l_classInfo.equals("")){
			try{
				l_processInfo = (IProcessInfo)Class.forName(l_classInfo).newInstance();
				PID = l_processInfo.getProcessID(p_FrameworkID, p_memberID);
			}catch(Exception e){
				Trace.writeLog("MonitoringConnectivity", "getProcessID", StringHandler.getStackTrace(e), (short) 10);
			}
		}
		else{
			if(l_osName.startsWith("WINDOW")) {
				taskList = "cmd.exe /c jps -v";
				l_osName = "WINDOW";		
			}
			else {
				taskList = "ps -ef";
				l_osName = "UNIX";			
			}		
			try {
				proc = Runtime.getRuntime().exec(taskList);
				reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
				String line = "";
				boolean duplicatedPP = false;
				while((line = reader.readLine()) != null ){					
					line = line.replace("\"", "");
					int l_startMemberID = -1;
					l_startMemberID = line.indexOf(new StringBuilder().append("MID=").append(p_memberID).append(DELIMETER).toString());
					if(line.indexOf(new StringBuilder().append("FID=").append(p_FrameworkID).append(DELIMETER).toString()) != -1 
							&& l_startMemberID != -1) {
						String[] arr = null;
						if(l_osName.equals("WINDOW"))
							arr = line.split(DELIMETER);
						else {
							// On Unix the first column is dropped and the next token parsed as the
							// PID.
							line = line.trim();
							int index = line.indexOf(DELIMETER);
							line = line.substring(index+1);
							line = line.trim();
							arr = line.split(DELIMETER);
						}
						try {
							if(duplicatedPP == true){
								System.out.println("This PP stops because a same PP is already running");
								System.exit(0);
							}
							int num = Integer.parseInt(arr[0]);
							PID = String.valueOf(num);
							duplicatedPP = true;
							
						}

						catch(Exception exception) {
							
							Trace.writeLog(MonitoringConnectivity.class.getSimpleName(), "getProcessID", 
									StringHandler.getStackTrace(exception), (short) 10);
						}
					}				
					else if(line.indexOf(new StringBuilder().append("FID=").append(p_FrameworkID).append(DELIMETER).toString()) != -1 
							&& l_startMemberID == -1 && line.endsWith("MID=" + p_memberID)) {
						String[] arr = null;
						if(l_osName.equals("WINDOW"))
							arr = line.split(DELIMETER);
						else {
							line = line.trim();
							int index = line.indexOf(DELIMETER);
							line = line.substring(index+1);
							line = line.trim();							
							arr = line.split(DELIMETER);
						}
						
						try {
							if(duplicatedPP == true){
								System.out.println("This PP stops because a same PP is already running");
								System.exit(0);
							}
							int num = Integer.parseInt(arr[0]);
							PID = String.valueOf(num);
							duplicatedPP = true;
						}

						catch(Exception exception) {
							
							Trace.writeLog(MonitoringConnectivity.class.getSimpleName(), "getProcessID", 
									StringHandler.getStackTrace(exception), (short) 10);
						}
					}					
				}				
				// On Windows, if jps found nothing, a WMIC CSV listing of java processes is
				// scanned and the last CSV column of the matching line is taken as the PID.
				if("NOTHING".equals(PID) && l_osName.equals("WINDOW")) {
					taskList = "cmd.exe /c WMIC PROCESS WHERE (NAME=\"java.exe\" or NAME=\"javaw.exe\") get Caption, ProcessId, CommandLine /format:csv | find \"PrireDex.PeakPerformance\"";
					proc = Runtime.getRuntime().exec(taskList);
					reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			        line = "";
			        
			        while((line = reader.readLine()) != null ){
						line = line.replace("\"", "");						
						int startMemberID = line.indexOf(new StringBuilder().append("MID=").append(p_memberID).append(DELIMETER).toString());						
						int startFrameworkID = line.indexOf(new StringBuilder().append("FID=").append(p_FrameworkID).append(DELIMETER).toString());						
						if((startMemberID!=-1) && (startFrameworkID!=-1) ){
							if(duplicatedPP == true){
								System.out.println("This PP stops because a same PP is already running");
								System.exit(0);
							}
							String[] splitedLine = line.split(",");
							PID = splitedLine[splitedLine.length-1];
							duplicatedPP = true;
						}								
					}
				}	
			}
			
			catch(Exception exception) {
				
				Trace.writeLog(MonitoringConnectivity.class.getSimpleName(), "getProcessID", 
						StringHandler.getStackTrace(exception), (short) 10);
			}
			finally {
				// The reader and both remaining streams of the process are closed and the process
				// destroyed, each in its own try so that one failure does not skip the rest.
				if(proc != null) {
					if(reader != null) {
						try {
							reader.close();
						}
						catch(Exception ex) {
						}
					}
					InputStream l_error = proc.getErrorStream();

					if(l_error != null) {
						try {
							l_error.close();
						}
						catch(Exception ex) {
						}
					}
					OutputStream l_output = proc.getOutputStream();

					if(l_output != null) {
						try {
							l_output.close();
						}
						catch(Exception ex) {
						}
					}					
					try {
						proc.destroy();
					}
					catch(Exception ex) {
					}
				}
			}
		}
		return PID;
		
	}
	
	/**
	 * Returns true when at least one peer has fresh heartbeats under the current mode, setting
	 * each peer's available flag along the way. The active member's entry is skipped unless this
	 * member is itself ACTIVE, and a missing time counts as not available. Errors on one peer are
	 * logged and the scan continues.
	 */
	@Override
	public boolean getReadyStandBy() {
		
		boolean l_result = false;
		
		curTime = Utility.getCurrentTime(getDiffSystemTime());
		
		try {
			Enumeration<FrameworkInfo> ppElements = clusterList.elements();

			while(ppElements.hasMoreElements()) {
				FrameworkInfo pp = (FrameworkInfo)ppElements.nextElement();
				
				if(pp.getMemberID().equals(activeMemberID) && clusteringManager.getRole().equals("ACTIVE") == false) {
					continue;
				}
				
				try {
					if(DB_DOWN_KILL == true) {
						if(pp.getActTime() != null) {
							if(pp.getActTimeStatus() != FrameworkInfo.ETimeStatus.TIME_SAFE) {
								pp.setAvailable(false);
							} else {
								if(MSG_DOWN_KILL == true) {
									if(pp.getAliveTime() != null) {
										if(pp.getAliveTimeStatus() == FrameworkInfo.ETimeStatus.TIME_OVER) {
											pp.setAvailable(false);
										} else {
											pp.setAvailable(true);
											l_result = true;
											Trace.writeLog("MonitoringConnectivity", "getReadyStandBy", pp.toString(), (short) 30);
										}
									} else {
										pp.setAvailable(false);
									}
								} else {
									pp.setAvailable(true);
									l_result = true;
									Trace.writeLog("MonitoringConnectivity", "getReadyStandBy", pp.toString(), (short) 30);
								}
							}
						} else {
							pp.setAvailable(false);
						}
					} else {
						if(MSG_DOWN_KILL == true) {
							if(pp.getAliveTime() != null) {
								if(pp.getAliveTimeStatus() == FrameworkInfo.ETimeStatus.TIME_SAFE) {
									pp.setAvailable(true);
									l_result = true;
									Trace.writeLog("MonitoringConnectivity", "getReadyStandBy", pp.toString(), (short) 30);
								} else {
									pp.setAvailable(false);
								}
							} else {
								pp.setAvailable(false);
							}
						} else {
							if(DB_DOWN_KILL == false && MSG_DOWN_KILL == false) {
								if(pp.getActTime() != null && pp.getAliveTime() != null) {
									if(pp.getActTimeStatus() == FrameworkInfo.ETimeStatus.TIME_SAFE && 
											pp.getAliveTimeStatus() == FrameworkInfo.ETimeStatus.TIME_SAFE) {
										pp.setAvailable(true);
										l_result = true;
										Trace.writeLog("MonitoringConnectivity", "getReadyStandBy", pp.toString(), (short) 30);
									} else {
										pp.setAvailable(false);
									}
								} else {
									pp.setAvailable(false);
								}
							}
						}
					}
				}
				
				catch(Exception exception) {
					
					Trace.writeLog(MonitoringConnectivity.class.getSimpleName(), "getReadyStandBy", 
							StringHandler.getStackTrace(exception), (short) 10);
				}
			}			
		}
		
		catch(Exception exception) {
			
			Trace.writeLog(MonitoringConnectivity.class.getSimpleName(), "getReadyStandBy", 
					StringHandler.getStackTrace(exception), (short) 10);
		}
		
		Trace.writeLog("MonitoringConnectivity", "getReadyStandBy", "readyStandBy=" + l_result, (short) 10);		
		return l_result;
	}

	/**
	 * Looks for a fresh peer that can take over and stops at the first one with failover enabled;
	 * otherwise the last fresh peer's flag stands. Returns true only when such a peer exists, and
	 * in that case also records the request in history. Errors on a single peer are ignored.
	 */
	@Override
	public boolean getReadyStandBy(String p_serviceName, String p_modelName) {
		
		boolean l_isStandBy	= false;
		boolean l_isFailOver = false;
		boolean l_result 	= false;
		
		String l_message = null;
		
		curTime = Utility.getCurrentTime(getDiffSystemTime());
		
		try {
			Enumeration<FrameworkInfo> ppElements = clusterList.elements();

			while(ppElements.hasMoreElements()) {
				
				FrameworkInfo pp = (FrameworkInfo)ppElements.nextElement();				
				if(pp.getMemberID().equals(activeMemberID) && clusteringManager.getRole().equals("ACTIVE") == false) {
					continue;
				}				
				try{
					if(DB_DOWN_KILL == true) {
						if(pp.getActTimeStatus() == FrameworkInfo.ETimeStatus.TIME_SAFE) {
							l_isFailOver = pp.isFailoverYN();
							l_isStandBy  = true;
							if(l_isFailOver) {
								break;
							}
						}
					}
					else {
						if(MSG_DOWN_KILL == true) {
							if(pp.getAliveTimeStatus() == FrameworkInfo.ETimeStatus.TIME_SAFE) {
								l_isFailOver = pp.isFailoverYN();
								l_isStandBy  = true;
								if(l_isFailOver) {
									break;
								}
							}
						}
						else {
							if(pp.getAliveTimeStatus() == FrameworkInfo.ETimeStatus.TIME_SAFE && 
									pp.getActTimeStatus() == FrameworkInfo.ETimeStatus.TIME_SAFE) {
								l_isFailOver = pp.isFailoverYN();
								l_isStandBy  = true;
								if(l_isFailOver) {
									break;
								}
							}							
						}
					}					
				}
				catch(Exception ex) {}					
			}						
		} 
		catch(Exception exception) {
			Trace.writeLog(MonitoringConnectivity.class.getSimpleName(), "getReadyStandBy", 
					StringHandler.getStackTrace(exception), (short) 10);
		}		
		Trace.writeLog("MonitoringConnectivity", "getReadyStandBy", 
				"ReadyStandBy=" + l_isStandBy + ", failover=" + l_isFailOver, (short) 10);
		
		if(l_isStandBy && l_isFailOver) {
			l_message = "AppName : " + p_serviceName + ", ModelName : " + p_modelName + 
					" =>Request ForceSystemDown And Success!!";
		
			Trace.writeLog("MonitoringConnectivity", "getReadyStandBy", l_message, (short) 10);
			
			SupervisorResources.getInstance().getFrameworkEntityProvider().addHistoryOnDB(myFrameworkInfo.getFrameworkID(), 
					myFrameworkInfo.getMemberID(), l_message);
			
			l_result = true;
		}
		else if(l_isStandBy && (l_isFailOver == false)) {
			l_message = "AppName : " + p_serviceName + ", ModelName : " + p_modelName + 
					" =>Request ForceSystemDown But StandBy's FailOver is FALSE!!";
			
			Trace.writeLog("MonitoringConnectivity", "getReadyStandBy", l_message, (short) 10);
			
			l_result = false;
		}
		else {
			l_message = "AppName : " + p_serviceName + ", ModelName : " + p_modelName +
					" =>Request ForceSystemDown But StandBy Is Not Exist";
			
			Trace.writeLog("MonitoringConnectivity", "getReadyStandBy", l_message, (short) 10);
			
			l_result = false;
		}		
		return l_result;
	}
	
	@Override
	public String getRemoteNetworkInfo() {
		return null;
	}

	/**
	 * Stops every loop thread and then the monitor; see stopFunctionThreadAll for the order.
	 */
	@Override
	public void close() {
		
		stopFunctionThreadAll();
	}
	
	@Override
	public void excuteActive() {
	}

	@Override
	public void refreshConfig(String p_config) {
	}
	
	@Override
	public String getFrameworkID() {
		
		return myFrameworkInfo.getFrameworkID();
	}
	
	@Override
	public String getMemberID() {
		
		return myFrameworkInfo.getMemberID();
	}
	
	/**
	 * Wraps p_msg unescaped inside a SWITCHOVER header element, so p_msg must already be
	 * well-formed XML.
	 */
	@Override
	public void send(String p_msg) {		
		
		try {
			XmlTextWriter l_xmlWriter = new XmlTextWriter();
			l_xmlWriter.startElement("header");
			l_xmlWriter.setAttribute("title", "SWITCHOVER");
			l_xmlWriter.setAttribute("FRAMEWORK_ID", myFrameworkInfo.getFrameworkID());
			l_xmlWriter.setAttribute("MEMBER_ID", myFrameworkInfo.getMemberID());
			l_xmlWriter.writeRaw(p_msg);
			l_xmlWriter.endElement();
			serverSender.sendToServer(l_xmlWriter.toString());
		}		
		catch(Exception exception) {
			Trace.writeLog(MonitoringConnectivity.class.getSimpleName(), "send", 
					StringHandler.getStackTrace(exception), (short) 10);			
		}
	}
	
	@Override
	public String getMyIP() {		
		return myFrameworkInfo.getServerIP();		
	}	

	/**
	 * The bytes are decoded with the platform default charset before sending.
	 */
	@Override
	public void sendByte(byte[] p_byteMessage) {

		try{
			serverSender.sendToServer(new String(p_byteMessage));
		
			Trace.writeLog("MonitoringConnectivity", "sendByte", "Send byteMessage for Data Sync.", (short) 20);
		}
		catch(Exception e) {
			
			Trace.writeLog(MonitoringConnectivity.class.getSimpleName(), "sendByte", StringHandler.getStackTrace(e), (short) 10);
		}		
	}

	/**
	 * Finds the peer with the numerically lowest priority (on ties the one enumerated last wins,
	 * because of >=) and returns true only when its clustering mode is 20, the value
	 * getClusteringMode gives for "APP". An empty list leaves mode 10 and returns false.
	 */
	@Override
	public boolean getReadyRoleOver() {
		int l_priority = Integer.MAX_VALUE;
		short l_clusteringMode = 10;
		boolean l_result = false;
		
		try{
			Enumeration<FrameworkInfo> ppElements = clusterList.elements();
			
			while(ppElements.hasMoreElements()) {
				FrameworkInfo pp = (FrameworkInfo)ppElements.nextElement();
			
				if(l_priority >= pp.getPriority()){
					l_priority = pp.getPriority();
					l_clusteringMode = pp.getClusteringMode();
				}
			}
		}catch(Exception e){
			Trace.writeLog("MonitoringConnectivity", "getReadyRoleOver", e.getMessage(), (short) 10);
		}
		
		if(l_clusteringMode == 20){
			l_result = true;
		}
		
		Trace.writeLog("MonitoringConnectivity", "getReadyRoleOver", "readyRoleOver=" + l_result, (short) 10);
		return l_result;
	}

	@Override
	public void completeTakeOver() {
		
		sendAlive();
	}
	
	private long getDiffSystemTime() {		
		return diffSystemTime;
	}
	
	/**
	 * Hourly clock sync: the offset is Utility.getCurrentTime() minus the local clock, e.g.
	 * 10:00:05.000 against 10:00:03.500 gives 1500 ms. The offset is also published to
	 * SupervisorResources; a failed pass keeps the previous offset, and an interrupt during sleep
	 * ends the loop.
	 */
	public void TTimeSync() {
		
		while(true) {
			try {
				Date systemTime = new Date();
				Date dbTime = Utility.getCurrentTime();
				
				diffSystemTime = dbTime.getTime() - systemTime.getTime();
				
				SupervisorResources l_supervisorResource = SupervisorResources.getInstance();
				
				l_supervisorResource.setDiffSystemTime(diffSystemTime);

				Trace.writeLog(MonitoringConnectivity.class.getSimpleName(), "TTimeSync", "diffTime=" + diffSystemTime + ", DBTime=" + dbTime + 
						", SystemTime=" + Utility.getDateString(new Date(systemTime.getTime() + diffSystemTime), "yyyy-MM-dd HH:mm:ss.SSS"), (short) 20);
			}

			catch(Exception exception) {
				
				Trace.writeLog(MonitoringConnectivity.class.getSimpleName(), "TTimeSync", StringHandler.getStackTrace(exception), (short) 10);
			}
			
			finally {
				try {
					Thread.sleep( 3600000);
				}
				
				catch(InterruptedException ex) {
					break;
				}
			}
		}
	}
	
	/**
	 * Starts the timers read by checkFailover and checkTakeover: the app-manager messages set the
	 * takeover start time, COMPLETETAKEOVER sets the completion time, and RESET clears both. Any
	 * other name is ignored.
	 */
	@Override
	public void setStartTimer(String p_method) {
		
		if("STARTAPPMANAGER".equals(p_method) || "COMPLETEAPPMANAGER".equals(p_method)) {
			takeoverStartTime = Utility.getCurrentTime(getDiffSystemTime());			
			Trace.writeLog("MonitoringConnectivity", "setStartTimer", "takeoverStartTime=" + 
					DateHandler.getDateString(takeoverStartTime, "yyyy-MM-dd HH:mm:ss.SSS"), (short) 20);
		}
		
		else if("COMPLETETAKEOVER".equals(p_method)) {
			completeTakeoverTime = Utility.getCurrentTime(getDiffSystemTime());			
			Trace.writeLog("MonitoringConnectivity", "setStartTimer", "completeTakeoverTime=" + 
					DateHandler.getDateString(completeTakeoverTime, "yyyy-MM-dd HH:mm:ss.SSS"), (short) 20);			
		}
		
		else if("RESET".equals(p_method)) {
			takeoverStartTime = null;
			completeTakeoverTime = null;
		}
	}
	
	/**
	 * Act-time writes pause while a switchover reply is pending. The stored act time then ages,
	 * but with the status row at SWITCH, checkFailover's SWITCH guard keeps that from counting as
	 * a failure.
	 */
	public void TUpdateActTime() {
		while(true) {
			try {
				
				if(l_frameworkManagerService.isSwitchOverReply()) {
				}
				else{
					updateActTime();
				}
			}

			catch(Exception exception) {
				
				Trace.writeLog(MonitoringConnectivity.class.getSimpleName(), "TUpdateActTime", 
						StringHandler.getStackTrace(exception), (short) 10);
			}

			finally {
				try{
					Thread.sleep(PPMON_INTERVAL * 1000);
				}
				catch(InterruptedException ex) {
					break;
				}
			}
		}
	}

	public void TUpdatePPList() {
		while(true) {
			try {				
				updatePPList();
			}

			catch(Exception exception) {
				
				Trace.writeLog(MonitoringConnectivity.class.getSimpleName(), "TUpdatePPList", 
						StringHandler.getStackTrace(exception), (short) 10);
			}
			
			finally {
				try{
					Thread.sleep(PPMON_INTERVAL * 1000);
				}
				catch(InterruptedException ex) {
					break;
				}
			}
		}
	}
	
	/**
	 * Loads every member row of this framework, skipping this member's own row, and merges each
	 * into clusterList as a database report. The failover flag and clustering mode are worked out
	 * only for members not yet known, which saves the extra config query per pass. The first
	 * ACTIVE row becomes activeMemberID; with none, the previous value stays.
	 */
	private void updatePPList() {
		
		DAS2 l_das = null;
		
		try {
			long startTime = System.currentTimeMillis();
			FrameworkInfo l_framework = null;
			String l_active = null;
			String l_job = "QUERY_DB_STATUS";
			
			l_das = new DAS2(dasName);
			String l_query = QueryManager.getInstance().getSelectFrameworkActDtts();
			AbstractQueryParameter l_columnMap = new QueryParameter();
			
			l_columnMap.put("fm.framework_id", myFrameworkInfo.getFrameworkID());
			l_das.select(l_job, l_query, l_columnMap);
			
			while(l_das.next(l_job)) {
				DBRecord l_record = l_das.getRecord(l_job);
				String l_memberID = l_record.getValue("MEMBER_ID");
				Date l_dbActTime = l_record.getDate("ACT_DTTS");
				
				if(myFrameworkInfo.getMemberID() != null && myFrameworkInfo.getMemberID().equals(l_memberID)) {
					Trace.writeLog("MonitoringConnectivity", "updatePPList", 
							"SpendTime=" + (System.currentTimeMillis() - startTime) + " ACT_DTTS=" 
							+ (l_dbActTime == null ? null : l_dbActTime.toString()), (short) 30);
					continue;
				}
				
				l_framework = new FrameworkInfo();
				l_framework.setFrameworkID(l_record.getValue("FRAMEWORK_ID"));
				l_framework.setMemberID(l_memberID);
				l_framework.setPriority(l_record.getInt("PRIORITY"));
				l_framework.setActTime(l_dbActTime);
				l_framework.setDbStatus(l_record.getValue("STATUS"));
				l_framework.setAvailable(true);
				
				if(clusterList.get(l_memberID) == null) {
					if(!l_record.getValue("FAILOVER_YN").equalsIgnoreCase("T") 
							&& !l_record.getValue("FAILOVER_YN").equalsIgnoreCase("Y")) {
						l_framework.setFailoverYN("f");
					}
					else {
						l_framework.setFailoverYN("t");
					}
					l_framework.setClusteringMode(getClusteringMode(myFrameworkInfo.getFrameworkSetID(), l_memberID));
				}
				
				updateClusterList(l_framework, true);
				
				if(l_active == null && "ACTIVE".equals(l_framework.getDbStatus())) {
					l_active = l_memberID;
				}
			}
			
			if(l_active != null) {
				activeMemberID = l_active;
			}
		}
		
		catch(Exception exception) {
			
			Trace.writeLog("MonitoringConnectivity", "updatePPList", 
					StringHandler.getStackTrace(exception), (short) 10);
		}
		finally {
			if(l_das != null) {
				l_das.close();
			}
		}
	}
	
	public void TSendAlive() {
		while(true) {
			try {
				sendAlive();
			}
		
			catch(Exception exception) {
				
				Trace.writeLog(MonitoringConnectivity.class.getSimpleName(), "TSendAlive", 
						StringHandler.getStackTrace(exception), (short) 10);
			}
			
			finally {
				try{
					Thread.sleep(PPMON_INTERVAL * 1000);
				}
				catch(InterruptedException ex) {
					break;
				}
			}
		}
	}
	
	/**
	 * Waits one check interval, then polls: while the feature is off, it clears tracked data once
	 * when switching off and polls every 5 s; while it is on, it checks at the configured interval
	 * in milliseconds, skipping checks while a switchover reply is pending.
	 */
	public void TWFTimeMonitor() {
		try{
			Thread.sleep(FWGManager.getInstance().getWfCheckInterval());
		}catch(InterruptedException ex) {
			return;
		}
		
		boolean isActive = false;
		
		while(true) {
			try {
				if(FWGManager.getInstance().isUseYn() == false){
					if(isActive){
						Trace.writeLog(MonitoringConnectivity.class.getSimpleName(), "TWFTimeMonitor", "Deactivate.", (short) 10);
						isActive = false;
						WorkflowTimeManager.getInstance().clearAll();
					}
				}else{
					if(!isActive){
						Trace.writeLog(MonitoringConnectivity.class.getSimpleName(), "TWFTimeMonitor", "Activate.", (short) 10);
						isActive = true;
					}					
					
					if(l_frameworkManagerService.isSwitchOverReply()){
					}
					else{
						onCheckWorkflowTime();
					}
				}
			}
		
			catch(Exception exception) {
				
				Trace.writeLog(MonitoringConnectivity.class.getSimpleName(), "TWFTimeMonitor", 
						StringHandler.getStackTrace(exception), (short) 10);
			}
			
			finally {
				try{
					if(isActive){
						Thread.sleep(FWGManager.getInstance().getWfCheckInterval());
					}else{
						Thread.sleep(5000);
					}
				}
				catch(InterruptedException ex) {
					break;
				}
			}
		}
	}
	
	private void setDiffMessageAiveTime(long p_diffMessageAliveTime) {
		diffMessageAliveTime = p_diffMessageAliveTime;
	}
	
	/**
	 * Seconds, as computed by the last checkFailover; 0 when the active member's alive time was
	 * null.
	 */
	@Override
	public long getDiffMessageAliveTime() {
		
		return diffMessageAliveTime;
	}
	
	private void setDiffDBActTime(long p_diffDBActTime) {
		
		diffDBActTime = p_diffDBActTime;
	}
	
	@Override
	public long getDiffDBActTime() {

		return diffDBActTime;
	}
	
	/**
	 * Time of this member's last act-time write in updateActTime; null until the first write.
	 */
	@Override
	public Date getDBActTime() {
		
		return curDBActTime;
	}
	
	@Override
	public Date getMessageAliveTime(){
		
		return curMessageAliveTime;
	}
	
	private void setDBActTime(Date p_curDBTime) {   
		
		curDBActTime = p_curDBTime;
	}
	
	private void setMessageAliveTime(Date p_messageAliveTime){

		curMessageAliveTime = p_messageAliveTime;
	}
	
	/**
	 * Keeps the first entry of each group sharing the second, fourth and eighth data fields, in
	 * input order. Example: entries (q1, x, MODEL), (q1, x, MODEL), (q2, x, MODEL) reduce to the
	 * first and third. An empty input returns null instead of an empty array.
	 */
	private ProcessTimeManager.ProcessTimeInfo[] removeDuplication(ProcessTimeManager.ProcessTimeInfo[] l_info) {

		ArrayList<ProcessTimeManager.ProcessTimeInfo> arrays = new ArrayList<ProcessTimeManager.ProcessTimeInfo>();
		
		for(int i = 0; i < l_info.length; i++){		
			if(arrays.size() != 0) {		
				boolean compare = false;
				String[] newData = l_info[i].getProcessTimeData();
				
				for(int j = 0; j < arrays.size(); j++){			
					ProcessTimeManager.ProcessTimeInfo processInfo = arrays.get(j);
					String[] arrayData = processInfo.getProcessTimeData();
					
				    if(newData[1].toString().equals(arrayData[1].toString()) 
				    		&& newData[3].toString().equals(arrayData[3].toString())
				    		&& newData[7].toString().equals(arrayData[7].toString())) {
				    	compare = true;
				    	break;
				    }		
				}			
				if(compare == false) {
					arrays.add(l_info[i]);
				}						
			}	
			else {
				arrays.add(l_info[i]);
			}					
		}
		ProcessTimeManager.ProcessTimeInfo[] new_info = null;
		if(arrays.size() > 0){
			new_info = new ProcessTimeManager.ProcessTimeInfo[arrays.size()];
			arrays.toArray(new_info);
		}
		
		return new_info;
	}

}
