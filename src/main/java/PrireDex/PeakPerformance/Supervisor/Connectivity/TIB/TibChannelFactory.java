package PrireDex.PeakPerformance.Supervisor.Connectivity.TIB;

import PrireDex.PeakPerformance.Framework.Config.GeneralConfig;
import PrireDex.PeakPerformance.Supervisor.API.AbstractSupervisorListener;
import PrireDex.PeakPerformance.Supervisor.API.ISender;
import PrireDex.PeakPerformance.Supervisor.Connectivity.IChannelFactory;

/**
 * TIB 통신을 위한 Listener와 Sender를 생성하는 Factory 클래스  
 * 
 */
public class TibChannelFactory implements IChannelFactory
{

	/**
	 * TibChannelFactory Constructor
	 */
	public TibChannelFactory()
	{
	}

	/**
	 * Sender 생성 
	 * @param p_config		환경정보 
	 * @return				생성된 Sender 정보 
	 */
	@Override
	public ISender createSender(GeneralConfig p_config)
	{
		// Every call returns a new TibSender. p_config is not passed on, and initialize is not
		// called here.
		TibSender l_sender = null;
		l_sender = new TibSender();
			
		return l_sender;
	}

	/**
	 * SupervisorListener 생성 
	 * @param p_config		환경정보
	 * @return				SupervisorListner 정보 
	 */
	@Override
	public AbstractSupervisorListener createListener(GeneralConfig p_config)
	{
		// Every call returns a new TibListener. p_config is not passed on, and initialize is not
		// called here.
		TibListener l_listener= null;
		l_listener = new TibListener();
		
		return l_listener;
	}
}
