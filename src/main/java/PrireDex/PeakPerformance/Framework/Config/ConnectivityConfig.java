/*
 * Reads a connectivity section. The parse methods write the node's type, typeInfo, directory and
 * logger attributes into a GeneralConfig, then take the node's first element child, serialize it
 * as the custom config and pass it with the same store to
 * PeakPerformanceConfig.buildGeneralConfig. Getters read their key back from the store on each
 * call, and directory values are normalized to end with the platform file separator. The two parse
 * overloads differ only in how isUnit is set, and the application name is a plain field kept apart
 * from the store.
 */
package PrireDex.PeakPerformance.Framework.Config;

import PrireDex.PeakPerformance.Utility.Xml.XmlReader;

import java.io.File;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ConnectivityConfig extends AbstractConfigInfo {
    private String type = null;
    private String typeInfo = null;
    private String directory = null;
    private String logger = null;
    private String busType = null;
    
    /**
     * The two-argument parse resets this to false, and the three-argument parse sets it from its
     * flag.
     */
    private boolean isUnit = false;
    private String appName = null;

    public ConnectivityConfig( String p_name ) {
        super(p_name);
    }
    
    @Override
	public GeneralConfig parse(Node p_node) {
		return null;
	}

    public void parse(Node p_node, GeneralConfig p_generalConfig) {
    	this.isUnit = false;
    	
    	this.setGeneralConfig(p_generalConfig);
    	p_generalConfig.setProperty("TYPE", reader.getAttribute(p_node, "type"));
    	p_generalConfig.setProperty("TYPE_INFO", reader.getAttribute(p_node, "typeInfo"));
    	
    	String l_directory = reader.getAttribute(p_node, "directory");
        // A missing or empty directory attribute leaves DIRECTORY untouched in the store.
        // Otherwise "logs" becomes "logs/" on a system whose separator is "/", and "logs/" is kept
        // as is.
        if ( l_directory != null && !l_directory.equals( "" ) ) {
            if ( !l_directory.endsWith( File.separator ) ) {
            	l_directory += File.separator;
            }
            
            p_generalConfig.setProperty("DIRECTORY", l_directory);
        }
        
        p_generalConfig.setProperty("LOGGER", reader.getAttribute(p_node, "logger"));
        
        Node l_customNode = null;
        NodeList l_nodeList = p_node.getChildNodes();
        
        // The loop skips text and comment nodes, such as whitespace between tags, and stops at the
        // first element child.
        for ( int i = 0; i < l_nodeList.getLength(); i++ ) {
            l_customNode = l_nodeList.item( i );
            
            if ( l_customNode.getNodeType() == Node.ELEMENT_NODE ) {
                break;
            }
        }

        String l_custom = XmlReader.toString((Element)l_customNode);
        PeakPerformanceConfig.buildGeneralConfig(l_customNode, p_generalConfig);
        this.setCustomConfig(l_custom);
    }
    
    /**
     * Follows the same steps as the two-argument parse, with isUnit taken from p_isUnit instead of
     * being reset.
     */
    public void parse(Node p_node, GeneralConfig p_generalConfig, boolean p_isUnit) {
    	this.isUnit = p_isUnit;
    	
    	this.setGeneralConfig(p_generalConfig);
    	p_generalConfig.setProperty("TYPE", reader.getAttribute(p_node, "type"));
    	p_generalConfig.setProperty("TYPE_INFO", reader.getAttribute(p_node, "typeInfo"));
    	
    	String l_directory = reader.getAttribute(p_node, "directory");
        if ( l_directory != null && !l_directory.equals( "" ) ) {
            if ( !l_directory.endsWith( File.separator ) ) {
            	l_directory += File.separator;
            }
            
            p_generalConfig.setProperty("DIRECTORY", l_directory);
        }
        
        p_generalConfig.setProperty("LOGGER", reader.getAttribute(p_node, "logger"));
        
        Node l_customNode = null;
        NodeList l_nodeList = p_node.getChildNodes();
        
        for ( int i = 0; i < l_nodeList.getLength(); i++ ) {
            l_customNode = l_nodeList.item( i );
            
            if ( l_customNode.getNodeType() == Node.ELEMENT_NODE ) {
                break;
            }
        }

        String l_custom = XmlReader.toString((Element)l_customNode);
        PeakPerformanceConfig.buildGeneralConfig(l_customNode, p_generalConfig);
        this.setCustomConfig(l_custom);
    }    
    
    public String getType() {
        this.type = this.get("TYPE");
        return this.type;
    }

    /**
     * BUS_TYPE is not among the keys parse writes directly, so this returns null unless the store
     * got it from another source.
     */
    public String getBusType() {
        this.busType = this.get("BUS_TYPE");
        return this.busType;
    }
    
    public String getTypeInfo() {
    	this.typeInfo = this.get("TYPE_INFO");
        return this.typeInfo;
    }

    void setType( String p_type ) {
        this.type = p_type;
    }

    void setTypeInfo( String p_typeInfo ) {
    	this.typeInfo = p_typeInfo;
    }

    public String getDirectory() {
    	this.directory = this.get("DIRECTORY");
        return this.directory;
    }

    void setDirectory( String p_directory ) {
        // This path writes the field first and updates the store only when one is attached. Null
        // or empty input changes nothing, and a later getDirectory call replaces the field with
        // the store's value.
        if ( p_directory != null && !p_directory.equals( "" ) ) {
            if ( !p_directory.endsWith( File.separator ) ) {
            	this.directory = p_directory + File.separator;
            }else {
            	this.directory = p_directory;
            }
            
            GeneralConfig l_generalConfig = this.getGeneralConfig();
            
            if (l_generalConfig != null){
            	l_generalConfig.setProperty("DIRECTORY", this.directory);
            }
        }
    }

    public String getLogger() {
    	this.logger = this.get("LOGGER");
        return this.logger;
    }

    void setLogger( String p_logger ) {
        this.logger = p_logger;
    }
    
	@Override
	public void initialize(GeneralConfig p_generalConfig) {
		this.setGeneralConfig(p_generalConfig);
	}

	public boolean isUnit() {
		return this.isUnit;
	}
	
	public String getApplicationName() {
		return this.appName;
	}
	
	public void setApplicationName(String p_appName) {
		this.appName = p_appName;
	}
}
