package PrireDex.PeakPerformance.DAS2.Util;

/**
 * The named parameters that callers build for DAS2.select.
 */
public class QueryParameter extends AbstractQueryParameter
{
}
