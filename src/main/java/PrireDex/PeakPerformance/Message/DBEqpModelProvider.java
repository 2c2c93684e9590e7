/*
 * Looks up equipment model names by equipment id in a database table, through a named data access
 * service. initialize chooses the service name and table. With a null config they come from the
 * system equipment config; otherwise they come from the attributes of the /config node that
 * XmlReader finds in the given config. A blank service name falls back to the system DAS name, and
 * a blank table keeps the default table. Both lookups switch dasName to the system DAS when the
 * named service returns null. Errors go to the trace and produce a null model or a partial map.
 */
package PrireDex.PeakPerformance.Message;

import PrireDex.PeakPerformance.DAS2.DBHandler.DAS2;
import PrireDex.PeakPerformance.DAS2.DBHandler.DBRecord;
import PrireDex.PeakPerformance.DAS2.Util.AbstractQueryParameter;
import PrireDex.PeakPerformance.DAS2.Util.QueryParameter;
import PrireDex.PeakPerformance.DataAccessService.DataService;
import PrireDex.PeakPerformance.DatabaseSupport.QueryManager;
import PrireDex.PeakPerformance.Framework.Config.EquipmentConfig;
import PrireDex.PeakPerformance.Framework.Config.PeakPerformanceConfig;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.StringHandler;
import PrireDex.PeakPerformance.Utility.Xml.XmlReader;

import java.util.HashMap;

import org.w3c.dom.Node;

public class DBEqpModelProvider implements IEqpModelProvider
{

    /**
     * Set by initialize, and replaced by the system DAS name when a lookup finds no service under
     * this name.
     */
    private String dasName       = "";
    /**
     * This default table is used unless the configuration gives a non-empty table name.
     */
    private String tableName = "equipment_mst_pp";

    @Override
    public void initialize(String p_config)
    {
        String l_dasName = null;
        String l_tableName = null;

        XmlReader l_reader = null;
        try
        {

            // A null config means the settings are read from the system equipment config instead
            // of being parsed.
            if (p_config == null)
            {
                EquipmentConfig l_eqpConfig = PeakPerformanceConfig.getInstance().getSystemConfig().getEquipmentConfig();

                l_dasName = l_eqpConfig.getDas();
                l_tableName = l_eqpConfig.getTable();
            }
            else
            {
                l_reader = new XmlReader(p_config);
                Node l_node = l_reader.getNode("/config");
                // Without a /config node both values stay null, so the defaults below apply.
                if (l_node != null)
                {
                    l_dasName = l_reader.getAttribute(l_node, "das");
                    l_tableName = l_reader.getAttribute(l_node, "table");
                }
            }
        }
        catch (Exception e)
        {
            Trace.writeLog("DBEqpModelProvider", "initialize", StringHandler.getStackTrace(e), (short) 10);
        }

        // This check runs after the try/catch, so the fallbacks still apply when reading the
        // configuration threw. For example, das="" gives the system DAS name, and a missing table
        // attribute keeps the default table.
        if (l_dasName == null || l_dasName.equals(""))
        {
            dasName = PeakPerformanceConfig.getInstance().getSystemConfig().getDasName();
        }
        else
        {
            dasName = l_dasName;
        }
        
        if(l_tableName != null && !l_tableName.equals("")) {
            tableName = l_tableName;
        }
    }

    @Override
    public String getEquipmentModel(String p_equipmentid)
    {
        DAS2 l_das = null;
        String l_modelName = null;

        // The query uses a "?" placeholder for the equipment id, which is bound through the eqp_id
        // parameter below.
        String l_query = QueryManager.getInstance().getSelectEquipmentModel("model_name", tableName, "?");
        String l_job = "EQP_MODEL";
        AbstractQueryParameter l_columnMap = null;

        try
        {
            l_das = DataService.getInstance().getDAS(dasName);

            // fall back to the system DAS when the configured one is unavailable
            if (l_das == null)
            {
                // dasName is overwritten here, so later calls go straight to the system DAS. If
                // that service is also null, select throws NullPointerException, which is caught
                // and logged, and the method returns null.
                dasName = PeakPerformanceConfig.getInstance().getSystemConfig().getDasName();
                l_das = DataService.getInstance().getDAS(dasName);
            }

            l_columnMap = new QueryParameter();
            l_columnMap.put("eqp_id", p_equipmentid);
            l_das.select(l_job, l_query, l_columnMap);

            // Only the first row is read; if no row matches, the result stays null.
            if (l_das.next(l_job))
            {
                DBRecord l_record = l_das.getRecord(l_job);

                l_modelName = l_record.getValue("model_name");
            }
        }
        catch (Exception e)
        {
            Trace.writeLog("DBEqpModelProvider", "getEquipmentModel", StringHandler.getStackTrace(e), (short) 10);
        }
        finally
        {
            if (l_das != null)
            {
                l_das.close();
            }
        }

        return l_modelName;
    }

    @Override
    public HashMap<String, String> getEquipmentHash()
    {
        DAS2 l_das = null;
        HashMap<String, String> l_eqpList = new HashMap<String, String>();
        String eqpId = null;
        String model = null;

        String l_query = QueryManager.getInstance().getSelectEquipmentModelList(tableName);
        AbstractQueryParameter l_columnMap = null;

        String l_job = "EQP_MODEL_ALL";

        try
        {
            l_columnMap = new QueryParameter();
            l_das = DataService.getInstance().getDAS(dasName);

            if (l_das == null)
            {
                dasName = PeakPerformanceConfig.getInstance().getSystemConfig().getDasName();
                l_das = DataService.getInstance().getDAS(dasName);
            }

            l_das.select(l_job, l_query, l_columnMap);

            while (l_das.next(l_job))
            {
                DBRecord l_record = l_das.getRecord(l_job);

                eqpId = l_record.getValue("eqp_id");
                model = l_record.getValue("model_name");

                l_eqpList.put(eqpId, model);
            }
        }
        catch (Exception e)
        {
            Trace.writeLog("DBEqpModelProvider", "getEquipmentHash", StringHandler.getStackTrace(e), (short) 10);
        }
        finally
        {
            if (l_das != null)
            {
                l_das.close();
            }
        }

        return l_eqpList;
    }
}
