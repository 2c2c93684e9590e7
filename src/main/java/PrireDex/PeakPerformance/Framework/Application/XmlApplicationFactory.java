/*
 * Creates XML workflow applications that get the factory's workflow controller, name and DAS name
 * together with the requested model type and model name.
 */
package PrireDex.PeakPerformance.Framework.Application;

import PrireDex.PeakPerformance.Application.AbstractApplicationFactory;
import PrireDex.PeakPerformance.Application.IPeakPerformanceApplication;

/**
 * Factory class that creates XML workflow applications.
 */
public class XmlApplicationFactory extends AbstractApplicationFactory
{
	public XmlApplicationFactory()
	{
		super();
	}

	@Override
	public IPeakPerformanceApplication createApplication(String p_modelType, String p_modelName, String p_name)
	{
		// The application is named with the factory's own getName(); p_name is not passed on.
		return new XmlWorkflowPeakPerformanceApplication(getWorkflowController(), this.getName(), p_modelType, p_modelName, this.getDASName());
	}
}
