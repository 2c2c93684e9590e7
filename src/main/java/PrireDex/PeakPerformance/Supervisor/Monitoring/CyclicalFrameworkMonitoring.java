/*
 * Runs one supervision pass over framework process records. For each local record it decides
 * whether a duplicate active peer, a stalled DB or MSG update, or a takeover stuck in SWITCH calls
 * for stopping a process, marking it DOWN or raising an alarm. checkAbnormal compares every local
 * record first with other local members of the same framework ID, then with remote records of that
 * ID; the DB_DOWN_KILL and MSG_DOWN_KILL flags pick which rules apply. Stops go through stopPP,
 * which hands a live PID to stopFramework (stop command, then a ProcessKiller thread if the same
 * PID survives), or writes DOWN to the database when no PID is found. Alarms leave through the
 * FrameworkWorker field, and isActive applies the same flag combinations to judge one record.
 */
package PrireDex.PeakPerformance.Supervisor.Monitoring;

import PrireDex.PeakPerformance.Logger.Logger;
import PrireDex.PeakPerformance.Supervisor.Entity.FrameworkInfo;
import PrireDex.PeakPerformance.Supervisor.Entity.Provider.FrameworkEntityProvider;
import PrireDex.PeakPerformance.Supervisor.Resource.SupervisorResources;
import PrireDex.PeakPerformance.Supervisor.Utility;
import PrireDex.PeakPerformance.Supervisor.Worker.FrameworkWorker;
import PrireDex.PeakPerformance.Supervisor.Worker.ProcessKiller;

import java.util.Collection;
import java.util.Date;

/**
 * Implements checkAbnormal from AbstractMonitoringStrategy; its only instance field is the alarm
 * worker, and all other state comes from the SupervisorResources singleton.
 */
public class CyclicalFrameworkMonitoring extends AbstractMonitoringStrategy{

	/**
	 * Worker that delivers every alarm this class raises; it is used only through sendAlarm.
	 */
	private FrameworkWorker frmeworkWorker = new FrameworkWorker();
	
	/**
	 * synchronized so that two passes on the same monitor instance cannot run at once and issue
	 * overlapping stops for the same records.
	 */
	@Override
	public synchronized void checkAbnormal() {
		
		SupervisorResources l_resources = SupervisorResources.getInstance();
		
		// Reference time for every age computed in this pass; it is read once, so all records are
		// judged against the same instant, adjusted by the resources' system time difference.
		Date l_curTime = Utility.getCurrentTime(l_resources.getDiffSystemTime());
		FrameworkEntityProvider l_frwProvider = l_resources.getFrameworkEntityProvider();
		
		// The local list is used both as the outer loop and as the peer list in step 1, so each
		// local pair is visited twice, once from each side.
		Collection<FrameworkInfo> l_localPPList  = l_frwProvider.getLocalInfoMap().values();
		Collection<FrameworkInfo> l_remotePPList = l_frwProvider.getRemoteInfoMap().values();
		
		// The two flags pick the rule set: with DB_DOWN_KILL the DB update time (ActTime) decides,
		// with MSG_DOWN_KILL the MSG update time (AliveTime) decides, and with both false a record
		// must be stale on both before it is acted on.
		boolean l_dbDownKill  = l_resources.getMySupervisor().getDBDownKill();
		boolean l_msgDownKill = l_resources.getMySupervisor().getMSGDownKill();
		
		// These intervals are compared with ages computed as (now - time)/1000, so they are used
		// as whole seconds.
		long l_takeoverInterval = l_resources.getMySupervisor().getCompleteTakeoverInterval();
		long l_ppMonInterval    = l_resources.getMySupervisor().getPpmonInterval();
		long l_addInterval      = l_resources.getMySupervisor().getAddInterval();
		
		writeLog("checkAbnormal", "FW Status Check Start : currentTime = " + Utility.getDateString(l_curTime, "yyyy-MM-dd HH:mm:ss.SSS") 
				+ ", DB_DOWN_KILL : "+l_dbDownKill+", MSG_DOWN_KILL : "+l_msgDownKill, (short) 20);
		
		// Reused across records; l_compareFrameworkName is only set and read inside the duplicate
		// branch of the local peer loop.
		String l_frameworkName = null;
		String l_compareFrameworkName = null;
		String l_alarmMessage = null; 
		
		// Each local record is judged in turn; every stop or DOWN decision in this pass targets
		// either this record or a local peer, never a remote record.
		for(FrameworkInfo l_frwLocalInfo : l_localPPList) {
			
			printCheckStatus("[BASE FRAMEWORK INFO]", l_frwLocalInfo);
			
			l_frameworkName = "(FID : "+l_frwLocalInfo.getFrameworkID()+", MID : "+l_frwLocalInfo.getMemberID()+")";
			
			// Reset per record so no alarm carries over; each later step overwrites it, so only
			// the last message set for this record is sent at the end.
			l_alarmMessage = null;
			
			//#######################################################################
			//       1. Duplicate Active Checking
			
			// Duplicate Active Checking for LocalInfo
			for(FrameworkInfo l_frwCompInfo : l_localPPList) {
				
				// Peers are other members of the same framework: the ID match is case-sensitive
				// and the member ID must differ, so a record is never compared with itself.
				if(l_frwLocalInfo.getFrameworkID().equals(l_frwCompInfo.getFrameworkID()) && !l_frwLocalInfo.getMemberID().equals(l_frwCompInfo.getMemberID()) ) {
					
					printCheckStatus("[COMPARE FRAMEWORK INFO]", l_frwCompInfo);
					
					// Only the side with the numerically smaller priority value resolves a
					// duplicate; e.g. local priority 1 against peer priority 2 enters, and the
					// messages treat the peer as the lower priority one. Equal priorities skip all
					// duplicate checks for the pair.
					if(l_frwLocalInfo.getPriority() < l_frwCompInfo.getPriority()) {
						
						l_compareFrameworkName = "(FID : "+l_frwCompInfo.getFrameworkID()+", MID : "+l_frwCompInfo.getMemberID()+")";
						
						// AbnormalCase-1, 2, 3, 4
						// Active DB Status is duplicate.
						if(l_dbDownKill && "ACTIVE".equals(l_frwLocalInfo.getDbStatus()) 
								&& "ACTIVE".equals(l_frwCompInfo.getDbStatus())){
							// for local
							if(l_frwLocalInfo.getActTimeStatus() == FrameworkInfo.ETimeStatus.TIME_SAFE && l_frwCompInfo.getActTimeStatus() == FrameworkInfo.ETimeStatus.TIME_SAFE) {
								// With both DB update times fresh, the MSG side breaks the tie: if
								// MSG_DOWN_KILL is on, both MSG statuses are ACTIVE and this
								// record's own AliveTime is stale, this record is stopped despite
								// its better priority (case 1); otherwise the peer is stopped
								// (case 2). Cases 3 and 4 stop whichever side is stale, and cases
								// 5 and 6 repeat the case 1/2 choice when both are stale.
								if(l_msgDownKill && "ACTIVE".equals(l_frwLocalInfo.getMsgStatus()) 
										&& "ACTIVE".equals(l_frwCompInfo.getMsgStatus())
										&& l_frwLocalInfo.getAliveTimeStatus() == FrameworkInfo.ETimeStatus.TIME_OVER) {
									// AbnormalCase-1
									writeLog("checkAbnormal", "[AbnormalCase-1] Because MSG_DOWN_KILL"
											+" is true and the local PP dosen't MSG update, it kills!!" + l_frameworkName, (short) 10);
									// stop process
									stopPP(l_frwLocalInfo, "[AbnormalCase-1]", null);
								} else {
									// AbnormalCase-2
									stopPP(l_frwCompInfo, "[AbnormalCase-2]", "A duplicate Active(DB) of lower Priority Kill!!" + l_compareFrameworkName);
								}
							} else if(l_frwLocalInfo.getActTimeStatus() == FrameworkInfo.ETimeStatus.TIME_SAFE && l_frwCompInfo.getActTimeStatus() != FrameworkInfo.ETimeStatus.TIME_SAFE) {
								// AbnormalCase-3
								stopPP(l_frwCompInfo, "[AbnormalCase-3]", "A duplicate Active(DB) of lower Priority Kill!!" + l_compareFrameworkName);
							} else if(l_frwLocalInfo.getActTimeStatus() != FrameworkInfo.ETimeStatus.TIME_SAFE && l_frwCompInfo.getActTimeStatus() == FrameworkInfo.ETimeStatus.TIME_SAFE) {
								// AbnormalCase-4
								stopPP(l_frwLocalInfo, "[AbnormalCase-4]", "A duplicate Active(DB) of lower Priority Kill!!" + l_frameworkName);
							} else if(l_frwLocalInfo.getActTimeStatus() != FrameworkInfo.ETimeStatus.TIME_SAFE && l_frwCompInfo.getActTimeStatus() != FrameworkInfo.ETimeStatus.TIME_SAFE) {
								// AbnormalCase-5, 6
								if(l_msgDownKill && "ACTIVE".equals(l_frwLocalInfo.getMsgStatus()) 
										&& "ACTIVE".equals(l_frwCompInfo.getMsgStatus())
										&& l_frwLocalInfo.getAliveTimeStatus() == FrameworkInfo.ETimeStatus.TIME_OVER) {
									// AbnormalCase-5
									writeLog("checkAbnormal", "[AbnormalCase-5] Because MSG_DOWN_KILL"
											+" is true and the local PP dosen't MSG update, it kills!!" + l_frameworkName, (short) 10);
									// stop process
									stopPP(l_frwLocalInfo, "[AbnormalCase-5]", null);
								} else {
									// AbnormalCase-6
									stopPP(l_frwCompInfo, "[AbnormalCase-6]", "A duplicate Active(DB) of lower Priority Kill!!" + l_compareFrameworkName);
								}
							}
						}
						
						// Runs independently of the DB block above, so one pair can get stop
						// requests from both in the same pass. Needs all four statuses ACTIVE and
						// does nothing unless both AliveTimes are fresh; then a stale ActTime on
						// this record with DB_DOWN_KILL on stops this record (7.1), otherwise the
						// peer (7).
						if(l_msgDownKill && "ACTIVE".equals(l_frwLocalInfo.getMsgStatus()) 
										&& "ACTIVE".equals(l_frwCompInfo.getMsgStatus())
										&& "ACTIVE".equals(l_frwLocalInfo.getDbStatus())
										&& "ACTIVE".equals(l_frwCompInfo.getDbStatus())) {
							
							writeLog("checkAbnormal", "Active MSG Status is duplicate.", (short) 10);
							
							if(l_frwLocalInfo.getAliveTimeStatus() == FrameworkInfo.ETimeStatus.TIME_SAFE && l_frwCompInfo.getAliveTimeStatus() == FrameworkInfo.ETimeStatus.TIME_SAFE) {
								// AbnormalCase-7
								if(l_dbDownKill && l_frwLocalInfo.getActTimeStatus() != FrameworkInfo.ETimeStatus.TIME_SAFE) {
								// AbnormalCase-7-1 
									writeLog("checkAbnormal", "[AbnormalCase-7.1] Because DB_DOWN_KILL"
											+" is true and the local PP dosen't DB update, it kills!!" + l_frameworkName, (short) 10);
									// stop process
									stopPP(l_frwLocalInfo, "[AbnormalCase-7.1]", null);
								} else {
									stopPP(l_frwCompInfo, "[AbnormalCase-7]", "A duplicate Active(MSG) of lower Priority Kill!!" + l_compareFrameworkName);
								}
								
							}
						}
						
						// With neither kill flag set, a full DB and MSG duplicate stops the peer
						// only when all four time statuses are TIME_SAFE; any stale one leaves the
						// pair to the staleness checks below.
						if(!l_dbDownKill && !l_msgDownKill && "ACTIVE".equals(l_frwLocalInfo.getDbStatus()) 
								&& "ACTIVE".equals(l_frwLocalInfo.getMsgStatus())
								&& "ACTIVE".equals(l_frwCompInfo.getDbStatus())
								&& "ACTIVE".equals(l_frwCompInfo.getMsgStatus())) {
							
							writeLog("checkAbnormal", "Active DB&MSG Status is duplicate.", (short) 10);
							
							if(l_frwLocalInfo.getActTimeStatus() == FrameworkInfo.ETimeStatus.TIME_SAFE && l_frwLocalInfo.getAliveTimeStatus() == FrameworkInfo.ETimeStatus.TIME_SAFE
									&& l_frwCompInfo.getActTimeStatus() == FrameworkInfo.ETimeStatus.TIME_SAFE && l_frwCompInfo.getAliveTimeStatus() == FrameworkInfo.ETimeStatus.TIME_SAFE) {
								stopPP(l_frwCompInfo, "[AbnormalCase-8]", "A duplicate Active(DB&MSG) of lower Priority Kill!!" + l_compareFrameworkName);
							}
						}
					}
					
					//#######################################################################
					//       2. Abnormal Statues Check - Active, Down, Switch

					// 2-1. Check DB Update and Process Status
					if(l_dbDownKill && !"DOWN".equals(l_frwLocalInfo.getDbStatus()) 
								&& !"SWITCH".equals(l_frwLocalInfo.getDbStatus()) 
								&& l_frwLocalInfo.getActTimeStatus() == FrameworkInfo.ETimeStatus.TIME_OVER) {
						
						// If the peer is ACTIVE or STANDBY with a recent ActTime, this record is
						// stopped; e.g. with PPMON interval 30, a peer ActTime 25 s old gives 25
						// <= 30 and a stop, while 31 s only sets the alarm text. Integer division
						// truncates, so 30.9 s counts as 30.
						if(("ACTIVE".equals(l_frwCompInfo.getDbStatus())|| "STANDBY".equals(l_frwCompInfo.getDbStatus()))
									&& (l_curTime.getTime() - l_frwCompInfo.getActTime().getTime())/1000 <= l_ppMonInterval) {
							// AbnormalCase-9
							writeLog("checkAbnormal", "[AbnormalCase-9] Because DB_DOWN_KILL"
									+" is true and the local PP dosen't DB update, it kills!!" + l_frameworkName, (short) 10);
							// stop process
							stopPP(l_frwLocalInfo, "[AbnormalCase-9]", null);
						} else {
							// set alarm message
							l_alarmMessage = "The PP has problem of DB update" + l_frameworkName;
						}
					}
					
					// 2-2. Check MSG Update and Process Status
					if(l_msgDownKill && !"DOWN".equals(l_frwLocalInfo.getMsgStatus())
							&& !"SWITCH".equals(l_frwLocalInfo.getMsgStatus())
							&& l_frwLocalInfo.getAliveTimeStatus() == FrameworkInfo.ETimeStatus.TIME_OVER) {
						
						// Same test as 2-1 on the MSG side, using the peer's AliveTime age against
						// the same PPMON interval.
						if(("ACTIVE".equals(l_frwCompInfo.getMsgStatus())|| "STANDBY".equals(l_frwCompInfo.getMsgStatus()))
								&& (l_curTime.getTime() - l_frwCompInfo.getAliveTime().getTime())/1000 <= l_ppMonInterval) {
							// AbnormalCase-10
							writeLog("checkAbnormal", "[AbnormalCase-10] Because MSG_DOWN_KILL" 
									+" is true and the local PP dosen't MSG update, it kills!!" + l_frameworkName, (short) 10);
							// stop process
							stopPP(l_frwLocalInfo, "[AbnormalCase-10]", null);
						} else {
							// set alarm message
							l_alarmMessage = "The PP has problem of MSG update" + l_frameworkName;
						}
					}
					
					// 2-3. Check DB, MSG Update and Process Status
					if(!l_msgDownKill && !l_dbDownKill && !"DOWN".equals(l_frwLocalInfo.getDbStatus())  
								&& !"DOWN".equals(l_frwLocalInfo.getMsgStatus())
								&& !"SWITCH".equals(l_frwLocalInfo.getDbStatus()) 
								&& !"SWITCH".equals(l_frwLocalInfo.getMsgStatus())
								&& l_frwLocalInfo.getActTimeStatus() == FrameworkInfo.ETimeStatus.TIME_OVER 
								&& l_frwLocalInfo.getAliveTimeStatus() == FrameworkInfo.ETimeStatus.TIME_OVER ) {
						
						// Without kill flags, this record is stopped only if the peer is neither
						// DOWN nor SWITCH on either status and both of the peer's times are within
						// the PPMON interval; otherwise only the alarm text is set.
						if(!"DOWN".equals(l_frwCompInfo.getDbStatus())
								&& !"DOWN".equals(l_frwCompInfo.getMsgStatus())
								&& !"SWITCH".equals(l_frwCompInfo.getDbStatus())
								&& !"SWITCH".equals(l_frwCompInfo.getMsgStatus())
								&& (l_curTime.getTime() - l_frwCompInfo.getActTime().getTime())/1000 <= l_ppMonInterval
								&& (l_curTime.getTime() - l_frwCompInfo.getAliveTime().getTime())/1000 <= l_ppMonInterval ) {
							// AbnormalCase-12
							writeLog("checkAbnormal", "[AbnormalCase-12] Because both DB_DOWN_KILL and MSG_DOWN_KILL are false " +
								"and the local PP dosen't DB and MSG update, it kills!!" + l_frameworkName, (short) 10);
							// stop process
							stopPP(l_frwLocalInfo, "[AbnormalCase-12]", null);

						} else {
							// set alarm message
							l_alarmMessage = "The PP has problem of DB and MSG update" + l_frameworkName;
						}
					}
					
					// 2-4. check abnormal DB/MSG Switch
					boolean dbDown = false;
					boolean msgDown = false;
					// A SWITCH status held longer than the takeover interval while the peer is
					// ACTIVE counts as a stalled takeover; e.g. takeover interval 60 and ActTime
					// 75 s old gives 75 > 60, so dbDown is set.
					if("SWITCH".equals(l_frwLocalInfo.getDbStatus()) 
							&& "ACTIVE".equals(l_frwCompInfo.getDbStatus())
							&& (l_curTime.getTime() - l_frwLocalInfo.getActTime().getTime())/1000 > l_takeoverInterval) {
						dbDown = true;
					}
					// A null AliveTime leaves msgDown false.
					if("SWITCH".equals(l_frwLocalInfo.getMsgStatus())
							&& "ACTIVE".equals(l_frwCompInfo.getMsgStatus())
							&& l_frwLocalInfo.getAliveTime() != null 
							&& (l_curTime.getTime() - l_frwLocalInfo.getAliveTime().getTime())/1000 > l_takeoverInterval) {
						msgDown = true;
					}
					
					// A stall on one side stops the record only when that side's kill flag is on;
					// a stall on both sides, in the last branch, stops it whatever the flags are.
					if(dbDown && !msgDown) {
						if(l_dbDownKill) {
							writeLog("checkAbnormal", "curTime("+Utility.getDateString(l_curTime, "yyyy-MM-dd HH:mm:ss.SSS")+") - lastDBActTime("
									+Utility.getDateString(l_frwLocalInfo.getActTime(), "yyyy-MM-dd HH:mm:ss.SSS")+") > "+l_takeoverInterval, (short) 10);
							writeLog("checkAbnormal", "[AbnormalCase-13] Because TAKEOVER is abnormal, the local PP dosen't change to 'DOWN', it kills!!" + l_frameworkName, (short) 10);
							// stop process
							stopPP(l_frwLocalInfo, "[AbnormalCase-13]", null);
						}
						continue;
					} else if(msgDown && !dbDown) {
						if(l_msgDownKill) {
							writeLog("checkAbnormal", "curTime("+Utility.getDateString(l_curTime, "yyyy-MM-dd HH:mm:ss.SSS")+") - lastAliveTime("
									+Utility.getDateString(l_frwLocalInfo.getAliveTime(), "yyyy-MM-dd HH:mm:ss.SSS")+") > "+l_takeoverInterval, (short) 10);
							writeLog("checkAbnormal", "[AbnormalCase-13.1] Because TAKEOVER is abnormal, the local PP dosen't change to 'DOWN', it kills!!" + l_frameworkName, (short) 10);
							// stop process
							stopPP(l_frwLocalInfo, "[AbnormalCase-13.1]", null);
						}
						continue;
					} else if(dbDown && msgDown) {
						writeLog("checkAbnormal", "curTime("+Utility.getDateString(l_curTime, "yyyy-MM-dd HH:mm:ss.SSS")+") - lastDBActTime("
								+Utility.getDateString(l_frwLocalInfo.getActTime(), "yyyy-MM-dd HH:mm:ss.SSS")+") > "+l_takeoverInterval, (short) 10);
						writeLog("checkAbnormal", "[AbnormalCase-13] Because TAKEOVER is abnormal, the local PP dosen't change to 'DOWN', it kills!!" + l_frameworkName, (short) 10);
						// stop process
						stopPP(l_frwLocalInfo, "[AbnormalCase-13]", null);
					}
				}
			}
			
			// Duplicate Active Checking for Local & RemoteInfo 
			for(FrameworkInfo l_frwCompInfo : l_remotePPList) {
				
				// Remote records match on framework ID ignoring case, with no member ID test,
				// unlike the local comparison.
				if(l_frwLocalInfo.getFrameworkID().equalsIgnoreCase(l_frwCompInfo.getFrameworkID())) {
					
					printCheckStatus("[COMPARE FRAMEWORK INFO]", l_frwCompInfo);
					
					// Roles flip here: entry requires a remote peer with a smaller priority value
					// than this record, and every stop in the remote loop targets this local
					// record.
					if(l_frwLocalInfo.getPriority() > l_frwCompInfo.getPriority()) {
						
						// AbnormalCase-14, 15, 16
						// Active DB Status is duplicate.
						if(l_dbDownKill && "ACTIVE".equals(l_frwLocalInfo.getDbStatus()) 
								&& "ACTIVE".equals(l_frwCompInfo.getDbStatus())) {
							
							writeLog("checkAbnormal", "Active DB Status is duplicate.", (short) 10);
							
							// Case 14: with both ActTimes fresh this record is stopped, unless
							// MSG_DOWN_KILL is on, both MSG statuses are ACTIVE and the peer's
							// AliveTime is stale, in which case nothing is done. If this record is
							// fresh but the peer is stale, nothing is done either.
							if(l_frwLocalInfo.getActTimeStatus() == FrameworkInfo.ETimeStatus.TIME_SAFE) {
								if(l_frwCompInfo.getActTimeStatus() == FrameworkInfo.ETimeStatus.TIME_SAFE) {
									if(l_msgDownKill && "ACTIVE".equals(l_frwLocalInfo.getMsgStatus()) 
											&& "ACTIVE".equals(l_frwCompInfo.getMsgStatus())
											&& l_frwCompInfo.getAliveTimeStatus() ==  FrameworkInfo.ETimeStatus.TIME_OVER){
										// do not anything
									} else {
										stopPP(l_frwLocalInfo, "[AbnormalCase-14]", "A duplicate Active(DB) of lower Priority Kill!!" + l_frameworkName);
									}
								}									
							} else {
								// With this record's ActTime stale, a fresh peer stops it (15); a
								// stale peer stops it too (16) unless the same MSG exception as
								// case 14 applies.
								if(l_frwCompInfo.getActTimeStatus() == FrameworkInfo.ETimeStatus.TIME_SAFE) {
									// AbnormalCase-15
									stopPP(l_frwLocalInfo, "[AbnormalCase-15]", "A duplicate Active(DB) of upper Priority Kill!!" + l_frameworkName);
								} else if(l_msgDownKill && "ACTIVE".equals(l_frwLocalInfo.getMsgStatus()) 
										&& "ACTIVE".equals(l_frwCompInfo.getMsgStatus())
										&& l_frwCompInfo.getAliveTimeStatus() ==  FrameworkInfo.ETimeStatus.TIME_OVER) {
									// do not anything
								} else {
									// AbnormalCase-16
									stopPP(l_frwLocalInfo, "[AbnormalCase-16]", "A duplicate Active(DB) of upper Priority Kill!!" + l_frameworkName);
								}
							}
						}
						
						// AbnormalCase-17
						// Active MSG Status is duplicate
						if(l_msgDownKill && "ACTIVE".equals(l_frwLocalInfo.getMsgStatus()) 
										&& "ACTIVE".equals(l_frwCompInfo.getMsgStatus())
										&& "ACTIVE".equals(l_frwLocalInfo.getDbStatus())
										&& "ACTIVE".equals(l_frwCompInfo.getDbStatus())) {
							// Case 17 needs both AliveTimes fresh and, when DB_DOWN_KILL is on,
							// this record's ActTime fresh as well; otherwise nothing is stopped
							// here.
							if(l_frwLocalInfo.getAliveTimeStatus() == FrameworkInfo.ETimeStatus.TIME_SAFE && l_frwCompInfo.getAliveTimeStatus() == FrameworkInfo.ETimeStatus.TIME_SAFE) {
								// AbnormalCase-17
								if(!l_dbDownKill
										|| l_frwLocalInfo.getActTimeStatus() == FrameworkInfo.ETimeStatus.TIME_SAFE) {
									stopPP(l_frwLocalInfo, "[AbnormalCase-17]", "A duplicate Active(MSG) of lower Priority Kill!!" + l_frameworkName);
								}
							}
						}
						
						// AbnormalCase-18
						// Active DB&MSG Status is duplicate
						if(!l_dbDownKill && !l_msgDownKill && "ACTIVE".equals(l_frwLocalInfo.getMsgStatus()) 
											   && "ACTIVE".equals(l_frwLocalInfo.getDbStatus())
											   && "ACTIVE".equals(l_frwCompInfo.getMsgStatus())
										       && "ACTIVE".equals(l_frwCompInfo.getDbStatus())) {
							writeLog("checkAbnormal", "Active DB&MSG Status is duplicate.", (short) 10);
							// AbnormalCase-18
							if(l_frwCompInfo.getActTimeStatus() == FrameworkInfo.ETimeStatus.TIME_SAFE && l_frwCompInfo.getAliveTimeStatus() == FrameworkInfo.ETimeStatus.TIME_SAFE 
										&& l_frwLocalInfo.getAliveTimeStatus() == FrameworkInfo.ETimeStatus.TIME_SAFE ) {
								stopPP(l_frwLocalInfo, "[AbnormalCase-18]", "A duplicate Active(DB&MSG) of lower Priority Kill!!" + l_frameworkName);
							}
						}
					}
				    //#######################################################################
					//       2. Abnormal Statues Check - Active, Down, Switch
						
					// 2-1. Check DB Update and Process Status
					if(l_dbDownKill && !"DOWN".equals(l_frwLocalInfo.getDbStatus())  
								&& !"SWITCH".equals(l_frwLocalInfo.getDbStatus())
								&& l_frwLocalInfo.getActTimeStatus() == FrameworkInfo.ETimeStatus.TIME_OVER) {				
						// Remote peers get a wider window, PPMON interval plus the additional
						// interval; e.g. 30 + 10 lets a peer ActTime up to 40 s old still trigger
						// the stop, while an older one only sets the alarm text.
						if(("ACTIVE".equals(l_frwCompInfo.getDbStatus())|| "STANDBY".equals(l_frwCompInfo.getDbStatus()))
									&& (l_curTime.getTime() - l_frwCompInfo.getActTime().getTime())/1000 <= (l_ppMonInterval + l_addInterval)){
							// AbnormalCase-19
							writeLog("checkAbnormal", "[AbnormalCase-19] Because DB_DOWN_KILL is true "
									+"and the local PP dosen't DB update, it kills!!" + l_frameworkName, (short) 10);
							// stop process
							stopPP(l_frwLocalInfo, "[AbnormalCase-19]", null);
						} else {
							// set alarm message
							l_alarmMessage = "The PP has problem of DB update" + l_frameworkName;
						}
					}
					
					// 2-2. Check MSG Update and Process Status
					if(l_msgDownKill && !"DOWN".equals(l_frwLocalInfo.getMsgStatus())
							&& !"SWITCH".equals(l_frwLocalInfo.getMsgStatus())
							&& l_frwLocalInfo.getAliveTimeStatus() == FrameworkInfo.ETimeStatus.TIME_OVER) {
						
						// For remote MSG the peer's freshness comes from its AliveTime status flag
						// rather than an age computed here.
						if(("ACTIVE".equals(l_frwCompInfo.getMsgStatus()) 
								 || "STANDBY".equals(l_frwCompInfo.getMsgStatus()) ) 
								   && l_frwCompInfo.getAliveTimeStatus() == FrameworkInfo.ETimeStatus.TIME_SAFE){
							// AbnormalCase-20
							writeLog("checkAbnormal", "[AbnormalCase-20] Because MSG_DOWN_KILL"
											+" is true and the local PP dosen't MSG update, it kills!!" + l_frameworkName, (short) 10);
							// stop process
							stopPP(l_frwLocalInfo, "[AbnormalCase-20]", null);
						} else {
							// set alarm message
							l_alarmMessage = "The PP has problem of MSG update" + l_frameworkName;
						}
					}
					
					// 2-3. Check DB, MSG Update and Process Status
					if(!l_msgDownKill && !l_dbDownKill && !"DOWN".equals(l_frwLocalInfo.getDbStatus())  
								&& !"SWITCH".equals(l_frwLocalInfo.getDbStatus())
								&& !"DOWN".equals(l_frwLocalInfo.getMsgStatus())  
								&& !"SWITCH".equals(l_frwLocalInfo.getMsgStatus())
								&& l_frwLocalInfo.getActTimeStatus() == FrameworkInfo.ETimeStatus.TIME_OVER 
								&& l_frwLocalInfo.getAliveTimeStatus() == FrameworkInfo.ETimeStatus.TIME_OVER ) {
						// Like the local 2-3 check, but the peer's freshness comes from both time
						// status flags instead of ages computed against the PPMON interval.
						if(!"DOWN".equals(l_frwCompInfo.getDbStatus())
								&& !"DOWN".equals(l_frwCompInfo.getMsgStatus())
								&& !"SWITCH".equals(l_frwCompInfo.getDbStatus())
								&& !"SWITCH".equals(l_frwCompInfo.getMsgStatus())
								&& l_frwCompInfo.getActTimeStatus() == FrameworkInfo.ETimeStatus.TIME_SAFE
								&& l_frwCompInfo.getAliveTimeStatus() == FrameworkInfo.ETimeStatus.TIME_SAFE){
							// AbnormalCase-21
							writeLog("checkAbnormal", "[AbnormalCase-21] Because both DB_DOWN_KILL and MSG_DOWN_KILL are false and"
									        +" the local PP dosen't DB and MSG update, it kills!!" + l_frameworkName, (short) 10);
							
							// stop process
							stopPP(l_frwLocalInfo, "[AbnormalCase-21]", null);
							
						} else {
							// set alarm message
							l_alarmMessage = "The PP has problem of DB and MSG update" + l_frameworkName;
						}
					}
					
					// 2-4. check abnormal DB/MSG Switch
					boolean dbDown = false;
					boolean msgDown = false;
					// Same stalled-takeover test as in the local loop, judged against a remote
					// ACTIVE peer.
					if("SWITCH".equals(l_frwLocalInfo.getDbStatus()) 
							&& "ACTIVE".equals(l_frwCompInfo.getDbStatus())
							&& (l_curTime.getTime() - l_frwLocalInfo.getActTime().getTime())/1000 > l_takeoverInterval) {
						dbDown = true;
					}
					if("SWITCH".equals(l_frwLocalInfo.getMsgStatus())
							&& "ACTIVE".equals(l_frwCompInfo.getMsgStatus())
							&& l_frwLocalInfo.getAliveTime() != null 
							&& (l_curTime.getTime() - l_frwLocalInfo.getAliveTime().getTime())/1000 > l_takeoverInterval) {
						msgDown = true;
					}
					
					// Same flag handling as in the local loop, logged as cases 22 and 23.
					if(dbDown && !msgDown) {
						if(l_dbDownKill) {
							writeLog("checkAbnormal", "curTime("+Utility.getDateString(l_curTime, "yyyy-MM-dd HH:mm:ss.SSS")+") - lastDBActTime("
									+Utility.getDateString(l_frwLocalInfo.getActTime(), "yyyy-MM-dd HH:mm:ss.SSS")+") > "+l_takeoverInterval, (short) 10);
							writeLog("checkAbnormal", "[AbnormalCase-22] Because TAKEOVER is abnormal, the local PP dosen't change to 'DOWN', it kills!!" + l_frameworkName, (short) 10);
							// stop process
							stopPP(l_frwLocalInfo, "[AbnormalCase-22]", null);
						}
						continue;
					} else if(msgDown && !dbDown) {
						if(l_msgDownKill) {
							writeLog("checkAbnormal", "curTime("+Utility.getDateString(l_curTime, "yyyy-MM-dd HH:mm:ss.SSS")+") - lastAliveTime("
									+Utility.getDateString(l_frwLocalInfo.getAliveTime(), "yyyy-MM-dd HH:mm:ss.SSS")+") > "+l_takeoverInterval, (short) 10);
							writeLog("checkAbnormal", "[AbnormalCase-23] Because TAKEOVER is abnormal, the local PP dosen't change to 'DOWN', it kills!!" + l_frameworkName, (short) 10);
							// stop process
							stopPP(l_frwLocalInfo, "[AbnormalCase-23]", null);
						}
						continue;
					} else if(dbDown && msgDown) {
						writeLog("checkAbnormal", "curTime("+Utility.getDateString(l_curTime, "yyyy-MM-dd HH:mm:ss.SSS")+") - lastDBActTime("
								+Utility.getDateString(l_frwLocalInfo.getActTime(), "yyyy-MM-dd HH:mm:ss.SSS")+") > "+l_takeoverInterval, (short) 10);
						writeLog("checkAbnormal", "[AbnormalCase-22] Because TAKEOVER is abnormal, the local PP dosen't change to 'DOWN', it kills!!" + l_frameworkName, (short) 10);
						// stop process
						stopPP(l_frwLocalInfo, "[AbnormalCase-22]", null);
					}
				}
			}
			
			// 3. Set DOWN status when the local PP has stopped updating
			if(!"SWITCH".equals(l_frwLocalInfo.getDbStatus()) 
					&& !"DOWN".equals(l_frwLocalInfo.getDbStatus())) {
				// DB_DOWN_KILL takes precedence: when both flags are on, only the ActTime status
				// is checked here.
				if(l_dbDownKill) {
					if(l_frwLocalInfo.getActTimeStatus() == FrameworkInfo.ETimeStatus.TIME_OVER) {
						// AbnormalCase-24
						l_alarmMessage = "[AbnormalCase-24] Because the local PP dosen't update DB, it set 'DOWN' on DB Status!!" + l_frameworkName;
						// updateStatus writes DOWN only when no live PID is found; the alarm below
						// is sent either way.
						updateStatus(l_frwLocalInfo, l_alarmMessage);
					}
				} else if (l_msgDownKill) {
					if(l_frwLocalInfo.getAliveTimeStatus() == FrameworkInfo.ETimeStatus.TIME_OVER) {
						// AbnormalCase-25
						l_alarmMessage = "[AbnormalCase-25] Because the local PP dosen't update MSG, it set 'DOWN' on MSG Status!!" + l_frameworkName;
						updateStatus(l_frwLocalInfo, l_alarmMessage);
					}
				} else {
					if(l_frwLocalInfo.getActTimeStatus() == FrameworkInfo.ETimeStatus.TIME_OVER && l_frwLocalInfo.getAliveTimeStatus() == FrameworkInfo.ETimeStatus.TIME_OVER) {
						// AbnormalCase-26
						l_alarmMessage = "[AbnormalCase-26] Because the local PP dosen't update DB and MSG, it set 'DOWN' on DB and MSG Status!!" + l_frameworkName;
						updateStatus(l_frwLocalInfo, l_alarmMessage);
					}
				}
			}
						
			// send alarm message
			if(l_alarmMessage != null) {
				// Stops already sent their own alarms inside stopPP or stopFramework; this sends
				// the one status message kept for the record, if any.
				sendAlarm(l_frwLocalInfo, l_alarmMessage);
			}
		}
	}
	
	/**
	 * Marks a record DOWN in the database only when the commander reports no process for it (null,
	 * empty or NOTHING); with a live process the row is left as is and nothing is logged.
	 */
	private void updateStatus(FrameworkInfo p_frameworkInfo, String p_alarmMessage) {
		
		FrameworkEntityProvider l_frwProvider = SupervisorResources.getInstance().getFrameworkEntityProvider();
		String l_pid = SupervisorResources.getInstance().getCommander().getProcessID(p_frameworkInfo.getFrameworkID(), p_frameworkInfo.getMemberID());
		
		if(l_pid == null || "".equals(l_pid) || "NOTHING".equals(l_pid)) {
			writeLog("updateStatus", p_alarmMessage, (short) 10);
			// set "DOWN" DB, MSG Status
			l_frwProvider.updateDB(p_frameworkInfo, FrameworkEntityProvider.EFrameworkUpdateType.UPDATE_FRAMEWORK_STATUS_DOWN.shortValue());
		}
	}
	
	/**
	 * Single alarm path for this class, delegated to the FrameworkWorker field.
	 */
	private void sendAlarm(FrameworkInfo p_frameworkInfo, String p_errorMessage) {
		
		frmeworkWorker.sendAlarmForEESMonitor(p_frameworkInfo, p_errorMessage);
	}
	
	/**
	 * Stops the process behind a record, or records it as DOWN when none exists. With a live PID
	 * the optional message is logged and stopFramework sends the alarm; without one the record is
	 * written DOWN and an alarm goes out here, using the built PID message when the caller passed
	 * null.
	 */
	private void stopPP(FrameworkInfo p_frameworkInfo, String p_errorType, String p_errorMessage) {
		
		String fid = p_frameworkInfo.getFrameworkID();
		String mid = p_frameworkInfo.getMemberID();
		String l_pid = SupervisorResources.getInstance().getCommander().getProcessID(fid, mid);
		
		// NOTHING and the empty string count the same as null: no process.
		if(l_pid != null && !"".equals(l_pid) && !"NOTHING".equals(l_pid)) {
			if(p_errorMessage != null){
				writeLog("stopPP", p_errorType +" "+ p_errorMessage, (short) 10);
			}
			
			// stop process
			stopFramework(p_frameworkInfo, l_pid, p_errorType);
				
		} else {
			
			// not exist pid
			FrameworkEntityProvider l_frwProvider = SupervisorResources.getInstance().getFrameworkEntityProvider();
			String l_message = "Change the status of the PP is down(FRAMEWORK_ID="+fid+", MEMBER_ID="+mid+"). Because PID is "+l_pid+".";
			writeLog("stopPP", p_errorType +" "+ l_message, (short) 10);
			// set DOWN status
			l_frwProvider.updateDB(p_frameworkInfo, FrameworkEntityProvider.EFrameworkUpdateType.UPDATE_FRAMEWORK_STATUS_DOWN.shortValue());
			
			// send alarm
			if(p_errorMessage == null){
				p_errorMessage = l_message;
			}
			sendAlarm(p_frameworkInfo, p_errorMessage);
		}
	}
	
	/**
	 * Logs one record's statuses and times at mode 40, under the checkAbnormal function name so it
	 * sits with that pass's other entries. A null AliveTime prints as null instead of being
	 * formatted.
	 */
	private void printCheckStatus(String p_subject, FrameworkInfo p_frameworkInfo) {
		
		StringBuilder l_sb = new StringBuilder();
		
		l_sb.append(p_subject);
		l_sb.append(" FID : " + p_frameworkInfo.getFrameworkID()+", MID : "+p_frameworkInfo.getMemberID());
		l_sb.append(", DB_STATUS : " + p_frameworkInfo.getDbStatus()+", MSG_STATUS : "+p_frameworkInfo.getMsgStatus());
		l_sb.append(", ACT_TIME : " + p_frameworkInfo.getActTime()+", ACT_TIME_STATUS : "+p_frameworkInfo.getActTimeStatus());
		l_sb.append(", ALIVE_TIME : " + (p_frameworkInfo.getAliveTime() == null ? null : Utility.getDateString(p_frameworkInfo.getAliveTime(),"yyyy-MM-dd HH:mm:ss.SSS"))
																			 +", ALIVE_TIME_STATUS : "+p_frameworkInfo.getAliveTimeStatus());
		
		writeLog("checkAbnormal", l_sb.toString(), (short) 40);
	}
	
	/**
	 * Asks the commander to stop the framework, then looks up the PID again: if the same PID
	 * remains, a ProcessKiller thread is started with a kill interval; if it is gone or changed,
	 * the in-memory record gets an empty PID and both statuses DOWN. Either way one alarm with the
	 * collected text is sent, and any exception is logged instead of reaching the monitoring pass.
	 */
	private void stopFramework(FrameworkInfo p_frameworkInfo, String l_pid, String p_errorType) {
		
		try {
			String l_fid = p_frameworkInfo.getFrameworkID();
			String l_mid = p_frameworkInfo.getMemberID();
			
			writeLog("stopFramework", p_errorType +" Stopping the PP(FRAMEWORK_ID="+l_fid+", MEMBER_ID="+l_mid+")", (short) 10);
			StringBuilder l_builder = new StringBuilder();
			l_builder.append(p_errorType + " Stopping the PP(FRAMEWORK_ID="+l_fid+", MEMBER_ID="+l_mid+")"+"\n");
			
			//try to stop
			SupervisorResources.getInstance().getCommander().stopFrameworks(p_frameworkInfo);
			
			//check process is existed
			String l_processID = SupervisorResources.getInstance().getCommander().getProcessID(l_fid, l_mid);
			
			// Only the exact PID that was stopped leads to a kill; a different PID is treated as
			// the old process having ended.
			if (l_processID != null && !l_processID.equals("NOTHING") && !l_processID.equals("") && l_processID.equals(l_pid)) {
				// The kill interval defaults to 10: a value that does not parse, or is zero or
				// negative, falls back to 10; e.g. 0 becomes 10 and 30 stays 30.
				String l_killInterval = String.valueOf(SupervisorResources.getInstance().getKillInterval());
				int l_interval = 10;
				if (l_killInterval != null && !l_killInterval.equals("")) {
					try {
						l_interval = Integer.parseInt(l_killInterval);
					} catch (Exception e) {
					}
					if(l_interval <= 0) l_interval = 10;
				} else {
					 l_interval = 10;
				}

				//try to kill process
				ProcessKiller l_processKiller = new ProcessKiller(p_frameworkInfo, l_pid, l_interval, SupervisorResources.getInstance().getCommander());
				// The kill runs on its own named thread, so the pass does not wait for it; the
				// alarm below reports only that the thread was started.
				Thread l_killThread =new Thread(l_processKiller, "[FID:" + l_fid + ",MID:" + l_mid + "]Process Kill Thread");

				l_builder.append("[FID:" + l_fid + ",MID:" + l_mid + "]Process Kill Thread");
				l_killThread.start();
			} else {
				l_builder.append("[FID:" + l_fid + ",MID:" + l_mid + "]Stop ProcessID : " + l_pid);
				// Only the in-memory record changes on this path; no database write is made here.
				p_frameworkInfo.setProcessID("");
				p_frameworkInfo.setDbStatus("DOWN");
				p_frameworkInfo.setMsgStatus("DOWN");
			}
			
			sendAlarm(p_frameworkInfo, l_builder.toString());
			
		} catch(Exception e) {
			writeLog("stopFramework", Utility.getStackTrace(e) ,(short) 10);
		}
	}
	
	/**
	 * Reports whether a record counts as active under the current kill flags. A side is normal
	 * when its status is ACTIVE and its time status TIME_SAFE. Both flags on: either side is
	 * enough; one flag: only that side counts; neither: both must be normal. E.g. DB normal, MSG
	 * stale, only MSG_DOWN_KILL on gives false.
	 */
	public boolean isActive(FrameworkInfo p_framework) {
		SupervisorResources l_resources = SupervisorResources.getInstance();
		
		boolean l_dbDownKill  = l_resources.getMySupervisor().getDBDownKill();
		boolean l_msgDownKill = l_resources.getMySupervisor().getMSGDownKill();
		boolean l_normalDBStatus = false;
		boolean l_normalMSGStatus = false;
		boolean l_result = false;
		
		//#######################################################################
		//       1. Active check
		if("ACTIVE".equals(p_framework.getDbStatus()) 
						&& p_framework.getActTimeStatus() == FrameworkInfo.ETimeStatus.TIME_SAFE) { 
			l_normalDBStatus = true;
		}
		
		if("ACTIVE".equals(p_framework.getMsgStatus()) 
						&& p_framework.getAliveTimeStatus() == FrameworkInfo.ETimeStatus.TIME_SAFE) {
			l_normalMSGStatus = true;
		}
		
		if(l_dbDownKill && l_msgDownKill ) {
			l_result = l_normalDBStatus || l_normalMSGStatus;
		} else if(l_dbDownKill && !l_msgDownKill) {
			l_result = l_normalDBStatus;
		} else if(!l_dbDownKill && l_msgDownKill) {
			l_result = l_normalMSGStatus;
		} else {
			l_result = l_normalDBStatus && l_normalMSGStatus;
		}
		
		return l_result;
	}
	
	/**
	 * Every entry goes to the supervisor's log name with this class's simple name as source; the
	 * mode is passed through unchanged.
	 */
	protected void writeLog(String functionName, String message, short mode) {

		Logger.write(SupervisorResources.getInstance().getLogName(),
					CyclicalFrameworkMonitoring.class.getSimpleName(), functionName, message, mode);
	}
	
}
