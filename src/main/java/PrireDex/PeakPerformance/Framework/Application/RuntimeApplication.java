/*
 * Wraps an optional workflow and passes start, stop and data-sync events to it, doing nothing
 * while none is attached. Each data sync re-reads the compress flag from the workflow, so
 * isCompress reflects the latest sync.
 */
package PrireDex.PeakPerformance.Framework.Application;

import PrireDex.PeakPerformance.Application.AbstractPeakPerformanceWorkflow;
import PrireDex.PeakPerformance.Utility.Collections.TimedObject;

import java.io.Serializable;

public class RuntimeApplication extends TimedObject {
	private AbstractPeakPerformanceWorkflow workflow = null;
	private boolean compress = false;

	public AbstractPeakPerformanceWorkflow getWorkflow() {
		return workflow;
	}

	protected final void setWorkflow(AbstractPeakPerformanceWorkflow p_workflow) {
		// null detaches the workflow (RuntimeApplicationProvider.reset); the other callers pass one
		workflow = p_workflow;

	}

	public final void onStarted() {
		if (workflow != null) {
			workflow.onStarted();
		}
	}

	public final void onStopped() {
		if (workflow != null) {
			workflow.onStopped();
		}
	}

	/**
	 * Returns null when no workflow is attached.
	 */
	public final Serializable onRequestDataSync() {
		Serializable l_result = null;

		if (workflow != null) {
			l_result = workflow.onRequestDataSync();
		}

		// This runs even without a workflow, so any value set through setCompress is cleared to
		// false.
		if (workflow != null && workflow.isCompress())
			compress = true;
		else
			compress = false;

		return l_result;
	}

	public boolean isCompress() {
		return compress;
	}

	/**
	 * The value lasts only until the next onRequestDataSync overwrites it.
	 */
	public void setCompress(boolean p_compress) {
		this.compress = p_compress;
	}
}
