/*
 * Loads an application's models from a model provider into path-keyed tree maps and answers
 * lookups by key. initialize picks group or unique model mode, reads the path delimiter and update
 * settings from the application configuration, and fills the matching map. Unless updating is
 * disabled, it starts a thread that reloads the whole map every interval. refreshModel merges
 * changes for one key without a full reload. Readers and the refresh thread share the map fields,
 * and each reload builds a new map and swaps the reference.
 */
package PrireDex.PeakPerformance.Framework.Application;

import PrireDex.PeakPerformance.Application.IModelGroup;
import PrireDex.PeakPerformance.Application.IModelProvider;
import PrireDex.PeakPerformance.Framework.Config.ApplicationConfig;
import PrireDex.PeakPerformance.Framework.Config.PeakPerformanceConfig;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.Collections.TreePathMap;
import PrireDex.PeakPerformance.Utility.StringHandler;
import PrireDex.PeakPerformance.Utility.Thread.ThreadStart;

import java.util.HashMap;
import java.util.List;

/**
 * Holds the model list or the model group list of a model provider in tree
 * path maps keyed by path, and reloads them periodically unless updating is
 * disabled.
 */
public class TreeModelProviderContainer implements IModelProviderContainer
{
	private final IModelProvider modelProvider;
	private final String dasName;
	private final String loggerName;

	private boolean isModelGroup;
	private TreePathMap<IModelGroup> modelGroupList = new TreePathMap<IModelGroup>();

	private TreePathMap<String> modelList = new TreePathMap<String>();
	
	private enum UpdateType
	{
		AUTO, DISABLE, TOTAL_UPDATE, DELAYED_UPDATE
	};
	/**
	 * AUTO is only the initial value; initialize always sets DISABLE or TOTAL_UPDATE.
	 */
	private UpdateType updateType = UpdateType.AUTO;
	/**
	 * Milliseconds, set by tranceUpdateInterval; stays -1 when updating is disabled.
	 */
	private long updateInterval = -1;
	private String treePathDelimiter = null;

	/**
	 * Lets the refresh loop skip its first pass, because initialize has already loaded the map.
	 */
	private boolean isInit = true;

	private String appName = null; 
	
	public TreeModelProviderContainer(String p_appName,
									  IModelProvider p_modelProvider, 
									  String p_dasName, 
									  String p_loggerName)
	{
		this.modelProvider = p_modelProvider;
		this.dasName = p_dasName;
		this.loggerName = p_loggerName;
		appName = p_appName;
	}
	
	
	private void initializeModelGroup(String p_pathDelimiter)
	{
		HashMap<String, IModelGroup> l_modelList = null; 
		TreePathMap<IModelGroup> l_modelGroupList = null;

		// A null or empty delimiter falls back to the TreePathMap default constructor.
		if ( p_pathDelimiter==null || p_pathDelimiter.equals(""))
		{
			l_modelGroupList = new TreePathMap<IModelGroup>();
		}
		else
		{
			l_modelGroupList = new TreePathMap<IModelGroup>(p_pathDelimiter);
		}
		
		l_modelList = this.modelProvider.getGroupModelList();
		
		for ( String l_key: l_modelList.keySet())
		{
			l_modelGroupList.put(l_key, l_modelList.get(l_key));
		}
		// The map is fully built before it replaces the field, so lookups keep using the old map
		// until the new one is complete.
		this.modelGroupList = l_modelGroupList;
	}

	private void initializeModel(String p_pathDelimiter)
	{
		HashMap<String,String> l_modelList = null;
		TreePathMap<String> l_treeModelList = null;

		if ( p_pathDelimiter==null || p_pathDelimiter.equals(""))
		{
			l_treeModelList = new TreePathMap<String>();
		}
		else
		{
			l_treeModelList = new TreePathMap<String>(p_pathDelimiter);
		}

		l_modelList = modelProvider.getUniqueModelList();
		
		for ( String l_key: l_modelList.keySet())
		{
			l_treeModelList.put(l_key, l_modelList.get(l_key));
		}
		
		modelList = l_treeModelList;
	}

	/**
	 * initialize entire model list.
	 */
	@Override
	public void initialize(boolean p_isModelGroup)
	{
		ApplicationConfig l_appConfig = PeakPerformanceConfig.getInstance().getApplicationConfig(appName);
		
		this.isModelGroup = p_isModelGroup;
		
		// The provider must be initialized before its model lists are read below.
		this.modelProvider.initialize(this.dasName, this.loggerName);

		treePathDelimiter = l_appConfig.get("TREE_PATH_DELIMITER");

		// initializing hash list (key : modelGroup, value:
		// ModelGroupProperties)
		if ( isModelGroup  )
		{
			initializeModelGroup(treePathDelimiter);
		}
		else
		{
			initializeModel(treePathDelimiter);
		}
		
		// Any value other than DISABLE, in any case, and also an empty or missing value, turns on
		// periodic total updates.
		String l_updateType = l_appConfig.get("UPDATE_TYPE");
		
		if ( l_updateType != null && !l_updateType.equals(""))
		{
			if ( l_updateType.equalsIgnoreCase("DISABLE"))
			{
				this.updateType = UpdateType.DISABLE;
			}
			else
			{
				this.updateType = UpdateType.TOTAL_UPDATE;
			}
		}
		else
		{
			this.updateType = UpdateType.TOTAL_UPDATE;
		}
		
		if ( this.updateType == UpdateType.TOTAL_UPDATE )
		{
			tranceUpdateInterval(l_appConfig.get("UPDATE_INTERVAL"));
			
			if ( this.isModelGroup )
			{
				// ThreadStart receives this container and the name "TCheckModelGroupList", the
				// matching method of this class.
				Thread TCheckModelList = new Thread(new ThreadStart(this, "TCheckModelGroupList"));
				TCheckModelList.setName("ModelProvider : TCheckModelGroupList");
				TCheckModelList.start();
			}
			else
			{
				Thread TCheckEquipmentList = new Thread(new ThreadStart(this,"TCheckEquipmentList"));
				TCheckEquipmentList.setName("ModelProvider : TCheckEquipmentList");
				TCheckEquipmentList.start();	
			}
		}
	}
	
	/**
	 * Reads a number of minutes and converts it to milliseconds: "90" gives 5,400,000 ms; empty,
	 * unparsable or non-positive values use 60 minutes, 3,600,000 ms.
	 */
	private void tranceUpdateInterval(String p_updateInterval)
	{
		long l_updateInterval = -1;
		if ( p_updateInterval != null && !p_updateInterval.equals(""))
		{
			try
			{
				l_updateInterval = Long.parseLong(p_updateInterval);
			}
			catch(Exception e )
			{
				l_updateInterval = 60; // min
			}
			
			if ( l_updateInterval <=0 )
			{
				l_updateInterval = 60;
			}
		}
		else
		{
			l_updateInterval = 60; // min
		}
		
		updateInterval = l_updateInterval * 60 * 1000;
	}
	

    @Override
    public String getModelName(String p_key)
    {
    	return (String)modelList.get(p_key);
    }


    @Override
    public IModelGroup getModelNameList(String p_key)
    {
    	return (IModelGroup) modelGroupList.get(p_key);
    }
    
    @Override
    public boolean hasKey(String p_key)
    {
    	// Always false, whatever the key.
    	return false;
    }

    @Override
    public void refresh()
    {
    	// reinitialize
    	if ( this.isModelGroup  )
		{
			initializeModelGroup(treePathDelimiter);
		}
		else
		{
			initializeModel(treePathDelimiter);
		}
    }

    @Override
    public String[] getEqpNameList() 
    {
		String[] l_eqpNameList = null;
		
		if ( this.isModelGroup)
		{
			// getting equipment name list
			l_eqpNameList = this.modelGroupList.getKeyList();
		}
		else
		{
			l_eqpNameList = this.modelList.getKeyList();
		}
		
		return l_eqpNameList;
	}

    public void TCheckEquipmentList()
    {
		if ( updateType == UpdateType.TOTAL_UPDATE )
		{	    	
	    	// Runs until the thread ends: the first pass only clears isInit, later passes reload
	    	// the whole map, and each pass then sleeps updateInterval; errors are logged and the
	    	// loop keeps going.
	    	while(true)
	    	{
	    		try 
	    		{
					if ( isInit )
					{
						isInit = false;
					}
					else
					{
						refresh();
					}
	    		}
	    		catch (Exception e) 
	    		{
					Trace.writeLog("ModelProviderContainer","TCheckEquipmentList", StringHandler.getStackTrace(e), (short) 10);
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
		if ( updateType == UpdateType.TOTAL_UPDATE )
		{	 
	    	while(true)
	    	{
	    		try 
	    		{
					if ( isInit )
					{
						isInit = false;
					}
					else
					{
						refresh();
					}
	    		}
	    		catch (Exception e) 
	    		{
					Trace.writeLog("ModelProviderContainer","TCheckModelGroupList", StringHandler.getStackTrace(e), (short) 10);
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
    
     
    @Override
    public void refreshModel(String p_key)
    {
		if ( this.isModelGroup)
		{
			
			// The prefix is six characters, "GROUP" plus one delimiter character, and substring(6)
			// strips it to get the group name.
			if ( p_key.startsWith("GROUP\u007f"))
			{
				List<IModelGroup> l_list = this.modelProvider.getRefreshedGroupModel(p_key.substring(6));
				if ( l_list != null )
				{
					for ( IModelGroup l_modelGroup : l_list)
					{
						this.modelGroupList.refresh(l_modelGroup);
					}
				}
			}
			else
			{
				HashMap<String,IModelGroup> l_map = this.modelProvider.getRefreshedGroupModelList(p_key);
				if ( l_map != null)
				{
					for ( String l_target: l_map.keySet())
					{						
						// Entries are added or overwritten; keys the provider no longer returns
						// stay until the next full refresh.
						this.modelGroupList.put(l_target, l_map.get(l_target));
					}
				}
			}
		}
		else
		{
			HashMap<String,String> l_map = this.modelProvider.getRefreshedUniqueModelList(p_key);

			if ( l_map != null)
			{
				for ( String l_target : l_map.keySet())
				{
					this.modelList.put(l_target, l_map.get(l_target));	
				}
			}
		}
    }
}
