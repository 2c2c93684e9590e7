/*
 * Loads supervisor records from a database through DAS2 and keeps them in two maps keyed by name:
 * supervisors found for this machine's IP addresses, and supervisors returned by the list query.
 * initialize must run first. It picks this process's own supervisor by the name held in
 * SupervisorResources and ends the process if no row matches. It then builds a type, item and
 * property configuration tree for that supervisor and calls its initialize. Later, refreshLocal
 * and refreshRemote re-read the tables under one shared lock, and updateDB writes the process ID
 * by updating an existing status row or inserting a new one.
 */
package PrireDex.PeakPerformance.Supervisor.Entity.Provider;

import PrireDex.PeakPerformance.DAS2.DBHandler.DAS2;
import PrireDex.PeakPerformance.DAS2.DBHandler.DBRecord;
import PrireDex.PeakPerformance.DAS2.Util.AbstractQueryParameter;
import PrireDex.PeakPerformance.DAS2.Util.QueryParameter;
import PrireDex.PeakPerformance.DatabaseSupport.QueryManager;
import PrireDex.PeakPerformance.Framework.Config.GeneralConfig;
import PrireDex.PeakPerformance.Logger.Logger;
import PrireDex.PeakPerformance.Supervisor.Entity.SupervisorInfo;
import PrireDex.PeakPerformance.Supervisor.Resource.SupervisorResources;
import PrireDex.PeakPerformance.Supervisor.Utility;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Only the two map getters, the refresh methods and updateDB do work; getSingleInfo and update
 * throw UnsupportedOperationException whenever they are called.
 */
public class SupervisorEntityProvider implements IEntityProvider
{
    // localSupervisor hashmap - key name, value SupervisorInfo class
    private HashMap<String, SupervisorInfo> localSupervisorMap = new HashMap<String, SupervisorInfo>();

    // remoteSupervisor hashmap - key name, value SupervisorInfo class
    private HashMap<String, SupervisorInfo> remoteSupervisorMap = new HashMap<String, SupervisorInfo>();

    // root of the supervisor configuration tree
    private GeneralConfig rootConfig = null;

    // logger name
    private String loggerName = null;

    // This object is used for synchronizing the below methods.
    // refreshMySupervisorInfo(), refreshRemote()
    private Object lockObject = null;

    /**
     * Short codes passed as p_type to updateDB; only UPDATE_SUPERVISOR_PID (1) leads to a database
     * write, while NO_UPDATE (0) or any other value does nothing.
     */
    public enum ESupervisorUpdateType
    {
        NO_UPDATE((short) 0), UPDATE_SUPERVISOR_PID((short) 1);
        private short shortValue;

        ESupervisorUpdateType(short p_value)
        {
            shortValue = p_value;
        }

        /**
         * Returns the code that updateDB compares against its p_type argument.
         */
        public short shortValue()
        {
            return shortValue;
        }
    }

    /**
     * Creates the empty root configuration node, named root with no parent, and the lock used by
     * refreshMySupervisorInfo and refreshRemote; no database work happens until initialize.
     */
    public SupervisorEntityProvider()
    {
        Collections.synchronizedMap(localSupervisorMap);
        Collections.synchronizedMap(remoteSupervisorMap);
        this.rootConfig = new GeneralConfig("root", null);
        this.lockObject = new Object();
    }

    /**
     * Uses one DAS2 connection for both loads, in a fixed order: loadSupervisorInfo must set the
     * own supervisor before loadConfigurations reads its name and IP. The connection is closed in
     * finally whether or not a load throws, and any exception reaches the caller unchanged.
     */
    @Override
    public void initialize() throws Exception
    {
        // @ VARIABLES
        DAS2 l_das = null;

        try
        {
            // @ GET SUPERVISOR RESOURCE
            SupervisorResources l_supervisorResource = SupervisorResources.getInstance();

            // @ GET LOGGER NAME
            setLoggerName(l_supervisorResource.getLogName());

            // @ CREATE DAS
            l_das = new DAS2(l_supervisorResource.getDasName());

            // @ SET SUPERVISOR INFO
            loadSupervisorInfo(l_das, l_supervisorResource);

            // @ SET CONFIGURATION
            loadConfigurations(l_das);
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            // @ DB DISCONNECT
            if (l_das != null)
            {
                l_das.close();
                l_das = null;
            }
        }

    }

    /**
     * Selects supervisor rows for this machine's IP addresses and puts each one into
     * localSupervisorMap by name, so a later row with the same name replaces an earlier one. The
     * row whose name equals the configured supervisor name also becomes the own supervisor.
     */
    private void loadSupervisorInfo(DAS2 p_das, SupervisorResources l_sResources) throws Exception
    {
        // @ VARIABLES
        String l_supervisorName = null;
        SupervisorInfo l_rsInfo = null;
        String l_job = "QUERY_SUPERVISOR_INFO";

        // @ GET LOCAL IP ADDRESS
        ArrayList<String> l_ipAddressList = Utility.getInetAddressOnLocalMachine();

        // @ QUERY STRING BUFFER
        StringBuilder l_query = new StringBuilder();

        // @ GET QUERY
        l_query.append(QueryManager.getInstance().getSelectSupervisorInfo());

        // Appends one placeholder per local address and a closing parenthesis after the last; for
        // example, three addresses append "?, ?, ?) " to the base query text.
        for (int j = 0; j < l_ipAddressList.size(); j++)
        {
            if (j == l_ipAddressList.size() - 1)
            {
                l_query.append("?) ");
            }
            else
            {
                l_query.append("?, ");
            }
        }

        // @ SET QUERY PARAMETER
        AbstractQueryParameter l_param = new QueryParameter();

        // Parameters are named SERVER_IP0, SERVER_IP1 and so on, in the same order as the
        // addresses and placeholders above.
        for (int i = 0; i < l_ipAddressList.size(); i++)
        {
            l_param.put("SERVER_IP" + i, l_ipAddressList.get(i));
        }

        // @ EXECUTE QUERY
        p_das.select(l_job, l_query.toString(), l_param);

        // @ PUT SUPERVISOR LIST
        while (p_das.next(l_job))
        {
            // @ GET RECORD
            DBRecord l_record = p_das.getRecord(l_job);

            // @ SET THE LOCAL SUPERVISOR MAP
            l_rsInfo = new SupervisorInfo();
            l_rsInfo.setIpAddress(l_record.getValue("SERVER_IP"));
            l_rsInfo.setProcessClassInfo(l_record.getValue("PID_INFO"));

            l_supervisorName = l_record.getValue("SUPERVISOR_NAME");
            l_rsInfo.setName(l_supervisorName);

            // @ IF, SUPERVISOR NAME EQUALS SUPERVISORNAME IN PROPERTY FILE
            if (l_sResources.getSupervisorName().equals(l_supervisorName))
            {
                // This same object is also put into localSupervisorMap just below, so the
                // resources and the map refer to one instance.
                l_sResources.setMySupervisor(l_rsInfo);
            }

            localSupervisorMap.put(l_rsInfo.getName(), l_rsInfo);
        }

        // @ TRACE
        if (l_sResources.getMySupervisor() == null)
        {
            // @ SOMETHING WRONG IN MY SUPERVISOR, THEREFORE SUPERVISOR EXIT!
            System.out.println("As shown in the MULTI_SUPERVISOR_MST_PP table, \n " + "+A IP address of the PP is not equal to a IP address of the my Server"
                    + " or My Supervisor Name [" + l_sResources.getSupervisorName() + "] does not exist in the MULTI_SUPERVISOR_MST_PP table.");
            System.out.println(",which means that the Supervisor cannot start itself.");

            // Ends the JVM with status 0 when no row carried the configured name, so initialize
            // never returns normally without an own supervisor set.
            System.exit(0);
        }
    }

    public String getLoggerName()
    {
        return loggerName;
    }

    /**
     * Set by initialize from SupervisorResources; writeLog passes this value to Logger on every
     * call.
     */
    public void setLoggerName(String loggerName)
    {
        this.loggerName = loggerName;
    }

    /**
     * Reads rows for the own supervisor's name and IP and groups them into rootConfig as type,
     * then item, then properties. Grouping compares each row only with the previous row, so rows
     * must arrive ordered by item type and then item name. Example: rows (DB,a,p1), (DB,a,p2),
     * (DB,b,p3), (NET,c,p4) give DB with items a{p1,p2} and b{p3}, and NET with item c{p4}. A type
     * that shows up again after another type gets a fresh node set under the same key.
     */
    private void loadConfigurations(DAS2 p_das2) throws Exception
    {
        // @ DAS JOB NAME
        String l_job = "QUERY_SUPERVISOR_CONFIG";

        SupervisorInfo l_myInfo = SupervisorResources.getInstance().getMySupervisor();

        // @ VARIABLES FOR READING DB
        String l_itemType = null;
        String l_itemName = null;
        String l_propertyName = null;
        String l_propertyValue = null;

        // These start as empty strings, so the first row with a non-empty type takes the new-type
        // branch and creates the first nodes.
        String l_curItemType = "";
        String l_curItemName = "";

        GeneralConfig l_typeConfig = null;
        GeneralConfig l_propConfig = null;

        try
        {
            // @ GET QUERY
            String l_sql = SupervisorResources.getInstance().getQueryManager().getSelectFailoverInfoBySupervisor();

            // @ SET QUERY PARAMETER
            AbstractQueryParameter l_param = new QueryParameter();
            // The own supervisor's name and IP come from loadSupervisorInfo, which ran earlier on
            // the same connection.
            l_param.put("SUPERVISOR_NAME", l_myInfo.getName());
            l_param.put("SERVER_IP", l_myInfo.getIpAddress());

            // @ EXECUTE QUERY
            p_das2.select(l_job, l_sql, l_param);

            // @ READ QUERY RESULT
            while (p_das2.next(l_job))
            {
                // @ GET RECORD
                DBRecord l_rs = p_das2.getRecord(l_job);

                // @ FETCH VALUES
                l_itemType = (String) l_rs.getValue("item_type");
                l_itemName = (String) l_rs.getValue("item_name");
                l_propertyName = (String) l_rs.getValue("property_name");
                l_propertyValue = (String) l_rs.getValue("property_value");

                // @ NO CURRENT ITEM TYPE YET
                if (l_curItemType == null)
                {
                    l_curItemType = l_itemType;
                }

                // @ NO CURRENT ITEM NAME YET
                if (l_curItemName == null)
                {
                    l_curItemName = l_itemName;
                }

                // @ NEW ITEM TYPE
                if (!l_curItemType.equals(l_itemType))
                {
                    // A new type node hangs under the root, and the row's item becomes its first
                    // child holding the row's property.
                    l_typeConfig = new GeneralConfig(l_itemType, rootConfig);
                    rootConfig.setConfig(l_itemType, l_typeConfig);

                    l_propConfig = new GeneralConfig(l_itemName, l_typeConfig);
                    l_typeConfig.setConfig(l_itemName, l_propConfig);

                    l_propConfig.setProperty(l_propertyName, l_propertyValue);

                    l_curItemType = l_itemType;
                    l_curItemName = l_itemName;
                }
                else if (!l_curItemName.equals(l_itemName))
                {
                    // New item under the current type: l_typeConfig still holds the node created
                    // by the last new-type row.
                    l_propConfig = new GeneralConfig(l_itemName, l_typeConfig);
                    l_typeConfig.setConfig(l_itemName, l_propConfig);
                    l_propConfig.setProperty(l_propertyName, l_propertyValue);

                    l_curItemName = l_itemName;
                }
                else
                {
                    // Same type and item as the previous row, so the property is added to the
                    // current item node.
                    l_propConfig.setProperty(l_propertyName, l_propertyValue);
                }
            }

            // @ SET CONFIGURATION
            SupervisorResources.getInstance().getMySupervisor().setSupervisorConfiguration(rootConfig);

            // @ INITIALIZE THE MY SUPERVISOR
            SupervisorResources.getInstance().getMySupervisor().initialize();
        }
        catch (Exception e)
        {
            // Rethrown to initialize, whose finally block still closes the connection.
            throw e;
        }
    }

    @Override
    public SupervisorInfo getSingleInfo(String p_key)
    {
        // Always throws, whatever the key.
        throw new UnsupportedOperationException();
    }

    @Override
    public HashMap<String, SupervisorInfo> getLocalInfoMap()
    {
        // HashMap.clone is shallow: callers may add or remove entries without changing this
        // provider's map, but the SupervisorInfo values are the same objects.
        return (HashMap<String, SupervisorInfo>) this.localSupervisorMap.clone();
    }

    @Override
    public HashMap<String, SupervisorInfo> getRemoteInfoMap()
    {
        // Same shallow copy as getLocalInfoMap, taken from the remote map.
        return (HashMap<String, SupervisorInfo>) this.remoteSupervisorMap.clone();
    }

    @Override
    public void refreshLocal()
    {
        // The whole local refresh is delegated to the private method below.
        this.refreshMySupervisorInfo();

    }

    /**
     * Builds the same IP-based query as loadSupervisorInfo on a new connection but reads only the
     * first returned row. If that row carries the configured name, the existing own supervisor
     * object gets the new IP and PID info and is stored instead of the new SupervisorInfo, so
     * references already held to it see the update. Exceptions are logged, not thrown.
     */
    private void refreshMySupervisorInfo()
    {
        // @ GET LOCAL IP
        ArrayList<String> l_ipAddressList = Utility.getInetAddressOnLocalMachine();

        // @ QUERY STRING BUFFER
        StringBuffer l_query = new StringBuffer("");
        String l_supervisorName = null;

        DAS2 l_das = null;
        String l_job = "QUERY_REFRESH_SUPERVISOR_INFO";

        try
        {
            // @ GET DAS
            l_das = new DAS2(SupervisorResources.getInstance().getDasName());

            // Query building, select and map update run under lockObject, so this method and
            // refreshRemote never run their queries and map writes at the same time.
            synchronized (lockObject)
            {
                l_query.append(SupervisorResources.getInstance().getQueryManager().getSelectSupervisorInfo());

                for (int j = 0; j < l_ipAddressList.size(); j++)
                {
                    if (j == l_ipAddressList.size() - 1)
                    {
                        l_query.append("?) ");
                    }
                    else
                    {
                        l_query.append("?, ");
                    }
                }

                // @ SET QUERY PARAMETER
                QueryParameter l_param = new QueryParameter();

                // The same SERVER_IP0, SERVER_IP1 naming as in loadSupervisorInfo, in placeholder
                // order.
                for (int i = 0; i < l_ipAddressList.size(); i++)
                {
                    l_param.put("SERVER_IP" + i, l_ipAddressList.get(i));
                }

                // @ EXECUTE QUERY
                l_das.select(l_job, l_query.toString(), l_param);

                // @ PUT SUPERVISOR LIST
                if (l_das.next(l_job))
                {
                    // @ GET RECORD
                    DBRecord l_record = l_das.getRecord(l_job);

                    // @ SET THE LOCAL SUPERVISOR MAP
                    SupervisorInfo l_rsInfo = new SupervisorInfo();
                    l_rsInfo.setIpAddress(l_record.getValue("SERVER_IP"));
                    l_rsInfo.setProcessClassInfo(l_record.getValue("PID_INFO"));

                    l_supervisorName = l_record.getValue("SUPERVISOR_NAME");
                    l_rsInfo.setName(l_supervisorName);

                    // @ IF, SUPERVISOR NAME EQUALS SUPERVISOR NAME IN
                    // PROPERTY FILE
                    if (SupervisorResources.getInstance().getSupervisorName().equals(l_supervisorName))
                    {
                        // The SupervisorInfo built just above is dropped in favour of the existing
                        // own supervisor object.
                        l_rsInfo = SupervisorResources.getInstance().getMySupervisor();
                        l_rsInfo.setIpAddress(l_record.getValue("SERVER_IP"));
                        l_rsInfo.setProcessClassInfo(l_record.getValue("PID_INFO"));
                    }

                    // Only one entry is written per refresh, keyed by the first row's name; other
                    // entries in the map are left as they were.
                    localSupervisorMap.put(l_rsInfo.getName(), l_rsInfo);
                }
                else
                {
                    // @ SOMETHING WRONG IN SUPERVISOR INFO, THEREFORE
                    // SUPERVISOR EXIT!
                    System.out.println("As shown in the MULTI_SUPERVISOR_MST_PP table, \n " + "A IP address of the PP is not equal to a IP address of the my Server");
                    System.out.println(",which means that the Supervisor cannot start itself.");
                    // The log is written before exiting, because System.exit below ends the
                    // process and no later code runs.
                    writeLog("refresh",
                            "No information on the Supervisor is found in the MULTI_SUPERVISOR_MST_PP table\n The Supervisor process has to exit",
                            (short) 10);

                    // Ends the JVM with status 0 when the query returns no row at all for this
                    // machine's addresses.
                    System.exit(0);
                }
            }

        }
        catch (Exception e)
        {
            // Any failure, including creating the DAS2, is logged with its stack trace at mode 10;
            // the map keeps its earlier entries, because the only put comes last.
            writeLog("refreshMySupervisorInfo", Utility.getStackTrace(e), (short) 10);
        }
        finally
        {
            // @ DB DISCONNECT
            if (l_das != null)
            {
                // Closed even after a logged failure, because each refresh opens its own
                // connection.
                l_das.close();
                l_das = null;
            }
        }
    }

    /**
     * Selects supervisors filtered by the own supervisor's IP and adds or replaces each one by
     * name in remoteSupervisorMap. Entries are never removed, so a supervisor missing from a later
     * result stays in the map. These records get only name and IP, with no PID info.
     */
    @Override
    public void refreshRemote()
    {
        // @ vARIABLES
        String l_sql = "";

        SupervisorInfo l_rsInfo = null;

        DAS2 l_das = null;
        String l_job = "QUERY_SUPERVISOR_LIST";

        try
        {

            // @ SYNCHRONIZED WITH refreshMySupervisorInfo WITH SAME LOCK OBJECT
            synchronized (lockObject)
            {
                // @ CREATE DAS
                l_das = new DAS2(SupervisorResources.getInstance().getDasName());

                // @ GET QUERY
                l_sql = QueryManager.getInstance().getSelectSupervisorList();

                // @ SET QUERY PARAMETER
                QueryParameter l_param = new QueryParameter();
                // Uses the own supervisor's IP, which initialize sets, so this refresh depends on
                // initialize having run first.
                l_param.put("SERVER_IP", SupervisorResources.getInstance().getMySupervisor().getIpAddress());

                // @ EXECUTE QUERY
                l_das.select(l_job, l_sql, l_param);

                // @ READ QUERY RESULT
                while (l_das.next(l_job))
                {
                    // @ GET RECORD
                    DBRecord l_record = l_das.getRecord(l_job);

                    // @ PUT THE REMOTE SUPERVISOR MAP
                    l_rsInfo = new SupervisorInfo();

                    // Each row gets a new SupervisorInfo; unlike refreshMySupervisorInfo, the own
                    // supervisor object is never reused here.
                    l_rsInfo.setIpAddress(l_record.getValue("SERVER_IP"));
                    l_rsInfo.setName(l_record.getValue("SUPERVISOR_NAME"));

                    // @ PUT THE REMOTE SUPERVISOR LIST, LOCAL SERVER INCLUDED
                    remoteSupervisorMap.put(l_rsInfo.getName(), l_rsInfo);

                }

                // Logged after every successful read, even when the query returned no rows.
                writeLog("refreshRemote", "The remote Supervisor list store completion", (short) 10);
            }

        }
        catch (Exception e)
        {
            writeLog("refreshRemote", Utility.getStackTrace(e), (short) 10);
        }
        finally
        {
            // @ DB DISCONNECT
            if (l_das != null)
            {
                l_das.close();
                l_das = null;
            }
        }

    }

    @Override
    public void update(Object p_target, boolean p_reflectdb)
    {
        // Always throws, whatever the arguments.
        throw new UnsupportedOperationException();
    }

    @Override
    public void updateDB(Object p_target, short p_type)
    {
        // Only a p_type of 1 acts; p_target must then be a SupervisorInfo, or the cast below
        // throws ClassCastException.
        if (p_type == ESupervisorUpdateType.UPDATE_SUPERVISOR_PID.shortValue())
        {
            updateSupervisorPID((SupervisorInfo) p_target);
        }
    }

    /**
     * Writes in two steps: the existence check also stores the matching row's raw ID on
     * p_supervisor, and then the PID is either updated or inserted as a new status row. If the
     * check fails with an exception it returns false, so an insert is attempted.
     */
    private void updateSupervisorPID(SupervisorInfo p_supervisor)
    {
        boolean l_isExist = isExistSupervisorStatusInfo(p_supervisor);

        if (l_isExist)
        {
            updateSupervisorStatus(p_supervisor);
        }
        else
        {
            insertSupervisorStatusInfo(p_supervisor);
        }
    }

    /**
     * Binds three VARCHAR values in the order PID, IP, name, so the update query's placeholders
     * must follow that order. A failure logs only the exception message.
     */
    private void updateSupervisorStatus(SupervisorInfo p_supervisor)
    {
        // @ VARIABLES
        String l_sql = "";
        DAS2 l_das = null;
        String l_job = "QUERY_UPDATE_SUPERVISOR_PID";

        try
        {
            l_das = new DAS2(SupervisorResources.getInstance().getDasName());

            // @ GET QUERY
            l_sql = QueryManager.getInstance().getUpdateSupervisor();

            // @ SET PARAMETER DATA TYPE
            ArrayList<Object> l_column = new ArrayList<Object>();
            ArrayList<Object> l_type = new ArrayList<Object>();

            // One type entry per value in l_column, matched by position.
            l_type.add(Types.VARCHAR);
            l_type.add(Types.VARCHAR);
            l_type.add(Types.VARCHAR);

            // @ SET PARAMETER DATA
            l_column.add(p_supervisor.getProcessID());
            l_column.add(p_supervisor.getIpAddress());
            l_column.add(p_supervisor.getName());

            // @ EXEC QUERY
            l_das.execute(l_job, l_sql, l_column, l_type);

        }
        catch (Exception e)
        {
            writeLog("updateSupervisorPID", e.getMessage(), (short) 10);
        }
        finally
        {
            // @ DB DISCONNECT
            if (l_das != null)
            {
                l_das.close();
                l_das = null;
            }
        }
    }

    /**
     * Returns true when at least one status row matches name and IP; if several match, the raw ID
     * of the last row read is kept. An error is logged and gives false.
     */
    private boolean isExistSupervisorStatusInfo(SupervisorInfo p_supervisor)
    {
        // @ VARIABLES
        boolean l_isExist = false;
        String l_sql = "";
        DAS2 l_das = null;
        String l_job = "QUERY_SELECT_SUPERVISOR_STATUS_INFO";

        try
        {
            l_das = new DAS2(SupervisorResources.getInstance().getDasName());

            // @ GET QUERY
            l_sql = QueryManager.getInstance().getSelectSupervisorStatusInfo();

            // @ SET QUERY PARAMETER
            AbstractQueryParameter l_param = new QueryParameter();
            l_param.put("SUPERVISOR_NAME", p_supervisor.getName());
            l_param.put("SERVER_IP", p_supervisor.getIpAddress());

            // @ EXECUTE QUERY
            l_das.select(l_job, l_sql, l_param);

            while (l_das.next(l_job))
            {
                l_isExist = true;

                DBRecord l_record = l_das.getRecord(l_job);

                // @ FETCH VALUES
                int l_rawid = l_record.getInt("SUPERVISOR_RAWID");
                // Stores the integer raw ID as its decimal text; for example, 42 becomes "42".
                p_supervisor.setRawID(String.valueOf(l_rawid));
            }

        }
        catch (Exception e)
        {
            writeLog("isExistSupervisorStatusInfo", e.getMessage(), (short) 10);
        }
        finally
        {
            // @ DB DISCONNECT
            if (l_das != null)
            {
                l_das.close();
                l_das = null;
            }
        }
        return l_isExist;
    }

    /**
     * Inserts one status row with six values in order: name, IP, PID, the text ACTIVE and two
     * numeric 6s. The type list pairs with these by position. A failure logs only the exception
     * message.
     */
    private void insertSupervisorStatusInfo(SupervisorInfo p_supervisor)
    {
        // @ VARIABLE
        String l_sql = "";
        DAS2 l_das = null;
        String l_job = "QUERY_INSERT_SUPERVISOR_STATUS_INFO";

        try
        {
            l_das = new DAS2(SupervisorResources.getInstance().getDasName());

            // @ GET QUERY
            l_sql = QueryManager.getInstance().getInsertSupervisorStatusInfo();

            // @ SET PARAMETER DATA TYPE
            ArrayList l_column = new ArrayList();
            ArrayList l_type = new ArrayList();

            // Four VARCHAR types for name, IP, PID and status, then two NUMERIC types for the two
            // trailing numbers.
            l_type.add(Types.VARCHAR);
            l_type.add(Types.VARCHAR);
            l_type.add(Types.VARCHAR);
            l_type.add(Types.VARCHAR);
            l_type.add(Types.NUMERIC);
            l_type.add(Types.NUMERIC);

            // @ SET PARAMETER DATA
            l_column.add(p_supervisor.getName());
            l_column.add(p_supervisor.getIpAddress());
            l_column.add(p_supervisor.getProcessID());
            l_column.add("ACTIVE");
            l_column.add(6);
            l_column.add(6);

            // @ EXEC QUERY
            l_das.execute(l_job, l_sql, l_column, l_type);

        }
        catch (Exception e)
        {
            writeLog("insertSupervisorStatusInfo", e.getMessage(), (short) 10);
        }
        finally
        {
            // @ DB DISCONNECT
            if (l_das != null)
            {
                l_das.close();
                l_das = null;
            }
        }
    }

    /**
     * Passes the logger name set in initialize and a fixed class label to Logger.write; every call
     * in this class uses mode 10.
     */
    protected void writeLog(String functionName, String message, short mode)
    {
        Logger.write(this.getLoggerName(), "SupervisorEntityProvider", functionName, message, mode);
    }
}
