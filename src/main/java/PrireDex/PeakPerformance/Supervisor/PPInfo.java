/*
 * Mutable record of one framework process as seen by a supervisor: its identity, server, shell
 * path, priority, start and failover flags, PID, database and message status, timestamps, VM size
 * and availability. Strings start empty, both statuses start as "DOWN", the boolean flags start
 * true and the dates start null. The start and failover setters take strings and turn them into
 * booleans using different tokens.
 */
package PrireDex.PeakPerformance.Supervisor;

import java.util.Date;

public class PPInfo {

	// frameworkID :
	private String frameworkID = "";
	// memberID
	private String memberID = "";
	// server.
	private String serverIP = "";
	// application list
	private String appList = "";
	// shellPath
	private String shellPath = "";
	// frameworkPriority
	private int priority = 0;
	// Shell Start 명령.
	private boolean isStart = true;
	// Failover 여부.
	private boolean isFailover = true;
	// process ID
	private String PID = "";
	// dbStatus
	private String dbStatus = "DOWN";
	// MsgStatus
	private String msgStatus = "DOWN";
	// check time
	private java.util.Date ActTime = null;
	// alive time
	private java.util.Date AliveTime = null;
	// VMSize
	private String vmSize = "";
	// Available
	private boolean available = true;

	// Act Time
	public java.util.Date getActTime() {
		// Null until setActTime is called.
		return ActTime;
	}

	public void setActTime(java.util.Date actTime) {
		ActTime = actTime;
	}

	public void setAppList(String appList) {
		this.appList = appList;
	}

	public String getFrameworkID() {
		return frameworkID;
	}

	public void setFrameworkID(String p_frameworkID) {
		this.frameworkID = p_frameworkID;
	}

	public boolean isFailover() {
		return isFailover;
	}

	public void setFailover(String failover) {
		// Only "true", in any letter case, turns failover on; any other string, including "t",
		// turns it off. A null argument throws NullPointerException.
		if (failover.equalsIgnoreCase("true")) {
			this.isFailover = true;
		} else {
			this.isFailover = false;
		}
	}

	public boolean isStart() {
		return isStart;
	}

	public void setStart(String isStart) {
		// Only "t" or "T" turns the start flag on, so "true" turns it off, unlike setFailover's
		// token.
		if (isStart.equalsIgnoreCase("t")) {
			this.isStart = true;
		} else {
			this.isStart = false;
		}
	}

	public String getPID() {
		return PID;
	}

	public void setPID(String pid) {
		PID = pid;
	}

	public String getMemberID() {
		return memberID;
	}

	public void setMemberID(String memberID) {
		this.memberID = memberID;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getServerIP() {
		return serverIP;
	}

	public void setServerIP(String serverIP) {
		this.serverIP = serverIP;
	}

	public String getShellPath() {
		return shellPath;
	}

	public void setShellPath(String shellPath) {
		this.shellPath = shellPath;
	}

	/**
	 * Returns "DOWN" until a status is set.
	 */
	public String getdbStatus() {
		return dbStatus;
	}

	public void setdbStatus(String status) {
		dbStatus = status;
	}

	/**
	 * Null until setAliveTime is called.
	 */
	public Date getAliveTime() {
		return AliveTime;
	}

	public void setAliveTime(Date aliveTime) {
		AliveTime = aliveTime;
	}

	public String getmsgStatus() {
		return msgStatus;
	}

	public void setmsgStatus(String status) {
		msgStatus = status;
	}

	public String getVmSize() {
		return vmSize;
	}

	public void setVmSize(String vmSize) {
		this.vmSize = vmSize;
	}

	/**
	 * Stays true unless setAvailable(false) is called.
	 */
	public boolean isAvailable() {
		return available;
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}

}
