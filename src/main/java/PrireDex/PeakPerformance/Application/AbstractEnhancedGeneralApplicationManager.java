/*
 * Variant of the enhanced manager that serves every request from a single pool list keyed by the
 * fixed model name "PeakPerformance", ignoring the requested model. Creation and wiring follow the
 * parent's order. Any Throwable, not just an Exception, turns a failed creation into a null
 * result.
 */
package PrireDex.PeakPerformance.Application;

import PrireDex.PeakPerformance.Trace;

public abstract class AbstractEnhancedGeneralApplicationManager extends AbstractEnhancedApplicationManager {
	private static final String modelName = "PeakPerformance";

	@Override
	public AbstractPeakPerformanceApplication getApplication(String p_model, String p_uniqueName) {
		AbstractEnhancedPeakPerformanceApplication application = null;
		Trace.writeLog("AbstractAdvancedGeneralApplicationManager", "getApplication",
				"The model name of requested application for " + this.getName() + "  is " + modelName + ".",
				(short) 40);

		// p_model is never read, so every caller shares the same "PeakPerformance" list, though
		// p_uniqueName still reaches a newly created instance.
		application = (AbstractEnhancedPeakPerformanceApplication) this.objectPool.getObject(modelName);

		if (application == null) {
			try {
				Trace.writeLog("AbstractAdvancedGeneralApplicationManager", "getApplication",
						"Application for " + this.getName() + " is null, so it is required to create.", (short) 40);
				application = (AbstractEnhancedPeakPerformanceApplication) this.createApplication(modelName, "PRIREDEX");
				if (application != null) {
					application.setSubApplicationManager(this.subApplicationManager);
					application.setLoggerName(this.getLoggerName());
					application.setUniqueName(p_uniqueName);
					application.setApplidationManager(this);
					application.initialize();
					Trace.writeLog("AbstractModelApplicationManager", "getApplication",
							"Application  for " + this.getName() + "  is initialized. ", (short) 40);
					this.objectPool.setObject(modelName, application, false);
				} else
					Trace.writeLog("AbstractAdvancedGeneralApplicationManager", "getApplication",
							"application is null", (short) 40);
			} catch (Exception e) {
				application = null;
				Trace.writeLog("AbstractAdvancedGeneralApplicationManager", "getApplication",
						"Application  for " + this.getName() + "  is not created !!!", (short) 40);
			} catch (Throwable e) {
				// Errors thrown by createApplication or initialize also land here and yield null
				// instead of propagating to the caller.
				application = null;
				Trace.writeLog("AbstractAdvancedGeneralApplicationManager", "getApplication",
						"Application  for " + this.getName() + "  is not created !!!", (short) 40);
			}
		}
		return application;
	}

}
