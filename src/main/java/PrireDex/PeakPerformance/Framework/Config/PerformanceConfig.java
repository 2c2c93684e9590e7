/*
 * Holds performance settings (an on/off mode, a logger name and an interval) taken from the
 * attributes of an XML node and kept in a GeneralConfig under the keys MODE, LOGGER and INTERVAL.
 * parse copies the raw attributes into the shared config and then caches the parsed mode and
 * interval in fields. The getters read their key through get on every call and refresh the cached
 * field.
 */
package PrireDex.PeakPerformance.Framework.Config;

import org.w3c.dom.Node;

public class PerformanceConfig extends AbstractConfigInfo {

	private boolean performanceMode = false;

	private String loggerName = "";

	/**
	 * Default of 5000, kept whenever INTERVAL is missing, blank or not a valid long.
	 */
	private long interval = 5000l;

	public PerformanceConfig() {
		super("PERFORMANCE");
	}

	public PerformanceConfig(String p_name) {
		super(p_name);
	}

	public GeneralConfig parse(Node node) {
		return null;
	}

	public void parse(Node p_node, GeneralConfig p_generalConfig) {

		if(p_node != null) {
			this.setGeneralConfig(p_generalConfig);
			p_generalConfig.setProperty("MODE",
					reader.getAttribute(p_node, "mode"));
			p_generalConfig.setProperty("LOGGER",
					reader.getAttribute(p_node, "logger"));
			p_generalConfig.setProperty("INTERVAL",
					reader.getAttribute(p_node, "interval"));

			// Mode and interval are read back through get, so they are parsed only after the three
			// properties above are stored.
			this.setPerformanceMode(this.get("MODE"));
			this.setInterval(this.get("INTERVAL"));
		} else {
			// With no node, mode is forced off, while interval and logger keep their current
			// values.
			performanceMode = false;
		}

	}

	private void setInterval(String p_interval) {
		if (p_interval != null && !p_interval.trim().equals("")) {
			p_interval = p_interval.trim();
			try {
				this.interval = Long.parseLong(p_interval);
			} catch (Exception ex) {
			}
		}
	}

	private void setPerformanceMode(String p_mode) {
		// Only the exact, case-sensitive "ON" turns the mode on; "on" or any other value leaves
		// the field as it was.
		if (p_mode != null && p_mode.equals("ON")) {
			performanceMode = true;
		}

	}

	public String getLoggerName() {
		this.loggerName = this.get("LOGGER");
		return loggerName;
	}

	public boolean isPerformanceMode() {
		String l_mode = this.get("MODE");
		// Like setPerformanceMode, this only ever sets true, so once the mode is on it stays on
		// even if MODE changes later.
		if (l_mode != null && l_mode.equals("ON")) {
			performanceMode = true;
		}
		return performanceMode;
	}

	public long getInterval() {
		String l_interval = this.get("INTERVAL");
		if (l_interval != null && !l_interval.trim().equals("")) {
			l_interval = l_interval.trim();
			// For example, " 2000 " trims to 2000, while "2s" fails to parse and the last stored
			// value (5000 by default) is returned.
			try {
				this.interval = Long.parseLong(l_interval);
			} catch (Exception ex) {
			}
		}
		return interval;
	}

	public void initialize(GeneralConfig p_generalConfig) {
		this.setGeneralConfig(p_generalConfig);
	}

}
