package PrireDex.PeakPerformance.Supervisor;

import PrireDex.PeakPerformance.Exception.TimeOutException;

import java.util.HashMap;

/**
 * Bus sender contract used by SenderFactory. An implementation gets init with the channel map
 * before any send or sendWait.
 */
public interface IMessageSender {
  
	/**
	 * Description 
	 * <br>Method  : init
	 * <br>설명    : initialization
	 * @param p_channelList : Map
	 */
    public void init(HashMap<String, String> p_channelList);
    
    /**
     * Description 
     * <br>Method  : send
     * <br>설명    : send message
     * @param p_message : String
     */
    public void send(String p_message);
    
    /**
     * Description 
     * <br>Method  : sendWait
     * <br>설명    : send message and return result
     * @param p_message : String
     * @param p_timeOut : long
     * @return Object(Result)
     * @throws TimeOutException : Exception
     */
    public Object sendWait(String p_message, long p_timeOut) throws TimeOutException;
    
    /**
     * Description 
     * <br>Method  : send
     * <br>설명    : send byte message
     * @param p_message : byte[]
     */
    public void send(byte[] p_message);
}
