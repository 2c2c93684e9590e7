package PrireDex.PeakPerformance.Framework.Application;

import PrireDex.PeakPerformance.Application.IModelGroup;

/**
 * This interface is model provider container for model group.
 */
public interface IModelProviderContainer {
	/**
	 * Callers in this package look models up by the message target. A null or empty model name, or
	 * a null model group, is treated as a missing model and reported as error 100.
	 */
	public void initialize(boolean p_initial);

	/**
	 * This methos is only used by model only type application.
	 * It return model name correspond to target.
	 */
	public String getModelName(final String p_key);

	/**
	 * This method is only used by model group type applicaiton.
	 * It return ModelGroup correspond to Target.
	 */
	public IModelGroup getModelNameList(final String p_target);

	public boolean hasKey(final String p_target);

	public String[] getEqpNameList();

	public void refresh();

	public void refreshModel(final String p_appName);
}
