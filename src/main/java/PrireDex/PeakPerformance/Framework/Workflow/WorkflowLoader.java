/*
 * Builds one WorkflowContainer for an application and model pair. init creates the inner
 * WorkflowLoaderImpl, which derives a class name and a lookup key. In debug mode it loads a class
 * already present through Class.forName; otherwise it asks the WorkflowManager's code provider for
 * binary code and loads it with a SingleClassLoader, or loads zip and jar code on a helper thread
 * whose context class loader is the new loader. The outer fields are state that the inner class
 * reads and overwrites, so setSubClassLoader must come before init, and init before
 * getWorkflowContainer.
 */
package PrireDex.PeakPerformance.Framework.Workflow;

import PrireDex.PeakPerformance.Framework.Config.PeakPerformanceConfig;
import PrireDex.PeakPerformance.Framework.ISystemManager;
import PrireDex.PeakPerformance.FrameworkTrace;
import PrireDex.PeakPerformance.Supervisor.Utility;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.Assembly.ByteClassLoader;
import PrireDex.PeakPerformance.Utility.Assembly.JarClassLoader;
import PrireDex.PeakPerformance.Utility.Assembly.SingleClassLoader;
import PrireDex.PeakPerformance.Utility.Assembly.ZipClassLoader;
import PrireDex.PeakPerformance.Utility.StringHandler;
import PrireDex.PeakPerformance.Utility.Thread.ThreadStart;

public class WorkflowLoader
{
	private WorkflowLoaderImpl loader = null;
	/**
	 * When true, the code provider is never consulted, and a class is loaded only if initiated is
	 * also true.
	 */
	private boolean debug = false;
	/**
	 * Enables falling back to loadLocalWorkflow when the provider, its binary code or its loading
	 * is missing or fails.
	 */
	private boolean initiated = false;
	private final String appName;
	private final String modelName;
	/**
	 * Not final because zip and jar loading replace it with the provider's deployed time before
	 * TLoadWorkflow stamps the container.
	 */
	private String deployedTime;
	/**
	 * Written by loadWorkflow and read by TLoadWorkflow on the helper thread.
	 */
	private ByteClassLoader classLoader = null;
	private ClassLoader subClassLoader = null;

	public WorkflowLoader(String p_appName, String p_modelName, String p_deployedTime)
	{
		this.appName = p_appName;
		this.modelName = p_modelName;
		this.deployedTime = p_deployedTime;
	}

	public WorkflowLoader(String p_appName, String p_modelName, String p_deployedTime, boolean p_init, boolean p_debug)
	{
		this(p_appName, p_modelName, p_deployedTime);
		this.initiated = p_init;
		this.debug = p_debug;
	}

	public void init()
	{
		loader = new WorkflowLoaderImpl();
		loader.init();
	}

	/**
	 * Returns null when nothing loaded; throws NullPointerException if init was never called,
	 * since loader is still null.
	 */
	public WorkflowContainer getWorkflowContainer()
	{
		return loader.getWorkflowContainer();
	}

	/**
	 * Only the zip and jar class loaders receive this; the single-class path ignores it.
	 */
	public void setSubClassLoader(ClassLoader p_classLoader)
	{
		this.subClassLoader = p_classLoader;
	}

	public class WorkflowLoaderImpl
	{
		private WorkflowContainer workflowContainer = null;
		private String workflowName = null;

		private void init()
		{
			String l_keyName = null;

			// Outside UNIT mode the key joins model and application with the delimiter character,
			// e.g. appName "A", modelName "M" gives key "M" + (char) 127 + "A", while the class
			// name is "A." plus the validated form of "MA".
			if (PeakPerformanceConfig.getInstance().getFrameworkType() == ISystemManager.FRAMEWORK_TYPE.UNIT)
			{
				try
				{
					// 모델 이름이 PeakPerformance로 끝나는 경우 애플리케이션 공통 키로 로딩
					if (modelName != null && modelName.endsWith("PeakPerformance"))
					{
						workflowName = appName + "." + StringHandler.makeValidClassName(modelName + appName);

						l_keyName = "PeakPerformance" + appName;

						loadWorkflow(l_keyName);
					}
					else if (modelName != null && !modelName.equals(""))
					{
						// A null or empty model name in UNIT mode loads nothing, leaving the
						// container null.
						workflowName = modelName;

						loadWorkflow(modelName);
					}
				}

				catch (Exception e)
				{
					FrameworkTrace.getInstance().writeLog(this.getClass().getSimpleName(),
							"init", "Internal", StringHandler.getStackTrace(e),
							(short) 10);
				}
			}
			else
			{
				workflowName = appName + "." + StringHandler.makeValidClassName(modelName + appName);

				l_keyName = modelName + WorkflowManager.delimeterAppModel + appName;
				loadWorkflow(l_keyName);
			}

		}

		private WorkflowContainer getWorkflowContainer()
		{
			return workflowContainer;
		}

		/**
		 * Class.forName resolves through this class's own loader; the container gets an empty
		 * deployed time and the local flag, which refreshWorkflow checks to keep local workflows
		 * out of its cache.
		 */
		private void loadLocalWorkflow(String p_workflowName)
		{
			try
			{
				Class l_workflowClass = Class.forName(p_workflowName);

				if (l_workflowClass != null)
				{
					workflowContainer = new WorkflowContainer(p_workflowName);
					workflowContainer.setDeployedTime("");
					workflowContainer.setWorkflowClass(l_workflowClass);
					workflowContainer.setLocalWorkflow(true);
				}

				FrameworkTrace.getInstance().writeLog(this.getClass().getSimpleName(),
						"loadLocalWorkflow",
						"Internal",
						"Loads the workflow from local : " + p_workflowName,
						(short) 20);
			}
			catch (ClassNotFoundException cnfe)
			{
				Trace.writeLog(this.getClass().getSimpleName(), "loadLocalWorkflow", p_workflowName + ">"
						+ "No Class from Local", (short) 10);
				FrameworkTrace.getInstance().writeLog(this.getClass().getSimpleName(),
						"loadLocalWorkflow",
						"Internal",
						"No Class from local : ClassNotFoundException : " + p_workflowName,
						(short) 10);
			}
		}

		/**
		 * The key only selects binary code from the provider; the class actually loaded is always
		 * named by workflowName.
		 */
		private void loadWorkflow(String p_keyName)
		{
			Class l_workflowClass = null;
			try
			{
				boolean l_neededThreadJob = false;

				String l_workflowName = workflowName;
				if (debug)
				{
					// Debug mode with initiated false leaves the container null without any
					// logging.
					if (initiated)
					{
						// 밖에서 메모리에 로딩 하였는 경우
						l_workflowClass = Class.forName(l_workflowName);
						if (l_workflowClass != null)
						{
							loadLocalWorkflow(l_workflowName);
						}
					}
				}
				else
				{
					try
					{
						ICodeProvider l_codeProvider = WorkflowManager.getInstance().getCodeProvider();
						if (l_codeProvider != null)
						{
							IBinaryCode l_binaryCode = l_codeProvider.getBinaryCode(p_keyName, deployedTime);
							if (l_binaryCode != null)
							{
								// Type 0 loads the single class here, on the calling thread, with
								// the provider's deployed time; type 1 builds a zip loader, and
								// every other value a jar loader, both finished on the helper
								// thread.
								switch (l_binaryCode.getBinaryCodeType())
								{
									case 0:
										classLoader =
												new SingleClassLoader(l_workflowName, l_binaryCode
														.getBinaryCode());
										l_workflowClass = classLoader.loadClass(l_workflowName);

										if (l_workflowClass != null)
										{
											workflowContainer = new WorkflowContainer(l_workflowName);
											workflowContainer.setDeployedTime(l_binaryCode.getDeployedTime());
											workflowContainer.setWorkflowClass(l_workflowClass);
											workflowContainer.setLocalWorkflow(false);
										}

										break;

									case 1:
										classLoader = new ZipClassLoader(l_binaryCode.getBinaryCode(), true);
										classLoader.addSubClassLoader(subClassLoader);
										// Saved in the outer field because TLoadWorkflow reads
										// deployedTime rather than the binary code object.
										deployedTime = l_binaryCode.getDeployedTime();
										l_neededThreadJob = true;

										break;

									default:
										classLoader = new JarClassLoader(l_binaryCode.getBinaryCode(), true);
										classLoader.addSubClassLoader(subClassLoader);
										deployedTime = l_binaryCode.getDeployedTime();
										l_neededThreadJob = true;
								}

								// The helper thread's context class loader is the new archive
								// loader, so context-loader lookups made while loading see the
								// archive; join blocks until TLoadWorkflow has set
								// workflowContainer, so the result is visible once init returns.
								if (l_neededThreadJob)
								{
									Thread t =
											new Thread(new ThreadStart(this,
													"TLoadWorkflow"));
									t.setName("WorkflowLoader : TLoadWorkflow");
									t.setContextClassLoader(classLoader);
									t.start();
									t.join();
								}
							}
							else
							{
								FrameworkTrace.getInstance().writeLog(this.getClass().getSimpleName(),
										"init",
										"Internal",
										"IBinaryCode is null : " + l_workflowName,
										(short) 10);

								// Without binary code, an initiated load falls back to a class
								// already on the local class path.
								if (initiated)
								{
									loadLocalWorkflow(l_workflowName);
								}
							}
						}
						else
						{
							FrameworkTrace.getInstance().writeLog(this.getClass().getSimpleName(),
									"init",
									"Internal",
									"ICodeProvider is null : " + l_workflowName,
									(short) 10);

							if (initiated)
							{
								loadLocalWorkflow(l_workflowName);
							}
						}
					}
					catch (Exception e)
					{
						// Provider or loading exceptions are logged to both traces before the same
						// local fallback.
						FrameworkTrace.getInstance().writeLog(this.getClass().getSimpleName(),
								"init",
								"Internal",
								e.getMessage(),
								(short) 10);
						Trace.writeLog(this.getClass().getSimpleName(),
								"init",
								StringHandler.getStackTrace(e),
								(short) 10);
						if (initiated)
						{
							loadLocalWorkflow(l_workflowName);
						}
					}
				}
			}

			catch (Throwable e)
			{
				// Catches what the inner handler does not, such as a missing class in debug mode,
				// and raises an alarm naming workflowName.
				System.out.println(StringHandler.getStackTrace(e));
				Trace.writeLog(this.getClass().getSimpleName(),
						"init",
						StringHandler.getStackTrace(e),
						(short) 10);

				FrameworkTrace.getInstance().writeLog(this.getClass().getSimpleName(),
						"init",
						"Internal",
						StringHandler.getStackTrace(e),
						(short) 10);

				Utility.sendAlarm("WORKFLOWNAME",
						workflowName,
						"Workflow is null : " + workflowName);
			}
		}

		/**
		 * Runs on the helper thread; classLoader, workflowName and deployedTime are all written
		 * before start, so it sees them. Any Throwable is logged with an alarm, and the container
		 * stays null.
		 */
		public void TLoadWorkflow()
		{
			try
			{
				if (classLoader != null)
				{
					String l_workflowName = workflowName;
					Class l_workflowClass = classLoader.loadClass(l_workflowName);

					if (l_workflowClass != null)
					{
						workflowContainer = new WorkflowContainer(l_workflowName);
						workflowContainer.setDeployedTime(deployedTime);
						workflowContainer.setWorkflowClass(l_workflowClass);
						workflowContainer.setLocalWorkflow(false);
					}
					else
					{
						System.out.println("Workflow is null.");
						FrameworkTrace.getInstance().writeLog(this.getClass().getSimpleName(),
								"TLoadWorkflow",
								"Internal",
								"Workflow is null : " + l_workflowName,
								(short) 20);
					}
				}
				else
				{
					System.out.println("ClassLoader is null.");
					FrameworkTrace.getInstance().writeLog(this.getClass().getSimpleName(),
							"TLoadWorkflow",
							"Internal",
							"ClassLoader is null. ",
							(short) 20);
				}
			}
			catch (Throwable e)
			{
				FrameworkTrace.getInstance().writeLog(this.getClass().getSimpleName(),
						"TLoadWorkflow",
						"Internal",
						StringHandler.getStackTrace(e),
						(short) 10);

				Utility.sendAlarm("WORKFLOWNAME",
						workflowName,
						"Workflow is null : " + workflowName);
			}
		}
	}
}
