/*
 * Declares no members, so subclasses inherit only its type.
 */
package PrireDex.PeakPerformance.Message;

public abstract class AbstractSerialQueue
{
}
