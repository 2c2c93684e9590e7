/*
 * Declares the framework types CENTRAL, UNIT and DEBUG, plus an execute method that maps a request
 * string to a string result.
 */
package PrireDex.PeakPerformance.Framework;

public abstract interface ISystemManager
{

	
	public static enum FRAMEWORK_TYPE
	{
		CENTRAL,UNIT,DEBUG
	}
	
	public String execute(String p_request);
}
