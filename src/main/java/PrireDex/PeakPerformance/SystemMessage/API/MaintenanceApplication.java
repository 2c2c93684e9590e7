package PrireDex.PeakPerformance.SystemMessage.API;

/**
 * MAINTENANCEAPP: <application name firstCommand (LIST|LOAD|UNLOAD|START|STOP) secondCommand (START|UNLOAD)/> per
 * application; the reply returns each with result, status and error.
 */
public class MaintenanceApplication extends ItemMessage
{
	public MaintenanceApplication()
	{
		super("MAINTENANCEAPP", "application");
	}

	public String[] getApplicationNameList()
	{
		return names();
	}

	public String getFirstCommand(String p_appName)
	{
		return get(p_appName, "firstCommand");
	}

	public String getSecondCommand(String p_appName)
	{
		return get(p_appName, "secondCommand");
	}

	public void addApplication(String p_appName)
	{
		set(p_appName, null, null);
	}

	public void setStatus(String p_appName, String p_status)
	{
		set(p_appName, "status", p_status);
	}
}
