package PrireDex.PeakPerformance.DAS2.DBConfig;

import PrireDex.PeakPerformance.DAS2.DBHandler.Oracle.OracleFactory;

import java.util.HashMap;

/**
 * The registry of DAS2 data sources: each added DBInfoAttribute gets its connection factory (the class named by
 * factoryType, OracleFactory when none), which pools its connections. The one added with isDefault serves new DAS2().
 */
public final class DAS2Config
{
	private static final HashMap<String, OracleFactory> factories = new HashMap<String, OracleFactory>();
	private static String defaultName = null;
	private static String loggerName = null;

	public static synchronized void addConfig(DBInfoAttribute p_info) throws Exception
	{
		String l_type = p_info.getFactoryType();
		// The class must be OracleFactory or a subclass with a no-argument constructor; a null or
		// blank type gives OracleFactory itself.
		OracleFactory l_factory = (l_type == null || l_type.trim().equals("")) ? new OracleFactory()
				: (OracleFactory) Class.forName(l_type).getDeclaredConstructor().newInstance();
		// The new factory is initialized before the old one of the same name is closed, so a
		// failing initialize leaves the old source in place.
		l_factory.initialize(p_info);
		removeConfig(p_info.getName());
		factories.put(p_info.getName(), l_factory);
		if (p_info.isDefault())
		{
			// The last default added wins. removeConfig keeps defaultName, so getFactory(null)
			// gives null until a source is added again under that name.
			defaultName = p_info.getName();
		}
	}

	public static synchronized void removeConfig(String p_dasName)
	{
		OracleFactory l_factory = factories.remove(p_dasName);
		if (l_factory != null)
		{
			l_factory.close();
		}
	}

	/** The factory of the named data source (the default one for null); null when none is added under that name. */
	public static synchronized OracleFactory getFactory(String p_dasName)
	{
		// Null asks for the default data source.
		return factories.get(p_dasName == null ? defaultName : p_dasName);
	}

	/** The logger that DAS2 writes failed statements to. */
	public static void setLoggerName(String p_loggerName)
	{
		loggerName = p_loggerName;
	}

	public static String getLoggerName()
	{
		return loggerName;
	}
}
