/*
 * Chooses the provider implementation named by the TYPE property of the SYSTEM.DMI.PROVIDER
 * configuration entry and creates it by reflection through its no-argument constructor. Every
 * failure is logged at level 10 and swallowed, including an unknown class or a class that does not
 * implement IInterfaceProvider. The finally block then installs a DefaultInterfaceProvider
 * whenever nothing was set. The shown code runs this setup only through the nested initializer,
 * and until it runs getGenericInterfaceProvider returns null.
 */
package PrireDex.PeakPerformance.DMI;

import PrireDex.PeakPerformance.Application.IInterfaceProvider;
import PrireDex.PeakPerformance.Framework.Config.GeneralConfig;
import PrireDex.PeakPerformance.Framework.Config.PeakPerformanceConfig;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.StringHandler;

public class GenericInterfaceContainer {
	private static GenericInterfaceContainer interfaceContainer = new GenericInterfaceContainer();
	private static IInterfaceProvider interfaceProvider = null;

	private static void initialize(){
		try {
			PeakPerformanceConfig l_config = PeakPerformanceConfig.getInstance();
			GeneralConfig      l_generalConfig = l_config.getConfig("SYSTEM.DMI.PROVIDER");
			String             l_type = null;

			if( l_generalConfig!=null ) {
				l_type = l_generalConfig.getProperty("TYPE");
				if( l_type!= null ) {
					l_type = l_type.trim();
					// A TYPE that is empty after trimming counts as unset, so the default provider
					// is used.
					if( !l_type.equals("") )
						interfaceProvider = (IInterfaceProvider)Class.forName(l_type).newInstance();
				}
			}
		} catch (ClassNotFoundException cnfe){
			Trace.writeLog("GenericInterfaceContainer", "initialize", StringHandler.getStackTrace(cnfe), (short) 10);
		} catch (InstantiationException ie){
			Trace.writeLog("GenericInterfaceContainer", "initialize", StringHandler.getStackTrace(ie), (short) 10);
		} catch (IllegalAccessException iae) {
			Trace.writeLog("GenericInterfaceContainer", "initialize", StringHandler.getStackTrace(iae), (short) 10);
		} catch (Exception e) {
			Trace.writeLog("GenericInterfaceContainer", "initialize", StringHandler.getStackTrace(e), (short) 10);
		} catch (Throwable te) {
			Trace.writeLog("GenericInterfaceContainer", "initialize", StringHandler.getStackTrace(te), (short) 10);
		}finally{
			//instance of base class 
			if( interfaceProvider==null )
				interfaceProvider = new DefaultInterfaceProvider();
		}
	}

	public GenericInterfaceContainer getInstance(){
		return interfaceContainer;
	}

	public IInterfaceProvider getGenericInterfaceProvider(){
		return interfaceProvider;
	}
	
	static class GenericInterfaceContainerInitializer{
		void init(){
			initialize();
		}
	}
}
