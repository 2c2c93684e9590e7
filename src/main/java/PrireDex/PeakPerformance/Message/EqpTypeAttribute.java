/*
 * Mutable holder for one equipment's attributes. The name is fixed at construction, and the other
 * string fields stay null until their setters run. A separate map records a type for each
 * connectivity name.
 */
package PrireDex.PeakPerformance.Message;

import java.util.HashMap;

public class EqpTypeAttribute
{
    private String equipmentName   = null;
    private String type            = null;
    private String equipmentConnectivity = null;
    private String hostConnectivity = null;
    private String typeInfo        = null;
    private String logger          = null;
    
    
    /**
     * Created in the constructor, so it is never null.
     */
    private HashMap<String, String> connectivityType = null;

    public EqpTypeAttribute(String p_name)
    {
        this.equipmentName = p_name;
        connectivityType = new HashMap<String, String>();
    }

    public String getName()
    {
        return equipmentName;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String p_type)
    {
        this.type = p_type;
    }

    public String getEqpConnectivity()
    {
        return equipmentConnectivity;
    }

    public void setEqpConnectivity(String p_eqpConnectivity)
    {
        this.equipmentConnectivity = p_eqpConnectivity;
    }

    public String getTypeInfo()
    {
        return typeInfo;
    }

    public void setTypeInfo(String p_typeInfo)
    {
        this.typeInfo = p_typeInfo;
    }

    public String getLogger()
    {
        return logger;
    }

    public void setLogger(String p_logger)
    {
        this.logger = p_logger;
    }

    public String getHostConnectivity()
    {
        return hostConnectivity;
    }

    public void setHostConnectivity(String p_hostConnectivity)
    {
        this.hostConnectivity = p_hostConnectivity;
    }
    
    /**
     * Setting a connectivity name again replaces its earlier type.
     */
    public void setConnectivityType(String p_connectivityName, String p_type) {
        connectivityType.put(p_connectivityName, p_type);
    }
    
    /**
     * Returns null for any connectivity name that has not been set.
     */
    public String getConnectivityType(String p_connectivityName) {
        String l_result = null;
        
        l_result = connectivityType.get(p_connectivityName);
        
        return l_result;
    }
}
