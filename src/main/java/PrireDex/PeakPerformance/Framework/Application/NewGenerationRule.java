package PrireDex.PeakPerformance.Framework.Application;

import PrireDex.PeakPerformance.Application.AbstractPeakPerformanceApplication;
import PrireDex.PeakPerformance.Application.IApplicationFactory;
import PrireDex.PeakPerformance.Application.IPeakPerformanceApplication;

/**
 * Builds a new application on every request. Nothing is pooled, so setApplication ignores its
 * argument and getCachedPoolSize reports 0.
 */
public class NewGenerationRule extends AbstractApplicationGenerationRule
{
	
	public NewGenerationRule(IApplicationFactory fractory)
	{
		super(fractory);
	}

	//TODO : 이 클래스가 Application pool 을 가지는 것으로 할 것인가 ? 
	public void setApplication(AbstractPeakPerformanceApplication p_application)
	{
	}
	
	//이미 만들어 놓은 application 이 존재하지 않으므로, application 을 pool 로 부터 가져오지 않고 생성한다. 
	public IPeakPerformanceApplication getApplication(String p_key, String p_workflowModelType,	String p_workflowModelName)
	{
		IPeakPerformanceApplication l_result = null;
		l_result = createApplication(p_workflowModelType, p_workflowModelName);
		// key를 application에 설정함
		l_result.setUniqueName(p_key);
		// The key and factory are set before initialize() runs.
		l_result.setApplicationFactory(getApplicationFactory());

		l_result.initialize();

		return l_result;
	}

	// Application 을 pooling 하지 않는다.
	public int getCachedPoolSize()
	{
		return 0;
	}

}
