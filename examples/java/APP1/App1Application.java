package APP1;

import PrireDex.PeakPerformance.API.AbstractObjectMessage;
import PrireDex.PeakPerformance.API.UserMessage;
import PrireDex.PeakPerformance.Application.AbstractPeakPerformanceApplication;

import org.w3c.dom.Node;

/**
 * Example: the application of APP1. It hands the method of each message (object or XML text) to its workflow and
 * makes the workflow's answer the reply. The workflow is loaded by the framework, possibly by its own class loader,
 * so it is called through the base class only.
 */
public class App1Application extends AbstractPeakPerformanceApplication
{
	public App1Application(String p_serviceName, String p_name, String p_dasName)
	{
		super(p_serviceName, p_name, p_dasName);
	}

	@Override
	public void execute(String p_methodName, AbstractObjectMessage p_objectMessage) throws Exception
	{
		// A null answer (no workflow loaded) leaves the object message's text as it was.
		String l_answer = runWorkflow(p_methodName);
		if (l_answer != null)
		{
			p_objectMessage.setMessage(l_answer);
		}
	}

	@Override
	public String execute(String p_methodName, Node p_xmlData) throws Exception
	{
		// The XML data is not read; only the method name reaches the workflow.
		return runWorkflow(p_methodName);
	}

	private String runWorkflow(String p_methodName)
	{
		// Without a loaded workflow, both execute forms answer null.
		if (getWorkflow() == null)
		{
			return null;
		}
		UserMessage l_command = new UserMessage();
		l_command.setUserMessage(p_methodName);
		getWorkflow().onUserCommand(l_command);
		// The workflow answers by replacing the command text; if it leaves the text alone, the
		// method name itself comes back as the reply.
		return l_command.getUserMessage();
	}
}
