/*
 * Empty class with no members, not extending the abstract factory.
 */
package PrireDex.PeakPerformance.Framework.Workflow;

public class DB2CodeProviderFactory
{
}
