package PrireDex.PeakPerformance.Exception;

/**
 * Checked exception with only the default constructor, so it has no message or cause.
 */
public class TimeOutException extends Exception {

}
