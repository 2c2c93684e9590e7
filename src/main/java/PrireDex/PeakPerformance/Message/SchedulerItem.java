/*
 * Holds one scheduled job's timing and payload. The constructor turns an interval type (MONTH,
 * WEEK, DAY, HOUR, MIN, or anything else treated as seconds), an interval value, a run count and a
 * start time ("AUTO" or yyyy-MM-dd HH:mm:ss) into a first execution time, using lenient Calendar
 * arithmetic against the current clock. While a past start is caught up toward now, skipped
 * occurrences decrement checkCount, which begins at the run count. setExecuteTime then moves
 * executeTime one interval forward from its previous value and uses up one more count, and isValid
 * turns false once checkCount is 0. Any exception during construction is logged and leaves the
 * item invalid.
 */
package PrireDex.PeakPerformance.Message;

import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.DateHandler;
import PrireDex.PeakPerformance.Utility.StringHandler;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class SchedulerItem {

	private String		schedulerName	= null;

	/**
	 * Compared case-insensitively almost everywhere, but the DAY/HOUR/MIN catch-up in the
	 * constructor uses case-sensitive equals.
	 */
	private String		intervalType	= null;

	/**
	 * Day of month for MONTH, 7 (days) for WEEK once setInterval has run, otherwise the number of
	 * units per step.
	 */
	private long		intervalValue;

	/**
	 * The run count as given; unlike checkCount it never changes after construction.
	 */
	private int			count;

	/**
	 * Formatted copy of the first execution time computed by the constructor; setExecuteTime does
	 * not update it.
	 */
	private String		startTime		= null;

	/**
	 * Epoch milliseconds of the next run; stays -1 only if construction fails before it is
	 * assigned.
	 */
	private long		executeTime		= -1;

	// remaining executions; 0 means the item is no longer valid
	private int			checkCount;

	private String		serviceID		= null;

	/**
	 * Stored as the caller's array reference and returned the same way by getMessageSet.
	 */
	private String[]	messageSet		= null;

	/**
	 * Only changed through setDynamic; nothing else in this class reads it.
	 */
	private boolean		isDynamic		= false;

	/**
	 * Everything runs inside one try, so a bad start-time string, a non-numeric DAY/HOUR/MIN/SEC
	 * value or a null start time ends in the catch below with checkCount set to 0.
	 */
	protected SchedulerItem(String p_schedulerName, String p_intervalType, String p_intervalValue, int p_count,
			String p_startTime, String[] p_message, String p_serviceID) {

		Calendar l_cal = Calendar.getInstance();

		Date l_dt = null;
		Date l_startDt = null;

		schedulerName = p_schedulerName;
		intervalType = p_intervalType;
		count = p_count;
		// A negative count never reaches 0 through the decrements below or in setExecuteTime, so
		// such an item keeps reporting valid.
		checkCount = p_count;

		serviceID = p_serviceID;
		messageSet = p_message;

		try {
			if (intervalType.equalsIgnoreCase("MONTH")) {
				long l_currentTime = l_cal.getTime()
						.getTime();

				long l_startTime = -1;

				// A non-numeric MONTH value falls back to the 1st of the month instead of failing.
				int l_day = 1;

				try {
					l_day = Integer.parseInt(p_intervalValue);
				} catch (Exception err) {
					// do nothing;
				}

				// For AUTO the calendar stays at the current time, so the target day is placed in
				// the current month.
				if (!p_startTime.equals("AUTO")) {
					l_startDt = DateHandler.getDate(p_startTime, "yyyy-MM-dd HH:mm:ss");
					l_startTime = l_startDt.getTime();
					l_cal.setTime(l_startDt);
				} else {
					l_startTime = l_currentTime;
					l_startDt = new Date(l_startTime);
				}

				intervalValue = l_day;

				// 31 means the last day of whichever month is reached, so 30-day months and
				// February are still scheduled.
				if (l_day == 31) {
					l_cal.set(Calendar.DAY_OF_MONTH, DateHandler.getLastDate(l_cal));
					if (l_cal.getTime()
							.getTime() < l_currentTime) {
						while (true) {
							if (--checkCount == 0) {
								break;
							}

							// The day is reset to 1 before the month is incremented; otherwise
							// lenient rolling from a 31st into a shorter month would overflow into
							// the month after. December plus one rolls into January of the next
							// year.
							l_cal.set(Calendar.DAY_OF_MONTH, 1);
							l_cal.set(Calendar.MONTH, l_cal.get(Calendar.MONTH) + 1);
							l_cal.set(Calendar.DAY_OF_MONTH, DateHandler.getLastDate(l_cal));

							if (l_cal.getTime()
									.getTime() >= l_currentTime)
								break;
						}
					}
				} else if (l_day == 30 || l_day == 29) {
					// February may not have the requested day, so its last day is used
					if (l_cal.get(Calendar.MONTH) == Calendar.FEBRUARY) {
						l_cal.set(Calendar.DAY_OF_MONTH, DateHandler.getLastDate(l_cal));
						if (l_cal.getTime()
								.getTime() < l_currentTime) {
							while (true) {
								if (--checkCount == 0) {
									break;
								}

								l_cal.set(Calendar.DAY_OF_MONTH, 1);
								l_cal.set(Calendar.MONTH, l_cal.get(Calendar.MONTH) + 1);
								// After a step the target day is kept for most months but clamped
								// to February's last day when the step lands in February.
								l_cal.set(Calendar.DAY_OF_MONTH, l_cal.get(Calendar.MONTH) == Calendar.FEBRUARY ? DateHandler.getLastDate(l_cal) : l_day);

								if (l_cal.getTime()
										.getTime() >= l_currentTime)
									break;
							}
						}
					} else {
						l_cal.set(Calendar.DAY_OF_MONTH, l_day);
						if (l_cal.getTime()
								.getTime() < l_currentTime) {
							while (true) {
								if (--checkCount == 0) {
									break;
								}

								l_cal.set(Calendar.DAY_OF_MONTH, 1);
								l_cal.set(Calendar.MONTH, l_cal.get(Calendar.MONTH) + 1);
								l_cal.set(Calendar.DAY_OF_MONTH, l_cal.get(Calendar.MONTH) == Calendar.FEBRUARY ? DateHandler.getLastDate(l_cal) : (int) intervalValue);

								if (l_cal.getTime()
										.getTime() >= l_currentTime)
									break;
							}
						}
					}
				} else {
					// Day values other than 29, 30 and 31 are set directly. Example: start time on
					// the 20th with day 5 gives the 5th, which is earlier than the start day, so
					// the next month's 5th is used.
					l_cal.set(Calendar.DAY_OF_MONTH, l_day);

					long l_startDTDay = -1;
					Calendar l_startCal = Calendar.getInstance();
					l_startCal.setTime(l_startDt);
					l_startDTDay = l_startCal.get(Calendar.DAY_OF_MONTH);

					if (l_cal.get(Calendar.DAY_OF_MONTH) < l_startDTDay) {
						l_cal.set(Calendar.MONTH, l_cal.get(Calendar.MONTH) + 1);
					}
					if (l_cal.getTime()
							.getTime() < l_currentTime) {
						// Each month skipped to reach the current time costs one run; the loop
						// also stops early when checkCount reaches 0.
						while (true) {
							if (--checkCount == 0) {
								break;
							}

							l_cal.set(Calendar.DAY_OF_MONTH, 1);
							l_cal.set(Calendar.MONTH, l_cal.get(Calendar.MONTH) + 1);
							l_cal.set(Calendar.DAY_OF_MONTH, (int) intervalValue);

							if (l_cal.getTime()
									.getTime() >= l_currentTime)
								break;
						}
					}
				}
				// The calendar still carries the start time's hour, minute and second, so only the
				// date part has moved.
				l_dt = l_cal.getTime();
				startTime = DateHandler.getDateString(l_dt, "yyyy-MM-dd HH:mm:ss");
				executeTime = l_dt.getTime();

			} else if (intervalType.equalsIgnoreCase("WEEK")) {

				// WEEK picks a weekday inside the calendar's current week and then moves in whole
				// weeks.
				long l_currentTime = l_cal.getTime()
						.getTime();

				long l_startTime = -1;
				Date l_compareDt = null;

				if (!p_startTime.equals("AUTO")) {
					l_startDt = DateHandler.getDate(p_startTime, "yyyy-MM-dd HH:mm:ss");
					l_startTime = l_startDt.getTime();
					l_cal.setTime(l_startDt);
				} else {
					l_startTime = l_currentTime;
					l_startDt = new Date(l_startTime);
				}

				// Names are matched case-insensitively; any unrecognised value falls to Sunday in
				// the final branch.
				if ("SUN".equalsIgnoreCase(p_intervalValue)) {
					l_cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
				} else if ("MON".equalsIgnoreCase(p_intervalValue)) {
					l_cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
				} else if ("TUE".equalsIgnoreCase(p_intervalValue)) {
					l_cal.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
				} else if ("WED".equalsIgnoreCase(p_intervalValue)) {
					l_cal.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
				} else if ("THU".equalsIgnoreCase(p_intervalValue)) {
					l_cal.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
				} else if ("FRI".equalsIgnoreCase(p_intervalValue)) {
					l_cal.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
				} else if ("SAT".equalsIgnoreCase(p_intervalValue)) {
					l_cal.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
				} else {
					l_cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
				}

				// Keeps the chosen weekday before any catch-up, so runs can be counted below
				// against the original start.
				l_compareDt = l_cal.getTime();

				if (l_cal.getTime()
						.getTime() < l_currentTime) {
					// Both branches advance by 7 days until the time is not before now; they
					// differ only in the condition that selects them.
					if (l_cal.getTime()
							.getTime() <= l_startTime && !p_startTime.equals("AUTO")) {
						l_cal.add(Calendar.DAY_OF_MONTH, 7);

						l_startTime = l_cal.getTime()
								.getTime();

						while (l_startTime < l_currentTime) {
							l_cal.add(Calendar.DAY_OF_MONTH, 7);
							l_startTime = l_cal.getTime()
									.getTime();
						}
					} else if (l_cal.getTime()
							.getTime() < l_currentTime) {
						l_cal.add(Calendar.DAY_OF_MONTH, 7);

						l_startTime = l_cal.getTime()
								.getTime();

						while (l_startTime < l_currentTime) {
							l_cal.add(Calendar.DAY_OF_MONTH, 7);
							l_startTime = l_cal.getTime()
									.getTime();
						}

					}

					l_dt = l_cal.getTime();
					startTime = DateHandler.getDateString(l_dt, "yyyy-MM-dd HH:mm:ss");
					executeTime = l_dt.getTime();

					// Second pass recounts the skipped weeks: start and compare dates move forward
					// together in 7-day steps, and each step taken while they are still in the
					// past consumes one run.
					Calendar l_startCalendar = Calendar.getInstance();
					Calendar l_compareCalendar = Calendar.getInstance();

					l_startCalendar.setTime(l_startDt);
					l_compareCalendar.setTime(l_compareDt);

					// Weekday falls after the start: weeks are consumed only while both dates lie
					// before now.
					if (l_startDt.getTime() < l_compareDt.getTime()) {
						while (true) {
							if (l_startDt.getTime() < l_currentTime && l_compareDt.getTime() < l_currentTime) {
								if (--checkCount == 0) {
									break;
								}
								l_startCalendar.add(Calendar.DAY_OF_MONTH, 7);
								l_compareCalendar.add(Calendar.DAY_OF_MONTH, 7);

								l_startDt = l_startCalendar.getTime();
								l_compareDt = l_compareCalendar.getTime();
							} else {
								break;
							}
						}
					} else if (l_startDt.getTime() > l_compareDt.getTime()) {

						// Weekday falls before the start, so the first occurrence is already a
						// week later; that first shift is made without using up a run.
						l_startCalendar.add(Calendar.DAY_OF_MONTH, 7);
						l_compareCalendar.add(Calendar.DAY_OF_MONTH, 7);

						l_startDt = l_startCalendar.getTime();
						l_compareDt = l_compareCalendar.getTime();

						while (l_compareDt.getTime() < l_currentTime) {
							if (--checkCount == 0) {
								break;
							}

							l_startCalendar.add(Calendar.DAY_OF_MONTH, 7);
							l_compareCalendar.add(Calendar.DAY_OF_MONTH, 7);

							l_startDt = l_startCalendar.getTime();
							l_compareDt = l_compareCalendar.getTime();
						}
					} else {
						// Weekday equals the start instant: only the start date is walked forward.
						while (l_startDt.getTime() < l_currentTime) {
							if (--checkCount == 0) {
								break;
							} else {
								l_startCalendar.add(Calendar.DAY_OF_MONTH, 7);
								l_startDt = l_startCalendar.getTime();
							}
						}
					}
				} else {
					// Weekday not yet passed: it is pushed forward a week at a time until it is
					// not before the start time. For AUTO the start time is now, so no step is
					// taken.
					while (l_cal.getTime()
							.getTime() < l_startTime) {
						l_cal.add(Calendar.DAY_OF_MONTH, 7);
					}

					startTime = DateHandler.getDateString(l_cal.getTime(), "yyyy-MM-dd HH:mm:ss");
					executeTime = l_cal.getTime()
							.getTime();
				}
			} else {
				// Fixed-step types. An AUTO start runs immediately, and an explicit start that is
				// not in the past is used unchanged.
				if (p_startTime.equals("AUTO")) {
					l_dt = l_cal.getTime();
					startTime = DateHandler.getDateString(l_dt, "yyyy-MM-dd HH:mm:ss");
					executeTime = l_dt.getTime();
				} else {
					l_dt = DateHandler.getDate(p_startTime, "yyyy-MM-dd HH:mm:ss");

					Date l_curDt = l_cal.getTime();

					if (l_dt.getTime() >= l_curDt.getTime()) {
						startTime = DateHandler.getDateString(l_dt, "yyyy-MM-dd HH:mm:ss");
						executeTime = l_dt.getTime();
					} else {
						l_cal.setTime(l_dt);

						// Example for HOUR 4 with a start 10 hours ago and count 5: steps reach 6
						// and 2 hours ago, then 2 hours ahead, leaving checkCount at 2. With count
						// 2 the second step drops it to 0 and the loop stops while still in the
						// past.
						if (p_intervalType.equals("DAY")) {
							int l_day = Integer.parseInt(p_intervalValue);
							while (true) {
								if (l_cal.getTime()
										.getTime() >= l_curDt.getTime()) {
									break;
								} else {
									if (--checkCount == 0) {
										break;
									} else {
										l_cal.add(Calendar.DAY_OF_MONTH, l_day);
									}
								}
							}
						} else if (p_intervalType.equals("HOUR")) {
							int l_hour = Integer.parseInt(p_intervalValue);
							while (true) {
								if (l_cal.getTime()
										.getTime() >= l_curDt.getTime()) {
									break;
								} else {
									if (--checkCount == 0) {
										break;
									} else {
										l_cal.add(Calendar.HOUR_OF_DAY, l_hour);
									}
								}
							}
						} else if (p_intervalType.equals("MIN")) {
							int l_min = Integer.parseInt(p_intervalValue);
							while (true) {
								if (l_cal.getTime()
										.getTime() >= l_curDt.getTime()) {
									break;
								} else {
									if (--checkCount == 0) {
										break;
									} else {
										l_cal.add(Calendar.MINUTE, l_min);
									}
								}
							}
						} else {
							// Any type other than DAY, HOUR or MIN (matched exactly) is stepped in
							// seconds.
							int l_second = Integer.parseInt(p_intervalValue);
							while (true) {
								if (l_cal.getTime()
										.getTime() >= l_curDt.getTime()) {
									break;
								} else {
									if (--checkCount == 0) {
										break;
									} else {
										l_cal.add(Calendar.SECOND, l_second);
									}
								}
							}
						}

						l_dt = l_cal.getTime();
						startTime = DateHandler.getDateString(l_dt, "yyyy-MM-dd HH:mm:ss");
						executeTime = l_dt.getTime();
					}
				}
			}

			// Runs after the first execution time is found, so the MONTH loops above rely on
			// intervalValue set earlier from the parsed day, and WEEK only gets its value of 7
			// here.
			this.setInterval(intervalType, p_intervalValue);
		} catch (Exception e) {
			// Zeroing checkCount makes isValid false, so a failed item is never treated as
			// runnable.
			intervalValue = 0;
			checkCount = 0;
			Trace.writeLog("SchedulerItem", "setIntervalValue", StringHandler.getStackTrace(e), (short) 10);
		}

	}

	/**
	 * True for any non-zero checkCount, including negative values.
	 */
	public boolean isValid() {
		return checkCount != 0;
	}

	/**
	 * Steps from the stored executeTime, not from now, so a late call does not shift the schedule;
	 * an unrecognised type leaves the calendar at the current time.
	 */
	public void setExecuteTime() {
		Calendar l_cal = Calendar.getInstance();

		if (intervalType.equalsIgnoreCase("MONTH")) {
			int l_day = (int) intervalValue;
			l_cal.setTime(new Date(executeTime));

			// Same month stepping as the constructor: reset to day 1, add a month, then set the
			// target day or the month's last day.
			if (l_day == 31) {
				l_cal.set(Calendar.DAY_OF_MONTH, 1);
				l_cal.set(Calendar.MONTH, l_cal.get(Calendar.MONTH) + 1);
				l_cal.set(Calendar.DAY_OF_MONTH, DateHandler.getLastDate(l_cal));
			} else if (l_day == 30 || l_day == 29) {
				l_cal.set(Calendar.DAY_OF_MONTH, 1);
				l_cal.set(Calendar.MONTH, l_cal.get(Calendar.MONTH) + 1);
				if (l_cal.get(Calendar.MONTH) == Calendar.FEBRUARY) {
					l_cal.set(Calendar.DAY_OF_MONTH, DateHandler.getLastDate(l_cal));
				} else {
					l_cal.set(Calendar.DAY_OF_MONTH, l_day);
				}
			} else {
				l_cal.set(Calendar.DAY_OF_MONTH, 1);
				l_cal.set(Calendar.MONTH, l_cal.get(Calendar.MONTH) + 1);
				l_cal.set(Calendar.DAY_OF_MONTH, l_day);
			}

		} else if (intervalType.equalsIgnoreCase("WEEK")) {
			// Adds intervalValue days, which setInterval fixed at 7.
			l_cal = Calendar.getInstance();
			l_cal.setTime(new Date(executeTime));
			l_cal.add(Calendar.DAY_OF_MONTH, (int) intervalValue);

		} else if (intervalType.equalsIgnoreCase("DAY")) {
			l_cal = Calendar.getInstance();
			l_cal.setTime(new Date(executeTime));
			l_cal.add(Calendar.DATE, (int) intervalValue);
		} else if (intervalType.equalsIgnoreCase("HOUR")) {
			l_cal = Calendar.getInstance();
			l_cal.setTime(new Date(executeTime));
			l_cal.add(Calendar.HOUR_OF_DAY, (int) intervalValue);
		} else if (intervalType.equalsIgnoreCase("MIN")) {
			l_cal = Calendar.getInstance();
			l_cal.setTime(new Date(executeTime));
			l_cal.add(Calendar.MINUTE, (int) intervalValue);
		} else if (intervalType.equalsIgnoreCase("SEC")) {
			l_cal = Calendar.getInstance();
			l_cal.setTime(new Date(executeTime));
			l_cal.add(Calendar.SECOND, (int) intervalValue);
		}

		executeTime = l_cal.getTime()
				.getTime();
		// Uses up one run per advance but never moves past 0, so an expired item stays expired.
		if (checkCount != 0) checkCount--;
	}


	/**
	 * Validates and stores the step size for the fixed-step types; MONTH is left alone, so it
	 * keeps the day stored by the constructor.
	 */
	private void setInterval(String p_intervalType, String p_intervalValue)
	{

		int l_intValue = -1;

		if (p_intervalType.equalsIgnoreCase("SEC")) {
			try {
				l_intValue = Integer.parseInt(p_intervalValue);
			} catch (Exception e) {
				intervalValue = 0;
				checkCount = 0;
				System.out.println("Scheduler Interval Value Error.");
			}
			if (l_intValue < 0) {
				intervalValue = 0;
				checkCount = 0;
				System.out.println("Scheduler Interval Value Error.");
			}
			// This parse runs whatever the checks above found: a non-numeric value throws out to
			// the constructor's catch, and a negative one is stored with checkCount already 0.
			intervalValue = Long.parseLong(p_intervalValue);
		} else if (p_intervalType.equalsIgnoreCase("MIN")) {
			try {
				l_intValue = Integer.parseInt(p_intervalValue);
			} catch (Exception e) {
				intervalValue = 0;
				checkCount = 0;
				System.out.println("Scheduler Interval Value Error.");
			}
			if (l_intValue < 0) {
				intervalValue = 0;
				checkCount = 0;
				System.out.println("Scheduler Interval Value Error.");
			}
			intervalValue = Long.parseLong(p_intervalValue);
		} else if (p_intervalType.equalsIgnoreCase("HOUR")) {
			try {
				l_intValue = Integer.parseInt(p_intervalValue);
			} catch (Exception e) {
				intervalValue = 0;
				checkCount = 0;
				System.out.println("Scheduler Interval Value Error.");
			}
			if (l_intValue < 0) {
				intervalValue = 0;
				checkCount = 0;
				System.out.println("Scheduler Interval Value Error.");
			}
			intervalValue = Long.parseLong(p_intervalValue);
		} else if (p_intervalType.equalsIgnoreCase("DAY")) {
			try {
				l_intValue = Integer.parseInt(p_intervalValue);
			} catch (Exception err) {
				intervalValue = 0;
				checkCount = 0;
				System.out.println("Scheduler Interval Value Error.");
			}

			if (l_intValue < 0) {
				intervalValue = 0;
				checkCount = 0;
				System.out.println("Scheduler Interval Value Error.");
			}
			intervalValue = Long.parseLong(p_intervalValue);
		} else if (p_intervalType.equalsIgnoreCase("WEEK")) {
			try {
				// WEEK ignores the given value and always steps by seven days.
				intervalValue = 7;
			} catch (Exception e) {
				intervalValue = 0;
				checkCount = 0;
				System.out.println("Scheduler Interval Value Error.");

				Trace.writeLog("SchedulerItem", "setIntervalValue", StringHandler.getStackTrace(e), (short) 10);
			}
		} else if (p_intervalType.equalsIgnoreCase("MONTH")) {

		}

	}

	public String getIntervalType() {
		return intervalType;
	}

	public long getIntervalValue() {
		return intervalValue;
	}

	public int getCount() {
		return this.count;
	}

	public String getStartTime() {
		return startTime;
	}

	public long getExecuteTime() {
		return executeTime;
	}

	public String getServiceID() {
		return serviceID;
	}

	/**
	 * Returns the stored array itself, so changes by a caller are seen by this item.
	 */
	public String[] getMessageSet() {
		return messageSet;
	}

	public int getCheckCount() {
		return this.checkCount;
	}

	public String getSchedulerName() {
		return this.schedulerName;
	}

	public boolean isDynamic() {
		return this.isDynamic;
	}

	public void setDynamic(boolean p_isDynamic) {
		this.isDynamic = p_isDynamic;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("SchedulerItem [schedulerName=");
		builder.append(schedulerName);
		builder.append(", intervalType=");
		builder.append(intervalType);
		builder.append(", intervalValue=");
		builder.append(intervalValue);
		builder.append(", count=");
		builder.append(count);
		builder.append(", startTime=");
		builder.append(startTime);
		builder.append(", executeTime=");
		builder.append(executeTime);
		builder.append(", serviceID=");
		builder.append(serviceID);
		builder.append(", isDynamic=");
		builder.append(isDynamic);
		if (messageSet != null) {
			builder.append(", messageSet=");
			builder.append(Arrays.toString(messageSet));
		}
		builder.append("]");
		return builder.toString();
	}

}
