package PrireDex.PeakPerformance.DatabaseSupport;

/**
 * Query dialects named by the queryType attribute of the DataAccessService configuration.
 */
public interface IQueryProvider
{
	enum QueryType
	{
		/**
		 * CUSTOM comes with a queryTypeInfo value, which QueryManager.initialize receives.
		 */
		ORACLE, MSSQL, CUSTOM
	}
}
