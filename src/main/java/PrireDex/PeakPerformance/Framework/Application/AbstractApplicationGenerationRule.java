/*
 * Base for application generation rules that keeps the factory given at construction and creates
 * applications through it. The refresh, validate, sync and key-list hooks have empty default
 * bodies, so subclasses override only the ones they need.
 */
package PrireDex.PeakPerformance.Framework.Application;

import PrireDex.PeakPerformance.Application.IApplicationFactory;
import PrireDex.PeakPerformance.Application.IApplicationGenerationRule;
import PrireDex.PeakPerformance.Application.IPeakPerformanceApplication;

import java.util.List;

public abstract class AbstractApplicationGenerationRule implements IApplicationGenerationRule {
	private final IApplicationFactory applicationFractory;
	public AbstractApplicationGenerationRule( final IApplicationFactory p_applicationFractory )
	{
		this.applicationFractory = p_applicationFractory;
	}
	
	protected IPeakPerformanceApplication createApplication( final String p_modelType , final String p_modelName ){
		// Always passes an empty string as the factory's third argument; a subclass that needs
		// another value can call getApplicationFactory directly.
		return this.applicationFractory.createApplication(p_modelType, p_modelName, "");
	}
	
	protected IApplicationFactory getApplicationFactory(){
		return this.applicationFractory;	
	}
	
	@Override
	public void refresh(String p_target) {
	}
	@Override
	public void validate(){
	};

	public void setSyncData(String p_uniqueId, String p_data) {	};

	public void doLastSync(String p_uniqueName) {	};

	@Override
	public List<String> getKeyList() {
		return null;
	};
	
	

}
