/*
 * Registry of communication endpoints for the supervisor: listeners and senders keyed by target
 * name, plus mail and SMS external senders with on/off flags and lists of sender names to use. One
 * eager static instance is reachable through getInstance, and the public constructor allows more.
 * Maps are installed whole by setters. The use-name lists come from a semicolon string or, when
 * that is empty, from the sender map keys, so the matching sender map must be set before them.
 */
package PrireDex.PeakPerformance.Supervisor.Resource;

import PrireDex.PeakPerformance.Supervisor.API.AbstractSupervisorListener;
import PrireDex.PeakPerformance.Supervisor.API.ISender;
import PrireDex.PeakPerformance.Supervisor.Entity.Provider.SupervisorEntityProvider;
import PrireDex.PeakPerformance.Supervisor.Entity.SupervisorInfo;
import PrireDex.PeakPerformance.Supervisor.ExternalSevice.IExternalSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CommunicationResource
{
	// Listener will listen message from others, so that resources are different
	// by each supervisor.
	private HashMap<String, AbstractSupervisorListener> listeners;
	// Sender will send message to others according to connection
	private HashMap<String, ISender> senders;

	private boolean useMail;
	private HashMap<String, IExternalSender> mailSenders;

	private ArrayList<String> useMailName;

	// SMS
	private boolean useSms;
	private HashMap<String, IExternalSender> smsSenders;
	private ArrayList<String> useSmsName;

	/**
	 * Guards only the copy made in getSenders; no other method here takes it.
	 */
	private Object lockObject = new Object();

	static private CommunicationResource instance = new CommunicationResource();

	static public CommunicationResource getInstance()
	{
		return instance;
	}

	public CommunicationResource()
	{
		listeners = new HashMap<String, AbstractSupervisorListener>();
		senders = new HashMap<String, ISender>();

		useMail = false;
		mailSenders = new HashMap<String, IExternalSender>();
		useMailName = new ArrayList<String>();

		useSms = false;
		smsSenders = new HashMap<String, IExternalSender>();
		useSmsName = new ArrayList<String>();
	}

	/**
	 * Clears the received flag on every remote supervisor entry. SupervisorResources must already
	 * hold a supervisor provider, or the call chain throws NullPointerException.
	 */
	public void initializeRequestInfo()
	{
		SupervisorEntityProvider l_superProvider = SupervisorResources.getInstance().getSupervisorEntityProvider();

		Iterator<Map.Entry<String, SupervisorInfo>> l_superIter = l_superProvider.getRemoteInfoMap().entrySet().iterator();
		while (l_superIter.hasNext())
		{
			l_superIter.next().getValue().setReceived(false);
		}
	}

	public ISender getSender(String p_target)
	{
		return senders.get(p_target);
	}

	/**
	 * Looks up the fixed key "SERVER_CHANNEL" and returns null when the installed map has no such
	 * entry.
	 */
	public ISender getServerChannel()
	{
		return senders.get("SERVER_CHANNEL");
	}

	public ISender getClientChannel()
	{
		return senders.get("CLIENT_CHANNEL");
	}

	public AbstractSupervisorListener getListener(String p_target)
	{
		return listeners.get(p_target);
	}

	public void setListeners(HashMap<String, AbstractSupervisorListener> p_listeners)
	{
		listeners = p_listeners;
	}

	public void setSenders(HashMap<String, ISender> p_senders)
	{
		senders = p_senders;
	}

	/**
	 * Returns a shallow copy: callers may add or remove entries without touching the shared map,
	 * but the ISender objects are the same ones.
	 */
	@SuppressWarnings("unchecked")
	public HashMap<String, ISender> getSenders()
	{
		HashMap<String, ISender> l_senders = null;
		synchronized (lockObject)
		{
			l_senders = (HashMap<String, ISender>) senders.clone();
		}
		return l_senders;
	}

	/**
	 * Unlike getSenders, this returns the live map, so a caller's changes affect every user.
	 */
	public HashMap<String, AbstractSupervisorListener> getListeners()
	{
		return listeners;
	}

	public void setMailSenders(HashMap<String, IExternalSender> p_mailSenders)
	{
		mailSenders = p_mailSenders;
	}

	public boolean useMail()
	{
		return useMail;
	}

	public void setUseMail(boolean p_useMail)
	{
		useMail = p_useMail;
	}

	public IExternalSender getMailSender(String p_mailSenderName)
	{
		return mailSenders.get(p_mailSenderName);
	}

	public IExternalSender getSmsSender(String p_smsSenderName)
	{
		return smsSenders.get(p_smsSenderName);
	}

	/**
	 * Names are split on ';', so "a;b" gives [a, b]. String.split drops trailing empties, so
	 * "a;b;" also gives [a, b], while "a;;b" keeps an empty name. Null or empty input takes every
	 * key currently in smsSenders, in HashMap order.
	 */
	public void setUseSmsName(String p_useSmsNames)
	{
		useSmsName = new ArrayList<String>();
		String[] l_smsSenderName = null;
		if (p_useSmsNames != null && !p_useSmsNames.equals(""))
		{
			l_smsSenderName = p_useSmsNames.split(";");
			for (int i = 0; i < l_smsSenderName.length; i++)
				useSmsName.add(l_smsSenderName[i]);
		}
		else
		{
			l_smsSenderName = new String[smsSenders.size()];
			l_smsSenderName = smsSenders.keySet().toArray(l_smsSenderName);
			for (int i = 0; i < l_smsSenderName.length; i++)
				useSmsName.add(l_smsSenderName[i]);
		}
	}

	public void setSmsSenders(HashMap<String, IExternalSender> p_smsSenders)
	{
		smsSenders = p_smsSenders;
	}

	/**
	 * Same rules as setUseSmsName, falling back to the keys of mailSenders.
	 */
	public void setUseMailName(String p_useMailNames)
	{
		useMailName = new ArrayList<String>();
		String[] l_mailSenderName = null;
		if (p_useMailNames != null && !p_useMailNames.equals(""))
		{
			l_mailSenderName = p_useMailNames.split(";");
			for (int i = 0; i < l_mailSenderName.length; i++)
				useMailName.add(l_mailSenderName[i]);
		}
		else
		{
			l_mailSenderName = new String[mailSenders.size()];
			l_mailSenderName = mailSenders.keySet().toArray(l_mailSenderName);
			for (int i = 0; i < l_mailSenderName.length; i++)
				useMailName.add(l_mailSenderName[i]);
		}
	}

	/**
	 * Returns the live list. setUseMailName builds a new list rather than clearing this one, so an
	 * older reference keeps the previous names.
	 */
	public ArrayList<String> getUseMailName()
	{
		return useMailName;
	}

	public ArrayList<String> getUseSmsName()
	{
		return useSmsName;
	}

	public void setUseSms(boolean p_useSms)
	{
		this.useSms = p_useSms;
	}

	public boolean useSms()
	{
		return useSms;
	}
}
