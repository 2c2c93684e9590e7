/*
 * Holds one named custom metric whose value is a double, a long or a string, chosen by valueType,
 * plus a running total and sample counts for the two numeric kinds. The numeric setters that take
 * an accumulate flag add each value to the total and count it. copy hands the current state to
 * another instance and zeroes this one. accumulateValue and addPerformance merge another
 * instance's totals into this one, and setTotalInfo either promotes totals into the current fields
 * or clears those fields. getPerformanceInfo renders the state as an XML-like Custom element.
 * copy, addPerformance, accumulateValue and setTotalInfo branch only on the three types, so they
 * do nothing while valueType is still null.
 */
package PrireDex.PeakPerformance.Monitoring;

import PrireDex.PeakPerformance.Utility.StringHandler;

public class CustomAttribute {

	private String key = null;
	/**
	 * When true, the numeric setters and constructors add each value to the total and count it as
	 * one sample.
	 */
	private boolean isAccumulate = false;
	
	private double doubleValue = 0;
	private double totalDoubleValue = 0;
	private long longValue = 0;
	private long totalLongValue = 0;
	private String stringValue = "";
	private String totalStringValue = "";
	
	/**
	 * Selects which value/total pair is live; stays null after the key-only constructor until
	 * setValueType is called.
	 */
	private CheckType valueType = null;
	
	/**
	 * count is the number of samples accumulated in the current period; totalCount is written only
	 * by addPerformance and setTotalInfo(true).
	 */
	private int count = 0;
	private int totalCount = 0;
	
	public CustomAttribute(String p_key, double p_doubleValue, boolean p_isAccumulate)
	{
		this.key = p_key;
		this.valueType = CheckType.DOUBLE_VALUE;
		this.doubleValue = p_doubleValue;
		this.isAccumulate = p_isAccumulate;
		// An accumulating constructor seeds the total with the first value and counts it, so new
		// CustomAttribute("k", 2.5, true) starts with total 2.5 and count 1.
		if(this.isAccumulate)
		{
			this.totalDoubleValue = this.doubleValue;
			this.count++;
		}
	}
	
	public CustomAttribute(String p_key, long p_longValue, boolean p_isAccumulate)
	{
		this.key = p_key;
		this.valueType = CheckType.LONG_VALUE;
		this.longValue = p_longValue;
		this.isAccumulate = p_isAccumulate;
		if(this.isAccumulate)
		{
			this.totalLongValue = this.longValue;
			this.count++;
		}
	}
	
	public CustomAttribute(String p_key, String p_stringValue, boolean p_isAccumulate)
	{
		this.key = p_key;
		this.valueType = CheckType.STRING_VALUE;
		this.stringValue = p_stringValue;
	}
	
	/**
	 * Leaves valueType null; copy gives such a target its type through setValueType.
	 */
	public CustomAttribute(String p_key)
	{
		this.key = p_key;
	}
	
	/**
	 * Moves this instance's value, total, count and flag into p_newAttribute, then zeroes them
	 * here so the next period starts empty. The target keeps its own key, and totalCount is not
	 * transferred. For strings, only the current string moves, and the source is reset to "".
	 */
	public void copy(CustomAttribute p_newAttribute)
	{
		if(this.valueType == CheckType.DOUBLE_VALUE)
		{
			p_newAttribute.setDoubleValue(this.doubleValue);
			p_newAttribute.setTotalDoubleValue(this.totalDoubleValue);
			p_newAttribute.setCount(this.count);
			p_newAttribute.setAccumulate(this.isAccumulate);
			p_newAttribute.setValueType(this.valueType);
			
			this.doubleValue = 0;
			this.totalDoubleValue = 0;
			this.count = 0;
			this.isAccumulate = false;
		}
		else if(this.valueType == CheckType.LONG_VALUE)
		{
			p_newAttribute.setLongValue(this.longValue);
			p_newAttribute.setTotalLongVluae(this.totalLongValue);
			p_newAttribute.setCount(this.count);
			p_newAttribute.setAccumulate(this.isAccumulate);
			p_newAttribute.setValueType(this.valueType);
			
			this.longValue = 0;
			this.totalLongValue = 0;
			this.count = 0;
			this.isAccumulate = false;
		}
		else if(this.valueType == CheckType.STRING_VALUE)
		{
			p_newAttribute.setStringValue(this.stringValue);
			p_newAttribute.setValueType(this.valueType);
			
			this.stringValue = "";
		}
	}
	
	/**
	 * Makes the current value this instance's total from before the merge, then adds the source's
	 * total. totalCount becomes this count plus the source's totalCount. Example: this has total 5
	 * and count 2, and the source has total 3 and totalCount 4. The result is value 5, total 8 and
	 * totalCount 6. The accumulate flag is taken from the source, and strings are left unchanged.
	 */
	public void addPerformance(CustomAttribute p_sourceAttribute)
	{
		if(this.valueType == CheckType.DOUBLE_VALUE)
		{
			this.doubleValue = this.totalDoubleValue;
			this.totalDoubleValue += p_sourceAttribute.getTotalDoubleValue();
			this.totalCount = this.count + p_sourceAttribute.getTotalCount();
			this.isAccumulate = p_sourceAttribute.isAccumulate();
		}
		else if(this.valueType == CheckType.LONG_VALUE)
		{
			this.longValue = this.totalLongValue;
			this.totalLongValue += p_sourceAttribute.getTotalLongVluae();
			this.totalCount = this.count + p_sourceAttribute.getTotalCount();
			this.isAccumulate = p_sourceAttribute.isAccumulate();
		}
		else if(this.valueType == CheckType.STRING_VALUE)
		{
			
		}
	}
	
	/**
	 * Takes the source's current value as the latest, then adds its total and count. Example: this
	 * has total 4 and count 2, and the source has value 1.5, total 3 and count 1. The result is
	 * value 1.5, total 7 and count 3. Returns this, so calls can be chained.
	 */
	protected CustomAttribute accumulateValue(CustomAttribute p_targetAttr)
	{
		if(this.valueType == CheckType.DOUBLE_VALUE)
		{
			this.doubleValue = p_targetAttr.getDoubleValue();
			this.totalDoubleValue += p_targetAttr.getTotalDoubleValue();
			this.count += p_targetAttr.getCount();
			this.isAccumulate = p_targetAttr.isAccumulate();
		}
		else if(this.valueType == CheckType.LONG_VALUE)
		{
			this.longValue = p_targetAttr.getLongValue();
			this.totalLongValue += p_targetAttr.getTotalLongVluae();
			this.count += p_targetAttr.getCount();
			this.isAccumulate = p_targetAttr.isAccumulate();
		}
		else if(this.valueType == CheckType.STRING_VALUE)
		{
			this.stringValue = p_targetAttr.getStringValue();
		}
		return this;
	}
	
	public String getPerformanceInfo()
	{
		StringBuffer l_result = new StringBuffer();
		// valueType.toString() throws NullPointerException if the type was never set, so a
		// key-only instance must be typed before it is rendered.
		l_result.append(StringHandler.format("		<Custom name=\"{0}\" type=\"{1}\">\r\n",     this.key, this.valueType.toString()));
		
		// Each item line is tagged value or count and named current or total.
		String l_format = "			<item type=\"{0}\" name=\"{1}\" value=\"{2}\"/>\r\n";
		if(valueType == CheckType.DOUBLE_VALUE)
		{
			l_result.append(StringHandler.format(l_format, "value", "current", String.valueOf(this.doubleValue)));
			l_result.append(StringHandler.format(l_format, "value", "total", String.valueOf(this.totalDoubleValue)));
			l_result.append(StringHandler.format(l_format, "count", "current", String.valueOf(this.count)));
			l_result.append(StringHandler.format(l_format, "count", "total", String.valueOf(this.totalCount)));
		}
		else if(valueType == CheckType.LONG_VALUE)
		{
			l_result.append(StringHandler.format(l_format, "value", "current", String.valueOf(this.longValue)));
			l_result.append(StringHandler.format(l_format, "value", "total", String.valueOf(this.totalLongValue)));
			l_result.append(StringHandler.format(l_format, "count", "current", String.valueOf(this.count)));
			l_result.append(StringHandler.format(l_format, "count", "total", String.valueOf(this.totalCount)));
		}
		else if(valueType == CheckType.STRING_VALUE)
		{
			// Strings emit only their current value, with no total or count lines.
			l_result.append(StringHandler.format(l_format, "value", "current", this.stringValue));
		}
		l_result.append("		</Custom>\r\n");
		return l_result.toString();
	}
	
	
	/**
	 * Always replaces the current value and overwrites the stored flag. Only when the flag is true
	 * does it add to the total and count. Example: total 2 and count 1, then (3.0, true), gives
	 * total 5 and count 2.
	 */
	public void setDoubleValue(double p_doubleValue, boolean p_isAccumulate)
	{
		this.doubleValue = p_doubleValue;
		this.isAccumulate = p_isAccumulate;
		if(this.isAccumulate)
		{
			this.totalDoubleValue += this.doubleValue;
			this.count++;
		}
	}
	
	/**
	 * Unlike the flagged overload, this leaves the total and count untouched.
	 */
	public void setDoubleValue(double p_doubleValue)
	{
		this.doubleValue = p_doubleValue;
	}
	
	/**
	 * Same rule as the double version. The long total wraps silently on overflow, as Java long
	 * addition does.
	 */
	public void setLongValue(long p_longValue, boolean p_isAccumulate)
	{
		this.longValue = p_longValue;
		this.isAccumulate = p_isAccumulate;
		if(this.isAccumulate)
		{
			this.totalLongValue += this.longValue;
			this.count++;
		}
	}
	
	public void setLongValue(long p_longValue)
	{
		this.longValue = p_longValue;
	}
	
	public void setStringValue(String stringValue, boolean p_isAccumulate)
	{
		this.stringValue = stringValue;
	}
	
	/**
	 * With true, the current fields take the accumulated totals and totalCount takes count. With
	 * false, the current value and count are cleared while the totals are kept.
	 */
	protected void setTotalInfo(boolean p_isInit)
	{
		if(p_isInit)
		{
			if(this.valueType == CheckType.DOUBLE_VALUE)
			{
				this.doubleValue = this.totalDoubleValue;
				this.totalCount = this.count;
			}
			else if(this.valueType == CheckType.LONG_VALUE)
			{
				this.longValue = this.totalLongValue;
				this.totalCount = this.count;
			}
			else if(this.valueType == CheckType.STRING_VALUE)
			{
				this.stringValue = this.totalStringValue;
				this.totalCount = this.count;
			}
		}
		else
		{
			if(this.valueType == CheckType.DOUBLE_VALUE)
			{
				this.doubleValue = 0;
				this.count = 0;
			}
			else if(this.valueType == CheckType.LONG_VALUE)
			{
				this.longValue = 0;
				this.count = 0;
			}
			else if(this.valueType == CheckType.STRING_VALUE)
			{
				this.stringValue = "";
				this.count = 0;
			}
		}
		
	}
	
	public void setStringValue(String p_stringValue)
	{
		this.stringValue = p_stringValue;
	}
	
	/**
	 * Raw setter used by copy to transfer a total as it stands.
	 */
	public void setTotalDoubleValue(double p_totalDoubleValue)
	{
		this.totalDoubleValue = p_totalDoubleValue;
	}
	
	public void setTotalLongVluae(long p_totalLongVluae)
	{
		this.totalLongValue = p_totalLongVluae;
	}

	public void setTotalStringValue(String p_totalStringValue)
	{
		this.totalStringValue = p_totalStringValue;
	}
	
	public void setCount(int p_count)
	{
		this.count = p_count;
	}

	public boolean isAccumulate()
	{
		return this.isAccumulate;
	}
	
	public void setAccumulate(boolean p_isAccumulate)
	{
		this.isAccumulate = p_isAccumulate;
	}
	
	public void setKey(String p_key)
	{
		this.key = p_key;
	}
	
	public void setValueType(CheckType p_valueType)
	{
		this.valueType = p_valueType;
	}
	
	public String getKey()
	{
		return this.key;
	}
	
	public CheckType getValueType()
	{
		return this.valueType;
	}
	
	public String getStringValue()
	{
		return this.stringValue;
	}
	
	public long getLongValue()
	{
		return this.longValue;
	}
	
	public double getDoubleValue()
	{
		return this.doubleValue;
	}
	
	public int getCount()
	{
		return this.count;
	}
	
	public int getTotalCount()
	{
		return this.totalCount;
	}
	
	public double getTotalDoubleValue()
	{
		return this.totalDoubleValue;
	}
	
	public long getTotalLongVluae()
	{
		return this.totalLongValue;
	}
	
	public String getTotalStringValue()
	{
		return this.totalStringValue;
	}
}
