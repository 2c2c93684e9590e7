package PrireDex.PeakPerformance.Supervisor.Entity;

import PrireDex.PeakPerformance.Supervisor.Resource.SupervisorResources;
import PrireDex.PeakPerformance.Supervisor.Utility;

import java.util.Date;

/**
 * Framework 정보 Entity 
 * 
 * 
 */
public class FrameworkInfo
{
	/**
	 * Shared resources fetched once when the class loads. Every FrameworkInfo uses the same
	 * instance.
	 */
	private static final SupervisorResources supervisorResource = SupervisorResources.getInstance();
	
	/**
	 * Time Status Enum
	 */
	public enum ETimeStatus
	{
	    TIME_OVER, //Over
	    TIME_SAFE, //Within safety range
	    NO_TIME    //No time value
	}

	public static final String DB_STATUS_DOWN = "DOWN";

	private String rawID = null;
	private String frameworkSetID = null;
	private String frameworkID = null;
	private String memberID = null;
	private String serverIP = "";
	private String shellPath = null;
	private int priority = 0;
	private boolean supervisorStartYn = false;
	private boolean failoverYN = false;
	private String processID = null;
	/**
	 * Both statuses start as DOWN rather than null, because isStatusMatch and the isSafe checks
	 * call equalsIgnoreCase on them.
	 */
	private String dbStatus = DB_STATUS_DOWN;
	private String msgStatus = DB_STATUS_DOWN;
	private Date ActTime = null;
	private Date AliveTime = null;
	private String vmSize = "";


	private boolean isAvailable = false;
	private boolean isRemote = false;

	/**
	 * Each status stays NO_TIME until its time is first set. NO_TIME never counts as safe.
	 */
	private ETimeStatus actTimeStatus = ETimeStatus.NO_TIME;
	private ETimeStatus aliveTimeStatus = ETimeStatus.NO_TIME; 

	private short clusteringMode = 10;

	/**
	 * to String 제어 
	 */
	@Override
	public String toString() 
	{
		// Times print with milliseconds, and an unset time prints as null.
		return "frameworkID="+frameworkID+
				", memberID="+memberID+
				", serverIP="+serverIP+
				", shellPath="+shellPath+
				", supervisorStartYn="+supervisorStartYn+
				", failoverYN="+failoverYN+
				", processID="+processID+
				", dbStatus="+dbStatus+
				", msgStatus="+msgStatus+
				", ActTime="+(ActTime == null ? null : Utility.getDateString(ActTime, "yyyy-MM-dd HH:mm:ss.SSS"))+
				", AliveTime="+(AliveTime == null ? null : Utility.getDateString(AliveTime, "yyyy-MM-dd HH:mm:ss.SSS"))+
				", vmSize="+vmSize+
				", isAvailable="+isAvailable+
				", isRemote="+isRemote+
				", actTimeStatus="+actTimeStatus.toString()+
				", aliveTimeStatus="+aliveTimeStatus.toString();
	}

	/**
	 * 상태가 일치하는지 판단 
	 * @param p_status				Status
	 * @param p_dbDownKill			DBDownKill
	 * @param p_msgDownKill			MSGDownKill
	 * @return						true/false 상태확인 여부 
	 */
	public boolean isStatusMatch(String p_status, boolean p_dbDownKill, boolean p_msgDownKill)
	{
		//Default:false
		// if  all Status are TIME_SAFE, return true
		
		//DB Status check
		boolean l_dbStatusMatch = false;

		//MSG Status check
		boolean l_msgStatusMatch = false;

		// Rule: with DB kill on, the DB status must match and ActTime must be TIME_SAFE. When MSG
		// kill is also on, the MSG status must match and AliveTime must be TIME_SAFE as well. With
		// DB kill off, only the MSG status match and a safe AliveTime decide, whatever
		// p_msgDownKill is. Example: both kills off, msgStatus ACTIVE, AliveTime safe, dbStatus
		// DOWN gives true for "ACTIVE".
		boolean l_result = false;
		
		// Matching ignores case. dbStatus and msgStatus must be non-null here.
		if(this.dbStatus.equalsIgnoreCase(p_status))
			l_dbStatusMatch = true;

		if(this.msgStatus.equalsIgnoreCase(p_status))
			l_msgStatusMatch = true;

		//DB/MSG Status check
		if(p_dbDownKill)
		{
			//Above if the DB status is p_status and the DB_STATUS_TIME are within safe range	
			if(l_dbStatusMatch && this.actTimeStatus == ETimeStatus.TIME_SAFE)
			{
				//MSG status is also checked when MSG down kill is enabled
				if(p_msgDownKill)
				{
					//return true if the MSG Status is p_status and the MSG_STATUS_TIME are within safe range
					if(l_msgStatusMatch && this.aliveTimeStatus == ETimeStatus.TIME_SAFE)
					{
						l_result = true;
					}

					//return false
					else
						l_result = false;
				}

				//return true
				else
				{
					l_result = true;
				}
			}
			//return false
			else
				l_result = false;
		}

		else
		{
			//MSG status is checked when MSG down kill is enabled
			if(p_msgDownKill)
			{
				//return true	
				if(l_msgStatusMatch && this.aliveTimeStatus == ETimeStatus.TIME_SAFE)
				{
					l_result = true;
				}
				//return false
				else
				{
					l_result = false;
				}
			}
			else
			{
				//return true
				if(l_msgStatusMatch && this.aliveTimeStatus == ETimeStatus.TIME_SAFE)
				{
					if(l_msgStatusMatch && this.aliveTimeStatus == ETimeStatus.TIME_SAFE)
						l_result = true;
				}
				//return false
				else
					l_result = false;
			}
		}
		return l_result;
	}

	/**
	 * 모든 Framework가 작동되고 있는지 판단 
	 * @return			true/false 작동 상태 여부
	 */
	public boolean isRun()
	{
		return false;
	}
	
	/**
	 * 유효한 TaskList인지 판단 
	 * @param p_inputLine			TaskList 전체 정보 
	 * @return						true/false 유효화 여부
	 */
	public boolean checkValidTaskList(String p_inputLine)
	{
		return false;
	}

	/**
	 * 고유 식별자 반환 
	 * @return		고유 식별자 
	 */
	public String getRawID() {
		return rawID;
	}

	/**
	 * 고유 식별자 저장 
	 * @param p_rawID		고유 식별자
	 */
	public void setRawID(String p_rawID) {
		this.rawID = p_rawID;
	}

	/**
	 * FrameworkSetID 반환 
	 * @return		FrameworkSetID
	 */
	public String getFrameworkSetID() {
		return frameworkSetID;
	}

	/**
	 * FrameworkSetID 저장 
	 * @param p_frameworkSetID		FrameworkSetID
	 */
	public void setFrameworkSetID(String p_frameworkSetID) {
		this.frameworkSetID = p_frameworkSetID;
	}

	/**
	 * FrameworkID 반환 
	 * @return		FrameworkID
	 */
	public String getFrameworkID() {
		return frameworkID;
	}

	/**
	 * FrameworkID 저장 
	 * @param p_frameworkID		FrameworkID
	 */
	public void setFrameworkID(String p_frameworkID) {
		this.frameworkID = p_frameworkID;
	}

	/**
	 * MemberID 반환 
	 * @return		MemberID
	 */
	public String getMemberID() {
		return memberID;
	}

	/**
	 * MemberID 저장 
	 * @param p_memberID		MemberID
	 */
	public void setMemberID(String p_memberID) {
		this.memberID = p_memberID;
	}

	/**
	 * ServerIP 반환 
	 * @return		ServerIP
	 */
	public String getServerIP() {
		return serverIP;
	}

	/**
	 * ServerIP 저장 
	 * @param p_serverIP		ServerIP
	 */
	public void setServerIP(String p_serverIP) {
		this.serverIP = p_serverIP;
	}

	/**
	 * ShellPath 반환 
	 * @return		ShellPath
	 */
	public String getShellPath() {
		return shellPath;
	}

	/**
	 * ShellPath 저장 
	 * @param p_shellPath		ShellPath
	 */
	public void setShellPath(String p_shellPath) {
		this.shellPath = p_shellPath;
	}

	/**
	 * Priority 반환 
	 * @return		Priority
	 */
	public int getPriority() {
		return priority;
	}

	/**
	 * Priority 저장 
	 * @param p_priority		Priority
	 */
	public void setPriority(int p_priority) {
		this.priority = p_priority;
	}
	
	/**
	 * SupervisorStartYN 반환 
	 * @return		SupervisorStartYN
	 */
	public boolean isSupervisorStartYn() {
		return supervisorStartYn;
	}

	/**
	 * SupervisorStartYn 저장 
	 * @param p_supervisorStartYn		SupervisorStartYn
	 */
	public void setSupervisorStartYn(String p_supervisorStartYn) 
	{
		// p_supervisorStartYn must be non-null. Only t or y, in either case, gives true.
		if(p_supervisorStartYn.equalsIgnoreCase("t") || p_supervisorStartYn.equalsIgnoreCase("y"))
		{
			this.supervisorStartYn = true;
		}
		else
		{
			this.supervisorStartYn = false;
		}
	}



	/**
	 * FailoverYN 반환 
	 * @return		FailoverYN
	 */
	public boolean isFailoverYN() {
		return failoverYN;
	}

	/**
	 * FailoverYN 반환 
	 * @return		FailoverYN
	 */
	public String isFailoverYNString() {
		// Returns lowercase t or f, which setFailoverYN reads back as the same value.
		if(this.failoverYN){
			return "t";
		}
		else return "f";
	}
	
	/**
	 * FailoverYN 저장 
	 * @param p_failoverYN		FailoverYN
	 */
	public void setFailoverYN(String p_failoverYN) 
	{
		// null and any value other than t or y give false.
		if("t".equalsIgnoreCase(p_failoverYN) || "y".equalsIgnoreCase(p_failoverYN))
		{
			this.failoverYN = true;
		}
		else
		{
			this.failoverYN = false;
		}
	}

	/**
	 * ProcessID 반환 
	 * @return		ProcessID
	 */
	public String getProcessID() {
		return processID;
	}

	/**
	 * ProcessID 저장 
	 * @param p_processID		ProcessID
	 */
	public void setProcessID(String p_processID) {
		this.processID = p_processID;
	}

	/**
	 * DBStatus 반환 
	 * @return		DBStatus
	 */
	public String getDbStatus() {
		return dbStatus;
	}

	/**
	 * DBStatus 저장 
	 * @param p_dbStatus		DBStatus
	 */
	public void setDbStatus(String p_dbStatus) {
		this.dbStatus = p_dbStatus;
	}

	/**
	 * MSGStatus 반환 
	 * @return		MSGStatus
	 */
	public String getMsgStatus() {
		return msgStatus;
	}

	/**
	 * MSGStatus 저장 
	 * @param p_msgStatus		MSGStatus
	 */
	public void setMsgStatus(String p_msgStatus) {
		this.msgStatus = p_msgStatus;
	}

	/**
	 * ActTime 반환 
	 * @return		ActTime
	 */
	public Date getActTime() {
		return ActTime;
	}

	/**
	 * ActTime 저장 
	 * @param p_actTime		ActTime
	 */
	public void setActTime(Date p_actTime) 
	{
		long l_failoverInterval = -1;
		Date curTime = null;
	
		
		// A null value sets the status to NO_TIME but leaves the previous ActTime in place.
		if(p_actTime == null)
		{
			this.actTimeStatus = ETimeStatus.NO_TIME;
		}
		//No previous ActTime: treated as within safe range
		else if(this.ActTime == null )
		{
			// The first ActTime is always TIME_SAFE, however old it is.
			this.actTimeStatus = ETimeStatus.TIME_SAFE;
			this.ActTime = p_actTime;
		}
	
		else
		{
			// Uses this node's supervisor interval when one is known, otherwise the interval held
			// by the shared resources.
			if(supervisorResource.getMySupervisor() != null)
				l_failoverInterval = supervisorResource.getMySupervisor().getFailoverInterval();
			else
				l_failoverInterval = supervisorResource.getFailoverInterval();
	
			// The current time is shifted by getDiffSystemTime() before the age is measured.
			curTime = Utility.getCurrentTime(supervisorResource.getDiffSystemTime());
	
			// Age is counted in whole seconds, because integer division truncates. With an
			// interval of 45, an age of 45.9 s counts as 45 and is TIME_SAFE, while 46 s is
			// TIME_OVER. A time in the future gives a negative age, which counts as safe.
			if(p_actTime != null && ((curTime.getTime() - p_actTime.getTime())/1000) <= l_failoverInterval)
				this.actTimeStatus = ETimeStatus.TIME_SAFE;
			else
				this.actTimeStatus = ETimeStatus.TIME_OVER;

			// The new time is stored whether the status came out safe or over.
			this.ActTime = p_actTime;
		}

	}

	/**
	 * AliveTime 반환 
	 * @return			AliveTime
	 */
	public Date getAliveTime() {
		return AliveTime;
	}

	/**
	 * AliveTime 저장 
	 * @param p_aliveTime		AliveTime
	 */
	public void setAliveTime(Date p_aliveTime) 
	{
		long l_failoverInterval = -1;
		Date curTime = null;

		if(p_aliveTime == null)
		{
			// Same rules as setActTime. A null value keeps the previous AliveTime, and the first
			// value is always TIME_SAFE.
			this.aliveTimeStatus = ETimeStatus.NO_TIME;
		}
		//No previous AliveTime: treated as within safe range
		else if(this.AliveTime == null)
		{
			this.AliveTime = p_aliveTime;
			this.aliveTimeStatus = ETimeStatus.TIME_SAFE;
		}
		else
		{
			 //TIME_OVER if timestamp is over the failover interval

			if(supervisorResource.getMySupervisor() != null)
				l_failoverInterval = supervisorResource.getMySupervisor().getFailoverInterval();
			else
				l_failoverInterval = supervisorResource.getFailoverInterval();
	
			curTime = Utility.getCurrentTime(supervisorResource.getDiffSystemTime());
	
			// Whole-second age compared with the failover interval, as in setActTime.
			if(p_aliveTime != null && ((curTime.getTime() - p_aliveTime.getTime())/1000) <= l_failoverInterval)
			{
				this.aliveTimeStatus = ETimeStatus.TIME_SAFE;
			}
			else
			{
				this.aliveTimeStatus = ETimeStatus.TIME_OVER;
			}

			this.AliveTime = p_aliveTime;
		}
	}

	/**
	 * VM 크기 반환 
	 * @return		VM 크기
	 */
	public String getVmSize() {
		return vmSize;
	}

	/**
	 * VM 크기 저장 
	 * @param p_vmSize		VM 크기
	 */
	public void setVmSize(String p_vmSize) {
		this.vmSize = p_vmSize;
	}

	/**
	 * 원격지 판단 결과 반환 
	 * @return		원격지 판단 결과
	 */
	public boolean isRemote() {
		return isRemote;
	}

	/**
	 * 원격지 판단 결과 저장 
	 * @param p_isRemote		원격지 판단 결과
	 */
	public void setRemote(boolean p_isRemote) {
		this.isRemote = p_isRemote;
	}

	/**
	 * Framework를 시작 
	 */
	public void start()
	{
		supervisorResource.getCommander().startFramework(this);
	}

	/**
	 * Framework를 종료 
	 */
	public void stop()
	{
		supervisorResource.getCommander().stopFrameworks(this);
	}

	/**
	 * TimeStatus 반환 
	 * @return		TimeStatus
	 */
	public ETimeStatus getActTimeStatus() {
		return actTimeStatus;
	}
	
	/**
	 * AliveTimeStatus 반환 
	 * @return		AliveTimeStatus
	 */
	public ETimeStatus getAliveTimeStatus() {
		return aliveTimeStatus;
	}

	/**
	 * IsAvalible 저장 
	 * @param isAvailable		IsAvalible
	 */
	public void setAvailable(boolean isAvailable) {
		this.isAvailable = isAvailable;
	}

	/**
	 * IsAvalible 반홥 
	 * @return		IsAvalible
	 */
	public boolean isAvailable() {
		return isAvailable;
	}

	/**
	 * ClusteringMode 반환 
	 * @return		ClusteringMode
	 */
	public short getClusteringMode() {
		return clusteringMode;
	}

	/**
	 * ClusteringMode 저장 
	 * @param clusteringMode		ClusteringMode
	 */
	public void setClusteringMode(short clusteringMode) {
		this.clusteringMode = clusteringMode;
	}
	
	/**
	 * 상태를 ACTIVE 상태인지 판단 
	 * @return		true/false 상태
	 */
	public boolean isActive()
	{
		// getMySupervisor() must be non-null here. Unlike setActTime, there is no fallback.
		return this.isStatusMatch("ACTIVE", supervisorResource.getMySupervisor().getDBDownKill(), supervisorResource.getMySupervisor().getMSGDownKill());
	}

	/**
	 * 상태를 STANDBY 상태인지 판단 
	 * @return		true/false 상태
	 */
	public boolean isStandBy()
	{
		// getMySupervisor() must be non-null here, as in isActive.
		return this.isStatusMatch("STANDBY", supervisorResource.getMySupervisor().getDBDownKill(), supervisorResource.getMySupervisor().getMSGDownKill());
	}

	/**
	 * DB로 통신이 되는지 판단 
	 * @return	true/false 상태
	 */
	public boolean isSafeDBAspect()
	{
		boolean	l_result = false;
		
		// Ignores the kill flags. Only an ACTIVE DB status, in any case, with a safe ActTime gives
		// true.
		if(this.dbStatus.equalsIgnoreCase("ACTIVE") && this.actTimeStatus == ETimeStatus.TIME_SAFE)
			l_result = true;
		
		return l_result;
	}

	/**
	 * Message로 통신이 되는지 판단 
	 * @return		true/false 상태
	 */
	public boolean isSafeMSGAspect()
	{
		boolean	l_result = false;
		
		// Ignores the kill flags. Only an ACTIVE MSG status, in any case, with a safe AliveTime
		// gives true.
		if(this.msgStatus.equalsIgnoreCase("ACTIVE") && this.aliveTimeStatus == ETimeStatus.TIME_SAFE)
			l_result = true;
		
		return l_result;
	}
}
