/*
 * Base for applications created with the fixed type "DP" and the model name "PeakPerformance".
 * Subclasses supply the message-based execute, doExecute wraps it with revoke checks, and the
 * XML-based execute is sealed to return null.
 */
package PrireDex.PeakPerformance.ContextService;

import PrireDex.PeakPerformance.API.AbstractObjectMessage;
import PrireDex.PeakPerformance.Application.AbstractPeakPerformanceApplication;

import java.util.ArrayList;

import org.w3c.dom.Node;

public abstract class AbstractDPApplication extends AbstractPeakPerformanceApplication {
	public AbstractDPApplication(String p_dasName) {
		super("DP", "", p_dasName);
		super.modelName = "PeakPerformance";
	}

	/**
	 * do nothing(should not override)
	 */
	final public String execute(String methodName, Node xmlData) {
		return null;
	}

	/**
	 * isRevoke is checked both before and after the subclass execute, so revokeWorkflow can run
	 * twice in one call; if execute throws, the exception propagates and the second check is
	 * skipped.
	 */
	final public ArrayList<AbstractObjectMessage> doExecute(AbstractObjectMessage p_objectMessage) throws Exception {
		ArrayList<AbstractObjectMessage> l_result = null;

		if (isRevoke()) {
			revokeWorkflow();
		}

		l_result = this.execute(p_objectMessage);

		if (isRevoke()) {
			revokeWorkflow();
		}

		return l_result;
	}

	public abstract ArrayList<AbstractObjectMessage> execute(AbstractObjectMessage p_objectMessage) throws Exception;
}
