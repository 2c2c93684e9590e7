package PrireDex.PeakPerformance.Framework;
import PrireDex.PeakPerformance.API.RequiredContextService;
import PrireDex.PeakPerformance.Connectivity.AbstractConnectivity;
import PrireDex.PeakPerformance.ContextService.DataParsingService;
import PrireDex.PeakPerformance.ContextService.ServiceDispatcher;
import PrireDex.PeakPerformance.Framework.Application.ApplicationDispatcher;
import PrireDex.PeakPerformance.SystemMessage.API.CompleteAppManager;
import PrireDex.PeakPerformance.SystemMessage.API.StartAppManager;
import PrireDex.PeakPerformance.SystemMessage.API.SystemDown;
import PrireDex.PeakPerformance.SystemMessage.API.SystemTakeOver;
import PrireDex.PeakPerformance.Utility.Collections.CollectionHelper;
import PrireDex.PeakPerformance.Utility.DateHandler;
import PrireDex.PeakPerformance.Utility.StringHandler;
import PrireDex.PeakPerformance.Utility.Thread.ThreadStart;
import PrireDex.PeakPerformance.Utility.Xml.XmlReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CentralFrameworkManager extends AbstractControlManager {

	private ClusteringManager clusteringManager = null;
	private HashMap<String, AbstractConnectivity> connectors = null;
	private IApplicationFramework applicationFramework = null;
	private ApplicationDispatcher appDispatcher = null;

	private boolean requestedShutDown = false;
	private boolean requestedSync = false;

	private Object lockObj = new Object();
	private List<String> syncAppList = null;
	private List<RequiredContextService.ServiceType> syncServiceList = null;

	private boolean isSwitchOverReply = false;

	private DataParsingService dataParsingService = null;
	private ServiceDispatcher serviceDispatcher = ServiceDispatcher
			.getInstance();

	private synchronized String requestSwitchover(Node p_node) {

		String ipAddress = clusteringManager.getMyIP();
		this.requestedShutDown = false;

		SystemDown l_systemDown = new SystemDown();
		String l_message = XmlReader.toString((Element) p_node);
		l_systemDown.parse(l_message);

		if (ipAddress.equals(l_systemDown.getHostAddress())
				&& clusteringManager.getFrameworkID().equals(
						l_systemDown.getFrameworkID())
				&& clusteringManager.getMemberID().equals(
						l_systemDown.getMemberID())) {

			try {

				String SWITCHOVERING = System.getProperty("SWITCHOVER_ONGOING");

				if (SWITCHOVERING != null) {
					long switchInterval = DateHandler.getSecondsBetween(
							new Date(), DateHandler.getDate(SWITCHOVERING,
									"yyyyMMddHHmmss"));
					if (switchInterval < 5) {
						l_systemDown
								.setError("Switchover is already running");
						System.out.println("Switchover is already running");
						writeLog("requestSwitchover",
								"Switchover is already running", (short) 10);

						return l_systemDown.ToReplyString();
					}
				}
			} catch (Exception e) {
			}

			boolean readyStandBy = this.clusteringManager.getReadyStandBy();

			writeLog("requestSwitchover", "readyStandBy=" + readyStandBy,
					(short) 20);

			if (readyStandBy) {
				if (requestShutDown()) {

					try {
						this.requestedSync = l_systemDown.getSyncMessage();

						SystemTakeOver l_takeOver = new SystemTakeOver();

						l_takeOver.parse(l_message);
						l_takeOver.setSource("ACTIVE");
						l_takeOver.setTarget("STANDBY");

						clusteringManager.execute(l_takeOver.ToString());

						isSwitchOverReply = true;
					} catch (Exception e) {
						writeLog("requestSwitchover", StringHandler
								.getStackTrace(e), (short) 10);
						l_systemDown.setError(e.getMessage());
					}
				}
			} else {
				l_systemDown.setError("There is no stand-by server");
				System.out.println("There is no stand-by server");
				writeLog("requestSwitchover", "There is no stand-by server",
						(short) 10);
			}
		} else {
			l_systemDown
					.setError("Requested host address, FRAMEWORK_ID and MEMBER_ID are not correct");
			writeLog("requestSwitchover",
					"Requested host address,  FRAMEWORK_ID and MEMBER_ID are not correct",
					(short) 10);
		}

		System.setProperty("SWITCHOVER_ONGOING", DateHandler
				.getDateString("yyyyMMddHHmmss"));

		return l_systemDown.ToReplyString();
	}

	private void checkConnectivity() {
		try {
			String[] l_names = CollectionHelper.getKeyNames(this.connectors);

			ArrayList<String> l_list = new ArrayList<String>();

			if (l_names != null) {
				for (int i = 0; i < l_names.length; i++) {
					l_list.add(l_names[i]);
				}

				String l_queueSize = "";

				AbstractConnectivity l_con = null;

				while (l_list.size() > 0) {
					try {
						for (int i = l_list.size() - 1; i >= 0; i--) {

							String l_name = null;
							l_name = l_list.get(i);
							l_queueSize = getConnectivityQueueSize(l_name);

							writeLog("checkConnectivity", "[" + l_name + "]"
									+ l_queueSize, (short) 10);

							if (!isThereQueueRemained(l_queueSize)) {
								try {
									l_con = this.connectors.get(l_name);

									l_con.setApplicationFramework(null);

									l_list.remove(l_name);
								} catch (Throwable e) {
								}
							}
						}
						Thread.sleep(100);
					} catch (Throwable e) {
						writeLog("checkConnectivity", StringHandler
								.getStackTrace(e), (short) 10);
					}
				}
			}
		} catch (Throwable e) {
			writeLog("checkConnectivity",
					StringHandler.getStackTrace(e), (short) 10);
		}
	}

	// Queue info is either a single size or "name=size" items separated by ';'
	private boolean isThereQueueRemained(String p_queueSize) {
		boolean l_result = false;

		String[] listQueues = null;
		if (p_queueSize != null) {
			if (p_queueSize.indexOf(';') != -1) {
				listQueues = p_queueSize.split(";");

				for (int i = 0; i < listQueues.length; i++) {
					if (parseQueueSize(listQueues[i]) > 0) {
						l_result = true;
						break;
					}
				}
			} else {
				if (parseQueueSize(p_queueSize) > 0) {
					l_result = true;
				}
			}
		}
		return l_result;
	}

	private int parseQueueSize(String p_queueSize) {
		int l_result = 0;

		int l_index = -1;
		if ((p_queueSize == null) || p_queueSize.trim().equals("")) {
		} else {
			p_queueSize = p_queueSize.trim();
			l_index = p_queueSize.indexOf('=');

			if (l_index != -1)
				try {
					l_result = Integer.parseInt(p_queueSize
							.substring(l_index + 1));
				} catch (Exception e) {
				}
			else {
				try {
					l_result = Integer.parseInt(p_queueSize);
				} catch (Exception e) {
				}
			}
		}

		return l_result;
	}

	private void checkFramework() {
		String l_queueSize;
		while (true) {
			try {
				l_queueSize = this.applicationFramework.getQueueSize();

				writeLog("checkFramework", "[FrameworkQueueSize]" + l_queueSize,
						(short) 10);

				if (!isThereQueueRemained(l_queueSize)) {
					break;
				}
			} catch (Throwable e) {
				writeLog("checkFramework",
						StringHandler.getStackTrace(e), (short) 10);
			}

			try {
				Thread.sleep(1000);
			} catch (Exception e) {
			}
		}
	}

	private String[] parseQueueInfo(String p_queueInfo) {
		String[] listQueues = null;

		if (p_queueInfo != null) {
			if (p_queueInfo.indexOf(';') != -1) {
				listQueues = p_queueInfo.split(";");
			}
		}

		return listQueues;
	}

	private ArrayList<String> parseQueueNames(String p_queueInfo) {
		ArrayList<String> l_result = new ArrayList<String>();

		String[] listQueues = parseQueueInfo(p_queueInfo);

		if (listQueues != null) {
			for (int i = 0; i < listQueues.length; i++) {
				l_result.add(parseQueueName(listQueues[i]));
			}
		}

		return l_result;
	}

	private String parseQueueName(String p_queueItem) {
		String l_queueName = null;
		String[] l_queueItem = null;
		if (p_queueItem != null) {
			l_queueItem = p_queueItem.split("=");

			l_queueName = l_queueItem[0];
		}
		return l_queueName;
	}

	public void TCheckApplication(String isStopOnly) {
		StartAppManager l_startAppManager = null;
		CompleteAppManager l_completeAppManager = null;

		if ("FALSE".equalsIgnoreCase(isStopOnly)) {
			l_startAppManager = new StartAppManager();
			l_startAppManager.setTarget("STANDBY");

			l_completeAppManager = new CompleteAppManager();
			l_completeAppManager.setTarget("STANDBY");
		}

		String l_appName = getAppName();

		try {

			String l_queueInfo = getApplicationQueueSize(l_appName);

			List<String> l_queueNames = parseQueueNames(l_queueInfo);

			boolean isProcessQueueComplete = false;

			if (l_queueNames != null && !l_queueNames.isEmpty()) {

				writeLog("TCheckApplication", "Start. ApplicationName= "
						+ l_appName + ", QueueName=" + l_queueNames, (short) 10);

				List<String> l_tmpQueueNames = new ArrayList<String>();

				while (true) {

					l_tmpQueueNames.clear();
					l_tmpQueueNames.addAll(l_queueNames);

					isProcessQueueComplete = isProcessQueueComplete(l_appName);

					for (String l_queueName : l_tmpQueueNames) {

						String l_queueSize = getApplicationQueueSize(l_appName,
								l_queueName);

						if (!isThereQueueRemained(l_queueSize)
								&& isProcessQueueComplete) {

							if (l_startAppManager != null) {
								doApplicationLastSync(l_appName, l_queueName);
							}

							l_queueNames.remove(l_queueName);

							if (l_startAppManager != null) {

								l_startAppManager.setApplicationName(l_appName);
								l_startAppManager.setQueueID(l_queueName);

								clusteringManager.execute(l_startAppManager
										.ToString());
							}
						}
					}

					if (l_queueNames.isEmpty()) {
						break;
					}

					Thread.sleep(100);
				}

			} else {
				while (!Thread.currentThread().isInterrupted()) {

					isProcessQueueComplete = isProcessQueueComplete(l_appName);

					if (isProcessQueueComplete) {
						break;
					}

					Thread.sleep(100);
				}
			}

			if (l_completeAppManager != null) {
				l_completeAppManager.setApplicationName(l_appName);

				clusteringManager.execute(l_completeAppManager.ToString());
			}

		} catch (Throwable e) {
			writeLog("TCheckApplication", StringHandler.getStackTrace(e),
					(short) 10);
		}
	}

	public void TCheckApplicationRoleover() {
		StartAppManager l_startAppManager = new StartAppManager();
		l_startAppManager.setTarget("STANDBY");

		CompleteAppManager l_completeAppManager = new CompleteAppManager();
		l_completeAppManager.setTarget("STANDBY");

		String l_appName = getAppName();

		try {

			String l_queueInfo = getApplicationQueueSize(l_appName);

			List<String> l_queueNames = parseQueueNames(l_queueInfo);

			if (l_queueNames != null) {

				List<String> l_tmpQueueNames = new ArrayList<String>();

				l_tmpQueueNames.addAll(l_queueNames);

				for (String l_queueName : l_tmpQueueNames) {

					l_startAppManager.setApplicationName(l_appName);
					l_startAppManager.setQueueID(l_queueName);

					clusteringManager.execute(l_startAppManager.ToString());
				}

				Thread.sleep(100);
			}

			l_completeAppManager.setApplicationName(l_appName);

			clusteringManager.execute(l_completeAppManager.ToString());

		} catch (Throwable e) {
			writeLog("TCheckApplicationRoleover", StringHandler
					.getStackTrace(e), (short) 10);
		}
	}

	private String getAppName() {
		String l_appName;
		synchronized (this.lockObj) {
			l_appName = this.syncAppList.remove(0);
		}
		return l_appName;
	}

	public void TCheckService(String isStopOnly) {
		StartAppManager l_startAppManager = null;
		CompleteAppManager l_completeAppManager = null;

		if ("FALSE".equalsIgnoreCase(isStopOnly)) {
			l_startAppManager = new StartAppManager();
			l_startAppManager.setTarget("STANDBY");

			l_completeAppManager = new CompleteAppManager();
			l_completeAppManager.setTarget("STANDBY");
		}

		RequiredContextService.ServiceType type = getServiceName();

		try {

			List<String> l_queueNames = null;
			String l_appName = null;

			if (RequiredContextService.ServiceType.APPLICATION.equals(type)) {

				l_queueNames = getDataParsingQueueList();
				l_appName = "DP";
			} else {
				l_queueNames = getServiceQueueList(type);
				l_appName = type.name();
			}

			boolean isProcessQueueComplete = false;

			if (l_queueNames != null && !l_queueNames.isEmpty()) {

				writeLog("TCheckService", "Start. ServiceName= " + l_appName
						+ ", QueueName=" + l_queueNames, (short) 10);

				List<String> l_tmpQueueNames = new ArrayList<String>();
				boolean isThereQueueRemained = true;

				while (!Thread.currentThread().isInterrupted()) {

					l_tmpQueueNames.clear();
					l_tmpQueueNames.addAll(l_queueNames);

					for (String l_queueName : l_tmpQueueNames) {

						if (RequiredContextService.ServiceType.APPLICATION
								.equals(type)) {

							String l_queueSize = dataParsingService
									.getCachedQueueSize();

							isThereQueueRemained = isThereQueueRemained(l_queueSize);
							isProcessQueueComplete = dataParsingService
									.isProcessQueueComplete();

							if (!isThereQueueRemained && isProcessQueueComplete) {
								if (l_startAppManager != null) {
									doServiceLastSync(l_queueName);
								}
								l_queueNames.remove(l_queueName);
							}
						}

						else {
							String l_queueSize = getServiceContainerQueueSize(type);
							isProcessQueueComplete = isServiceContainerProcessQueueComplete(type);
							isThereQueueRemained = isThereQueueRemained(l_queueSize);

							if (!isThereQueueRemained && isProcessQueueComplete) {
								if (l_startAppManager != null) {
									doServiceLastSync(type, l_queueName);
								}

								l_queueNames.remove(l_queueName);
							}
						}

						if (!isThereQueueRemained && isProcessQueueComplete
								&& l_startAppManager != null) {

							l_startAppManager.setApplicationName(l_appName);
							l_startAppManager.setQueueID(l_queueName);
							clusteringManager.execute(l_startAppManager
									.ToString());
						}
					}

					if (l_queueNames.isEmpty()) {
						break;
					}

					Thread.sleep(100);
				}
			} else {

				while (!Thread.currentThread().isInterrupted()) {

					isProcessQueueComplete = dataParsingService
							.isProcessQueueComplete();

					if (isProcessQueueComplete) {
						break;
					}

					Thread.sleep(100);
				}
			}

			if (l_completeAppManager != null) {
				l_completeAppManager.setApplicationName(l_appName);

				clusteringManager.execute(l_completeAppManager.ToString());
			}

		} catch (Throwable e) {
			writeLog("TCheckService", StringHandler.getStackTrace(e),
					(short) 10);
		}
	}

	public void TCheckServiceRoleover() {
		StartAppManager l_startAppManager = new StartAppManager();
		l_startAppManager.setTarget("STANDBY");

		CompleteAppManager l_completeAppManager = new CompleteAppManager();
		l_completeAppManager.setTarget("STANDBY");

		try {
			String l_appName = "DP";

			List<String> l_queueNames = getDataParsingQueueList();

			if (l_queueNames != null) {
				List<String> l_tmpQueueNames = new ArrayList<String>();
				l_tmpQueueNames.addAll(l_queueNames);

				for (String l_queueName : l_tmpQueueNames) {

					l_startAppManager.setApplicationName(l_appName);
					l_startAppManager.setQueueID(l_queueName);

					clusteringManager.execute(l_startAppManager.ToString());
				}

				Thread.sleep(100);
			}

			l_completeAppManager.setApplicationName(l_appName);

			clusteringManager.execute(l_completeAppManager.ToString());

		} catch (Throwable e) {
			writeLog("TCheckServiceRoleover", StringHandler
					.getStackTrace(e), (short) 10);
		}
	}

	private RequiredContextService.ServiceType getServiceName() {
		RequiredContextService.ServiceType type;
		synchronized (this.lockObj) {
			type = syncServiceList.remove(0);
		}
		return type;
	}

	private void checkApplicationManager(boolean isStopOnly) {
		try {
			syncAppList = new ArrayList<String>();
			
			String[] l_appNames = this.appDispatcher.getApplicationNames();

			for (String appName : l_appNames) {
				syncAppList.add(appName);
			}

			int l_appSize = syncAppList.size();
			ArrayList<Thread> l_threadList = new ArrayList<Thread>();
			
			writeLog("checkApplicationManager", "Check Applications="+syncAppList, (short) 10);			

			for (int i = 0; i < l_appSize; i++) {
				Thread l_thread = new Thread(new ThreadStart(this,
						"TCheckApplication", new Object[] { String
								.valueOf(isStopOnly) }));
				l_thread
						.setName("CentralFrameworkManager : TCheckApplication");
				l_threadList.add(l_thread);
				l_thread.start();
			}

			Thread l_thread = null;
			while (l_threadList.size() != 0) {
				for (int i = l_threadList.size() - 1; i >= 0; i--) {
					l_thread = l_threadList.get(i);
					if (!l_thread.isAlive())
						l_threadList.remove(i);
				}
			}
		} catch (Throwable e) {
			writeLog("checkApplicationManager",
					StringHandler.getStackTrace(e),
					(short) 10);
		}
	}

	private void checkServiceManager(boolean isStopOnly) {
		try {
			syncServiceList = new ArrayList<RequiredContextService.ServiceType>();

			for (RequiredContextService.ServiceType type : RequiredContextService.ServiceType.values()) {
				syncServiceList.add(type);
			}
			
			int l_serviceSize = syncServiceList.size();

			if (l_serviceSize > 0) {
				writeLog("checkServiceManager", "Check Services="
						+ syncServiceList.toString().replace("APPLICATION", "DP"), (short) 10);

				List<Thread> l_threadList = new ArrayList<Thread>();

				for (int i = 0; i < l_serviceSize; i++) {
					Thread l_thread = new Thread(new ThreadStart(this,
							"TCheckService", new Object[] { String
									.valueOf(isStopOnly) }));
					l_thread
							.setName("CentralFrameworkManager : TCheckService");
					l_threadList.add(l_thread);
					l_thread.start();
				}

				Thread l_thread = null;
				while (l_threadList.size() != 0) {
					for (int i = l_threadList.size() - 1; i >= 0; i--) {
						l_thread = l_threadList.get(i);
						if (!l_thread.isAlive())
							l_threadList.remove(i);
					}
				}
			}
		} catch (Throwable e) {
			writeLog("checkServiceManager", StringHandler.getStackTrace(e), (short) 10);
		}
	}

	private void checkServiceManagerRoleover() {
		try {
			syncServiceList = new ArrayList<RequiredContextService.ServiceType>();

			for (RequiredContextService.ServiceType type : RequiredContextService.ServiceType.values()) {
				syncServiceList.add(type);
			}

			int l_serviceSize = syncServiceList.size();

			if (l_serviceSize > 0) {
				writeLog("checkServiceManagerRoleover", "Thread Count is "
						+ l_serviceSize, (short) 10);

				List<Thread> l_threadList = new ArrayList<Thread>();

				for (int i = 0; i < l_serviceSize; i++) {
					Thread l_thread = new Thread(new ThreadStart(
							this, "TCheckServiceRoleover"));
					l_thread
							.setName("CentralFrameworkManager : TCheckServiceRoleover");
					l_threadList.add(l_thread);
					l_thread.start();
				}

				Thread l_thread = null;
				while (l_threadList.size() != 0) {
					for (int i = l_threadList.size() - 1; i >= 0; i--) {
						l_thread = l_threadList.get(i);
						if (!l_thread.isAlive())
							l_threadList.remove(i);
					}
				}
			}
		} catch (Throwable e) {
			writeLog("checkServiceManagerRoleover",
					StringHandler.getStackTrace(e), (short) 10);
		}
	}

	private List<String> getServiceQueueList(RequiredContextService.ServiceType p_serviceType) {
		List<String> l_result = null;
		try {
			l_result = this.serviceDispatcher.getService(p_serviceType)
					.getQueueList();
		} catch (Throwable e) {
			writeLog("getServiceQueueList", StringHandler
					.getStackTrace(e), (short) 10);
		}
		return l_result;
	}

	private List<String> getDataParsingQueueList() {
		List<String> l_result = null;
		try {
			l_result = this.dataParsingService.getQueueList();
		} catch (Throwable e) {
			writeLog("getDataParsingQueueList", StringHandler
					.getStackTrace(e), (short) 10);
		}
		return l_result;
	}

	private List<String> getApplicationQueueList(String p_appName) {
		List<String> l_result = null;
		try {
			l_result = this.appDispatcher.getApplicationContainer(p_appName)
					.getQueueList();
		} catch (Throwable e) {
			writeLog("getApplicationQueueList", StringHandler
					.getStackTrace(e), (short) 10);
		}
		return l_result;
	}
}
