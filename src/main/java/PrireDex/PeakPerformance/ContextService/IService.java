/*
 * Common contract for the service interfaces in this package: initialize from a config string,
 * refresh, an initialized flag with its setter, sync requests, a two-argument execute returning
 * messages, and a processing-state check.
 */
package PrireDex.PeakPerformance.ContextService;

import PrireDex.PeakPerformance.API.AbstractObjectMessage;
import PrireDex.PeakPerformance.Exception.PeakPerformanceException;

import java.util.ArrayList;

public interface IService
{
	public void initialize(String p_config);
	
	public void refresh();

	public boolean isInitialized();

	public void setInitialized(boolean flag);

	public void onRequestSync();
	
	public ArrayList<AbstractObjectMessage> execute(AbstractObjectMessage p_message, Object isLastAnalysis) throws PeakPerformanceException;
	
	public boolean isProcessing();
}
