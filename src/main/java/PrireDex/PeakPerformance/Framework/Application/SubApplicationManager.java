/*
 * Keeps pools of sub-applications per application name, keyed inside each pool by model name. It
 * creates missing instances by reflection from registered class names. The constructor prepares
 * the class-loading setup from the custom configuration node, or from system configuration keys
 * when that node is absent. getApplication reads a pooled instance or generates and initializes a
 * new one, setApplication puts an instance back, and revoke marks and revokes every instance of
 * one model. Failures are logged rather than thrown, so callers see null or no effect.
 */
package PrireDex.PeakPerformance.Framework.Application;

import PrireDex.PeakPerformance.Application.AbstractSubApplication;
import PrireDex.PeakPerformance.ClassLoader.RuntimeLibraryManager;
import PrireDex.PeakPerformance.Framework.Config.PeakPerformanceConfig;
import PrireDex.PeakPerformance.Framework.Config.SystemConfig;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.Collections.HashObjectPool;
import PrireDex.PeakPerformance.Utility.Collections.ListObjectPool;
import PrireDex.PeakPerformance.Utility.Collections.TimedObject;
import PrireDex.PeakPerformance.Utility.StringHandler;
import PrireDex.PeakPerformance.Utility.Xml.XmlReader;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SubApplicationManager
{
	private HashMap<String, String> listAppClassName = new HashMap<String, String>();
	private Hashtable<String, HashObjectPool> listSubApplication = new Hashtable<String, HashObjectPool>();
	/**
	 * Constructor signature that generate looks up: a single String, which receives the model
	 * name.
	 */
	private Class[] conParam = null;
	private Object lockObject = new Object();
	
	/**
	 * Passed to init of each newly generated application, so changing it affects only applications
	 * created afterwards.
	 */
	private short locationPriority = 1;
	
	public SubApplicationManager()
	{
		try 
		{
			Class[] l_conParam =
			{ String.class};
			conParam = l_conParam;

			PeakPerformanceConfig config = PeakPerformanceConfig.getInstance();

			Node l_node = config.getCustomConfig() ;

			if ( l_node != null )
			{
				// The custom configuration node is passed as XML text; the system configuration
				// keys below are used only when it is absent.
				RuntimeLibraryManager.getInstance(XmlReader.toString((Element)l_node));
			}
			else
			{
				SystemConfig sysConfig = PeakPerformanceConfig.getInstance().getSystemConfig();
				HashMap<String, String> l_loaderList = new HashMap<String, String>();

				String l_debug = sysConfig.get("CLASSLOADER.DEBUG");
				l_loaderList.put("DEBUG", l_debug);

				String l_remoteCodeProviderType = sysConfig.get("CLASSLOADER.TYPE");
				l_loaderList.put("TYPE", l_remoteCodeProviderType);

				String l_defaultDirectory = sysConfig.get("CLASSLOADER.DIRECTORY");
				l_loaderList.put("DIRECTORY", l_defaultDirectory);

				RuntimeLibraryManager.getInstance(l_loaderList);
			}
			
		} 
		catch (Exception e) 
		{
			writeLog("SubApplicationManager", StringHandler.getStackTrace(e), (short) 10);			
		}
	}
	
	public void setLocationPriority(short p_locationPriority)
	{
		locationPriority = p_locationPriority;
	}
	
	public void writeLog(String p_functionName, String p_message, short p_mode)
	{
		Trace.writeLog("SubApplicationManager", p_functionName, p_message, p_mode);
	}
	
	public void addAppClassName(String p_appName, String p_className)
	{
		// Must be called for an application name before getApplication can create instances for
		// it; a second call replaces the class name.
		listAppClassName.put(p_appName, p_className);
	}

	public AbstractSubApplication getApplication(String p_appName, String p_modelName, String p_dasName)
	{
		AbstractSubApplication l_app = null;

		try
		{
			HashObjectPool l_hashPool = (HashObjectPool) listSubApplication.get(p_appName);

			// Checked again under lockObject so two threads asking for a new application name at
			// once end up sharing one pool.
			if (l_hashPool == null)
			{
				synchronized (lockObject)
				{
					l_hashPool = (HashObjectPool) listSubApplication.get(p_appName);

					if (l_hashPool == null)
					{
						l_hashPool = new HashObjectPool(p_appName);
						listSubApplication.put(p_appName, l_hashPool);
					}
				}
			}
			writeLog("getApplication", "The model name of requested application for " + p_appName + "  is " + p_modelName + ".", (short) 40);

			// A null here means the pool had no free instance for this model, which triggers
			// creation below.
			l_app = (AbstractSubApplication) l_hashPool.getObject(p_modelName);

			if (l_app == null)
			{
				try
				{
					writeLog("getApplication", "Application for " + p_appName + " is null, so it is required to create.", (short) 40);

					// Returns null when no class name is registered, and then nothing is
					// initialized or pooled.
					l_app = this.generate(p_appName, p_modelName, p_dasName);

					if (l_app != null)
					{
						l_app.init(locationPriority);
						writeLog("getApplication", "Application  for " + p_appName + "  is initialized. ", (short) 40);
						// The new instance is registered with the pool and also returned to the
						// caller, who should give it back through setApplication.
						l_hashPool.setObject(p_modelName, l_app, false);
					}
				}
				catch (Exception e)
				{
					writeLog("getApplication", "Application  for " + p_appName + "  is not created !!!", (short) 10);
				}
			}

		}
		catch (Exception e)
		{
			writeLog("getApplication", "The model name of requested application for " + p_appName + "  is " + p_modelName + ".\n"
					+ StringHandler.getStackTrace(e), (short) 40);
		}
		// Null when creation failed, no class was registered, or any exception was caught.
		return l_app;
	}
	
	/**
	 * Sets an application created using Abstract factory to the application
	 * pool
	 * 
	 * @param p_subApplication
	 *            Application created using AbstractFactory
	 */
	public void setApplication(AbstractSubApplication p_subApplication)
	{
		// Subapplication name
		String l_subAppName = p_subApplication.getName();
		// Model Name
		String l_modelName = p_subApplication.getModelName();
		try
		{

			// Get HashPool for given subapplication Name
			HashObjectPool l_hashPool = (HashObjectPool) listSubApplication.get(l_subAppName);

			// An application whose name has no pool yet is not stored.
			if (l_hashPool != null)
			{
				l_hashPool.setObject(l_modelName, p_subApplication, true);
			}

		}
		catch (Exception e)
		{
			writeLog("setApplication", StringHandler.getStackTrace(e), (short) 10);
		}
	}

	private AbstractSubApplication generate(String p_appName , String p_modelName, String p_dasName )
	{
		AbstractSubApplication l_app = null;

		try
		{
			String l_className = listAppClassName.get(p_appName);
			if (l_className != null)
			{
				// Loads through this class's own loader, not the thread context loader, and
				// requires a public constructor taking one String.
				Class l_class = this.getClass().getClassLoader().loadClass(l_className);
				Constructor con = l_class.getConstructor(conParam);
				l_app = (AbstractSubApplication) con.newInstance(p_modelName);
				l_app.setDAS(p_dasName);
			}
		}
		catch (Exception e)
		{
			writeLog("generate", StringHandler.getStackTrace(e), (short) 10);
		}

		return l_app;
	}

	/**
	 * Marks all pooled applications of the given model as revoked, then
	 * revokes the workflow of each revoked application taken from the pool and
	 * returns it to the pool.
	 * 
	 * @param p_appName
	 *            Sub application name
	 * @param p_modelName
	 *            Model name
	 */
	public void revoke(String p_appName, String p_modelName)
	{
		AbstractSubApplication l_application = null;

		try
		{
			HashObjectPool l_hashPool = (HashObjectPool) listSubApplication.get(p_appName);
			ListObjectPool l_listPool = null;
			Iterator<TimedObject> iter = null;
			if (l_hashPool != null)
			{
				l_listPool = l_hashPool.getListObjectPool(p_modelName);

				if (l_listPool != null)
				{
					// Marking happens under the pool lock so the set of created objects does not
					// change while it is walked.
					synchronized (l_listPool)
					{
						try
						{
							// Iterates the old list and marks "revoked" for all
							// applications.
							iter = l_listPool.getListCreatedObject();

							while (iter.hasNext() == true)
							{
								l_application = (AbstractSubApplication) iter.next();
								if (l_application == null)
									continue;
								l_application.setRevoke(true);
							}
						}
						catch (Exception e)
						{
							writeLog("revokeWorkflow", StringHandler.getStackTrace(e), (short) 10);
						}
					}

					// Revoke the workflow of every pooled application that is
					// marked as revoked
					while (true)
					{
						try
						{
							// Draining stops at the first empty take or the first unmarked
							// application; the finally block returns each taken object to the
							// pool, including on break.
							l_application = (AbstractSubApplication) l_listPool.getObject();
							if (l_application == null)
								break;
							if (l_application.getRevoke() == false)
								break;

							l_application.revokeWorkflow();
						}
						catch (Exception e)
						{
							writeLog("revokeWorkflow", StringHandler.getStackTrace(e), (short) 10);
						}
						finally
						{
							// Return application to pool
							l_listPool.setObject(l_application, true);
						}

					}
				}

			}
		}
		catch (Exception e)
		{
			writeLog("revoke", StringHandler.getStackTrace(e), (short) 10);
		}

	}
}
