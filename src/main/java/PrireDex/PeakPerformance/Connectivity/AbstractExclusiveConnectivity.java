/*
 * Forwards each queue item to an application framework, if one is set, after stamping its start
 * time, turning text into an object message, parsing it and filling a blank service ID and target
 * from this connection's application and equipment names. The item is then passed to putMessage
 * whether forwarding ran, was skipped or failed.
 */
package PrireDex.PeakPerformance.Connectivity;

import PrireDex.PeakPerformance.Framework.IApplicationFramework;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.StringHandler;

public  abstract class AbstractExclusiveConnectivity extends AbstractConnectivity
{
	/**
	 * Stays null until setUnitApplicationFramework is called; while null, put skips the forwarding
	 * block.
	 */
	private IApplicationFramework unitApplicationFramework = null;
	private String eqpName = null;
	private String connectivityType = null;
	private String applicationName = null;
	
	public final void put(AbstractQueueItem p_item)
	{
		if(this.unitApplicationFramework != null)
		{
			try
			{
				p_item.setStartTime();
				if(p_item.getObjectMessage() == null)
				{
					// a text item is read as an object message: the application's workers take only those
					String l_message = p_item.getMessage();
					p_item.createObjectMessage().setMessage(l_message);
				}
				p_item.parse();
				String l_serviceID= p_item.getObjectMessage().getServiceID();
				String l_target = p_item.getObjectMessage().getTarget();
				// A null or empty service ID falls back to applicationName; a non-blank one is
				// kept.
				if(l_serviceID == null || l_serviceID.equals(""))
				{
					p_item.getObjectMessage().setServiceID(this.applicationName);
				}
				if(l_target == null || l_target.equals(""))
				{
					p_item.getObjectMessage().setTarget(this.eqpName);
				}
				// Unlike service ID and target, the connectivity type is always overwritten.
				p_item.getObjectMessage().setConnectivityType(this.connectivityType);
				this.unitApplicationFramework.putMessage(p_item);
			}
			catch(Exception e)
			{
				// Any failure is logged and swallowed, so the item still reaches putMessage below.
				Trace.writeLog("AbstractConnectivity", "putMessage", StringHandler.getStackTrace(e),(short) 10);
			}
		}
		putMessage(p_item);
	}
	
	public final void setUnitApplicationFramework (IApplicationFramework p_applicationFramework)
	{
		this.unitApplicationFramework = p_applicationFramework;
	}

	public String getEqpName() {
		return eqpName;
	}

	public void setEqpName(String p_eqpName) {
		this.eqpName = p_eqpName;
	}

	public String getConnectivityType() {
		return connectivityType;
	}

	public void setConnectivityType(String p_connectivityType) {
		this.connectivityType = p_connectivityType;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public void setApplicationName(String p_applicationName) {
		this.applicationName = p_applicationName;
	}
}
