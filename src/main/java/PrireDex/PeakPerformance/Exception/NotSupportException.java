/*
 * A checked exception with no members, built only through Exception's default constructor.
 */
package PrireDex.PeakPerformance.Exception;

public class NotSupportException extends Exception {

}
