/*
 * Caches a key-to-model map taken from an IModelProvider and keeps it current according to the
 * application's UPDATE_TYPE setting. In unique mode the values are String model names, and in
 * group mode they are IModelGroup objects. initialize must run after construction: it initializes
 * the provider, loads the full map, reads the config and, for TOTAL_UPDATE or DELAYED_UPDATE,
 * starts one polling thread. Lookups read the current map without locking. Every change builds a
 * cloned map and swaps the reference, so a reader holding the old map never sees it change
 * underneath it, and lockObject serializes those swaps and the pending-key list.
 */
package PrireDex.PeakPerformance.Framework.Application;

import PrireDex.PeakPerformance.Application.IModelGroup;
import PrireDex.PeakPerformance.Application.IModelProvider;
import PrireDex.PeakPerformance.Framework.Config.ApplicationConfig;
import PrireDex.PeakPerformance.Framework.Config.PeakPerformanceConfig;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.StringHandler;
import PrireDex.PeakPerformance.Utility.Thread.ThreadStart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ModelProviderContainer implements IModelProviderContainer
{
	private final IModelProvider	modelProvider;
	private final String			dasName;
	private final String			loggerName;
	/**
	 * Set in initialize; decides whether map values are IModelGroup or String, which provider
	 * calls are used and which polling thread starts.
	 */
	private boolean					isModelGroup;

	/**
	 * Raw map whose value type follows isModelGroup; once published it is replaced wholesale
	 * rather than edited in place.
	 */
	private HashMap					modelList			= null;
	private Object					lockObject			= null;

	// Model 갱신 주기회가 적용 ( Auto, Disable, Update 가 적용 )
	private enum UpdateType
	{
		AUTO, DISABLE, TOTAL_UPDATE, DELAYED_UPDATE
	};

	private UpdateType				updateType			= UpdateType.AUTO;
	private long					updateInterval		= -1;
	/**
	 * Keys missed by lookups under DELAYED_UPDATE, waiting for the polling thread; it is allocated
	 * only in that mode and stays null in the others.
	 */
	private ArrayList<String>		newList				= null;

	/**
	 * Makes each polling loop skip its first pass; because continue still runs the finally block's
	 * sleep, the first reload comes one full interval after the thread starts.
	 */
	private boolean					isInit				= true;
	private String					appName				= null;

	public ModelProviderContainer(String p_appName, IModelProvider p_modelProvider, String p_dasName, String p_loggerName)
	{
		lockObject = new Object();
		modelList = new HashMap();
		modelProvider = p_modelProvider;
		dasName = p_dasName;
		loggerName = p_loggerName;

		appName = p_appName;
	}

	public void initialize(boolean p_isModelGroup)
	{
		isModelGroup = p_isModelGroup;

		modelProvider.initialize(dasName, loggerName);

		if (isModelGroup)
		{
			modelList = modelProvider.getGroupModelList();
		}
		else
		{
			modelList = modelProvider.getUniqueModelList();
		}

		// Model 갱신 주기회가 적용 ( Auto, Disable, Update 가 적용 )
		ApplicationConfig l_appConfig = PeakPerformanceConfig.getInstance().getApplicationConfig(appName);
		// Matching ignores case; a missing, empty or unrecognised value falls back to AUTO, so
		// "disabled" gives AUTO, not DISABLE.
		String l_updateType = l_appConfig.get("UPDATE_TYPE");
		if (l_updateType == null || l_updateType.equals(""))
		{
			updateType = UpdateType.AUTO;
		}
		else
		{
			if (l_updateType.equalsIgnoreCase("AUTO"))
			{
				updateType = UpdateType.AUTO;
			}
			else if (l_updateType.equalsIgnoreCase("DISABLE"))
			{
				updateType = UpdateType.DISABLE;
			}
			else if (l_updateType.equalsIgnoreCase("TOTAL_UPDATE"))
			{
				updateType = UpdateType.TOTAL_UPDATE;
			}
			else if (l_updateType.equalsIgnoreCase("DELAYED_UPDATE"))
			{
				updateType = UpdateType.DELAYED_UPDATE;
				newList = new ArrayList<String>();
			}
			else
			{
				updateType = UpdateType.AUTO;
			}
		}

		// AUTO and DISABLE start no thread and never read UPDATE_INTERVAL.
		if (updateType == UpdateType.TOTAL_UPDATE || updateType == UpdateType.DELAYED_UPDATE)
		{
			tranceUpdateInterval(l_appConfig.get("UPDATE_INTERVAL"));

			if (isModelGroup)
			{
				Thread TCheckModelList = new Thread(new ThreadStart(this, "TCheckModelGroupList"));
				TCheckModelList.setName("ModelProvider : TCheckModelGroupList");
				TCheckModelList.start();
			}
			else
			{
				Thread TCheckEquipmentList = new Thread(new ThreadStart(this, "TCheckEquipmentList"));
				TCheckEquipmentList.setName("ModelProvider : TCheckEquipmentList");
				TCheckEquipmentList.start();
			}
		}
	}

	// Model 갱신 주기회가 적용 ( Auto, Disable, Update 가 적용 )
	private void tranceUpdateInterval(String p_updateInterval)
	{
		// default value = 1 hour
		long l_updateInterval = -1;
		// UPDATE_INTERVAL is taken in minutes; missing, empty, unparseable, zero or negative
		// values all become 60.
		if (p_updateInterval == null || p_updateInterval.equals(""))
		{
			l_updateInterval = 60;
		}
		else
		{
			try
			{
				l_updateInterval = Long.parseLong(p_updateInterval);
			}
			catch (Exception e)
			{
				l_updateInterval = 60;
			}
			if (l_updateInterval <= 0)
			{
				l_updateInterval = 60;
			}
		}

		// Converted to milliseconds for Thread.sleep, e.g. "15" gives 15 * 60 * 1000 = 900000 and
		// the default gives 3600000.
		updateInterval = l_updateInterval * 60 * 1000;
	}

	public String getModelName(String p_key)
	{
		// On a miss, AUTO asks the provider for this one key, DELAYED_UPDATE queues the key once
		// and returns null for now, and DISABLE or TOTAL_UPDATE simply return null.
		String l_result = (String) modelList.get(p_key);
		if (l_result == null)
		{
			if (updateType == UpdateType.AUTO)
			{
				l_result = modelProvider.getUniqueModel(p_key);
			}
			else if (updateType == UpdateType.DELAYED_UPDATE)
			{
				synchronized (lockObject)
				{
					if (!newList.contains(p_key)) newList.add(p_key);
				}
			}
			if (l_result != null)
			{
				synchronized (lockObject)
				{
					// A found value goes into a clone that then replaces modelList, so concurrent
					// readers keep a consistent map.
					HashMap l_modelList = (HashMap) modelList.clone();
					l_modelList.put(p_key, l_result);
					modelList = l_modelList;
				}
			}
		}
		return l_result;
	}

	public IModelGroup getModelNameList(String p_key)
	{
		// Group-mode counterpart of getModelName with the same miss handling per update type,
		// casting cached values to IModelGroup.
		IModelGroup l_result = (IModelGroup) modelList.get(p_key);
		if (l_result == null)
		{
			if (updateType == UpdateType.AUTO)
			{
				l_result = modelProvider.getGroupModel(p_key);
			}
			else if (updateType == UpdateType.DELAYED_UPDATE)
			{
				synchronized (lockObject)
				{
					if (!newList.contains(p_key)) newList.add(p_key);
				}
			}
			if (l_result != null)
			{
				synchronized (lockObject)
				{
					HashMap l_modelList = (HashMap) modelList.clone();
					l_modelList.put(p_key, l_result);
					modelList = l_modelList;
				}
			}
		}
		return l_result;
	}

	public boolean hasKey(String p_key)
	{
		// Consults only the cached map, never the provider.
		return modelList.containsKey(p_key);
	}

	public void refresh()
	{
		if (isModelGroup)
		{
			// Replaces the whole map with the provider's full list, so entries added one at a time
			// since the last load survive only if the provider returns them too.
			modelList = modelProvider.getGroupModelList();
		}
		else
		{
			modelList = modelProvider.getUniqueModelList();
		}
	}

	public String[] getEqpNameList()
	{
		String[] l_eqpNameList = new String[modelList.size()];
		// Returns a snapshot of the cached keys; toArray allocates a larger array if the map has
		// grown since its size was read.
		l_eqpNameList = (String[]) modelList.keySet().toArray(l_eqpNameList);
		return l_eqpNameList;
	}

	public void TCheckEquipmentList()
	{
		// Model 갱신 주기회가 적용 ( Auto, Disable, Update 가 적용 )
		if (updateType == UpdateType.TOTAL_UPDATE)
		{
			// TOTAL_UPDATE reloads the full map every updateInterval; an exception is logged at
			// level 10 and the loop keeps going.
			while (true)
			{
				try
				{
					if (isInit)
					{
						isInit = false;
						continue;
					}

					refresh();
				}
				catch (Exception e)
				{
					Trace.writeLog("ModelProviderContainer", "TCheckEquipmentList", StringHandler.getStackTrace(e),
							(short) 10);
				}
				finally
				{
					try
					{
						Thread.sleep(updateInterval);
					}
					catch (Exception e1)
					{
					}
				}
			}
		}
		else if (updateType == UpdateType.DELAYED_UPDATE)
		{
			while (true)
			{
				try
				{
					if (isInit)
					{
						isInit = false;
						continue;
					}

					synchronized (lockObject)
					{
						ArrayList<String> l_newEqpList = new ArrayList<String>();
						// Each pending key is retried with the provider; found ones go into one
						// clone that replaces modelList, and keys still unresolved become the new
						// pending list for the next pass.
						HashMap l_modelList = (HashMap) modelList.clone();
						for (int i = 0; i < newList.size(); i++)
						{
							String l_eqp = newList.get(i);
							String l_model = modelProvider.getUniqueModel(l_eqp);
							if (l_model == null)
							{
								l_newEqpList.add(l_eqp);
							}
							else
							{
								l_modelList.put(l_eqp, l_model);
								modelList = l_modelList;
							}
						}
						newList = l_newEqpList;
					}
				}
				catch (Exception e)
				{
					Trace.writeLog("ModelProviderContainer", "TCheckEquipmentList", StringHandler.getStackTrace(e),
							(short) 10);
				}
				finally
				{
					try
					{
						Thread.sleep(updateInterval);
					}
					catch (Exception e1)
					{
					}
				}
			}
		}
	}

	public void TCheckModelGroupList()
	{
		// Model 갱신 주기회가 적용 ( Auto, Disable, Update 가 적용 )
		if (updateType == UpdateType.TOTAL_UPDATE)
		{
			while (true)
			{
				try
				{
					if (isInit)
					{
						isInit = false;
						continue;
					}

					refresh();
				}
				catch (Exception e)
				{
					Trace.writeLog("ModelProviderContainer", "TCheckModelGroupList", StringHandler.getStackTrace(e),
							(short) 10);
				}
				finally
				{
					try
					{
						Thread.sleep(updateInterval);
					}
					catch (Exception e1)
					{
					}
				}
			}
		}
		else if (updateType == UpdateType.DELAYED_UPDATE)
		{
			while (true)
			{
				try
				{
					if (isInit)
					{
						isInit = false;
						continue;
					}

					synchronized (lockObject)
					{
						ArrayList<String> l_newList = new ArrayList<String>();
						HashMap l_modelList = (HashMap) modelList.clone();
						for (int i = 0; i < newList.size(); i++)
						{
							String l_key = newList.get(i);
							IModelGroup l_result = modelProvider.getGroupModel(l_key);
							if (l_result == null)
							{
								l_newList.add(l_key);
							}
							else
							{
								l_modelList.put(l_key, l_result);
								modelList = l_modelList;
							}
						}
						newList = l_newList;
					}
				}
				catch (Exception e)
				{
					Trace.writeLog("ModelProviderContainer", "TCheckModelGroupList", StringHandler.getStackTrace(e),
							(short) 10);
				}
				finally
				{
					try
					{
						Thread.sleep(updateInterval);
					}
					catch (Exception e1)
					{
					}
				}
			}
		}
	}

	public void refreshModel(String p_key)
	{
		HashMap l_modelList = null;
		// GROUP 모델을 같이 처리하도록 함.
		// Model Refresh 는 Model 이나 소속해 있는 GROUP 을 같이 처리하도록 함.
		if (isModelGroup)
		{
			// A key starting with the six-character GROUP prefix names a group: substring(6)
			// strips the prefix before asking the provider for that group's refreshed models.
			if (p_key.startsWith("GROUP\u007f"))
			{
				// GROUP 명으로 요청한 경우 : 컨테이너가 가지고 있는 모든 모델중 해당 GROUP 에 소속된 모델들의 정보를 갱신함.
				List<IModelGroup> l_list = modelProvider.getRefreshedGroupModel(p_key.substring(6));
				if (l_list != null)
				{
					HashMap<String, IModelGroup> l_map = new HashMap<String, IModelGroup>();
					// Indexes the refreshed models by model name; each cached key whose current
					// model name matches is pointed at the new object, and all others are left as
					// they are.
					for (IModelGroup l_modelGroup : l_list)
					{
						l_map.put(l_modelGroup.getModelName(), l_modelGroup);
					}
					synchronized (lockObject)
					{
						l_modelList = (HashMap) modelList.clone();
					}
					Iterator l_iter = l_modelList.keySet().iterator();
					IModelGroup l_modelGroup = null;
					IModelGroup l_newModelGroup = null;
					String l_target = null;
					while (l_iter.hasNext())
					{
						l_target = (String) l_iter.next();
						l_modelGroup = (IModelGroup) l_modelList.get(l_target);
						l_newModelGroup = l_map.get(l_modelGroup.getModelName());
						if (l_newModelGroup != null) l_modelList.put(l_target, l_newModelGroup);
					}
					modelList = l_modelList;
				}
			}
			else
			{
				// 키 단위로 갱신된 그룹 모델 정보를 반영함
				HashMap<String, IModelGroup> l_map = modelProvider.getRefreshedGroupModelList(p_key);
				// Per-key refresh merges the provider's entries into a clone, overwriting matching
				// keys and adding new ones; a null result leaves the map untouched.
				if (l_map != null)
				{
					synchronized (lockObject)
					{
						l_modelList = (HashMap) modelList.clone();
					}
					for (String l_target : l_map.keySet())
					{
						l_modelList.put(l_target, l_map.get(l_target));
					}
					modelList = l_modelList;
				}
			}
		}
		else
		{
			// Unique mode merges refreshed String names the same way and does not recognise the
			// GROUP prefix.
			HashMap<String, String> l_map = modelProvider.getRefreshedUniqueModelList(p_key);
			if (l_map != null)
			{
				synchronized (lockObject)
				{
					l_modelList = (HashMap) modelList.clone();
				}
				for (String l_target : l_map.keySet())
				{
					l_modelList.put(l_target, l_map.get(l_target));
				}
				modelList = l_modelList;
			}
		}
	}
}
