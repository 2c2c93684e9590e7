/*
 * Keeps one shared table of timed message schedules and runs a background loop that sends each due
 * schedule's messages into the framework. Schedules come from the scheduler entries of
 * PeakPerformanceConfig (startScheduler, refreshScheduler, startIAScheduler) or from addSchedule
 * calls. addSchedule marks its items dynamic, so a config reload leaves them in place.
 * Placeholders such as @SERVICE, @TARGET, @APP, @EQP and @METHOD in each schedule's message text
 * are replaced with names from configuration, giving one or more concrete messages, which are
 * stored as a SchedulerItem in both an ordered list and a name map that lockObject keeps in step.
 * initialize must run before any other call because it creates both collections; the sender loop,
 * TSchedulerThread, wakes about once a second, sends what is due to one of three receivers chosen
 * by application name, and then advances or removes each item.
 */
package PrireDex.PeakPerformance.Message;

import PrireDex.PeakPerformance.API.DefaultObjectMessage;
import PrireDex.PeakPerformance.ContextService.DataParsingService;
import PrireDex.PeakPerformance.ContextService.ServiceDispatcher;
import PrireDex.PeakPerformance.Framework.Application.ApplicationContainer;
import PrireDex.PeakPerformance.Framework.Application.ApplicationDispatcher;
import PrireDex.PeakPerformance.Framework.Config.ApplicationConfig;
import PrireDex.PeakPerformance.Framework.Config.EquipmentMappingConfig;
import PrireDex.PeakPerformance.Framework.Config.PeakPerformanceConfig;
import PrireDex.PeakPerformance.Framework.Config.SchedulerConfig;
import PrireDex.PeakPerformance.Framework.FrameworkManager;
import PrireDex.PeakPerformance.Framework.FrameworkManagerService;
import PrireDex.PeakPerformance.Framework.IApplicationFramework;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.Collections.CollectionHelper;
import PrireDex.PeakPerformance.Utility.DateHandler;
import PrireDex.PeakPerformance.Utility.StringHandler;
import PrireDex.PeakPerformance.Utility.Thread.ThreadStart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class Scheduler
{
	/**
	 * Created eagerly when the class loads; the private constructor leaves every other field at
	 * its default until initialize runs.
	 */
	private static Scheduler	   scheduler			 = new Scheduler();

	/**
	 * Holds the same items as schedulerNameList, in the order set by ScheduleMessageSorting; the
	 * sender walks a copy in that order, so the sort decides whose messages go out first within
	 * one pass. Null until initialize.
	 */
	private ArrayList<SchedulerItem>	   messageList			 = null;

	/**
	 * startScheduler and startIAScheduler each assign a newly started sender thread here.
	 */
	private Thread				   staticThread			 = null;

	/**
	 * Receiver for messages whose application name matches neither the _SYSTEM. nor the DP prefix;
	 * a non-null value also makes initialize ignore later calls.
	 */
	private IApplicationFramework		   applicationFramework	 = null;

	/**
	 * Guards messageList, schedulerNameList and isStart; every change to the two collections takes
	 * this lock so they always hold the same items.
	 */
	private Object				   lockObject			 = new Object();

	/**
	 * Maps each schedule name to its item, so one name never holds two items: storing a name that
	 * exists first removes the old item from both collections.
	 */
	private HashMap<String, SchedulerItem> schedulerNameList	 = null;

	/**
	 * Receiver for messages whose application name starts with _SYSTEM.; taken from
	 * ServiceDispatcher in initialize.
	 */
	private ServiceDispatcher		   serviceDispatcher	 = null;
	
	/**
	 * Receiver for application names starting with DP; stays null until setDataParsingService is
	 * called, and the setter shows DataParsingService is used here as an IApplicationFramework.
	 */
	private IApplicationFramework dataParsingService = null;
	
	/**
	 * Set by the first startScheduler call so config loading and the sender thread start only
	 * once; refreshScheduler does nothing while it is false.
	 */
	private boolean 		isStart = false;

	private Scheduler()
	{

	}

	/**
	 * Returns the one shared instance; callers still need initialize before using it.
	 */
	public static Scheduler getInstance()
	{
		return scheduler;
	}

	/**
	 * Stores the framework and creates the two empty collections; once a non-null framework is
	 * stored, later calls skip this block, so items already added are not discarded by a repeated
	 * call.
	 */
	public void initialize( IApplicationFramework p_applicationFramework )
	{
		if ( applicationFramework == null )
		{
			synchronized ( lockObject )
			{
				applicationFramework = p_applicationFramework;
				messageList = new ArrayList<SchedulerItem>();
				schedulerNameList = new HashMap<String, SchedulerItem>();
				serviceDispatcher = ServiceDispatcher.getInstance();
			}
		}
	}
	
	/****
	 * Set DataParsingService
	 */
	public void setDataParsingService( DataParsingService p_dataParsingService)
	{
		// Must be set before any schedule routes to a DP application name; otherwise the sender's
		// call on this null field throws, and the sender logs it for that item.
		dataParsingService = p_dataParsingService;
	}

	/**
	 * Loads every scheduler entry from configuration, builds its items, sorts the list and starts
	 * the sender thread, all under lockObject and only on the first call. A config entry whose
	 * name already belongs to a dynamic item from addSchedule is skipped, so the runtime schedule
	 * wins; a non-dynamic item with that name is rebuilt from the entry.
	 */
	public void startScheduler()
	{
		synchronized ( lockObject )
		{
			if(!isStart)
			{
				// Set before the work below, so a second call returns at once even if loading here
				// ends with an exception.
				isStart = true;
				PeakPerformanceConfig l_config = PeakPerformanceConfig.getInstance();
				// A null iterator skips loading, but the sender thread is still started below.
				Iterator<SchedulerConfig> l_iter = l_config.getSchedulers();
				if ( l_iter != null )
				{
					SchedulerConfig l_schedulerConfig = null;
					SchedulerItem l_item = null;
					String l_name = null;
					String l_serviceID = null;
					String l_intervalType = null;
					String l_intervalValue = null;
					String l_message = null;
					String l_startTime = null;
					String[] l_msgSet = null;
	
					while ( l_iter.hasNext() )
					{
						l_schedulerConfig = l_iter.next();
	
						l_name = l_schedulerConfig.getName();
						l_serviceID = l_schedulerConfig.get( "SERVICE_ID" );
						l_intervalType = l_schedulerConfig.get( "INTERVAL_TYPE" );
						l_intervalValue = l_schedulerConfig.get( "INTERVAL_VALUE" );
						// COUNT must be an integer; a missing or non-numeric value makes parseInt
						// throw NumberFormatException, which leaves this method and stops loading
						// the remaining entries.
						int l_count = Integer.parseInt( l_schedulerConfig.get( "COUNT" ) );
						l_message = l_schedulerConfig.get( "MESSAGE" );
						l_startTime = l_schedulerConfig.get( "START_TIME" );
	
						// Config values are compared as given, not passed through
						// transIntervalType or transIntervalValue as addSchedule does, so for type
						// and value only a literal "0" is rejected here; a null INTERVAL_VALUE or
						// INTERVAL_TYPE throws.
						if ( l_intervalValue.equals( "0" ) || l_intervalType.equals( "0" ) || l_count == 0 || l_message == null
								|| "".equals( l_message.trim() ) )
						{
							writeLog( "startScheduler", l_name + " schedule is not valid format. Check interval type, value or etc please.",
									(short) 10 );
							continue;
						}
	
						// An existing non-dynamic item is dropped from both collections and
						// rebuilt from this entry, while an existing dynamic item is left as is
						// and the entry is ignored.
						if ( schedulerNameList.containsKey( l_name ) )
						{
							l_item = schedulerNameList.get( l_name );
							if ( !l_item.isDynamic() )
							{
								l_item = schedulerNameList.remove( l_name );
								messageList.remove( l_item );
	
								// Expands @SERVICE and @TARGET so one entry can yield several
								// messages, all sent together each time the item is due.
								l_msgSet = parse( l_serviceID, l_message );
	
								l_item = new SchedulerItem( l_name, l_intervalType, l_intervalValue, l_count, l_startTime, l_msgSet, l_serviceID );
								l_item.setDynamic( false );
								// An item rejected by isValid is logged and not stored; if it was
								// replacing an older item, that older item is already gone.
								if ( l_item.isValid() )
								{
									schedulerNameList.put( l_name, l_item );
									messageList.add( l_item );
								}
								else
								{
									writeLog( "startScheduler", l_name + " schedule count is already expired." + " Check start time : " + l_startTime,
											(short) 10 );
								}
							}
						}
						else
						{
							l_msgSet = parse( l_serviceID, l_message );
	
							l_item = new SchedulerItem( l_name, l_intervalType, l_intervalValue, l_count, l_startTime, l_msgSet, l_serviceID );
							l_item.setDynamic( false );
							if ( l_item.isValid() )
							{
								schedulerNameList.put( l_name, l_item );
								messageList.add( l_item );
							}
							else
							{
								writeLog( "startScheduler", l_name + " schedule count is already expired." + " Check start time : " + l_startTime,
										(short) 10 );
							}
						}
					}
	
					try
					{
						// Sorting after all entries are in gives the sender the final order; if
						// the comparator throws, the list keeps its insertion order and the
						// execute times are logged to help find the cause.
						Collections.sort( messageList, new ScheduleMessageSorting() );
					}
					catch ( Exception e )
					{
						writeLog( "startScheduler", "Schedule sorting failed. Schedule execution order possibly wrong.", (short) 10 );
						printSchedulersForSortError(messageList);
					}
	
					printAllSchedulersForDebugging(messageList);
	
				}
				// ThreadStart receives this instance and the method name TSchedulerThread, the
				// sender loop below; this runs even when no entries were loaded.
				staticThread = new Thread( new ThreadStart( this, "TSchedulerThread" ) );
				staticThread.setName( "Scheduler Message Sender" );
				staticThread.start();
			}
		}
	}

	/**
	 * Reloads config schedules while keeping dynamic ones: every non-dynamic item is first removed
	 * from both collections, then each config entry is loaded as in startScheduler. After that
	 * first step only dynamic items remain, so the containsKey branch can only find a dynamic
	 * item, and a config entry sharing a dynamic schedule's name is skipped. Does nothing before
	 * startScheduler has run, apart from the final log line.
	 */
	public void refreshScheduler()
	{
		synchronized ( lockObject )
		{
			if( isStart )
			{
				// Removing by index inside an index loop needs the i-- so the element shifted into
				// slot i is not skipped; with items [C1, C2, D] the loop removes C1, steps back to
				// 0, removes C2, then keeps the dynamic D.
				for ( int i = 0; i < messageList.size(); i++ )
				{
					SchedulerItem item = messageList.get( i );
					if ( item.isDynamic() == false )
					{
						messageList.remove( i );
						schedulerNameList.remove( item.getSchedulerName() );
						i--;
					}
				}

				PeakPerformanceConfig l_config = PeakPerformanceConfig.getInstance();
				Iterator<SchedulerConfig> l_iter = l_config.getSchedulers();
				if ( l_iter != null )
				{
					SchedulerConfig l_schedulerConfig = null;
					SchedulerItem l_item = null;
					String l_name = null;
					String l_serviceID = null;
					String l_intervalType = null;
					String l_intervalValue = null;
					String l_message = null;
					String l_startTime = null;
					String[] l_msgSet = null;

					while ( l_iter.hasNext() )
					{
						l_schedulerConfig = l_iter.next();

						l_name = l_schedulerConfig.getName();
						l_serviceID = l_schedulerConfig.get( "SERVICE_ID" );
						l_intervalType = l_schedulerConfig.get( "INTERVAL_TYPE" );
						l_intervalValue = l_schedulerConfig.get( "INTERVAL_VALUE" );
						int l_count = Integer.parseInt( l_schedulerConfig.get( "COUNT" ) );
						l_message = l_schedulerConfig.get( "MESSAGE" );
						l_startTime = l_schedulerConfig.get( "START_TIME" );

						// Unlike startScheduler there is no continue; the else-if chain skips
						// storing, and the detail line below is still logged for a rejected entry.
						if ( l_intervalValue.equals( "0" ) || l_intervalType.equals( "0" ) || l_count == 0 || l_message == null
								|| "".equals( l_message.trim() ) )
						{
							writeLog( "refreshScheduler", l_name + " schedule is not valid format. Check interval type, value or etc please.",
									(short) 10 );
						}
						else if ( schedulerNameList.containsKey( l_name ) )
						{
							l_item = schedulerNameList.get( l_name );
							if ( !l_item.isDynamic() )
							{
								l_item = schedulerNameList.remove( l_name );
								messageList.remove( l_item );

								l_msgSet = parse( l_serviceID, l_message );

								l_item = new SchedulerItem( l_name, l_intervalType, l_intervalValue, l_count, l_startTime, l_msgSet, l_serviceID );
								l_item.setDynamic( false );
								if ( l_item.isValid() )
								{
									schedulerNameList.put( l_name, l_item );
									messageList.add( l_item );
								}
								else
								{
									writeLog( "refreshScheduler", l_name + " schedule count is already expired." + " Check start time : "
											+ l_startTime, (short) 10 );
								}
							}
						}
						else
						{
							l_msgSet = parse( l_serviceID, l_message );

							l_item = new SchedulerItem( l_name, l_intervalType, l_intervalValue, l_count, l_startTime, l_msgSet, l_serviceID );
							l_item.setDynamic( false );
							if ( l_item.isValid() )
							{
								schedulerNameList.put( l_name, l_item );
								messageList.add( l_item );
							}
							else
							{
								writeLog( "refreshScheduler", l_name + " schedule count is already expired." + " Check start time : " + l_startTime,
										(short) 10 );
							}
						}

						// Logged for every entry, including ones rejected or skipped above.
						writeLog( "refreshScheduler", "Scheduler refresh (name,serviceID,intervalType,intervalValue,count,message,startTime:" + l_name
								+ "," + l_serviceID + "," + l_intervalType + "," + l_intervalValue + "," + l_count + "," + l_message + "," + l_startTime, (short) 20);
					}

					try
					{
						Collections.sort( messageList, new ScheduleMessageSorting() );
					}
					catch ( Exception e )
					{
						writeLog( "refreshScheduler", "Schedule sorting failed. Schedule execution order possibly wrong.", (short) 10 );
						printSchedulersForSortError(messageList);
					}

					writeLog( "refreshScheduler", "Scheduler is refreshed", (short) 10 );
					printAllSchedulersForDebugging(messageList);
				}
			}
		}
		// Outside the lock and the isStart check, so this line is written even when nothing was
		// reloaded.
		writeLog( "refreshScheduler", "Scheduler refresh complete.", (short) 10 );
	}

	public void startIAScheduler()
	{
		String l_message = null;

		synchronized ( lockObject )
		{
			PeakPerformanceConfig l_config = PeakPerformanceConfig.getInstance();
			Iterator<SchedulerConfig> l_iter = l_config.getSchedulers();
			if ( l_iter != null )
			{
				SchedulerConfig l_schedulerConfig = null;
				SchedulerItem l_item = null;
				String l_name = null;
				String l_serviceID = null;
				String l_intervalType = null;
				String l_intervalValue = null;
				String l_startTime = null;
				String[] l_msgSet = null;
				String l_target = null;
				String l_method = null;

				// Only @APP, @EQP and @METHOD are replaced; the other attributes are sent as
				// written.
				l_message = "<service id=\"@APP\" _pid=\"\" user=\"\" customKey=\"\" targetType=\"\" target=\"@EQP\" source=\"\" tid=\"1\">"
						+ "<method id=\"@METHOD\" preProcess=\"\">" + "<data tid=\"1\" appName=\"\" sendTime=\"\" /></method></service>";

				while ( l_iter.hasNext() )
				{
					l_schedulerConfig = l_iter.next();

					l_name = l_schedulerConfig.getName();
					l_serviceID = l_schedulerConfig.get( "SERVICE_ID" );
					l_intervalType = l_schedulerConfig.get( "INTERVAL_TYPE" );
					l_intervalValue = l_schedulerConfig.get( "INTERVAL_VALUE" );
					int l_count = Integer.parseInt( l_schedulerConfig.get( "COUNT" ) );
					l_startTime = l_schedulerConfig.get( "START_TIME" );
					l_target = l_schedulerConfig.get( "EQP" );
					l_method = l_schedulerConfig.get( "METHOD" );

					// No message check here, since the template is never empty.
					if ( l_intervalValue.equals( "0" ) || l_intervalType.equals( "0" ) || l_count == 0 )
					{
						writeLog( "startIAScheduler", l_name + " schedule is not valid format. Check interval type, value or count, please.",
								(short) 10 );
						continue;
					}

					if ( schedulerNameList.containsKey( l_name ) )
					{
						l_item = schedulerNameList.get( l_name );
						if ( !l_item.isDynamic() )
						{
							l_item = schedulerNameList.remove( l_name );
							messageList.remove( l_item );

							// parseMessage returns null when a named application has no container
							// or another error occurs; the entry is then dropped, and any older
							// non-dynamic item with this name has already been removed.
							l_msgSet = parseMessage( l_serviceID, l_message, l_target, l_method );

							if ( l_msgSet != null )
							{
								l_item = new SchedulerItem( l_name, l_intervalType, l_intervalValue, l_count, l_startTime, l_msgSet, l_serviceID );
								l_item.setDynamic( false );
								if ( l_item.isValid() )
								{
									schedulerNameList.put( l_name, l_item );
									messageList.add( l_item );
								}
								else
								{
									writeLog( "startIAScheduler", l_name + " schedule count is already expired." + " Check start time : " + l_startTime,
											(short) 10 );
								}
							}
						}
					}
					else
					{
						l_msgSet = parseMessage( l_serviceID, l_message, l_target, l_method );

						if ( l_msgSet != null )
						{
							l_item = new SchedulerItem( l_name, l_intervalType, l_intervalValue, l_count, l_startTime, l_msgSet, l_serviceID );
							l_item.setDynamic( false );
							if ( l_item.isValid() )
							{
								schedulerNameList.put( l_name, l_item );
								messageList.add( l_item );
							}
							else
							{
								writeLog( "startIAScheduler", l_name + " schedule count is already expired." + " Check start time : " + l_startTime,
										(short) 10 );
							}
						}
					}
				}

				try
				{
					Collections.sort( messageList, new ScheduleMessageSorting() );
				}
				catch ( Exception e )
				{
					writeLog( "startIAScheduler", "Schedule sorting failed. Schedule execution order possibly wrong.", (short) 10 );
					printSchedulersForSortError(messageList);
				}

				printAllSchedulersForDebugging(messageList);
			}
			staticThread = new Thread( new ThreadStart( this, "TSchedulerThread" ) );
			staticThread.setName( "Scheduler Message Sender" );
			staticThread.start();
		}
	}

	/**
	 * Adds or replaces a runtime schedule marked dynamic, so refreshScheduler keeps it and a
	 * config entry with the same name does not replace it. Count must be positive or exactly -1;
	 * anything else becomes 0 and is rejected. Returns true only when the item passed isValid and
	 * was stored; unlike config loading, an existing item with this name is replaced whether
	 * dynamic or not.
	 */
	public boolean addSchedule( String p_schedulerName, String p_serviceID, String p_intervalType, String p_intervalValue, int p_count,
			String p_startTime, String p_message )
	{
		boolean l_result = false;
		SchedulerItem l_item = null;

		String l_serviceID = null;
		String l_intervalType = null;
		String l_intervalValue = null;
		String l_message = null;
		String l_startTime = null;
		String[] l_msgSet = null;

		l_serviceID = p_serviceID;
		// transIntervalType throws on a null type, and a type outside SEC, MIN, HOUR, DAY, WEEK
		// and MONTH becomes "0", which fails the check below.
		l_intervalType = transIntervalType( p_intervalType );
		l_intervalValue = transIntervalValue( p_intervalValue );
		int l_count = 0;
		if ( p_count > 0 )
		{
			l_count = p_count;
		}
		else if ( p_count == -1 )
		{
			l_count = p_count;
		}
		else
		{
			l_count = 0;
		}
		l_message = p_message;
		l_startTime = p_startTime;

		if ( l_intervalValue.equals( "0" ) || l_intervalType.equals( "0" ) || l_count == 0 || l_message == null || "".equals( l_message.trim() ) )
		{
			writeLog( "addSchedule", p_schedulerName + " schedule is not valid format." + " Check interval type, value or etc please.", (short) 10 );
			return l_result;
		}

		// Expansion and item building happen before taking the lock, so the lock is held only for
		// the list update and sort.
		l_msgSet = parse( l_serviceID, l_message );
		if ( l_msgSet != null )
		{
			l_item = new SchedulerItem( p_schedulerName, l_intervalType, l_intervalValue, l_count, l_startTime, l_msgSet, l_serviceID );
			l_item.setDynamic( true );
			if ( l_item.isValid() )
			{
				synchronized ( lockObject )
				{
					l_result = true;

					// Removing first keeps the name map and list from ever holding two items for
					// one name.
					if ( schedulerNameList.containsKey( p_schedulerName ) )
					{
						SchedulerItem l_removedItem = schedulerNameList.remove( p_schedulerName );
						messageList.remove( l_removedItem );
					}

					schedulerNameList.put( p_schedulerName, l_item );
					messageList.add( l_item );
					try
					{
						Collections.sort( messageList, new ScheduleMessageSorting() );
					}
					catch ( Exception e )
					{
						writeLog( "addSchedule", "Schedule sorting failed. Schedule execution order possibly wrong.", (short) 10 );
						printSchedulersForSortError(messageList);
					}

					writeLog( "addSchedule", p_schedulerName + " is added", (short) 10 );
					printAllSchedulersForDebugging(messageList);
				}
			}
			else
			{
				writeLog( "addSchedule", p_schedulerName + " schedule count is already expired." + " Check start time : " + l_startTime,
						(short) 10 );
			}
		}

		return l_result;
	}

	public void addSchedule( String p_schedulerName, String p_serviceID, String p_intervalType, String p_intervalValue, int p_count, String p_startTime,
			String p_eqp, String p_method )
	{
		SchedulerItem l_item = null;

		String l_serviceID = null;
		String l_intervalType = null;
		String l_intervalValue = null;
		String l_message = null;
		String l_startTime = null;
		String[] l_msgSet = null;

		l_serviceID = p_serviceID;
		l_intervalType = transIntervalType( p_intervalType );
		l_intervalValue = transIntervalValue( p_intervalValue );
		int l_count = 0;
		if ( p_count > 0 )
		{
			l_count = p_count;
		}
		else if ( p_count == -1 )
		{
			l_count = p_count;
		}
		else
		{
			l_count = 0;
		}
		l_message = "<service id=\"@APP\" _pid=\"\" user=\"\" customKey=\"\" targetType=\"\" target=\"@EQP\" source=\"\" tid=\"1\">"
				+ "<method id=\"@METHOD\" preProcess=\"\">" + "<data tid=\"1\" appName=\"\" sendTime=\"\" /></method></service>";
		l_startTime = p_startTime;

		if ( l_intervalValue.equals( "0" ) || l_intervalType.equals( "0" ) || l_count == 0 )
		{
			writeLog( "addSchedule", p_schedulerName + " schedule is not valid format." + " Check interval type, value or etc please.", (short) 10 );
			return;
		}

		// A null result means parseMessage failed and logged the error; nothing is stored then.
		l_msgSet = parseMessage( l_serviceID, l_message, p_eqp, p_method );
		if ( l_msgSet != null )
		{
			l_item = new SchedulerItem( p_schedulerName, l_intervalType, l_intervalValue, l_count, l_startTime, l_msgSet, l_serviceID );
			l_item.setDynamic( true );
			if ( l_item.isValid() )
			{
				synchronized ( lockObject )
				{
					if ( schedulerNameList.containsKey( p_schedulerName ) )
					{
						SchedulerItem l_removedItem = schedulerNameList.remove( p_schedulerName );
						messageList.remove( l_removedItem );
					}

					schedulerNameList.put( p_schedulerName, l_item );
					messageList.add( l_item );

					try
					{
						Collections.sort( messageList, new ScheduleMessageSorting() );
					}
					catch ( Exception e )
					{
						writeLog( "addSchedule", "Schedule sorting failed. Schedule execution order possibly wrong.", (short) 10 );
						printSchedulersForSortError(messageList);
					}

					writeLog( "addSchedule", p_schedulerName + " is added", (short) 10 );
					printAllSchedulersForDebugging(messageList);
				}
			}
			else
			{
				writeLog( "addSchedule", p_schedulerName + " schedule count is already expired." + " Check start time : " + l_startTime,
						(short) 10 );
			}
		}
	}

	/**
	 * Sender loop that never returns; each pass copies messageList under the lock, then works on
	 * the copy without it, so add and remove calls are not blocked while messages go out. A pass
	 * handles every item whose execute time has been reached and then sleeps one second, so a due
	 * item can wait about a second plus the length of a pass.
	 */
	public void TSchedulerThread()
	{
		SchedulerItem[] l_items = null;
		InnerQueueItem l_innerItem = null;
		String[] l_messageSet = null;
		String l_message = null;
		boolean l_isExist = false;

		FrameworkManagerService service = FrameworkManagerService.getInstance();
		
		while ( true )
		{
			try
			{
				// Read once per pass, so every item in the pass is compared with, and stamped
				// with, the same instant.
				long l_currentTime = System.currentTimeMillis();

				// Size is read without the lock; an empty list just means the pass goes straight
				// to sleep.
				if ( messageList.size() != 0 )
				{
					synchronized ( lockObject )
					{
						l_items = new SchedulerItem[messageList.size()];
						l_items = messageList.toArray( l_items );
					}

					for ( int i = 0; i < l_items.length; i++ )
					{
						l_isExist = false;
						try
						{
							// If execute count is '0', then expired item
							if ( l_items[i].getCheckCount() == 0 )
							{
								continue;
							}

							long l_lastExecutedTime = l_items[i].getExecuteTime();

							// Due once the pass time has reached the stored execute time; items
							// not yet due are untouched and stay in the list.
							if ( l_currentTime >= l_lastExecutedTime )
							{
								// While isSwitchOverReply is true nothing is sent and l_isExist
								// stays false, so the execute time is not advanced and the item
								// fires on the first pass after it turns false.
								if (!service.isSwitchOverReply())
								{
									synchronized ( lockObject )
									{
										// The copy may hold an item another thread has removed
										// since; checking the name map skips it and also keeps it
										// from being advanced below.
										l_isExist = schedulerNameList.containsKey( l_items[i].getSchedulerName() );
									}
									if ( l_isExist == true )
									{
										l_messageSet = l_items[i].getMessageSet();
										for ( int j = 0; j < l_messageSet.length; j++ )
										{
											l_message = l_messageSet[j];
											DefaultObjectMessage l_objectMessage = new DefaultObjectMessage();
											l_objectMessage.setMessage( l_message );
											// Adds the pass time as SCHEDULER_TIME, the same value
											// for every message sent in this pass.
											l_objectMessage.setMessage( "SCHEDULER_TIME", DateHandler.getDateString( new Date( l_currentTime ), "yyyy-MM-dd HH:mm:ss" ) );

											l_innerItem = new InnerQueueItem();
											l_innerItem.setObjectMessage( l_objectMessage );
											l_innerItem.parse();
											
											// Prefixes are tested in this order, so a name
											// starting with _SYSTEM. always goes to
											// serviceDispatcher; for example _SYSTEM.X goes to
											// serviceDispatcher, DPLoader to dataParsingService
											// and APP1 to applicationFramework.
											if(l_innerItem.getApplicationName().startsWith("_SYSTEM."))
											{
												serviceDispatcher.putMessage( l_innerItem );
												writeLog( "TSchedulerThread", l_message, (short) 20 );
												
											}
											else if(l_innerItem.getApplicationName().startsWith("DP"))
											{
												dataParsingService.putMessage( l_innerItem );
												writeLog( "TSchedulerThread", l_message, (short) 20 );	
											}
											else
											{
												applicationFramework.putMessage( l_innerItem );
												writeLog( "TSchedulerThread", l_message, (short) 20 );
											}
										}
									}
								}
							}
						}
						catch ( Exception e )
						{
							// An error on one item is logged and the loop moves to the next item;
							// messages of that item sent before the error are not undone.
							writeLog( "TSchedulerThread", StringHandler.getStackTrace( e ), (short) 10 );
						}
						finally
						{
							try
							{
								// The execute time advances whenever the item was due and still
								// named, even if sending threw above, so a failing item does not
								// fire again every second.
								if ( l_isExist )
								{
									l_items[i].setExecuteTime();
	
									// If execute count is '0', then remove from list
									if ( l_items[i].getCheckCount() == 0 )
									{
										// Both collections change together under the lock; this
										// pass's copy is not affected.
										synchronized ( lockObject )
										{
											messageList.remove( l_items[i] );
											schedulerNameList.remove( l_items[i].getSchedulerName() );
										}
									}
								}
							}
							catch ( Exception e )
							{
								writeLog( "TSchedulerThread", StringHandler.getStackTrace( e ), (short) 10 );
							}
						}
					}
				}
			}
			catch ( Exception e )
			{
				writeLog( "TSchedulerThread", StringHandler.getStackTrace( e ), (short) 10 );
			}
			finally
			{
				// Sleeping after every pass, including one that threw, keeps the loop from
				// spinning; an interrupt only ends this sleep early.
				try{Thread.sleep( 1000 );}catch(Exception e){}
			}
		}
	}

	private String[] parse( String p_serviceID, String p_message )
	{
		String l_appName = null;
		String l_target = null;
		String l_message = null;
		String l_serviceID = null;
		String[] l_id = null;
		String[] l_msgSet = null;
		String[] l_resultSet = null;
		String[] l_eqpList = null;

		PeakPerformanceConfig l_config = PeakPerformanceConfig.getInstance();
		ApplicationConfig l_appConfig = null;

		int l_start = -1;

		Iterator<ApplicationConfig> l_iter = null;

		l_start = p_message.indexOf( "@SERVICE" );
		if ( l_start != -1 )
		{
			if ( p_serviceID != null && !p_serviceID.equals( "" ) )
			{
				// replaceAll reads its replacement text as a regular-expression replacement, so a
				// $ or backslash in an ID or name is taken as a group reference or escape rather
				// than copied.
				l_serviceID = p_serviceID.replaceAll( " ", "" );
				l_id = l_serviceID.split( "," );
				l_msgSet = new String[l_id.length];
				for ( int i = 0; i < l_id.length; i++ )
				{
					l_message = p_message;
					l_msgSet[i] = l_message.replaceAll( "@SERVICE", l_id[i] );
				}
			}
			else
			{
				l_iter = l_config.getApplications();
				// Sized from getApplicationsCount and filled from getApplications, so both are
				// expected to report the same applications.
				l_msgSet = new String[l_config.getApplicationsCount()];
				int l_index = 0;
				while ( l_iter.hasNext() )
				{
					l_message = p_message;
					l_appConfig = l_iter.next();
					l_appName = l_appConfig.getName();
					l_message = l_message.replaceAll( "@SERVICE", l_appName );
					l_msgSet[l_index] = l_message;
					l_index++;
				}
			}
		}
		else
		{
			l_resultSet = new String[1];
			l_resultSet[0] = p_message;

			return l_resultSet;
		}

		l_start = p_message.indexOf( "@TARGET" );
		if ( l_start != -1 )
		{
			l_eqpList = EquipmentModel.getInstance().getEqpNameList();
			// Result size is messages times equipment names; with no equipment names the result is
			// empty.
			l_resultSet = new String[l_msgSet.length * l_eqpList.length];
			int l_index = 0;
			for ( int i = 0; i < l_msgSet.length; i++ )
			{
				l_message = l_msgSet[i];
				for ( int j = 0; j < l_eqpList.length; j++ )
				{
					l_target = l_eqpList[j];
					l_resultSet[l_index] = l_message.replaceAll( "@TARGET", l_target );
					l_index++;
				}
			}
		}
		else
		{
			l_resultSet = l_msgSet;
		}

		return l_resultSet;
	}

	private String[] parseMessage( String p_serviceID, String p_message, String p_target, String p_method )
	{
		String l_appName = null;
		String l_target = null;
		String l_message = null;
		String l_serviceID = null;
		String[] l_id = null;
		ArrayList<String> l_messageList = new ArrayList<String>();
		ArrayList<String> l_appIDs = new ArrayList<String>();
		String[] l_resultSet = null;
		String[] l_eqpList = null;
		String[] l_methodList = null;

		PeakPerformanceConfig l_config = PeakPerformanceConfig.getInstance();
		ApplicationConfig l_appConfig = null;

		int l_start = -1;

		Iterator<ApplicationConfig> l_iter = null;
		String[] l_result = null;

		l_start = p_message.indexOf( "@APP" );
		try
		{
			if ( l_start != -1 )
			{
				// The literal @SERVICE counts as no service, so every configured application is
				// used; each named ID must have an application container, or the whole expansion
				// fails.
				if ( p_serviceID != null && !p_serviceID.equals( "" ) && !p_serviceID.equals("@SERVICE"))
				{
					l_serviceID = p_serviceID.replaceAll( " ", "" );
					l_id = l_serviceID.split( "," );
					for ( int i = 0; i < l_id.length; i++ )
					{
						l_message = p_message;
					
						ApplicationDispatcher l_dispatche = FrameworkManager.getInstance().getApplicationDispatcher();
						ApplicationContainer l_container = l_dispatche.getApplicationContainer( l_id[i] );
						if ( l_container == null )
						{
							String l_err = l_id[i] + "'s(Application) configuration is not exist.";
							throw new Exception( l_err );
						}
						// l_appIDs is filled in the same order as l_messageList, so index i of one
						// matches index i of the other in the @TARGET step.
						l_messageList.add( i, l_message.replaceAll( "@APP", l_id[i] ) );
						l_appIDs.add( l_id[i] );
					}
				}
				else
				{
					l_iter = l_config.getApplications();
					int l_resultSize = 0;
					while ( l_iter.hasNext() )
					{
						l_message = p_message;
						l_appConfig = l_iter.next();
						l_appName = l_appConfig.getName();
						l_message = l_message.replaceAll( "@APP", l_appName );
						l_messageList.add( l_resultSize, l_message );
						l_appIDs.add( l_appName );
						l_resultSize++;
					}
				}
				
				int l_resultSize = l_messageList.size();

				l_start = p_message.indexOf( "@EQP" );
				if ( l_start != -1 )
				{
					// The literal @TARGET means equipment is chosen per application: the keys of
					// its equipment mapping when one is configured, otherwise the application
					// container's equipment, and that container then has to exist.
					if ( "@TARGET".equals( p_target ) )
					{
						l_resultSet = new String[l_resultSize];
						l_resultSet = l_messageList.toArray( l_resultSet );
						int l_size = l_resultSet.length;
						int l_index = 0;
						l_messageList.clear();
						for ( int i = 0; i < l_size; i++ )
						{
							l_serviceID = l_appIDs.get( i );
							EquipmentMappingConfig l_eqpConfig = PeakPerformanceConfig.getInstance().getEqpMappingConfig( l_serviceID );
							if ( l_eqpConfig == null )
							{
								ApplicationDispatcher l_dispatche = FrameworkManager.getInstance().getApplicationDispatcher();
								ApplicationContainer l_container = l_dispatche.getApplicationContainer( l_serviceID );

								if ( l_container == null )
								{
									String l_err = l_serviceID + "'s(Application) configuration is not exist.";
									throw new Exception( l_err );
								}

								// Application에 구성된 전체 설비를 대상으로 처리한다.
								l_eqpList = l_container.getEquipmentNameList();
							}
							else
							{
								HashMap<String, String> l_eqpHash = l_eqpConfig.getEquipmentHash();
								l_eqpList = new String[l_eqpHash.size()];
								l_eqpList = l_eqpHash.keySet().toArray( l_eqpList );
							}

							l_message = l_resultSet[i];
							for ( int j = 0; j < l_eqpList.length; j++ )
							{
								l_target = l_eqpList[j];
								l_messageList.add( l_index, l_message.replaceAll( "@EQP", l_target ) );
								l_index++;
							}
						}
					}
					else if ( p_target != null && !p_target.equals( "" ) )
					{
						// Explicit equipment list: spaces removed, split on commas, then each
						// application's message is copied once per name; a null or empty target
						// leaves @EQP unchanged in the messages.
						p_target = p_target.replaceAll( " ", "" );
						l_eqpList = p_target.split( "," );

						l_resultSet = new String[l_resultSize];
						l_resultSet = l_messageList.toArray( l_resultSet );
						int l_size = l_resultSet.length;
						int l_index = 0;
						l_messageList.clear();
						for ( int i = 0; i < l_size; i++ )
						{
							l_message = l_resultSet[i];
							for ( int j = 0; j < l_eqpList.length; j++ )
							{
								l_target = l_eqpList[j];
								l_messageList.add( l_index, l_message.replaceAll( "@EQP", l_target ) );
								l_index++;
							}
						}
					}
				}
				
				// Recounted because the @EQP step may have changed the list size.
				l_resultSize = l_messageList.size();
				
				l_start = p_message.indexOf( "@METHOD" );
				if ( l_start != -1 )
				{
					// A null, empty or literal @METHOD method leaves the @METHOD placeholder in
					// the messages.
					if ( p_method != null && !p_method.equals( "@METHOD" ) && !p_method.equals( "" ) )
					{
						p_method = p_method.replaceAll( " ", "" );
						l_methodList = p_method.split( "," );

						l_resultSet = new String[l_resultSize];
						l_resultSet = l_messageList.toArray( l_resultSet );
						String l_method = null;
						int l_size = l_resultSet.length;
						int l_index = 0;
						l_messageList.clear();
						for ( int i = 0; i < l_size; i++ )
						{
							l_message = l_resultSet[i];
							for ( int j = 0; j < l_methodList.length; j++ )
							{
								l_method = l_methodList[j];
								l_messageList.add( l_index, l_message.replaceAll( "@METHOD", l_method ) );
								l_index++;
							}
						}
					}
				}
			}
			// Also reached when @APP is absent, which gives an empty array rather than null.
			l_result = new String[l_messageList.size()];
			l_result = l_messageList.toArray( l_result );
		}
		catch ( Exception e )
		{
			writeLog( "parseMessage", StringHandler.getStackTrace( e ), (short) 10 );
		}
		return l_result;
	}

	/**
	 * Accepts only the exact upper-case names SEC, MIN, HOUR, DAY, WEEK and MONTH, returned
	 * unchanged; anything else, such as "sec", becomes "0", which addSchedule rejects. A null
	 * argument throws NullPointerException.
	 */
	private String transIntervalType( String p_intervalType )
	{
		String l_type = null;

		if ( p_intervalType.equals( "SEC" ) )
		{
			l_type = p_intervalType;
		}
		else if ( p_intervalType.equals( "MIN" ) )
		{
			l_type = p_intervalType;
		}
		else if ( p_intervalType.equals( "HOUR" ) )
		{
			l_type = p_intervalType;
		}
		else if ( p_intervalType.equals( "DAY" ) )
		{
			l_type = p_intervalType;
		}
		else if ( p_intervalType.equals( "WEEK" ) )
		{
			l_type = p_intervalType;
		}
		else if ( p_intervalType.equals( "MONTH" ) )
		{
			l_type = p_intervalType;
		}
		else
		{
			l_type = "0";
		}
		return l_type;
	}

	/**
	 * A positive integer comes back in canonical form ("007" gives "7"), zero or a negative
	 * integer gives "0", and a non-number is kept as written only if it is a day name MON to SUN
	 * ignoring case ("tue" stays "tue"), else "0". l_value stays -1 when parsing fails, and with a
	 * non-null l_intervalValue that selects the day-name branch. A null input fails parsing and
	 * leaves l_intervalValue null, so the first branch returns "0".
	 */
	private String transIntervalValue( String p_intervalValue )
	{
		String l_intervalValue = null;
		int l_value = -1;
		try
		{
			l_value = Integer.parseInt( p_intervalValue );
		}
		catch ( Exception e )
		{
			l_intervalValue = p_intervalValue;
		}
		if ( l_value <= 0 && l_intervalValue == null )
		{
			l_intervalValue = "0";
		}
		else if ( l_value > 0 && l_intervalValue == null )
		{
			l_intervalValue = String.valueOf( l_value );
		}
		else if ( l_value == -1 && l_intervalValue != null )
		{
			if ( p_intervalValue.equalsIgnoreCase( "MON" ) )
			{
				l_intervalValue = p_intervalValue;
			}
			else if ( p_intervalValue.equalsIgnoreCase( "MON" ) )
			{
				l_intervalValue = p_intervalValue;
			}
			else if ( p_intervalValue.equalsIgnoreCase( "TUE" ) )
			{
				l_intervalValue = p_intervalValue;
			}
			else if ( p_intervalValue.equalsIgnoreCase( "WED" ) )
			{
				l_intervalValue = p_intervalValue;
			}
			else if ( p_intervalValue.equalsIgnoreCase( "THU" ) )
			{
				l_intervalValue = p_intervalValue;
			}
			else if ( p_intervalValue.equalsIgnoreCase( "FRI" ) )
			{
				l_intervalValue = p_intervalValue;
			}
			else if ( p_intervalValue.equalsIgnoreCase( "SAT" ) )
			{
				l_intervalValue = p_intervalValue;
			}
			else if ( p_intervalValue.equalsIgnoreCase( "SUN" ) )
			{
				l_intervalValue = p_intervalValue;
			}
			else
			{
				l_intervalValue = "0";
			}
		}
		return l_intervalValue;
	}

	/**
	 * Every log line from this class passes through here with the class name Scheduler; the short
	 * mode goes to Trace unchanged.
	 */
	private void writeLog( String p_method, String p_message, short p_mode )
	{
		Trace.writeLog( "Scheduler", p_method, p_message, p_mode );
	}

	/**
	 * Removes every item, dynamic or from config, whose stored service ID string equals
	 * p_serviceID exactly, so an item built from "A,B" is not matched by "A". Iterates an array
	 * copy so removing from messageList does not disturb the loop. Returns true if at least one
	 * item was removed.
	 */
	public boolean removeSchedulerByServiceID( String p_serviceID )
	{
		boolean l_result = false;

		synchronized ( lockObject )
		{
			try
			{
				SchedulerItem[] l_items = new SchedulerItem[messageList.size()];
				l_items = messageList.toArray( l_items );
				for ( int i = 0; i < l_items.length; i++ )
				{
					if ( l_items[i].getServiceID() != null && l_items[i].getServiceID().equals( p_serviceID ) )
					{
						messageList.remove( l_items[i] );
						schedulerNameList.remove( l_items[i].getSchedulerName() );
						l_result = true;
					}
				}
				if ( l_result )
				{
					writeLog( "removeSchedulerByServiceID", p_serviceID + " Scheduler is removed!", (short) 10 );
				}
				else
				{
					writeLog( "removeSchedulerByServiceID", p_serviceID + " Scheduler is not exist or expired!", (short) 10 );
				}
			}
			catch ( Exception e )
			{
				writeLog( "removeSchedulerByServiceID", StringHandler.getStackTrace( e ), (short) 10 );
			}

			printAllSchedulersForDebugging(messageList);
		}

		return l_result;
	}

	/**
	 * Empties both collections, config items included; those return on the next refreshScheduler,
	 * and items already copied by a running sender pass are skipped because their names are gone.
	 */
	public boolean removeSchedulerAll()
	{
		boolean l_result = false;

		synchronized ( lockObject )
		{
			try
			{
				messageList.clear();
				schedulerNameList.clear();
				l_result = true;

				writeLog( "removeSchedulerAll", "All Scheduler is removed!", (short) 10 );
			}
			catch ( Exception e )
			{
				writeLog( "removeSchedulerAll", StringHandler.getStackTrace( e ), (short) 10 );
			}

			printAllSchedulersForDebugging(messageList);
		}

		return l_result;
	}

	/**
	 * Removes one schedule by name from both collections; returns false when the name is unknown,
	 * which includes items already removed after their count ran out.
	 */
	public boolean removeScheduler( String p_schedulerName )
	{
		boolean l_result = false;

		synchronized ( lockObject )
		{
			try
			{
				if ( schedulerNameList.containsKey( p_schedulerName ) )
				{
					SchedulerItem l_removedItem = schedulerNameList.remove( p_schedulerName );
					messageList.remove( l_removedItem );
					l_result = true;

					writeLog( "removeScheduler", "'Scheduler : " + p_schedulerName + "' is removed!", (short) 10 );
				}
				else
				{
					writeLog( "removeScheduler", "'Scheduler : " + p_schedulerName + "' is not exist or expired!", (short) 10 );
				}
			}
			catch ( Exception e )
			{
				writeLog( "removeScheduler", StringHandler.getStackTrace( e ), (short) 10 );
			}
			printAllSchedulersForDebugging(messageList);
		}

		return l_result;
	}

	/**
	 * Returns the current schedule names, or null when there are none or initialize has not run.
	 */
	public String[] getSchedulers()
	{
		String[] l_schdulers = null;

		synchronized ( lockObject )
		{
			try
			{
				if ( schedulerNameList != null && schedulerNameList.size() > 0 )
				{
					l_schdulers = CollectionHelper.getKeyNames( schedulerNameList );
				}
			}
			catch ( Exception e )
			{
				writeLog( "getSchedulers", StringHandler.getStackTrace( e ), (short) 10 );
			}
		}

		return l_schdulers;
	}

	/**
	 * Writes each item's toString only when the default logger has debug enabled; each item has
	 * its own try so one failing toString does not stop the rest.
	 */
	private void printAllSchedulersForDebugging( ArrayList<SchedulerItem> arrSchedulerItem )
	{
		if(arrSchedulerItem != null)
		{
			if(Trace.getDefaultLoggerInfo().isDebugEnabled())
			{
				for(SchedulerItem tempItem : arrSchedulerItem)
				{
					try
					{
						writeLog("printAllSchedulers", tempItem.toString(), (short) 20);
					}
					catch ( Exception e )
					{
						writeLog( "printAllSchedulers", StringHandler.getStackTrace( e ), (short) 10);
					}
				}
			}
		}
	}
	
	/**
	 * Called when sorting fails; builds one log line with each item's name and execute time, both
	 * raw milliseconds and formatted, to show the values the comparator was given. Items that
	 * throw are logged separately and left out of the line.
	 */
	private void printSchedulersForSortError( ArrayList<SchedulerItem> arrSchedulerItem )
	{
		if(arrSchedulerItem != null)
		{
			StringBuilder scheduleListSb = new StringBuilder();
			for(SchedulerItem tempItem : arrSchedulerItem)
			{
				try
				{
					scheduleListSb.append("Name=");
					scheduleListSb.append(tempItem.getSchedulerName());
					scheduleListSb.append(", ExeTime=");
					scheduleListSb.append(tempItem.getExecuteTime());
					scheduleListSb.append(", ExeTimeFormated=");
					scheduleListSb.append(DateHandler.getDateString(new Date(tempItem.getExecuteTime()), "yyyy-MM-dd HH:mm:ss"));
					scheduleListSb.append(";");
				}
				catch ( Exception e )
				{
					writeLog( "printSchedulersInfoForError", StringHandler.getStackTrace( e ), (short) 10);
				}
			}
			
			if(scheduleListSb.length() > 0)
				writeLog("printSchedulersInfoForError", "Schedule Info : " + scheduleListSb.toString(), (short) 10);
		}
	}
	
}
