package PrireDex.PeakPerformance.Supervisor;

import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.StringHandler;

import java.util.HashMap;

public class SenderFactory {

	/**
	 * Description 
	 * <br>Method  : createSender
	 * <br>설명    :  CSS, CUSTOM, TIB, Other Bus(Sender Type)에 따라 사용할 Bus type을 결정한다.
	 * @param p_channelList : Map
	 * @return msgSender : IMessageSender
	 */
	public static IMessageSender createSender(HashMap<String, String> p_channelList) {
		IMessageSender msgSender;

		msgSender = null;
		// BUS_TYPE is matched case-sensitively. A missing or unknown type returns null, and the
		// returned sender has not been through init yet.
		if ("TIB".equals(p_channelList.get("BUS_TYPE"))) {
			msgSender = new TibSender();
		} else if ("CSS".equals(p_channelList.get("BUS_TYPE"))) {
			msgSender = new CssSender();
		} else if ("CUSTOM".equals(p_channelList.get("BUS_TYPE"))) {
			try {
				// Loads the class named by FRAMEWORK_SENDER_TYPE through its no-arg constructor.
				// Any failure, including a class not implementing IMessageSender, is logged and
				// null is returned.
				msgSender = (IMessageSender) Class.forName(p_channelList.get("FRAMEWORK_SENDER_TYPE")).newInstance();
			} catch (Exception e) {
				Trace.writeLog("SenderFactory", "createSender", StringHandler.getStackTrace(e),(short) 10);
			}
		}

		return msgSender;
	}
}
