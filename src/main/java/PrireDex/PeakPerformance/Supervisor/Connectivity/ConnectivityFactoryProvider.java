package PrireDex.PeakPerformance.Supervisor.Connectivity;

import PrireDex.PeakPerformance.Framework.Config.GeneralConfig;
import PrireDex.PeakPerformance.Supervisor.Connectivity.Socket.SocketChannelFactory;
import PrireDex.PeakPerformance.Supervisor.Connectivity.TIB.TibChannelFactory;

import java.util.HashMap;

/**
 * Picks the channel factory of a supervisor channel by its BUS_TYPE: TIB or SOCKET; null for any other bus.
 * Both are built-in ("default") factories, whose senders are AbstractSenders configured by initialize(GeneralConfig).
 */
public final class ConnectivityFactoryProvider
{
	private ConnectivityFactoryProvider()
	{
	}

	/**
	 * Called with true by the supervisor and with false inside a framework. Both built-in buses serve either side
	 * alike, so nothing depends on it.
	 */
	public static void setSupervisor(boolean p_isSupervisor)
	{
	}

	public static IChannelFactory getChannelFactory(GeneralConfig p_channelConfig)
	{
		return createFactory(p_channelConfig.getProperty("BUS_TYPE"));
	}

	public static IChannelFactory getChannelFactory(HashMap<String, String> p_channelProperties)
	{
		return createFactory(p_channelProperties.get("BUS_TYPE"));
	}

	/**
	 * Always true, as both factories createFactory can return are built-in, so their senders are
	 * configured by initialize(GeneralConfig).
	 */
	public static boolean isServerDefault()
	{
		return true;
	}

	public static boolean isClientDefault()
	{
		return true;
	}

	/**
	 * The match is exact and case-sensitive: "tib", an unknown bus or a missing BUS_TYPE gives
	 * null, which every caller has to check.
	 */
	private static IChannelFactory createFactory(String p_busType)
	{
		if ("TIB".equals(p_busType))
		{
			return new TibChannelFactory();
		}
		else if ("SOCKET".equals(p_busType))
		{
			return new SocketChannelFactory();
		}
		return null;
	}
}
