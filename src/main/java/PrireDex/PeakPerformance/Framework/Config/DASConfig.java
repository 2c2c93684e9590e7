/*
 * Holds data-access settings. initialize reads string properties from a GeneralConfig, runs each
 * through a setter with its own fallback or validation, and gathers up to three service-info
 * entries into an array. Most settings are converted once at initialize and kept in fields.
 * getMax, getMin, getTypeInfo and getQueryTimeout instead re-read the store on each call, so their
 * results follow later changes to the store.
 */
package PrireDex.PeakPerformance.Framework.Config;

import java.util.ArrayList;

import org.w3c.dom.Node;

public class DASConfig extends AbstractConfigInfo {
    private String type = null;
    private String typeInfo = null;
    private String[] serviceInfo = null;
    /**
     * The default is -1. setMax(String) accepts only -1 or a positive value, so 0 and other
     * negatives keep the previous value.
     */
    private int max = -1;
    private int min = 0;
    private long sleepTime = 1000l;
    private long expirationTime = 1000l;
    private int maxTry = -1;
    private int batchSize = 0;
    /**
     * The default is 60 * 1000 = 60000, and setCheckInterval falls back to the same number on bad
     * input.
     */
    private int checkInterval = 60 * 1000;
    private int jobCacheSize = 64;
    private String password = null;
    private int timeout = 15 * 1000;
    private String user = null;
    private int queryTimeout = 0;
    private String factoryType = null;
    private String schemaName = null;
    private String preloadMetadata = "Y";
    private int disconnectTimeInterval = -1;
    private int connectionLifeTime = 60 * 1000;
    private int columnLogSize = 30;
    private boolean preOpenConnection = true;
    private boolean isUseDbmsProc = false;

    public DASConfig( String p_name ) {
        super( p_name );
    }
    
    @Override
	public GeneralConfig parse(Node p_node) {
		return null;
	}

    public long getExpirationTime() {
        return this.expirationTime;
    }

    public int getMaxTry() {
        return this.maxTry;
    }

    public int getBatchSize() {
        return this.batchSize;
    }

    /**
     * MAX is re-parsed from the store on each call. A missing key, a missing store or a
     * non-numeric value throws inside the try, the exception is swallowed, and the last value is
     * returned. This path has no range check, so a stored "0" or "-5" is returned as is, although
     * setMax would reject it.
     */
    public int getMax() {
        try{
        	this.max =  Integer.parseInt(get("MAX"));
        }catch(Exception e){
        	
        }
        
        return this.max;
    }

    /**
     * Works like getMax for MIN, without the check that setMin applies. A stored "-3" is returned
     * here, though setMin would keep the old value.
     */
    public int getMin() {
    	try{
    		this.min = Integer.parseInt(get("MIN"));
    	}catch(Exception e){
    		
    	}
    	
        return this.min;
    }

    public String[] getServiceInfo() {
        return this.serviceInfo;
    }

    public long getSleepTime() {
        return this.sleepTime;
    }

    public String getType() {
        return this.type;
    }

    public String getTypeInfo() {
    	this.typeInfo = this.get("TYPE_INFO");
        return this.typeInfo;
    }

    
    /**
     * A missing key returns the current field. A non-numeric stored value throws
     * NumberFormatException here, because this parse has no guard, whereas setQueryTimeout maps
     * the same input to 0.
     */
    public int getQueryTimeout() {
    	if (this.get("QUERY_TIMEOUT") != null) {
    		this.queryTimeout = Integer.parseInt(this.get("QUERY_TIMEOUT"));
    	}
        return this.queryTimeout;
    }

    void setExpirationTime( String p_expirationTime ) {

    }

    void setExpirationTime( long p_expirationTime ) {

    }

    /**
     * Input "8" sets 8 and "-1" sets -1. "0", "-2", "abc" and null leave max unchanged, because
     * parseInt throws on null and non-numbers and the exception is caught.
     */
    void setMax( String p_max ) {
    	try{
    		int l_max = Integer.parseInt(p_max);
    		if (l_max > 0 || l_max == -1) {
    			this.max = l_max;
    		}
    	}catch(Exception e){
    		
    	}
    }

    void setMax( int p_max ) {
        this.max = p_max;
    }

    /**
     * Accepts 0 and above. Negative or unparsable input keeps the current min.
     */
    void setMin( String p_min ) {
    	try {
    		int l_min = Integer.parseInt(p_min);
    		if (l_min >= 0) {
    			this.min = l_min;
    		}
    	}catch(Exception e){
    		
    	}   	
    }

    void setMin( int p_min ) {
        this.min = p_min;
    }

    void setServiceInfo( String[] p_serviceInfo ) {
        this.serviceInfo = p_serviceInfo;
    }

    void setSleepTime( String p_sleepTime ) {

    }

    void setSleepTime( long p_sleepTime ) {

    }

    void setType( String p_type ) {

    }

    void setTypeInfo( String p_typeInfo ) {
       	this.typeInfo = p_typeInfo;
    }

    void setMaxTry( String p_maxTry ) {

    }

    void setMaxTry( int p_maxTry ) {

    }

    void setBatchSize( String p_batchSize ) {

    }
    
    /**
     * Missing or non-numeric input becomes 0 and is then passed to the int overload.
     */
    void setQueryTimeout(String p_queryTimeout) 
    {
    	int l_queryTimeout = 0;
    	try
    	{
    		l_queryTimeout = Integer.parseInt(p_queryTimeout);
    	} 
    	catch (Exception e)
    	{
    		l_queryTimeout = 0;
    	}
    	
        setQueryTimeout(l_queryTimeout);
    }

    void setQueryTimeout(int p_queryTimeout) {
        this.queryTimeout = p_queryTimeout;
    }
    
    /**
     * Unparsable or null input falls back to 60000 rather than keeping the current value, so each
     * call replaces the field. The setters below for column log size, connection lifetime,
     * disconnect interval, job cache size and timeout follow the same pattern, each with its own
     * fallback.
     */
    void setCheckInterval(String p_checkInterval)
    {
    	int l_checkInterval = 60 * 1000;
    	try
    	{
    		l_checkInterval = Integer.parseInt(p_checkInterval);
    	}
    	catch (Exception e)
    	{
    		//DO NOTHING...
    	}
    	
        this.checkInterval = l_checkInterval;
    }
    
    public int getCheckInterval()
    {
    	return this.checkInterval;
    }
    
    void setColumnLogSize(String p_columnLogSize) {
    	int l_columnLogSize = 30;
    	try
    	{
    		l_columnLogSize = Integer.parseInt(p_columnLogSize);
    	}
    	catch (Exception e)
    	{
    		//DO NOTHING...
    	}
    	
        this.columnLogSize = l_columnLogSize;
    }
    
    public int getColumnLogSize() {
        return this.columnLogSize;
    }  
    
    void setConnectionLifeTime(String p_connectionLifeTime) {
    	int l_connectionLifeTime = 60 * 1000;
    	try
    	{
    		l_connectionLifeTime = Integer.parseInt(p_connectionLifeTime);
    	}
    	catch (Exception e)
    	{
    		//DO NOTHING...
    	}
    	
        this.connectionLifeTime = l_connectionLifeTime;
    }
    
    public int getConnectionLifeTime() {
        return this.connectionLifeTime;
    }    
    
    /**
     * The fallback of -1 matches the field's initial value.
     */
    void setDisconnectTimeInterval(String p_disconnectTimeInterval) {
    	int l_disconnectTimeInterval = -1;
    	try
    	{
    		l_disconnectTimeInterval = Integer.parseInt(p_disconnectTimeInterval);
    	}
    	catch (Exception e)
    	{
    		//DO NOTHING...
    	}
    	
        this.disconnectTimeInterval = l_disconnectTimeInterval;
    }
    
    public int getDisconnectTimeInterval() {
        return this.disconnectTimeInterval;
    }    
    
    /**
     * Here the fallback is -1, not the field's initial 64. A JOB_CACHE_SIZE missing during
     * initialize therefore gives -1.
     */
    void setJobCacheSize(String p_jobCacheSize) {
    	int l_jobCacheSize = (-1);
    	try
    	{
    		l_jobCacheSize = Integer.parseInt(p_jobCacheSize);
    	}
    	catch (Exception e)
    	{
    		//DO NOTHING...
    	}
    	
        this.jobCacheSize = l_jobCacheSize;
    }
    
    public int getJobCacheSize() {
        return this.jobCacheSize;
    }
    
    void setPassword(String p_password)
    {
        this.password = p_password;
    }
    
    public String getPassword()
    {
        return this.password;
    }
    
    /**
     * Only "F" or "N", in any case, switch this to "N". Anything else, including null, leaves the
     * current value, so once it is "N" it stays "N".
     */
    void setPreloadMetadata(String p_preloadMetadata)
    {
        if (("F".equalsIgnoreCase(p_preloadMetadata)) || ("N".equalsIgnoreCase(p_preloadMetadata)))
        {
            this.preloadMetadata = "N";
        }
    }
    
    public String getPreloadMetadata()
    {
        return this.preloadMetadata;
    }

    public boolean getPreOpenConnection()
    {
        return this.preOpenConnection;
    }

    /**
     * Unlike setPreloadMetadata, any value other than F or N, including null, resets this to true.
     */
    void setPreOpenConnection(String p_preOpenConnection)
    {
        if (("F".equalsIgnoreCase(p_preOpenConnection)) || ("N".equalsIgnoreCase(p_preOpenConnection)))
        {
            this.preOpenConnection = false;
        } else
        {
            this.preOpenConnection = true;
        }
    }
    
    void setTimeout(String p_timeout)
    {
    	int l_timeout = 15 * 1000;
    	try
    	{
    		l_timeout = Integer.parseInt(p_timeout);
    	}
    	catch (Exception e)
    	{
    		//DO NOTHING...
    	}
    	
        this.timeout = l_timeout;
    }
    
    public int getTimeout()
    {
        return this.timeout;
    }
    
    void setUser(String p_user)
    {
        this.user = p_user;
    }
    
    public String getUser()
    {
        return this.user;
    }
    
    public String getFactoryType() {
    	return factoryType;
    }
    
    public void setFactoryType(String factoryType) {
    	this.factoryType = factoryType;
    }
    
    public String getSchemaName() {
    	return schemaName;
    }
    
    public void setSchemaName(String schemaName) {
    	this.schemaName = schemaName;
    }

    public boolean isUseDbmsProc() {
    	return isUseDbmsProc;
    }
    
    /**
     * Only "Y" in any case turns this on. Null or any other text turns it off.
     */
    public void setUseDbmsProc(String pIsUseDbmsProc) {
    	if (pIsUseDbmsProc != null && "Y".equalsIgnoreCase(pIsUseDbmsProc)) {
    		this.isUseDbmsProc = true;
    	} else {
    		this.isUseDbmsProc = false;
    	}
    }
    
	/**
	 * Attaches the store, then passes each property through its setter. A key missing from the
	 * store arrives as null, which every String setter here accepts: numeric setters fall back or
	 * keep their value, and flags take their off or default state.
	 */
	@Override
	public void initialize(GeneralConfig p_generalConfig) {
		this.setGeneralConfig(p_generalConfig);
		String l_url = null;
		ArrayList<String> l_urlList = new ArrayList<String>();
		
		this.setTypeInfo(p_generalConfig.getProperty("TYPE_INFO"));
		
		// SERVICE_INFO, SERVICE_INFO2 and SERVICE_INFO3 are added in that order and missing ones
		// are skipped, so the array holds 0 to 3 entries with no gaps. For example, if only
		// SERVICE_INFO and SERVICE_INFO3 are present, the result is a two-element array with
		// SERVICE_INFO3 at index 1.
		l_url = p_generalConfig.getProperty("SERVICE_INFO");
		if (l_url != null) {
			l_urlList.add(l_url);
		}
		
		l_url = p_generalConfig.getProperty("SERVICE_INFO2");
		if (l_url != null) {
			l_urlList.add(l_url);
		}
		
		l_url = p_generalConfig.getProperty("SERVICE_INFO3");
		if (l_url != null) {
			l_urlList.add(l_url);
		}
		
		this.setMax(p_generalConfig.getProperty("MAX"));
		this.setMin(p_generalConfig.getProperty("MIN"));
		this.setCheckInterval(p_generalConfig.getProperty("CHECK_INTERVAL"));
		this.setColumnLogSize(p_generalConfig.getProperty("COLUMN_LOG_SIZE"));
		this.setConnectionLifeTime(p_generalConfig.getProperty("CONNECTION_LIFE_TIME"));
		this.setDisconnectTimeInterval(p_generalConfig.getProperty("DISCONNECT_TIME_INTERVAL"));
		this.setJobCacheSize(p_generalConfig.getProperty("JOB_CACHE_SIZE"));
		this.setPassword(p_generalConfig.getProperty("PASSWORD"));
		this.setPreloadMetadata(p_generalConfig.getProperty("PRELOAD_METADATA"));
		this.setQueryTimeout(p_generalConfig.getProperty("QUERY_TIMEOUT"));
		this.setTimeout(p_generalConfig.getProperty("TIMEOUT"));
		this.setUser(p_generalConfig.getProperty("USER"));
		this.setPreOpenConnection(p_generalConfig.getProperty("PREOPEN_CONNECTION"));
		this.setFactoryType(p_generalConfig.getProperty("FACTORY_TYPE"));
		this.setSchemaName(p_generalConfig.getProperty("SCHEMA_NAME"));
		this.setUseDbmsProc(p_generalConfig.getProperty("IS_USE_DBMS_PROC"));
		
		// toArray fills the presized array. An empty list yields an empty array, not null, and it
		// replaces the null default of serviceInfo.
		String[] l_infos = new String[l_urlList.size()];
		l_infos = l_urlList.toArray(l_infos);
		this.setServiceInfo(l_infos);
	}
}
