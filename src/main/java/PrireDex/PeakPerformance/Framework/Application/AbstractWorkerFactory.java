/*
 * Base worker factory holding settings that are mostly set after construction: the application
 * name, the generation rule, the key flag and a model-provider container. It numbers workers with
 * a running counter and takes the cached pool size from the rule. The queue, thread-count and
 * thread-state reports return empty strings.
 */
package PrireDex.PeakPerformance.Framework.Application;

import PrireDex.PeakPerformance.Application.IApplicationGenerationRule;
import PrireDex.PeakPerformance.Utility.Thread.IGenerationRule;
import PrireDex.PeakPerformance.Utility.Thread.IWorkerFactory;

public abstract class AbstractWorkerFactory implements IWorkerFactory {

    private String applicationName;

    private IApplicationGenerationRule applicationGenerationRule;

	private int index = 0;

	private boolean isUsingKey;

    private IModelProviderContainer modelProviderContainer = null;

    public AbstractWorkerFactory() {
    }

    public AbstractWorkerFactory(final String p_applicationName) {
        this.applicationName = p_applicationName;
    }

    @Override
    public void setName(final String p_applicationName) {
        this.applicationName = p_applicationName;
    }

    public String getName() {
        return this.applicationName;
    }

    public String getApplicationName() {
        return this.getName();
    }

    public IApplicationGenerationRule getGenerationRule() {
        return this.applicationGenerationRule;
    }

    public boolean isUsingKey() {
        return this.isUsingKey;
    }

    public int getIndex() {
        // Pre-increments, so the first call returns 1 and the second returns 2; every call
        // advances the counter.
        return ++this.index;
    }

    @Override
    public void setUsingKey(final boolean p_usingKey) {
        this.isUsingKey = p_usingKey;
    }

    public void setGenerationRule(final IGenerationRule p_rule) {
        // Casts the general rule to IApplicationGenerationRule, so a rule of any other type throws
        // ClassCastException here.
        this.applicationGenerationRule = (IApplicationGenerationRule) p_rule;
    }

    public IModelProviderContainer getModelProviderContainer() {
        return this.modelProviderContainer;
    }

    /**
     * Package-private, so only classes in this package can set the container.
     */
    void setModelProviderContainer(final IModelProviderContainer p_modelProviderContainer) {
        this.modelProviderContainer = p_modelProviderContainer;
    }

    @Override
    public int getCachedPoolSize() {
        // Reports 0 while no rule has been set.
        if (this.applicationGenerationRule != null) {
            return this.applicationGenerationRule.getCachedPoolSize();
        }
        return 0;
    }

    @Override
    public String getQueueSize() {
        return "";
    }

    @Override
    public String getCurrentThreadSize() {
        return "";
    }

    @Override
    public String getThreadState() {
        return "";
    }
}
