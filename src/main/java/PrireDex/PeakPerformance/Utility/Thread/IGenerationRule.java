package PrireDex.PeakPerformance.Utility.Thread;

import java.util.List;

/**
 * Rule by which workers get the applications (or services) they run, keyed by target.
 */
public interface IGenerationRule
{
	/**
	 * Refreshes what the rule holds for the one target p_target.
	 */
	public void refresh(String p_target);

	public void validate();

	public int getCachedPoolSize();

	public List<String> getKeyList();
}
