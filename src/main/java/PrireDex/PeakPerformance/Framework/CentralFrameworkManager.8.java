package PrireDex.PeakPerformance.Framework;

import PrireDex.PeakPerformance.API.DefaultObjectMessage;
import PrireDex.PeakPerformance.API.PeakPerformanceMessage;
import PrireDex.PeakPerformance.API.RequiredContextService;
import PrireDex.PeakPerformance.Connectivity.AbstractConnectivity;
import PrireDex.PeakPerformance.Connectivity.AbstractSystemConnectivity;
import PrireDex.PeakPerformance.ContextService.DataParsingService;
import PrireDex.PeakPerformance.ContextService.ServiceDispatcher;
import PrireDex.PeakPerformance.Framework.Application.ApplicationContainer;
import PrireDex.PeakPerformance.Framework.Application.ApplicationDispatcher;
import PrireDex.PeakPerformance.Framework.Config.PeakPerformanceConfig;
import PrireDex.PeakPerformance.Message.InnerQueueItem;
import PrireDex.PeakPerformance.Monitoring.ConnectivityPerformance;
import PrireDex.PeakPerformance.SystemMessage.API.ApplySwitchOverConfig;
import PrireDex.PeakPerformance.SystemMessage.API.CompleteTakeOver;
import PrireDex.PeakPerformance.SystemMessage.API.RequestSync;
import PrireDex.PeakPerformance.SystemMessage.API.SystemDown;
import PrireDex.PeakPerformance.SystemMessage.API.SystemTakeOver;
import PrireDex.PeakPerformance.Utility.DateHandler;
import PrireDex.PeakPerformance.Utility.Logger.LogExecuter;
import PrireDex.PeakPerformance.Utility.StringHandler;
import PrireDex.PeakPerformance.Utility.Xml.XmlReader;
import PrireDex.PeakPerformance.Utility.Xml.XmlTextWriter;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CentralFrameworkManager extends AbstractControlManager
{
	private ClusteringManager clusteringManager = null;
	private AbstractSystemConnectivity systemConnectivity = null;

	private IApplicationFramework applicationFramework = null;
	private boolean appManagerActive = false;
	private XmlReader xmlReader = new XmlReader();
	
	private ApplicationDispatcher appDispatcher = null;
	private boolean requestedShutDown = false;
	private boolean requestedSync = false;
	private boolean isSwitchOverReply = false;
	private boolean isRoleOver = false;
	private DataParsingService dataParsingService = null;
	private ServiceDispatcher serviceDispatcher = ServiceDispatcher.getInstance();
	private boolean enabledContextService = true;

	@Override
	String getApplicationThreadCount(String p_name, boolean p_valueOnly)
	{
		String l_result = "";
		ApplicationContainer l_application = this.appDispatcher.getApplicationContainer(p_name);

		if (l_application != null)
		{
			if (p_valueOnly)
				l_result = l_application.getThreadSize();
			else
			{
				l_result = p_name + "=" + l_application.getThreadSize();
			}
		}

		return l_result;
	}

	@Override
	String getApplicationThreadState(String p_name, boolean p_valueOnly)
	{
		String l_result = "";
		ApplicationContainer l_application = this.appDispatcher.getApplicationContainer(p_name);

		if (l_application != null)
		{
			if (p_valueOnly)
				l_result = l_application.getThreadState();
			else
			{
				l_result = p_name + "=" + l_application.getThreadState() + ";";
			}
		}

		return l_result;
	}

	public String getApplicationState(boolean p_isValueOnly)
	{
		String[] l_arrList = this.appDispatcher.getApplicationNames();
		StringBuilder l_sb = new StringBuilder();
		for (int i = 0; i < l_arrList.length; i++)
		{
			ApplicationContainer l_application = this.appDispatcher.getApplicationContainer(l_arrList[i]);
			l_sb.append(l_arrList[i] + ":" + l_application.getStatus(p_isValueOnly) + "\n");
		}

		return l_sb.toString();
	}

	@Override
	public String getApplicationState(String p_name, boolean p_isValueOnly)
	{
		ApplicationContainer l_application = this.appDispatcher.getApplicationContainer(p_name);

		String l_retVal = l_application.getStatus(p_isValueOnly);

		return l_retVal;
	}

	@Override
	public String getApplicationState(String p_name, String p_uniqueName, boolean p_isValueOnly)
	{
		ApplicationContainer l_application = this.appDispatcher.getApplicationContainer(p_name);

		String l_retVal = l_application.getStatus(p_uniqueName, p_isValueOnly);

		return l_retVal;
	}

	private String applySwitchOverConfig(Node p_node)
	{
		String l_result = null;
		PeakPerformanceConfig l_config = null;

		
		ApplySwitchOverConfig l_applyConfig = new ApplySwitchOverConfig();

		try
		{
			l_config = PeakPerformanceConfig.getInstance();
			
			int l_start = -1;
			int l_end = -1;
			String p_config = null;

			// cut the <config> block of the clustering section out of the file configuration
			String l_fileConfig = l_config.getFileConfig();
			l_start = l_fileConfig.indexOf("<Clustering");
			l_start = l_fileConfig.indexOf("<config>", l_start);
			l_end = l_fileConfig.indexOf("</config>", l_start) + 9;
			p_config = l_fileConfig.substring(l_start, l_end);
			clusteringManager.refreshConfig(p_config);

		} catch (Exception e)
		{
			l_applyConfig.setError(e.getMessage());
		}

		l_result = l_applyConfig.ToReplyString();

		return l_result;
	}

	private void cancelTakeOver(Node p_node)
	{
		this.isSwitchOverReply = false;
		System.out.println("[" + DateHandler.getDateTimeString() + "]" + "Switchover is canceled.");
		this.writeLog("cancelTakeOver", "SwitchOver Cancel : StandBy Switchover is canceled.", (short) 10);
		LogExecuter.getInstance().write(LogExecuter.getInstance().getDefaultLoggerName(), "cancelTakeOver.........SwitchOver Cancel : StandBy Switchover is canceled.", (short) 10);
		this.stopConnectivity();
		System.out.println("SwitchOver Cancel : Connectivities are stopped.");
		this.writeLog("cancelTakeOver", "SwitchOver Cancel : StandBy connectivities are stopped.", (short) 10);
		LogExecuter.getInstance().write(LogExecuter.getInstance().getDefaultLoggerName(), "cancelTakeOver ...SwitchOver Cancel : StandBy connectivities are stopped.", (short) 10);
		FrameworkManagerService.getInstance().setFrameworkStandbyRole();
		
		this.appManagerActive = false;
		this.requestedShutDown = false;
	}

	@Override
	public boolean isSwitchOverReply()
	{
		return this.isSwitchOverReply;
	}

	@Override
	public AbstractSystemConnectivity getSystemConnectivity()
	{
		return this.systemConnectivity;
	}

	@Override
	public boolean forceSystemDown(String p_serviceName, String p_modelName)
	{
		boolean l_isForceSystemDown = false;
		String l_logMessage = null;

		
		l_isForceSystemDown = this.clusteringManager.getReadyStandBy(p_serviceName, p_modelName);
		if (l_isForceSystemDown)
		{
			l_logMessage = "AppName : " + p_serviceName + ", ModelName : " + p_modelName + " =>Request ForceSystemDown And Success!!";
			System.out.println("INFO : " + l_logMessage);
			this.writeLog("forceSystemDown", l_logMessage, (short) 10);
			try
			{
				Thread.sleep(3000);
			} catch (InterruptedException e)
			{
				this.writeLog("forceSystemDown", StringHandler.getStackTrace(e), (short) 10);
			}
			System.exit(-1);
		}
		else
		{
			l_logMessage = "AppName : " + p_serviceName + ", ModelName : " + p_modelName + " =>Request ForceSystemDown But Fail!!";
			System.out.println("INFO : " + l_logMessage);
			this.writeLog("forceSystemDown", l_logMessage, (short) 10);
			l_isForceSystemDown = false;
		}
		return l_isForceSystemDown;
	}

	@Override
	public short getClusteringMode()
	{
		return this.clusteringManager.getClusteringMode();
	}

	// refreshes the context services named in the "target" attribute (separated by ';')
	private String refreshContextService(Node p_node)
	{
		Node l_node = null;
		String l_target = null;
		String[] l_targetList = null;
		StringBuilder l_refresh = new StringBuilder();
		
		l_node = xmlReader.getNode(p_node, "/service/method/data");
		l_target = xmlReader.getAttribute(l_node, "target");
		
		if (l_target != null && !l_target.equals(""))
		{
			l_targetList = l_target.split(";");
			
			for (String l_targetService : l_targetList)
			{
				if ("DP".equals(l_targetService))
				{
					try
					{
						dataParsingService.refresh();
						l_refresh.append("DP;");
					}
					catch (Exception e)
					{
						this.writeLog("refreshContextService", "DP REFRESH:" + StringHandler.getStackTrace(e), (short) 10);
					}
				}
				else if ("CONTEXT".equals(l_targetService))
				{
					try
					{
						serviceDispatcher.refresh(RequiredContextService.ServiceType.CONTEXT);
						l_refresh.append("CONTEXT;");
					}
					catch (Exception e)
					{
						this.writeLog("refreshContextService", "CONTEXT REFRESH:" + StringHandler.getStackTrace(e), (short) 10);
					}
				}
				else if ("ALARM".equals(l_targetService))
				{
					try
					{
						serviceDispatcher.refresh(RequiredContextService.ServiceType.ALARM);
						l_refresh.append("ALARM;");
					}
					catch (Exception e)
					{
						this.writeLog("refreshContextService", "ALARM REFRESH:" + StringHandler.getStackTrace(e), (short) 10);
					}
				}
				else if ("SUMMARY".equals(l_targetService))
				{
					try
					{
						serviceDispatcher.refresh(RequiredContextService.ServiceType.SUMMARY);
						l_refresh.append("SUMMARY;");
					}
					catch (Exception e)
					{
						this.writeLog("refreshContextService", "SUMMARY REFRESH:" + StringHandler.getStackTrace(e), (short) 10);
					}
				}
				else if ("TIME_SUMMARY".equals(l_targetService))
				{
					try
					{
						serviceDispatcher.refresh(RequiredContextService.ServiceType.TIME_SUMMARY);
						l_refresh.append("TIME_SUMMARY;");
					}
					catch (Exception e)
					{
						this.writeLog("refreshContextService", "TIME_SUMMARY REFRESH:" + StringHandler.getStackTrace(e), (short) 10);
					}
				}
				else if ("PERSISTENCE".equals(l_targetService))
				{
					try
					{
						serviceDispatcher.refresh(RequiredContextService.ServiceType.PERSISTENCE);
						l_refresh.append("PERSISTENCE;");
					}
					catch (Exception e)
					{
						this.writeLog("refreshContextService", "PERSISTENCE REFRESH:" + StringHandler.getStackTrace(e), (short) 10);
					}
				}
				else if ("METROLOGY".equals(l_targetService))
				{
					try
					{
						serviceDispatcher.refresh(RequiredContextService.ServiceType.METROLOGY);
						l_refresh.append("METROLOGY;");
					}
					catch (Exception e)
					{
						this.writeLog("refreshContextService", "METROLOGY REFRESH:" + StringHandler.getStackTrace(e), (short) 10);
					}
				}
				else if ("NORMALIZATION".equals(l_targetService))
				{
					try
					{
						serviceDispatcher.refresh(RequiredContextService.ServiceType.NORMALIZATION);
						l_refresh.append("NORMALIZATION;");
					}
					catch (Exception e)
					{
						this.writeLog("refreshContextService", "NORMALIZATION REFRESH:" + StringHandler.getStackTrace(e), (short) 10);
					}
				}
				else if ("DPRULE".equals(l_targetService))
				{
					try
					{
						dataParsingService.refreshRule();
						l_refresh.append("DPRULE;");
					}
					catch (Exception e)
					{
						this.writeLog("refreshContextService", "DPRULE REFRESH:" + StringHandler.getStackTrace(e), (short) 10);
					}
				}
			}
		}
		
		XmlTextWriter l_result = new XmlTextWriter();
		l_result.startElement("service");
		l_result.setAttribute("id", "@SYSTEM");
		l_result.startElement("method");
		l_result.setAttribute("id", "@SYSTEM");
			l_result.startElement("data", "@SYSTEM");
			l_result.setAttribute("target", l_refresh.toString());
			l_result.endElement();
		l_result.endElement();
		l_result.endElement();
		return l_result.toString();
	}
	
	@Override
	boolean isEnabledContextService()
	{
		return this.enabledContextService;
	}
	
	@Override
	public String getFrameworkID()
	{
		return this.clusteringManager.getFrameworkID();
	}
	
	@Override
	public String getMemeberID()
	{
		return this.clusteringManager.getMemberID();
	}
	
	@Override
	public HashMap<String, Object> getApplicationPerformance()
	{
		ApplicationContainer l_appContainer = null;
		String[] l_appNames = appDispatcher.getApplicationNames();
		HashMap<String, Object> l_appPerformance = new HashMap<String, Object>();
		
		for (int i = 0; i < l_appNames.length; i++)
		{
			HashMap<String, Object> l_performance = null;
			l_appContainer = appDispatcher.getApplicationContainer(l_appNames[i]);
			l_performance = l_appContainer.getApplicationPerformance();
			l_appPerformance.put(l_appNames[i], l_performance);
		}
		
		return l_appPerformance;
	}
	
	@Override
	public HashMap<String, ConnectivityPerformance> getConnectivityPerformance()
	{
		String[] l_conNames = this.getConnectivityList();
		AbstractConnectivity l_con = null;
		HashMap<String, ConnectivityPerformance> l_conPerformances = new HashMap<String, ConnectivityPerformance>();
		
		for (int i = 0; i < l_conNames.length; i++)
		{
			ConnectivityPerformance l_conPerformance = null;
			String l_conName = l_conNames[i];
			l_con = this.getConnectivity(l_conName);
			l_conPerformance = l_con.getConnectivityPerformance();
			if (l_conPerformance != null)
			{
				l_conPerformances.put(l_conName, l_conPerformance);
			}
		}
		
		if (l_conPerformances.size() == 0)
		{
			return null;
		}
		
		return l_conPerformances;
	}
	
	@Override
	public void sendPerformance(String p_clientSubject, String p_performance)
	{
		XmlTextWriter l_writer = new XmlTextWriter();
		l_writer.startElement("service");
		l_writer.setAttribute("id", "@SUPERVISOR");
		l_writer.setAttribute("target", p_clientSubject);
		l_writer.setAttribute("source", this.clusteringManager.getFrameworkID());
		
		l_writer.startElement("method");
			l_writer.setAttribute("id", "REPLY_PERFORMANCE");
			
			l_writer.startElement("data");
				l_writer.setAttribute("SUPERVISOR_NAME", PeakPerformanceConfig.getInstance().getMySupervisorInfo().getName());
				l_writer.setAttribute("SUPERVISOR_IP", this.getServerIP());
				l_writer.setAttribute("REQUESTER", this.getFrameworkID() + ";" + this.getMemeberID());
				
				l_writer.startElement("item");
					l_writer.setAttribute("name", "source");
					l_writer.setAttribute("value", this.clusteringManager.getMemberID());
				l_writer.endElement();
				
				l_writer.startElement("item");
					l_writer.setAttribute("name", "time");
					l_writer.setAttribute("value", DateHandler.getDateTimeString());
				l_writer.endElement();
				
				l_writer.writeCDATA(p_performance);
				
			l_writer.endElement();
		l_writer.endElement();
		l_writer.endElement();
		
		systemConnectivity.send(l_writer.toString());
	}
	
	private String requestRoleOver(Node p_node)
	{
		String l_ipAddress = this.clusteringManager.getMyIP();

		this.requestedShutDown = false;
		SystemDown l_systemDown = new SystemDown();
		String l_message = XmlReader.toString((Element) p_node);
		l_systemDown.parse(l_message);
		
		if (l_ipAddress.equals(l_systemDown.getHostAddress()) 
				&& this.clusteringManager.getFrameworkID().equals(l_systemDown.getFrameworkID())
				&& this.clusteringManager.getMemberID().equals(l_systemDown.getMemberID()) )
		{
			boolean readyStandBy = this.clusteringManager.getReadyStandBy();
			this.writeLog("requestRoleOver", "readyStandBy=" + readyStandBy, (short) 20);
			if (readyStandBy)
			{
				
				boolean readyRoleOver = this.clusteringManager.getReadyRoleOver();
				this.writeLog("requestRoleOver", "readyRoleOver=" + readyRoleOver, (short) 20);
				if (readyRoleOver)
				{
					if (requestShutDown())
					{
						try
						{
							// set requestedSync by SyncMessage
							this.requestedSync = l_systemDown.getSyncMessage();
							SystemTakeOver l_takeOver = new SystemTakeOver();
							l_takeOver.parse(l_message);
							l_takeOver.setSource("ACTIVE");
							l_takeOver.setTarget("STANDBY");
							this.clusteringManager.execute(l_takeOver.ToString());
							this.isSwitchOverReply = true;
						}
						catch (Exception e)
						{
							this.writeLog("requestRoleOver", StringHandler.getStackTrace(e), (short) 10);
							l_systemDown.setError(e.getMessage());
						}
					}

				}
				else
				{
					l_systemDown.setError("Standby's CLUSTERING MODE is not APP mode");
					System.out.println("Standby's CLUSTERING MODE is not APP mode");
					this.writeLog("requestRoleOver", "Standby's CLUSTERING MODE is not APP mode", (short) 10);
				}
			}
			else
			{
				l_systemDown.setError("There is no stand-by server");
				System.out.println("There is no stand-by server");
				this.writeLog("requestRoleOver", "There is no stand-by server", (short) 10);
				
			}
		}
		else
		{
			l_systemDown.setError("Requested host address, FRAMEWORK_ID and MEMEBER_ID are not correct");
			this.writeLog("requestRoleOver", "Requested host address,  FRAMEWORK_ID and MEMEBER_ID are not correct", (short) 10);
		}

		return l_systemDown.ToReplyString();
	}

	private void processRoleOver()
	{
		System.out.println("[" + DateHandler.getDateTimeString() + "] Roleover is started.");
		this.writeLog("processRoleOver", "Roleover is started.", (short) 10);
		this.appDispatcher.setApplicationManagerIsActive(false);
		CompleteTakeOver l_completeTakeOver = new CompleteTakeOver();
		l_completeTakeOver.setTarget("STANDBY");
		this.clusteringManager.execute(l_completeTakeOver.ToString());
	}

	@Override
	public boolean isRoleOver()
	{
		return this.isRoleOver;
	}

	@Override
	public void requestDataSync(String p_appName, String p_target)
	{
		RequestSync l_syncMessage = new RequestSync("REQUESTDATASYNC");
		l_syncMessage.setTarget("ACTIVE");
		l_syncMessage.setApplicationName(p_appName);
		l_syncMessage.setQueueID(p_target);
		this.clusteringManager.execute(l_syncMessage.ToString());
	}
	
	@Override
	public void requestDataSync(String p_appName, String p_target, String p_sycnData)
	{
		RequestSync l_syncMessage = new RequestSync("REPLYDATASYNC");
		l_syncMessage.setTarget("STANDBY");
		l_syncMessage.setApplicationName(p_appName);
		l_syncMessage.setQueueID(p_target);
		l_syncMessage.setSyncData(p_sycnData);
		this.clusteringManager.execute(l_syncMessage.ToString());
	}

	private void sendRequestDataSync(String p_message)
	{
		String l_appcationName = null;
		String l_target = null;
		String l_methodId = null;
		if ((p_message != null))
		{
			try
			{
				int l_start = -1;
				int l_end = -1;
				int l_srchStart = -1;
				
				l_start = p_message.indexOf("<method");
				l_srchStart = l_start;
				if (l_start != -1)
				{
					l_start = p_message.indexOf(" id=\"", l_srchStart);
					if (l_start != -1)
					{
						l_start = l_start + 5;
						l_end = p_message.indexOf("\"", l_start);
						l_methodId = p_message.substring(l_start, l_end);
					}
					
					//reset l_start
					l_start = -1;
					
					l_start = p_message.indexOf("<application");
					l_srchStart = l_start;
					
					l_start = p_message.indexOf("name=\"", l_srchStart);
					if (l_start != -1)
					{
						l_start = l_start + 6;
						l_end = p_message.indexOf("\"", l_start);
						l_appcationName = p_message.substring(l_start, l_end);
					}
					
					//reset l_start
					l_start = -1;
					
					l_start = p_message.indexOf("queueId=\"", l_srchStart);
					if (l_start != -1)
					{
						l_start = l_start + 9;
						l_end = p_message.indexOf("\"", l_start);
						l_target = p_message.substring(l_start, l_end);
					}

				}
			} catch (Exception e)
			{
				this.writeLog("sendRequestDataSync", StringHandler.getStackTrace(e), (short) 10);
			}
		}
		PeakPerformanceMessage l_ppMessage = new PeakPerformanceMessage(l_appcationName, l_methodId);
		InnerQueueItem l_queueItem = new InnerQueueItem();
		l_ppMessage.setTarget(l_target);
		DefaultObjectMessage l_objMsg = new DefaultObjectMessage();
		l_objMsg.setMessage(l_ppMessage.ToString());
		l_queueItem.setObjectMessage(l_objMsg);
		l_queueItem.parse();
		this.applicationFramework.putMessage(l_queueItem);
	}

	
}
