/*
 * Reads a scheduler's "option" child element and stores its attributes (start time, service id,
 * interval type and value, count, equipment and method) in the GeneralConfig. It then normalizes
 * the interval type, interval value and count in place. initialize performs that normalization and
 * can also run on a GeneralConfig filled elsewhere, while parse calls it last. Invalid entries are
 * replaced with "0".
 */
package PrireDex.PeakPerformance.Framework.Config;

import PrireDex.PeakPerformance.Utility.Xml.XmlReader;

import org.w3c.dom.Node;

public class SchedulerConfig extends AbstractConfigInfo {

	public SchedulerConfig(String p_name) {
		super(p_name);
	}

	public GeneralConfig parse(Node node) {
		return null;
	}

	/**
	 * Passes SEC, MIN, HOUR, DAY, WEEK and MONTH through unchanged (case-sensitive) and maps
	 * anything else to "0". A null argument throws NullPointerException from equals.
	 */
	private String transIntervalType(String p_intervalType) {
		String l_type;

		if (p_intervalType.equals("SEC")) {
			l_type = p_intervalType;
		} else if (p_intervalType.equals("MIN")) {
			l_type = p_intervalType;
		} else if (p_intervalType.equals("HOUR")) {
			l_type = p_intervalType;
		} else if (p_intervalType.equals("DAY")) {
			l_type = p_intervalType;
		} else if (p_intervalType.equals("WEEK")) {
			l_type = p_intervalType;
		} else if (p_intervalType.equals("MONTH")) {
			l_type = p_intervalType;
		} else {
			l_type = "0";
		}

		return l_type;
	}

	/**
	 * Checks the value against the already normalized type. For "0" and for SEC/MIN/HOUR/DAY it
	 * must be a positive integer, for WEEK an upper-case three-letter day and for MONTH a day
	 * number from 1 to 31. Anything else yields "0", so MONTH "32" becomes "0" and WEEK "mon"
	 * becomes "0".
	 */
	private String transIntervalValue(String p_intervalType,
			String p_intervalValue) {
		String l_value = "0";
		int l_number;

		if (p_intervalType.equals("0")) {
			try {
				l_number = Integer.parseInt(p_intervalValue);
				if (l_number > 0) {
					l_value = p_intervalValue;
				}
			} catch (Exception ex) {
			}
		} else if (p_intervalType.equals("WEEK")) {
			if (p_intervalValue.length() == 3) {
				if ("MON".equals(p_intervalValue)
						|| "TUE".equals(p_intervalValue)
						|| "WED".equals(p_intervalValue)
						|| "THU".equals(p_intervalValue)
						|| "FRI".equals(p_intervalValue)
						|| "SAT".equals(p_intervalValue)
						|| "SUN".equals(p_intervalValue)) {
					l_value = p_intervalValue;
				}
			}
		} else if (p_intervalType.equals("MONTH")) {
			try {
				l_number = Integer.parseInt(p_intervalValue);
				if (l_number > 0 && l_number < 32) {
					l_value = p_intervalValue;
				}
			} catch (Exception ex) {
			}
		} else {
			try {
				l_number = Integer.parseInt(p_intervalValue);
				if (l_number > 0) {
					l_value = p_intervalValue;
				}
			} catch (Exception ex) {
			}
		}

		return l_value;
	}

	/**
	 * Non-numeric or null input gives 0, -1 is kept, and any other negative gives 0. For example,
	 * "-5" gives "0", "-1" gives "-1", "abc" gives "0" and "3" gives "3".
	 */
	private String transCount(String p_count) {
		String l_result = null;
		int l_count;

		try {
			l_count = Integer.parseInt(p_count);
		} catch (Exception ex) {
			l_count = 0;
		}

		if (l_count < 0 && l_count != -1) {
			l_count = 0;
		}

		l_result = String.valueOf(l_count);
		return l_result;
	}

	public void initialize(GeneralConfig p_generalConfig) {
		this.setGeneralConfig(p_generalConfig);

		// The type must be normalized first, because transIntervalValue picks its rule from the
		// normalized type.
		String l_intervalType = transIntervalType(p_generalConfig
				.getProperty("INTERVAL_TYPE"));
		p_generalConfig.setProperty("INTERVAL_TYPE", l_intervalType);

		String l_intervalValue = transIntervalValue(l_intervalType,
				p_generalConfig.getProperty("INTERVAL_VALUE"));
		p_generalConfig.setProperty("INTERVAL_VALUE", l_intervalValue);

		String l_count = transCount(p_generalConfig.getProperty("COUNT"));
		p_generalConfig.setProperty("COUNT", l_count);
	}

	public void parse(Node p_node, GeneralConfig p_generalConfig) {
		// Attributes come from the "option" child of the given node, not from the node itself.
		Node l_node = XmlReader.selectNode(p_node, "option");

		this.setGeneralConfig(p_generalConfig);

		p_generalConfig.setProperty("START_TIME",
				reader.getAttribute(l_node, "startTime"));
		p_generalConfig.setProperty("SERVICE_ID",
				reader.getAttribute(l_node, "serviceID"));
		p_generalConfig.setProperty("INTERVAL_TYPE",
				reader.getAttribute(l_node, "intervalType"));
		p_generalConfig.setProperty("INTERVAL_VALUE",
				reader.getAttribute(l_node, "intervalValue"));
		p_generalConfig.setProperty("COUNT",
				reader.getAttribute(l_node, "count"));
		p_generalConfig.setProperty("EQP", reader.getAttribute(l_node, "eqp"));
		p_generalConfig.setProperty("METHOD",
				reader.getAttribute(l_node, "method"));

		// Runs after the raw attributes are stored and overwrites INTERVAL_TYPE, INTERVAL_VALUE
		// and COUNT with their normalized forms.
		this.initialize(p_generalConfig);
	}

}
