package PrireDex.PeakPerformance.Framework.Workflow;

import PrireDex.PeakPerformance.Application.AbstractPeakPerformanceWorkflow;
import PrireDex.PeakPerformance.FWG.Connectivity.FWGSocketSender;
import PrireDex.PeakPerformance.FWG.Message.FWGMessage;
import PrireDex.PeakPerformance.Framework.Config.FWGConfig;
import PrireDex.PeakPerformance.Framework.Config.PeakPerformanceConfig;
import PrireDex.PeakPerformance.FrameworkTrace;
import PrireDex.PeakPerformance.Supervisor.Utility;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.StringHandler;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Workflow를 관리 합니다. <br/>
 * <br/>
 * 이 클래스는 ICodeProvider로 부터 클래스 정보를 받아, 적절하게 Java Workflow를 생성하고, 제공합니다.
 *
 */
public class WorkflowManager
{
	private static WorkflowManager workflowManager = null;
	/**
	 * Separates the model name from the application name in provider keys built by WorkflowLoader
	 * outside UNIT mode.
	 */
	public static char delimeterAppModel = (char) 127;

	/**
	 * WorkflowManager의 Instance를 구합니다.
	 *
	 * @return WorkflowManager
	 */
	public static synchronized WorkflowManager getInstance()
	{
		if (workflowManager == null)
		{
			workflowManager = new WorkflowManager();
		}

		return workflowManager;
	}

	/**
	 * The cache is keyed as appName + "." + makeValidClassName(modelName + appName). Access is
	 * guarded by synchronizing on the map itself.
	 */
	private HashMap<String, WorkflowContainer> workflowList = null;
	private HashMap<String, ClassLoader> hashAppClassLoader = null;

	private boolean debug = false;
	private ICodeProvider codeProvider = null;

	private WorkflowManager()
	{
		workflowList = new HashMap<String, WorkflowContainer>();
		hashAppClassLoader = new HashMap<String, ClassLoader>();

	}

	/**
	 * 각 Application별 Fexible Loader를 수행할 수 있는 기능을 제공한다.
	 *
	 * @param p_appName
	 *            , p_classLoader
	 */
	public void putApplicationClassLoader(String p_appName, ClassLoader p_classLoader)
	{
		// Only loads after this call use the loader; containers already cached keep theirs.
		hashAppClassLoader.put(p_appName, p_classLoader);
	}

	/**
	 * 초기화된 WorkflowManager에 세팅된 CodeProvider를 반환 합니다.
	 *
	 * @return workflowManager가 사용하고 있는 codeProvider
	 */
	public ICodeProvider getCodeProvider()
	{
		return codeProvider;
	}

	/**
	 * WorkflowManager를 초기화 합니다.
	 *
	 * @param p_codeProvider
	 *            , p_debug
	 */
	public void initialize(ICodeProvider p_codeProvider, boolean p_debug)
	{
		// Without a provider, only first-time loads can succeed, and only through the classpath
		// fallback. Debug mode bypasses the provider entirely.
		codeProvider = p_codeProvider;
		debug = p_debug;
	}

	/**
	 * 파라미터로 전달받은 모델 이름과 애플리케이션 이름에 해당하는 Workflow를 반환합니다. <br/>
	 * <br/>
	 * 이 메서드는 WorkflowManager가 관리하는 객체들 중 해당하는 이름의 Workflow를 반환합니다. 만약 해당하는 Workflow
	 * Class가 없다면, WorkflowManager가 가지고 있는 CodeProvider를 통해서 새로운 Workflow Class를
	 * 가져와 인스턴스화 합니다.
	 *
	 * @param p_modelName
	 *            , p_appName
	 *
	 * @return AbstractPeakPerformanceWorkflow
	 */
	public AbstractPeakPerformanceWorkflow getWorkflow(String p_appName, String p_modelName)
	{
		AbstractPeakPerformanceWorkflow l_workflow = null;
		String l_workflowName = p_appName + "." + StringHandler.makeValidClassName(p_modelName + p_appName);
		WorkflowContainer l_container = null;

		synchronized (workflowList)
		{
			try
			{
				l_container = workflowList.get(l_workflowName);
			}
			catch (Exception e)
			{
			}
		}

		// The load runs outside the lock, so concurrent first calls may each load; the later put
		// replaces the earlier entry.
		if (l_container == null)
		{
			// A deployed time of " " with p_init true allows the local classpath fallback when the
			// provider yields nothing.
			l_container = loadWorkflow(p_appName, p_modelName, " ", true);
			if (l_container != null)
			{
				synchronized (workflowList)
				{
					workflowList.put(l_workflowName, l_container);
				}

				try
				{
					l_workflow = l_container.getWorkflow();
				}
				catch (Throwable e)
				{
					// A container that fails to instantiate is evicted, so the next call loads it
					// again.
					workflowList.remove(l_workflowName);
					Trace.writeLog(this.getClass().getSimpleName(),
							"getWorkflow",
							StringHandler.getStackTrace(e),
							(short) 10);
				}
			}
		}
		else
		{
			try
			{
				l_workflow = l_container.getWorkflow();
			}
			catch (Throwable e)
			{
				workflowList.remove(l_workflowName);
				Trace.writeLog(this.getClass().getSimpleName(),
						"getWorkflow",
						StringHandler.getStackTrace(e),
						(short) 10);
			}
		}

		if (l_workflow == null)
		{
			// The alarm text joins the raw names and skips makeValidClassName, so it can differ
			// from the cache key.
			Utility.sendAlarm("WORKFLOWNAME",
					p_appName + "." + p_modelName + p_appName,
					"Workflow is null : " + p_appName + "." + p_modelName + p_appName);
		}
		return l_workflow;
	}

	/**
	 * 파라미터로 전달받은 모델 이름과 애플리케이션 이름을 가지고 CodeProvider에서 Workflow Class 정보를 다시 가져와
	 * 관리 목록을 갱신합니다. <br/>
	 * <br/>
	 * 전달받은 Deploy Time이 기존 Deploy Time보다 이전이면 갱신하지 않습니다.
	 * 
	 * @param p_modelName
	 *            , p_appName, p_deployedTime
	 * @return boolean
	 */
	public boolean refreshWorkflow(String p_appName, String p_modelName, String p_deployedTime)
	{
		boolean result = false;
		WorkflowContainer l_container = null;
		String l_deployedTime = "";
		String l_workflowName = p_appName + "." + StringHandler.makeValidClassName(p_modelName + p_appName);

		// Loading happens while the lock is held, so getWorkflow lookups wait until a refresh
		// completes.
		synchronized (workflowList)
		{
			try
			{
				l_container = workflowList.get(l_workflowName);
			}
			catch (Exception e)
			{
				FrameworkTrace.getInstance().writeLog(this.getClass().getSimpleName(),
						"refreshWorkflow",
						"Internal",
						e.getStackTrace() + "",
						(short) 10);
			}

			if (l_container != null)
			{
				l_deployedTime = l_container.getDeployedTime();
			}

			if (p_deployedTime != null)
			{
				p_deployedTime = p_deployedTime.trim();
			}

			if (l_deployedTime != null)
			{
				l_deployedTime = l_deployedTime.trim();
			}

			// The comparison is a plain lexicographic string comparison, so times must share one
			// fixed-width format: "10" sorts after "09" but before "9". An equal time also
			// reloads. A null new time never refreshes. With no cached entry the old time is "",
			// so any non-null time passes.
			if (p_deployedTime != null && p_deployedTime.compareTo(l_deployedTime) >= 0)
			{
				// The old deployed time is sent to the provider, and p_init is false, so there is
				// no classpath fallback. The new container carries the provider's time.
				l_container = loadWorkflow(p_appName, p_modelName, l_deployedTime, false);
				if (l_container != null)
				{
					if (l_container.getLocalWorkflow() == false)
					{
						workflowList.put(l_workflowName, l_container);
					}

					FrameworkTrace.getInstance().writeLog(this.getClass().getSimpleName(),
							"refreshWorkflow",
							"Internal",
							"Success refresh Workflow : " + p_appName + " " + p_modelName,
							(short) 10);

					FWGConfig fwgConfig = PeakPerformanceConfig.getInstance().getSystemConfig().getFWGConfig();
					// A revoke notice goes out only when FWG is configured and enabled, and only
					// after a successful reload.
					if (fwgConfig != null && fwgConfig.isUseYn())
					{
						FWGMessage message = new FWGMessage("WORKFLOW_REVOKE", "STATE", "INFO");
						Map<String, String> l_dataAttr = new LinkedHashMap<>();
						l_dataAttr.put("appName", p_appName);
						l_dataAttr.put("modelName", p_modelName);
						l_dataAttr.put("oldDeployedTime", l_deployedTime);
						l_dataAttr.put("newDeployedTime", p_deployedTime);
						message.setDataAttribute(l_dataAttr);
						FWGSocketSender.getInstance().putMessage(message);
					}
					result = true;
				}
			}
		}

		return result;
	}

	/**
	 * 주어진 정보에 대해 CodeProvider에서 Workflow Class 정보를 가져와 Workflow Class를 로딩한 후에
	 * Workflow Container에 담아 반환합니다.
	 * 
	 * @param p_modelName
	 *            , p_appName, p_deployedTime, p_init
	 * @return WorkflowContainer
	 */
	public WorkflowContainer loadWorkflow(String p_appName,
			String p_modelName,
			String p_deployedTime,
			boolean p_init)
	{
		// A fresh WorkflowLoader is made for every call. Returns null when nothing was loaded.
		WorkflowContainer l_container = null;

		WorkflowLoader l_loader = new WorkflowLoader(p_appName, p_modelName, p_deployedTime, p_init, debug);

		ClassLoader l_classLoader = hashAppClassLoader.get(p_appName);
		if (l_classLoader != null)
		{
			l_loader.setSubClassLoader(l_classLoader);
		}
		l_loader.init();
		l_container = l_loader.getWorkflowContainer();
		if (l_container != null)
		{
			FrameworkTrace.getInstance().writeLog(this.getClass().getSimpleName(),
					"loadWorkflow",
					"Internal",
					"Success load of new workflow : " + p_appName + " " + p_modelName,
					(short) 10);
		}
		else
		{
			FrameworkTrace.getInstance().writeLog(this.getClass().getSimpleName(),
					"loadWorkflow",
					"Internal",
					"WorkflowContainer is null : " + p_appName + "." + p_modelName + p_appName,
					(short) 10);
		}

		return l_container;
	}
}
