/*
 * A tree of named config nodes, each holding string properties and child nodes. A dotted key is a
 * path: each segment before the last selects a child, and the last selects a property or a child.
 * setProperty creates any missing intermediate children, while the getters return null as soon as
 * a segment is missing. Universal lookups start from the root, found by following parent links;
 * CURRENT lookups start from this node.
 */
package PrireDex.PeakPerformance.Framework.Config;

import java.util.Collection;
import java.util.HashMap;

/**
 * Hierarchical configuration node; dotted keys address nested child configs.
 */
public class GeneralConfig {
	final private String name;

	private HashMap<String, String> properties = new HashMap<String, String>();
	private HashMap<String, GeneralConfig> children = new HashMap<String, GeneralConfig>();

	final private GeneralConfig parent;

	public enum SEARCH_BASE {
		UNIVERSAL, CURRENT
	}

	public GeneralConfig(String p_name, GeneralConfig p_parent) {
		this.name = p_name;
		this.parent = p_parent;
	}

	public String getName() {
		return name;
	}

	public GeneralConfig getParentConfig() {
		return this.parent;
	}

	public Collection<String> getPropertyKeyList() {
		return properties.keySet();
	}

	public Collection<String> getChildrenKeyList() {
		return children.keySet();
	}

	public String getProperty(String p_key) {
		String l_result = null;

		// A key without a dot is read locally. "NAME" falls back to the node's own name when no
		// property of that name is stored.
		if (p_key.indexOf(".") == -1) {
			l_result = this.properties.get(p_key);

			if (l_result == null && p_key.equals("NAME")) {
				l_result = this.name;
			}

		} else {
			// For example, "A.B.KEY" moves to child A, then to its child B, and reads KEY there.
			l_result = getUniversalProperty(p_key, SEARCH_BASE.CURRENT);
		}

		return l_result;
	}

	public void setProperty(String p_key, String p_value) {
		if (p_key.indexOf(".") == -1) {
			properties.put(p_key, p_value);
		} else {
			String l_key = null;
			String l_childKey = null;
			// Splits at the first dot only and recurses. "A.B.C" creates or reuses child "A" and
			// passes "B.C" down to it.
			int l_index = p_key.indexOf(".");
			l_key = p_key.substring(0, l_index);
			l_childKey = p_key.substring(l_index + 1);

			GeneralConfig l_generalConfig = children.get(l_key);

			if (l_generalConfig == null) {
				l_generalConfig = new GeneralConfig(l_key, this);
				children.put(l_key, l_generalConfig);
			}

			l_generalConfig.setProperty(l_childKey, p_value);
		}
	}

	public GeneralConfig getConfig(String p_key) {
		GeneralConfig l_result = null;

		if (p_key.indexOf(".") == -1) {
			l_result = this.children.get(p_key);
		} else {
			l_result = getUniversalConfig(p_key, SEARCH_BASE.CURRENT);
		}

		return l_result;
	}

	public void setConfig(String p_key, GeneralConfig p_child) {
		// Accepts only a child whose parent reference is this exact node; any other child is
		// ignored without an error.
		if (p_child.getParentConfig() == this) {
			this.children.put(p_key, p_child);
		}
	}

	public void removeConfig(String key){
		this.children.remove(key);
	}
	
	public String getUniversalProperty(String p_key, SEARCH_BASE p_searchBase) {
		String l_result = null;
		GeneralConfig l_targetConfig = null;
		if (p_searchBase.equals(SEARCH_BASE.UNIVERSAL)) {
			l_targetConfig = this.getRootConfig();
		} else {
			l_targetConfig = this;
		}

		String[] l_depth = p_key.split("[.]");

		for (int i = 0; i < l_depth.length - 1; i++) {
			String l_key = l_depth[i];

			l_targetConfig = l_targetConfig.getConfig(l_key);

			// A missing intermediate node ends the walk, and the method returns null.
			if (l_targetConfig == null) {
				break;
			}

		}

		if (l_targetConfig != null) {
			l_result = l_targetConfig.getProperty(l_depth[l_depth.length - 1]);
		}

		return l_result;
	}

	public GeneralConfig getUniversalConfig(String p_key,
			SEARCH_BASE p_searchBase) {
		GeneralConfig l_result = null;
		GeneralConfig l_targetConfig = null;
		if (p_searchBase.equals(SEARCH_BASE.UNIVERSAL)) {
			l_targetConfig = this.getRootConfig();
		} else {
			l_targetConfig = this;
		}

		String[] l_depth = p_key.split("[.]");

		for (int i = 0; i < l_depth.length - 1; i++) {
			String l_key = l_depth[i];

			l_targetConfig = l_targetConfig.getConfig(l_key);

			if (l_targetConfig == null) {
				break;
			}

		}

		if (l_targetConfig != null) {
			l_result = l_targetConfig.getConfig(l_depth[l_depth.length - 1]);
		}

		return l_result;
	}

	/**
	 * Follows parent links upward until it reaches a node with no parent.
	 */
	private GeneralConfig getRootConfig() {
		if (this.parent == null) {
			return this;
		}

		return this.parent.getRootConfig();

	}

	public void setChildConfig(String p_key, GeneralConfig p_child) {
		// Compares the parent by name rather than identity, unlike setConfig, so a child whose
		// parent is a different node with the same name is still added.
		if (p_child.getParentConfig().getName().equals(this.name)) {
			this.children.put(p_key, p_child);
		}
	}

}
