package PrireDex.PeakPerformance.Supervisor;

import PrireDex.PeakPerformance.DAS2.DBHandler.DAS2;
import PrireDex.PeakPerformance.DatabaseSupport.QueryManager;
import PrireDex.PeakPerformance.Framework.MonitoringService;
import PrireDex.PeakPerformance.Supervisor.API.ISender;
import PrireDex.PeakPerformance.Supervisor.Resource.SupervisorResources;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.Logger.LogExecuter;
import PrireDex.PeakPerformance.Utility.StringHandler;
import PrireDex.PeakPerformance.Utility.Xml.XmlTextWriter;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;

/**
 * Static supervisor helpers. DATE_FORMAT_MSG_SU's six S letters pad milliseconds rather than
 * giving microseconds: 7 ms prints as "000007".
 */
public class Utility {	
	
	/** dateFormat for DataServiceInfo */
	public static final SimpleDateFormat DATE_FORMAT_MSG_SU = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSSSSS");
	
	/** dateFormat for DataServiceInfo */
	public static final SimpleDateFormat DATE_FORMAT_MSG = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
	
	/** dateFormat for DataServiceInfo in TC */
	public static final SimpleDateFormat DATE_FORMAT_MSG_TC = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss.S");
	
	/** dateFormat for DB */
	public static final SimpleDateFormat DATE_FORMAT_DB = new SimpleDateFormat("yyyyMMddHHmmssSSS");
	
	/** dateFormat for DataServiceInfo String Type*/
	public static final String MSG_FORMAT_STRING = "yyyy-MM-dd HH:mm:ss SSS";

	/** dateFormat for logging */
	public static final String LOG_FORMAT_STRING = "yyyy-MM-dd HH:mm:ss.SSS";

	/** Alarm sender */
	private static ISender serverSender = null;
	
	/** this value is Monitoring Agent ID */
	private static final String myMemberID = System.getProperty("MID");
	
	/** this value is Framework ID */
	private static final String myFrameworkID = System.getProperty("FID");
	
	/**
	 * Description
	 * <br>Method  : getDateFormat4Msg
	 * <br>설명    : get Date Form Cloning dateFormat for DataServiceInfo
	 * @return dateFormat : SimpleDateFormat
	 */
	public static SimpleDateFormat getDateFormat4Msg()
	{
		// Each caller gets its own clone, since one SimpleDateFormat must not be used by several
		// threads at once.
		return (SimpleDateFormat) DATE_FORMAT_MSG.clone();
	}
	
	/**
	 * Description 
	 * <br>Method  : getDateString
	 * <br>설명    : getDateString
	 * @param pattern : String
	 * @return fomatter.format(new Date()) : String
	 */
	public static String getDateString(String pattern) {
		// Uses the JVM default locale, unlike the overload below.
		SimpleDateFormat fomatter = new SimpleDateFormat(pattern);
		return fomatter.format(new Date());
	}	
	
	/**
	 * Description 
	 * <br>Method  : getDateString
	 * <br>설명    : 
	 * @param date : Date
	 * @param format : String
	 * @return fomatter.format(date) : String
	 */
	public static String getDateString(Date date, String format) {
		// Locale.KOREA fixes locale-dependent fields such as month names and AM/PM, whatever the
		// JVM default is.
		SimpleDateFormat fomatter = new SimpleDateFormat(format, Locale.KOREA);
		return fomatter.format(date);
	}	
	
	/**
	 * Description 
	 * <br>Method  : getKeyNames
	 * <br>설명    : 
	 * @param hash : HashMap<Object,Object>
	 * @return name : String[]
	 */
	public static String[] getKeyNames(HashMap<Object, Object> hash) {
		String[] name = null;
		
		// Locks on the map itself, so the key snapshot is consistent with writers that also
		// synchronize on it.
		synchronized (hash) {
			try {
				name = new String[hash.keySet().size()];
				hash.keySet().toArray(name);
				return name;
			} catch (Exception e) {
				LogExecuter exe = LogExecuter.getInstance();
				exe.write(exe.getDefaultLoggerName(), "Utility"+"\t"+getStackTrace(e), (short) 10);
				return name;	
			}			
		}
	}
	
	/**
	 * Description 
	 * <br>Method  : getStackTrace
	 * <br>설명    : getStackTrace
	 * @param e : Throwable
	 * @return result : String
	 */
	public static String getStackTrace(Throwable e) {
		// Returns null for a null throwable.
		String	result	= null;
		
		if (e != null) {
			ByteArrayOutputStream	out		= new ByteArrayOutputStream();
			PrintStream				writer	= new PrintStream(out);
			
			e.printStackTrace(writer);
			result = out.toString();
		}
		return result;
	}
	
	/**
	 * Description 
	 * <br>Method  : diffOfSeconds
	 * <br>설명    : diffOfSeconds
	 * @param begin : String
	 * @param end : String
	 * @return diff : long
	 * @throws Exception : Exception
	 */
	public static long diffOfSeconds(String begin, String end) throws Exception {
		// Both strings must follow LOG_FORMAT_STRING, otherwise ParseException is thrown. The
		// division truncates toward zero: 00.000 to 01.999 gives 1. The result is negative when
		// end precedes begin.
		SimpleDateFormat formatter = new SimpleDateFormat(LOG_FORMAT_STRING);
		Date beginDate = formatter.parse(begin);
		Date endDate = formatter.parse(end);
		long	diff	= (endDate.getTime() - beginDate.getTime()) / 1000;
		
		return diff;
	}

	
	/**
	 * Description 
	 * <br>Method  : getCurrentTime
	 * <br>설명    : Current Time
	 * @return curTime : Date
	 */
	public static Date getCurrentTime() {
		// Returns null when the database time cannot be read. The DAS2 handle is closed in either
		// case.
		Date	curTime	=	null;
		
		DAS2 das2 = null;
		try {
			das2 = new DAS2();
			curTime = das2.getDBTime();
		} catch (Exception e) {
			LogExecuter exe = LogExecuter.getInstance();
			exe.write(exe.getDefaultLoggerName(), "Utility"+"\t"+getStackTrace(e), (short) 10);
		} finally  {
			if(das2 != null) {
				das2.close();
			}
		}
		
		return	curTime;
	}
	
	/**
	 * Description 
	 * <br>Method  : getCurrentTime
	 * <br>설명    : Description: ID 별로 다른 System Time은 이 Method를 사용한다.
	 * @param p_diffTime : long
	 * @return  new Date(duration) : Date
	 */
	public static Date getCurrentTime(long p_diffTime)			// Description: ID 별로 다른 System Time은 이 Method를 사용한다.
	{
		// p_diffTime normally comes from getDiffSystemTime. If the database clock is 1500 ms
		// ahead, this returns local time plus 1500 ms.
		long duration = new Date().getTime()+p_diffTime;
		return new Date(duration);
	}
	
	/**
	 * Description 
	 * <br>Method  : getDiffSystemTime
	 * <br>설명    : DataBase와 Monitoring Agent의 System Time gap 정보를 구한다.
	 * @return getCurrentTime().getTime() - new Date().getTime() : long
	 */
	public static long getDiffSystemTime()						// Description: DataBase와 Monitoring Agent의 System Time gap 정보를 구한다.
	{
		// Positive means the database clock is ahead. 0 is returned when the database time is
		// unavailable, so getCurrentTime(long) then falls back to the local clock.
		Date l_dbTime = getCurrentTime();
		if (l_dbTime == null) {
			return 0;
		}
		return l_dbTime.getTime() - new Date().getTime();
	}
	
	/**
	 * Description 
	 * <br>Method  : getInetAddressOnLocalMachine
	 * <br>설명    : 
	 * @return l_ipAdd : ArrayList<String>
	 */
	public static ArrayList<String> getInetAddressOnLocalMachine()
	{
		Enumeration<NetworkInterface>  l_netEnum = null;
		Enumeration<InetAddress>  l_ipEnum = null;
		
		NetworkInterface l_netInterface = null;
		InetAddress l_ip = null;
		
		String l_tmpAdd;
		
		ArrayList<String> l_ipAdd = new ArrayList<String>();
		
		// Collects every address of every interface, including loopback. On SocketException,
		// whatever was gathered so far (possibly nothing) is returned.
		try {
			l_netEnum = NetworkInterface.getNetworkInterfaces();
			
			while(l_netEnum.hasMoreElements())
			{
				l_netInterface = l_netEnum.nextElement();
				l_ipEnum = l_netInterface.getInetAddresses();
				
				while(l_ipEnum.hasMoreElements())
				{
					l_ip = l_ipEnum.nextElement();
					
					l_tmpAdd = l_ip.getHostAddress();
					l_ipAdd.add(l_tmpAdd);					
				}
			}
			
		} catch (SocketException e) {
			e.printStackTrace();
		}
		
		return l_ipAdd;
	}
	
	/**
	 * Description 
	 * <br>Method  : sendAlarm
	 * <br>설명    : send alarm message to server and write it to DB
	 * @param p_attributeName : String
	 * @param p_attributeValue : String
	 * @param p_msg : String
	 */
	public static void sendAlarm(String p_attributeName, String p_attributeValue, String p_msg){
		// Sending and the database write are separate try blocks, so a send failure does not stop
		// the alarm from being stored.
		try{
			String alarmMessage = makeAlarmMessage(p_attributeName,p_attributeValue,p_msg);
			Trace.writeLog("Utility","sendAlarm", alarmMessage, (short) 10);
			// The server channel is looked up on first use and then reused. If the lookup yields
			// null, the send fails, is logged, and the lookup is retried on the next alarm.
			if(serverSender == null){
				serverSender = (ISender) SupervisorResources.getInstance().getCommunicationResource().getSenders().get("SERVER_CHANNEL");
			}
			serverSender.sendToServer(alarmMessage);
		}catch(Exception e){
			Trace.writeLog("Utility","sendAlarm",StringHandler.getStackTrace(e), (short) 10);
		}
		
		try{
			writeAlarmToDB(p_msg); 
		}catch(Exception e){
			Trace.writeLog("Utility","sendAlarm",StringHandler.getStackTrace(e), (short) 10);
		}
	}
	
	/**
	 * Description. make Alarm Message
	 * <br>Method  : makeAlarmMessage
	 * <br>설명    : 
	 * @param p_attributeName : String
	 * @param p_attributeValue : String
	 * @param p_msg : String
	 * @return l_xmlWriter.toString() : String
	 */
	private static String makeAlarmMessage(String p_attributeName, String p_attributeValue, String p_msg) {
		// Nesting is service, method, data. The three endElement calls close them in reverse
		// order.
		XmlTextWriter l_xmlWriter = new XmlTextWriter();
		
		l_xmlWriter.startElement("service");
		l_xmlWriter.setAttribute("id", "@MONITOR");
		l_xmlWriter.setAttribute("target", "CLIENT");
		l_xmlWriter.setAttribute("source", "FRAMEWORK");
		
		l_xmlWriter.startElement("method");
		l_xmlWriter.setAttribute("id", "ALARM");
		
		l_xmlWriter.startElement("data");
		l_xmlWriter.setAttribute("TIME_STAMP", getDateString(new Date(), Utility.MSG_FORMAT_STRING));
		// FID and MID are system properties read once at class load; they are null if unset.
		l_xmlWriter.setAttribute("FRAMEWORK_ID", myFrameworkID);
		l_xmlWriter.setAttribute("MEMBER_ID", myMemberID);
		l_xmlWriter.setAttribute(p_attributeName, p_attributeValue);
		l_xmlWriter.setAttribute("DESCRIPTION", p_msg);
		l_xmlWriter.endElement();	
		
		l_xmlWriter.endElement();
		l_xmlWriter.endElement();
		
		return l_xmlWriter.toString();
	}
	
	/**
	 * Description. insert Alarm Message  to DB
	 * <br>Method  : writeAlarmToDB
	 * <br>설명    : 
	 * @param p_msg : String
	 */
	public static void writeAlarmToDB(String p_msg) {
		String l_query = QueryManager.getInstance().getInsertFrameworkHST();
		DAS2 das2 = null;
		String l_job = "INSERT_FRAMEWORK_HIST_STATUS";
		String l_msg = null;
		// p_msg must not be null. Messages longer than 2048 characters are cut, so 3000 characters
		// become the first 2048.
		int l_msgLength = p_msg.length();
		
		if(l_msgLength > 2048)
			l_msg = p_msg.substring(0, 2048);
		else
			l_msg = p_msg;
		
		String serverIP = "";
		
		// If the server IP cannot be obtained it stays an empty string and the insert still runs.
		try {
			serverIP = MonitoringService.getInstance().getServerIP();
		} catch(Exception e) {
			
		}
		
		try {
			das2 = new DAS2();
			
			ArrayList<Object> l_column = new ArrayList<Object>();
			ArrayList<Object> l_type = new ArrayList<Object>();
			
			// Values and types are positional and must follow the insert query's parameter order:
			// numeric 1, server IP, framework ID, member ID, message.
			l_column.add(1);
			l_column.add(serverIP);
			l_column.add(myFrameworkID);
			l_column.add(myMemberID);
			l_column.add(l_msg);

			l_type.add(Types.NUMERIC);
			l_type.add(Types.VARCHAR);
			l_type.add(Types.VARCHAR);
			l_type.add(Types.VARCHAR);
			l_type.add(Types.VARCHAR);

			das2.execute(l_job, l_query, l_column, l_type);
		} catch (Exception e) {
			Trace.writeLog("WorkflowManager", "writeAlarmToDB", StringHandler.getStackTrace(e),(short) 10);
		} finally {
			if (das2 != null)
				das2.close();
		}
	}
}
