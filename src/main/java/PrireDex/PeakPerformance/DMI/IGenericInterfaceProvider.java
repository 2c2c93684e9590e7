/*
 * Adds no members to IInterfaceProvider; DefaultInterfaceProvider implements it.
 */
package PrireDex.PeakPerformance.DMI;

import PrireDex.PeakPerformance.Application.IInterfaceProvider;

public interface IGenericInterfaceProvider extends IInterfaceProvider{
	
}
