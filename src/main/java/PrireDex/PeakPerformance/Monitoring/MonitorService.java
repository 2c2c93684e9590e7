package PrireDex.PeakPerformance.Monitoring;

import PrireDex.PeakPerformance.Framework.MonitoringService;

import java.util.Date;

/**
 * All the methods in this class delegate to the MonitoringService class.
 * 
 * @see PrireDex.PeakPerformance.Framework.MonitoringService
 */
public class MonitorService 
{
	/**
	 * Static, so it is shared by all instances. Each construction reassigns it from
	 * MonitoringService.getInstance().
	 */
	private static MonitoringService monitoringService = null;
	
    /**
     * Constructor of this class.
     */
    public MonitorService()
    {
        monitoringService = MonitoringService.getInstance();
    }

    /**
     * Returns the current role of the server.
     * 
     * @return PrireDex.PeakPerformance.Framework.MonitoringService#getRole()
     */
    public String getRole()
    {
        return monitoringService.getRole();
    }

    /**
     * Returns the difference between the time of this server and the DB server.
     * 
     * @return PrireDex.PeakPerformance.Framework.MonitoringService#getDiffDBActTime()
     */
    public long getDiffDBActTime()
    {
        return monitoringService.getDiffDBActTime();
    }

    /**
     * Returns the difference from the message alive time.
     * 
     * @return PrireDex.PeakPerformance.Framework.MonitoringService#getDiffMessageAliveTime()
     */
    public long getDiffMessageAliveTime()
    {
        return monitoringService.getDiffMessageAliveTime();
    }

    /**
     * Returns the time of the DB server.
     * 
     * @return PrireDex.PeakPerformance.Framework.MonitoringService#getDBActTime()
     */
    public Date getDBActTime()
    {
        return monitoringService.getDBActTime();
    }

    /**
     * Returns the message alive time.
     * 
     * @return PrireDex.PeakPerformance.Framework.MonitoringService#getMessageAliveTime()
     */
    public Date getMessageAliveTime()
    {
        return monitoringService.getMessageAliveTime();
    }

    /**
     * Returns the IP address of the current server.
     * 
     * @return PrireDex.PeakPerformance.Framework.MonitoringService#getServerIP()
     */
    public String getMyIP()
    {
        return monitoringService.getServerIP();
    }
    
   /**
    * Passes p_dasName through unchanged. Any exception from MonitoringService reaches the caller,
    * unlike the other delegating methods, which declare none.
    */
   public int getDAS2CurrentPooledConnectionCount(String p_dasName) throws Exception{
	   
	   return monitoringService.getDAS2CurrentPooledConnectionCount(p_dasName);
   }
}
