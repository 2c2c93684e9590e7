package PrireDex.PeakPerformance.Utility.Thread;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Runnable that calls a public method of an object by its name, with the given arguments:
 * new Thread(new ThreadStart(this, "TDispatchMessage")).
 * The method is looked up at construction, so a wrong name fails where the thread is made.
 */
public class ThreadStart implements Runnable
{
	private final Object target;
	private final Method method;
	private final Object[] args;

	public ThreadStart(Object p_target, String p_methodName)
	{
		this(p_target, p_methodName, new Object[0]);
	}

	public ThreadStart(Object p_target, String p_methodName, Object[] p_args)
	{
		Method l_method = null;
		for (Method l_candidate : p_target.getClass().getMethods())
		{
			// The first public method, inherited ones included, whose name and argument count
			// match is taken. Overloads that differ only in parameter types are not told apart.
			if (l_candidate.getName().equals(p_methodName) && l_candidate.getParameterCount() == p_args.length)
			{
				l_method = l_candidate;
				break;
			}
		}
		if (l_method == null)
		{
			throw new IllegalArgumentException("No public method " + p_methodName + " with " + p_args.length + " arguments in "
					+ p_target.getClass().getName());
		}
		this.target = p_target;
		this.method = l_method;
		this.args = p_args;
	}

	/** Runs the method; what it throws goes on to the thread (its uncaught exception handler prints it). */
	@Override
	public void run()
	{
		try
		{
			method.invoke(target, args);
		}
		catch (InvocationTargetException e)
		{
			// The invoked method's own exception is rethrown as it is, so the thread's handler
			// sees it and not InvocationTargetException. Checked exceptions are wrapped in
			// RuntimeException.
			if (e.getCause() instanceof RuntimeException)
			{
				throw (RuntimeException) e.getCause();
			}
			if (e.getCause() instanceof Error)
			{
				throw (Error) e.getCause();
			}
			throw new RuntimeException(e.getCause());
		}
		catch (IllegalAccessException e)
		{
			// Possible even for a public method when the target's class itself is not accessible
			// here.
			throw new IllegalStateException(e);
		}
	}
}
