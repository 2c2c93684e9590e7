package PrireDex.PeakPerformance.Supervisor.Commander;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Thread that drains one output stream of a started PP process and prints its lines on the supervisor's console,
 * so that the child never blocks on a full pipe. close() ends it.
 */
public class ProcessResultPrint extends Thread
{
	private final InputStream input;

	public ProcessResultPrint(InputStream p_input)
	{
		this.input = p_input;
		// Daemon, so a reader blocked on the child's pipe never keeps the supervisor's JVM alive
		// after the rest has ended.
		setDaemon(true);
	}

	@Override
	public void run()
	{
		// Decodes with the platform default charset.
		BufferedReader l_reader = new BufferedReader(new InputStreamReader(input));
		String l_line = null;
		try
		{
			while ((l_line = l_reader.readLine()) != null)
			{
				System.out.println(l_line);
			}
		}
		catch (IOException e)
		{
			// the stream was closed
		}
	}

	public void close() throws IOException
	{
		input.close();
	}
}
