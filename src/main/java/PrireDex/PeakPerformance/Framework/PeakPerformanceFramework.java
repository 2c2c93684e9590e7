/*
 * Routes incoming queue items either to system-level dispatchers or, through an internal queue and
 * one worker thread, to the application dispatcher. putMessage sorts items by application name:
 * names beginning with "@" go straight to the system or monitor dispatcher, and all others are
 * queued. TDispatch forwards each queued item and then writes a trace record. The dispatchers are
 * fetched from the framework manager in initialize, which must run before items reach the queue
 * because the worker thread is already running from the constructor.
 */
package PrireDex.PeakPerformance.Framework;

import PrireDex.PeakPerformance.Connectivity.AbstractQueueItem;
import PrireDex.PeakPerformance.Framework.Application.ApplicationDispatcher;
import PrireDex.PeakPerformance.Message.EquipmentModel;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.Collections.ThreadQueue;
import PrireDex.PeakPerformance.Utility.Thread.ThreadStart;

import java.util.ArrayList;

public class PeakPerformanceFramework implements IApplicationFramework {
	/**
	 * Holds only application items, since system and monitor items never pass through it.
	 */
	private ThreadQueue<AbstractQueueItem> queue = null; 
	private ApplicationDispatcher appDispatcher = null;
	private SystemDispatcher systemDispatcher = null;
	private MonitorDispatcher monitorDispatcher = null;

	private AbstractControlManager frameworkManager = null;

	private String loggerName = "framework";
	
	private ArrayList<Thread> threadList = new ArrayList<Thread>();

	public PeakPerformanceFramework() {
		
		writeLog("PeakPerformanceFramework", "Dispatcher Queue was instanctiated", (short) 10);

		queue   = new ThreadQueue<AbstractQueueItem>();
		
		writeLog("PeakPerformanceFramework", "System Queue was instanctiated", (short) 10);
		
		Thread dispatch = new Thread(new ThreadStart(this,"TDispatch"));
		threadList.add(dispatch);
		dispatch.setName("PeakPerformanceFramework : TDispatch");
		dispatch.start();
	}


	@Override
	public void putMessage(AbstractQueueItem p_item) {
		String l_eqpId = null;
		String l_appName = null;

		writeLog("putMessage", "put QueueItem", (short) 40);

		if(p_item != null){
			
			Trace.writeLog(System.getProperty("MID"),
					p_item.getPid(),
					p_item.getTid(),
					p_item.getApplicationName(),
					p_item.getEqpId(),						
					"FRAMEWORK TRACE",
					"PeakPerformanceFramework", "PutMessage", 
					(short) 20,
					"PASS");
			
			// Application names starting with "@" are system events
			l_appName = p_item.getApplicationName();
			// For example "@MONITOR" goes to the monitor dispatcher. "@ALARM" is dropped without a
			// log entry, and so is "@SYSTEM" if initialize has not yet set the system dispatcher.
			// A null name goes to the queue.
			if(l_appName != null && l_appName.startsWith("@") ) {
				if(systemDispatcher != null && l_appName.equals("@SYSTEM") ){				 
					systemDispatcher.putMessage(p_item);
				}else if(monitorDispatcher != null && l_appName.equals("@MONITOR") ){
					monitorDispatcher.putMessage(p_item);
				}				
			}else{
				l_eqpId = p_item.getEqpId();
				if(l_eqpId == null || l_eqpId.equals("")){
					writeLog("putMessage", "There is no equipment id. Send it DEFAULT Queue", (short) 40);
					l_eqpId = "DEFAULT";
				}
				queue.enqueue(p_item);
			}			
		}
	}
	
	public void TDispatch(){
		AbstractQueueItem l_item = null;

		for(;;){
			
			l_item = null;

			l_item = queue.dequeue();
			
			if(l_item == null){
				break;
			}
			
			// Forwarding happens before the trace, so the PASS record is written only after
			// appDispatcher.putMessage returns.
			appDispatcher.putMessage(l_item);		
			
			Trace.writeLog(System.getProperty("MID"),
					l_item.getPid(),
					l_item.getTid(),
					l_item.getApplicationName(),
					l_item.getEqpId(),						
					"FRAMEWORK TRACE",
					"PeakPerformanceFramework",
					"TDispatch",
					(short) 20,
					"PASS");
		}
	}

	/**
	 * The config text is not used, and the result of EquipmentModel.getInstance is discarded.
	 */
	@Override
	public void initialize(String p_configXml) {

		frameworkManager = FrameworkManager.getInstance();
		appDispatcher = frameworkManager.getApplicationDispatcher();
		systemDispatcher = frameworkManager.getSystemDispatcher();
		monitorDispatcher = frameworkManager.getMonitorDispatcher();
		EquipmentModel.getInstance();

		writeLog("initialize", "Application Dispatcher was initialized." , (short) 10);

	}

	@Override
	public String getQueueSize() {
		StringBuffer l_result = new StringBuffer();

		l_result.append("Framework=" + queue.getCount());

		return l_result.toString();
	}

	@Override
	public String getThreadSize() {
		StringBuffer l_result = new StringBuffer();

		// The list holds just the dispatch thread, so this reports "Framework=1".
		l_result.append("Framework=" + threadList.size());
		
		return l_result.toString();
	}
	
	private void writeLog(String p_functionName, String p_message, short p_mode){		
		Trace.writeLog("PeakPerformanceFramework", p_functionName, p_message, p_mode);
	}	
}
