/*
 * Carries out supervisor actions on the frameworks held in the FrameworkEntityProvider that the
 * SupervisorResources singleton shares. At boot it resets frameworks and auto-starts them, and it
 * refreshes a local entry from an incoming status message. It can force an active framework down
 * when a standby with failover exists, purge history on a background thread, and push status and
 * alarms to the client channel. Alarms flow from sendAlarmForEESMonitor, which records history in
 * the database, through sendAlarm, which builds an EES_PP_MONITOR ALARM message for the client and
 * then relays it by mail and SMS via sendExternalMessage. Several methods catch every exception
 * and log its stack trace instead of letting it propagate.
 */
package PrireDex.PeakPerformance.Supervisor.Worker;

import PrireDex.PeakPerformance.Logger.Logger;
import PrireDex.PeakPerformance.Supervisor.API.ISender;
import PrireDex.PeakPerformance.Supervisor.Entity.FrameworkInfo;
import PrireDex.PeakPerformance.Supervisor.Entity.Provider.FrameworkEntityProvider;
import PrireDex.PeakPerformance.Supervisor.ExternalSevice.IExternalSender;
import PrireDex.PeakPerformance.Supervisor.Message.MessageInfo;
import PrireDex.PeakPerformance.Supervisor.Monitoring.CyclicalFrameworkMonitoring;
import PrireDex.PeakPerformance.Supervisor.Monitoring.MonitoringStrategyFactory;
import PrireDex.PeakPerformance.Supervisor.Resource.CommunicationResource;
import PrireDex.PeakPerformance.Supervisor.Resource.SupervisorResources;
import PrireDex.PeakPerformance.Supervisor.Utility;
import PrireDex.PeakPerformance.Utility.Thread.ThreadStart;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public class FrameworkWorker
{
    /**
     * Created by doMonitoring on its first call and reused by every later call on this worker.
     */
    private CyclicalFrameworkMonitoring monitoringBehavior = null;

    /**
     * Read once in the constructor, so this worker keeps logging under the name the resources held
     * at construction time.
     */
    private String                      loggerName         = null;

    public FrameworkWorker() {
        loggerName = SupervisorResources.getInstance().getLogName();
    }

    /**
     * Makes two separate passes over the local framework map: first it resets entries whose
     * process is gone, then it starts the priority-1 entries.
     */
    public void autoStartFrameworks() {

        Iterator<Map.Entry<String, FrameworkInfo>> l_frwIter = null;
        FrameworkInfo l_frwInfo = null;
        String l_pid = null;

        try {
            //프로세스가 없는 Framework의 상태를 초기화함
            l_frwIter = SupervisorResources.getInstance().getFrameworkEntityProvider().getLocalInfoMap().entrySet().iterator();

            // First pass: an entry whose DB status is anything but DOWN (case-insensitive) but has
            // no running process gets its status reset by the commander.
            while (l_frwIter.hasNext())
            {
                l_frwInfo = l_frwIter.next().getValue();

                //DbStatus가 Down이 아닌데 프로세스가 없으면 상태 초기화
                if (!l_frwInfo.getDbStatus().equalsIgnoreCase("DOWN"))
                {
                    l_pid = SupervisorResources.getInstance().getCommander().getProcessID(l_frwInfo.getFrameworkID(), l_frwInfo.getMemberID());

                    // The commander's literal NOTHING is what this code treats as "no process
                    // found".
                    if (l_pid.equals("NOTHING"))
                    {
                        SupervisorResources.getInstance().getCommander().initFrameworkStatus(l_frwInfo);
                    }
                }
            }

            //Priority가 1인 Framework의 autoStart를 실행한다
            l_frwIter = SupervisorResources.getInstance().getFrameworkEntityProvider().getLocalInfoMap().entrySet().iterator();
            // The second pass is a fresh iterator, so it sees the statuses after every reset made
            // in the first pass.
            while (l_frwIter.hasNext())
            {
                l_frwInfo = l_frwIter.next().getValue();
                // Only entries flagged for supervisor start, currently DOWN and with priority
                // exactly 1 are started; e.g. a DOWN entry with priority 2 is left alone.
                if (l_frwInfo.isSupervisorStartYn() && l_frwInfo.getDbStatus().equalsIgnoreCase("DOWN")
                    && l_frwInfo.getPriority() == 1)
                {
                    l_frwInfo.start();
                }
            }
        } catch (Exception e) {
            // An exception here stops whichever pass is running, so later entries are neither
            // reset nor started.
            writeLog("autoStartFrameworks", Utility.getStackTrace(e), (short) 10);
        }
    }

    public void doMonitoring() {
        // Lazy creation means the factory is only called when monitoring is first requested.
        if (this.monitoringBehavior == null)
        {
            monitoringBehavior = MonitoringStrategyFactory.createCyclicalFrameworkMonitoring();
        }

        monitoringBehavior.checkAbnormal();
    }

    /**
     * Copies status, VM size and a freshly queried process ID from a status message onto the
     * matching local entry, and stamps its alive time with the supervisor-adjusted clock.
     */
    public void updateOnlyFrameworkObject(MessageInfo p_msgInfo) {

        try {

            String l_fid = p_msgInfo.getFrameworkID();
            String l_mid = p_msgInfo.getMemberID();
            SupervisorResources l_resource = SupervisorResources.getInstance();
            FrameworkEntityProvider l_frwProvider = l_resource.getFrameworkEntityProvider();
            // Entries are keyed as "frameworkID/memberID", e.g. "F1/M2"; a message for an unknown
            // key is ignored without logging.
            FrameworkInfo l_frwInfo = l_frwProvider.getSingleInfo(l_fid + "/" + l_mid);
            if (l_frwInfo != null)
            {
                l_frwInfo.setMsgStatus(p_msgInfo.getStatus());
                l_frwInfo.setAliveTime(Utility.getCurrentTime(l_resource.getDiffSystemTime()));
                l_frwInfo.setVmSize(p_msgInfo.getVmSize());
                l_frwInfo.setProcessID(l_resource.getCommander().getProcessID(l_fid, l_mid));
                // Any entry that reports through this path is marked local.
                l_frwInfo.setRemote(false);
                l_frwProvider.update(l_frwInfo, false);
            }
        } catch (Exception e) {
            writeLog("updateFramework", Utility.getStackTrace(e), (short) 10);
        }
    }

    /**
     * Stores the raw original message text as history, not the parsed fields.
     */
    public void recordFrameworkHistory(MessageInfo p_msg, String p_originMsg) {
        SupervisorResources.getInstance().getFrameworkEntityProvider().addHistoryOnDB(p_msg.getFrameworkID(),
                p_msg.getMemberID(), p_originMsg);
    }

    /**
     * Stops the target only when it exists, is local and active, and another member of the same
     * framework ID is in standby with failover enabled. Local standbys are searched before remote
     * ones. Every outcome is logged and also printed to stderr.
     */
    public void executeForceDown(String p_frameworkID, String p_memberID, String p_killType)
    {
    	//forcedown 명령어 실행
        try {    
        
    		SupervisorResources l_resources		= SupervisorResources.getInstance();        	
    		FrameworkEntityProvider l_frwProvider	= l_resources.getFrameworkEntityProvider();
            // Iterator over local entries, used for the standby search below.
            Iterator<Map.Entry<String, FrameworkInfo>> l_frwIter = l_frwProvider.getLocalInfoMap().entrySet().iterator();
            FrameworkInfo l_standbyInfo		= null;
            FrameworkInfo l_targetFrwInfo	= l_frwProvider.getSingleInfo(p_frameworkID + "/" + p_memberID);
            boolean l_isStandby				= false;
            boolean l_isFailover			= false;
            // Default kill type is 9; a non-numeric p_killType makes Short.parseShort throw, which
            // lands in the outer catch before anything is stopped.
            short l_killType				= 9;

            if(p_killType != null && !"".equals(p_killType))
            {
            	l_killType		= Short.parseShort(p_killType);
            }
            if (l_targetFrwInfo != null) 
            {            	
            	//ForceSystemDown대상은 Local에 있는 것으로 한다.
            	if(!l_targetFrwInfo.isRemote())
            	{
	            	if(l_targetFrwInfo.isActive())
	            	{	            	
		            	// A standby is another member (case-insensitive ID comparison) of the same
		            	// framework ID that reports isStandBy.
		            	while (l_frwIter.hasNext()) 
		            	{
		                    l_standbyInfo	= l_frwIter.next().getValue();                       

		                    if( l_standbyInfo.getFrameworkID().equalsIgnoreCase(p_frameworkID) && 
		                       !l_standbyInfo.getMemberID().equalsIgnoreCase(p_memberID) && 
		                       l_standbyInfo.isStandBy()) 
		                    {		                        
	                        	//Local에 있는 StandbyFramework는 FailOverYN 상관없이 StandbyFramework가 있다고 판단함.
		                    	l_isStandby	= true;
	                        	// Once any local standby matches, l_isStandby stays true even if
	                        	// its failover flag is false, so the remote map is not searched
	                        	// afterwards.
	                        	l_isFailover	= l_standbyInfo.isFailoverYN();
	                        	
	                        	if(l_isStandby && l_isFailover)
	                        	{
	    		                	// The kill type is set on the shared resources just before
	    		                	// forceFramework stops the target.
	    		                	l_resources.setKillType(l_killType);
	    		                	
	    		                	// If forceFramework returns false (no usable process ID), the
	    		                	// loop goes on to any further matching standby.
	    		                	if(forceFramework(l_targetFrwInfo))
	    		                	{
	    		                		l_isStandby		= true;
	    		        				writeLog("executeForceDown", "Success to Request ForceSystemDown => [FID : " + p_frameworkID + ", MID : " + p_memberID + "]", (short) 10);
	    		        				break;
	    		                	}
	                        	}
	                        	else if(l_isStandby && !l_isFailover)
	                        	{
	    	                		writeLog("executeForceDown", "Failed to ForceSystemDown, because StandbyFramework's FailOver is FALSE", (short) 10);    	                		
	    	                		System.err.println("Failed to ForceSystemDown, because StandbyFramework's FailOver is FALSE");
	                        	}
		                    }
		                }
		            	
		                // Remote entries are consulted only when no local standby of any kind
		                // matched.
		                if(!l_isStandby)
		                {
		                	Iterator<Map.Entry<String, FrameworkInfo>> l_frwRemoteIter	= l_frwProvider.getRemoteInfoMap().entrySet().iterator();	                	
		                	FrameworkInfo l_remoteStandbyInfo	= null;
		                	while (l_frwRemoteIter.hasNext()) 
			            	{
		                		l_remoteStandbyInfo	= l_frwRemoteIter.next().getValue();                       
			
			                    if( l_remoteStandbyInfo.getFrameworkID().equalsIgnoreCase(p_frameworkID) && 
			                       !l_remoteStandbyInfo.getMemberID().equalsIgnoreCase(p_memberID) && 
			                       l_remoteStandbyInfo.isStandBy()) 
			                    {
		                        	l_isStandby		= true;
		                        	l_isFailover	= l_remoteStandbyInfo.isFailoverYN();
		                        	// Same failover check as the local loop; a successful
		                        	// force-down breaks out of the remote search.
		                        	if(l_isStandby && l_isFailover)
		                        	{
		    		                	l_resources.setKillType(l_killType);
		    		                	
		    		                	if(forceFramework(l_targetFrwInfo))
		    		                	{
		    		                		l_isStandby		= true;
		    		        				writeLog("executeForceDown", "Success to Request ForceSystemDown => [FID : " + p_frameworkID + ", MID : " + p_memberID + "]", (short) 10);
		    		                		break;
		    		                	}
		                        	}
		                        	else if(l_isStandby && !l_isFailover)
		                        	{
		    	                		writeLog("executeForceDown", "Failed to ForceSystemDown, because StandbyFramework's FailOver is FALSE", (short) 10);    	                		
		    	                		System.err.println("Failed to ForceSystemDown, because StandbyFramework's FailOver is FALSE");
		                        	}
			                    	else
			                    	{
			                    		writeLog("executeForceDown", "Failed to ForceSystemDown, because not exist StandbyFramework", (short) 10);    	                		
			                    		System.err.println("Failed to ForceSystemDown, because not exist StandbyFramework");
			                    	}
			                    }
			                }
		                	
		                	// Reached with l_isStandby still false only when neither map held a
		                	// matching standby.
		                	if(!l_isStandby)
		                	{
		                		writeLog("executeForceDown", "Failed to ForceSystemDown, because not exist StandbyFramework", (short) 10);    	                		
		                		System.err.println("Failed to ForceSystemDown, because not exist StandbyFramework");
		                	}
		                }
	            	}
	            	else
	            	{
	            		writeLog("executeForceDown", "Failed to ForceSystemDown, because the PP[FID : " + p_frameworkID + ", MID : " + p_memberID + "] does not Active Framework", (short) 10);
	                	System.err.println("Failed to ForceSystemDown, because the PP[FID : " + p_frameworkID + ", MID : " + p_memberID + "] does not Active Framework");
	            	}
            	}
            	else
            	{	            	
	            	writeLog("executeForceDown", "Failed to ForceSystemDown, because the PP[FID : " + p_frameworkID + ", MID : " + p_memberID + "] does not exist in the local framework list.", (short) 10);
	            	System.err.println("Failed to ForceSystemDown, because the PP[FID : " + p_frameworkID + ", MID : " + p_memberID + "] does not exist in the local framework list.");
            	}
            }
            else
            {
            	writeLog("executeForceDown", "Failed to ForceSystemDown, because not exist [FID : " + p_frameworkID + ", MID : " + p_memberID + "]", (short) 10);
            	System.err.println("Failed to ForceSystemDown, because not exist [FID : " + p_frameworkID + ", MID : " + p_memberID + "]");
            }
        }
        catch (Exception e) 
        {
           writeLog("executeForceDown", Utility.getStackTrace(e), (short) 10);
           e.printStackTrace();
        }
    }

    /**
     * Returns true only when the entry had a real process ID (not null, empty or NOTHING) and
     * stop() and the alarm completed. In both branches the entry ends with an empty process ID and
     * DOWN DB and message statuses, unless an exception skips those steps and false is returned.
     */
    private boolean forceFramework(FrameworkInfo p_frameworkInfo)
    {
        boolean l_result		= false;
        String l_pid			= "";
        
        try
        {
            l_pid	= p_frameworkInfo.getProcessID();
            if( l_pid != null && !l_pid.equals("") && !l_pid.equals("NOTHING"))
            {
                p_frameworkInfo.stop();
                // The success alarm is recorded as history and sent to the client before the
                // entry's fields are cleared.
                sendAlarmForEESMonitor(p_frameworkInfo, "Success to Request ForceSystemDown => [FID : " + p_frameworkInfo.getFrameworkID() + ", MID : " + p_frameworkInfo.getMemberID() + "]");
                p_frameworkInfo.setProcessID("");
                p_frameworkInfo.setDbStatus("DOWN");
                p_frameworkInfo.setMsgStatus("DOWN");
                l_result	= true;
            }
            else
            {
            	// With no process ID nothing is stopped; the entry is still marked DOWN, and an
            	// external mail/SMS notice is sent, but the caller sees false.
            	System.out.println("The PP( FRAMEWORK_ID=" + p_frameworkInfo.getFrameworkID() + ", MEMBER_ID=" + p_frameworkInfo.getMemberID() + ") already Killed!");
            	writeLog("forceFramework", "The PP( FRAMEWORK_ID=" + p_frameworkInfo.getFrameworkID() + ", MEMBER_ID=" + p_frameworkInfo.getMemberID() + ") already Killed!", (short) 10);
                sendExternalMessage("FrameworkWorker\tforceFramework(FrameworkInfo)","The PP( FRAMEWORK_ID=" + p_frameworkInfo.getFrameworkID() + ", MEMBER_ID=" + p_frameworkInfo.getMemberID() + ") already Killed!");
                p_frameworkInfo.setProcessID("");
                p_frameworkInfo.setDbStatus("DOWN");
                p_frameworkInfo.setMsgStatus("DOWN");
            }
        }
        catch(Exception e)
        {
        	writeLog("forceFramework", Utility.getStackTrace(e), (short) 10);
        }
        
        return l_result;
    }    

    /**
     * Sends the same text to every configured mail sender and then every SMS sender, passing empty
     * strings as the first two arguments.
     */
    public void sendExternalMessage(String p_source, String p_message)
    {
    	//외부에 메일과 sms 전송 기능
        SupervisorResources l_supervisorResource			= SupervisorResources.getInstance();
        CommunicationResource l_communicationResource	= l_supervisorResource.getCommunicationResource();
        StringBuilder l_builder						= new StringBuilder();
        
        // The body is only built when at least one channel is on; e.g. it reads "Supervisor :
        // NAME(IP)\n" + source + "\n" + message + "\n".
        if(l_communicationResource.useMail()||l_communicationResource.useSms())
        {
            l_builder.append("Supervisor : " + l_supervisorResource.getSupervisorName()+"("+l_supervisorResource.getMySupervisor().getIpAddress()+")\n");
            l_builder.append(p_source+"\n");
            l_builder.append(p_message+"\n");
        }

        if(l_communicationResource.useMail())
        {
            ArrayList<String> l_mailNames				= l_communicationResource.getUseMailName();
            IExternalSender l_mailSender			= null;

            for(int i=0; i<l_mailNames.size(); i++)
            {
                // Senders are looked up by each name in the configured list, in list order.
                l_mailSender	= l_communicationResource.getMailSender(l_mailNames.get(i));
                l_mailSender.sendMessage("", "", l_builder.toString());
            }
        }
        
        if(l_communicationResource.useSms())
        {
            ArrayList<String> l_smsNames				= l_communicationResource.getUseSmsName();
            IExternalSender l_smsSender				= null;

            for(int i=0; i<l_smsNames.size(); i++)
            {
                l_smsSender	= l_communicationResource.getSmsSender(l_smsNames.get(i));
                l_smsSender.sendMessage("", "", l_builder.toString());
            }
        }
    }
    
    /**
     * Writes the message to the framework's DB history first, then raises the client and external
     * alarm with a fixed source label.
     */
    public void sendAlarmForEESMonitor(FrameworkInfo p_frameworkInfo, String p_msg)
    {
        FrameworkEntityProvider l_frwProvider	= SupervisorResources.getInstance().getFrameworkEntityProvider();
        l_frwProvider.addHistoryOnDB(p_frameworkInfo.getFrameworkID(), p_frameworkInfo.getMemberID(), p_msg);
        
        sendAlarm(p_frameworkInfo, p_msg, "FrameworkWorker\tsendAlarmForEESMonitor(FrameworkInfo, String)");
    }

    /**
     * Builds an ALARM message from SUPERVISOR to CLIENT for the framework, sends it on the client
     * channel, logs it, then forwards the serialized text externally with p_errorType as its
     * source line.
     */
    public void sendAlarm(FrameworkInfo p_frameworkInfo, String p_msg, String p_errorType) {
    	//SUPERVISOR에서는 ALARM을 EES_PP_MONITOR로 보냄
    	try {
    		MessageInfo l_msg = new MessageInfo();
    		l_msg.setServiceID("EES_PP_MONITOR");
    		l_msg.setTarget("CLIENT");
    		l_msg.setSource("SUPERVISOR");
    		l_msg.setMethodID("ALARM");
    		l_msg.setFrameworkID(p_frameworkInfo.getFrameworkID());
    		l_msg.setMemberID(p_frameworkInfo.getMemberID());
    		l_msg.setDescription(p_msg);

    		// The timestamp uses the supervisor's time offset, as the status messages do.
    		Date l_curTime = Utility.getCurrentTime(SupervisorResources.getInstance().getDiffSystemTime());
    		String l_sendMsg = l_msg.ConvertToString(l_curTime);

    		SupervisorResources.getInstance().getCommunicationResource().getClientChannel().sendToClient(l_sendMsg);
    		writeLog("sendAlarmToClient", l_sendMsg, (short) 20);

    		// Runs only if the client send succeeded, since a failure above jumps to the catch.
    		sendExternalMessage(p_errorType, l_sendMsg);
    	} catch (Exception e) {
    		writeLog("sendAlarmToClient", Utility.getStackTrace(e), (short) 10);
    	}
    }
    
    /**
     * Each call starts a new purge thread when history purge is enabled for this supervisor.
     */
    public void purge() {

        boolean l_purgeEnable = SupervisorResources.getInstance().getMySupervisor().isHistoryPurge();
        if (l_purgeEnable)
        {
            startPurge();
        }
    }

    private void startPurge() {

        // ThreadStart is given this worker and the name TPurgeHistory, which matches the loop
        // method below.
        Thread thread = new Thread(new ThreadStart(this, "TPurgeHistory"));
        thread.setName("FrameworkWorker : TPurgeHistory");
        thread.start();
    }

    /**
     * Endless loop: purge history, log the result, then sleep one hour (3600000 ms) whether the
     * purge succeeded or failed.
     */
    public void TPurgeHistory() {

        for (;;)
        {
            try {

                FrameworkEntityProvider l_frwProvider = SupervisorResources.getInstance().getFrameworkEntityProvider();
                l_frwProvider.purgeHistory();
                writeLog("TPurgeHistory", "Complete TPurgeHistory.", (short) 20);
            } catch (Exception e) {
                writeLog("TPurgeHistory", Utility.getStackTrace(e), (short) 10);
            } finally {
                // 1시간 간격으로 purge
                try {
                    // An interrupt only cuts the current sleep short; the loop carries on with the
                    // next purge.
                    Thread.sleep(3600000L);
                } catch (InterruptedException e) {   }
            }
        }

    }

    /**
     * Builds one self-closing data element per local framework, with alive time, server IP, IDs,
     * message status, VM size and supervisor name, and wraps them in a PP_STATUS data set for the
     * client.
     */
    public void sendFrameworkStatusToClient() {

        MessageInfo l_sendMsgInfo = new MessageInfo();

        Date l_curTime = Utility.getCurrentTime(SupervisorResources.getInstance().getDiffSystemTime());

        l_sendMsgInfo.setServiceID("EES_PP_MONITOR");
        l_sendMsgInfo.setTarget("CLIENT");
        l_sendMsgInfo.setSource("SUPERVISOR");
        l_sendMsgInfo.setMethodID("PP_STATUS");

        FrameworkEntityProvider l_frwProvider = SupervisorResources.getInstance().getFrameworkEntityProvider();
        Iterator<Map.Entry<String, FrameworkInfo>> l_frwIter = l_frwProvider.getLocalInfoMap().entrySet().iterator();
        StringBuilder l_sb = new StringBuilder();
        FrameworkInfo l_frwInfo = null;
        while (l_frwIter.hasNext())
        {
            l_frwInfo = l_frwIter.next().getValue();

            // A framework that has never reported an alive time gets a fixed TIME_STAMP literal
            // instead of a formatted date.
            if (l_frwInfo.getAliveTime() == null)
            {
                l_sb.append("<data TIME_STAMP=\"1979-01-10 08:00:00.000\" ");
            }
            else
            {
                l_sb.append("<data TIME_STAMP=\"" + Utility.getDateString(l_frwInfo.getAliveTime(), "yyyy-MM-dd HH:mm:ss.SSS")
                    + "\" ");
            }
            l_sb.append("SERVER_IP=\"" + l_frwInfo.getServerIP() + "\" ");
            l_sb.append("FRAMEWORK_ID=\"" + l_frwInfo.getFrameworkID() + "\" ");
            l_sb.append("MEMBER_ID=\"" + l_frwInfo.getMemberID() + "\" ");
            l_sb.append("STATUS=\"" + l_frwInfo.getMsgStatus() + "\" ");
            l_sb.append("VM_SIZE=\"" + l_frwInfo.getVmSize() + "\" ");
            l_sb.append("SUPERVISOR_NAME=\"" + SupervisorResources.getInstance().getMySupervisor().getName() + "\" />\n");
        }

        String l_sendMessage = l_sendMsgInfo.ConvertToStringDataSet(l_curTime, l_sb.toString());

        ISender l_sender = SupervisorResources.getInstance().getCommunicationResource().getClientChannel();
        // When there is no client channel, nothing is sent, but the built message is still logged.
        if (l_sender != null)
        {
            l_sender.sendToClient(l_sendMessage);
        }

        writeLog("sendFrameworkStatusToClient", l_sendMessage, (short) 20);
    }

    /**
     * Callers here pass mode 10 for failures and force-down results, and 20 for sent messages and
     * purge completion.
     */
    protected void writeLog(String functionName, String message, short mode) {

        Logger.write(loggerName, "FrameworkWorker", functionName, message, mode);
    }

}
