package APP1;

import PrireDex.PeakPerformance.Application.AbstractApplicationFactory;
import PrireDex.PeakPerformance.Application.IPeakPerformanceApplication;

/**
 * Example: the application factory of APP1 (the Application's factoryType / FACTORY_TYPE).
 * The framework calls createApplication(workerType, modelName, "") for each application instance it needs.
 */
public class App1Factory extends AbstractApplicationFactory
{
	@Override
	public IPeakPerformanceApplication createApplication(String p_workerType, String p_modelName, String p_uniqueName)
	{
		// p_uniqueName becomes the application's name; the factory passes on its own name as the
		// service and its data source name.
		App1Application l_application = new App1Application(getName(), p_uniqueName, getDASName());
		// the model name selects the workflow: "PeakPerformance" loads APP1.PeakPerformanceAPP1
		l_application.setModelName(p_modelName);
		return l_application;
	}
}
