/*
 * Gives every control-manager query and command a do-nothing default: each getter returns null,
 * false or 0, and each void method does nothing, so a subclass overrides only what it supports.
 * Callers that go through this base must handle those defaults, such as a null array from
 * getApplicationNameList. Methods without an access modifier are package-private, so only
 * subclasses in this same package can override them.
 */
package PrireDex.PeakPerformance.Framework;

import PrireDex.PeakPerformance.API.RequiredContextService;
import PrireDex.PeakPerformance.Connectivity.AbstractConnectivity;
import PrireDex.PeakPerformance.Connectivity.IConnectivity;
import PrireDex.PeakPerformance.Framework.Application.ApplicationDispatcher;
import PrireDex.PeakPerformance.Message.VersionInfo;
import PrireDex.PeakPerformance.Monitoring.ConnectivityPerformance;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;

public abstract class AbstractControlManager implements ISystemManager {

	AbstractConnectivity getConnectivity(String p_name) {
		return null;
	}

	/**
	 * Returns null here, so a caller must null-check before using the connectivity.
	 */
	public IConnectivity getSystemConnectivity() {
		return null;
	}

	boolean getRequestedSync() {
		return false;
	}

	public String getRole() {
		return null;
	}

	boolean getApplicationManagegerActive() {
		return false;
	}

	public boolean forceSystemDown(String comName, String contextName) {
		return false;
	}

	public short getClusteringMode() {
		return 0;
	}

	public boolean isSwitchOverReply() {
		return false;
	}

	public void setRole(String p_role) {
	}

	public ApplicationDispatcher getApplicationDispatcher() {
		return null;
	}

	public SystemDispatcher getSystemDispatcher() {
		return null;
	}

	public MonitorDispatcher getMonitorDispatcher() {
		return null;
	}

	public void checkAlive(Node p_node) {
	}

	String[] getApplicationNameList() {
		return null;
	}

	/**
	 * Overloaded by a variant that also takes a connectivity name; both return null here.
	 */
	public String getApplicationState(String p_applicationName, boolean isSlot) {
		return null;
	}

	String[] getConnectivityList() {
		return null;
	}

	public String getFailoverNetworkInfo() {
		return null;
	}

	public String getFailoverStandbyStatus() {
		return null;
	}

	String getFrameworkQueueSize() {
		return null;
	}
	
	boolean isEnabledContextService() {
		return false;
	}

	String getDataServiceQueueSize() {
		return null;
	}
	
	Map<String, String> getDataServiceQueueSizeMap() {
		return null;		
	}
	
	/**
	 * Per-context queries take a RequiredContextService.ServiceType, and the matching Map variants
	 * are keyed by the same type; all of them return null here.
	 */
	String getServiceContainerQueueSize(RequiredContextService.ServiceType context) {
		return null;
	}	
	Map<RequiredContextService.ServiceType, Object> getServiceContainerQueueSizeMap() {
		return null;
	}

	String getFrameworkThreadCount() {
		return null;
	}
	String getDataServiceThreadCount() {
		return null;
	}
	Map<String, String> getDataServiceThreadCountMap() {
		return null;
	}
	
	String getServiceContainerThreadCount(RequiredContextService.ServiceType context) {
		return null;
	}

	Map<RequiredContextService.ServiceType, Object> getServiceContainerThreadCountMap() {
		return null;
	}

	String getDataServiceThreadState() {
		return null;
	}

	Map<String, String> getDataServiceThreadStateMap() {
		return null;
	}
	String getServiceContainerThreadState(RequiredContextService.ServiceType context) {
		return null;
	}

	Map<RequiredContextService.ServiceType, Object> getServiceContainerThreadStateMap() {
		return null;
	}

	String getConnectivityQueueSize(String p_applicationName) {
		return null;
	}

	String getConnectivityThreadCount(String p_applicationName) {
		return null;
	}

	String getApplicationQueueSize(String p_applicationName) {
		return null;
	}

	/**
	 * Overload with an extra key; like the single-argument form, it returns null.
	 */
	String getApplicationQueueSize(String p_application, String p_key) {
		return null;
	}
	
	String getApplicationPoolSize(String p_applicationName) {
		return null;
	}

	String getApplicationThreadCount(String p_applicationName, boolean isSlot) {
		return null;
	}

	String getApplicationThreadState(String p_applicationName, boolean isSlot) {
		return null;
	}

	public String getApplicationState(String p_applicationName,
			String p_connectivityName, boolean isSlot) {
		return null;
	}

	public String getFrameworkID() {
		return null;
	}

	public String getMemeberID() {
		return null;
	}

	public HashMap<String, Object> getApplicationPerformance() {
		return null;
	}

	public HashMap<String, ConnectivityPerformance> getConnectivityPerformance() {
		return null;
	}

	public void sendPerformance(String applicationName,
			String performanceMessage) {
	}

	public HashMap<String, VersionInfo> getVersionInfo() {
		return null;
	}

	public void completedTakeOver() {
	}

	public boolean isRoleOver() {
		return false;
	}

	/**
	 * Ignores the data it is given; this void form returns nothing.
	 */
	public void execute(byte[] p_data) {
	}

	public void requestDataSync(String p_appName, String desc) {
	}
	
	/**
	 * Overload that also takes sync data; both requestDataSync forms do nothing here.
	 */
	public void requestDataSync(String p_appName, String desc, String p_sycnData) {
	}

	/**
	 * Returns 0 while getDBActTime returns null, so a 0 difference here does not show that a time
	 * was ever recorded.
	 */
	public long getDiffDBActTime() {
		return 0;
	}

	public long getDiffMessageAliveTime() {
		return 0;
	}

	public Date getDBActTime() {
		return null;
	}

	public Date getMessageAliveTime() {
		return null;
	}

	public String getServerIP() {
		return null;
	}

	Map<String, Map<String, Object>> getDataServicePerformance() {
		return null;
	}
	
	Map<RequiredContextService.ServiceType, Object> getServiceContainerPerformances() {
		return null;
	}

}
