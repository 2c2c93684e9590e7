/*
 * Reads an equipment-mapping XML file and builds lookup tables from its Equipment elements. It
 * maps equipment name to type, name to an EqpTypeAttribute, and each connectivity name to that
 * same attribute, and it keeps a list of names in document order. parse(String, GeneralConfig)
 * reads the whole file into a string, hands it to XmlReader, walks
 * /EqpMappings/Equipments/Equipment and keeps the Connectivities and Loggers nodes for callers to
 * read. The tables are created inside parse, so lookups made before it runs hit null fields.
 */
package PrireDex.PeakPerformance.Framework.Config;

import PrireDex.PeakPerformance.Message.EqpTypeAttribute;
import PrireDex.PeakPerformance.Utility.Xml.XmlReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EquipmentMappingConfig extends AbstractConfigInfo {
    private HashMap<String, EqpTypeAttribute> eqpTypeAttribute = null;
    private HashMap<String, String>           eqpList          = null;
    private Node                              connectivitiesNode     = null;
    private Node  loggersNode = null;
    /**
     * Starts empty and changes only through setDefaultLoggerName; parse never sets it.
     */
    private String                            defaultLoggerName = "";
    /**
     * Holds both the host and the equipment connectivity names of every equipment. If two
     * equipments share a connectivity name, the later one in the file replaces the earlier.
     */
    private HashMap<String, EqpTypeAttribute> connectivityInfo = null;
    /**
     * Keeps document order and keeps duplicates, unlike eqpList, where a repeated name overwrites
     * its earlier entry.
     */
    private ArrayList<String> eqpNameList = null;
    
    public EquipmentMappingConfig(String p_name) {
        super(p_name);
    }

    public void initialize(GeneralConfig p_generalConfig) {
        setGeneralConfig(p_generalConfig);
    }

    public GeneralConfig parse(Node node) {
        return null;
    }

    public void parse(String p_fileName, GeneralConfig p_generalConfig) {
        int                               l_limit            = 0;
        File                              l_eqpFile          = null;
        String                            l_fileHeader       = "";
        String                            l_str              = null;
        XmlReader                         l_reader           = null;
        Node                              l_node             = null;
        NodeList                          l_nodeList         = null;
        EqpTypeAttribute                  l_eqpType          = null;
        String                            l_name             = null;
        String                            l_type             = null;
        String                            l_hostConName      = null;
        String                            l_eqpConName       = null;
        FileInputStream                   l_input            = null;

        l_eqpFile = new File(p_fileName);

        try {
            l_input = new FileInputStream(l_eqpFile);
            // The buffer is sized by available(), and the bytes are decoded with the platform
            // default charset.
            byte[] bytes = new byte[l_input.available()];
            l_input.read(bytes);
            l_str = new String(bytes);

            if (l_str.startsWith("<?xml")) {
                l_limit = l_str.indexOf("?>");
                l_fileHeader = l_str.substring(0, l_limit + 2);
            }
            l_input.close();
        } catch (Exception       e) {
        } finally {
            if (l_input != null) {
                try {
                    l_input.close();
                } catch (IOException e) {
                }
            }
        }

        l_reader = new XmlReader(l_str);
        l_node = l_reader.getNode("/EqpMappings");

        l_nodeList = XmlReader.selectNodeList(l_node, "/EqpMappings/Equipments/Equipment");

        // All four tables are rebuilt on each call, so a second parse replaces the previous
        // contents rather than merging with them.
        eqpList        = new HashMap<String, String>();
        eqpTypeAttribute = new HashMap<String, EqpTypeAttribute>();
        connectivityInfo  = new HashMap<String, EqpTypeAttribute>();
        eqpNameList  = new ArrayList<String>();
        
        for (int i = 0; i < l_nodeList.getLength(); i++) {
            l_node = l_nodeList.item(i);
            l_name = l_reader.getAttribute(l_node, "name");
            l_type = l_reader.getAttribute(l_node, "type");

            eqpList.put(l_name, l_type);
            eqpNameList.add(l_name);
            // The attribute records the type, both connectivity names tagged "HOST" and "EQP", and
            // the typeInfo and logger attributes.
            l_eqpType = new EqpTypeAttribute(l_name);
            l_eqpType.setType(l_type);

            l_hostConName = l_reader.getAttribute(l_node, "hostConnectivity");
            l_eqpType.setHostConnectivity(l_hostConName);
            l_eqpType.setConnectivityType(l_hostConName, "HOST");

            l_eqpConName = l_reader.getAttribute(l_node, "equipmentConnectivity");
            l_eqpType.setEqpConnectivity(l_eqpConName);
            l_eqpType.setConnectivityType(l_eqpConName, "EQP");

            l_eqpType.setTypeInfo(l_reader.getAttribute(l_node, "typeInfo"));
            l_eqpType.setLogger(l_reader.getAttribute(l_node, "logger"));
            
            eqpTypeAttribute.put(l_name, l_eqpType);
            // Both connectivity names point to the same attribute object. For example, an
            // equipment with hostConnectivity H1 and equipmentConnectivity Q1 is found by looking
            // up either H1 or Q1.
            connectivityInfo.put(l_hostConName, l_eqpType);
            connectivityInfo.put(l_eqpConName, l_eqpType);
        }

        // Kept as raw DOM nodes; their contents are not interpreted here.
        connectivitiesNode = l_reader.getNode("/EqpMappings/Connectivities");
        loggersNode = l_reader.getNode("/EqpMappings/Loggers");
    }

    public HashMap<String, String> getEquipmentHash() {
        return eqpList;
    }

    /**
     * Returns the type recorded for the equipment name, or null when the name is not in the file.
     */
    public String getEquipmentModel(String p_equipmentid) {
        String l_result = null;

        l_result = eqpList.get(p_equipmentid);

        return l_result;
    }
    
    public Node getConnectivitiesNode(){
	   return connectivitiesNode;
    }
    
    public Node getLoggersNode(){
 	   return loggersNode;
     }
    
    public EqpTypeAttribute getEqpTypeAttribute(String p_eqpName){
	    EqpTypeAttribute l_eqpTypeAtt   = null;
	    l_eqpTypeAtt = eqpTypeAttribute.get(p_eqpName);
	    return l_eqpTypeAtt;
    }
    
    public EqpTypeAttribute getEqpConnectivityInfo(String p_conName){
    	EqpTypeAttribute l_eqpTypeAtt   = null;
    	l_eqpTypeAtt = connectivityInfo.get(p_conName);
    	return l_eqpTypeAtt;
    }
    
    public String getDefaultLoggerName() {
		return defaultLoggerName;
	}
    
	public void setDefaultLoggerName(String p_defaultLoggerName) {
		defaultLoggerName = p_defaultLoggerName;
	}
	
	public ArrayList<String> getEqpNameList() {
		return eqpNameList;
	}
}
