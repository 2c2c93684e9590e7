/*
 * Base for supervisor listeners: the owner injects an IListenerEvent and a GeneralConfig through
 * the setters, putMessage relays incoming text to that event, and the status, alarm, alive and
 * force-down hooks do nothing unless a subclass overrides them.
 */
package PrireDex.PeakPerformance.Supervisor.API;

import PrireDex.PeakPerformance.Framework.Config.GeneralConfig;
import PrireDex.PeakPerformance.Supervisor.Connectivity.IListenerEvent;

import org.w3c.dom.Node;

public abstract class AbstractSupervisorListener
{

	protected IListenerEvent event = null;
	protected GeneralConfig configuration = null;
	protected String channelType = null;

	public abstract void initialize(String channelType);

	public void putMessage(String p_message)
	{

		// setEvent must be called first; with no event set, this call throws NullPointerException.
		this.event.onMessage(p_message);
	}

	public void setEvent(IListenerEvent p_listenerEvent)
	{

		this.event = p_listenerEvent;
	}

	public void setConfiguration(GeneralConfig p_configuration)
	{

		this.configuration = p_configuration;
	}

	public void onStatusRequest(String p_supervisorIP)
	{
	}

	public void onStatusReply(String p_supervisorIP, String p_frameworkList)
	{
	}

	public void onAlarm(String p_data)
	{
	}

	public void onAlive(Node p_node)
	{
	}

	public void onForceDown(Node p_node)
	{
	}
}
