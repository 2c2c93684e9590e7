/*
 * Holds one process-wide configuration. It is loaded either from an XML file (UNIT type) or from
 * database rows, which it reaches through a bootstrap connection described by a small XML file
 * (CENTRAL and DEBUG types). Both paths build a tree of GeneralConfig nodes under rootConfig.
 * Branches of that tree are then turned into typed maps of loggers, DAS entries, connectivities,
 * applications, schedulers and equipment mappings. initialize must run before the accessors,
 * because they dereference maps that are null until then. Map reads and the swaps done by
 * applyConfig and refreshConfig synchronize on lockConfig. File reads and rewrites synchronize on
 * lockCfgFile, which also guards a checkout lock kept as a trailer line in the file.
 */
package PrireDex.PeakPerformance.Framework.Config;

import PrireDex.PeakPerformance.DAS2.DBConfig.DAS2Config;
import PrireDex.PeakPerformance.DAS2.DBConfig.DBInfoAttribute;
import PrireDex.PeakPerformance.DAS2.DBHandler.DAS2;
import PrireDex.PeakPerformance.DAS2.DBHandler.DBRecord;
import PrireDex.PeakPerformance.DAS2.Util.AbstractQueryParameter;
import PrireDex.PeakPerformance.DAS2.Util.QueryParameter;
import PrireDex.PeakPerformance.DatabaseSupport.IQueryProvider;
import PrireDex.PeakPerformance.DatabaseSupport.QueryManager;
import PrireDex.PeakPerformance.Exception.ConfigNotFoundException;
import PrireDex.PeakPerformance.Exception.PeakPerformanceException;
import PrireDex.PeakPerformance.Framework.ISystemManager;
import PrireDex.PeakPerformance.FrameworkTrace;
import PrireDex.PeakPerformance.Supervisor.Entity.SupervisorInfo;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.DateHandler;
import PrireDex.PeakPerformance.Utility.Encryption.EncryptionHandler;
import PrireDex.PeakPerformance.Utility.Logger.LogExecuter;
import PrireDex.PeakPerformance.Utility.StringHandler;
import PrireDex.PeakPerformance.Utility.Xml.XmlReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PeakPerformanceConfig
{
	// log levels (a logger writes a line when its mode >= the line's level), file modes and start modes of LogExecuter
	public static final short LV0										= 10;
	public static final short LV2										= 20;
	public static final short LV3										= 30;
	public static final short LV4										= 40;
	public static final short DAILY										= 1;
	public static final short HOURLY									= 2;
	public static final short APPEND									= 1;
	public static final short OVERWRITE									= 2;

	/**
	 * Created eagerly at class load. Together with the private constructor this is the only
	 * instance, so every field below is state that all callers share.
	 */
	private static PeakPerformanceConfig config							= new PeakPerformanceConfig();
	/**
	 * Reader of whichever XML file initialize opened: the main config file in UNIT mode, or the
	 * database connection file otherwise. applyConfig and setFrameworkVersion reuse it for XPath
	 * lookups.
	 */
	private XmlReader reader											= null;
    private String defaultLogDirectory									= null;
	private String defaultLoggerName									= "";
	/**
	 * Stays -1 until setDefaultLogBufferCount first runs. From then on it is always a positive
	 * number, because zero, negative, missing or unparseable input becomes 5.
	 */
	private int defaultLogBufferCount									= -1;
	private boolean debugMode											= false;
	private String frameworkID											= "";
	private String memberID												= "";
	private String frameworkSetID										= "";
	private String frameworkRawid										= "";
	
	/**
	 * Only setProcessID assigns this; nothing in this class reads it except the getter.
	 */
	private String processID											= null;
	private String serverIp                                             = null;
	/**
	 * Name-keyed maps that stay null until initialize fills them. applyConfig and
	 * refreshConfigLogger replace whole maps instead of editing them, which is why readers copy
	 * values under lockConfig.
	 */
	private HashMap<String, LoggerConfig> loggers						= null;
	private HashMap<String, DASConfig> dases							= null;
	private HashMap<String, ConnectivityConfig> connectors				= null;
	private HashMap<String, ApplicationConfig> applications				= null;
	private HashMap<String, SchedulerConfig> schedulers					= null;
	private HashMap<String, EquipmentMappingConfig> eqpMappings			= null;
	/**
	 * Application names in the order they were first seen in the XML, without duplicates.
	 * transEqpMapping walks this list, and only the file path fills it.
	 */
	private ArrayList<String> appNames									= null;

	/**
	 * Starts as a default instance so transLogger can ask for the performance logger name even
	 * when no PERFORMANCE branch exists. transSystemPerformance replaces it only when that branch
	 * is present.
	 */
	private PerformanceConfig performanceMode							= new PerformanceConfig();
	private SystemConfig systemConfig									= null;
	private MonitorConfig monitorConfig									= null;
	private XmlMappingConfig xmlMapping									= null;
	
	/**
	 * Exactly one of configFile and dbConfigFile must end up non-null. Which one decides between
	 * file loading and database loading in initialize().
	 */
	private String configFile			= null;
	private String dbConfigFile			= null;
	private ISystemManager.FRAMEWORK_TYPE frameworkType = null;
	private Node customConfig			= null;
	/**
	 * The /PeakPerformance element of the file; only the file path and applyConfig's UNIT branch
	 * set it, and getMemoryLoadedConfig serializes it.
	 */
	private Node loadedConfig			= null;
	private File cfgFile				= null;
	private String frameworkVersion			= null;
	/**
	 * XML declaration text captured at startup. getFileConfig strips the declaration from what it
	 * returns, so attachConfiguration writes this back in front of the content when it rewrites
	 * the file.
	 */
	private String configHeader				= "";
	/**
	 * Guards the physical config file. lockConfig guards the in-memory maps and tree; the two are
	 * taken separately, never nested, in the code below.
	 */
	private Object lockCfgFile				= new Object();
	private Object lockConfig				= new Object();
	/**
	 * Fab name, "*" until a load replaces it from the file root attribute or from SystemConfig.
	 */
	private String fabName					= "*";	
	/**
	 * Root of the GeneralConfig tree. The database path fills it with one child per item_type, and
	 * the refresh methods swap individual branches in place.
	 */
	private final GeneralConfig rootConfig;
	private String externalConnName			= null;
	private QueryManager queryManager					= null;
	private IQueryProvider.QueryType queryType					= null;
	/**
	 * Tree built by reloadDBConfig. Both applyConfig (non-UNIT) and refreshConfig read their new
	 * settings from it, so reloadDBConfig must have succeeded before either runs.
	 */
	private GeneralConfig reloadRootConfig						= null;
	private DBInfoAttribute dbInfoAttr							= null;
	/**
	 * initializeDBConfig uses this name both to open the bootstrap DAS2 and to remove that
	 * DAS2Config entry in its finally block.
	 */
	private final String configDasName						= "";
	
	/**
	 * Both flags are read from SYSTEM.INNERQUEUE in transConnectivity(GeneralConfig).
	 * Inter-message stays on unless the property is exactly "N"; the target flag turns on only for
	 * exactly "Y".
	 */
	private boolean isAutoInterMessage						= true;
	private boolean isAutoTarget							= false;
	
	private SupervisorInfo mySupervisorInfo					= null;

	// time of peakperformance config start
	private long configInitTime = -1;

	/**
	 * Recursively copies a DOM element into GeneralConfig objects: each attribute becomes a
	 * property of p_config, and each child element gets a new GeneralConfig named after the
	 * element, with p_config as its parent. A non-blank text node is stored on the parent of
	 * p_config, under that parent's own name. Null input is logged and ignored.
	 */
	public static void buildGeneralConfig(Node p_node, GeneralConfig p_config)
	{
		if(p_node == null || p_config == null)
		{
            Trace.writeLog
                    (
                     "PeakPerformanceConfig",
                     "buildGeneralConfig",
                     "Cannot build a General Config because of node is " + p_node + " or config is " + p_config,
                     (short) 10
                    );
			return;
		}
		
		NamedNodeMap l_attributes = p_node.getAttributes();
		Node l_node = null;
		GeneralConfig l_config = null;
		
		for(int i = 0; i < l_attributes.getLength(); i++)
		{
			l_node = l_attributes.item(i);
			p_config.setProperty(l_node.getNodeName(), l_node.getNodeValue());
		}
		
		NodeList l_children = p_node.getChildNodes();
		String l_value = null;
		
		for(int i = 0; i < l_children.getLength(); i++)
		{
			l_node = l_children.item(i);
			switch(l_node.getNodeType())
			{
			// 1 == Element Node, 3 == Text Node
			case 1:
				l_config = new GeneralConfig(l_node.getNodeName(), p_config);
                buildGeneralConfig(l_node, l_config);
                break;
			case 3:
				l_value = l_node.getNodeValue();
				if(l_value != null)
				{
					// The trimmed value is used only to skip whitespace-only text, such as
					// indentation between elements. The property set below gets the untrimmed
					// original.
					l_value = l_value.trim();
					if(!l_value.equals(""))
					{
						l_config = p_config.getParentConfig();
						if(l_config != null)
						{
							l_config.setProperty(l_config.getName(), l_node.getNodeValue());
						}
					}
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * The root GeneralConfig has no parent, so getParentConfig on it returns whatever
	 * GeneralConfig gives for a null parent. Code that climbs parents stops one level below it.
	 */
	private PeakPerformanceConfig()
	{
		rootConfig = new GeneralConfig("root", null);
	}
	
	public synchronized static PeakPerformanceConfig getInstance()
	{
		return config;
	}
	
	/**
	 * Returns null only for a null collection. Every caller in this class passes a freshly built
	 * list, so their iterators are never null from this helper.
	 */
	private <V> Iterator<V> getIterator(Collection<V> p_collection)
	{
		if(p_collection != null)
		{
			return p_collection.iterator();
		}
		return null;
	}
	
	/**
	 * Copies the values into a new list under lockConfig, so the iterator is not affected if
	 * applyConfig or refreshConfigLogger swaps the map or removeLogConfig edits it later. loggers
	 * must already be set by initialize.
	 */
	public Iterator<LoggerConfig> getLoggers()
	{
		List<LoggerConfig> l_source = null;
		synchronized(lockConfig)
		{
			l_source = new ArrayList<LoggerConfig>();
			Iterator<LoggerConfig> iter = loggers.values().iterator();
			while(iter.hasNext())
			{
				l_source.add(iter.next());
			}
		}
		return getIterator(l_source);
	}
	
	public LoggerConfig getLoggerConfig(String p_name)
	{
		LoggerConfig l_loggerConfig = null;
		synchronized(lockConfig)
		{
			l_loggerConfig = loggers.get(p_name);
		}
		return l_loggerConfig;
	}

	/**
	 * Fills an array from the getLoggers snapshot. getLoggers takes lockConfig again inside this
	 * synchronized block, which works because Java monitors are reentrant.
	 */
	public LoggerConfig[] getLoggerConfig()
	{
		LoggerConfig[] l_loggerConfig = new LoggerConfig[loggers.size()];
		Iterator<LoggerConfig> it = null;
		int i =0;
		synchronized(lockConfig)
		{
			it=getLoggers();
			while(it.hasNext())
			{
				l_loggerConfig[i++]=it.next();
				
			}
		}
		return l_loggerConfig;
	}
	
	public void removeLogConfig(String p_loggerName)
	{
		synchronized(lockConfig)
		{
			loggers.remove(p_loggerName);
		}
	}
	
 	public Iterator<DASConfig> getDASs()
	{
		List<DASConfig> l_source = null;
		synchronized(lockConfig)
		{
			l_source = new ArrayList<DASConfig>();
			Iterator<DASConfig> iter = dases.values().iterator();
			while(iter.hasNext())
			{
				l_source.add(iter.next());
			}
		}
		return getIterator(l_source);
	}
	
	/**
	 * Returns null for an unknown name. dases is filled only by the transDAS overloads during
	 * initialize.
	 */
	public DASConfig getDAS(String p_name)
	{
		return dases.get(p_name);
	}
	
	public Iterator<ConnectivityConfig> getConnectors()
	{
		List<ConnectivityConfig> l_source = null;
		synchronized(lockConfig)
		{
			l_source = new ArrayList<ConnectivityConfig>();
			Iterator<ConnectivityConfig> iter = connectors.values().iterator();
			while(iter.hasNext())
			{
				l_source.add(iter.next());
			}
		}
		return getIterator(l_source);
	}

	
	public Iterator<ApplicationConfig> getApplications()
	{
		List<ApplicationConfig> l_source = null;
		synchronized(lockConfig)
		{
			l_source = new ArrayList<ApplicationConfig>();
			Iterator<ApplicationConfig> iter = applications.values().iterator();
			while(iter.hasNext())
			{
				l_source.add(iter.next());
			}
		}
		return getIterator(l_source);
	}
	
	/**
	 * Returns null instead of an empty iterator when schedulers is null. That happens when the
	 * database SCHEDULER branch is missing or empty, or after refreshConfigScheduler found no
	 * branch, so callers must check.
	 */
	public Iterator<SchedulerConfig> getSchedulers()
	{
		List<SchedulerConfig> l_source = null;
		if(schedulers != null)
		{
			synchronized(lockConfig)
			{
				l_source = new ArrayList<SchedulerConfig>();
				Iterator<SchedulerConfig> iter = schedulers.values().iterator();
				while(iter.hasNext())
				{
					l_source.add(iter.next());
				}
			}
			return getIterator(l_source);
		}
		return null; 
	}
	
	public ApplicationConfig getApplicationConfig(String p_name)
	{
		ApplicationConfig l_config = null;
		synchronized(lockConfig)
		{
			l_config = applications.get(p_name);
		}
		return l_config;
	}
	
	/**
	 * Requires schedulers to be non-null. Check getSchedulers first in the database path, where
	 * that map can be null.
	 */
	public SchedulerConfig getSchedulerConfig(String p_name)
	{
		SchedulerConfig l_config = null;
		synchronized(lockConfig)
		{
			l_config = schedulers.get(p_name);
		}
		return l_config;
	}
	
	public ConnectivityConfig getConnectivityConfig(String p_name)
	{
		ConnectivityConfig l_config = null;
		synchronized(lockConfig)
		{
			l_config = connectors.get(p_name);
		}
		return l_config;
	}
	 
	/**
	 * Serializes the in-memory /PeakPerformance element. The loadedConfig it converts is assigned
	 * only on the file path.
	 */
	public String getMemoryLoadedConfig()
	{
		String l_result = "";
		synchronized(lockConfig)
		{
			l_result = XmlReader.toString((Element)loadedConfig);
		}
		return l_result;
	}
	
	/**
	 * Reads the whole file with one read sized by available() and drops everything up to and
	 * including the XML declaration. For example "<?xml version='1.0'?><PeakPerformance/>" returns
	 * "<PeakPerformance/>". If there is no declaration, substring(-1) throws and the empty catch
	 * returns the whole text that was already assigned. A missing file, a null cfgFile or an I/O
	 * error yields "".
	 */
	public String getFileConfig()
	{
		String l_result = "";
		InputStream in = null;
		synchronized(lockCfgFile)
		{
			try
			{
				if(cfgFile.exists())
				{
					in = new FileInputStream(cfgFile);
					byte bytes[] = new byte[in.available()];
					in.read(bytes);
					l_result = new String(bytes);
					if(l_result != null)
					{
						int index = l_result.indexOf("<?xml");
						if(index != -1)
						{
							// indexOf finds the start of "?>", and adding 2 moves past both
							// characters so the result begins right after the declaration.
							index = l_result.indexOf("?>", index) + 2;
						}
						l_result = l_result.substring(index);
					}
				}
			}
			catch (Exception e)	{}
		}
		return l_result;
	}
	
	/**
	 * Builds the checkout trailer line: the marker followed by the user id and the time, separated
	 * by semicolons, e.g. "###CHECKOUT INFORMATION;ADMIN;T1".
	 */
	private String makeCheckoutString(String p_userID, String p_time)
	{
		return StringHandler.format("###CHECKOUT INFORMATION;{0};{1}", p_userID, p_time);
	}
	
	/**
	 * Finds the checkout trailer and splits what follows it. 24 is the length of the marker
	 * itself, so for "...###CHECKOUT INFORMATION;ADMIN;T1" the split gives ["ADMIN", "T1"]. The
	 * result is null when the marker is absent or sits at index 0, and the callers treat null as
	 * "not checked out".
	 */
	private String[] getCheckoutInfo(String p_info)
	{
		int startIndex = p_info.indexOf("###CHECKOUT INFORMATION;");
		String[] l_data = null;
		if(startIndex > 0)
		{
			l_data = new String[2];
			String l_tmpData = p_info.substring(startIndex + 24);
			l_data = l_tmpData.split(";");
		}
		return l_data;
	}

	/**
	 * With p_isClear false, the file is opened in append mode and p_data is added to its end; this
	 * is how a checkout trailer is attached. With p_isClear true, the file is truncated and
	 * rewritten as header plus p_data, with any trailer cut off. Nothing is written if the file
	 * does not exist. Any failure is wrapped in PeakPerformanceException and the stream is always
	 * closed.
	 */
	private void attachConfiguration(String p_data, boolean p_isClear) throws PeakPerformanceException
	{
		String l_config = "";
		FileOutputStream l_fos = null;
		int l_index = -1;
		String l_tmp = "";
		synchronized(lockCfgFile)
		{
			try
			{
				if(cfgFile.exists())
				{
					l_fos = new FileOutputStream(cfgFile, !p_isClear);
					if(p_isClear)
					{
						l_config = p_data;
						l_index = l_config.indexOf("###CHECKOUT INFORMATION;");
						// Cuts everything from the marker to the end. If the content is 100
						// characters and the marker starts at 80, l_tmp has 20 characters and the
						// first 80 are kept.
						if(l_index > 0)
						{
							l_tmp = l_config.substring(l_index);
							l_config = l_config.substring(0, l_config.length() - l_tmp.length());
						}

						// The header has to be written back because the text passed in came from
						// getFileConfig, which removed the declaration.
						if(configHeader != null)
						{
							l_fos.write(configHeader.getBytes());
						}
						l_fos.write(l_config.getBytes());
					}
					else
					{
						l_fos.write(p_data.getBytes());
					}
				}
			}
			catch (Exception ex)
			{
				throw new PeakPerformanceException(PeakPerformanceException.UNDEFINED_ERROR_CODE, ex, ex.getMessage());
			}
			finally
			{
				if(l_fos != null)
				{
					try
					{
						l_fos.close();
					}
					catch (Exception e){}
					l_fos = null;
				}
			}
		}
	}
	
	/**
	 * Appends a checkout trailer naming p_userID unless one already exists, in which case it fails
	 * with the current holder's id. p_time must be non-null, and an empty string means the current
	 * time. PeakPerformanceException is rethrown unchanged so its message survives; anything else
	 * is wrapped.
	 */
	public void checkoutConfiguration(String p_userID, String p_time) throws PeakPerformanceException
	{
		if(p_userID == null || p_userID.equals(""))
		{
			throw new PeakPerformanceException(PeakPerformanceException.UNDEFINED_ERROR_CODE, "User id is empty");
		}

		if(p_time.equals(""))
		{
			p_time = DateHandler.getDateString("yyyy-MM-dd HH:mm:ss");
		}

		String l_config = getFileConfig();
		try
		{
			String[] l_datas = getCheckoutInfo(l_config);
			if(l_datas != null)
			{
				throw new PeakPerformanceException(PeakPerformanceException.UNDEFINED_ERROR_CODE, "Already checked-out by : " + l_datas[0]);
			}

			String l_addString = makeCheckoutString(p_userID, p_time);
			attachConfiguration(l_addString, false);
		} catch(PeakPerformanceException ex)
		{
			throw ex;
		}
		catch(Exception ex)
		{
			throw new PeakPerformanceException(PeakPerformanceException.UNDEFINED_ERROR_CODE, ex, ex.getMessage());
		}
	}

	/**
	 * Releases a checkout without changing the configuration. The stored user is compared to
	 * p_userID after trimming both and ignoring case. On a match the current file text is
	 * rewritten through attachConfiguration with p_isClear true, which drops the trailer and
	 * restores the header. A trailer with fewer than two fields, or one owned by someone else, is
	 * refused.
	 */
	public void cancelCheckout(String p_userID) throws PeakPerformanceException
	{
		if(p_userID == null || p_userID.equals(""))
		{
			throw new PeakPerformanceException(PeakPerformanceException.UNDEFINED_ERROR_CODE, "User Id is empty.");
		}
		p_userID = p_userID.trim();
		String l_config = getFileConfig();
		try
		{
			String[] l_datas = getCheckoutInfo(l_config);
			if(l_datas == null)
			{
				throw new PeakPerformanceException(PeakPerformanceException.UNDEFINED_ERROR_CODE, "Cannot find checkout information");
			}
			else
			{
				if(l_datas.length > 1)
				{
					l_datas[0] = l_datas[0].trim();
					if(l_datas[0].equalsIgnoreCase(p_userID))
					{
						attachConfiguration(l_config, true);
					}
					else
					{
						throw new PeakPerformanceException(PeakPerformanceException.UNDEFINED_ERROR_CODE, "checked-out by : " + l_datas[0]);						
					}
				}
				else
				{
					throw new PeakPerformanceException(PeakPerformanceException.UNDEFINED_ERROR_CODE, "cannot checkin configuration");				
				}
			}
		} catch(PeakPerformanceException ex)
		{
			throw ex;
		}
		catch(Exception ex)
		{
			throw new PeakPerformanceException(PeakPerformanceException.UNDEFINED_ERROR_CODE, ex, ex.getMessage());			
		}
	}
	
	/**
	 * Replaces the file with p_configuration when the stored checkout user matches p_userID. Both
	 * ids are upper-cased and trimmed before comparing. The old trailer is not carried over, and
	 * any trailer inside p_configuration is stripped, so a successful checkin also ends the
	 * checkout.
	 */
	public void checkinConfiguration(String p_userID, String p_configuration) throws PeakPerformanceException
	{
		if(p_userID == null || p_userID.equals(""))
		{
			throw new PeakPerformanceException(PeakPerformanceException.UNDEFINED_ERROR_CODE, "User Id is empty.");
		}
		if(p_configuration == null || p_configuration.equals(""))
		{
			throw new PeakPerformanceException(PeakPerformanceException.UNDEFINED_ERROR_CODE, "Configuration is empty");
		}
		String l_config = getFileConfig();
		try
		{
			String[] l_datas = getCheckoutInfo(l_config);
			if(l_datas == null)
			{
				throw new PeakPerformanceException(PeakPerformanceException.UNDEFINED_ERROR_CODE, "Cannot find checkout information");
			}
			else
			{
				p_userID = p_userID.toUpperCase().trim();
				if(l_datas[0] == null)
				{
					throw new PeakPerformanceException(PeakPerformanceException.UNDEFINED_ERROR_CODE, "Cannot checkin configuration");
				}
				l_datas[0] = l_datas[0].toUpperCase().trim();
				if(l_datas[0].equals(p_userID))
				{
					attachConfiguration(p_configuration, true);
				}
				else
				{
					throw new PeakPerformanceException(PeakPerformanceException.UNDEFINED_ERROR_CODE, "Checked-out by : " + l_datas[0]);
				}
			}
		} catch(PeakPerformanceException e)
		{
			throw e;
		}
		catch(Exception ex)
		{
			throw new PeakPerformanceException(PeakPerformanceException.UNDEFINED_ERROR_CODE, ex);			
		}
	}
	
	/**
	 * Rebuilds the live configuration without restarting. UNIT mode re-reads the file. The other
	 * modes take the tree prepared by reloadDBConfig, which must have run first. In both branches
	 * the new maps are built outside the lock and assigned inside lockConfig, so readers see
	 * either the old maps or the new ones.
	 */
	public void applyConfig() throws PeakPerformanceException
	{
		XmlReader l_reader = null;
		Node l_node = null;
		HashMap<String, ConnectivityConfig> l_connectors = null;
		HashMap<String, LoggerConfig> l_loggers = null;
		HashMap<String, ApplicationConfig> l_applications = null;
		HashMap<String, ApplicationConfig> systemConfig = null;
				
		if(frameworkType == ISystemManager.FRAMEWORK_TYPE.UNIT)
		{
			// Applying is refused while anyone holds a checkout, so a half-edited file is never
			// loaded.
			String l_config = getFileConfig();
			String[] l_datas = getCheckoutInfo(l_config);
			if(l_datas != null)
			{
				throw new PeakPerformanceException(PeakPerformanceException.UNDEFINED_ERROR_CODE, "Checked-out by : " + l_datas[0]);
			}
			l_reader = new XmlReader(l_config);
			l_node = l_reader.getNode("/PeakPerformance");
			
			l_connectors = new HashMap<String, ConnectivityConfig>();
			l_loggers = new HashMap<String, LoggerConfig>();
			l_applications = new HashMap<String, ApplicationConfig>();
			
			HashMap<String, EquipmentMappingConfig> l_eqpMappings = null;
			Node l_loadedConfig = l_node;
			Node l_customConfig = null;

			// The translators look up existing LoggerConfig, ConnectivityConfig and
			// ApplicationConfig objects by name in the current maps and re-parse them. Objects
			// that keep their names are updated in place even before the swap below.
			l_loggers = transLoggers(reader.getNode(l_loadedConfig, "/PeakPerformance/Loggers"), rootConfig);
			l_connectors = transConnectivity(reader.getNode(l_loadedConfig, "/PeakPerformance/Connectivities"), rootConfig);
			l_applications = transApplication(reader.getNode(l_loadedConfig, "/PeakPerformance/Applications"), rootConfig);
			l_customConfig = reader.getNode(l_loadedConfig, "CustomConfig");
			
			synchronized(lockConfig)
			{
				try
				{
					applications = l_applications;
					
					loggers = l_loggers;
					loadedConfig = l_loadedConfig;
					customConfig = l_customConfig;
					
					connectors = l_connectors;
				
					// This must follow the assignments above. transEqpMapping looks up
					// applications through getApplicationConfig, and merges unit connectivities
					// and loggers into the connectors and loggers fields, so all of these must
					// already point at the new maps.
					l_eqpMappings = transEqpMapping(reader.getNode(l_loadedConfig, "/PeakPerformance/Applications"), rootConfig);

					eqpMappings = l_eqpMappings;
				}
				catch(Throwable e)
				{
				}
			}
		}
		else
		{
			GeneralConfig l_rootConfig = getReladRootConfig();
			l_reader = new XmlReader();
			
			l_connectors = new HashMap<String, ConnectivityConfig>();
			l_loggers = new HashMap<String, LoggerConfig>();
			l_applications = new HashMap<String, ApplicationConfig>();
			
			// transLoggers sets the new default logger name, directory and buffer count first.
			// transLogger then checks the logger list against the new default name, not the
			// previous one.
			transLoggers(l_rootConfig.getConfig("LOGGERS"));
			l_loggers = transLogger(l_rootConfig.getConfig("LOGGER"));
			l_connectors = transConnectivity(l_rootConfig.getConfig("CONNECTIVITY"));
			l_applications = transApplication(l_rootConfig.getConfig("APPLICATION"));
			// Calls updateFWGConfig on the existing systemConfig, so this branch needs the SYSTEM
			// load from startup to have run.
			transSystemFWG(l_rootConfig.getConfig("SYSTEM.FWG"));
			
			synchronized(lockConfig)
			{
				try
				{
					rootConfig.setConfig("LOGGERS", l_rootConfig.getConfig("LOGGERS"));
					rootConfig.setConfig("LOGGER", l_rootConfig.getConfig("LOGGER"));
					loggers = l_loggers;
					
					rootConfig.setConfig("CONNECTIVITY", l_rootConfig.getConfig("CONNECTIVITY"));
					connectors = l_connectors;
					
					rootConfig.setConfig("APPLICATION", l_rootConfig.getConfig("APPLICATION"));
					applications = l_applications;
					
					rootConfig.setConfig("SYSTEM.FWG", l_rootConfig.getConfig("SYSTEM.FWG"));
				}
				catch(Throwable e)
				{
				}
			}
		}
	}
	
	/**
	 * For each requested key, the result starts as false. Only a true request runs the matching
	 * refresh: 1061 loggers, 1062 equipment, 1063 failover monitoring, 1064 scheduler, 1065
	 * performance, 1066 FWG. Input {1061:true, 1064:false, 9:true} yields {1061: logger result,
	 * 1064:false, 9:false}, in the input map's iteration order. The whole pass holds lockConfig
	 * and reads the tree from reloadDBConfig.
	 */
	public Map<Short, Boolean> refreshConfig(Map<Short, Boolean> refreshConfigInfoMap) throws PeakPerformanceException
	{
		Map<Short, Boolean> returnResult = new LinkedHashMap<Short, Boolean>();
		synchronized(lockConfig)
		{
			GeneralConfig reloadConfig = getReladRootConfig();

			for(Map.Entry<Short, Boolean> tempEntry : refreshConfigInfoMap.entrySet())
			{
				returnResult.put(tempEntry.getKey(), false);
				switch(tempEntry.getKey().shortValue())
				{
					case 1061:
						if(tempEntry.getValue())
						{
							returnResult.put(tempEntry.getKey(), refreshConfigLogger(reloadConfig));
						}
						break;
					case 1062:
						if(tempEntry.getValue())
						{
							returnResult.put(tempEntry.getKey(), refreshConfigEquipment(reloadConfig));
						}
						break;
					case 1063:
						if(tempEntry.getValue())
						{
							returnResult.put(tempEntry.getKey(), refreshConfigMonitoring(reloadConfig));
						}
						break;
					case 1064:
						if(tempEntry.getValue())
						{
							returnResult.put(tempEntry.getKey(), refreshConfigScheduler(reloadConfig));
						}
						break;
					case 1065:
						if(tempEntry.getValue())
						{
							returnResult.put(tempEntry.getKey(), refreshConfigPerformance(reloadConfig));
						}
						break;
					case 1066:
						if(tempEntry.getValue())
						{
							returnResult.put(tempEntry.getKey(), refreshConfigFWG(reloadConfig));
						}
						break;
					default:
						break;
				}
			}
		}
		
		return returnResult;
	}
	
	/**
	 * Needs both the LOGGERS defaults branch and the LOGGER list branch, or nothing changes. The
	 * defaults are applied and pushed to LogExecuter before the logger map is rebuilt, and Trace
	 * and FrameworkTrace are re-initialized last so they pick up the new loggers. Any exception
	 * returns false, but steps already done stay applied.
	 */
	private boolean refreshConfigLogger(GeneralConfig generalConfig)
	{
		GeneralConfig tempConfigurationFirst = generalConfig.getConfig("LOGGERS");
		GeneralConfig tempConfigurationSecond = generalConfig.getConfig("LOGGER");
		
		if(tempConfigurationFirst != null && tempConfigurationSecond != null)
		{
			try
			{
				HashMap<String, LoggerConfig> loggers = null;
				transLoggers(tempConfigurationFirst);
				rootConfig.setConfig("LOGGERS", generalConfig.getConfig("LOGGERS"));
				LogExecuter.getInstance().setDefaultLoggerName(defaultLoggerName);
				LogExecuter.getInstance().setDefaultLogDirectory(defaultLogDirectory);
				LogExecuter.getInstance().setDefaultLogBufferCount(defaultLogBufferCount);
				loggers = transLogger(tempConfigurationSecond);
				this.loggers = loggers;
				rootConfig.setConfig("LOGGER", generalConfig.getConfig("LOGGER"));
				Trace.init();
				FrameworkTrace.getInstance().init();
				
				Trace.writeLog("PeakPerformanceConfig", "refreshConfigLogger", "LOGGERS and LOGGER configuration update finish.", (short) 10);
				
				return true;
			}
			catch(Exception e)
			{
				Trace.writeLog("PeakPerformanceConfig", "refreshConfigLogger", "LOGGERS and LOGGER configuration update failed. Exception is below.\n" + StringHandler.getStackTrace(e), (short) 10);
				return false;
			}
		}
		else
		{
			Trace.writeLog("PeakPerformanceConfig", "refreshConfigLogger", "LOGGERS and LOGGER configuration update failed. Configuration is empty.", (short) 10);
			return false;
		}
	}
	
	/**
	 * Builds a new EquipmentConfig from SYSTEM.EQUIPMENT, installs it on systemConfig, and hangs
	 * the branch under rootConfig's SYSTEM node. SYSTEM must already exist in rootConfig.
	 */
	private boolean refreshConfigEquipment(GeneralConfig generalConfig)
	{
		GeneralConfig tempConfiguration = generalConfig.getConfig("SYSTEM.EQUIPMENT");
		
		if(tempConfiguration != null)
		{
			try
			{
				transSystemEquipment(tempConfiguration);
				rootConfig.getConfig("SYSTEM").setConfig("EQUIPMENT", tempConfiguration);
				
				Trace.writeLog("PeakPerformanceConfig", "refreshConfigEquipment", "SYSTEM.EQUIPMENT configuration update finish.", (short) 10);
				return true;
			}
			catch(Exception e)
			{
				Trace.writeLog("PeakPerformanceConfig", "refreshConfigEquipment", "SYSTEM.EQUIPMENT configuration update failed. Exception is below.\n" + StringHandler.getStackTrace(e), (short) 10);
				return false;
			}
		}
		else
		{
			Trace.writeLog("PeakPerformanceConfig", "refreshConfigEquipment", "SYSTEM.EQUIPMENT configuration update failed. Configuration is empty.", (short) 10);
			return false;
		}
	}

	/**
	 * The FAILOVER branch goes to MonitorConfig.transMonitoring, while only its MONITORING child
	 * is stored under rootConfig's FAILOVER node. Both FAILOVER and FAILOVER.MONITORING must exist
	 * in the reload tree.
	 */
	private boolean refreshConfigMonitoring(GeneralConfig generalConfig)
	{
		GeneralConfig tempConfigurationFirst = generalConfig.getConfig("FAILOVER");
		GeneralConfig tempConfigurationSecond = generalConfig.getConfig("FAILOVER.MONITORING");
		if(tempConfigurationFirst != null && tempConfigurationSecond != null)
		{
			try
			{
				transFailoverMonitoring(tempConfigurationFirst);
				rootConfig.getConfig("FAILOVER").setConfig("MONITORING", tempConfigurationSecond);
				
				Trace.writeLog("PeakPerformanceConfig", "refreshConfigMonitoring", "FAILOVER.MONITORING configuration update finish.", (short) 10);
				return true;
			}
			catch(Exception e)
			{
				Trace.writeLog("PeakPerformanceConfig", "refreshConfigMonitoring", "FAILOVER.MONITORING configuration update failed. Exception is below.\n" + StringHandler.getStackTrace(e), (short) 10);
				return false;
			}
		}
		else
		{
			Trace.writeLog("PeakPerformanceConfig", "refreshConfigMonitoring", "FAILOVER.MONITORING configuration update failed. Configuration is empty.", (short) 10);
			return false;
		}
	}

	/**
	 * A missing SCHEDULER branch still counts as success. schedulers becomes null and the branch
	 * is removed, so getSchedulers returns null afterwards.
	 */
	private boolean refreshConfigScheduler(GeneralConfig generalConfig)
	{
		GeneralConfig tempConfiguration = generalConfig.getConfig("SCHEDULER");
		if(tempConfiguration != null)
		{
			try
			{
				schedulers = transScheduler(tempConfiguration);
				rootConfig.setConfig("SCHEDULER", tempConfiguration);

				Trace.writeLog("PeakPerformanceConfig", "refreshConfigScheduler", "SCHEDULER configuration update finish.", (short) 10);
				return true;
			}
			catch(Exception e)
			{
				Trace.writeLog("PeakPerformanceConfig", "refreshConfigScheduler", "SCHEDULER configuration update failed. Exception is below.\n" + StringHandler.getStackTrace(e), (short) 10);
				return false;
			}
		}
		else
		{
			schedulers = null;
			rootConfig.removeConfig("SCHEDULER");

			Trace.writeLog("PeakPerformanceConfig", "refreshConfigScheduler", "SCHEDULER configuration update finish. But configuration is empty.", (short) 10);

			return true;
		}
	}

	/**
	 * Replaces performanceMode with a new PerformanceConfig built from SYSTEM.PERFORMANCE and
	 * stores the branch under SYSTEM.
	 */
	private boolean refreshConfigPerformance(GeneralConfig generalConfig)
	{
		GeneralConfig tempConfiguration = generalConfig.getConfig("SYSTEM.PERFORMANCE");
		if(tempConfiguration != null)
		{
			try
			{
				transSystemPerformance(tempConfiguration);
				rootConfig.getConfig("SYSTEM").setConfig("PERFORMANCE", tempConfiguration);
				
				Trace.writeLog("PeakPerformanceConfig", "refreshConfigPerformance", "SYSTEM.PERFORMANCE configuration update finish.", (short) 10);
				return true;
			}
			catch(Exception e)
			{
				Trace.writeLog("PeakPerformanceConfig", "refreshConfigPerformance", "SYSTEM.PERFORMANCE" + "configuration update failed. Exception is below.\n" + StringHandler.getStackTrace(e), (short) 10);
				return false;
			}
		}
		else
		{
			Trace.writeLog("PeakPerformanceConfig", "refreshConfigPerformance", "SYSTEM.PERFORMANCE configuration update failed. Configuration is empty.", (short) 10);
			return false;
		}
	}
	
	/**
	 * A missing SYSTEM.FWG branch also counts as success. updateFWGConfig receives null, and the
	 * FWG node is removed from rootConfig.
	 */
	private boolean refreshConfigFWG(GeneralConfig generalConfig)
	{
		GeneralConfig tempConfiguration = generalConfig.getConfig("SYSTEM.FWG");
		if(tempConfiguration != null)
		{
			try
			{
				transSystemFWG(tempConfiguration);
				rootConfig.getConfig("SYSTEM").setConfig("FWG", tempConfiguration);
				
				Trace.writeLog("PeakPerformanceConfig", "refreshConfigFWG", "SYSTEM.FWG configuration update finish.", (short) 10);
				return true;
			}
			catch(Exception e)
			{
				Trace.writeLog("PeakPerformanceConfig", "refreshConfigFWG", "SYSTEM.FWG configuration update failed. Exception is below.\n" + StringHandler.getStackTrace(e), (short) 10);
				return false;
			}
		}
		else
		{
			transSystemFWG(tempConfiguration);
			rootConfig.getConfig("SYSTEM").removeConfig("FWG");

			Trace.writeLog("PeakPerformanceConfig", "refreshConfigFWG", "SYSTEM.FWG configuration update finish. But configuration is empty.", (short) 10);

			return true;

		}
	}
	
	/**
	 * Set before loading, so a second call does nothing. This includes the fallback call from
	 * initialize(FRAMEWORK_TYPE).
	 */
	private boolean initialized = false;
	/**
	 * Chooses the mode from two system properties. Only the main config property set means UNIT
	 * (file loading). Only the DB config property set means CENTRAL, reading FID and MID as
	 * framework and member ids. Both set or neither set prints a message and ends the JVM with
	 * status -1.
	 */
	public void initialize()
	{
		if(!initialized)
		{
			synchronized(lockConfig)
			{
				initialized = true;
				configFile = System.getProperty("PrireDex.PeakPerformance.Config");
				dbConfigFile = System.getProperty("PrireDex.PeakPerformance.DBConfig");
				
				if(configFile != null && dbConfigFile == null)
				{
					frameworkType = ISystemManager.FRAMEWORK_TYPE.UNIT;
					initializeFileConfig();
				}
				else if(configFile == null && dbConfigFile != null)
				{
					frameworkID = System.getProperty("FID");
					memberID = System.getProperty("MID");
					frameworkType = ISystemManager.FRAMEWORK_TYPE.CENTRAL;
					initializeDBConfig();
				}
				else
				{
					System.out.println("Configuraion file is not exist.");
					System.exit(-1);
				}
			}
		}
	}
	
	/**
	 * Loads from the path in the CONFIG system property, as a database connection file for CENTRAL
	 * and DEBUG or as the main config file for UNIT. Without CONFIG it falls back to initialize(),
	 * which may overwrite frameworkType: initialize(CENTRAL) with only the main config property
	 * set ends up as UNIT.
	 */
	public void initialize(ISystemManager.FRAMEWORK_TYPE p_dispatcherType)
	{
		configInitTime = System.currentTimeMillis();
		switch(p_dispatcherType)
		{
			case CENTRAL:
				frameworkType = ISystemManager.FRAMEWORK_TYPE.CENTRAL;
				dbConfigFile = System.getProperty("CONFIG");
				if(dbConfigFile == null)
				{
					initialize();
				}
				else
				{
					frameworkID = System.getProperty("FID");
					memberID = System.getProperty("MID");
					initializeDBConfig();
				}
				break;
			case DEBUG:
				frameworkType = ISystemManager.FRAMEWORK_TYPE.DEBUG;
				dbConfigFile = System.getProperty("CONFIG");
				if(dbConfigFile == null)
				{
					initialize();
				}
				else
				{
					frameworkID = System.getProperty("FID");
					memberID = System.getProperty("MID");
					initializeDBConfig();
				}
				break;
			case UNIT:
				frameworkType = ISystemManager.FRAMEWORK_TYPE.UNIT;
				configFile = System.getProperty("CONFIG");
				if(configFile == null)
				{
					initialize();
				}
				else
				{
					initializeFileConfig();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Captures the XML declaration as configHeader, then parses the file and fills every map from
	 * it. A file starting "<?xml version=\"1.0\"?>\n<PeakPerformance>" yields the header "<?xml
	 * version=\"1.0\"?>". Read errors here are swallowed and leave the header empty.
	 */
	private void initializeFileConfig()
	{
		FileInputStream l_input = null;
		cfgFile = new File(configFile);
		try
		{
			l_input = new FileInputStream(cfgFile);
			byte bytes[] = new byte[l_input.available()];
			l_input.read(bytes);
			String l_string = new String(bytes);
			if(l_string.startsWith("<?xml"))
			{
				int l_limit = l_string.indexOf("?>");
				configHeader = l_string.substring(0, l_limit + 2);
			}
			l_input.close();
		}
		catch (Exception e){}
		finally
		{
			if(l_input != null)
			{
				try
				{
					l_input.close();
				}
				catch (IOException e){}
			}
		}
		
		// The order of the translations below matters. System comes first so performanceMode is
		// set before the logger check. Loggers come before DAS because transDAS falls back to the
		// default logger name. Applications and connectivities come before the equipment mappings,
		// which walk appNames and merge into connectors and loggers.
		reader = new XmlReader(configFile);
		loggers = new HashMap<String, LoggerConfig>();
		connectors = new HashMap<String, ConnectivityConfig>();
		applications = new HashMap<String, ApplicationConfig>();
		dases = new HashMap<String, DASConfig>();
		loadedConfig = reader.getNode("/PeakPerformance");
		appNames = new ArrayList<String>();

		// Only a case-insensitive "true" enables debug mode; nothing here ever turns it back off.
		String l_debug = reader.getAttribute(loadedConfig, "debug");
		if(l_debug != null)
		{
			if(l_debug.equalsIgnoreCase("true"))
			{
				debugMode = true;
			}
		}
		
	    fabName = reader.getAttribute(loadedConfig, "");
		
		String l_dasLogger = reader.getAttribute(loadedConfig, "dasLogger");
		// Stored on the root so transDAS(Node, GeneralConfig) can read it. If it is missing or
		// empty, transDAS substitutes the default logger name.
		rootConfig.setProperty("SYSTEM.DEFAULT.DAS.LOGGER", l_dasLogger);
		
		// System Config
		transSystem(reader.getNode(loadedConfig, "System"), rootConfig);
		// Logger Config
		loggers = transLoggers(reader.getNode(loadedConfig, "/PeakPerformance/Loggers"), rootConfig);
		// DASConfig Config
		transDAS(reader.getNode(loadedConfig, "/PeakPerformance/DataAccessServices"), rootConfig);		
		// Connection Config
		connectors = transConnectivity(reader.getNode(loadedConfig, "/PeakPerformance/Connectivities"), rootConfig);
		
		applications = transApplication(reader.getNode(loadedConfig, "/PeakPerformance/Applications"), rootConfig);
		customConfig = reader.getNode(loadedConfig, "CustomConfig");
		eqpMappings = transEqpMapping(reader.getNode(loadedConfig, "/PeakPerformance/Applications"), rootConfig);
		schedulers = transScheduler(reader.getNode(loadedConfig, "/PeakPerformance/Schedulers"), rootConfig);
	}

	/**
	 * Bootstrap load for the database modes. It reads connection settings from
	 * /Framework/DataAccessService and registers a small pool (min 1, max 2, check interval 10)
	 * under configDasName. It looks up this framework by the FID and MID system properties, and
	 * turns every config row, supervisor row and failover row into the rootConfig tree before
	 * initializeGeneralConfig translates it. Errors are printed to stdout, and the bootstrap DAS
	 * entry is always removed at the end.
	 */
	private void initializeDBConfig()
	{
		// DataBase Connection
		Node l_urlNode = null;
		String l_typeInfo = null;
		String l_serviceInfo = null;
		String l_user = null;
		String l_password = null;
		String l_factoryType = null;
		String l_queryType = null;
		String l_queryTypeInfo = null;
		String l_schemaName = null;
		boolean l_preloadMetadata = false;
		boolean l_preOpenConnection = true;
		boolean passwordEncryption = false;
		int l_queryTimeout = 0;
		
		DBInfoAttribute l_dbInfoAttr = null;
		
		queryManager = QueryManager.getInstance();
		reader = new XmlReader(dbConfigFile);
		
		l_urlNode = reader.getNode("/Framework/DataAccessService");
		
		l_typeInfo = reader.getAttribute(l_urlNode, "typeInfo");
		l_serviceInfo = reader.getAttribute(l_urlNode, "serviceInfo");
		l_user = reader.getAttribute(l_urlNode, "user");
		l_password = reader.getAttribute(l_urlNode, "password");
		l_factoryType = reader.getAttribute(l_urlNode, "factoryType");
		l_queryType = reader.getAttribute(l_urlNode, "queryType");
		l_queryTypeInfo = reader.getAttribute(l_urlNode, "queryTypeInfo");
		l_schemaName = reader.getAttribute(l_urlNode, "schemaName");
		// Only "T" or "Y", ignoring case, marks the password as encoded; any other value leaves it
		// as given.
		if(reader.getAttribute(l_urlNode, "passwordEncryption") !=null && !"".equals(reader.getAttribute(l_urlNode, "passwordEncryption"))){
			String pwEncryption = reader.getAttribute(l_urlNode, "passwordEncryption");
			if("T".equalsIgnoreCase(pwEncryption)||"Y".equalsIgnoreCase(pwEncryption))
			{
				passwordEncryption = true;
			}
		}
		
		if(reader.getAttribute(l_urlNode, "queryTimeout") !=null && !"".equals(reader.getAttribute(l_urlNode, "queryTimeout"))){
			// This parse is not inside a try. A non-numeric queryTimeout throws
			// NumberFormatException out of initializeDBConfig and initialize.
			l_queryTimeout = Integer.parseInt(reader.getAttribute(l_urlNode, "queryTimeout"));
		}
		
		// Pre-opening stays on unless the attribute is "F" or "N", ignoring case.
		if(reader.getAttribute(l_urlNode, "preOpenConnection") !=null && !"".equals(reader.getAttribute(l_urlNode, "preOpenConnection"))){
			String preOpen = reader.getAttribute(l_urlNode, "preOpenConnection");
			if("F".equalsIgnoreCase(preOpen)||"N".equalsIgnoreCase(preOpen))
			{
				l_preOpenConnection = false;
			}
		}
		
		// "ORACLE", and any missing or unrecognized value, select the ORACLE query type and fill
		// in the default factory class when none is given. "MSSQL" turns a missing factory into an
		// empty string. "CUSTOM" leaves the factory exactly as configured, possibly null.
		if("ORACLE".equalsIgnoreCase(l_queryType))
		{
			queryType = IQueryProvider.QueryType.ORACLE;
			if(l_factoryType == null || l_factoryType.equals(""))
			{
				l_factoryType = "PrireDex.PeakPerformance.DAS2.DBHandler.Oracle.OracleFactory";
			}
		}
		else if("MSSQL".equalsIgnoreCase(l_queryType))
		{
			queryType = IQueryProvider.QueryType.MSSQL;
			if(l_factoryType == null || l_factoryType.equals(""))
			{
			    l_factoryType = "";
			}
		}		
		else if("CUSTOM".equalsIgnoreCase(l_queryType))
		{
			queryType = IQueryProvider.QueryType.CUSTOM;
		}
		else
		{
			queryType = IQueryProvider.QueryType.ORACLE;
			if(l_factoryType == null || l_factoryType.equals(""))
			{
				l_factoryType = "PrireDex.PeakPerformance.DAS2.DBHandler.Oracle.OracleFactory";
			}
		}
		// Must run before any SQL text is requested, because getSelectMyFramework and the other
		// query getters below come from this QueryManager.
		queryManager.initialize(queryType, l_queryTypeInfo);
		
		// When the flag is set, the password is base64-decoded. If decoding fails, a message is
		// printed and the raw attribute value is used.
		if(passwordEncryption){
			try {
				l_password = EncryptionHandler.base64Decode(l_password);
			} catch (Exception e) {
				System.out.println("Database connection password decryption error!");
			}
		}
		// The bootstrap entry is registered with the default flag false, and metadata preloading
		// is off for this pool.
		l_dbInfoAttr = new DBInfoAttribute("", l_typeInfo, l_serviceInfo, l_user, l_password, false, l_schemaName, l_factoryType);
		
		l_dbInfoAttr.setCheckInterval(10);
		l_dbInfoAttr.setPoolMaxSize(2);
		l_dbInfoAttr.setPoolMinSize(1);
		l_dbInfoAttr.setTimeOut(0);
		l_dbInfoAttr.setPreloadMeta(l_preloadMetadata);
		l_dbInfoAttr.setQueryTimeout(l_queryTimeout);
		l_dbInfoAttr.setPreOpenConnection(l_preOpenConnection);
		
		DAS2 l_das = null;
		try {
			DAS2Config.addConfig(l_dbInfoAttr);
			
			setDbInfoAttr(l_dbInfoAttr);
			
			l_das = new DAS2(getConfigDasName());
			
			// General Info
			String l_job = "QUERY_FRAMEWORK";
			String l_query = queryManager.getSelectMyFramework();
			AbstractQueryParameter l_columnMap = new QueryParameter();
			
			String l_fsid = null;
			String l_fid = null;
			String l_mid = null;
			String l_ipAddr = null;
			String rawid = null;
			
			// Both parameters come straight from the FID and MID system properties. Only the first
			// returned row is used.
			l_columnMap.put("framework_id", System.getProperty("FID"));
			l_columnMap.put("member_id", System.getProperty("MID"));
			
			l_das.select(l_job, l_query, l_columnMap);
			
			if (l_das.next(l_job))
			{
				DBRecord l_record = l_das.getRecord(l_job);
				l_fsid = l_record.getValue("framework_set_id");
				l_fid = l_record.getValue("framework_id");
				l_mid = l_record.getValue("member_id");
				l_ipAddr = l_record.getValue("server_ip");
				rawid = l_record.getValue("rawid");
			}
			// Without a matching framework and member row, the process exits with status 0 after
			// printing why.
			if(l_fid == null || l_mid == null) {
				System.out.println("As shown in the FRAMEWORK_MST_PP table, \nThe Framework_ID(FID) and MEMBER_ID(MID) is not exist or not equal.");
				System.out.println(",which means that PP cannot start");
				System.exit(0);
			}
			frameworkSetID = l_fsid;
			serverIp = l_ipAddr;
			frameworkRawid = rawid;
			// Framework Config Load
			l_job = "QUERY_FRAMEWORK_CONFIG";
			
			AbstractQueryParameter l_configHashMap = new QueryParameter();
			l_query = queryManager.getSelectAllConfig();
			
			// The set id is bound under two parameter names with the same value, framework_set_id
			// and framework_set_id2.
			l_configHashMap.put("framework_set_id", l_fsid);
			
			l_configHashMap.put("framework_id", l_fid);
			l_configHashMap.put("member_id", l_mid);
			l_configHashMap.put("framework_set_id2", l_fsid);
			
			l_das.select(l_job, l_query, l_configHashMap);
			
			String l_itemType = null;
			String l_itemName = null;
			String l_propertyName = null;
			String l_propertyValue = null;
			
			// Rows are grouped into a two-level tree: item_type under rootConfig, item_name under
			// the type, and property_name=property_value on the item. Starting with "" makes the
			// first row open a new type and item. The rows (SYSTEM,FWG,A,1), (SYSTEM,FWG,B,2),
			// (SYSTEM,PERF,C,3), (LOGGER,L1,D,4) give SYSTEM{FWG{A=1,B=2}, PERF{C=3}} and
			// LOGGER{L1{D=4}}.
			String l_curItemType = "";
			String l_curItemName = "";
			
			GeneralConfig l_typeConfig = null;
			GeneralConfig l_propConfig = null;
			
			while (l_das.next(l_job))
			{
				DBRecord l_record = l_das.getRecord(l_job);
				l_itemType = l_record.getValue("item_type");
				l_itemName = l_record.getValue("item_name");
				l_propertyName = l_record.getValue("property_name");
				l_propertyValue = l_record.getValue("property_value");
				
				if(l_curItemType == null)
				{
					l_curItemType = l_itemType;
				}
				if(l_curItemName	== null)
				{
					l_curItemName = l_itemName;
				}

				// Only a change from the previous row's value is detected. Rows of one type and
				// item must therefore arrive next to each other; a type that reappears later
				// registers a fresh GeneralConfig under the same key.
				if(!l_curItemType.equals(l_itemType))
				{
					l_typeConfig = new GeneralConfig(l_itemType, rootConfig);
					rootConfig.setConfig(l_itemType, l_typeConfig);
					
					l_propConfig = new GeneralConfig(l_itemName, l_typeConfig);
					l_typeConfig.setConfig(l_itemName, l_propConfig);
					
					l_propConfig.setProperty(l_propertyName, l_propertyValue);
					
					l_curItemType = l_itemType;
					l_curItemName = l_itemName;
				}
				else if(!l_curItemName.equals(l_itemName))
				{
					l_propConfig = new GeneralConfig(l_itemName, l_typeConfig);
					l_typeConfig.setConfig(l_itemName, l_propConfig);
				
					l_propConfig.setProperty(l_propertyName, l_propertyValue);

					l_curItemName = l_itemName;
				}
				else
				{
					l_propConfig.setProperty(l_propertyName, l_propertyValue);
				}
			}
			
			// Must run before the DAS is closed below, since it issues its queries on the same
			// connection.
			loadSupervisorConfig(l_das, l_fsid, l_fid, l_mid);
			
			// Nulling after close keeps the finally block from closing it a second time.
			if(l_das != null) {
				l_das.close();
				l_das = null;
			}
			
			// Runs after the bootstrap connection is closed. It registers the real DAS entries
			// from the DAS branch that was just loaded.
			initializeGeneralConfig();
		} catch (Exception e) {
			e.printStackTrace(System.out);
		} finally {
			if(l_das != null) {
				l_das.close();
				l_das = null;
			}
			
			// Removes the bootstrap registration whether loading succeeded or not, and ignores any
			// error from the removal.
			try {DAS2Config.removeConfig(getConfigDasName());} catch (Exception e) {}
		}
	}
	
	/**
	 * Turns rootConfig branches into typed objects in dependency order. SYSTEM, LOGGERS and LOGGER
	 * must exist or ConfigNotFoundException is thrown. Loggers are opened before DAS so later
	 * failures can be written through Trace. A missing DAS branch also throws. A missing
	 * CONNECTIVITY or APPLICATION branch only prints a stack trace and yields an empty map, and a
	 * missing SCHEDULER branch leaves schedulers null.
	 */
	private void initializeGeneralConfig() throws ConfigNotFoundException
	{
		GeneralConfig l_generalConfig = rootConfig.getConfig("SYSTEM");
		
		if(l_generalConfig == null)
		{
			throw new ConfigNotFoundException("SYSTEM");
		}
		transSystem(l_generalConfig);
		
		l_generalConfig = rootConfig.getConfig("LOGGERS");
		if(l_generalConfig == null)
		{
			throw new ConfigNotFoundException("LOGGERS");
		}
		transLoggers(l_generalConfig);
		
		l_generalConfig = rootConfig.getConfig("LOGGER");
		if(l_generalConfig == null)
		{
			throw new ConfigNotFoundException("LOGGER");
		}
		loggers = transLogger(l_generalConfig);
		
		// Loggers must be open before anything below writes through Trace.
		initializeLogger();

		l_generalConfig = rootConfig.getConfig("DAS");
		if(l_generalConfig == null)
		{
			// The error is written only when the default logger really exists; otherwise Trace
			// would have no target.
			if(loggers != null && loggers.get(getDefaultLoggerName()) != null)
			{
                Trace.writeLog
            	(
                 System.getProperty("MID"),
                 "",
                 "",
                 "",
                 "",
                 "ERROR",
                 getClass().getSimpleName(),
                 "initializeGeneralConfig",
                 (short) 10,
                 "DAS configuration failed! Configuration not found."
                );		
			}
			throw new ConfigNotFoundException("DAS");
		}
		transDAS(l_generalConfig);
		
		l_generalConfig = rootConfig.getConfig("CONNECTIVITY");
		if(l_generalConfig == null)
		{
			if(loggers != null && loggers.get(getDefaultLoggerName()) != null)
			{
                Trace.writeLog
             	(
                  System.getProperty("MID"),
                  "",
                  "",
                  "",
                  "",
                  "ERROR",
                  getClass().getSimpleName(),
                  "initializeGeneralConfig",
                  (short) 10,
                  "CONNECTIVITY configuration failed! Configuration not found."
                );		
			}
			new ConfigNotFoundException("CONNECTIVITY").printStackTrace();
		}
		connectors = transConnectivity(l_generalConfig);
		
		l_generalConfig = rootConfig.getConfig("APPLICATION");
		if(l_generalConfig == null)
		{
			if(loggers != null && loggers.get(getDefaultLoggerName()) != null)
			{
                Trace.writeLog
             	(
                  System.getProperty("MID"),
                  "",
                  "",
                  "",
                  "",
                  "ERROR",
                  getClass().getSimpleName(),
                  "initializeGeneralConfig",
                  (short) 10,
                  "APPLICATION configuration failed! Configuration not found."
                );			
			}
			new ConfigNotFoundException("APPLICATION").printStackTrace();
		}
		applications = transApplication(l_generalConfig);
		
		schedulers = transScheduler(rootConfig.getConfig("SCHEDULER"));
		
		// Debug mode and fab name come from SystemConfig on this path, instead of root attributes
		// as in the file path.
		String l_debug = systemConfig.getDebugMode();
		if(l_debug != null)
		{
			if(l_debug.equalsIgnoreCase("true"))
			{
				debugMode = true;
			}
		}
		fabName = systemConfig.getFabName();
	}

	/**
	 * Pushes the default directory, buffer count and logger name into LogExecuter. It then opens
	 * one log per LoggerConfig with its own mode, file rules, buffer and encoding, sets each log's
	 * debug flag, and finally re-initializes Trace so it writes to the newly opened logs.
	 */
	public void initializeLogger()
	{
		PeakPerformanceConfig config = PeakPerformanceConfig.getInstance();
		LogExecuter log = LogExecuter.getInstance();
		log.setDefaultLogDirectory(config.getDefaultLogDirectory());
		log.setDefaultLogBufferCount(config.getDefaultLogBufferCount());
		LogExecuter.getInstance().setDefaultLoggerName(config.getDefaultLoggerName());
		Iterator<LoggerConfig> iter = config.getLoggers();
		LoggerConfig logInfo = null;
		
		while(iter.hasNext())
		{
			logInfo = iter.next();
			log.open(logInfo.getName(),
					logInfo.getLogDirectory(),
					logInfo.getMode(),
					logInfo.getFileMode(),
					logInfo.getFileSize(),
					logInfo.getMessageLength(),
					logInfo.getMaintenanceDay(),
					logInfo.getStartMode(),
					logInfo.getExclusive(),
					logInfo.getLogBufferCount(),
					logInfo.getEncoding());
			
			log.setDebugMode(logInfo.getName(), logInfo.isDebugMode());
		}
		
		Trace.init();	
	}
	
	/**
	 * Supervisor, Failover Config load 
	 */
	private void loadSupervisorConfig(DAS2 p_das, String p_fsid, String p_fid, String p_mid) throws Exception
	{
		String l_job = null;
		String l_query = null;
		
		// Supervisor and failover rows are queried with the literal member id "*" rather than this
		// member's id, so they are selected per framework set and framework.
		AbstractQueryParameter l_columnMap = new QueryParameter();
		l_columnMap.put("framework_set_id", p_fsid);
		l_columnMap.put("framework_id", p_fid);
		l_columnMap.put("member_id", "*");
		
		l_job = "QUERY_SELECT_MY_SUPERVISOR_INFO";
		l_query = queryManager.getSelectMySupervisorInfo();
		
		p_das.select(l_job, l_query, l_columnMap);
		
		// Only the first supervisor row is used. mySupervisorInfo stays null when there is none.
		if (p_das.next(l_job))
		{
			mySupervisorInfo = new SupervisorInfo();
			DBRecord l_record = p_das.getRecord(l_job);
			mySupervisorInfo.setName(l_record.getValue("supervisor_name"));
			mySupervisorInfo.setRawID(l_record.getValue("supervisor_rawid"));
		}
			
		l_job = "QUERY_FAILOVER_INFO";
		l_query = queryManager.getSelectFailoverConfig();
		
		p_das.select(l_job, l_query, l_columnMap);
	
		String l_itemType = null;
		String l_itemName = null;
		String l_propertyName = null;
		String l_propertyValue = null;
		
		String l_curItemType = "";
		String l_curItemName = "";
		
		GeneralConfig l_typeConfig = null;
		GeneralConfig l_propConfig = null;
		
		while (p_das.next(l_job))
		{
			DBRecord l_record = p_das.getRecord(l_job);
			l_itemType = l_record.getValue("item_type");
			l_itemName = l_record.getValue("item_name");
			l_propertyName = l_record.getValue("property_name");
			l_propertyValue = l_record.getValue("property_value");
			
			if(l_curItemType == null)
			{
				l_curItemType = l_itemType;
			}
			if(l_curItemName	== null)
			{
				l_curItemName = l_itemName;
			}

			// Failover rows use the same grouping as the main load, except that the type node is
			// looked up in rootConfig instead of created. Every item_type in these rows must
			// already exist from the main config rows, or setConfig is called on null.
			if(!l_curItemType.equals(l_itemType))
			{
				l_typeConfig = rootConfig.getConfig(l_itemType);
			
				l_propConfig = new GeneralConfig(l_itemName, l_typeConfig);
				l_typeConfig.setConfig(l_itemName, l_propConfig);
				
				l_propConfig.setProperty(l_propertyName, l_propertyValue);
				
				l_curItemType = l_itemType;
				l_curItemName = l_itemName;
			}
			else if(!l_curItemName.equals(l_itemName))
			{
				l_propConfig = new GeneralConfig(l_itemName, l_typeConfig);
				l_typeConfig.setConfig(l_itemName, l_propConfig);
			
				l_propConfig.setProperty(l_propertyName, l_propertyValue);

				l_curItemName = l_itemName;
			}
			else
			{
				l_propConfig.setProperty(l_propertyName, l_propertyValue);
			}
		}
	}

	/**
	 * Builds one SchedulerConfig per child of the SCHEDULER branch. It returns null, not an empty
	 * map, when the branch is null or has no children, which is why getSchedulers must handle
	 * null.
	 */
	private HashMap<String, SchedulerConfig> transScheduler(GeneralConfig p_generalConfig)
	{
		HashMap<String, SchedulerConfig> l_schedulers = new HashMap<String, SchedulerConfig>();
		SchedulerConfig l_scheduler = null;
		GeneralConfig l_generalConfig = null;
		String l_name = null;
		
		if(p_generalConfig != null)
		{
			for(String l_key : p_generalConfig.getChildrenKeyList())
			{
				l_name = l_key;
				l_generalConfig = p_generalConfig.getConfig(l_key);
			
				l_scheduler = new SchedulerConfig(l_name);
				l_schedulers.put(l_name, l_scheduler);
				l_scheduler.initialize(l_generalConfig);
			}
		}
		
		if(!l_schedulers.isEmpty())
		{
			return l_schedulers;
		}
		
		return null;
	}
	
	/**
	 * Always returns a map: empty when the branch is null, otherwise one initialized
	 * ApplicationConfig per child key.
	 */
	private HashMap<String, ApplicationConfig> transApplication(GeneralConfig p_generalConfig)
	{
		HashMap<String, ApplicationConfig> l_applications = new HashMap<String, ApplicationConfig>();
		ApplicationConfig l_application = null;
		GeneralConfig l_generalConfig = null;
		String l_name = null;
		
		if(p_generalConfig != null)
		{
			for(String l_key : p_generalConfig.getChildrenKeyList())
			{
				l_name = l_key;
				l_generalConfig = p_generalConfig.getConfig(l_key);
			
				l_application = new ApplicationConfig(l_name);
				l_application.initialize(l_generalConfig);
					
				l_applications.put(l_name, l_application);
			}	
		}

		return l_applications;
	}

	/**
	 * File-path counterpart of transSystem(GeneralConfig). It creates SYSTEM, XMLMAPPING and
	 * PERFORMANCE GeneralConfig nodes in a parent chain under p_generalConfig and lets each typed
	 * config parse its part of the XML.
	 */
	private void transSystem(Node p_node, GeneralConfig p_generalConfig)
	{
		systemConfig = new SystemConfig();
		GeneralConfig l_systemConfig = new GeneralConfig("SYSTEM", p_generalConfig);
		systemConfig.parse(p_node, l_systemConfig);
		
		xmlMapping = new XmlMappingConfig();
		GeneralConfig l_xmlConfig = new GeneralConfig("XMLMAPPING", l_systemConfig);
        xmlMapping.parse(reader.getNode(p_node, "XmlMapping"), l_xmlConfig);
		
		// The performance settings are parsed from the node at "/Test" into a PerformanceConfig
		// named "test".
		performanceMode = new PerformanceConfig("test");
		GeneralConfig l_performanceConfig = new GeneralConfig("PERFORMANCE", l_systemConfig);
		performanceMode.parse(reader.getNode(p_node, "/Test"), l_performanceConfig);
	}
	/**
	 * Builds one ConnectivityConfig per child key. It then reads SYSTEM.INNERQUEUE through the
	 * branch's parent, so a non-null branch needs a parent that has a SYSTEM child. The external
	 * connectivity name and the two auto flags are kept only when INNERQUEUE exists.
	 */
	private HashMap<String, ConnectivityConfig> transConnectivity(GeneralConfig p_generalConfig)
	{
		HashMap<String, ConnectivityConfig> l_connectors = new HashMap<String, ConnectivityConfig>();
		ConnectivityConfig l_connect = null;
		GeneralConfig l_generalConfig = null;
		String l_name = null;
		
		if(p_generalConfig != null)
		{
			for(String l_key : p_generalConfig.getChildrenKeyList())
			{
				l_name = l_key;
				l_generalConfig = p_generalConfig.getConfig(l_key);
			
				l_connect = new ConnectivityConfig(l_name);
				l_connect.initialize(l_generalConfig);
				l_connectors.put(l_name, l_connect);
			}
			
			l_generalConfig = p_generalConfig.getParentConfig().getConfig("SYSTEM").getConfig("INNERQUEUE");
			if(l_generalConfig != null)
			{
				externalConnName = l_generalConfig.getProperty("EXTERNAL_CONNECTIVITY");
				
				/* whether ICF interMessage and targetID are generated automatically */
				String tempIcfInterMessage = l_generalConfig.getProperty("IS_AUTO_INTER_MESSAGE");
				// Any value other than exactly "N", including null, keeps automatic inter-messages
				// on.
				isAutoInterMessage = !"N".equals(tempIcfInterMessage);
				String tempTarget = l_generalConfig.getProperty("IS_AUTO_TARGET");
				isAutoTarget = "Y".equals(tempTarget);
			}
		}
		return l_connectors;
	}
	
    /**
     * Database-path DAS setup. For each child of the DAS branch it builds a DBInfoAttribute from
     * the properties, registers it with DAS2Config and stores a DASConfig under the same name. The
     * default DAS name and the DAS logger come from the parent tree; a missing default name prints
     * a stack trace and leaves no entry flagged default.
     */
    private void transDAS(GeneralConfig p_generalConfg)
	{
		String l_driver = null;
		String l_url = null;
		String l_user = null;
		String l_password = null;
		boolean passwordEncryption = false;
		int l_max = 50;
		int l_min = 5;
		int l_checkInterval = 10000;
		boolean l_default = false;
		
		GeneralConfig l_generalConfg = null;
		String l_defaultDASName = null;
		String l_defaultLogger = null;
		
		String l_factoryType = null;
		String l_schemaName = null;
		DBInfoAttribute l_dbInfoAttr = null;
		
		int l_jobCacheSize = 64;
		boolean l_preloadMetadata = true;
		boolean l_preOpenConnection = true;
		int l_disconnectTimeInterval = -1;
		int l_connectionLifeTime = 60000;
		int l_columnLogSize = 30;
		int l_queryTimeout = 0;
		int l_timeout = 15000;
		boolean l_isUseDbmsProc = false;

		l_generalConfg = p_generalConfg.getParentConfig();

		// get default DAS's name and logger
		if(l_generalConfg != null)
		{
			l_defaultDASName = l_generalConfg.getProperty("SYSTEM.DEFAULT.DAS");
			if(l_defaultDASName == null || "".equals(l_defaultDASName.trim()))
			{
				new ConfigNotFoundException("SYSTEM.DEFAULT.DAS").printStackTrace();
				l_defaultDASName = "";
			}
			l_defaultLogger = l_generalConfg.getProperty("SYSTEM.DEFAULT.DAS.LOGGER");
			if(l_defaultLogger == null || "".equals(l_defaultLogger.trim()))
			{
				new ConfigNotFoundException("SYSTEM.DEFAULT.DAS.LOGGER").printStackTrace();
			}
			else
			{
				DAS2Config.setLoggerName(l_defaultLogger);
			}
		}
		
		dases = new HashMap<String, DASConfig>();
		for(String l_dasName : p_generalConfg.getChildrenKeyList())
		{
			l_generalConfg = p_generalConfg.getConfig(l_dasName);

			// Every setting is reset to its default at the start of each DAS, so a value set for
			// one DAS never carries into the next.
			l_driver = null;
			l_url = null;
			l_user = null;
			l_password = null;
			passwordEncryption = false;
			
			l_factoryType = null;
			l_schemaName = null;
			
			l_max = 50;
			l_min = 5;
			l_checkInterval = 10000;
			l_default = false;
			l_timeout = 15000;
			l_jobCacheSize = 64;
			l_preloadMetadata = true;
			
			l_preOpenConnection = true;
			l_disconnectTimeInterval = -1;
			l_connectionLifeTime = 60000;
			l_columnLogSize = 30;
			l_queryTimeout = 0;
			l_isUseDbmsProc = false;
			
			l_driver = l_generalConfg.getProperty("TYPE_INFO");
			l_url = l_generalConfg.getProperty("SERVICE_INFO");
			l_user = l_generalConfg.getProperty("USER");
			l_password = l_generalConfg.getProperty("PASSWORD");
			// Only "T" or "Y", ignoring case, turns base64 decoding on. A decode failure logs to
			// the console and keeps the raw value.
			if("T".equalsIgnoreCase(l_generalConfg.getProperty("PASSWORD_ENCRYPTION")) || "Y".equalsIgnoreCase(l_generalConfg.getProperty("PASSWORD_ENCRYPTION")))
			{
				passwordEncryption = true;
			}
			if(passwordEncryption){
				try {
					l_password = EncryptionHandler.base64Decode(l_password);
				} catch (Exception e) {
					Trace.writeLogConsole("PeakPerformanceConfig", "transDAS", "Database connection password decryption error!", (short) 10);
				}
			}
			
			l_factoryType = l_generalConfg.getProperty("FACTORY_TYPE");
			l_schemaName = l_generalConfg.getProperty("SCHEMA_NAME");
			// A missing or non-numeric MAX keeps the default of 50, and the blocks below do the
			// same with their own defaults: MIN 5, CHECK_INTERVAL 10000, TIMEOUT 15000,
			// JOB_CACHE_SIZE 64.
			try
			{
				l_max = Integer.parseInt(l_generalConfg.getProperty("MAX"));
			}
			catch (Exception e) {}
			
			try
			{
				l_min = Integer.parseInt(l_generalConfg.getProperty("MIN"));
			}
			catch (Exception e) {}
			
			try
			{
				l_checkInterval = Integer.parseInt(l_generalConfg.getProperty("CHECK_INTERVAL"));
			}
			catch (Exception e) {}
			
			// Exactly one DAS is flagged default: the one whose name equals SYSTEM.DEFAULT.DAS
			// exactly.
			l_default = l_defaultDASName.equals(l_dasName);
			
			try
			{
				l_timeout = Integer.parseInt(l_generalConfg.getProperty("TIMEOUT"));
			}
			catch (Exception e) {}
			
			try
			{
				l_jobCacheSize = Integer.parseInt(l_generalConfg.getProperty("JOB_CACHE_SIZE"));
			}
			catch (Exception e){}
			
			if("F".equalsIgnoreCase(l_generalConfg.getProperty("PRELOAD_METADATA")) || "N".equalsIgnoreCase(l_generalConfg.getProperty("PRELOAD_METADATA")))
			{
				l_preloadMetadata = false;
			}
			 
			if("F".equalsIgnoreCase(l_generalConfg.getProperty("PREOPEN_CONNECTION")) || "N".equalsIgnoreCase(l_generalConfg.getProperty("PREOPEN_CONNECTION")))
			{
				l_preOpenConnection = false;
			}
			try
			{
				if(l_generalConfg.getProperty("DISCONNECT_TIME_INTERVAL") !=null && !"".equals(l_generalConfg.getProperty("DISCONNECT_TIME_INTERVAL"))){
					l_disconnectTimeInterval = Integer.parseInt(l_generalConfg.getProperty("DISCONNECT_TIME_INTERVAL"));
				}
			}catch (Exception e){}
			try
			{
				if(l_generalConfg.getProperty("CONNECTION_LIFE_TIME") !=null && !"".equals(l_generalConfg.getProperty("CONNECTION_LIFE_TIME"))){
					l_connectionLifeTime = Integer.parseInt(l_generalConfg.getProperty("CONNECTION_LIFE_TIME"));
				}
			}catch (Exception e){}
			try
			{
				if(l_generalConfg.getProperty("COLUMN_LOG_SIZE") !=null && !"".equals(l_generalConfg.getProperty("COLUMN_LOG_SIZE"))){
					l_columnLogSize = Integer.parseInt(l_generalConfg.getProperty("COLUMN_LOG_SIZE"));
				}
			}catch (Exception e){}
			try
			{
				if(l_generalConfg.getProperty("QUERY_TIMEOUT") !=null && !"".equals(l_generalConfg.getProperty("QUERY_TIMEOUT"))){
					l_queryTimeout = Integer.parseInt(l_generalConfg.getProperty("QUERY_TIMEOUT"));
				}
			}catch (Exception e){}
			
			// The factory default depends on the queryType chosen in initializeDBConfig. With
			// CUSTOM, a missing factory stays null.
			if(l_factoryType == null || l_factoryType.equals(""))
			{
				if(queryType == IQueryProvider.QueryType.ORACLE)
				{
					l_factoryType = "PrireDex.PeakPerformance.DAS2.DBHandler.Oracle.OracleFactory";
				}
				else if(queryType == IQueryProvider.QueryType.MSSQL)
				{
					l_factoryType = "";
				}
			}
			
			if(l_generalConfg.getProperty("IS_USE_DBMS_PROC")!=null && "Y".equalsIgnoreCase(l_generalConfg.getProperty("IS_USE_DBMS_PROC")))
			{
				l_isUseDbmsProc = true;
			}
			
			l_dbInfoAttr = new DBInfoAttribute(l_dasName, l_driver, l_url, l_user, l_password, l_default, l_schemaName, l_factoryType);
			
			l_dbInfoAttr.setCheckInterval(l_checkInterval);
			l_dbInfoAttr.setPoolMaxSize(l_max);
			l_dbInfoAttr.setPoolMinSize(l_min);
			l_dbInfoAttr.setTimeOut(l_timeout);
			
			l_dbInfoAttr.setJobCacheSize(l_jobCacheSize);
			l_dbInfoAttr.setPreloadMeta(l_preloadMetadata);
			
			l_dbInfoAttr.setPreOpenConnection(l_preOpenConnection);
		 	l_dbInfoAttr.setDisconnectTimeInterval(l_disconnectTimeInterval);
		 	l_dbInfoAttr.setConnectionLifeTime(l_connectionLifeTime);
		 	l_dbInfoAttr.setColumnLogSize(l_columnLogSize);
		 	l_dbInfoAttr.setQueryTimeout(l_queryTimeout);
		 	l_dbInfoAttr.setIsUseDbmsProc(l_isUseDbmsProc);
			
			// A DAS2Config registration failure is only printed. The DASConfig below is still
			// added, so getDAS can return an entry whose pool was never registered.
			try
			{
			    DAS2Config.addConfig(l_dbInfoAttr);
			}
			catch(Exception e)
			{
				e.printStackTrace(System.out);
			}
			DASConfig l_dasConfig = new DASConfig(l_dasName);
			l_dasConfig.initialize(l_generalConfg);
			dases.put(l_dasName, l_dasConfig);
		}
	}

	/**
	 * Reads the DEFAULT child of LOGGERS for the default log directory (normalized by
	 * LoggerConfig.logDirectoryParser), default logger name and buffer count. If DEFAULT is
	 * missing, a stack trace is printed and the previous defaults remain.
	 */
	private void transLoggers(GeneralConfig p_generalConfig)
	{
		GeneralConfig l_generalConfig = p_generalConfig.getConfig("DEFAULT");
		
		if(l_generalConfig == null)
		{
			new ConfigNotFoundException("SYSTEM.LOGGERS.DEFAULT").printStackTrace();
		}
		else
		{
			setDefaultLogDirectory(LoggerConfig.logDirectoryParser(l_generalConfig.getProperty("DIRECTORY")));
			setDefaultLoggerName(l_generalConfig.getProperty("NAME"));
			setDefaultLogBufferCount(l_generalConfig.getProperty("BUFFER_COUNT"));
		}
	}
	
	/**
	 * File-path logger loader. Container attributes set the default directory, name and buffer
	 * count. A missing "default" attribute leaves the previous name, because setDefaultLoggerName
	 * ignores null.
	 */
	private HashMap<String, LoggerConfig> transLoggers(Node p_node, GeneralConfig p_generalConfig)
	{
		HashMap<String, LoggerConfig> l_loggers = new HashMap<String, LoggerConfig>();
		setDefaultLogDirectory(XmlReader.selectAttribute(p_node, "logDirectory"));
		setDefaultLoggerName(XmlReader.selectAttribute(p_node, "default"));
	
		setDefaultLogBufferCount(XmlReader.selectAttribute(p_node, "logBufferCount"));

		NodeList l_nodeList = XmlReader.selectNodeList(p_node, "Logger");
		Node l_node = null;
		LoggerConfig l_logger = null;
		String l_tmpLoggerName = null;
		
		for(int i = 0; i < l_nodeList.getLength(); i ++)
		{
			l_node = l_nodeList.item(i);
			
			// The first Logger's name is remembered as a fallback. With default="" and Loggers A
			// and B, the default becomes A.
			if(i == 0)
			{
				l_tmpLoggerName = XmlReader.selectAttribute(l_node, "name");
			}
			
			l_logger = transLogger(l_node, p_generalConfig);
			l_loggers.put(l_logger.getName(), l_logger);
		}
		// The fallback applies only while the default name is still empty, so a default set by an
		// earlier load is kept on a reload.
		if(getDefaultLoggerName().equals(""))
		{
			setDefaultLoggerName(l_tmpLoggerName);
		}
		return l_loggers;
	}

	/**
	 * Adds loggers from an equipment mapping file directly into the shared loggers map. A name
	 * already there is re-parsed and replaced with that object.
	 */
	private void transUnitLoggers(Node p_node, GeneralConfig p_generalConfig, EquipmentMappingConfig p_eqpMappingConfig)
	{
		NodeList l_nodeList = XmlReader.selectNodeList(p_node, "Logger");
		Node l_node = null;
		LoggerConfig l_logger = null;
		
		for(int i = 0; i < l_nodeList.getLength(); i ++)
		{
			l_node = l_nodeList.item(i);
			l_logger = transLogger(l_node, p_generalConfig);
			loggers.put(l_logger.getName(), l_logger);
		}
	}
	
	/**
	 * Builds one LoggerConfig per child of the LOGGER branch. It prints a warning if the
	 * configured default logger is not among them, or if performance mode is on and its logger is
	 * missing. The warnings never stop loading.
	 */
	private HashMap<String, LoggerConfig> transLogger(GeneralConfig p_generalConfig)
	{
		HashMap<String, LoggerConfig> l_loggers = new HashMap<String, LoggerConfig>();
		LoggerConfig l_logger = null;
		GeneralConfig l_generalConfig = null;
		String l_loggerName = null;
		boolean existDefaultLogger = false;
		boolean existPerformanceLogger = false;
		
		if(p_generalConfig != null)
		{
			for(String l_key : p_generalConfig.getChildrenKeyList())
			{
				l_loggerName = l_key;
				l_generalConfig = p_generalConfig.getConfig(l_key);
			
				l_logger = new LoggerConfig(l_loggerName);
				l_logger.initialize(l_generalConfig);
				l_loggers.put(l_loggerName, l_logger);
				
				if(l_loggerName.equals(getDefaultLoggerName()))
				{
					existDefaultLogger = true;
				}
				else if(l_loggerName.equals(performanceMode.getLoggerName()))
				{
					existPerformanceLogger = true;
				}
			}	
		}
		
		// Comparing against getDefaultLoggerName is why the LOGGERS defaults must be translated
		// before this method runs.
		if(existDefaultLogger == false)
		{
			new ConfigNotFoundException("SYSTEM.LOGGERS.DEFAULT.NAME is " + getDefaultLoggerName() + ". but it isn't Logger.").printStackTrace();
		}

		if(existPerformanceLogger == false && performanceMode.getLoggerName() != null && performanceMode.isPerformanceMode())
		{
			new ConfigNotFoundException("PERFORMANCE.LOGGER is " + performanceMode.getLoggerName() + ". but it isn't Logger.").printStackTrace();
		}
		
		return l_loggers;
	}
	
	/**
	 * Database-path SYSTEM translation. A fresh MonitorConfig is always created, but it is
	 * initialized only when a FAILOVER sibling exists. A missing PERFORMANCE branch keeps the
	 * current performanceMode.
	 */
	private void transSystem(GeneralConfig p_generalConfig)
	{
		GeneralConfig l_generalConfig = null;
		
		systemConfig = new SystemConfig();
		
		systemConfig.initialize(p_generalConfig);
		
		monitorConfig = new MonitorConfig();
		l_generalConfig = p_generalConfig.getParentConfig();
		l_generalConfig = l_generalConfig.getConfig("FAILOVER");
		if(l_generalConfig != null)
		{
			monitorConfig.initialize(l_generalConfig);
		}
		
		xmlMapping = new XmlMappingConfig();
		xmlMapping.initialize(p_generalConfig.getConfig("XMLMAPPING"));
		transSystemPerformance(p_generalConfig.getConfig("PERFORMANCE"));
	}
	
	/**
	 * Delegates to systemConfig, so a SYSTEM load must have created it. The refresh path may pass
	 * null here.
	 */
	private void transSystemFWG(GeneralConfig generalConfig)
	{
		systemConfig.updateFWGConfig(generalConfig);
	}
	
	/**
	 * Does nothing unless both systemConfig and the branch exist.
	 */
	private void transSystemEquipment(GeneralConfig generalConfig)
	{
		if(systemConfig != null && generalConfig != null)
		{
			EquipmentConfig equipmentConfig = new EquipmentConfig();
			equipmentConfig.initialize(generalConfig);
			systemConfig.setEquipmentConfig(equipmentConfig);
		}
	}
	
	private void transFailoverMonitoring(GeneralConfig generalConfig)
	{
		if(monitorConfig != null && generalConfig != null)
		{
			monitorConfig.transMonitoring(generalConfig);
		}
	}
	
	/**
	 * Replaces performanceMode only when a branch is given; otherwise the previous settings stay
	 * active.
	 */
	private void transSystemPerformance(GeneralConfig generalConfig)
	{
		if(generalConfig != null)
		{
			performanceMode = new PerformanceConfig();
			performanceMode.initialize(generalConfig);
		}
	}
	
	/**
	 * Reads Implementation-Version from the framework jar's manifest. The jar is looked up in the
	 * BaseLibrary path from CustomConfig, or in "lib" plus the separator when that path is
	 * missing. Any failure, such as a missing jar, is logged and leaves frameworkVersion
	 * unchanged.
	 */
	private void setFrameworkVersion()
	{
		try
		{
			Node l_node = reader.getNode(customConfig, "BaseLibrary");
			String l_path = null;
			if(l_node != null)
			{
				l_path = reader.getAttribute(l_node, "path");
			}
			// A path without a trailing separator gets one, so "libs" becomes "libs/" on a system
			// whose separator is "/".
			if(l_path == null || l_path.equals(""))
			{
				l_path = "lib" + File.separator;
			}
			else
			{
				if(!l_path.endsWith(File.separator))
				{
					l_path += File.separator;
				}
			}
			
			JarFile l_file = new JarFile(l_path + "PrireDex.PeakPerformance.Framework.jar");
			Manifest manifest = l_file.getManifest();
			Attributes attrs = manifest.getMainAttributes();
			frameworkVersion = attrs.getValue(Attributes.Name.IMPLEMENTATION_VERSION);
		}
		catch (Exception e)
		{
            Trace.writeLog
            (
             "PeakPerformanceConfig",
             "setFrameworkVersion",
             StringHandler.getStackTrace(e),
             (short) 10
            );
		}
	}

	/**
	 * Single-argument variant that parses SYSTEM from XML without recording it in any
	 * GeneralConfig tree.
	 */
	private void transSystem(Node p_node)
	{
		systemConfig = new SystemConfig();
		systemConfig.parse(p_node);
	}

	/**
	 * Same default handling and first-logger fallback as transLoggers(Node, GeneralConfig), but
	 * the loggers are parsed without GeneralConfig nodes.
	 */
	private HashMap<String, LoggerConfig> transLoggers(Node p_node)
	{
		HashMap<String, LoggerConfig> l_loggers = new HashMap<String, LoggerConfig>();
		setDefaultLogDirectory(XmlReader.selectAttribute(p_node, "logDirectory"));
		setDefaultLoggerName(XmlReader.selectAttribute(p_node, "default"));
		setDefaultLogBufferCount(XmlReader.selectAttribute(p_node, "logBufferCount"));

		NodeList l_nodeList = XmlReader.selectNodeList(p_node, "Logger");
		Node l_node = null;
		LoggerConfig l_logger = null;
		String l_tmpLoggerName = null;
		
		for(int i = 0; i < l_nodeList.getLength(); i ++)
		{
			l_node = l_nodeList.item(i);
			
			if(i == 0)
			{
				l_tmpLoggerName = XmlReader.selectAttribute(l_node, "name");
			}
			
			l_logger = transLogger(l_node);
			l_loggers.put(l_logger.getName(), l_logger);
		}
		if(getDefaultLoggerName().equals(""))
		{
			setDefaultLoggerName(l_tmpLoggerName);
		}
		return l_loggers;
	}

	/**
	 * Reuses the LoggerConfig already registered under this name, so re-parsing updates the live
	 * object in place. A GeneralConfig node named after the logger is created under
	 * p_generalConfig for its settings.
	 */
	private LoggerConfig transLogger(Node p_node, GeneralConfig p_generalConfig)
	{
		LoggerConfig l_logger = null;
		String l_name = null;

		l_name = XmlReader.selectAttribute(p_node, "name");
		l_logger = loggers.get(l_name);
		if(l_logger == null)
		{
			l_logger = new LoggerConfig(l_name);
		}
		GeneralConfig l_generalConfig = new GeneralConfig(l_name, p_generalConfig);
		l_logger.parse(p_node, l_generalConfig);
		
		return l_logger;
	}
	
	/**
	 * Same reuse-by-name as the two-argument version, but the XML is parsed without a
	 * GeneralConfig node.
	 */
	private LoggerConfig transLogger(Node p_node)
	{
		LoggerConfig l_logger = null;
		String l_name = null;

		l_name = XmlReader.selectAttribute(p_node, "name");
		l_logger = loggers.get(l_name);
		if(l_logger == null)
		{
			l_logger = new LoggerConfig(l_name);
		}
		
		l_logger.parse(p_node);
		
		return l_logger;
	}
	
	/**
	 * File-path DAS setup. The queryType attribute on the container defaults to "ORACLE". "MSSQL"
	 * and "CUSTOM" select those types, CUSTOM also reading queryTypeInfo, and any other value
	 * leaves queryType as it was. Each DataAccessService child is registered with DAS2Config and
	 * stored as a DASConfig. A failure on one entry is logged and the loop continues with the
	 * next.
	 */
	private void transDAS(Node p_node, GeneralConfig p_generalConfig)
	{
		String l_factoryType = null;
		String l_schemaName = null;
		DBInfoAttribute l_dbInfoAttr = null;
		
		String l_typeInfo = null;
		String l_serviceInfo = null;
		String l_user = null;
		String l_password = null;
		
		int l_max = 50;
		int l_min = 5;
		int l_checkInterval = 10000;
		int l_timeout = 15000;
		int l_jobCacheSize = 64;
		boolean l_preloadMetadata = true;
		
		boolean l_preOpenConnection = true;
		int l_disconnectTimeInterval = -1;
		int l_connectionLifeTime = 60000;
		int l_columnLogSize = 30;
		int l_queryTimeout = 0;
		
		String l_queryType = "ORACLE";
		String l_queryTypeInfo = null;
		boolean l_isUseDbmsProc = false;
		
		queryManager = QueryManager.getInstance();
		
		if(p_node != null)
		{
			NodeList l_nodeList = XmlReader.selectNodeList(p_node, "DataAccessService");
			Node l_node = null;
			String l_name = null;
					
			if(XmlReader.selectAttribute(p_node, "queryType") != null && !"".equals(XmlReader.selectAttribute(p_node, "queryType"))){
				l_queryType = XmlReader.selectAttribute(p_node, "queryType");
			}
			if("ORACLE".equalsIgnoreCase(l_queryType)){
				queryType = IQueryProvider.QueryType.ORACLE;
			}else if("MSSQL".equalsIgnoreCase(l_queryType)){
				queryType = IQueryProvider.QueryType.MSSQL;
			}else if("CUSTOM".equalsIgnoreCase(l_queryType)){
				queryType = IQueryProvider.QueryType.CUSTOM;
				l_queryTypeInfo = XmlReader.selectAttribute(p_node, "queryTypeInfo");
			}
			queryManager.initialize(queryType, l_queryTypeInfo);
					
			for(int i = 0; i < l_nodeList.getLength(); i++)
			{
				l_node = l_nodeList.item(i);
				
				l_factoryType = null;
				l_schemaName = null;
				l_dbInfoAttr = null;
				
				l_typeInfo = null;
				l_serviceInfo = null;
				l_user = null;
				l_password = null;
				l_max = 50;
				l_min = 5;
				l_checkInterval = 10000;
				l_timeout = 15000;
				l_jobCacheSize = 64;
				l_preloadMetadata = true;
				
				// 속성값 기본값 초기화					
				l_preOpenConnection = true;
				l_disconnectTimeInterval = -1;
				l_connectionLifeTime = 60000;
				l_columnLogSize = 30;
				l_queryTimeout = 0;
				
				l_isUseDbmsProc = false;
				
				// Unparseable or missing numeric attributes keep the defaults set just above. Each
				// parse has its own empty catch, so one bad value affects only its own setting.
				try
				{
					l_name = XmlReader.selectAttribute(l_node, "name");
					l_typeInfo = XmlReader.selectAttribute(l_node, "typeInfo");
					l_serviceInfo = XmlReader.selectAttribute(l_node, "serviceInfo");
					l_user = XmlReader.selectAttribute(l_node, "user");
					l_password = XmlReader.selectAttribute(l_node, "password");
					
					try
					{
						l_max = Integer.parseInt(XmlReader.selectAttribute(l_node, "max"));
					}
					catch (Exception e) {}
					
					try
					{
						l_min = Integer.parseInt(XmlReader.selectAttribute(l_node, "min"));
					}
					catch (Exception e) {}
					
					try
					{
						l_checkInterval = Integer.parseInt(XmlReader.selectAttribute(l_node, "checkInterval"));
					}
					catch (Exception e) {}
					
					try
					{
						l_timeout = Integer.parseInt(XmlReader.selectAttribute(l_node, "timeout"));
					}
					catch (Exception e) {}
					
					try
					{
						l_jobCacheSize = Integer.parseInt(XmlReader.selectAttribute(l_node, "jobCacheSize"));
					}
					catch (Exception e){}
					
					if("F".equalsIgnoreCase(XmlReader.selectAttribute(l_node, "preloadMetadata")) || "N".equalsIgnoreCase(XmlReader.selectAttribute(l_node, "preloadMetadata")))
					{
						l_preloadMetadata = false;
					}
					 
					if("F".equalsIgnoreCase(XmlReader.selectAttribute(l_node, "preOpenConnection")) || "N".equalsIgnoreCase(XmlReader.selectAttribute(l_node, "preOpenConnection")))
					{
						l_preOpenConnection = false;
					}
					try
					{
						if(XmlReader.selectAttribute(l_node, "disconnectTimeInterval") !=null && !"".equals(XmlReader.selectAttribute(l_node, "disconnectTimeInterval"))){
							l_disconnectTimeInterval = Integer.parseInt(XmlReader.selectAttribute(l_node, "disconnectTimeInterval"));
						}
					}catch (Exception e){}
					try
					{
						if(XmlReader.selectAttribute(l_node, "connectionLifeTime") !=null && !"".equals(XmlReader.selectAttribute(l_node, "connectionLifeTime"))){
							l_connectionLifeTime = Integer.parseInt(XmlReader.selectAttribute(l_node, "connectionLifeTime"));
						}
					}catch (Exception e){}
					try
					{
						if(XmlReader.selectAttribute(l_node, "columnLogSize") !=null && !"".equals(XmlReader.selectAttribute(l_node, "columnLogSize"))){
							l_columnLogSize = Integer.parseInt(XmlReader.selectAttribute(l_node, "columnLogSize"));
						}
					}catch (Exception e){}
					try
					{
						if(XmlReader.selectAttribute(l_node, "queryTimeout") !=null && !"".equals(XmlReader.selectAttribute(l_node, "queryTimeout"))){
							l_queryTimeout = Integer.parseInt(XmlReader.selectAttribute(l_node, "queryTimeout"));
						}
					}catch (Exception e){}
					
					l_factoryType = XmlReader.selectAttribute(l_node, "factoryType");
					l_schemaName = XmlReader.selectAttribute(l_node, "schemaName");
					
					if(l_factoryType == null || l_factoryType.equals("")){
						if("ORACLE".equalsIgnoreCase(l_queryType)){
							l_factoryType = "PrireDex.PeakPerformance.DAS2.DBHandler.Oracle.OracleFactory";
						}else if("MSSQL".equalsIgnoreCase(l_queryType)){
							l_factoryType = "";
						}
					}
					
					if(XmlReader.selectAttribute(l_node, "isUseDbmsProc")!=null && "Y".equalsIgnoreCase(XmlReader.selectAttribute(l_node, "isUseDbmsProc")))
					{
						l_isUseDbmsProc = true;
					}
					
					// Every DAS from the file is registered with the default flag false.
					l_dbInfoAttr = new DBInfoAttribute(l_name, l_typeInfo, l_serviceInfo, l_user, l_password, false, l_schemaName, l_factoryType);
					
					l_dbInfoAttr.setCheckInterval(l_checkInterval);
					l_dbInfoAttr.setPoolMaxSize(l_max);
					l_dbInfoAttr.setPoolMinSize(l_min);
					l_dbInfoAttr.setTimeOut(l_timeout);
					
					l_dbInfoAttr.setJobCacheSize(l_jobCacheSize);
					l_dbInfoAttr.setPreloadMeta(l_preloadMetadata);
					
					// 속성값 설정
					l_dbInfoAttr.setPreOpenConnection(l_preOpenConnection);
					l_dbInfoAttr.setDisconnectTimeInterval(l_disconnectTimeInterval);
					l_dbInfoAttr.setConnectionLifeTime(l_connectionLifeTime);
					l_dbInfoAttr.setColumnLogSize(l_columnLogSize);
					l_dbInfoAttr.setQueryTimeout(l_queryTimeout);
					l_dbInfoAttr.setIsUseDbmsProc(l_isUseDbmsProc);
					
					try
					{
				    	DAS2Config.addConfig(l_dbInfoAttr);
					}
					catch(Exception e)
					{
						System.out.println(StringHandler.getStackTrace(e));
					}
					
					DASConfig l_dasConfig = new DASConfig(l_name);
					
					// These properties are written onto p_generalConfig itself, not onto a per-DAS
					// node. Each DASConfig is initialized while it holds that DAS's values, and
					// after the loop the last DAS's values remain.
					p_generalConfig.setProperty("NAME", l_name);
					p_generalConfig.setProperty("TYPE_INFO", l_typeInfo);
					p_generalConfig.setProperty("SERVICE_INFO", l_serviceInfo);
					p_generalConfig.setProperty("USER", l_user);
					p_generalConfig.setProperty("PASSWORD", l_password);
					p_generalConfig.setProperty("MAX", String.valueOf(l_max));
					p_generalConfig.setProperty("MIN", String.valueOf(l_min));
					p_generalConfig.setProperty("CHECK_INTERVAL", String.valueOf(l_checkInterval));
					p_generalConfig.setProperty("PRELOAD_METADATA", l_preloadMetadata?"Y":"N");
					
					p_generalConfig.setProperty("DISCONNECT_TIME_INTERVAL", String.valueOf(l_disconnectTimeInterval));
					p_generalConfig.setProperty("CONNECTION_LIFE_TIME", String.valueOf(l_connectionLifeTime));
					p_generalConfig.setProperty("COLUMN_LOG_SIZE", String.valueOf(l_columnLogSize));
					p_generalConfig.setProperty("QUERY_TIMEOUT", String.valueOf(l_queryTimeout));
					
					p_generalConfig.setProperty("TIMEOUT", String.valueOf(l_timeout));
					p_generalConfig.setProperty("PREOPEN_CONNECTION", l_preOpenConnection?"Y":"N");
					p_generalConfig.setProperty("JOB_CACHE_SIZE", String.valueOf(l_jobCacheSize));
					p_generalConfig.setProperty("FACTORY_TYPE", l_factoryType);
					p_generalConfig.setProperty("SCHEMA_NAME", l_schemaName);
					p_generalConfig.setProperty("IS_USE_DBMS_PROC", l_isUseDbmsProc?"Y":"N");
					
					l_dasConfig.initialize(p_generalConfig);
					dases.put(l_name, l_dasConfig);
				}
				catch (Exception e)
				{
                    Trace.writeLog
            		(
                     "PeakPerformanceConfig",
                     "transDAS",
                     StringHandler.getStackTrace(e),
                     (short) 10
                    );		
				}
			}
		}
		
		// Runs even when p_node is null. The DAS logger from the root's dasLogger attribute wins;
		// otherwise the default logger name is used and written back.
		String l_dasLogger = p_generalConfig.getProperty("SYSTEM.DEFAULT.DAS.LOGGER");
		if(l_dasLogger == null || l_dasLogger.equals(""))
		{
			l_dasLogger = getDefaultLoggerName();
			p_generalConfig.setProperty("SYSTEM.DEFAULT.DAS.LOGGER", l_dasLogger);
		}
		DAS2Config.setLoggerName(l_dasLogger);		
	}
	
	/**
	 * Parses each Connectivity element into a new map and reuses existing objects by name from the
	 * current connectors map, as transLogger does for loggers.
	 */
	private HashMap<String, ConnectivityConfig> transConnectivity(Node p_node, GeneralConfig p_generalConfig)
	{
		HashMap<String, ConnectivityConfig> l_connectors = new HashMap<String, ConnectivityConfig>();
		ConnectivityConfig l_connect = null;
		String l_name = null;
		Node l_node = null;
		NodeList l_nodeList = XmlReader.selectNodeList(p_node, "Connectivity");
				
		for(int i = 0; i < l_nodeList.getLength(); i ++)
		{
			l_node = l_nodeList.item(i);
			l_name = XmlReader.selectAttribute(l_node, "name");
			l_connect = connectors.get(l_name);
			if(l_connect == null)
			{
				l_connect = new ConnectivityConfig(l_name);
			}
			GeneralConfig l_generalConfig = new GeneralConfig(l_name, p_generalConfig);
			l_connect.parse(l_node, l_generalConfig);
			l_connectors.put(l_name, l_connect);
		}

		return l_connectors;
	}
	/**
	 * Merges an equipment mapping file's connectivities into the shared connectors map. Each one
	 * is parsed with the third argument true and tagged with the owning application, and a name
	 * already present is replaced with the re-parsed object.
	 */
	private void transUnitConnectivities(Node p_node, GeneralConfig p_generalConfig, String p_appName)
	{
		ConnectivityConfig l_connect = null;
		String l_name = null;
		Node l_node = null;
		NodeList l_nodeList = XmlReader.selectNodeList(p_node, "Connectivity");

		for(int i = 0; i < l_nodeList.getLength(); i ++)
		{
			l_node = l_nodeList.item(i);
			l_name = XmlReader.selectAttribute(l_node, "name");
			l_connect = connectors.get(l_name);
			if(l_connect == null)
			{
				l_connect = new ConnectivityConfig(l_name);
			}

			GeneralConfig l_generalConfig = new GeneralConfig(l_name, p_generalConfig);
			l_connect.parse(l_node, l_generalConfig, true);
			l_connect.setApplicationName(p_appName);
			connectors.put(l_name, l_connect);
		}
	}
	
	/**
	 * Only names not yet in connectors are parsed and returned. If connectors holds A and the node
	 * lists A and B, the result is {B}, and A is left untouched.
	 */
	private HashMap<String, ConnectivityConfig> transConnectivity(Node p_node)
	{
		HashMap<String, ConnectivityConfig> l_connectors = new HashMap<String, ConnectivityConfig>();
		ConnectivityConfig l_connect = null;
		String l_name = null;
		
		Node l_node = null;
		NodeList l_nodeList = XmlReader.selectNodeList(p_node, "Connectivity");
				
		for(int i = 0; i < l_nodeList.getLength(); i ++)
		{
			l_node = l_nodeList.item(i);
			l_name = XmlReader.selectAttribute(l_node, "name");
			l_connect = connectors.get(l_name);
			if(l_connect == null)
			{
				l_connect = new ConnectivityConfig(l_name);
				l_connect.parse(l_node);
				l_connectors.put(l_name, l_connect);
				
			}
		}

		return l_connectors;
	}

	/**
	 * Parses each Application element, reusing existing objects by name. New names are appended to
	 * appNames, so a repeated load keeps the first-seen order.
	 */
	private HashMap<String, ApplicationConfig> transApplication(Node p_node, GeneralConfig p_generalConfig)
	{
		HashMap<String, ApplicationConfig> l_applications = new HashMap<String, ApplicationConfig>();
		Node l_node = null;
		ApplicationConfig l_application = null;
		String l_name = null;
		
		NodeList l_nodeList = XmlReader.selectNodeList(p_node, "Application");
		
		for(int i = 0; i < l_nodeList.getLength(); i ++)
		{
			l_node = l_nodeList.item(i);
			l_name = XmlReader.selectAttribute(l_node, "name");
			l_application = applications.get(l_name);
			if(l_application == null)
			{
				l_application = new ApplicationConfig(l_name);
			}
			GeneralConfig l_generalConfig = new GeneralConfig(l_name, p_generalConfig);
			l_application.parse(l_node, l_generalConfig);
			l_applications.put(l_name, l_application);
			if(!appNames.contains(l_name))
			{
				appNames.add(l_name);
			}
		}

		return l_applications;
	}
	
	/**
	 * For every known application whose EQP_MAPPING value is non-empty, it parses that mapping
	 * file into an EquipmentMappingConfig. The file's connectivities and loggers are then merged
	 * into the shared maps. Every name in appNames must resolve through getApplicationConfig.
	 */
	private HashMap<String, EquipmentMappingConfig> transEqpMapping(Node p_node, GeneralConfig p_generalConfig)
	{
		String l_appName = null;
		String l_eqpFileName = null;
		HashMap<String, EquipmentMappingConfig> l_eqpMappings = new HashMap<String, EquipmentMappingConfig>();
		EquipmentMappingConfig l_mappingConfig = null;
		
		for(int i = 0; i < appNames.size(); i ++)
		{
			l_appName = appNames.get(i);
			l_eqpFileName = getApplicationConfig(l_appName).get("EQP_MAPPING");
			
			if(l_eqpFileName != null && !l_eqpFileName.equals(""))
			{
				l_mappingConfig = new EquipmentMappingConfig(l_appName);
				GeneralConfig l_generalconfig = new GeneralConfig(l_appName, p_generalConfig);
				l_mappingConfig.parse(l_eqpFileName, l_generalconfig);
				l_eqpMappings.put(l_appName, l_mappingConfig);
				
				transUnitConnectivities(l_mappingConfig.getConnectivitiesNode(), l_generalconfig, l_appName);
				transUnitLoggers(l_mappingConfig.getLoggersNode(), l_generalconfig, l_mappingConfig);

			}
		}
		
		return l_eqpMappings;
	}

	/**
	 * When two Scheduler elements share a name, the first is parsed and later ones are skipped,
	 * because the lookup uses the map being built.
	 */
	private HashMap<String, SchedulerConfig> transScheduler(Node p_node, GeneralConfig p_generalConfig)
	{
		HashMap<String, SchedulerConfig> l_schedulers = new HashMap<String, SchedulerConfig>();
		Node l_node = null;
		SchedulerConfig l_scheduler = null;
		String l_name = null;
		
		NodeList l_nodeList = XmlReader.selectNodeList(p_node, "Scheduler");
		
		for(int i = 0; i < l_nodeList.getLength(); i ++)
		{
			l_node = l_nodeList.item(i);
			l_name = XmlReader.selectAttribute(l_node, "name");
			l_scheduler = l_schedulers.get(l_name);
			
			if(l_scheduler == null)
			{
				l_scheduler = new SchedulerConfig(l_name);
				
				GeneralConfig l_generalConfig = new GeneralConfig(l_name, p_generalConfig);
				
				l_scheduler.parse(l_node, l_generalConfig );
					
				l_schedulers.put(l_name, l_scheduler);
			}
		}
		return l_schedulers;
	}
	
	private HashMap<String, ApplicationConfig> transApplication(Node p_node)
	{
		HashMap<String, ApplicationConfig> l_applications = new HashMap<String, ApplicationConfig>();
		Node l_node = null;
		ApplicationConfig l_application = null;
		String l_name = null;
		
		NodeList l_nodeList = XmlReader.selectNodeList(p_node, "Application");
		
		for(int i = 0; i < l_nodeList.getLength(); i ++)
		{
			l_node = l_nodeList.item(i);
			l_name = XmlReader.selectAttribute(l_node, "name");
			l_application = applications.get(l_name);
			if(l_application == null)
			{
				l_application = new ApplicationConfig(l_name);
				l_application.parse(l_node);
				
				l_applications.put(l_name, l_application);
			}
		}

		return l_applications;
	}

	/**
	 * Replaces performanceMode with one parsed from XML, without a GeneralConfig node.
	 */
	private void transPerformanceMode(Node p_node)
	{
		performanceMode = new PerformanceConfig();
		performanceMode.parse(p_node);
	}
	
	/**
	 * Replaces xmlMapping with one parsed from XML, without a GeneralConfig node.
	 */
	private void transXmlMapping(Node p_node)
	{
		xmlMapping = new XmlMappingConfig();
		xmlMapping.parse(p_node);
	}
	
	public String getDefaultLogDirectory()
	{
		return defaultLogDirectory;
	}
	
	/**
	 * A null or empty value leaves the previous directory. Otherwise a trailing separator is
	 * ensured, so "logs" becomes "logs/" where the separator is "/".
	 */
	private void setDefaultLogDirectory(String p_directory)
	{
		if(p_directory != null && !p_directory.equals(""))
		{
			if(!p_directory.endsWith(File.separator))
			{
				defaultLogDirectory = p_directory + File.separator;
			}
			else
			{
				defaultLogDirectory = p_directory;
			}
		}
	}
	/**
	 * "12" gives 12. "0", "-3", "abc", empty or null all give 5.
	 */
	private void setDefaultLogBufferCount(String p_logBufferCount)
	{
		if(p_logBufferCount != null && !p_logBufferCount.equals(""))
		{
			try
			{
				defaultLogBufferCount = Integer.parseInt(p_logBufferCount);
				if(defaultLogBufferCount <= 0)
				{
					defaultLogBufferCount = 5;
				}
			}
			catch(Exception e)
			{
				defaultLogBufferCount = 5;
			}
		}
		else
		{
			defaultLogBufferCount = 5;
		}
	}
	public int getDefaultLogBufferCount()
	{
		return defaultLogBufferCount;
	}

	public PerformanceConfig getPerformanceMode()
	{
		return performanceMode;
	}
	
	public SystemConfig getSystemConfig()
	{
		return systemConfig;
	}

	public String getDefaultLoggerName()
	{
		return defaultLoggerName;
	}
	
	/**
	 * Null is ignored, so a missing attribute keeps the current name. An empty string is stored,
	 * which lets the first-logger fallback in transLoggers apply.
	 */
	void setDefaultLoggerName(String p_defualtLoggerName)
	{
		if(p_defualtLoggerName != null)
		{
			this.defaultLoggerName = p_defualtLoggerName;
		}
	}
	
	public XmlMappingConfig getXmlMapping()
	{
		return xmlMapping;
	}
	
	/**
	 * Becomes true only through a case-insensitive "true" in the file root or SystemConfig; no
	 * code here resets it.
	 */
	public boolean getDebugMode()
	{
		return debugMode;
	}
	public Node getCustomConfig()
	{
		return customConfig;
	}
	public String getFrameworkVersion()
	{
		return frameworkVersion;
	}
	
	public String getFabName()
	{
		return fabName;
	}
	
	public MonitorConfig getMonitorConfig()
	{
		return monitorConfig;
	}
	
	public String getExternalConnName()
	{
		return externalConnName;
	}
	
	public int getApplicationsCount()
	{
		return applications.size();
	}
	
	/**
	 * Delegates the lookup to the root GeneralConfig, starting the search from the root itself.
	 */
	public GeneralConfig getConfig(String p_key)
	{
		GeneralConfig l_result = null;
		if(rootConfig != null)
		{
			l_result = rootConfig.getUniversalConfig(p_key, GeneralConfig.SEARCH_BASE.CURRENT);
		}
		return l_result;
	}
	
	/**
	 * Reads a property directly from the root GeneralConfig; keys such as
	 * SYSTEM.DEFAULT.DAS.LOGGER are stored there by the loaders.
	 */
	public String getProperty(String p_key)
	{
		String l_result = null;
		if(rootConfig != null)
		{
			l_result = rootConfig.getProperty(p_key);
		}
		return l_result;
	}
	
	public String getFrameworkID()
	{
		return frameworkID;
	}
	
	public String getMemberID()
	{
		return memberID;
	}
	
	public String getFrameworkSetID()
	{
		return frameworkSetID;
	}
	
	public String getFrameworkRawid()
	{
		return frameworkRawid;
	}
	
	public Iterator<EquipmentMappingConfig> getEqpMappings()
	{
		List<EquipmentMappingConfig> l_source = null;
		synchronized(lockConfig)
		{
			l_source = new ArrayList<EquipmentMappingConfig>();
			Iterator<EquipmentMappingConfig> iter = eqpMappings.values().iterator();
			while(iter.hasNext())
			{
				l_source.add(iter.next());
			}
		}
		return getIterator(l_source);
	}
	
	/**
	 * eqpMappings is assigned only on the file path. On the database path this dereferences null.
	 */
	public EquipmentMappingConfig getEqpMappingConfig(String p_appName)
	{
		return eqpMappings.get(p_appName);
	}
	
	public ISystemManager.FRAMEWORK_TYPE getFrameworkType()
	{
		return frameworkType;
	}
	
	public IQueryProvider.QueryType getQueryType()
	{
		return queryType;
	}
	
	/**
	 * Repeats the framework lookup and config-row grouping of initializeDBConfig, using the DAS
	 * named by SystemConfig, and builds a separate tree. Supervisor and failover rows are not
	 * loaded here. The tree is published through setReloadRootConfig only after every row is read,
	 * so a failure logs to the console and keeps the previous reload tree.
	 */
	public void reloadDBConfig()
	{
		GeneralConfig l_rootConfig = new GeneralConfig("root", null);
		DAS2 l_das = null;
		try
		{
			l_das = new DAS2(systemConfig.getDasName());
			
			// General Info
			String l_job = "QUERY_FRAMEWORK";
			String l_query = queryManager.getSelectMyFramework();
			AbstractQueryParameter l_columnMap = new QueryParameter();
			
			String l_fsid = null;
			String l_fid = null;
			String l_mid = null;
			
			l_columnMap.put("framework_id", System.getProperty("FID"));
			l_columnMap.put("member_id", System.getProperty("MID"));
			
			l_das.select(l_job, l_query, l_columnMap);
			
			// Only the first framework row is used. Unlike startup, a missing row does not stop
			// the process; the config query then runs with null ids.
			if (l_das.next(l_job))
			{
				DBRecord l_record = l_das.getRecord(l_job);
				l_fsid = l_record.getValue("framework_set_id");
				l_fid = l_record.getValue("framework_id");
				l_mid = l_record.getValue("member_id");
			}
		
			// Framework Config Load
			l_job = "QUERY_FRAMEWORK_CONFIG";
			
			AbstractQueryParameter l_configHashMap = new QueryParameter();
			l_query = queryManager.getSelectAllConfig();
			
			l_configHashMap.put("framework_set_id", l_fsid);
			
			l_configHashMap.put("framework_id", l_fid);
			l_configHashMap.put("member_id", l_mid);
			l_configHashMap.put("framework_set_id2", l_fsid);
			
			l_das.select(l_job, l_query, l_configHashMap);
			
			String l_itemType = null;
			String l_itemName = null;
			String l_propertyName = null;
			String l_propertyValue = null;
			
			String l_curItemType = "";
			String l_curItemName = "";
			
			GeneralConfig l_typeConfig = null;
			GeneralConfig l_propConfig = null;
			
			// Same grouping as initializeDBConfig: rows must be ordered by item_type and
			// item_name, and they are collected into l_rootConfig instead of the live rootConfig.
			while (l_das.next(l_job))
			{
				DBRecord l_record = l_das.getRecord(l_job);
				l_itemType = l_record.getValue("item_type");
				l_itemName = l_record.getValue("item_name");
				l_propertyName = l_record.getValue("property_name");
				l_propertyValue = l_record.getValue("property_value");
				
				if(l_curItemType == null)
				{
					l_curItemType = l_itemType;
				}
				if(l_curItemName == null)
				{
					l_curItemName = l_itemName;
				}
				
				if(!l_curItemType.equals(l_itemType))
				{
					l_typeConfig = new GeneralConfig(l_itemType, l_rootConfig);
					l_rootConfig.setConfig(l_itemType, l_typeConfig);
					
					l_propConfig = new GeneralConfig(l_itemName, l_typeConfig);
					l_typeConfig.setConfig(l_itemName, l_propConfig);
					
					l_propConfig.setProperty(l_propertyName, l_propertyValue);
					
					l_curItemType = l_itemType;
					l_curItemName = l_itemName;
				}
				else if(!l_curItemName.equals(l_itemName))
				{
					l_propConfig = new GeneralConfig(l_itemName, l_typeConfig);
					l_typeConfig.setConfig(l_itemName, l_propConfig);
				
					l_propConfig.setProperty(l_propertyName, l_propertyValue);
					
					l_curItemName = l_itemName;
				}
				else
				{
					l_propConfig.setProperty(l_propertyName, l_propertyValue);
				}
			}
			setReloadRootConfig(l_rootConfig);
		}
		catch(Exception e)
		{
			Trace.writeLogConsole(getClass().getSimpleName(), "reloadDBConfig", StringHandler.getStackTrace(e), (short) 10);
		}
		finally
		{
			if(l_das != null) {
				l_das.close();
				l_das = null;
			}
		}
	}
	
	/**
	 * Returns null until reloadDBConfig has succeeded. applyConfig (non-UNIT) and refreshConfig
	 * dereference this result directly.
	 */
	public GeneralConfig getReladRootConfig() {
		return reloadRootConfig;
	}
	
	public void setReloadRootConfig(GeneralConfig p_reloadRootConfig) {
		this.reloadRootConfig = p_reloadRootConfig;
	}
	
	public void setDbInfoAttr(DBInfoAttribute p_dbInfoAttr) {
	    this.dbInfoAttr = p_dbInfoAttr;
    }
	
	public DBInfoAttribute getDbInfoAttr() {
	    return dbInfoAttr;
    }
	public String getConfigDasName(){
		return configDasName;
	}
	
    public boolean getIsAutoInterMessage()
    {
    	return isAutoInterMessage;
    }
    
    public boolean isAutoTarget()
    {
    	return isAutoTarget;
    }
    
    public SupervisorInfo getMySupervisorInfo()
    {
    	return mySupervisorInfo;
    }
    
    /**
     * System time in milliseconds recorded by initialize(FRAMEWORK_TYPE), or -1 if only the
     * no-argument initialize ran.
     */
    public long getConfigInitTime()
    {
    	return configInitTime;
    }
    
    public String getProcessID()
    {
    	return processID;
    }
    
    public void setProcessID(String processID)
    {
    	this.processID = processID;
    }

    /**
     * Taken from the framework row on the database path; the file path never sets it, so it stays
     * null there.
     */
    public String getServerIp()
    {
        return serverIp;
    }
}
