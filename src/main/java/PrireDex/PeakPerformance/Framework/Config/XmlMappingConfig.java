/*
 * Reads the mode and file attributes of a mapping element into the GeneralConfig as MODE and FILE,
 * and treats the mode as on only for the exact string "ON".
 */
package PrireDex.PeakPerformance.Framework.Config;

import org.w3c.dom.Node;

public class XmlMappingConfig extends AbstractConfigInfo {

	private boolean mode = false;

	private String fileName = "";

	public XmlMappingConfig() {
		super("");
	}

	public void parse(Node p_node, GeneralConfig p_generalConfig) {
		this.setGeneralConfig(p_generalConfig);
		p_generalConfig.setProperty("MODE", reader.getAttribute(p_node, "mode"));
		p_generalConfig.setProperty("FILE", reader.getAttribute(p_node, "file"));
		// Unlike isMode, setMode also resets the field to false for any value other than "ON".
		this.setMode(this.get("MODE"));
	}

	public GeneralConfig parse(Node node) {
		return null;
	}

	private void setMode(String p_mode) {
		if (p_mode != null && p_mode.equals("ON")) {
			mode = true;
		} else {
			mode = false;
		}
	}

	public String getFileName() {
		this.fileName = this.get("FILE");
		return fileName;
	}

	public boolean isMode() {
		// This only ever sets true, so once the mode is on it stays on even if MODE later changes.
		String l_mode = this.get("MODE");
		if (l_mode != null && l_mode.equals("ON")) {
			mode = true;
		}
		return mode;
	}

	public void initialize(GeneralConfig p_generalConfig) {
		this.setGeneralConfig(p_generalConfig);
	}

}
