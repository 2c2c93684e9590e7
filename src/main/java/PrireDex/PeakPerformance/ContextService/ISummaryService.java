/*
 * Extends IService with an execute that takes only the message and returns the produced messages
 * or throws PeakPerformanceException.
 */
package PrireDex.PeakPerformance.ContextService;

import PrireDex.PeakPerformance.API.AbstractObjectMessage;
import PrireDex.PeakPerformance.Exception.PeakPerformanceException;

import java.util.ArrayList;

public interface ISummaryService extends IService
{
    public ArrayList<AbstractObjectMessage> execute(AbstractObjectMessage p_message) throws PeakPerformanceException;
}
