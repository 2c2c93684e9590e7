package PrireDex.PeakPerformance.SystemMessage.API;

/**
 * MAINTENANCECONN: <connectivity name firstCommand (LIST|LOAD|UNLOAD|START|STOP) secondCommand (START|UNLOAD)/> per
 * connectivity; the reply returns each with result, status and error.
 */
public class MaintenanceConnectivity extends ItemMessage
{
	public MaintenanceConnectivity()
	{
		super("MAINTENANCECONN", "connectivity");
	}

	public String[] getConnectivityNameList()
	{
		return names();
	}

	/**
	 * Registers the connectivity by name only; an existing entry is kept unchanged.
	 */
	public void addConnectivity(String p_name)
	{
		set(p_name, null, null);
	}
}
