package PrireDex.PeakPerformance.API;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Where a context service sends a message it produced: the next service type, or (APPLICATION) the named applications. */
public class RequiredContextService implements Serializable
{
	private static final long serialVersionUID = 1L;

	public enum ServiceType { APPLICATION, CONTEXT, ALARM, METROLOGY, NORMALIZATION, PERSISTENCE, SUMMARY, TIME_SUMMARY }

	private final ServiceType serviceType;
	private final ArrayList<String> applicationNameList;

	public RequiredContextService(ServiceType p_serviceType, List<String> p_applicationNameList)
	{
		serviceType = p_serviceType;
		// The caller's list is copied, so its later changes don't reach this object; a null list
		// throws NullPointerException. The getter hands out this copy itself.
		applicationNameList = new ArrayList<String>(p_applicationNameList);
	}

	public ServiceType getServiceType()
	{
		return serviceType;
	}

	public List<String> getApplicationNameList()
	{
		return applicationNameList;
	}
}
