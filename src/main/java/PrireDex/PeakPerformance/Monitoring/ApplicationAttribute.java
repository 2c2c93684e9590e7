/*
 * Accumulates, for one method, how many messages were handled and the summed processing time in
 * the current interval, plus the largest single time seen. copy hands these current figures to a
 * new instance and zeroes them here, so each snapshot covers its own interval. Averages are not
 * kept live: setTotalInfo(true) or addInfo must run to derive them, and addInfo also folds another
 * instance's running totals into this one. getMethodInfo renders the current maximum, average and
 * count as an XML-like item.
 */
package PrireDex.PeakPerformance.Monitoring;

import java.text.MessageFormat;

public class ApplicationAttribute implements Cloneable
{
	private String methodName = null;
	private long processTime;
	private long processTimeAve;
	private long totalProcessTime;
	private long totalProcessTimeAve;
	private int messageCount;
	private int totalMessageCount;
	private long processTimeMax;
	
	public ApplicationAttribute(String p_method)
	{
		methodName = p_method;
		messageCount = 0;
		processTime = 0;
		processTimeMax = 0;
	}
	
	public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			return null;
		}
	}
	
	/**
	 * The snapshot gets the count and summed time, but its maximum stays 0; this instance's count,
	 * time and maximum are all reset. Example: count 3 and time 90 yield a snapshot holding 3 and
	 * 90, while this instance becomes 0, 0, 0.
	 */
	public ApplicationAttribute copy()
	{
		ApplicationAttribute l_result = new ApplicationAttribute(this.methodName);
		l_result.setMessageCount(this.messageCount);
		l_result.copyProcessTime(this.processTime);
		
		this.messageCount = 0;
		this.processTime = 0;
		processTimeMax = 0;
		return l_result;
	}
	
	/**
	 * Totals are this instance's current figures plus the other's totals, not the other's current
	 * ones. Averages use integer division and are 0 when either operand is 0. Example: current 2
	 * messages and time 40, plus other totals 8 and 160, give totals 10 and 200, a total average
	 * of 20 and a current average of 20.
	 */
	public void addInfo(ApplicationAttribute p_Attribute)
	{
		totalMessageCount = this.messageCount + p_Attribute.getTotalMessageCount();
		totalProcessTime = this.processTime + p_Attribute.getTotalProcessTime(); 
		
		if(totalProcessTime != 0 && totalMessageCount != 0)
		{
			totalProcessTimeAve = totalProcessTime / totalMessageCount;
		}
		else
		{
			totalProcessTimeAve = 0;
		}
		
		if(processTime != 0 && messageCount != 0)
		{
			processTimeAve = processTime / messageCount;
		}
		else
		{
			processTimeAve = 0;
		}
	}

	public String getMethodInfo(boolean p_isOnlyMethodInfo)
	{
		String l_value = null;
		
		if(p_isOnlyMethodInfo)
		{
			l_value = MessageFormat.format("<item type=\"Method\" nm=\"{0}\" vl=\"PTCurMax={1};PTCurAve={2};CurMsgCnt={3}\" />", methodName, String.valueOf(processTimeMax), String.valueOf(processTimeAve), String.valueOf(messageCount));
		}
		else
		{
			l_value = MessageFormat.format("<item type=\"Method\" nm=\"{0}\" vl=\"PTCurMax={1};PTCurAve={2};CurMsgCnt={3}\" />", methodName, String.valueOf(processTimeMax), String.valueOf(processTimeAve), String.valueOf(messageCount));
		}
		return l_value;
	}
	
	void setMessageCount(int p_messageCount)
	{
		messageCount = p_messageCount;
	}
	
	/**
	 * Each call counts one message and adds its time to the interval sum.
	 */
	public void setData(long p_processTime)
	{
		messageCount++;
		processTime += p_processTime;
	}
	
	void setProcessTime(long p_processTime)
	{
		processTime = p_processTime;
	}
	
	/**
	 * Adds rather than assigns; copy relies on the fresh instance starting at 0.
	 */
	public void copyProcessTime(long p_processTime)
	{
		processTime += p_processTime;
	}

	public int getMessageCount()
	{
		return messageCount;
	}
	
	public long getProcessTime()
	{
		return processTime;
	}
	
	/**
	 * With true, totals restart from the current figures and both averages are recomputed. With
	 * false, the current count, average and maximum are cleared, while processTime and the totals
	 * are left as they are.
	 */
	public void setTotalInfo(boolean p_isInit)
	{
		if(p_isInit)
		{
			totalMessageCount = messageCount;
			totalProcessTime = processTime;
			
			if(totalMessageCount != 0)
			{
				totalProcessTimeAve = totalProcessTime / totalMessageCount;
			}
			else
			{
				totalProcessTimeAve = 0;
			}
			
			if(messageCount != 0)
			{
				processTimeAve = processTime / messageCount;
			}
			else
			{
				processTimeAve = 0;
				processTimeMax = 0;
			}
		}
		else
		{
			processTimeAve = 0;
			messageCount = 0;
			processTimeMax = 0;
		}
		
		
	}
	
	public long getProcessTimeAve()
	{
		return processTimeAve;
	}
	
	public long getProcessTimeMax()
	{
		return processTimeMax;
	}

	public long getTotalProcessTimeAve()
	{
		return totalProcessTimeAve;
	}
	
	public long getTotalProcessTime()
	{
		return totalProcessTime;
	}

	
	public int getTotalMessageCount()
	{
		return totalMessageCount;
	}

	/**
	 * Keeps the larger value, so repeated calls leave the interval maximum.
	 */
	public void setProcessTimeMax(long p_processTimeMax)
	{
		if(p_processTimeMax > processTimeMax)
			processTimeMax = p_processTimeMax; 
	}
}
