/*
 * Routes an outgoing message either into a local queue (application framework, data parsing
 * service or service dispatcher) or out over the system or external connectivity. The choice
 * depends on the configured framework type, the message's application name and its equipment
 * target. A lazily created singleton reads the config, connectivities and equipment model once in
 * its constructor; the three setters must be called before any putMessage path that hands items to
 * those targets. Most putMessage overloads wrap the input in a queue item, parse it for the
 * application name and equipment id, then walk one shared decision chain, and the request-reply
 * overloads block for the answer. buildMessageNode turns an object message into an XML service
 * element carrying hex-encoded serialized data for connectivity sends.
 */
package PrireDex.PeakPerformance.Message;

import PrireDex.PeakPerformance.API.AbstractObjectMessage;
import PrireDex.PeakPerformance.API.DefaultObjectMessage;
import PrireDex.PeakPerformance.Connectivity.AbstractQueueItem;
import PrireDex.PeakPerformance.Connectivity.IConnectivity;
import PrireDex.PeakPerformance.ContextService.ServiceDispatcher;
import PrireDex.PeakPerformance.Exception.TimeOutException;
import PrireDex.PeakPerformance.Framework.Application.ApplicationContainer;
import PrireDex.PeakPerformance.Framework.Application.IModelProviderContainer;
import PrireDex.PeakPerformance.Framework.Config.DBConfigAttributeList;
import PrireDex.PeakPerformance.Framework.Config.PeakPerformanceConfig;
import PrireDex.PeakPerformance.Framework.FrameworkManagerService;
import PrireDex.PeakPerformance.Framework.IApplicationFramework;
import PrireDex.PeakPerformance.Framework.ISystemManager;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.CompressHandler;
import PrireDex.PeakPerformance.Utility.ObjectHandler;
import PrireDex.PeakPerformance.Utility.StringHandler;
import PrireDex.PeakPerformance.Utility.Xml.XmlTextWriter;

/**
 * This class is responsible for delivery of a message
 * 
 */
public class InnerQueue
{	
	/**
	 * Shared instance, created on the first getInstance call and reused for the life of the class.
	 */
	private static InnerQueue innerQueue = null;
	
	private IApplicationFramework applicationFramework = null;
	/**
	 * Receives central-mode object messages whose application name is exactly "DP"; null until
	 * setDataParsingService is called.
	 */
	private IApplicationFramework dataParsingService = null;
	/**
	 * Taken from FrameworkManagerService at construction; carries inter-core messages for
	 * applications known to the DB attribute list but not configured here, and for targets not
	 * found locally.
	 */
	private IConnectivity systemConn = null;
	/**
	 * Stays null when no external connection name is configured, in which case every external send
	 * is silently skipped and request-reply calls return null.
	 */
	private IConnectivity externalConn = null;
	
	private PeakPerformanceConfig config = null;
	ISystemManager.FRAMEWORK_TYPE frameworkType = null;
	private EquipmentModel eqpModel = null;
	private ServiceDispatcher serviceDispatcher = null;
	
	/**
	 * When false, central mode drops messages for applications known elsewhere and treats every
	 * equipment target as local without any lookup.
	 */
	private boolean isAutoInterMessage = true;
	/**
	 * Chooses how a target not known to the equipment model is checked: a non-empty model name
	 * (true) or a key lookup (false) in the application's model provider container.
	 */
	private boolean isAutoTarget = false;

	/**
	 * Constructor
	 */
	private InnerQueue()
	{
		// Reads every routing setting once, so later config changes are not seen by the existing
		// singleton.
		String l_externalConnName = null;
		config = PeakPerformanceConfig.getInstance();
		systemConn = FrameworkManagerService.getInstance().getSystemConnectivity();		
		eqpModel = EquipmentModel.getInstance();		
		frameworkType = config.getFrameworkType();
		l_externalConnName = config.getExternalConnName();
		// An empty or null external name leaves externalConn null instead of looking up a
		// connectivity.
		if(l_externalConnName != null && !l_externalConnName.equals(""))
			externalConn = FrameworkManagerService.getInstance().getConnectivity(l_externalConnName);
		isAutoInterMessage = config.getIsAutoInterMessage();
		isAutoTarget = config.isAutoTarget();
	}

	/**
	 * This method is used to get singleton instance of this class
	 * 
	 * @return InnerQueue
	 */
	public static synchronized InnerQueue getInstance()
	{
		// The method is synchronized, so concurrent first callers cannot build two instances.
		if (innerQueue == null)
		{
			innerQueue = new InnerQueue();
		}
		return innerQueue;
	}
	
	/**
	 * This method will set ApplicationFramework.
	 * 
	 * @param IApplicationFramework
	 *            p_applicationFramework
	 */
	public void setApplicationFramework(IApplicationFramework p_applicationFramework)
	{
		applicationFramework = p_applicationFramework;
	}
	
	/**
	 * This method will set DataParsingService.
	 * 
	 * @param IApplicationFramework
	 *            p_dataParsingService
	 */
	public void setDataParsingService(IApplicationFramework p_dataParsingService)
	{
		dataParsingService = p_dataParsingService;
	}
	
	/**
	 * This method will set ServiceDispatcher.
	 * 
	 * @param ServiceDispatcher
	 *            p_serviceDispatcher
	 */
	public void setServiceDispatcher(ServiceDispatcher p_serviceDispatcher)
	{
		serviceDispatcher = p_serviceDispatcher;
	}
	
	 
	/**
	 * This method is used to put message into the queue.
	 * 
	 * @param String
	 *            p_message
	 */
	public void putMessage(String p_message)
	{
		// Wraps plain text in a DefaultObjectMessage so it follows the object-message routing
		// rules, including the "DP" and "_SYSTEM." branches.
		DefaultObjectMessage l_objMsg = new DefaultObjectMessage();
		l_objMsg.setMessage(p_message);
		putMessage(l_objMsg);
	}
	
	/**
	 * This method is used to put message into the queue.
	 * 
	 * @param AbstractQueueItem
	 *            p_item
	 */
	public void putMessage(AbstractQueueItem p_item)
	{
		DBConfigAttributeList l_configAttribute = null;
		String l_appName = null;	
		String l_target = null;
		boolean l_isTarget = false;
		ApplicationContainer l_appContainer = null;	  
		
		// parse must run before the getters below, because the application name and equipment id
		// come from the parsed item.
		p_item.parse();
		p_item.setStartTime();		
		l_appName = p_item.getApplicationName();
		l_target = p_item.getEqpId();
		
		// UNIT mode and "@SYSTEM" messages bypass every other check and go straight to the local
		// application framework.
		if(frameworkType == ISystemManager.FRAMEWORK_TYPE.UNIT || "@SYSTEM".equals(l_appName))
		{
			applicationFramework.putMessage(p_item);
		}		
		else if(frameworkType == ISystemManager.FRAMEWORK_TYPE.CENTRAL)
		{
			// This item-based path has no "DP" or "_SYSTEM." branches, so those names fall through
			// to the config lookup like any other application name.
			if(l_appName == null || l_appName.equals(""))
			{
				// externalConn
				if(externalConn != null)
					externalConn.send(null, p_item.getMessage());
			}
			else if(config.getApplicationConfig(l_appName) == null)
			{
				// The application is not configured locally, so the DB attribute list decides
				// whether it is a known application on another core (system connectivity) or
				// something foreign (external connectivity).
				l_configAttribute = DBConfigAttributeList.getInstance();
				if(l_configAttribute.isApplicationName(l_appName))
				{
					// send internal
					if(isAutoInterMessage)
					{
						// An item that carries only text is sent as is, while one holding an
						// object message is serialized into an inter-core XML node.
						if(p_item.getObjectMessage() == null)
							systemConn.send(null, p_item.getMessage());
						else
							systemConn.send(null, buildMessageNode(p_item.getObjectMessage(), true, false, false)); 	
					}
				}
				else
				{
					// externalConn
					if(externalConn != null)
					{
						externalConn.send(null, p_item.getMessage());
					}
				}
			}
			else if(l_target == null || l_target.equals(""))
			{
				applicationFramework.putMessage(p_item);
			}
			else
			{
				if(isAutoInterMessage)
				{
					// Example: target "EQ1", isAutoInterMessage true, the equipment model does not
					// know "EQ1", isAutoTarget false and the model container has no key "EQ1";
					// l_isTarget stays false and the item goes out on systemConn.
					l_isTarget = eqpModel.getEquipmentName(l_target);
					if(!l_isTarget)
					{
						// The lookup assumes the dispatcher returns a container for every locally
						// configured application name.
						l_appContainer = FrameworkManagerService.getInstance().getApplicationDispatcher().getApplicationContainer(l_appName);						
						IModelProviderContainer l_modelContainer = l_appContainer.getModelProviderContainer();						
						if(isAutoTarget)
						{
							String l_modelName = l_modelContainer.getModelName(l_target);
							if(l_modelName != null && !l_modelName.equals(""))
								l_isTarget = true;
						}
						else
							l_isTarget = l_modelContainer.hasKey(l_target);
					}					
				}
				else
					l_isTarget = true;
				// A target confirmed locally is queued here, and any other target is forwarded
				// over the system connectivity for another core to handle.
				if(l_isTarget)
					applicationFramework.putMessage(p_item);
				else
				{						
					// send internal
					if(p_item.getObjectMessage() == null)
						systemConn.send(null, p_item.getMessage());
					else
						systemConn.send(null, buildMessageNode(p_item.getObjectMessage(), true, false, false)); 
				}
			}				
		}
	}

	/**
	 * This method is used to put message into the queue.
	 * 
	 * @param AbstractObjectMessage
	 *            p_objectMessage
	 */
	public void putMessage(AbstractObjectMessage p_objectMessage)
	{
		InnerQueueItem l_item = null;
		DBConfigAttributeList l_configAttribute = null;
		String l_appName = null;		
		String l_target = null;
		String l_interMessage = null;
		String l_externalMessage = null;
		boolean l_isTarget = false;
		// The queue item is created first so that parsing fills in the application name and
		// equipment id read below.
		l_item = new InnerQueueItem();		
		ApplicationContainer l_appContainer = null;
		l_item.setObjectMessage(p_objectMessage);
		l_item.parse();
		l_item.setStartTime();	
		l_appName = l_item.getApplicationName();
		l_target = l_item.getEqpId();
		
		if(frameworkType == ISystemManager.FRAMEWORK_TYPE.UNIT || "@SYSTEM".equals(l_appName))
		{
			applicationFramework.putMessage(l_item);
		}		
		else if(frameworkType == ISystemManager.FRAMEWORK_TYPE.CENTRAL)
		{			
			// Fetched up front because the branch for unknown applications consults it.
			l_configAttribute = DBConfigAttributeList.getInstance();
			
			if(l_appName == null || l_appName.equals(""))
			{
				// With p_isInter false, buildMessageNode puts the message's raw data in the value
				// attribute rather than the serialized hex.
				l_externalMessage = buildMessageNode(p_objectMessage, false, false, false);
				// send externalConn
				if(externalConn != null)
					externalConn.send(null, l_externalMessage);							
			}
			else if(l_appName.equals("DP"))
			{
				// send to DP
				dataParsingService.putMessage(l_item);				
			}
			else if(l_appName.startsWith("_SYSTEM."))
			{
				// send to ServiceDispatcher
				serviceDispatcher.putMessage(l_item);
			}
			else if(config.getApplicationConfig(l_appName) == null)
			{				
				// A name the DB list recognises but that is not configured here goes over the
				// system connectivity, and only when automatic inter-core messaging is on;
				// otherwise the message is dropped.
				if(l_configAttribute.isApplicationName(l_appName))
				{
					// send internal
					if(isAutoInterMessage)
					{
						// Inter-core messages carry the whole serialized object as hex, so the
						// receiving core can rebuild it.
						l_interMessage = buildMessageNode(p_objectMessage, true, false, false);
						systemConn.send(null, l_interMessage);
					}
				}
				else
				{
					// SendMessage to externalConn
					if(externalConn != null)
					{
						l_externalMessage = buildMessageNode(p_objectMessage, false, false, false);
						externalConn.send(null, l_externalMessage);
					}
				}
			}			
			else if(l_target == null || l_target.equals(""))
			{
				applicationFramework.putMessage(l_item);
			}
			else
			{				
				// This target check is the same one used by the item-based overload above.
				if(isAutoInterMessage)
				{
					l_isTarget = eqpModel.getEquipmentName(l_target);
					if(!l_isTarget)
					{
						l_appContainer = FrameworkManagerService.getInstance().getApplicationDispatcher().getApplicationContainer(l_appName);												
						IModelProviderContainer l_modelContainer = l_appContainer.getModelProviderContainer();						
						if(isAutoTarget)
						{
							String l_modelName = l_modelContainer.getModelName(l_target);
							if(l_modelName != null && !l_modelName.equals(""))
								l_isTarget = true;
						}
						else
							l_isTarget = l_modelContainer.hasKey(l_target);
					}					
				}
				else
					l_isTarget = true;				
				
				if(l_isTarget)
					applicationFramework.putMessage(l_item);
				else
				{						
					// send internal
					l_interMessage = buildMessageNode(p_objectMessage, true, false, false);							
					// Sent uncompressed; the compressed overload below differs only in the last
					// buildMessageNode argument.
					systemConn.send(null, l_interMessage);	
				}		
			}				
		}		
	}
	
	/**
	 * This method is used to put message into the queue.
	 * 
	 * @param AbstractObjectMessage
	 *            p_objectMessage 
	 * @param boolean
	 * 			  p_isCompress
	 */
	public void putMessage(AbstractObjectMessage p_objectMessage, boolean p_isCompress)
	{
		// Only a true flag takes the compressed route; false delegates to the plain overload, so
		// the two stay in step only if both keep the same branch order.
		if(p_isCompress)
		{						
			InnerQueueItem l_item = null;
			DBConfigAttributeList l_configAttribute = null;
			String l_appName = null;
			String l_target = null;		
			String l_interMessage = null;
			String l_externalMessage = null;
			boolean l_isTarget = false;
			l_item = new InnerQueueItem();		
			ApplicationContainer l_appContainer = null;
			l_item.setObjectMessage(p_objectMessage);
			l_item.parse();
			l_item.setStartTime();
			l_appName = l_item.getApplicationName();
			l_target = l_item.getEqpId();
			
			if(frameworkType == ISystemManager.FRAMEWORK_TYPE.UNIT || "@SYSTEM".equals(l_appName))
			{
				applicationFramework.putMessage(l_item);
			}		
			else if(frameworkType == ISystemManager.FRAMEWORK_TYPE.CENTRAL)
			{				
				l_configAttribute = DBConfigAttributeList.getInstance();
				
				if(l_appName == null || l_appName.equals(""))
				{
					// Compression only changes the hex payload, which external nodes do not use,
					// so this node matches the uncompressed external one.
					l_externalMessage = buildMessageNode(p_objectMessage, false, false, true);
					// send externalConn
					if(externalConn != null)
						externalConn.send(null, l_externalMessage);							
				}
				else if(l_appName.equals("DP"))
				{
					// send to DP
					dataParsingService.putMessage(l_item);				
				}
				else if(l_appName.startsWith("_SYSTEM."))
				{
					// send to ServiceDispatcher
					serviceDispatcher.putMessage(l_item);
				}
				else if(config.getApplicationConfig(l_appName) == null)
				{					
					if(l_configAttribute.isApplicationName(l_appName))
					{
						// send internal
						if(isAutoInterMessage)
						{
							// The '>' mark and gzip data are applied here, so the receiving core
							// must gunzip before deserializing.
							l_interMessage = buildMessageNode(p_objectMessage, true, false, true);
							systemConn.send(null, l_interMessage);
						}
					}
					else
					{
						// SendMessage to externalConn
						if(externalConn != null)
						{
							l_externalMessage = buildMessageNode(p_objectMessage, false, false, true);
							externalConn.send(null, l_externalMessage);
						}
					}
				}				
				else if(l_target == null || l_target.equals(""))
				{
					applicationFramework.putMessage(l_item);
				}
				else
				{					
					// Same target resolution as the uncompressed path: equipment model first, then
					// the application's model provider container.
					if(isAutoInterMessage)
					{
						l_isTarget = eqpModel.getEquipmentName(l_target);
						if(!l_isTarget)
						{
							l_appContainer = FrameworkManagerService.getInstance().getApplicationDispatcher().getApplicationContainer(l_appName);												
							IModelProviderContainer l_modelContainer = l_appContainer.getModelProviderContainer();
							if(isAutoTarget)
							{
								String l_modelName = l_modelContainer.getModelName(l_target);
								if(l_modelName != null && !l_modelName.equals(""))
									l_isTarget = true;
							}
							else
								l_isTarget = l_modelContainer.hasKey(l_target);							
						}						
					}
					else
						l_isTarget = true;					
					if(l_isTarget)
						applicationFramework.putMessage(l_item);
					else
					{						
						// send internal
						l_interMessage = buildMessageNode(p_objectMessage, true, false, true);							
						// Compressed inter-core request for a target that is not local.
						systemConn.send(null, l_interMessage);	
					}		
				}				
			}
		    
		}
		else
		{
			putMessage(p_objectMessage);
		}
	}

	/**
	 * This method is used to put received request-reply message into the queue.
	 * and wait for reply for specified timeout.
	 * 
	 * @param String
	 *            p_message
	 *            
	 * @param long
	 *            p_timeOut
	 *            
	 * @return String
	 */
	
	public String putMessage(String p_message, long p_timeOut) throws TimeOutException
	{
		String l_replyMessage = null;
		DefaultObjectMessage l_objMsg = new DefaultObjectMessage();
		AbstractObjectMessage l_replyObjMsg = null;
		l_objMsg.setMessage(p_message);
		// Returns null when routing produced no reply, for example when no external connection
		// exists or inter-core messaging is off.
		l_replyObjMsg = putMessage(l_objMsg, p_timeOut);
		if(l_replyObjMsg != null)
			l_replyMessage = l_replyObjMsg.getMessage();
		return (l_replyMessage);
	}
	
	/**
	 * This method is used to put received request-reply message into the queue.
	 * and wait for reply for specified timeout.
	 * 
	 * @param AbstractObjectMessage
	 *            p_objectMessage
	 *            
	 * @param long
	 *            p_timeOut
	 *            
	 * @return AbstractObjectMessage
	 */

	public AbstractObjectMessage putMessage(AbstractObjectMessage p_objectMessage, long p_timeOut) throws TimeOutException
	{
		ReplyInnerQueueItem l_replyItem = null;
		DBConfigAttributeList l_configAttribute = null;
		String l_appName = null;	
		String l_target = null;
		String l_interMessage = null;
		String l_externalMessage = null;
		boolean l_isTarget = false;
		AbstractObjectMessage l_replyMessage = null;
		ApplicationContainer l_appContainer = null;	
		// A ReplyInnerQueueItem is used so the local consumer can hand back a reply that this
		// thread waits on.
		l_replyItem = new ReplyInnerQueueItem();		
		l_replyItem.setObjectMessage(p_objectMessage);
		l_replyItem.parse();
		l_replyItem.setStartTime();		
		l_appName = l_replyItem.getApplicationName();
		l_target = l_replyItem.getEqpId();
		
		if(frameworkType == ISystemManager.FRAMEWORK_TYPE.UNIT || "@SYSTEM".equals(l_appName))
		{
			applicationFramework.putMessage(l_replyItem);
			// The item is queued first, then this thread blocks until a reply is posted or
			// p_timeOut elapses; TimeOutException propagates to the caller.
			l_replyMessage = l_replyItem.getReplyObjectMessage(p_timeOut);
		}		
		else if(frameworkType == ISystemManager.FRAMEWORK_TYPE.CENTRAL)
		{
			l_configAttribute = DBConfigAttributeList.getInstance();
			
			if(l_appName == null || l_appName.equals(""))
			{
				// Without an external connection nothing is sent and the method returns null
				// immediately.
				if(externalConn != null)
				{
					l_externalMessage = buildMessageNode(p_objectMessage, false, false, false);
					// sendWait returns an Object, which is cast on the assumption that the
					// connectivity answers with an AbstractObjectMessage.
					l_replyMessage = (AbstractObjectMessage)externalConn.sendWait(null, l_externalMessage, p_timeOut);
				}
			}
			else if(l_appName.equals("DP"))
			{
				// send to DP
				dataParsingService.putMessage(l_replyItem);
				// Local handlers are expected to answer through the reply item; the wait is
				// bounded by the same timeout.
				l_replyMessage = l_replyItem.getReplyObjectMessage(p_timeOut);	
			}
			else if(l_appName.startsWith("_SYSTEM."))
			{
				// send to ServiceDispatcher
				serviceDispatcher.putMessage(l_replyItem);
				l_replyMessage = l_replyItem.getReplyObjectMessage(p_timeOut);
			}
			else if(config.getApplicationConfig(l_appName) == null)
			{
				if(l_configAttribute.isApplicationName(l_appName))
				{
					// With automatic inter-core messaging off, nothing is sent and null is
					// returned without waiting.
					if(isAutoInterMessage)
					{
						l_interMessage = buildMessageNode(p_objectMessage, true, false, false);
						l_replyMessage = (AbstractObjectMessage)systemConn.sendWait(null, l_interMessage, p_timeOut);						
					}
				}
				else
				{
					if(externalConn != null)
					{
						l_externalMessage = buildMessageNode(p_objectMessage, false, false, false);
						l_replyMessage = (AbstractObjectMessage)externalConn.sendWait(null, l_externalMessage, p_timeOut);
					}
				}					
			}
			else if(l_target == null || l_target.equals(""))
			{
				applicationFramework.putMessage(l_replyItem);
				// Locally configured application without a target: queued and awaited like the
				// UNIT case.
				l_replyMessage = l_replyItem.getReplyObjectMessage(p_timeOut);
			}
			else
			{
				if(isAutoInterMessage)
				{
					// Resolves the target as in the one-way overloads, but each outcome waits for
					// a reply.
					l_isTarget = eqpModel.getEquipmentName(l_target);
					if(!l_isTarget)
					{
						l_appContainer = FrameworkManagerService.getInstance().getApplicationDispatcher().getApplicationContainer(l_appName);												
						IModelProviderContainer l_modelContainer = l_appContainer.getModelProviderContainer();						
						if(isAutoTarget)
						{
							String l_modelName = l_modelContainer.getModelName(l_target);
							if(l_modelName != null && !l_modelName.equals(""))
								l_isTarget = true;
						}
						else
							l_isTarget = l_modelContainer.hasKey(l_target);						
					}					
				}
				else
					l_isTarget = true;
				if(l_isTarget)
				{
					applicationFramework.putMessage(l_replyItem);
					l_replyMessage = l_replyItem.getReplyObjectMessage(p_timeOut);
				}
				else
				{					
					l_interMessage = buildMessageNode(p_objectMessage, true, false, false);
					// Remote targets are awaited through the system connectivity's sendWait
					// instead of the reply item.
					l_replyMessage = (AbstractObjectMessage)systemConn.sendWait(null, l_interMessage, p_timeOut);									
				}
					
			}				  
		}
		// Null when the framework type is neither UNIT nor CENTRAL, or when a branch sent nothing.
		return (l_replyMessage);
	}
	
	/**
	 * This method is used to put received request-reply message into the queue.
	 * and wait for reply for specified timeout.
	 * 
	 * @param AbstractObjectMessage
	 *            p_objectMessage
	 *            
	 * @param long
	 *            p_timeOut
	 *                        
	 * @param boolean
	 *            p_isCompress
	 *            
	 * @return AbstractObjectMessage
	 */
	public AbstractObjectMessage putMessage(AbstractObjectMessage p_objectMessage, long p_timeOut, boolean p_isCompress) throws TimeOutException
	{
		ReplyInnerQueueItem l_replyItem = null;
		DBConfigAttributeList l_configAttribute = null;
		String l_appName = null;	
		String l_target = null;
		String l_interMessage = null;
		String l_externalMessage = null;
		boolean l_isTarget = false;
		AbstractObjectMessage l_replyMessage = null;
		ApplicationContainer l_appContainer = null;	
		
		// All locals are declared up front because both the compressed branch and the delegating
		// branch share the return value.
		if(p_isCompress)
		{	
			l_replyItem = new ReplyInnerQueueItem();		
			l_replyItem.setObjectMessage(p_objectMessage);
			l_replyItem.parse();
			l_replyItem.setStartTime();	
			l_appName = l_replyItem.getApplicationName();
			l_target = l_replyItem.getEqpId();
			
			if(frameworkType == ISystemManager.FRAMEWORK_TYPE.UNIT || "@SYSTEM".equals(l_appName))
			{
				applicationFramework.putMessage(l_replyItem);
				l_replyMessage = l_replyItem.getReplyObjectMessage(p_timeOut);
			}
			else if(frameworkType == ISystemManager.FRAMEWORK_TYPE.CENTRAL)
			{	
				l_configAttribute = DBConfigAttributeList.getInstance();
				
				if(l_appName == null || l_appName.equals(""))
				{
					if(externalConn != null)
					{
						// Compression has no visible effect on this external node, because
						// non-inter nodes carry raw data.
						l_externalMessage = buildMessageNode(p_objectMessage, false, false, true);
						l_replyMessage = (AbstractObjectMessage)externalConn.sendWait(null, l_externalMessage, p_timeOut);
					}
				}
				else if(l_appName.equals("DP"))
				{
					// send to DP
					dataParsingService.putMessage(l_replyItem);
					l_replyMessage = l_replyItem.getReplyObjectMessage(p_timeOut);	
				}
				else if(l_appName.startsWith("_SYSTEM."))
				{
					// send to ServiceDispatcher
					serviceDispatcher.putMessage(l_replyItem);
					l_replyMessage = l_replyItem.getReplyObjectMessage(p_timeOut);
				}
				else if(config.getApplicationConfig(l_appName) == null)
				{
					if(l_configAttribute.isApplicationName(l_appName))
					{
						if(isAutoInterMessage)
						{
							l_interMessage = buildMessageNode(p_objectMessage, true, false, true);
							// Compressed inter-core request-reply for an application known only
							// through the DB list.
							l_replyMessage = (AbstractObjectMessage)systemConn.sendWait(null, l_interMessage, p_timeOut);						
						}
					}
					else
					{
						if(externalConn != null)
						{
							l_externalMessage = buildMessageNode(p_objectMessage, false, false, true);
							l_replyMessage = (AbstractObjectMessage)externalConn.sendWait(null, l_externalMessage, p_timeOut);
						}
					}					
				}
				else if(l_target == null || l_target.equals(""))
				{
					applicationFramework.putMessage(l_replyItem);
					l_replyMessage = l_replyItem.getReplyObjectMessage(p_timeOut);
				}
				else
				{
					if(isAutoInterMessage)
					{
						l_isTarget = eqpModel.getEquipmentName(l_target);
						if(!l_isTarget)
						{
							l_appContainer = FrameworkManagerService.getInstance().getApplicationDispatcher().getApplicationContainer(l_appName);												
							IModelProviderContainer l_modelContainer = l_appContainer.getModelProviderContainer();							
							if(isAutoTarget)
							{
								String l_modelName = l_modelContainer.getModelName(l_target);
								if(l_modelName != null && !l_modelName.equals(""))
									l_isTarget = true;
							}
							else
								l_isTarget = l_modelContainer.hasKey(l_target);							
						}						
					}
					else
						l_isTarget = true;
					if(l_isTarget)
					{
						applicationFramework.putMessage(l_replyItem);
						// Local targets get the uncompressed item, because compression only
						// applies to connectivity payloads.
						l_replyMessage = l_replyItem.getReplyObjectMessage(p_timeOut);
					}
					else
					{						
							l_interMessage = buildMessageNode(p_objectMessage, true, false, true);
							l_replyMessage = (AbstractObjectMessage)systemConn.sendWait(null, l_interMessage, p_timeOut);									
					}
						
				}			  
			}
		}
		else
		{
			// A false flag falls back to the uncompressed request-reply overload with the same
			// timeout.
			l_replyMessage = putMessage(p_objectMessage, p_timeOut);
		}		
		return (l_replyMessage);
	}

	/**
	 * This method is used to put message into the queue,
	 * optionally without validating the target.
	 * 
	 * @param AbstractObjectMessage
	 *            p_objectMessage
	 * @param boolean
	 *            p_isCompress
	 * @param boolean
	 *            p_withTargetValidation
	 */
	public void putMessage(AbstractObjectMessage p_objectMessage, boolean p_isCompress, boolean p_withTargetValidation)
	{		
		DBConfigAttributeList l_configAttribute = null;
		String l_interMessage = null;
		
		// With validation requested, this delegates to the compress-aware overload, which runs the
		// full target check.
		if(p_withTargetValidation)
		{
			putMessage(p_objectMessage, p_isCompress);			
		}
		else
		{			
			InnerQueueItem l_item = null;
			String l_appName = null;	
			String l_externalMessage = null;
			
			l_item = new InnerQueueItem();		
			l_item.setObjectMessage(p_objectMessage);
			l_item.parse();
			l_item.setStartTime();	
			// The equipment id is not read, because this path never checks targets.
			l_appName = l_item.getApplicationName();
			
			if(frameworkType == ISystemManager.FRAMEWORK_TYPE.UNIT || "@SYSTEM".equals(l_appName))
			{
				applicationFramework.putMessage(l_item);
			}
			else if(frameworkType == ISystemManager.FRAMEWORK_TYPE.CENTRAL)
			{				
				l_configAttribute = DBConfigAttributeList.getInstance();
				
				if(l_appName == null || l_appName.equals(""))
				{
					// Here p_isCompress is passed through, unlike the two calls below, which pass
					// true for compression whatever the flag is.
					l_externalMessage = buildMessageNode(p_objectMessage, false, false, p_isCompress);
					// send externalConn
					if(externalConn != null)
						externalConn.send(null, l_externalMessage);							
				}
				else if(l_appName.equals("DP"))
				{
					// send to DP
					dataParsingService.putMessage(l_item);				
				}
				else if(l_appName.startsWith("_SYSTEM."))
				{
					// send to ServiceDispatcher
					serviceDispatcher.putMessage(l_item);
				}
				else if(config.getApplicationConfig(l_appName) == null)
				{					
					if(l_configAttribute.isApplicationName(l_appName))
					{
						// send internal
						if(isAutoInterMessage)
						{
							// Inter-core node built with compression on, so the '>' mark is used
							// even when p_isCompress is false.
							l_interMessage = buildMessageNode(p_objectMessage, true, false, true);
							systemConn.send(null, l_interMessage);
						}
					}
					else
					{
						// send externalConn
						if(externalConn != null)
						{
							l_externalMessage = buildMessageNode(p_objectMessage, false, false, true);
							externalConn.send(null, l_externalMessage);
						}
					}
				}
				else
				{
					// send queue
					applicationFramework.putMessage(l_item);
				}
			}						
		}		
	}	
 	
	/*
	 * Build xml service node for inter-core or external message.
	 * 
	 * @param AbstractObjectMessage p_objectMessage
	 * 
	 * @param boolean p_isInter
	 * 
	 * @param boolean p_isSendWait
	 * 
	 * @param boolean p_isCompress
	 * 
	 * @return String
	 */
	private String buildMessageNode(AbstractObjectMessage p_objectMessage, boolean p_isInter, boolean p_isSendWait, boolean p_isCompress)
	{
		// Stays null if serialization or compression throws, and an inter-core node then carries
		// that null as its value.
		String l_requestReply = null;
		String l_dataValue = null;
		String l_hexaStr = null;
		byte[] l_byte = null;
		byte[] l_resultByte = null;
		String l_mark = null;
		// A single leading byte tells the receiver whether the rest is gzip data ('>') or plain
		// serialized bytes ('<').
		char l_compressMark = '>';	
		char l_nonCompressMark = '<';	
				
		try
		{
			// Serializes the whole message object; this hex form is used only for inter-core
			// nodes.
			l_byte = ObjectHandler.serializedObject(p_objectMessage);
			
			if(p_isCompress)
			{
				l_mark = String.valueOf(l_compressMark);
				byte[] l_compressByte = CompressHandler.gzipCompress(l_byte);
				// Example: a 40-byte gzip output gives a 41-byte array, with the mark at index 0
				// and the data at indexes 1 to 40, then hex text with spaces removed.
				l_resultByte = new byte[l_compressByte.length + 1];
				// Copies one byte of the mark's encoding; '<' and '>' take one byte in
				// ASCII-compatible default charsets.
				System.arraycopy(l_mark.getBytes(), 0, l_resultByte, 0, 1);
				System.arraycopy(l_compressByte, 0, l_resultByte, 1, l_compressByte.length);
				l_hexaStr = StringHandler.toHexString(l_resultByte);
				l_hexaStr = l_hexaStr.replaceAll(" ", "");
			}
			else
			{
				l_mark = String.valueOf(l_nonCompressMark);
				// Same layout as the compressed case but with the raw serialized bytes, so the
				// array is the serialized length plus one.
				l_resultByte = new byte[l_byte.length + 1];
				System.arraycopy(l_mark.getBytes(), 0, l_resultByte, 0, 1);
				System.arraycopy(l_byte, 0, l_resultByte, 1, l_byte.length);
				l_hexaStr = StringHandler.toHexString(l_resultByte);
				l_hexaStr = l_hexaStr.replaceAll(" ", "");
			}									
		}
		catch (Exception e)
		{
			// Failures are only logged, and building the XML continues with whatever l_hexaStr
			// holds.
			Trace.writeLog("InnerQueue","buildMessageNoe",StringHandler.getStackTrace(e), (short) 10);
		}
		
		// The requestReply attribute follows p_isSendWait alone; every caller in this class passes
		// false, even the sendWait paths.
		if(p_isSendWait)
			l_requestReply = "true";
		else
			l_requestReply = "false";

		// Non-inter nodes ignore the hex computed above and carry the message's raw data instead.
		if (p_isInter)
			l_dataValue = l_hexaStr;
		else
			l_dataValue = p_objectMessage.getRawData();

		// Builds nested service, method and data elements; the three endElement calls close them
		// innermost first.
		XmlTextWriter l_xmlWriter = new XmlTextWriter();
		l_xmlWriter.startElement("service");
		l_xmlWriter.setAttribute("id", p_objectMessage.getServiceID());
		l_xmlWriter.setAttribute("_pid", p_objectMessage.getPid());
		l_xmlWriter.setAttribute("user", p_objectMessage.getUser());
		l_xmlWriter.setAttribute("targetType", "");
		l_xmlWriter.setAttribute("target", p_objectMessage.getTarget());
		// Reads the source id from the JVM system property "FID", which is null when the property
		// is not set.
		l_xmlWriter.setAttribute("sfid", System.getProperty("FID"));
		l_xmlWriter.setAttribute("tfid", "");
		l_xmlWriter.setAttribute("source", p_objectMessage.getSource());
		l_xmlWriter.setAttribute("tid", String.valueOf(p_objectMessage.getTid()));
		l_xmlWriter.setAttribute("requestReply", l_requestReply);
		l_xmlWriter.startElement("method");
		l_xmlWriter.setAttribute("id", p_objectMessage.getMethodID());
		l_xmlWriter.setAttribute("preprocess", p_objectMessage.getPreProcess());
		l_xmlWriter.startElement("data");
		// The data type is always "HEXA", even when the value is the raw data rather than the hex
		// string.
		l_xmlWriter.setAttribute("dataType", "HEXA");
		l_xmlWriter.setAttribute("value", l_dataValue);
		l_xmlWriter.endElement();
		l_xmlWriter.endElement();
		l_xmlWriter.endElement();
		
		// The caller sends this string as is over the chosen connectivity.
		return (l_xmlWriter.toString());
	}
}
