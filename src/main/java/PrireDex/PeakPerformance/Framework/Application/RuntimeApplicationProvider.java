/*
 * Turns an application moniker into a class name, loads that class as the workflow object, and
 * hands it to the owning RuntimeApplication once execute has been called. The constructor parses
 * the moniker and builds the class name. loadApplication then creates the instance and waits for
 * execute to set the executed flag. It fires threadEvent only after that flag is set. execute
 * installs the workflow only if threadEvent has already fired and loading succeeded, so the order
 * in which the two calls meet decides whether the workflow is installed.
 */
package PrireDex.PeakPerformance.Framework.Application;

import PrireDex.PeakPerformance.Application.AbstractPeakPerformanceWorkflow;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.StringHandler;
import PrireDex.PeakPerformance.Utility.Thread.ThreadEvent;

import java.util.HashMap;

public class RuntimeApplicationProvider 
{
	
	
	/**
	 * Stays null when the class cannot be loaded or instantiated; execute then installs nothing.
	 */
	private AbstractPeakPerformanceWorkflow object = null;
	private HashMap listEventHandler = new HashMap();

	private RuntimeApplication application = null;	
	private ThreadEvent threadEvent = new ThreadEvent();
	/**
	 * Set by execute and polled by loadApplication, which cannot finish until this becomes true.
	 */
	private boolean executed = false;
	
	private String className = null;
	
	private Thread thread = null;

	public RuntimeApplicationProvider(RuntimeApplication obj, String name , String moniker)
	{
		 // The name parameter is not used; only the moniker decides the class name.
		 this.className = this.getClassName(parseMoniker(moniker));
		 this.application = obj;
	}

	private String[] parseMoniker(String moniker) throws IllegalArgumentException {
		int protPos = moniker.indexOf("://");
		if (protPos <= 0) {
			throw new IllegalArgumentException("Invalid moniker!");
		}
		String urlDatabase = moniker.substring(protPos + 3);
		String seperators = "/"; // / is only seperator. 
		
		String[] parts = urlDatabase.split(seperators);
			
		return parts;
	}
	
	public void setDelimeterApplicationName(char p_delimeter)
	{
		// className is already computed in the constructor with the default delimiter, so a new
		// delimiter only affects later getClassName calls.
		delimeter = p_delimeter;
	}
	
	private char delimeter = '\u007f';
	
	private String getClassName(String[] parts)
	{
		String componentName = null;
		String equipmentName = null;
		
		StringBuffer className = new StringBuffer();	
		
		String strAppName = null;
		int index = -1;
		if ( parts != null && parts.length > 0)
		{
			strAppName = parts[0];
			// The last delimiter splits the first path part: for "A{d}B" with {d} the delimiter,
			// componentName is "B", equipmentName is "A" and the result is "B." plus
			// makeValidClassName("A") plus "B".
			index = strAppName.lastIndexOf(delimeter);
			if ( index != -1 )
			{
				componentName = strAppName.substring(index + 1);
				equipmentName = strAppName.substring(0, index);
				
				if ( componentName != null && !componentName.equals("") )
				{
					className.append(componentName).append(".");
				}
				className.append(StringHandler.makeValidClassName(equipmentName)).append(componentName);
			}
		}// Application Name
		
		
		// Returns null when there are no parts or the first part has no delimiter.
		if ( className.length() != 0 )
		{
			return className.toString();
		}
		
		return null;
	}

	public void loadApplication()
	{
		try 
		{
			// Uses the current thread's context class loader, so the class must be visible to it
			// and have a no-argument constructor.
			object = (AbstractPeakPerformanceWorkflow)Thread.currentThread().getContextClassLoader().loadClass(this.className).newInstance();

		} 
		catch (Exception e) 
		{
			writeLog("loadApplication", "There is no class " + this.className, (short) 10);			
			writeLog("loadApplication", StringHandler.getStackTrace(e), (short) 40);	
		}
		
		// Polls every 100 ms, blocking the caller until execute has run; an interrupted sleep is
		// ignored and polling goes on.
		while(executed == false)
		{
			try 
			{
				Thread.sleep(100);
			} 
			catch (Exception e) 
			{
			}		
		}
		
		this.threadEvent.fire();
	}
	
	public void execute() 
	{
		executed = true;

		
		// If loadApplication has not fired yet, this call only releases its wait and no workflow
		// is set.
		if ( this.threadEvent.isFired())
		{
			if ( object != null )
			{
				application.setWorkflow(object);
			}
		}
	}

	
	public void reset()
	{
		application.setWorkflow(null);
	}

	public void setLoggerName(String string) 
	{
	}
	
	private final void writeLog(String functionName, String message, short mode)
	{
		Trace.writeLog("RuntimeApplicationProvider", functionName, message, mode);
	}
}
