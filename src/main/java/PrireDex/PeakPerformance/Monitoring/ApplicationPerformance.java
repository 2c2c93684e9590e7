/*
 * Gathers performance figures for one application. setData turns each start and end timestamp pair
 * into an elapsed time and files it under an EquipmentAttribute keyed by equipment and an
 * ApplicationAttribute keyed by method, creating either on first use. copy builds a detached
 * instance from copied equipment entries and cloned method entries, and addPerformanceInfo merges
 * another instance's maps into this one. setTotalInfo pushes total and average computation down to
 * every attribute before getPerformanceInfo renders them. Queue, thread and pool figures arrive as
 * raw strings and are parsed only when getCacheInfo, getThreadStatus or getQueueInfo append
 * XML-like items to a caller's StringBuilder.
 */
package PrireDex.PeakPerformance.Monitoring;

import PrireDex.PeakPerformance.Framework.Config.PeakPerformanceConfig;
import PrireDex.PeakPerformance.Utility.StringHandler;

import java.util.HashMap;
import java.util.Map;

public class ApplicationPerformance extends AbstractPerformance
{
	private String applicationName = null;
	private String threadName = null;
	/**
	 * Per-equipment attributes are keyed by equipment name and per-method attributes by method
	 * name; setData fills both on first use.
	 */
	private HashMap<String, EquipmentAttribute> equipmentInfos;
	private HashMap<String, ApplicationAttribute> methodInfos;
	/* threadName -> "equipment=method" */
	private Map<String, String> eqpThreadMethodInfos;
	
	/**
	 * Set from the timestamps of the latest setData call or by setStartTime and setEndTime; -1
	 * until then.
	 */
	private long startTime = -1;
	private long endTime = -1;
	
	/**
	 * Raw strings supplied from outside and parsed only when rendered; an empty value makes the
	 * matching render method write nothing.
	 */
	private String queueSize = "";
	private String threadCount = "";
	private String threadStatus = "";
	private String poolSize = "";
	
	public ApplicationPerformance(String p_appName)
	{
		this.applicationName = p_appName;
		this.equipmentInfos = new HashMap<String, EquipmentAttribute>();
		this.methodInfos = new HashMap<String, ApplicationAttribute>();
		this.eqpThreadMethodInfos = new HashMap<String, String>();
	}
	
	/**
	 * Equipment entries go through EquipmentAttribute.copy, while method entries are cloned field
	 * by field, so this instance's method counters are not reset here. The result keeps only the
	 * application and thread names: its thread-to-method map starts empty, and its queue, thread
	 * and pool strings start empty.
	 */
	public AbstractPerformance copy()
	{
		ApplicationPerformance l_result = null;
		l_result = new ApplicationPerformance(applicationName);
		l_result.setThreadName(threadName);
		
		HashMap<String, EquipmentAttribute> l_equipmentInfos = new HashMap<String, EquipmentAttribute>();
		HashMap<String, ApplicationAttribute> l_methodInfos = new HashMap<String, ApplicationAttribute>();
		String[] l_equipments = new String[this.equipmentInfos.keySet().size()];
		String[] l_methods = new String[this.methodInfos.keySet().size()];
		l_equipments = (String[])this.equipmentInfos.keySet().toArray(l_equipments);
		l_methods = (String[])this.methodInfos.keySet().toArray(l_methods);
		
		EquipmentAttribute l_equipmentAttr = null;
		EquipmentAttribute l_newEquipmentAttr = null;
		
		for (int i = 0; i < l_equipments.length; i++)
		{
			l_equipmentAttr = this.equipmentInfos.get(l_equipments[i]);
			l_newEquipmentAttr = l_equipmentAttr.copy();
			l_equipmentInfos.put(l_equipments[i], l_newEquipmentAttr);
		}
		l_result.setEquipmentInfos(l_equipmentInfos);

		ApplicationAttribute l_methodAttr = null;
		ApplicationAttribute l_newMethodAttr = null;
		for (int i = 0; i < l_methods.length; i++)
		{
			l_methodAttr = this.methodInfos.get(l_methods[i]);
			l_newMethodAttr = (ApplicationAttribute)l_methodAttr.clone();
			l_methodInfos.put(l_methods[i], l_newMethodAttr);
		}
		l_result.setMethodInfos(l_methodInfos);
		
		return l_result;
	}
	
	/**
	 * Entries whose key is new here are inserted as the other instance's own objects, not copies,
	 * so the two instances then share them. Entries already present call addInfo on this side with
	 * the other's entry. Thread-to-method entries from the other instance overwrite any here with
	 * the same thread name.
	 */
	public void addPerformanceInfo(ApplicationPerformance p_performance)
	{
		HashMap<String, EquipmentAttribute> l_equipmentInfos = p_performance.getEquipmentInfos();
		HashMap<String, ApplicationAttribute> l_methodInfos = p_performance.getMethodInfos();
		Map<String, String>  eqpThreadMethodInfos = p_performance.getEqpThreadMethodInfos();
		
		String[] l_equipments = new String[l_equipmentInfos.keySet().size()];
		String[] l_methods = new String[l_methodInfos.keySet().size()];
		String[] eqpThreadMethod = new String[eqpThreadMethodInfos.keySet().size()];
		
		l_equipments = l_equipmentInfos.keySet().toArray(l_equipments);
		l_methods = l_methodInfos.keySet().toArray(l_methods);		
		eqpThreadMethod = eqpThreadMethodInfos.keySet().toArray(eqpThreadMethod);
		
		String l_equipmentName = null;
		EquipmentAttribute l_equipmentAttr = null;
		EquipmentAttribute l_newEquipmentAttr = null;
		
		for (int i = 0; i < l_equipments.length; i++)
		{
			l_equipmentName = l_equipments[i];
			l_equipmentAttr = l_equipmentInfos.get(l_equipmentName);
			l_newEquipmentAttr = equipmentInfos.get(l_equipmentName);
			if(l_newEquipmentAttr == null)
			{
				equipmentInfos.put(l_equipmentName, l_equipmentAttr);
			}
			else
			{
				l_newEquipmentAttr.addInfo(l_equipmentAttr);
			}
		}

		String l_methodName = null;
		ApplicationAttribute l_methodAttr = null;
		ApplicationAttribute l_newMethodAttr= null;
		
		for (int i = 0; i < l_methods.length; i++)
		{
			l_methodName = l_methods[i];
			l_methodAttr = l_methodInfos.get(l_methodName);
			l_newMethodAttr = methodInfos.get(l_methodName);
			if(l_newMethodAttr == null)
			{
				methodInfos.put(l_methodName, l_methodAttr);
			}
			else
			{
				l_newMethodAttr.addInfo(l_methodAttr);
			}
		}
		
		for (int i = 0; i < eqpThreadMethod.length; i++)
		{
			this.eqpThreadMethodInfos.put(eqpThreadMethod[i], eqpThreadMethodInfos.get(eqpThreadMethod[i]));
		}
	}
	
	/**
	 * Returns -1 when the type is neither EQUIPMETN nor METHOD, or when the key has no entry.
	 * Types are compared by identity, which works because CheckType has only its fixed constants.
	 */
	public long getMessageCount(CheckType p_timeType, String p_key)
	{
		long l_result = -1;
		EquipmentAttribute l_eqpAttr = null;
		ApplicationAttribute l_methodAttr = null;
		if(p_timeType == CheckType.EQUIPMETN)
		{
			l_eqpAttr = equipmentInfos.get(p_key);
			if(l_eqpAttr != null)
			{
				l_result = l_eqpAttr.getMessageCount();
			}
		}
		else if (p_timeType == CheckType.METHOD)
		{
			l_methodAttr = methodInfos.get(p_key);
			if(l_methodAttr != null)
			{
				l_result = l_methodAttr.getMessageCount();
			}
		}
		return l_result;
	}
	
	public long getProcessTime(CheckType p_timeType, String p_eqpID, String p_method)
	{
		return 0;
	}
	
	public long getProcessTime(CheckType p_timeType, CheckType p_targetType, String p_id)
	{
		return 0;
	}
	
	public int getThreadCount(CheckType p_timeType)
	{
		return 0;
	}
	
	public String getApplicationName()
	{
		return applicationName;
	}
	
	public String getThreadName()
	{
		return threadName;
	}
	
	public void setStartTime()
	{
		startTime = System.currentTimeMillis();
	}
	
	public void setEndTime()
	{
		endTime = System.currentTimeMillis();
	}
	
	public void setThreadName(String p_threadName)
	{
		threadName = p_threadName;
	}
	
	/**
	 * Keys the entry by the current threadName, so setThreadName must run first; a later call for
	 * the same thread replaces the entry. Example: equipment EQ1 and method run store EQ1=run.
	 */
	public void setPreData(String p_equipment, String p_method)
	{
		eqpThreadMethodInfos.put(threadName, p_equipment + "=" + p_method);
	}
	
	/**
	 * Elapsed time is p_endTime minus p_startTime, and both timestamps are also kept in the
	 * startTime and endTime fields. Example: 1000 and 1250 give 250. That value is passed to the
	 * equipment entry under the method name, added to the method's interval sum with one more
	 * message, and offered as the method's new maximum.
	 */
	public void setData(String p_equipment, String p_method, long p_startTime, long p_endTime)
	{
		EquipmentAttribute l_eqpAttr = null;
		ApplicationAttribute l_methodAttr = null;
		startTime = p_startTime;
		endTime = p_endTime;
		
		l_eqpAttr = equipmentInfos.get(p_equipment);
		l_methodAttr = methodInfos.get(p_method);
		
		long l_processTime = endTime - startTime;
		
		if(l_eqpAttr == null)
		{
			l_eqpAttr = new EquipmentAttribute(p_equipment);
			equipmentInfos.put(p_equipment, l_eqpAttr);
		}
		// EquipmentAttribute ProcessTime set
		l_eqpAttr.setProcessTime(p_method, l_processTime);
		
		if (l_methodAttr == null)
		{
			l_methodAttr = new ApplicationAttribute(p_method);
			methodInfos.put(p_method, l_methodAttr);
		}
		l_methodAttr.setData(l_processTime);
		l_methodAttr.setProcessTimeMax(l_processTime);
	}
	
	/**
	 * Replaces the map reference itself; copy uses it to install the freshly built maps.
	 */
	private void setEquipmentInfos(HashMap<String, EquipmentAttribute> p_equipmentInfos)
	{
		this.equipmentInfos = p_equipmentInfos;
	}
	
	private void setMethodInfos(HashMap<String, ApplicationAttribute> p_methodInfos)
	{
		this.methodInfos = p_methodInfos;
	}

	/**
	 * Returns the live map, not a copy; addPerformanceInfo on another instance reads it and may
	 * share its entries.
	 */
	public HashMap<String, EquipmentAttribute> getEquipmentInfos()
	{
		return this.equipmentInfos;
	}
	
	public HashMap<String, ApplicationAttribute> getMethodInfos()
	{
		return this.methodInfos;
	}
	
	public Map<String, String> getEqpThreadMethodInfos()
    {
        return eqpThreadMethodInfos;
    }

	public void setEqpThreadMethodInfos(Map<String, String> eqpThreadMethodInfos)
    {
        this.eqpThreadMethodInfos = eqpThreadMethodInfos;
    }

    /**
     * Keys are first taken into an array, then each attribute's setTotalInfo runs with the same
     * flag; every stored value must be non-null.
     */
    public void setTotalInfo(boolean p_isInit)
	{
		String[] l_equipments = new String[equipmentInfos.keySet().size()];
		String[] l_methods = new String[methodInfos.keySet().size()];
		l_equipments = equipmentInfos.keySet().toArray(l_equipments);
		l_methods = methodInfos.keySet().toArray(l_methods);
		
		String l_equipmentName = null;
		EquipmentAttribute l_equipmentAttr = null;
		
		for (int i = 0; i < l_equipments.length; i++)
		{
			l_equipmentName = l_equipments[i];
			l_equipmentAttr = equipmentInfos.get(l_equipmentName);
			l_equipmentAttr.setTotalInfo(p_isInit);
		}

		String l_methodName = null;
		ApplicationAttribute l_methodAttr = null;
		
		for (int i = 0; i < l_methods.length; i++)
		{
			l_methodName = l_methods[i];
			l_methodAttr = methodInfos.get(l_methodName);
			l_methodAttr.setTotalInfo(p_isInit);
		}
	}
	
	/**
	 * Equipment entries come first, then one line per method; the order within each group follows
	 * HashMap iteration, not insertion order.
	 */
	@Override
	public String getPerformanceInfo()
	{
		StringBuilder l_sb = new StringBuilder();
		PeakPerformanceConfig.getInstance().getApplicationConfig(this.applicationName).get("WORKFLOW_COMPLEXITY");
		
		getEquipmentInfo(l_sb);
		getMethodInfo(l_sb);
		return l_sb.toString();
	}
	
	private void getMethodInfo(StringBuilder l_sb)
	{
		if(methodInfos == null || methodInfos.size() == 0) return;
		
		String[] l_methods = new String[methodInfos.keySet().size()];
		
		l_methods = methodInfos.keySet().toArray(l_methods);
		ApplicationAttribute l_methodAttr = null;
		
		for (int i = 0; i < l_methods.length; i++)
		{
			l_methodAttr = methodInfos.get(l_methods[i]);
			
			if(l_methodAttr != null)
				l_sb.append("\t\t\t" + l_methodAttr.getMethodInfo(true) + "\r\n");
		}
	}

	/**
	 * Appends each equipment's text exactly as EquipmentAttribute.getEquipmentInfo returns it,
	 * with no indentation or line break added here.
	 */
	private void getEquipmentInfo(StringBuilder l_sb)
	{
		if(equipmentInfos == null || equipmentInfos.size() == 0)
			return;
		
		String[] l_equipments = new String[equipmentInfos.keySet().size()];

		l_equipments = equipmentInfos.keySet().toArray(l_equipments);
		EquipmentAttribute l_equipmentAttr = null;
		
		for (int i = 0; i < l_equipments.length; i++)
		{
			l_equipmentAttr = equipmentInfos.get(l_equipments[i]);
			
			if(l_equipmentAttr != null)
				l_sb.append(l_equipmentAttr.getEquipmentInfo());
		}
	}
	
	/**
	 * Writes nothing when the pool size is null or empty; otherwise appends one tab-indented Cache
	 * item carrying the pool size string.
	 */
	public void getCacheInfo(StringBuilder l_sb)
	{
		String l_cachedSize = getPoolSize();
		String l_value = null;
		
		if(l_cachedSize == null || "".equals(l_cachedSize))
		{
			return;
		}
		l_value = StringHandler.format("<item type=\"Cache\" vl=\"{0}\" />", l_cachedSize);
		l_sb.append("\t\t\t" + l_value + "\r\n");
		
	}
	
	/**
	 * threadStatus is read as entries separated by ';', each split at its first '='. Every entry
	 * needs an '=', since otherwise substring gets index -1 and throws. Example: T1=RUN;T2=WAIT
	 * yields info T1=RUN;T2=WAIT; and cnt is taken as is from threadCount.
	 */
	public void getThreadStatus(StringBuilder l_sb)
	{
		if(threadStatus == null || "".equals(threadStatus))
		{
			return;
		}
		
		String[] l_threads = threadStatus.split(";");
		StringBuilder l_threadInfo = new StringBuilder();
		String l_threadString = null;
		String l_threadName = null;
		String l_status = null;
		String l_info = null;
		int l_index = -1;
		
		for (int i = 0; i < l_threads.length; i++)
		{
			l_threadString = l_threads[i];
			l_index = l_threadString.indexOf("=");
			l_threadName = l_threadString.substring(0, l_index);
			l_status = l_threadString.substring(l_index+1, l_threadString.length());
			l_info = StringHandler.format("{0}={1};", l_threadName, l_status);
			l_threadInfo.append(l_info);
		}
		
		String l_value = StringHandler.format("<item type=\"Thread\" cnt=\"{0}\" info=\"{1}\" />", String.valueOf(threadCount), l_threadInfo.toString());
		l_sb.append("\t\t\t" + l_value + "\r\n");
	}

	/**
	 * Each ';'-separated entry is either name=number or name=[k=v,...]. The bracketed form is
	 * detected by the first '=[', and its first pair's value is the count. Example:
	 * Q1=5;Q2=[wait=3,done=7] gives Q1:5; for the plain entry and Q2=wait=3,done=7; for the
	 * bracketed one, with totQueVl 8. A value that is not an integer throws NumberFormatException.
	 */
	public void getQueueInfo(StringBuilder l_sb)
	{
		if(queueSize == null || "".equals(queueSize))
		{
			return;
		}

		String[] l_queues = queueSize.split(";");
		StringBuilder l_queueInfo = new StringBuilder();
		int l_totalQueueValue = 0;
		String l_queueString = null;
		String l_queueName = null;
		String l_info = null;
		int l_queueValue = 0;
		int l_index = -1;
		String l_waitIng = null;
		String[] l_waitIngs = null;
		int l_waitIndex = 0;
		
		for (int i = 0; i < l_queues.length; i++)
		{
			l_queueString = l_queues[i];
			l_index = l_queueString.indexOf("=[");
			if(l_index == -1)
			{
				l_index = l_queueString.indexOf("=");
				l_queueName = l_queueString.substring(0, l_index);
				l_queueValue = Integer.parseInt(l_queueString.substring(l_index+1, l_queueString.length()));
				l_totalQueueValue += l_queueValue;
				l_info = StringHandler.format("{0}:{1};", l_queueName, String.valueOf(l_queueValue));
				l_queueInfo.append(l_info);
			}
			else
			{
				int l_tail= l_queueString.indexOf("]");
				l_queueName = l_queueString.substring(0, l_index);
				l_waitIng = l_queueString.substring(l_index+2, l_tail);
				// the first comma-separated entry holds the waiting count after '='
				l_waitIngs = l_waitIng.split(",");
				l_waitIndex = l_waitIngs[0].indexOf("=");
				l_queueValue = Integer.parseInt(l_waitIngs[0].substring(l_waitIndex+1, l_waitIngs[0].length()));
				l_totalQueueValue += l_queueValue;
				l_info = StringHandler.format("{0}={1};", l_queueName, l_waitIng);
				l_queueInfo.append(l_info);
			}
		}

		String l_value = StringHandler.format("<item type=\"Queue\" totQueVl=\"{0}\" info=\"{1}\" />", String.valueOf(l_totalQueueValue), l_queueInfo.toString());
		l_sb.append("\t\t\t" + l_value + "\r\n");
	}

	public String getQueueSize()
	{
		return queueSize;
	}

	public void setQueueSize(String p_queueSize)
	{
		queueSize = p_queueSize;
	}

	public String getThreadCount()
	{
		return threadCount;
	}

	public void setThreadCount(String p_threadCount)
	{
		threadCount = p_threadCount;
	}

	public String getThreadStatus()
	{
		return threadStatus;
	}

	public void setThreadStatus(String p_threadStatus)
	{
		threadStatus = p_threadStatus;
	}

	public void setPoolSize(String p_poolSize)
	{
		poolSize = p_poolSize;
	}

	public String getPoolSize()
	{
		return poolSize;
	}
}
