package PrireDex.PeakPerformance.Framework;

import PrireDex.PeakPerformance.Connectivity.AbstractConnectivity;
import PrireDex.PeakPerformance.Exception.PeakPerformanceException;
import PrireDex.PeakPerformance.FWG.FWGManager;
import PrireDex.PeakPerformance.Framework.Application.ApplicationContainer;
import PrireDex.PeakPerformance.Framework.Application.ApplicationDispatcher;
import PrireDex.PeakPerformance.Framework.Config.PeakPerformanceConfig;
import PrireDex.PeakPerformance.Message.EquipmentModel;
import PrireDex.PeakPerformance.Message.Scheduler;
import PrireDex.PeakPerformance.SystemMessage.API.ApplyConfig;
import PrireDex.PeakPerformance.SystemMessage.API.MaintenanceApplication;
import PrireDex.PeakPerformance.SystemMessage.API.MaintenanceConnectivity;
import PrireDex.PeakPerformance.SystemMessage.API.RefreshConfig;
import PrireDex.PeakPerformance.Utility.StringHandler;
import PrireDex.PeakPerformance.Utility.Xml.XmlReader;
import java.util.LinkedHashMap;
import java.util.Map;
import org.w3c.dom.Node;

public class CentralFrameworkManager extends AbstractControlManager
{
	
	/* Define private variables */
	private ClusteringManager clusteringManager		= null;
	private String            role					= "ACTIVE";

	private XmlReader      xmlReader      = new XmlReader();

	private ApplicationDispatcher appDispatcher = null;

	private String applyConfig(Node p_node)
	{
		ApplyConfig l_applyConfig = null;

		String l_tfid = xmlReader.getAttribute(p_node, "tfid");
		String l_source = xmlReader.getAttribute(p_node, "source");
		String l_tmid = xmlReader.getAttribute(p_node, "tmid");
		String l_target = xmlReader.getAttribute(p_node, "target");

		if ("ACTIVE".equals(role))
		{
			if (l_tfid == null || l_tfid.equals(""))
			{
				l_applyConfig = new ApplyConfig();
				l_applyConfig.setError(
						"Apply config is Fail! this framework fid is incorrect , Check messages tfid.");

				writeLog("applyConfig",
						"Apply config is Fail! this framework fid is incorrect, Check messages tfid.",
						(short) 10);
			}
			else if (l_tfid.equals(getFrameworkID()))
			{
				if ("ACTIVE".equals(l_target))
				{
					l_applyConfig = applyConfig(l_source);
				}
				else if ("STANDBY".equals(l_target))
				{
					// do nothing
				}
				else
				{
					l_applyConfig = new ApplyConfig();
					l_applyConfig.setError(
							"Apply config is Fail! l_target is " + l_target + ", Check messages target.");

					writeLog("applyConfig",
							"Apply config is Fail! l_target is " + l_target + ", Check messages target.",
							(short) 10);
				}
			}
		}
		else if ("STANDBY".equals(role))
		{
			if ( "STANDBY".equals(l_target)
 				&& l_tfid != null && l_tfid.equals(getFrameworkID())
 				&& ("*".equals(l_tmid) || l_tmid.equals(getMemeberID()))
				)
			{
				l_applyConfig = applyConfig(l_source);
			}
			else
			{
				// do nothing
			}
		}

		if (l_applyConfig == null) return null;

		l_applyConfig.setSource(l_source);
		l_applyConfig.setTarget(this.role);
		l_applyConfig.setTargetFid(l_tfid);
		l_applyConfig.setTargetMid(l_tmid);

		return l_applyConfig.ToReplyString();
	}

	private ApplyConfig applyConfig(String l_source)
	{
		ApplyConfig l_applyConfig = new ApplyConfig();

		try
		{
			PeakPerformanceConfig l_config = PeakPerformanceConfig.getInstance();

			l_config.applyConfig();

			reloadLogger();
			FWGManager.getInstance().refresh();

			writeLog("applyConfig", "Apply config Success!\t Source : " + l_source,
					(short) 10);
		}
		catch (PeakPerformanceException e)
		{
			l_applyConfig.setError(e.getDetailMessage());
		}
		catch (Exception e)
		{
			l_applyConfig.setError(e.getMessage());
		}
		finally
		{
			// the reply is returned even when an error escapes
			return l_applyConfig;
		}
	}

	private String refreshConfig(Node node)
	{
		RefreshConfig refreshConfig = new RefreshConfig();

		String source = xmlReader.getAttribute(node, "source");
		String target = xmlReader.getAttribute(node, "target");
		String tfid = xmlReader.getAttribute(node, "tfid");
		String tmid = xmlReader.getAttribute(node, "tmid");

		/* Config Table refresh infomation */
		Node dataNode = xmlReader.getNode(node, "/service/method/data");
		Map<Short, Boolean> refreshConfigInfoMap = new LinkedHashMap<Short, Boolean>();
		refreshConfigInfoMap.put((short) 1061,
				Boolean.parseBoolean(xmlReader.getAttribute(dataNode, "logger")));
		refreshConfigInfoMap.put((short) 1062,
				Boolean.parseBoolean(xmlReader.getAttribute(dataNode, "equipment")));
		refreshConfigInfoMap.put((short) 1064,
				Boolean.parseBoolean(xmlReader.getAttribute(dataNode, "scheduler")));
		refreshConfigInfoMap.put((short) 1063,
				Boolean.parseBoolean(xmlReader.getAttribute(dataNode, "monitoring")));
		refreshConfigInfoMap.put((short) 1065,
				Boolean.parseBoolean(xmlReader.getAttribute(dataNode, "performance")));
		refreshConfigInfoMap.put((short) 1066,
				Boolean.parseBoolean(xmlReader.getAttribute(dataNode, "fwg")));
		
		if (tfid != null && tfid.equals(getFrameworkID()) && ("*".equals(tmid) || getMemeberID().equals(tmid)))
		{
			refreshConfig = refreshConfig(source, refreshConfigInfoMap);
		}
		else if (tfid != null && !"".equals(tfid) && tmid != null && !"".equals(tmid)
				&& ("ACTIVE".equals(target) || "STANDBY".equals(target)))
		{
			refreshConfig = null;

			String errorMsg = "RefreshConfig skipped! Framework status not matching to messages. " 
					+ "Framework Status=" + role + ", FID=" + getFrameworkID() 
					+ ", MID=" + getMemeberID() + ". " 
					+ "Message target=" + target + ", tfid=" + tfid + ", tmid=" + tmid;

			writeLog("refreshConfig", errorMsg, (short) 20);
		}
		else
		{
			String errorMsg = "RefreshConfig failed! Framework status not matching to messages. " 
					+ "Framework Status=" + role + ", FID=" + getFrameworkID() 
					+ ", MID=" + getMemeberID() + ". " 
					+ "Message target=" + target + ", tfid=" + tfid + ", tmid=" + tmid;
			refreshConfig.setError(errorMsg);
			writeLog("refreshConfig", errorMsg, (short) 10);
		}

		if (refreshConfig == null)
			return null;
		refreshConfig.setSource(source);
		refreshConfig.setTarget(this.role);
		refreshConfig.setTargetFid(tfid);
		refreshConfig.setTargetMid(tmid);

		return refreshConfig.ToReplyString();
	}

	private RefreshConfig refreshConfig(String source, Map<Short, Boolean> refreshConfigInfoMap)
	{
		RefreshConfig refreshConfig = new RefreshConfig();

		try
		{
			PeakPerformanceConfig ppConfig = PeakPerformanceConfig.getInstance();
			ppConfig.reloadDBConfig();
			Map<Short, Boolean> configUpdateResult = ppConfig.refreshConfig(refreshConfigInfoMap);
			for(Map.Entry<Short, Boolean> tempEntry : refreshConfigInfoMap.entrySet())
			{
				switch(tempEntry.getKey())
				{
				case 1061 :
				{
					if(tempEntry.getValue() && configUpdateResult.get(tempEntry.getKey()))
					{
						reloadLogger();
						writeLog("refreshConfig", "LOGGER refresh finish.", (short) 10);
					}
					break;
				}
				case 1066 :
				{
					if(tempEntry.getValue() && configUpdateResult.get(tempEntry.getKey()))
					{
						FWGManager.getInstance().refresh();
						writeLog("refreshConfig", "SYSTEM.FWG refresh finish.", (short) 10);
					}
					break;
				}
				case 1062 :
				{
					if(tempEntry.getValue() && configUpdateResult.get(tempEntry.getKey()))
					{
						EquipmentModel.getInstance().refresh();
						writeLog("refreshConfig", "SYSTEM.EQUIPMENT refresh finish.", (short) 10);
					}
					break;
				}
				case 1063 :
				{
					if(tempEntry.getValue() && configUpdateResult.get(tempEntry.getKey())
							&& clusteringManager != null)
					{
						clusteringManager.refreshMonitorInfo();
						writeLog("refreshConfig", "FAILOVER.MONITORING refresh finish.", (short) 10);
					}
					break;
				}
				case 1065 :
				{
					if(tempEntry.getValue() && configUpdateResult.get(tempEntry.getKey()))
					{
						MonitoringManager.getInstance().refreshPerformanceMode();
						writeLog("refreshConfig", "SYSTEM.PERFORMANCE refresh finish.", (short) 10);
					}
					break;
				}
				case 1064 :
				{
					if(tempEntry.getValue() && configUpdateResult.get(tempEntry.getKey()))
					{
						Scheduler.getInstance().refreshScheduler();						
						writeLog("refreshConfig", "SCHEDULER refresh finish.", (short) 10);
					}
					break;
				}
				}
			}
			writeLog("refreshConfig", "Refresh config finish! Source (Message from) : " + source,
					(short) 10);
		}
		catch (PeakPerformanceException e)
		{
			refreshConfig.setError(e.getDetailMessage());
			writeLog("refreshConfig", "Refresh config failed! Exception : " + StringHandler.getStackTrace(e), (short) 10);
			
		}
		catch (Exception e)
		{
			refreshConfig.setError(e.getMessage());
			writeLog("refreshConfig", "Refresh config failed! Exception : " + StringHandler.getStackTrace(e), (short) 10);
		}

		return refreshConfig;
	}

	private String maintApplication(Node p_node)
	{
		StringBuilder l_result = new StringBuilder();
		StringBuilder l_status = new StringBuilder();
		String l_error = "";
		String l_firstCommand = "";
		String l_secondCommand = "";

		MaintenanceApplication l_maintApp = null;

		String l_tfid = null;
		String l_source = null;

		try
		{
			l_maintApp = new MaintenanceApplication();


			l_tfid = xmlReader.getAttribute(p_node, "tfid");
			l_source = xmlReader.getAttribute(p_node, "source");

			Node l_node = XmlReader.selectNode(p_node,"/service/method");

			l_maintApp.parse(xmlReader, l_node);

			if (l_tfid == null || l_tfid.equals(""))
			{
				l_maintApp.setError("Maint Application is Fail! this framework fid is "
						+ getFrameworkID() + ", Check messages tfid.");
				writeLog("maintApplication", "Maint Application is Fail! this framework fid is "
										   + getFrameworkID() + ", Check messages tfid.", (short) 10);
			}
			else if (!l_tfid.equals(getFrameworkID()) || !role.equals("ACTIVE"))
			{
				l_maintApp.setError("Maint Application is Fail! this framework fid is "
						+ getFrameworkID() + ", Check messages tfid or framework's Role.");
				writeLog("maintApplication", "Maint Application is Fail! this framework fid is "
										   + getFrameworkID() + ", Check messages tfid or framework's Role.", (short) 10);
			}
			else
			{
				String[] l_names = l_maintApp.getApplicationNameList();
				for (int i = 0; i < l_names.length; i++)
				{
					l_firstCommand = l_maintApp.getFirstCommand(l_names[i]);
					if (l_firstCommand != null)
					{
						l_firstCommand = l_firstCommand.trim();

						if (l_firstCommand.equals(""))
						{
							l_error = "First Command is empty";
						}
						else if (l_firstCommand.equalsIgnoreCase("LIST"))
						{
							String l_arrList[] = getApplicationNameList();

							for (int j = 0; j < l_arrList.length; j++)
							{
								l_maintApp.addApplication(l_arrList[j]);

								l_maintApp.setStatus(l_arrList[j],
										getApplicationState(l_arrList[j], true));
							}
							break;
						}
						else
						{
							l_error = processAppFirstCommand(l_names[i], l_firstCommand, l_status,
									l_result);
						}
					}
					else
					{
						l_firstCommand = "";
					}

					// it sets error, skip the next maint.
					if (!l_error.equals(""))
					{
						l_maintApp.setError(l_names[i], l_error);
					}
					else
					{
						l_secondCommand = l_maintApp.getSecondCommand(l_names[i]);

						if (l_secondCommand != null)
						{
							l_secondCommand = l_secondCommand.trim();
						}
						else
						{
							l_secondCommand = "";
						}

						if (!l_secondCommand.equals(""))
						{
							l_error = processAppSecondCommand(l_names[i], l_firstCommand,
									l_secondCommand.toUpperCase(), l_status, l_result);
						}

						if (!l_error.equals(""))
						{
							l_maintApp.setError(l_names[i], l_error);
						}

					} // else
					l_maintApp.setResult(l_names[i], l_result.toString());
					l_maintApp.setStatus(l_names[i], l_status.toString());
				} // for
			}
		}
		catch (Exception e)
		{
		}

		l_maintApp.setSource(l_source);
		l_maintApp.setTarget(getFrameworkID());

		return l_maintApp.ToReplyString();
	}

	private String processAppFirstCommand(String p_appName, String p_command, StringBuilder p_status,
			StringBuilder p_result)
	{
		String l_errMessage = "";
		String l_result = "";
		String l_status = "";

		p_result.setLength(0);

		short l_command = getCommand(p_command.toUpperCase());

		try
		{
			switch (l_command)
			{
				case 10:
					loadApplication(p_appName);
					l_result = "LOADED";
					break;
	
				case 20:
					unloadApplication(p_appName);
					l_result = "UNLOADED";
					break;
	
				case 30:
					startApplicationManager(p_appName);
					l_result = "STARTED";
					break;
	
				case 40:
					stopApplicationManager(p_appName);
					l_result = "STOPPED";
	
					break;
	
				default:
					throw new PeakPerformanceException(PeakPerformanceException.UNKNOWN_COMMAND,
							"Unknown command");
			}
		}
		catch (PeakPerformanceException e)
		{
			l_result = "ERROR";
			l_errMessage = e.getDetailMessage();
		}

		p_result.append(l_result);

		ApplicationContainer l_application = appDispatcher
				.getApplicationContainer(p_appName);

		p_status.setLength(0);
		if (l_application != null)
		{
			l_status = l_application.getStatus(true);
		}
		else
		{
			l_status = "UNLOAD";
		}

		p_status.append(l_status);

		return l_errMessage;
	}

	private String processAppSecondCommand(String p_appName, String p_firstCommand, String p_secondCommand,
			StringBuilder p_status, StringBuilder p_result)
	{
		String l_errMessage = "";
		String l_result = "";

		short l_command = getCommand(p_secondCommand.toUpperCase());

		try
		{
			switch (l_command)
			{
				case 30:
					if(p_firstCommand.equalsIgnoreCase("LOAD"))
					{
						startApplicationManager(p_appName);
						l_result = "STARTED";
					}
					else
					{
						l_errMessage = "Cannot Process Second Command (First Command is not LOAD)";
						l_result = "ERROR";
					}
					break;
	
				case 20:
					if(p_firstCommand.equalsIgnoreCase("STOP"))
					{
						unloadApplication(p_appName);
	
						if (l_errMessage.equals(""))
						{
							l_result = "UNLOADED";
						}
						else
						{
							l_result = "ERROR";
						}
					}
					else
					{
						l_errMessage = "Cannot Process Second Command (First Command is not STOP)";
						l_result = "ERROR";
					}
					break;

				default:
					l_errMessage = "Unknown command";
					l_result = "ERROR";
			}
		}
		catch (PeakPerformanceException e)
		{
			l_errMessage = e.getDetailMessage();
			l_result = "ERROR";
		}

		p_result.setLength(0);
		p_result.append(l_result);

		ApplicationContainer l_application = appDispatcher
				.getApplicationContainer(p_appName);

		p_status.setLength(0);
		if (l_application != null)
		{
			p_status.append(l_application.getStatus(true));
		}
		else
		{
			p_status.append("UNLOAD");
		}

		return l_errMessage;
	}


	private String maintConnectivity(Node p_node)
	{
		StringBuilder l_result = new StringBuilder();
		StringBuilder l_status = new StringBuilder();
		String l_error = "";
		String l_firstCommand = "";
		String l_secondCommand = "";

		MaintenanceConnectivity l_maintConn = null;

		String  l_tfid   = null;
		String  l_source = null;

		try
		{
			l_maintConn = new MaintenanceConnectivity();


			l_tfid   = xmlReader.getAttribute(p_node, "tfid");
			l_source = xmlReader.getAttribute(p_node, "source");

			Node   l_node = XmlReader.selectNode( p_node, "/service/method" );

			l_maintConn.parse(xmlReader, l_node);

			if (l_tfid == null || l_tfid.equals(""))
			{
				l_maintConn.setError("Maint Connectivity is Fail! this framework fid is " + getFrameworkID() + ", Check messages tfid.");
				writeLog("maintConnectivity", "Maint Connectivity is Fail! this framework fid is " + getFrameworkID() + ", Check messages tfid.", (short) 10);
			}
			else if(!l_tfid.equals(getFrameworkID()) || !role.equals("ACTIVE"))
			{
				l_maintConn.setError("Maint Connectivity is Fail! this framework fid is " + getFrameworkID() + ", Check messages tfid or framework's Role.");
				writeLog("maintConnectivity", "Maint Connectivity is Fail! this framework fid is " + getFrameworkID() + ", Check messages tfid or framework Role.", (short) 10);
			}
			else
			{
				String[] l_names =  l_maintConn.getConnectivityNameList();
				for (int i = 0; i < l_names.length; i++)
				{
					l_result.setLength(0);
					l_status.setLength(0);

					l_firstCommand  = l_maintConn.getFirstCommand(l_names[i]);
					if(l_firstCommand == null || l_firstCommand.equals(""))
					{
						l_error = "First Command is empty";
					}
					else
					{
						l_firstCommand = l_firstCommand.toUpperCase().trim();
						if(l_firstCommand.equals("LIST"))
						{
							String[] conns = getConnectivityList();

							if(conns != null)
							{
								for(int j=0; j<conns.length; j++)
								{
									l_maintConn.addConnectivity(conns[j]);
									l_maintConn.setStatus(conns[j],getConnectivity(conns[j]).getStatusString());
								}
							}
							break;
						}
						else
						{
							l_error = processConnFirstCommand(l_names[i], l_firstCommand, l_status, l_result);
						}
					}

					if(!l_error.equals("")) // it sets error, skip the next maint.
						l_maintConn.setError(l_names[i], l_error);
					else
					{
						l_secondCommand  = l_maintConn.getSecondCommand(l_names[i]);
						if(!l_secondCommand.equals(""))
						{
							l_error = processConnSecondCommand( l_names[i], l_firstCommand, l_secondCommand.toUpperCase().trim(), l_status, l_result );
						}

						if(!l_error.equals(""))
						{
							l_maintConn.setError(l_names[i], l_error);
						}
					}

					l_maintConn.setResult(l_names[i],l_result.toString());
					l_maintConn.setStatus(l_names[i],l_status.toString());
				} // for
			}
		}
		catch (Exception e)
		{
		}

		l_maintConn.setSource(l_source);
		l_maintConn.setTarget(getFrameworkID());

		return l_maintConn.ToReplyString();
	}

	private String processConnFirstCommand(String p_conName, String p_command, StringBuilder p_status, StringBuilder p_result)
	{
		String  l_errMessage = "";
		String  l_result     = "";
		AbstractConnectivity l_connectivity = null;

		short l_command = getCommand(p_command);

		try
		{
			switch (l_command)
			{
				case 10:

					loadConnectivity(p_conName);
					l_result = "LOADED";
					break;

				case 20:

					unloadConnectivity(p_conName);
					l_result = "UNLOADED";
					break;

				case 30:

					startConnectivity(p_conName);
					l_result = "STARTED";
					break;

				case 40:

					stopConnectivity(p_conName);
					l_result = "STOPPED";
					break;

				default:
					throw new PeakPerformanceException( PeakPerformanceException.UNKNOWN_COMMAND );
			}

		}
		catch(PeakPerformanceException e)
		{
			l_result = "ERROR";
			l_errMessage = e.getDetailMessage();
		}

		p_result.setLength(0);
		p_result.append(l_result);

		l_connectivity = getConnectivity(p_conName);
		p_status.setLength(0);



		if(l_connectivity != null)
		{
			p_status.append(l_connectivity.getStatusString());
		}
		else
		{
			p_status.append("UNLOAD");
		}

		return l_errMessage;
	}

}
