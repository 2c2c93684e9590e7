/*
 * Holds one equipment's settings. The two-argument parse copies the node's type and typeInfo
 * attributes into the given GeneralConfig as TYPE and TYPE_INFO and stores the node's text as
 * custom config. initialize then reads TYPE, TYPE_INFO, UPDATE_TYPE, UPDATE_INTERVAL, DAS and
 * TABLE into fields for the getters. Until initialize runs, every getter returns null.
 */
package PrireDex.PeakPerformance.Framework.Config;

import PrireDex.PeakPerformance.Utility.Xml.XmlReader;

import org.w3c.dom.Node;

public class EquipmentConfig extends AbstractConfigInfo {
    private String type = null;
    private String typeInfo = null;
    private String updateType = null;
    private String updateInterval = null;
    private String das = null;
    private String table = null;

    public EquipmentConfig() {
        super("Equipment");
    }

    /**
     * Returns null. The overload that takes a GeneralConfig writes the values into that config
     * instead.
     */
    public GeneralConfig parse(Node p_node) {
        return null;
    }

    public void parse(Node p_node, GeneralConfig p_generalConfig) {

        setGeneralConfig(p_generalConfig);

        p_generalConfig.setProperty("TYPE", reader.getAttribute(p_node, "type"));
        p_generalConfig.setProperty("TYPE_INFO", reader.getAttribute(p_node, "typeInfo"));
        setCustomConfig(XmlReader.getNodeText(p_node));
    }

    public String getType() {
        return type;
    }

    public String getTypeInfo() {
        return typeInfo;
    }

    public String getUpdateType() {
        return updateType;
    }

    public String getUpdateInterval() {
        return updateInterval;
    }

    public String getDas() {
        return das;
    }

    public String getTable() {
        return table;
    }

    /**
     * Binds the given config before reading, so each get below looks up keys in it. A key that is
     * absent leaves its field with whatever get returns for it.
     */
    public void initialize(GeneralConfig generalConfig) {
        setGeneralConfig(generalConfig);
        type = get("TYPE");
        typeInfo = get("TYPE_INFO");
        updateType = get("UPDATE_TYPE");
        updateInterval = get("UPDATE_INTERVAL");
        das = get("DAS");
        table = get("TABLE");
    }

    public String toString() {
        return "DAS : " + das + ", TABLE : " + table + ", TYPE : " + type + ", UPDATE_INTERVAL : " + updateInterval + ", UPDATE_TYPE : " + updateType
                + ", TYPE_INFO : " + typeInfo;
    }

}
