package PrireDex.PeakPerformance.SystemMessage.API;

/**
 * MAINTENANCELOGGER: <logger name action (CURRENT|LIST|OPEN|CLOSE|REFRESH)/> per logger; the reply returns each with
 * result, error and (CURRENT) its configuration in the config attribute.
 */
public class MaintenanceLogger extends ItemMessage
{
	public MaintenanceLogger()
	{
		super("MAINTENANCELOGGER", "logger");
	}

	public String[] getLogNameList()
	{
		return names();
	}

	/**
	 * Empty when the logger wasn't in the request or had no action.
	 */
	public String getAction(String p_logName)
	{
		return get(p_logName, "action");
	}

	/**
	 * Registers the logger by name only; an existing entry is kept unchanged.
	 */
	public void addLog(String p_logName)
	{
		set(p_logName, null, null);
	}

	public void setLogConfig(String p_logName, String p_config)
	{
		set(p_logName, "config", p_config);
	}
}
