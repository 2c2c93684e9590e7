/*
 * Counts messages and sums their sizes for one connection during the current interval. copy passes
 * the count, size and queue size to a new instance and zeroes this one's count and size, so each
 * snapshot covers its own interval. Averages are derived only when setTotalInfo or
 * addPerformanceInfo runs. getPerformanceInfo prints whatever average was last derived, together
 * with the current queue size and count.
 */
package PrireDex.PeakPerformance.Monitoring;

import java.text.MessageFormat;

public class ConnectivityPerformance extends AbstractPerformance
{
	private String connectivityName;
	private String queueSize;
	private int messageCount;
	private int average;
	private int totalAverage;
	private int totalMessageCount;
	private int messageSize;
	private int totalMessageSize;
	
	public ConnectivityPerformance(String p_conName)
	{
		connectivityName = p_conName;
		messageCount = 0;
		messageSize = 0;
		totalMessageCount = 0;
		totalMessageSize = 0;
	}
	
	public void setPerformanceData(int p_messageSize)
	{
		messageSize += p_messageSize;
		messageCount += 1;
	}
	
	public AbstractPerformance copy()
	{
		ConnectivityPerformance l_result = null;
		l_result = new ConnectivityPerformance(this.connectivityName);
		l_result.setMessageSize(this.messageSize);
		l_result.setMessageCount(this.messageCount);
		l_result.setQueueSize(this.queueSize);
		
		this.messageSize = 0;
		this.messageCount = 0;
		return l_result;
	}
	
	/**
	 * Totals are this instance's current figures plus the source's totals; averages use integer
	 * division and are 0 when the summed size is 0. Example: 4 messages totalling 1000 here, plus
	 * source totals 6 and 2000, give totals 10 and 3000, an average of 250 and a total average of
	 * 300.
	 */
	public void addPerformanceInfo(ConnectivityPerformance p_sourcePerformance)
	{
		totalMessageCount = this.messageCount + p_sourcePerformance.getTotalMessageCount();
		totalMessageSize = this.messageSize + p_sourcePerformance.getTotalMessageSize(); 
		
		if(messageSize != 0)
		{
			average = messageSize / messageCount;
		}
		else
		{
			average = 0;
		}
		
		if(totalMessageSize != 0)
		{
			totalAverage = totalMessageSize / totalMessageCount;
		}
		else
		{
			totalAverage = 0;
		}
	}
	
	@Override
	public String getPerformanceInfo()
	{
		StringBuffer l_sb = new StringBuffer();
		String l_value = MessageFormat.format("<Con nm=\"{0}\" vl=\"CurQSize=[{1}];CurMsgCnt={2};CurAve={3}\" />", connectivityName, queueSize, String.valueOf(messageCount), String.valueOf(average));
		l_sb.append("\t\t" + l_value + "\r\n");
		return l_sb.toString();
	}

	private void setMessageCount(int p_messageCount)
	{
		this.messageCount = p_messageCount;
	}
	
	private void setMessageSize(int p_messageSize)
	{
		this.messageSize = p_messageSize;
	}
	
	public void setQueueSize(String p_queueSize)
	{
		queueSize = p_queueSize;
	}
	
	/**
	 * Restarts totals from the current figures, so the totals then equal the current count and
	 * size.
	 */
	public void setTotalInfo()
	{
		totalMessageCount = messageCount;
		totalMessageSize = messageSize;
		
		if(messageSize != 0)
		{
			average = messageSize / messageCount;
		}
		else
		{
			average = 0;
		}
		
		if(totalMessageSize != 0)
		{
			totalAverage = totalMessageSize / totalMessageCount;
		}
		else
		{
			totalAverage = 0;
		}
	}
	
	private int getTotalMessageSize()
	{
		return totalMessageSize;
	}
	
	private int getTotalMessageCount()
	{
		return totalMessageCount;
	}
}
