package PrireDex.PeakPerformance.ContextService;

import PrireDex.PeakPerformance.API.AbstractObjectMessage;
import PrireDex.PeakPerformance.Exception.PeakPerformanceException;

import java.util.ArrayList;

/**
 * This Time Summary Service is an optional summary services
 * <n> You can write your own time summary services by inheriting this class.</n>
 * 
 * @see ITimeSummaryService
 * 
 */
public abstract class AbstractTimeSummaryService implements ITimeSummaryService {
	private boolean initialized = false;
	private boolean isProcessing = false;

	public boolean isProcessing() {
		return this.isProcessing;
	}

	public void setProcess(boolean isProcessing) {
		this.isProcessing = isProcessing;
	}

	public boolean isInitialized() {
		return this.initialized;
	}

	public void setInitialized(boolean isInitialized) {
		this.initialized = isInitialized;
	}

	/**
	 * Keeps isProcessing true for exactly as long as the one-argument execute runs. The finally
	 * block clears it whether execute returns or throws. The extra object argument is not passed
	 * on.
	 */
	public ArrayList<AbstractObjectMessage> execute(AbstractObjectMessage objectMessage, Object object) throws PeakPerformanceException {
		this.setProcess(true);
		try {
			return this.execute(objectMessage);
		} finally {
			this.setProcess(false);
		}
	}

	public void onRequestSync() {

	}
}
