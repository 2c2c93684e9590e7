/*
 * Routes each incoming queue item to the application container named by the item's application
 * name. It uses the dispatcher that initialize obtains from the unit framework manager. Whether an
 * item is delivered depends on the framework role and on the container's standby run mode. Unknown
 * applications and any exceptions are only logged. Before initialize has set the dispatcher,
 * putMessage fails on the null field and merely logs the exception.
 */
package PrireDex.PeakPerformance.Framework;

import PrireDex.PeakPerformance.Connectivity.AbstractQueueItem;
import PrireDex.PeakPerformance.Framework.Application.ApplicationContainer;
import PrireDex.PeakPerformance.Framework.Application.ApplicationDispatcher;
import PrireDex.PeakPerformance.Message.EquipmentModel;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.StringHandler;

public class UnitApplicationFramework implements IApplicationFramework 
{
	
	private ApplicationDispatcher appDispatcher = null;
	private ISystemManager frameworkManager = null;

	@Override
	public String getQueueSize() {
		return null;
	}

	@Override
	public String getThreadSize() {
		return null;
	}

	@Override
	public void putMessage(AbstractQueueItem p_item) {
		try
		{
			final String l_serviceName = p_item.getApplicationName();
			final ApplicationContainer l_appContainer = this.appDispatcher.getApplicationContainer(l_serviceName);
			// The role is read for every message, so a change of role applies from the next item
			// onward.
			int l_frameworkRole = FrameworkManagerService.getInstance().getFrameworkRole();
			
			if(l_appContainer != null)
			{
				Trace.writeLog(System.getProperty("FID"),
									p_item.getPid(),
									p_item.getTid(),
									p_item.getApplicationName(),
									p_item.getEqpId(),
									"FRAMEWORK TRACE",
									"ApplicationDispatcher",
									"PutMessage",
									(short) 20,
									"PASS");
				
				// Roles 0 and 15 always run; other roles only when the container runs in standby mode
				if(l_frameworkRole == 0 || l_frameworkRole == 15)
				{	
					l_appContainer.putMessage(p_item);
				}
				else
				{
					if(l_appContainer.getStandbyRunMode())
					{	
						l_appContainer.putMessage(p_item);
					}
				}
				
				// This line is logged whether or not the item was actually delivered.
				writeLog( "putMessage" , "Application Name is " + l_appContainer.getName() , (short) 40);
			}
			else
			{
				Trace.writeLog(System.getProperty("FID"),
									p_item.getPid(),
									p_item.getTid(),
									p_item.getApplicationName(),
									p_item.getEqpId(),
									"FRAMEWORK TRACE",
									"ApplicationDispatcher",
									"PutMessage",
									(short) 10,
									"CANNOT FIND RELATED APPLICATION MANAGER");
				writeLog( "putMessage" , "Application is null." , (short) 40);
			}
		}
		catch(Exception e)
		{
			// Any exception, including the one from a missing dispatcher, is logged and not passed
			// on to the caller.
			writeLog( "putMessage" , StringHandler.getStackTrace(e) , (short) 10);
		}

	}

	@Override
	public void initialize( String p_configXml) {
		
		// Setup runs only when the configuration is null or empty; any non-empty string leaves
		// both fields unset.
		if( p_configXml == null || p_configXml.equals("")){
			
			writeLog( "initialize" , "Configuration is "+p_configXml, (short) 10);
			// Framework manager
			this.frameworkManager = UnitFrameworkManager.getInstance();
			// Application Dispatcher
			this.appDispatcher = ((UnitFrameworkManager)frameworkManager).getApplicationDispatcher();		
			// Equipment Model
			EquipmentModel.getInstance();
			
			writeLog( "initialize" , "Application Dispatcher was initialized." , (short) 10);
			}
	}

	private void writeLog(String p_functionName, String p_message,short p_mode) 
	{
		// Logs under the class name as the source.
		Trace.writeLog("UnitApplicationFramework", p_functionName, p_message, p_mode);
	}
}
