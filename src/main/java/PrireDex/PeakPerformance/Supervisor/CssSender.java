package PrireDex.PeakPerformance.Supervisor;

import PrireDex.PeakPerformance.CSS.CSSConfiguration;
import PrireDex.PeakPerformance.CSS.CSSException;
import PrireDex.PeakPerformance.CSS.CSSMessage;
import PrireDex.PeakPerformance.CSS.CSSSender;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.StringHandler;

import java.util.HashMap;

/**
 * Every message goes to the single subject read from the "SUBJECT" entry at init.
 */
public class CssSender implements IMessageSender {
	/**Description  Subject  */
	private String  subject = null;
	
	/**Description  CSS Sender  */
	private CSSSender 	cssSender 	= null;

	/**
	 * Description 
	 * <br>Method  : init
	 * <br>설명    : Initialization Css Sender(Set map list and open)
	 * @param p_channelList : Map
	 */
	@Override
	public void init(HashMap<String, String> p_channelList) {
		// The CUSTOM entry is parsed into the shared CSSConfiguration before the sender is created
		// and opened.
		CSSConfiguration.getInstance().parse(p_channelList.get("CUSTOM"));
		this.subject = p_channelList.get("SUBJECT");
		
		this.cssSender = new CSSSender();
		this.cssSender.init();
		// A failed open is only logged and init still returns normally. Callers cannot tell from
		// init that the channel is not open.
		try {
			this.cssSender.open();
		} catch(CSSException e) {
			Trace.writeLog("CssSender","init",StringHandler.getStackTrace(e) , (short) 10);
		}
	}

	/**
	 * Description 
	 * <br>Method  : send
	 * <br>설명    : Css Send
	 * @param p_message : String
	 */
	@Override
	public void send(String p_message) {
		try {
			this.cssSender.send(subject, p_message);
		} catch(CSSException e) {
			Trace.writeLog("CssSender","send",StringHandler.getStackTrace(e) , (short) 10);
		}
	}
	
	/**
	 * Description 
	 * <br>Method  : sendWait
	 * <br>설명    : Css Send Wait(Return Message)
	 * @param p_message : String
	 * @return cssMessage.getStringBody():Object
	 */
	public Object sendWait(String p_message) {
		CSSMessage	cssMessage	= null;
		
		// A CSSException is logged, not thrown. Null therefore means either a failure or no
		// message returned.
		try {
			cssMessage = this.cssSender.sendWait(this.subject, p_message);
		} catch(CSSException e) {
			Trace.writeLog("CssSender","sendWait",StringHandler.getStackTrace(e) , (short) 10);
		}
		
		if (cssMessage == null) {
			return null;
		}
		return cssMessage.getStringBody();
	}

	/**
	 * @param p_message : byte[]
	 */
	@Override
	public void send(byte[] p_message) {
		
	}

	/**
	 * Description Method : sendWait
	 * @param p_message : String
	 * @param p_timeOut : long
	 * @return cssMessage.getStringBody():Object
	 */
	@Override
	public Object sendWait(String p_message, long p_timeOut) {
		CSSMessage	cssMessage	= null;
		
		try {
			// The timeout is narrowed to int, so values above Integer.MAX_VALUE wrap; for example
			// 2147483648L becomes -2147483648.
			cssMessage = this.cssSender.sendWait(this.subject, p_message, (int)p_timeOut);
		} catch(CSSException e) {
			Trace.writeLog("CssSender","sendWait",StringHandler.getStackTrace(e) , (short) 10);
		}
		
		if (cssMessage == null) {
			return null;
		}
		return cssMessage.getStringBody();
	}

}
