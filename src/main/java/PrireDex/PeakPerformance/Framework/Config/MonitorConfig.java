/*
 * Holds failover monitoring thresholds, intervals, kill flags and a server channel map, each
 * starting from a built-in default. initialize takes the framework and member IDs from the FID and
 * MID system properties and the framework set ID from PeakPerformanceConfig. It then overrides
 * defaults from the SUPERVISOR, MONITORING and SERVER_CHANNEL sections of the given GeneralConfig,
 * reading MONITORING through transMonitoring. A missing section prints a ConfigNotFoundException
 * stack trace and keeps its defaults, and a value that fails to parse keeps its field's value too.
 */
package PrireDex.PeakPerformance.Framework.Config;

import PrireDex.PeakPerformance.Exception.ConfigNotFoundException;

import java.util.HashMap;

import org.w3c.dom.Node;

public class MonitorConfig extends AbstractConfigInfo {

	private String myFrameworkID = null;
	private String myMemberID = null;
	private String myFrameworkSetID = "";
	/**
	 * Defaults used for any property that is absent or fails to parse.
	 */
	private double appMaxPtime = 300;
	private double appWarnPtime = 180;
	private double appWarnQcount = 500;
	private double appRefreshQcount = 10000;
	private double vmWarnSize = 2500;
	/**
	 * Paired with vmWarnSize: parsing VM_WARN_SIZE sets one of the two and zeroes the other.
	 */
	private float vmWarnSizePercent = 70;
	private int addInterval = 10;
	private double appTotalQcount = 5000;
	private boolean isRefreshQ = false;
	private double connWarnQcount = 1000;
	private int ppMonInterval = 30 ;
	private String appList = null;
	
	private boolean isMsgDownKill = true;
	private boolean isDBDownKill = true;
	
	/**
	 * Filled from the SERVER_CHANNEL keys; entries are added and never cleared, so a second
	 * initialize keeps keys missing from the new section.
	 */
	private HashMap<String, String> serverChannelList = new HashMap<String, String>();
	
	private double takeoverInterval = 3600;
	private double completeTakeoverInterval = 30;

	public MonitorConfig() {
		super("monitor");
	}

	/**
	 * Returns null and reads nothing; settings arrive through initialize.
	 */
	@Override
	public GeneralConfig parse(Node node) {
		return null;
	}

	public String getMyFrameworkID() {
		return myFrameworkID;
	}
	
	public String getMyMemberID() {
		return myMemberID;
	}
	
	public String getMyFrameworkSetID() {
		return myFrameworkSetID;
	}
	
	public double getAppMaxPtime() {
		return appMaxPtime;
	}
	
	public double getAppWarnPtime() {
		return appWarnPtime;
	}
	
	public double getAppWarnQcount() {
		return appWarnQcount;
	}
	
	public double getAppRefreshQcount() {
		return appRefreshQcount;
	}
	
	public double getVmWarnSize() {
		return vmWarnSize;
	}
	
	public double getVmWarnSizePercent() {
		return vmWarnSizePercent;
	}
	
	public int getAddInterval() {
		return addInterval;
	}
	
	public double getAppTotalQcount() {
		return appTotalQcount;
	}

	public boolean isRefreshQ() {
		return isRefreshQ;
	}
	
	public double getConnWarnQcount() {
		return connWarnQcount;
	}

	public int getPpMonInterval() {
		return ppMonInterval;
	}

	public String getAppList() {
		return appList;
	}

	public boolean isMsgDownKill() {
		return isMsgDownKill;
	}
	
	public boolean isDBDownKill() {
		return isDBDownKill;
	}
	
	/**
	 * Returns the field itself, so a caller's changes show up in this config.
	 */
	public HashMap<String, String> getServerChannelList() {
		return this.serverChannelList;
	}
	
	/**
	 * Each section is looked up by name on p_generalConfig, and a missing one is reported and
	 * skipped without stopping the others.
	 */
	@Override
	public void initialize(GeneralConfig p_generalConfig) {
		
		GeneralConfig l_generalConfig = null;
		String l_property = null;
		
		this.setGeneralConfig(p_generalConfig);

		this.myFrameworkID =  System.getProperty("FID");
		this.myMemberID = System.getProperty("MID");
		this.myFrameworkSetID = PeakPerformanceConfig.getInstance().getFrameworkSetID();
        
        l_generalConfig = p_generalConfig.getConfig("SUPERVISOR");
        if(l_generalConfig==null){
        	new ConfigNotFoundException("FAILOVER.SUPERVISOR").printStackTrace();
        }else{
        	
        	// Only T, in any case, gives true; other present text turns the flag off, while an
        	// absent key keeps the default of true.
        	l_property = l_generalConfig.getProperty("MSG_DOWN_KILL");
            if(l_property!=null){
            	try{
            		isMsgDownKill = l_property.equalsIgnoreCase("T");
            	}catch(Exception e){}
            }
            
            l_property = l_generalConfig.getProperty("DB_DOWN_KILL");
            if(l_property!=null){
            	try{
            		isDBDownKill = l_property.equalsIgnoreCase("T");
            	}catch(Exception e){}
            }
            
            // Unparseable integers are ignored, keeping 30 for PPMON_INTERVAL and 10 for
            // ADD_INTERVAL.
            l_property = l_generalConfig.getProperty("PPMON_INTERVAL");
            if(l_property!=null){
            	try{
            		ppMonInterval = Integer.parseInt(l_property);
            	}catch(Exception e){}
            }
            
            l_property = l_generalConfig.getProperty("ADD_INTERVAL");
            if(l_property!=null){
            	try{
            		addInterval = Integer.parseInt(l_property);
            	}catch(Exception e){}
            }
        
            // Parsed with Double.parseDouble, so fractions such as 2.5 are accepted, unlike the
            // MONITORING values.
            l_property = l_generalConfig.getProperty("COMPLETE_TAKEOVER_INTERVAL");
            if(l_property!=null){
            	try{
            		completeTakeoverInterval = Double.parseDouble(l_property);
            	}catch(Exception e){}
            }
            
            l_property = l_generalConfig.getProperty("TAKEOVER_INTERVAL");
            if(l_property!=null){
            	try{
            		takeoverInterval = Double.parseDouble(l_property);
            	}catch(Exception e){}
            }
        }
        
        transMonitoring(p_generalConfig);

        l_generalConfig = p_generalConfig.getConfig("SERVER_CHANNEL");
        if(l_generalConfig==null){
        	new ConfigNotFoundException("FAILOVER.SERVER_CHANNEL").printStackTrace();
        }else{
        	for(String l_key : l_generalConfig.getPropertyKeyList()) {
        		this.serverChannelList.put(l_key, l_generalConfig.getProperty(l_key));
        	}
        }
        
	}
	
	/**
	 * Reads only the MONITORING section of the given config and updates the thresholds in place;
	 * initialize calls it after the SUPERVISOR section.
	 */
	public void transMonitoring(GeneralConfig generalConfig) {
		GeneralConfig tempGeneralConfig = generalConfig.getConfig("MONITORING");
		String tempProperty = null;

		if(tempGeneralConfig==null){
			new ConfigNotFoundException("FAILOVER.MONITORING").printStackTrace();
        }else{
    		
        	// These double fields are filled through Integer.parseInt, so "12.5" fails and the
        	// current value, by default 5000 here, is kept.
        	tempProperty = tempGeneralConfig.getProperty("APP_TOTAL_QCOUNT");
            if(tempProperty!=null){
            	try{
            		appTotalQcount = Integer.parseInt(tempProperty);
            	}catch(Exception e){}
            }
            tempProperty = tempGeneralConfig.getProperty("APP_MAX_PTIME");
            if(tempProperty!=null){
            	try{
            		appMaxPtime = Integer.parseInt(tempProperty);
            	}catch(Exception e){}
            }
            tempProperty = tempGeneralConfig.getProperty("APP_WARN_PTIME");
            if(tempProperty!=null){
            	try{
            		appWarnPtime = Integer.parseInt(tempProperty);
            	}catch(Exception e){}
            }
            tempProperty = tempGeneralConfig.getProperty("APP_WARN_QCOUNT");
            if(tempProperty!=null){
            	try{
            		appWarnQcount = Integer.parseInt(tempProperty);
            	}catch(Exception e){}
            }
            tempProperty = tempGeneralConfig.getProperty("APP_REFRESH_QCOUNT");
            if(tempProperty!=null){
            	try{
            		appRefreshQcount = Integer.parseInt(tempProperty);
            	}catch(Exception e){}
            }
            
            // VM_WARN_SIZE is either an absolute size or a percentage such as 70%
            tempProperty = tempGeneralConfig.getProperty("VM_WARN_SIZE");
            if(tempProperty!=null){
            	try{
            		// "3000" sets vmWarnSize to 3000 and the percent to 0; "80%" fails here and
            		// the handler below sets vmWarnSize to 0 and the percent to 80.
            		vmWarnSize = Integer.parseInt(tempProperty);
            		vmWarnSizePercent = 0;
            	}catch(NumberFormatException e){
            		int percentInx = tempProperty.indexOf("%");
            		if(percentInx > -1) {
            			String vmWarnSizeString = tempProperty.substring(0, percentInx); 
            			vmWarnSize = 0;
                		vmWarnSizePercent = Integer.parseInt(vmWarnSizeString);
            		}else {
            			// Text that is neither a whole number nor holds a percent sign is reported
            			// on standard output, and both fields keep their values.
            			System.out.println("FAILOVER.MONITORING.VM_WARN_SIZE Parsing failed! Please check configuration. Value : " + tempProperty);
            		}
            	}
            }
            
            tempProperty = tempGeneralConfig.getProperty("CONN_WARN_QCOUNT");
            if(tempProperty!=null){
            	try{
            		connWarnQcount = Integer.parseInt(tempProperty);
            	}catch(Exception e){}
            }
            
            // T in any case turns refresh on; other present text turns it off.
            tempProperty = tempGeneralConfig.getProperty("IS_REFRESH_Q");
            if(tempProperty!=null){
            	try{
            		isRefreshQ = tempProperty.equalsIgnoreCase("T");
            	}catch(Exception e){}
            }
            
            // Assigned without the null check the other properties get.
            appList = tempGeneralConfig.getProperty("APP_LIST");
            
        }
	
	}

	public double getTakeoverInterval() {
		return takeoverInterval;
	}

	public double getCompleteTakeoverInterval() {
		return completeTakeoverInterval;
	}
	
}
