/*
 * Clustering link between framework members. It is configured and refreshed from a config file and
 * tied to a ClusteringManager. It sends text or byte messages and reports standby and role-over
 * readiness. It processes check-alive and switch-over DOM nodes, tracks database-activity and
 * message-alive times along with their differences, starts named timers, and exposes the framework
 * ID, the member ID and the local IP.
 */
package PrireDex.PeakPerformance.Framework;

import java.util.Date;

import org.w3c.dom.Node;

public abstract interface IClusteringConnectivity
{
	public abstract void initialize(String p_configFile);

	public abstract void setClusteringManager(ClusteringManager cm);

	public abstract void send(String p_message);

	public abstract boolean getReadyStandBy();

	public abstract boolean getReadyStandBy(String p_frameworkID, String p_memberID);

	public abstract String getRemoteNetworkInfo();

	public abstract void close();

	public abstract void refreshConfig(String p_configFile);

	public abstract String getFrameworkID();

	public abstract String getMemberID();

	public abstract void checkAlive(Node p_info);

	public abstract void onSwitchOver(Node p_info);

	public abstract void refreshMonitorInfo();

	public abstract void checkStandByAlive();

	public abstract void setStartTimer(String timerName);

	public abstract long getDiffDBActTime();

	public abstract long getDiffMessageAliveTime();

	public abstract Date getDBActTime();

	public abstract Date getMessageAliveTime();

	public abstract void excuteActive();

	public abstract String getMyIP();

	public abstract boolean getReadyRoleOver();

	public abstract void completeTakeOver();

	public abstract void sendByte(byte[] message);
}
