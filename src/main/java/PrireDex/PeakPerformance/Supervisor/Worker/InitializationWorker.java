/*
 * Boots a supervisor process: main builds the worker, runs initialize and then startSupervisor.
 * initialize reads JVM system properties and the DataAccessService node of an XML file, then
 * builds the query manager, entity providers, logger, server and client channels, and mail and SMS
 * senders. Each result is stored in the shared SupervisorResources singleton, where later steps
 * and the started threads read it. The steps depend on earlier ones, so their order must be kept.
 * startSupervisor then launches clock-offset and status threads, auto-starts and purges
 * frameworks, and finally starts a status monitor thread.
 */
package PrireDex.PeakPerformance.Supervisor.Worker;

import PrireDex.PeakPerformance.DAS2.DBConfig.DAS2Config;
import PrireDex.PeakPerformance.DAS2.DBConfig.DBInfoAttribute;
import PrireDex.PeakPerformance.DatabaseSupport.IQueryProvider;
import PrireDex.PeakPerformance.DatabaseSupport.QueryManager;
import PrireDex.PeakPerformance.Exception.ConfigNotFoundException;
import PrireDex.PeakPerformance.Framework.Config.GeneralConfig;
import PrireDex.PeakPerformance.Framework.Config.LoggerConfig;
import PrireDex.PeakPerformance.Logger.Logger;
import PrireDex.PeakPerformance.Supervisor.API.AbstractSupervisorListener;
import PrireDex.PeakPerformance.Supervisor.API.ISender;
import PrireDex.PeakPerformance.Supervisor.Commander.CommanderFactory;
import PrireDex.PeakPerformance.Supervisor.Connectivity.AbstractSender;
import PrireDex.PeakPerformance.Supervisor.Connectivity.ConnectivityFactoryProvider;
import PrireDex.PeakPerformance.Supervisor.Connectivity.IChannelFactory;
import PrireDex.PeakPerformance.Supervisor.Entity.Provider.EntityProviderFactory;
import PrireDex.PeakPerformance.Supervisor.Entity.Provider.FrameworkEntityProvider;
import PrireDex.PeakPerformance.Supervisor.Entity.Provider.SupervisorEntityProvider;
import PrireDex.PeakPerformance.Supervisor.Entity.Provider.WCMEntityProvider;
import PrireDex.PeakPerformance.Supervisor.Entity.SupervisorInfo;
import PrireDex.PeakPerformance.Supervisor.Executer.SupervisorOnMsgExecuter;
import PrireDex.PeakPerformance.Supervisor.Executer.SupervisorStatusMonitor;
import PrireDex.PeakPerformance.Supervisor.Executer.SupervisorStatusUpdater;
import PrireDex.PeakPerformance.Supervisor.ExternalSevice.ExternalSenderFactory;
import PrireDex.PeakPerformance.Supervisor.ExternalSevice.IExternalSender;
import PrireDex.PeakPerformance.Supervisor.Resource.CommunicationResource;
import PrireDex.PeakPerformance.Supervisor.Resource.SupervisorResources;
import PrireDex.PeakPerformance.Supervisor.Utility;
import PrireDex.PeakPerformance.Utility.Encryption.EncryptionHandler;
import PrireDex.PeakPerformance.Utility.Logger.LogExecuter;
import PrireDex.PeakPerformance.Utility.Thread.ThreadStart;
import PrireDex.PeakPerformance.Utility.Xml.XmlReader;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Node;

public class InitializationWorker {

  /**
   * Path of the XML config file. initializeSystemConfig sets it from the CONFIG system property
   * and initializeQueryManager reads it, so it is null until the first step has run.
   */
  private String                configFilePath    = null;
  /**
   * Log name chosen in initializeLogger and passed by writeLog to Logger.write. It stays null for
   * any writeLog call made before that step, or when no LOGGER config is found.
   */
  private String                loggerName        = null;
  /**
   * Shared singleton that every init step writes into and later steps read back, which is why the
   * call order in initialize matters.
   */
  private SupervisorResources   supervisorResource = SupervisorResources.getInstance();

  /**
   * initialize calls System.exit on any exception, so startSupervisor is reached only after all
   * six steps have succeeded.
   */
  public static void main(String[] p_args) {
    InitializationWorker l_worker = new InitializationWorker();
    l_worker.initialize();
    l_worker.startSupervisor();
  }

  /**
   * this method initialize system config, querymanager, supervisor resource, logger, server and client channel,
   * mail and sms senders
   */
  public void initialize() {
    // The order is required. System config supplies the config path and OS name. The query manager
    // is registered before the providers are created. initializeResources supplies the supervisor
    // info and communication resource read by the later steps. initializeLogger sets the log name
    // that initializeConnectivity hands to its message executer.
    try {
      initializeSystemConfig();
      initializeQueryManager();
      initializeResources();
      initializeLogger();
      initializeConnectivity();
      initializeExternalSenders();
    } catch (Exception e) {
      // Any exception from the steps, including runtime ones, prints its trace and ends the JVM
      // with status 1.
      e.printStackTrace();
      // the supervisor does not start on a half-initialized state
      System.exit(1);
    }
  }

  /**
   * supervisor start thread, install and purge all Framework process
   */
  public void startSupervisor() {
    FrameworkWorker l_frwWorker = new FrameworkWorker();
    // Starts the hourly DB/system clock-offset loop in its own thread; the call returns at once.
    startTTimeSync();

    startSupervisorStatusUpdater();
    try {
      // Pauses one second after launching the status updater and before frameworks are
      // auto-started. An interrupt only prints its trace, and the sequence continues.
      Thread.sleep(1000);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }

    // Frameworks are auto-started and then purged on this thread, and the status monitor thread
    // starts only after both calls return.
    l_frwWorker.autoStartFrameworks();
    l_frwWorker.purge();

    startSupervisorMonitor();
  }

  private void startSupervisorMonitor() {
    // Each of these helpers starts a named thread and returns without waiting for it.
    Thread l_monitorTh = new Thread(new SupervisorStatusMonitor());
    l_monitorTh.setName("SupervisorStatusMonitor");
    l_monitorTh.start();
  }

  /**
   * thread start update supervisor status to database 
   */
  private void startSupervisorStatusUpdater() {
    Thread l_updateTh = new Thread(new SupervisorStatusUpdater());
    l_updateTh.setName("SupervisorStatusUpdater");
    l_updateTh.start();
  }

  /**
   * this method initialize querymanager and data access service
   * 
   * @throws Exception
   */
  private void initializeQueryManager() throws Exception {
    try {
      // The same name value is given to DBInfoAttribute and later stored with setDasName.
      String supervisorDasName = "";
      QueryManager l_queryManager = QueryManager.getInstance();

      // #################################################
      // ### Singleton DAS(Data Access Service) Start. ###
      // #################################################
      Node l_node = null;
      String l_typeInfo = null;
      String l_serviceInfo = null;
      String l_user = null;
      String l_password = null;
      String l_factoryType = null;
      String l_schemaName = null;
      String l_queryType = null;
      String l_queryTypeInfo = null;

      // Defaults apply when an attribute is missing or not a valid integer: pool min 1 and max 2,
      // check interval 10000, column log size 30, query timeout 0, disconnect interval -1,
      // connection life time 60000, timeout 15000 and job cache size 64.
      int l_min = 1;
      int l_max = 2;
      int l_checkInterval = 10000;
      int l_columnLogSize = 30;
      int l_queryTimeout = 0;
      boolean l_preloadMetadata = true;
      int l_disconnectTimeInterval = -1;
      int l_connectionLifeTime = 60000;
      int l_timeout = 15000;
      int l_jobCachSize = 64;
      boolean l_preOpenConnection = true;
      boolean passwordEncryption = false;
      // The type starts as ORACLE and keeps that value for any queryType not matched below.
      IQueryProvider.QueryType queryType = IQueryProvider.QueryType.ORACLE;

      // Read query info from config file.
      XmlReader l_reader = new XmlReader(configFilePath);
      System.out.println("ConfigFilePath : " + configFilePath);
      
      // Every setting comes from attributes of the single /Supervisor/DataAccessService node.
      l_node = l_reader.getNode("/Supervisor/DataAccessService");
      l_typeInfo = l_reader.getAttribute(l_node, "typeInfo");
      l_queryType = l_reader.getAttribute(l_node, "queryType");
      l_serviceInfo = l_reader.getAttribute(l_node, "serviceInfo");
      l_user = l_reader.getAttribute(l_node, "user");
      l_password = l_reader.getAttribute(l_node, "password");
      l_factoryType = l_reader.getAttribute(l_node, "factoryType");
      l_schemaName = l_reader.getAttribute(l_node, "schemaName");

      try {
        // Integer.parseInt throws on a missing (null) or non-numeric attribute, and the empty
        // catch keeps the default; for example, max="abc" leaves the pool maximum at 2. Nothing
        // here checks min against max.
        l_max = Integer.parseInt(l_reader.getAttribute(l_node, "max"));
      } catch (Exception ex) {
      }
      try {
        l_min = Integer.parseInt(l_reader.getAttribute(l_node, "min"));
      } catch (Exception ex) {
      }
      try {
        l_checkInterval = Integer.parseInt(l_reader.getAttribute(l_node, "checkInterval"));
      } catch (Exception ex) {
      }
      try {
        l_columnLogSize = Integer.parseInt(l_reader.getAttribute(l_node, "columnLogSize"));
      } catch (Exception ex) {
      }
      try {
        l_queryTimeout = Integer.parseInt(l_reader.getAttribute(l_node, "queryTimeout"));
      } catch (Exception ex) {
      }

      // Only "F" or "N", in any case, disables metadata preload; a missing value or another one
      // such as "false" keeps it true.
      if ("F".equalsIgnoreCase(l_reader.getAttribute(l_node, "preloadMetadata")) || "N".equalsIgnoreCase(l_reader.getAttribute(l_node, "preloadMetadata")))
        l_preloadMetadata = false;
      // Only "T" or "Y", in any case, enables password decoding; a missing, empty or other value
      // leaves the password as read.
      if (!(l_reader.getAttribute(l_node, "passwordEncryption") == null || "".equals(l_reader.getAttribute(l_node, "passwordEncryption")))) {
        String pwEncryption = l_reader.getAttribute(l_node, "passwordEncryption");
        if ("T".equalsIgnoreCase(pwEncryption) || "Y".equalsIgnoreCase(pwEncryption))
          passwordEncryption = true;
      }

      try {
        l_disconnectTimeInterval = Integer.parseInt(l_reader.getAttribute(l_node, "disconnectTimeInterval"));
      } catch (Exception ex) {
      }
      try {
        l_connectionLifeTime = Integer.parseInt(l_reader.getAttribute(l_node, "connectionLifeTime"));
      } catch (Exception ex) {
      }
      try {
        // The attribute read here is "timeOut", with a capital O.
        l_timeout = Integer.parseInt(l_reader.getAttribute(l_node, "timeOut"));
      } catch (Exception ex) {
      }
      try {
        l_jobCachSize = Integer.parseInt(l_reader.getAttribute(l_node, "jobCacheSize"));
      } catch (Exception ex) {
      }
      // Same rule as preloadMetadata: only "F" or "N" turns pre-opening of connections off.
      if ("F".equalsIgnoreCase(l_reader.getAttribute(l_node, "preOpenConnection")) || "N".equalsIgnoreCase(l_reader.getAttribute(l_node, "preOpenConnection")))
        l_preOpenConnection = false;

      // Null, empty or "oracle" in any case selects ORACLE and, when no factoryType is given, the
      // Oracle factory class. "MSSQL" leaves an empty factory name. "CUSTOM" also reads
      // queryTypeInfo, which stays null for every other type. A value such as "DB2" matches no
      // branch, so ORACLE is kept with whatever factoryType was read.
      if (l_queryType == null || "".equals(l_queryType) || l_queryType.equalsIgnoreCase("ORACLE")) {
        queryType = IQueryProvider.QueryType.ORACLE;
        if (l_factoryType == null || "".equals(l_factoryType)) {
          l_factoryType = "PrireDex.PeakPerformance.DAS2.DBHandler.Oracle.OracleFactory";
        }
      } else if (l_queryType.equalsIgnoreCase("MSSQL")) {
        queryType = IQueryProvider.QueryType.MSSQL;
        if (l_factoryType == null || "".equals(l_factoryType)) {
          l_factoryType = "";
        }
      } else if (l_queryType.equalsIgnoreCase("CUSTOM")) {
        queryType = IQueryProvider.QueryType.CUSTOM;
        l_queryTypeInfo = l_reader.getAttribute(l_node, "queryTypeInfo");
      }

      // Only a masked placeholder is printed in place of the password.
      System.out.println("ServiceInfo : " + l_serviceInfo + ", User : " + l_user + ", Password : ******");

      if (passwordEncryption) {
        try {
          // The stored value is Base64-decoded. If decoding throws, only a message is printed and
          // the undecoded value goes on to DBInfoAttribute.
          l_password = EncryptionHandler.base64Decode(l_password);
        } catch (Exception ex) {
          System.out.println("Database connection password decryption error!");
        }
      }

      DBInfoAttribute l_dbInfoAttr = new DBInfoAttribute(supervisorDasName, l_typeInfo, l_serviceInfo, l_user, l_password, true, l_schemaName, l_factoryType);
      l_dbInfoAttr.setCheckInterval(l_checkInterval);
      l_dbInfoAttr.setPoolMaxSize(l_max);
      l_dbInfoAttr.setPoolMinSize(l_min);
      l_dbInfoAttr.setTimeOut(l_timeout);
      l_dbInfoAttr.setPreloadMeta(l_preloadMetadata);
      l_dbInfoAttr.setDisconnectTimeInterval(l_disconnectTimeInterval);
      l_dbInfoAttr.setConnectionLifeTime(l_connectionLifeTime);
      l_dbInfoAttr.setColumnLogSize(l_columnLogSize);
      l_dbInfoAttr.setQueryTimeout(l_queryTimeout);
      l_dbInfoAttr.setJobCacheSize(l_jobCachSize);
      l_dbInfoAttr.setPreOpenConnection(l_preOpenConnection);

      // The attribute is registered with DAS2Config before QueryManager.initialize runs. The
      // manager is stored in the resources only after that call returns.
      DAS2Config.addConfig(l_dbInfoAttr);

      l_queryManager.initialize(queryType, l_queryTypeInfo);
      supervisorResource.setQueryManager(l_queryManager);
      // #################################################
      // ### Singleton DAS Add End.
      // #################################################
      supervisorResource.setDasName(supervisorDasName);

    } catch (Exception e) {
      // Rethrown unchanged so that initialize ends the process.
      throw e;
    }
  }

  /**
   * this method read system config
   * 
   * @throws Exception
   */
  private void initializeSystemConfig() throws Exception {
    try {

      /* read CONFIG for supervisor config file path */
      /* read KILL type, KILL_INTERVAL, OS name and supervisor name */
      configFilePath = System.getProperty("CONFIG");
      String l_killType = System.getProperty("KILL");
      String l_killInterval = System.getProperty("KILL_INTERVAL");
      String l_osName = System.getProperty("os.name");
      String l_supervisorName = System.getProperty("SUPERVISOR_NAME");

      // A missing or empty SUPERVISOR_NAME ends the process here with status 0, before any other
      // setting is stored.
      if (l_supervisorName != null && !l_supervisorName.equals(""))
        supervisorResource.setSupervisorName(l_supervisorName);
      else {
        System.out.println("SUPERVISOR_NAME is : " + l_supervisorName //
            + "\nCheck the Run Script(startSuper.sh or startSuper.bat) option. : -DSUPERVISOR_NAME=MYSUPER" //
            + "\nSUPERVISOR_NAME should be the same as the [MULTI_SUPERVISOR_MST_PP.SUPERVISOR_NAME]");
        System.exit(0);
      }

      if (l_killInterval != null && !l_killInterval.equals("")) {
        // A non-numeric KILL_INTERVAL makes parseInt throw, and the rethrow ends start-up through
        // initialize. When the property is absent, the resource keeps its existing value.
        supervisorResource.setKillInterval(Integer.parseInt(l_killInterval));
      }

      if (l_killType != null && !l_killType.equals("")) {
        // KILL must fit a short: "70000" is outside -32768..32767, so parseShort throws and
        // start-up ends.
        supervisorResource.setKillType(Short.parseShort(l_killType));
      }

      supervisorResource.setOsName(l_osName);
    } catch (Exception e) {
      throw e;
    }
  }

  /**
   * this method create supervisor entity provider, framework entity provider, wcm provider, communication resource
   * 
   * @throws Exception
   */
  private void initializeResources() throws Exception {
    try {
      SupervisorEntityProvider l_supervisorProvider = EntityProviderFactory.createSupervisorEntityProvider();
      FrameworkEntityProvider l_frameworkProvider = EntityProviderFactory.createFrameworkEntityProvider();
      WCMEntityProvider l_wcmProvider = EntityProviderFactory.createWCMEntityProvider();

      // The OS name comes from initializeSystemConfig, so this check fails if that step has not
      // run first.
      if (supervisorResource.getOsName() == null) {
        throw new Exception("there is no the system property 'os.name'");
      }
      // Case-insensitive prefix test: "Windows Server" gets the Windows commander, while "Linux"
      // or "SunOS" gets the Unix one.
      if (supervisorResource.getOsName().toUpperCase().startsWith("WINDOW")) {
        supervisorResource.setCommander(CommanderFactory.createWindowCommander());
      } else {
        supervisorResource.setCommander(CommanderFactory.createUnixCommander());
      }
      l_supervisorProvider.initialize();

      supervisorResource.setSupervisorProvider(l_supervisorProvider);

      // The framework provider is initialized and its entities are loaded before it is stored in
      // the resources.
      l_frameworkProvider.initialize();
      l_frameworkProvider.loadFrameworkEntity();
      supervisorResource.setFrameworkProvider(l_frameworkProvider);

      l_wcmProvider.initialize();
      supervisorResource.setWcmProvider(l_wcmProvider);

      // Writes the supervisor record back with the UPDATE_SUPERVISOR_PID update type, using the
      // supervisor info read from the resources after the providers were initialized.
      l_supervisorProvider.updateDB(supervisorResource.getMySupervisor(), SupervisorEntityProvider.ESupervisorUpdateType.UPDATE_SUPERVISOR_PID.shortValue());

      CommunicationResource l_communicationResource = CommunicationResource.getInstance();
      supervisorResource.setCommunicationResource(l_communicationResource);

      System.out.println("Initialized resources.");
    } catch (Exception e) {
      // Failures are logged with mode 10 and rethrown, so initialize stops start-up.
      writeLog("initializeResources", Utility.getStackTrace(e), (short) 10);
      throw e;
    }
  }

  /**
   * this method reads the logger config and opens the supervisor log
   */
  private void initializeLogger() {
    // The LOGGER settings hang off the supervisor info loaded by initializeResources.
    GeneralConfig l_loggerConfig = supervisorResource.getMySupervisor().getLoggerConfig();
    String l_supervisorLogger = null;
    LoggerConfig l_logger = null;
    GeneralConfig l_generalConfig = null;

    if (l_loggerConfig == null) {
      // Without a logger config, only a stack trace is printed. No log is opened, both log names
      // stay unset, and start-up continues.
      new ConfigNotFoundException("lOGGER").printStackTrace();
    } else {
      // Each child key builds a LoggerConfig, but every pass overwrites the previous one. Only the
      // last key in the list is opened and becomes the supervisor log name.
      Iterator<String> l_itr = l_loggerConfig.getChildrenKeyList().iterator();

      while (l_itr.hasNext()) {
        String l_loggerName = (String) l_itr.next();
        l_generalConfig = l_loggerConfig.getConfig(l_loggerName);
        l_logger = new LoggerConfig(l_loggerName);

        l_logger.initialize(l_generalConfig);
        l_supervisorLogger = l_loggerName;
      }

      // Opens the log in LogExecuter with every setting of the chosen LoggerConfig, then applies
      // its debug mode under the same name.
      LogExecuter.getInstance().open(l_logger.getName(), l_logger.getLogDirectory(), l_logger.getMode(), l_logger.getFileMode(), l_logger.getFileSize(),
          l_logger.getMessageLength(), l_logger.getMaintenanceDay(), l_logger.getStartMode(), l_logger.getExclusive(), l_logger.getLogBufferCount(),
          l_logger.getEncoding());
      LogExecuter.getInstance().setDebugMode(l_logger.getName(), l_logger.isDebugMode());

      // The name goes to three places: the shared resources (read by the message executer in
      // initializeConnectivity), this worker's writeLog, and the framework provider.
      supervisorResource.setLogName(l_supervisorLogger);
      this.loggerName = l_supervisorLogger;
      supervisorResource.getFrameworkEntityProvider().setLoggerName(this.loggerName);
    }
  }

  /**
   * initialize connectivity server and client channel
   * 
   * @throws Exception
   */
  @SuppressWarnings("unchecked")
  private void initializeConnectivity() throws Exception {
    SupervisorInfo l_mySuper = supervisorResource.getMySupervisor();
    // Set Connectivity TYPE
    ConnectivityFactoryProvider.setSupervisor(true);
    try {
      HashMap<String, ISender> l_senderMap = new HashMap<String, ISender>();
      HashMap<String, AbstractSupervisorListener> l_listenerMap = new HashMap<String, AbstractSupervisorListener>();


      // #################################################
      // ### Client & Server Channel.
      // #################################################
      GeneralConfig l_serverChannelConfig = l_mySuper.getConfiguration("FAILOVER.SERVER_CHANNEL");
      GeneralConfig l_clientChannelConfig = l_mySuper.getConfiguration("FAILOVER.CLIENT_CHANNEL");
      // A missing channel section throws and aborts start-up. A factory that cannot be resolved
      // from a present section only prints a trace, and that channel is skipped.
      if (l_serverChannelConfig == null) {
        throw new ConfigNotFoundException("FAILOVER.SERVER_CHANNEL");
      }
      if (l_clientChannelConfig == null) {
        throw new ConfigNotFoundException("FAILOVER.CLIENT_CHANNEL");
      }

      IChannelFactory l_serverFactory = ConnectivityFactoryProvider.getChannelFactory(l_serverChannelConfig);
      if (l_serverFactory == null) {
        new ConfigNotFoundException("FAILOVER.SERVER_CHANNEL.BUS_TYPE").printStackTrace();
      }
      IChannelFactory l_clientFactory = ConnectivityFactoryProvider.getChannelFactory(l_clientChannelConfig);
      if (l_clientFactory == null) {
        new ConfigNotFoundException("FAILOVER.CLIENT_CHANNEL.BUS_TYPE").printStackTrace();
      }

      // create event executer.
      SupervisorOnMsgExecuter l_msgExecuter = new SupervisorOnMsgExecuter(supervisorResource.getLogName());



      AbstractSupervisorListener l_serverListener = null;
      if (l_serverFactory != null) {
        // In default mode, the sender is cast to AbstractSender and initialized from the
        // GeneralConfig directly. Otherwise, the properties are copied into a String map, tagged
        // CHANNEL_TYPE=SERVER, stored in the resources and passed to initServerChannel.
        if (ConnectivityFactoryProvider.isServerDefault()) {
          AbstractSender l_serverSender = (AbstractSender) l_serverFactory.createSender(l_serverChannelConfig);
          l_serverListener = l_serverFactory.createListener(l_serverChannelConfig);

          l_senderMap.put("SERVER_CHANNEL", l_serverSender);
          l_listenerMap.put("SERVER_CHANNEL", l_serverListener);

          // The listener gets its configuration and event executer before initialize is called
          // with the channel key.
          l_serverSender.initialize(l_serverChannelConfig);
          l_serverListener.setConfiguration(l_serverChannelConfig);
          l_serverListener.setEvent(l_msgExecuter);
          l_serverListener.initialize("SERVER_CHANNEL");

          writeLog("initializeConnectivity", "SERVER_CHANNEL was initiated successful.", (short) 10);
        } else {
          ISender l_serverSender = l_serverFactory.createSender(l_serverChannelConfig);
          l_serverListener = l_serverFactory.createListener(l_serverChannelConfig);

          l_senderMap.put("SERVER_CHANNEL", l_serverSender);
          l_listenerMap.put("SERVER_CHANNEL", l_serverListener);

          HashMap<String, String> l_configList = new HashMap<String, String>();
          String l_propertyName = "";
          String l_propertyValue = "";
          // Keys and values are copied as-is; a property also named CHANNEL_TYPE is overwritten by
          // the value put below.
          for (Iterator<String> l_iter = l_serverChannelConfig.getPropertyKeyList().iterator(); l_iter.hasNext();) {
            l_propertyName = (String) l_iter.next();
            l_propertyValue = (String) l_serverChannelConfig.getProperty(l_propertyName);
            l_configList.put(l_propertyName, l_propertyValue);
          }

          if (l_serverSender != null) {
            l_configList.put("CHANNEL_TYPE", "SERVER");
            supervisorResource.setServerChannelConfig(l_configList);

            l_serverSender.initServerChannel(l_configList);
            writeLog("initializeConnectivity", "SERVER_CHANNEL.SENDER was initiated successful.", (short) 10);
          }

          if (l_serverListener != null) {
            l_serverListener.setConfiguration(l_serverChannelConfig);
            l_serverListener.setEvent(l_msgExecuter);
            l_serverListener.initialize("SERVER_CHANNEL");

            writeLog("initializeConnectivity", "SERVER_CHANNEL.LITENER was initiated successful.", (short) 10);
          }

        }
      }
      // The client channel has only a sender; no listener is created or registered for it.
      if (l_clientFactory != null) {
        // Default mode initializes the sender from the GeneralConfig and registers it only when it
        // is not null. The other mode registers it without a check and passes a copied map tagged
        // CHANNEL_TYPE=CLIENT to initClientChannel.
        if (ConnectivityFactoryProvider.isClientDefault()) {
          AbstractSender l_clientSender = (AbstractSender) l_clientFactory.createSender(l_clientChannelConfig);
          if (l_clientSender != null) {
            l_senderMap.put("CLIENT_CHANNEL", l_clientSender);
            l_clientSender.initialize(l_clientChannelConfig);
            writeLog("initializeConnectivity", "CLIENT_CHANNEL was initiated successful.", (short) 10);
          }
        } else {
          ISender l_clientSender = l_clientFactory.createSender(l_clientChannelConfig);
          l_senderMap.put("CLIENT_CHANNEL", l_clientSender);

          HashMap<String, String> l_configList = new HashMap<String, String>();
          String l_propertyName = "";
          String l_propertyValue = "";
          for (Iterator<String> l_iter = l_clientChannelConfig.getPropertyKeyList().iterator(); l_iter.hasNext();) {
            l_propertyName = (String) l_iter.next();
            l_propertyValue = (String) l_clientChannelConfig.getProperty(l_propertyName);
            l_configList.put(l_propertyName, l_propertyValue);
          }

          l_configList.put("CHANNEL_TYPE", "CLIENT");
          supervisorResource.setClientChannelConfig(l_configList);

          l_clientSender.initClientChannel(l_configList);
          writeLog("initializeConnectivity", "CLIENT_CHANNEL was initiated successful.", (short) 10);
        }
      }
      // #################################################
      // ### Client & Server Channel END
      // #################################################
      supervisorResource.getCommunicationResource().setSenders(l_senderMap);
      supervisorResource.getCommunicationResource().setListeners(l_listenerMap);
    } catch (Exception e) {
      writeLog("initializeConnectivity", Utility.getStackTrace(e), (short) 10);
      throw e;
    }
  }

  /**
   * initialize mail and sms senders
   */
  private void initializeExternalSenders() {
    // This runs after initializeConnectivity, so the communication resource read here already
    // holds the channel senders.
    SupervisorInfo l_mySuper = supervisorResource.getMySupervisor();
    CommunicationResource l_communicationResource = supervisorResource.getCommunicationResource();

    // set mail sender
    setMailSenders(l_mySuper, l_communicationResource);
    setSmsSenders(l_mySuper, l_communicationResource);
  }

  /**
   * this method set sms sender information
   */
  @SuppressWarnings("unchecked")
  private void setSmsSenders(SupervisorInfo l_mySuper, CommunicationResource l_communicationResource) {
    // SMS_ENABLE check
    String l_useSms = l_mySuper.getConfigProperty("FAILOVER.SUPERVISOR.SMS_ENABLE");
    // Only "Y", in any case, turns SMS on. Any other value leaves the communication resource's
    // current setting unchanged rather than turning it off.
    if (l_useSms != null && !l_useSms.equals("")) {
      if (l_useSms.equalsIgnoreCase("Y")) {
        l_communicationResource.setUseSms(true);
      }
    }

    // With SMS on but no SMS section, no sender map or SMS name is set.
    if (l_communicationResource.useSms()) {
      GeneralConfig l_smsConfigs = l_mySuper.getConfiguration("SMS");
      if (l_smsConfigs != null) {
        HashMap<String, IExternalSender> l_smsSenders = new HashMap<String, IExternalSender>();
        Iterator<String> l_itemNames = l_smsConfigs.getChildrenKeyList().iterator();
        // Each child of the SMS section becomes one sender keyed by the child name, with its class
        // chosen from the TYPE property. A TYPE for which the factory returns null is logged and
        // left out, so the map may end up empty.
        while (l_itemNames.hasNext()) {
          String l_itemName = (String) l_itemNames.next();
          GeneralConfig l_smsConfig = l_smsConfigs.getConfig(l_itemName);
          IExternalSender l_smsSender = ExternalSenderFactory.createSMSSender(l_smsConfig.getProperty("TYPE"));
          if (l_smsSender != null) {
            l_smsSender.initialize(l_smsConfig);
            l_smsSenders.put(l_itemName, l_smsSender);

            writeLog("initializeExternalSenders", "Success to craete SMSSender : " + l_itemName, (short) 10);
          } else {
            String l_logMsg = "Fail to create SMSSender, Check the Configuration of SMS." + l_smsConfig.getName() + ".TYPE(" + l_smsConfig.getProperty("TYPE") + ").";
            writeLog("initializeExternalSenders", l_logMsg, (short) 10);
          }
        }// while(l_itemNames.hasNext())
        // The map is handed to the communication resource, followed by the configured SMS_NAME,
        // which may be null.
        l_communicationResource.setSmsSenders(l_smsSenders);

        l_communicationResource.setUseSmsName(l_mySuper.getConfigProperty("FAILOVER.SUPERVISOR.SMS_NAME"));
      }
    }
  }

  /**
   * this method set mail receiver and sender information
   * 
   * @param l_mySuper
   * @param l_communicationResource
   */
  @SuppressWarnings("unchecked")
  private void setMailSenders(SupervisorInfo l_mySuper, CommunicationResource l_communicationResource) {
    // MAIL_ENABLE check
    String l_useMail = l_mySuper.getConfigProperty("FAILOVER.SUPERVISOR.MAIL_ENABLE");
    // Same enable rule as SMS: only "Y", in any case, switches mail on.
    if (l_useMail != null && !l_useMail.equals("")) {
      if (l_useMail.equalsIgnoreCase("Y")) {
        l_communicationResource.setUseMail(true);
      }
    }

    if (l_communicationResource.useMail()) {
      // Support multi mail sender, reference : SMS
      GeneralConfig l_mailConfigs = l_mySuper.getConfiguration("MAIL");
      if (l_mailConfigs != null) {
        HashMap<String, IExternalSender> l_mailSenders = new HashMap<String, IExternalSender>();
        Iterator<String> l_itemNames = l_mailConfigs.getChildrenKeyList().iterator();
        // Mirrors the SMS loop: one sender per child of MAIL, keyed by child name, with unknown
        // TYPE values logged and skipped.
        while (l_itemNames.hasNext()) {
          String l_itemName = (String) l_itemNames.next();
          GeneralConfig l_mailConfig = l_mailConfigs.getConfig(l_itemName);
          IExternalSender l_mailSender = ExternalSenderFactory.createMailSender(l_mailConfig.getProperty("TYPE"));
          if (l_mailSender != null) {
            l_mailSender.initialize(l_mailConfig);
            l_mailSenders.put(l_itemName, l_mailSender);

            writeLog("initializeExternalSenders", "Success to craete MailSender : " + l_itemName, (short) 10);
          } else {
            String l_logMsg = "Fail to create MailSender, Check the Configuration of MAIL." + l_mailConfig.getName() + ".TYPE(" + l_mailConfig.getProperty("TYPE") + ").";
            writeLog("initializeExternalSenders", l_logMsg, (short) 10);
          }
        }// while(l_itemNames.hasNext())
        l_communicationResource.setMailSenders(l_mailSenders);
        l_communicationResource.setUseMailName(l_mySuper.getConfigProperty("FAILOVER.SUPERVISOR.MAIL_NAME"));
      }
    }
  }

  /**
   * thread strat TTime
   */
  public void startTTimeSync() {
    // ThreadStart is given this worker and the string "TTimeSync", which matches the name of the
    // loop method below. The call returns once the thread has started.
    Thread thread = new Thread(new ThreadStart(this, "TTimeSync"));
    thread.setName("InitializationWorker : TTimeSync");
    thread.start();
  }

  /**
   * hourly sync of the difference between DB time and system time
   */
  public void TTimeSync() {
    // Loops until the JVM exits. A failed pass is logged with mode 10, and the loop still sleeps
    // and tries again.
    while (true) {
      try {
        long l_curDBTime = Utility.getCurrentTime().getTime();
        long l_curSysTime = System.currentTimeMillis();
        // The offset is positive when the DB clock is ahead: a DB time of 10:00:05.000 against a
        // system time of 10:00:00.000 gives 5000 ms.
        long l_diffTime = l_curDBTime - l_curSysTime;
        supervisorResource.setDiffSystemTime(l_diffTime);

        // The last part formats Utility.getCurrentTime called with the offset, next to the raw DB
        // and system times.
        String l_msg = "diffTime : " + l_diffTime + ", DBTime=" + Utility.getDateString(new Date(l_curDBTime), "yyyy-MM-dd HH:mm:ss.SSS") + ", SystemTime="
            + Utility.getDateString(new Date(l_curSysTime), "yyyy-MM-dd HH:mm:ss.SSS") + ", Sync System Time " + Utility.getDateString(Utility.getCurrentTime(l_diffTime), "yyyy-MM-dd HH:mm:ss.SSS");

        writeLog("TTimeSync", l_msg, (short) 20);
      } catch (Exception e) {
        writeLog("TTimeSync", Utility.getStackTrace(e), (short) 10);
      } finally {
        try {
          // 3600 * 1000 = 3,600,000 ms, one hour. An interrupt only ends the sleep early, and the
          // loop goes on.
          Thread.sleep(3600 * 1000);
        } catch (InterruptedException e) {
        }
      }
    }
  }

  /**
   * write log
   * 
   * @param functionName
   * @param message
   * @param mode
   */
  protected void writeLog(String functionName, String message, short mode) {
    // Every entry is written with the source "InitializationWorker". Callers here pass mode 10 for
    // start-up results and failures, and 20 for the hourly sync report.
    Logger.write(this.loggerName, "InitializationWorker", functionName, message, mode);
  }
}
