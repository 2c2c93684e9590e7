package PrireDex.PeakPerformance.Supervisor.Entity.Provider;

/**
 * 역 할 : Entity Provider Factory
 */
public class EntityProviderFactory {
	/**
	 * Each call builds a new provider; nothing is cached, so two calls never share an instance.
	 */
	public static FrameworkEntityProvider createFrameworkEntityProvider() {
		return new FrameworkEntityProvider();
	}
	
	public static SupervisorEntityProvider createSupervisorEntityProvider() {
		return new SupervisorEntityProvider();
	}
	
	/**
	 * Workflow Create Management 정보를 관리하는 Provider
	 * @return 새 WCMEntityProvider
	 */
	public static WCMEntityProvider createWCMEntityProvider() {
		return new WCMEntityProvider();
	}
}
