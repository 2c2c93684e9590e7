package PrireDex.PeakPerformance.Framework.Application;

import PrireDex.PeakPerformance.Framework.FrameworkManagerService;

/**
 * ModelInfo 객체는 PPS에 적재된 모델 정보를 추출하기위해 생성한 객체입니다.
 * ModelInfo 객체는 IModelProviderContainer 객체를 반환하는 getModelProviderContainer만을 제공합니다.
 */
public class ModelInfo {
	/**
	 * The instance is built eagerly when the class loads. Its constructor captures the dispatcher
	 * once, so the framework manager must already hold its dispatcher before ModelInfo is first
	 * touched.
	 */
	private static ModelInfo modelInfo = new ModelInfo();

	private ApplicationDispatcher applicationDispatcher = null;

	private ModelInfo() {
		applicationDispatcher = FrameworkManagerService.getInstance().getApplicationDispatcher();
	}

	public static ModelInfo getInstance() {
		return modelInfo;
	}

	/**
	 * 입력된 Application name과 매핑된 IModelProviderContainer 객체를 반환합니다. <br>
	 * Application이 없으면 null 을 반환합니다.
	 * 
	 * @param p_appName
	 *            어플리케이션 명
	 */
	public IModelProviderContainer getModelProviderContainer(final String p_appName) {
		final ApplicationContainer l_appContainer = applicationDispatcher.getApplicationContainer(p_appName);
		IModelProviderContainer l_result = null;

		if (l_appContainer != null) {
			l_result = l_appContainer.getModelProviderContainer();
		}
		return l_result;
	}
}
