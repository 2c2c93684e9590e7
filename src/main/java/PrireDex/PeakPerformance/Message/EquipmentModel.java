/*
 * Keeps a cache that maps equipment IDs to model names, filled from a provider picked by
 * configuration. getInstance builds the single instance and runs initialize once. initialize
 * chooses the provider, copies its full map into eqpList and, for TOTAL_UPDATE or DELAYED_UPDATE,
 * starts a background thread that refreshes the cache. Cache hits are read without the lock; on a
 * miss the update type decides whether the provider is queried under the shared lock. refresh
 * stops that thread and runs initialize again, and the thread reads updateType, updateInterval and
 * newEqpList from the same instance.
 */
package PrireDex.PeakPerformance.Message;

import PrireDex.PeakPerformance.Framework.Config.EquipmentConfig;
import PrireDex.PeakPerformance.Framework.Config.PeakPerformanceConfig;
import PrireDex.PeakPerformance.Framework.ISystemManager.FRAMEWORK_TYPE;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.Logger.LogExecuter;
import PrireDex.PeakPerformance.Utility.StringHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * <pre>
 * 설정된 Provider로 부터 Equipment별 model name을 받아와 관리하는 class.
 * Scenario
 * 1. Started or Refresh Command 수신 시 model 정보를 전부 받아와 등록한다.
 * 2. model 정보가 없는 경우 UpdateType에 따라 model name을 조회한다.
 * 3. Client로 부터 model name을 요청 받을 시 등록된 model list에서 조회하여 없는 경우 UpdateType에 따라 model name을 조회한다.
 * </pre> 
 */
public class EquipmentModel
{
	/**
	 * Set only in getInstance, and only after initialize has completed on the new object.
	 */
	private static EquipmentModel			equipmentModel			= null;

	/**
	 * Swapped for a new map rather than cleared, so a reader that already holds the old map still
	 * sees complete data.
	 */
	private Map< String, String >				eqpList			= new ConcurrentHashMap< String, String >();

	private IEqpModelProvider		eqpModelProvider		= null;

	private enum UpdateType { AUTO, DISABLE, TOTAL_UPDATE, DELAYED_UPDATE };
	/**
	 * Defaults to AUTO, under which a cache miss queries the provider at once.
	 */
	private UpdateType				updateType				= UpdateType.AUTO;
	/**
	 * Held in milliseconds and set only by tranceUpdateInterval; it stays -1 until then.
	 */
	private long					updateInterval			= -1;
	/**
	 * Created only for DELAYED_UPDATE; holds IDs whose lookup failed so the background thread can
	 * retry them.
	 */
	private ArrayList< String >		newEqpList				= null;

	private Thread					checkEquipmentListThread= null;

	/**
	 * Reentrant because getEquipmentModel holds it while calling updateEquipmentModel, and
	 * refreshEquipmentModel holds it while calling getListEquipmentModel.
	 */
	private final ReentrantLock lock = new ReentrantLock();
	
	/**
	 * Constructor 
	 */
	private EquipmentModel()
	{

	}
	/**
	 * 초기 정보를 생성한다. 설정파일에 있는 Eqp 정보를 등록한다.
	 */
	private void initialize()
	{
		EquipmentConfig eqpConfig   = PeakPerformanceConfig.getInstance().getSystemConfig().getEquipmentConfig();
		FRAMEWORK_TYPE frameworkType = PeakPerformanceConfig.getInstance().getFrameworkType();

		if(eqpConfig != null )
		{
			String type         = eqpConfig.getType();
			String customConfig = eqpConfig.getCustomConfig();

			if(frameworkType == FRAMEWORK_TYPE.CENTRAL || frameworkType == FRAMEWORK_TYPE.DEBUG)
			{
				try
				{
					// A null or empty type falls back to the database provider class.
					if(type == null || type.equals("") == true)
					{
						type = "PrireDex.PeakPerformance.Message.DBEqpModelProvider";
					}

					// The named class needs a no-argument constructor and must implement
					// IEqpModelProvider; on failure the error is logged and initialize returns
					// without loading the map or starting a thread.
					eqpModelProvider = (IEqpModelProvider)Class.forName(type).newInstance();
				}
				catch(Exception e)
				{
					String errorMsg = "SYSTEM.EQUIPMENT.TYPE=" + type + "\n" + StringHandler.getStackTrace(e);
					Trace.writeLogConsole(EquipmentModel.class.getSimpleName(), "initialize", errorMsg, (short) 10);
					return;
				}

				eqpModelProvider.initialize(customConfig);

				HashMap<String, String> eqpMap = eqpModelProvider.getEquipmentHash();
				// A null map from the provider leaves an empty cache.
				if(eqpMap != null)
				{
					eqpList = new ConcurrentHashMap< String, String >(eqpMap);
				}
				else
				{
					eqpList = new ConcurrentHashMap< String, String >();
				}


				Trace.writeLog(EquipmentModel.class.getSimpleName(), "initialize", "Configuration info : " + eqpConfig.toString(), (short) 20);
				
				
				
				// Builds the full equipment dump only when the default logger mode is at least 40.
				if(LogExecuter.getInstance().getMode(LogExecuter.getInstance().getDefaultLoggerName()) >= 40)
				{
					Trace.writeLog(EquipmentModel.class.getSimpleName(), "initialize", "Equipment info : " + eqpList.toString(), (short) 40);
				}

				String updateTypeName = eqpConfig.getUpdateType();

				// Reset first, so a refresh whose setting was removed or unrecognised goes back to
				// AUTO.
				updateType = UpdateType.AUTO;

				if(updateTypeName != null && updateTypeName.equals("") != true)
				{
					if(updateTypeName.equalsIgnoreCase("AUTO"))
					{
						updateType = UpdateType.AUTO;
					}
					else if(updateTypeName.equalsIgnoreCase("DISABLE"))
					{
						updateType = UpdateType.DISABLE;
					}
					else if(updateTypeName.equalsIgnoreCase("TOTAL_UPDATE"))
					{
						updateType = UpdateType.TOTAL_UPDATE;
					}
					else if(updateTypeName.equalsIgnoreCase("DELAYED_UPDATE"))
					{
						updateType  = UpdateType.DELAYED_UPDATE;
						newEqpList  = new ArrayList< String>();
					}
				}

				// Only these two types start the thread; AUTO and DISABLE rely on the lookup path
				// alone.
				if(updateType == UpdateType.TOTAL_UPDATE || updateType == UpdateType.DELAYED_UPDATE)
				{
					tranceUpdateInterval(eqpConfig.getUpdateInterval());

					checkEquipmentListThread = new TCheckEquipmentList();
					checkEquipmentListThread.setName("EquipmentModel : TCheckEquipmentList");
					checkEquipmentListThread.start();
				}

			}
		}
		// the unit framework's equipment come from its file, with or without an Equipment section
		if(frameworkType == FRAMEWORK_TYPE.UNIT)
		{
			// For UNIT the CENTRAL/DEBUG branch above was skipped, so this file provider is the
			// only one set.
			eqpModelProvider = new FileEqpModelProvider();
			eqpModelProvider.initialize("");

			eqpList = new ConcurrentHashMap< String, String >(eqpModelProvider.getEquipmentHash());
		}

	}
	/**
	 * 갱신 Thread를 정지 시키고 정보를 다시 초기화한다.
	 */
	
	
	public void refresh()
	{		
		lock.lock();
		try {
			
			// Interrupts the old thread, then polls every 100 ms until it ends, so two refresh
			// threads never run at the same time.
			if(checkEquipmentListThread != null && checkEquipmentListThread.isAlive() == true)
			{
				checkEquipmentListThread.interrupt();
				
				while(checkEquipmentListThread.isAlive() == true)
				{
					try {
						Thread.sleep(100);
					} catch (InterruptedException ie) {
					}
				}
			}
			
			// Runs under the lock, so lookups that need the lock wait until the new provider and
			// map are in place.
			initialize();
			
			Trace.writeLog(EquipmentModel.class.getSimpleName(), "refresh", "Refresh finish.", (short) 10);
				
		} catch (Exception e) {
			// Catching here lets the finally block release the lock even if initialize throws.
			Trace.writeLog(EquipmentModel.class.getSimpleName(), "refresh", "Refresh error!\n" + StringHandler.getStackTrace(e), (short) 10);
		} finally {			
			lock.unlock();			
		}
	}
	/**
	 * 설정파일의 정보를 기준으로 Interval 값을 지정한다. 
	 * @param intervalText
	 */
	private void tranceUpdateInterval(String intervalText)
	{
		// Worked values: "5" gives 5 × 60 × 1000 = 300000 ms, while "abc", "0" or an empty value
		// fall back to 60, giving 3600000 ms.
		long interval = -1;

		if(intervalText != null && intervalText.equals("") != true)
		{
			try { interval = Long.parseLong(intervalText); }
			catch(Exception e) { interval = 60; }

			if(interval <= 0) interval = 60;
		}
		else
		{
			interval = 60;
		}

		updateInterval = interval * 60 * 1000;
	}
	/**
	 * 해당 정보를 갖고있는 Instance객체를 반환한다.
	 * @return
	 */
	public static EquipmentModel getInstance()  
	{
		
		// The second check inside the synchronized block stops two threads that both saw null from
		// each building an instance.
		if(equipmentModel == null)  
		{  
			synchronized (EquipmentModel.class)  
			{

				if(equipmentModel == null)  
				{  
					EquipmentModel instance = new EquipmentModel();
					
					instance.initialize();
					equipmentModel = instance;
				}  
			}  
		}  
		
		return equipmentModel;  
	}
	/**
	 * Equipment의 전체 정보 list를 model Name과 함께 반환한다.
	 * @return
	 */
	protected HashMap<String, String> getListEquipmentModel()
	{
		lock.lock();
		try {
			if(eqpModelProvider != null)
			{			
				// Returns the provider's map directly; an empty map is returned when the provider
				// or its map is null.
				HashMap<String, String> tempList = eqpModelProvider.getEquipmentHash();
				if(tempList != null)
				{
					return tempList;
				}
				else {
					return new HashMap< String, String>();
				}			
			}
		} finally {
			lock.unlock();
		}
		return new HashMap< String, String>();		
	}
	/**
	 * 특정 eqpId에 대한 정보를 갱신한다. 
	 * @param eqpId
	 * @return 조회된 model name, 없으면 null
	 */
	private String updateEquipmentModel(String eqpId)
	{
		String modelName = null;
		lock.lock();
		try {
			
			if(eqpModelProvider != null)
			{
				modelName = eqpModelProvider.getEquipmentModel(eqpId);
				
				// An empty model name counts as not found, so only non-empty names are cached.
				if(modelName != null && modelName.equals("") == false)
				{
					eqpList.put(eqpId, modelName);
				}
				else {
					modelName = null;
				}
			}
			else {
				modelName = null;
			}
		} finally {
			lock.unlock();
		}
		
		return modelName;
	}
	/**
	 * 특정 Equipment의 model name을 반환한다.
	 * @param eqpId
	 * @return modelName 반환한다.
	 */
	public String getEquipmentModel(String eqpId)
	{
		String modelName = null;

		if(eqpId != null)
		{
			try {
				// A cache hit returns here without taking the lock.
				modelName = eqpList.get(eqpId);

				if(modelName == null)
				{
					// Holding the lock keeps the newEqpList check and the provider call together;
					// with DISABLE or TOTAL_UPDATE a miss simply returns null.
					lock.lock();
					
					if (updateType == UpdateType.AUTO)	
					{
						modelName = updateEquipmentModel(eqpId);				
					}
					else if(updateType == UpdateType.DELAYED_UPDATE && newEqpList.contains(eqpId) == false)
					{
						modelName = updateEquipmentModel(eqpId);
						
						if(modelName == null)
						{
							newEqpList.add(eqpId);
						}
					}
				}
			} finally {
				// Checked because the cache-hit path never takes the lock.
				if(lock.isHeldByCurrentThread()) 
				{
					lock.unlock();
				}
			}
		}

		return modelName;
	}
	/**
	 * 처리할 modelname에 대한 정보를 list형태로 반환한다.
	 * @param eqpIdList
	 * @return modelNameList
	 */
	public List<String> getEquipmentModelList(List<String> eqpIdList)
	{
		List<String> modelNameList = new ArrayList<String>();

		if(eqpIdList != null)
		{
			try {

				String modelName = null;

				for (String tempEqpid : eqpIdList)
				{
					// Reads only the cache, with no provider fallback; for ["A","X"] with only A
					// cached the result is [modelA, ""], so the output stays aligned with the
					// input positions.
					modelName = eqpList.get(tempEqpid);

					if(modelName != null)
					{
						modelNameList.add(modelName);
					}
					else
					{
						modelNameList.add("");
					}
				}
			} catch (Exception e) {
				Trace.writeLog(EquipmentModel.class.getSimpleName(), "getEquipmentModelList", StringHandler.getStackTrace(e), (short) 10);
			}
		}

		return modelNameList;
	}
	/**
	 * Equipment전체 정보를 갱신한다. 
	 */
	public void refreshEquipmentModel()
	{
		lock.lock();
		try {
			HashMap<String, String> freshList = getListEquipmentModel();
			// The whole cache becomes a copy of whatever the provider currently returns.
			eqpList = new ConcurrentHashMap< String, String >(freshList);
		} finally {
			lock.unlock();
		}
	}
	/**
	 * eqpId 정보가 갖고있는 정보에 일치하는지 여부를 반환한다. ( multi thread-safe )
	 * @param eqpId
	 */
	public boolean getEquipmentName(String eqpId)
	{
		// True only for IDs already cached; the provider is not asked.
		return eqpList.containsKey(eqpId);
	}
	/**
	 * 갖고있는 eqp name list를 반환한다.
	 * @return
	 */
	public String[] getEqpNameList()
	{
		String[] eqpNameList = new String[0];
		
		try {
			// A snapshot of the keys at call time; an empty map gives an empty array.
			eqpNameList = eqpList.keySet().toArray(eqpNameList);
		} catch (Exception e) {
			Trace.writeLog(EquipmentModel.class.getSimpleName(), "getEqpNameList", StringHandler.getStackTrace(e), (short) 10);	
		}
		
		return eqpNameList;
	}

	/**
	 * Type에 따른 Equipment정보 갱신 Thread.
	 */
	private class TCheckEquipmentList extends Thread
	{
		@Override
		public void run()
		{
			// updateType is read once when the thread starts, so a type change takes effect only
			// through refresh, which starts a new thread.
			if(updateType == UpdateType.TOTAL_UPDATE)
			{
				while(Thread.currentThread().isInterrupted() == false)
				{
					try
					{
						refreshEquipmentModel();						
					}
					catch (Exception e)
					{
						Trace.writeLog("EquipmentModel", "TCheckEquipmentList", StringHandler.getStackTrace(e), (short) 10);
					}
					finally
					{
						// Restoring the interrupt flag makes the while condition fail, so the
						// interrupt sent by refresh ends the loop.
						try{ Thread.sleep(updateInterval); } catch(InterruptedException e) { Thread.currentThread().interrupt();}
					}
				}
			}
			else if(updateType == UpdateType.DELAYED_UPDATE)
			{
				while(Thread.currentThread().isInterrupted() == false)
				{
					try
					{
						// Collects the IDs that are still unresolved; a resolved ID is put into
						// eqpList by updateEquipmentModel. For example, [A, B] with only A
						// resolved becomes [B].
						ArrayList< String > newList = new ArrayList< String >();

						for(int i = 0; i < newEqpList.size(); i++)
						{
							String eqp   = newEqpList.get(i);
							String model = updateEquipmentModel(eqp);

							if(model == null) newList.add(eqp);
						}

						// Replaces the queue with the IDs that are still unresolved.
						newEqpList = newList;
					}
					catch (Exception e)
					{
						Trace.writeLog("EquipmentModel", "TCheckEquipmentList", StringHandler.getStackTrace(e), (short) 10);
					}
					finally
					{
						try{ Thread.sleep(updateInterval); } catch(InterruptedException e) { Thread.currentThread().interrupt();}
					}
				}
			}
		}
	}
	
}
