/*
 * Factory methods that each return a new commander for one platform, typed as AbstractCommander.
 */
package PrireDex.PeakPerformance.Supervisor.Commander;

public class CommanderFactory
{
	public static AbstractCommander createWindowCommander()
	{
		return new WindowsCommander();
	}

	public static AbstractCommander createUnixCommander()
	{
		return new UnixCommander();
	}
}
