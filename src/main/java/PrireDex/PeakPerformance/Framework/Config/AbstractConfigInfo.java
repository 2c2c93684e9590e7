/*
 * Serves as the base for named configuration sections. Each subclass fills a shared GeneralConfig
 * key-value store from an XML node and reads its settings back through getProperty or get, which
 * return null until a GeneralConfig has been attached.
 */
package PrireDex.PeakPerformance.Framework.Config;

import PrireDex.PeakPerformance.Utility.Xml.XmlReader;

import org.w3c.dom.Node;

public abstract class AbstractConfigInfo {
	protected final String name;
	private String customConfig = null;

	/**
	 * Each instance has its own XmlReader, which subclasses use to read node attributes.
	 */
	protected XmlReader reader = new XmlReader();
	
	private GeneralConfig generalConfig = null;
	
	public AbstractConfigInfo( String p_name ) {
        this.name = p_name;
	}
	
	protected void setGeneralConfig(GeneralConfig p_generalConfig){
		this.generalConfig = p_generalConfig;
	}
	
	public GeneralConfig getGeneralConfig() {
		return this.generalConfig;
	}
	
	protected String getProperty(String p_key){
		String l_result = null;
		if (this.generalConfig != null){
			l_result = this.generalConfig.getProperty(p_key);
		}
		
		return l_result;
	}
	
	public String getCustomConfig() {
        return this.customConfig;
    }
	
	public String getName() {
        return this.name;
    }

    /**
     * Surrounding whitespace is trimmed, and null is stored as null.
     */
    void setCustomConfig( String p_customConfig ) {
        if ( p_customConfig != null ) {
            p_customConfig = p_customConfig.trim();
        }

        this.customConfig = p_customConfig;
    }

    public String get(String p_key) {
    	return this.getProperty(p_key);
    }
    
	public abstract GeneralConfig parse(Node p_node);
	public abstract void initialize(GeneralConfig p_generalConfig);
}
