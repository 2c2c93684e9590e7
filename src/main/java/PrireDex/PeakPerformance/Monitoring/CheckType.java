/*
 * Defines a fixed set of named constants for check periods, targets and value kinds. The private
 * constructor keeps these the only instances, so callers compare them with ==, and toString
 * returns the label each was built with.
 */
package PrireDex.PeakPerformance.Monitoring;

public class CheckType {
	public static final CheckType CURRENT = new CheckType("CURRENT");
	public static final CheckType LAST = new CheckType("LAST");
	public static final CheckType TOTAL = new CheckType("TOTAL");

	public static final CheckType EQUIPMETN = new CheckType("EQUIPMETN");
	public static final CheckType METHOD = new CheckType("METHDO");

	public static final CheckType STRING_VALUE = new CheckType("STRING_VALUE");
	public static final CheckType LONG_VALUE = new CheckType("LONG_VALUE");
	public static final CheckType DOUBLE_VALUE = new CheckType("DOUBLE_VALUE");

	private final String checkType;

	private CheckType(String p_type)
	{
		this.checkType = p_type;
	}

	public String toString()
	{
		return this.checkType;
	}
}
