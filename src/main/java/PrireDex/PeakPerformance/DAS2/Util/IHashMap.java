package PrireDex.PeakPerformance.DAS2.Util;

/**
 * Named parameters for DAS2.select under their older name (used by the application managers).
 */
public class IHashMap extends AbstractQueryParameter
{
}
