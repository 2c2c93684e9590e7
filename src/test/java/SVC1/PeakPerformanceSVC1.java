package SVC1;

import PrireDex.PeakPerformance.API.UserMessage;
import PrireDex.PeakPerformance.Application.AbstractPeakPerformanceWorkflow;
import PrireDex.PeakPerformance.DMI.GenericInterfaceContainer;
import PrireDex.PeakPerformance.Framework.FrameworkManagerService;

import java.io.Serializable;

/**
 * A workflow of the tests (application SVC1, factory APP1.App1Factory): it reports the framework services it sees,
 * method SERVICES (the DMI provider, the version info, the framework and member ids), and asks the ACTIVE for its data,
 * method SYNC; as the ACTIVE, it answers a data sync request with its member id. The answer is logged and replied.
 */
public class PeakPerformanceSVC1 extends AbstractPeakPerformanceWorkflow
{
	@Override
	public void onStarted()
	{
	}

	@Override
	public void onUserCommand(UserMessage p_message)
	{
		String l_method = p_message.getUserMessage();
		String l_answer = null;
		if ("SYNC".equals(l_method))
		{
			try
			{
				// A failed sync request is put into the reply text, so the caller still gets an
				// answer instead of an exception.
				l_answer = "sync=\"" + getApplication().requestDataSync() + "\"";
			}
			catch (Exception e)
			{
				l_answer = "sync=\"" + e + "\"";
			}
		}
		else
		{
			FrameworkManagerService l_service = FrameworkManagerService.getInstance();
			Object l_provider = new GenericInterfaceContainer().getGenericInterfaceProvider();
			// A missing provider or missing version info is written as the text "null" rather than
			// failing the command.
			l_answer = "provider=\"" + (l_provider == null ? null : l_provider.getClass().getName()) + "\" versions=\""
					+ (l_service.getVersionInfo() == null ? null : "" + l_service.getVersionInfo().size()) + "\" fid=\""
					+ l_service.getFrameworkID() + "\" mid=\"" + l_service.getMemeberID() + "\"";
		}
		writeLog("PeakPerformanceSVC1", "onUserCommand", "SVC1 " + l_method + " " + l_answer, (short) 10);
		// The reply replaces the request text in the same message. l_answer already holds its
		// attributes, quotes included.
		p_message.setUserMessage("<service id=\"SVC1\" target=\"" + getApplication().getTarget() + "\"><method id=\"" + l_method
				+ "\" " + l_answer + "/></service>");
	}

	@Override
	public Serializable onRequestDataSync()
	{
		// If MID is not set, the string concatenation gives "data of null".
		return "data of " + System.getProperty("MID");
	}

	@Override
	public void onStopped()
	{
	}
}
