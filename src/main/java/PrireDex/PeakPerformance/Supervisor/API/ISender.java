/*
 * Declares the channel operations the supervisor uses: setting up server and client channels from
 * name-to-value maps, fire-and-forget sends to either side, a subject-addressed client send, and a
 * blocking sendWait.
 */
package PrireDex.PeakPerformance.Supervisor.API;

import PrireDex.PeakPerformance.Exception.TimeOutException;
import PrireDex.PeakPerformance.Framework.Config.GeneralConfig;

import java.util.HashMap;

/**
 * 서버 및 Client 채널로 메세지를 전송하는 Interface.
 * 
 * */
public interface ISender
{

	public void initServerChannel(HashMap<String, String> p_channelList);
	public void initClientChannel(HashMap<String, String> p_channelList);
	
	public void sendToServer(String p_msg);
	
	public void sendToClient(String p_msg);

	public void sendToClient(String p_clientSubject, String p_msg);

	public void initialize(GeneralConfig p_configuration);

	public void init(HashMap<String, String> p_channelList);

	public void send(String p_msg);

	/**
	 * This is the only method declared here that can throw a checked exception.
	 */
	public Object sendWait(String p_msg, long p_rqTime) throws TimeOutException;

	public void send(byte[] p_dataStreamBuffer);
}
