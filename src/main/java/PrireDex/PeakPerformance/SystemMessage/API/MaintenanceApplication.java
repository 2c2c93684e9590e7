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

	/**
	 * Registers the application by name only; an existing entry is kept unchanged.
	 */
	public void addApplication(String p_appName)
	{
		set(p_appName, null, null);
	}
}
