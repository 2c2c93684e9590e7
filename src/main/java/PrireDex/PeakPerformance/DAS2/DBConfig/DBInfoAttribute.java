/*
 * Holds the settings of one data source. The identity fields are fixed by the constructor. The
 * pool and timing settings start at defaults (pool max 2, min 1, timeOut and queryTimeout 0, no
 * pre-opened connections) and are changed through setters before the object goes to
 * DAS2Config.addConfig.
 */
package PrireDex.PeakPerformance.DAS2.DBConfig;

/**
 * A named data source for DAS2: JDBC driver class (typeInfo) and URL (serviceInfo), account, the connection
 * factory class, and its pool settings. Of the settings, the pool sizes, the wait for a free connection (timeOut, ms),
 * preOpenConnection and queryTimeout (s) are used; the others are kept as given.
 */
public class DBInfoAttribute
{
	/**
	 * Key in DAS2Config's registry: adding another attribute with the same name closes and
	 * replaces the earlier factory.
	 */
	private final String name;
	private final String driver;
	private final String url;
	private final String user;
	private final String password;
	/**
	 * When several added attributes have isDefault set, the last one added becomes DAS2Config's
	 * default.
	 */
	private final boolean isDefault;
	private final String schemaName;
	/**
	 * Null or blank selects OracleFactory. Otherwise the class of this name is created through its
	 * no-argument constructor and must be an OracleFactory, or addConfig fails.
	 */
	private final String factoryType;

	private int poolMaxSize = 2;
	private int poolMinSize = 1;
	private int timeOut = 0;
	private int queryTimeout = 0;
	private boolean preOpenConnection = false;
	private int checkInterval;
	private int jobCacheSize;
	private int connectionLifeTime;
	private int disconnectTimeInterval;
	private int columnLogSize;
	private boolean preloadMeta;
	private boolean isUseDbmsProc;

	public DBInfoAttribute(String p_name, String p_driver, String p_url, String p_user, String p_password, boolean p_isDefault, String p_schemaName, String p_factoryType)
	{
		name = p_name;
		driver = p_driver;
		url = p_url;
		user = p_user;
		password = p_password;
		isDefault = p_isDefault;
		schemaName = p_schemaName;
		factoryType = p_factoryType;
	}

	public String getName()
	{
		return name;
	}

	public String getDriver()
	{
		return driver;
	}

	public String getUrl()
	{
		return url;
	}

	public String getUser()
	{
		return user;
	}

	public String getPassword()
	{
		return password;
	}

	public boolean isDefault()
	{
		return isDefault;
	}

	public String getFactoryType()
	{
		return factoryType;
	}

	public int getPoolMaxSize()
	{
		return poolMaxSize;
	}

	public int getPoolMinSize()
	{
		return poolMinSize;
	}

	public int getTimeOut()
	{
		return timeOut;
	}

	public int getQueryTimeout()
	{
		return queryTimeout;
	}

	public boolean isPreOpenConnection()
	{
		return preOpenConnection;
	}

	/**
	 * The setters store values as given, with no range check and no check that the minimum stays
	 * at or below the maximum.
	 */
	public void setPoolMaxSize(int p_value)
	{
		poolMaxSize = p_value;
	}

	public void setPoolMinSize(int p_value)
	{
		poolMinSize = p_value;
	}

	public void setTimeOut(int p_value)
	{
		timeOut = p_value;
	}

	public void setQueryTimeout(int p_value)
	{
		queryTimeout = p_value;
	}

	public void setPreOpenConnection(boolean p_value)
	{
		preOpenConnection = p_value;
	}

	public void setCheckInterval(int p_value)
	{
		checkInterval = p_value;
	}

	public void setJobCacheSize(int p_value)
	{
		jobCacheSize = p_value;
	}

	public void setConnectionLifeTime(int p_value)
	{
		connectionLifeTime = p_value;
	}

	public void setDisconnectTimeInterval(int p_value)
	{
		disconnectTimeInterval = p_value;
	}

	public void setColumnLogSize(int p_value)
	{
		columnLogSize = p_value;
	}

	public void setPreloadMeta(boolean p_value)
	{
		preloadMeta = p_value;
	}

	public void setIsUseDbmsProc(boolean p_value)
	{
		isUseDbmsProc = p_value;
	}
}
