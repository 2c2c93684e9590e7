/*
 * Orders scheduler items by ascending execute time, with ties broken by scheduler name so equal
 * times get a fixed order.
 */
package PrireDex.PeakPerformance.Message;

import java.util.Comparator;

public class ScheduleMessageSorting implements Comparator<SchedulerItem>
{
    @Override
    public int compare(SchedulerItem p_first, SchedulerItem p_second)
    {
        if (p_first.getExecuteTime() > p_second.getExecuteTime())
        {
            return 1;
        }
        else if (p_first.getExecuteTime() < p_second.getExecuteTime())
        {
            return -1;
        }
        else
        {
            // For example, two items at time 100 named "A" and "B" compare negative.
            return p_first.getSchedulerName().compareTo(p_second.getSchedulerName());
        }
    }
}
