/*
 * Holds the initialized and processing flags for an alarm service and wraps the two-argument
 * execute so that the processing flag is true only while the one-argument execute runs.
 */
package PrireDex.PeakPerformance.ContextService;

import PrireDex.PeakPerformance.API.AbstractObjectMessage;
import PrireDex.PeakPerformance.Exception.PeakPerformanceException;

import java.util.ArrayList;

public abstract class AbstractAlarmService implements IAlarmService {
	private boolean initialized = false;
	private boolean isProcessing = false;

	public boolean isProcessing() {
		return isProcessing;
	}

	public void setProcess(boolean p_isProcessing) {
		isProcessing = p_isProcessing;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void setInitialized(boolean p_isInitialized) {
		initialized = p_isInitialized;
	}

	/**
	 * The finally block clears the processing flag even when the delegate throws a
	 * PeakPerformanceException, so isProcessing never stays true after a failed call.
	 */
	public ArrayList<AbstractObjectMessage> execute(AbstractObjectMessage p_objectMessage, Object p_object) throws PeakPerformanceException {
		setProcess(true);
		try {
			return this.execute(p_objectMessage);
		} finally {
			setProcess(false);
		}
	}

	public void onRequestSync() {

	}
}
