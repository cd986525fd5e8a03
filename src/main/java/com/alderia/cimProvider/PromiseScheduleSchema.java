/*
 * Holds one schedule and decides when its task is due. CalculateDefaultLastCalendar seeds a
 * last-run Calendar, and CheckSynchronize is then polled with that same Calendar; it returns true
 * once the period has passed and advances the Calendar. Types 1 and 2 repeat every minute or hour
 * value, while 3, 4 and 5 recur daily, weekly and monthly at a fixed time.
 */
package com.alderia.cimProvider;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class PromiseScheduleSchema
{
  public byte  scheduleType = 0;
	public byte  day = 1;
	public short hour = 0;
	public short minute = 0;
	public byte  reportError = 0;

	/**
	 * Returns 7, the fields' byte sizes added: three bytes plus two shorts.
	 */
	public static int SizeOf()
	{
	  return 7;
	}

  public String toString()
  {
    StringBuffer  buffer = new StringBuffer();

	  buffer.append("scheduleType="+scheduleType);
	  buffer.append(";day="+day);
	  buffer.append(";hour="+hour);
	  buffer.append(";minute="+minute);
	  buffer.append(";reportError="+reportError);
	return buffer.toString();
  }

	 /**
	  * Unknown types return false. Example for type 1 with minute 15 and last run 10:00: a call at
	  * 10:14 returns false, while one at 10:16 returns true and moves the last run to 10:16. A
	  * minute value of 0 makes every call true.
	  */
	 public static boolean CheckSynchronize(PromiseScheduleSchema schedule, Calendar lastCalendar)
    {
		boolean result = false;
		long nowTime = new Date().getTime();
		long nextTime = 0;
		GregorianCalendar nextCalendar;

		switch (schedule.scheduleType) {
		case 1: // every N minutes
			nextTime = lastCalendar.getTime().getTime() + (long) 
				schedule.minute * 60 * 1000;
			if (nowTime >= nextTime) {
				result = true;
				lastCalendar.setTime(new Date(nowTime));
			}
			break;
		case 2: // every N hours
			nextTime = lastCalendar.getTime().getTime() + (long) 
				schedule.hour * 60 * 60 * 1000;
			if (nowTime >= nextTime) {
				result = true;
				lastCalendar.setTime(new Date(nowTime));
			}
			break;
		case 3: // daily
			nextTime = lastCalendar.getTime().getTime() + (long) 
				24 * 60 * 60 * 1000;
			if (nowTime >= nextTime) {
				result = true;
				// Fixed-time schedules advance by exactly one period and keep the time of day. If
				// a daily run last fired Monday 02:00 and is checked Wednesday 03:00, the last run
				// becomes Tuesday 02:00 and the next call fires again.
				lastCalendar.setTime(new Date(nextTime));
			}
			break;
		case 4: // weekly
			nextTime = lastCalendar.getTime().getTime() + (long) 
				7 * 24 * 60 * 60 * 1000;
			if (nowTime >= nextTime) {
				result = true;
				lastCalendar.setTime(new Date(nextTime));
			}
			break;
		case 5: // monthly
			//Found on next month's day
			nextCalendar = new GregorianCalendar();
			nextCalendar.setTime(lastCalendar.getTime());
			nextCalendar.add(Calendar.MONTH, 1);
			nextTime = nextCalendar.getTime().getTime();
			if (nowTime >= nextTime) {
				result = true;
				lastCalendar.setTime(new Date(nextTime));
			}
			break;
		}
		return result;
	}

	/**
	 * According to Schedule for the last execution time
	 *@param schedule Task plan
	 *@param lastCalendar Last execution time
	 */
	public static void CalculateDefaultLastCalendar(PromiseScheduleSchema schedule,
		Calendar lastCalendar) {
		switch (schedule.scheduleType) {
		case 1:
			lastCalendar.setTime(new Date());
			break;
		case 2:
			lastCalendar.setTime(new Date());
			break;
		case 3:
			//Hours and minutes are set to the specified time,
			//if that is later than now, subtract a day
			lastCalendar.set(Calendar.HOUR_OF_DAY, schedule.hour);
			lastCalendar.set(Calendar.MINUTE, schedule.minute);
			PromiseProviderLog.log("LastCalendar=" + lastCalendar.getTime());
			// Example for daily at 23:00 checked at 09:00: today 23:00 is later than now, so the
			// last run becomes yesterday 23:00 and the task fires tonight.
			if (lastCalendar.after(new GregorianCalendar()))
				lastCalendar.add(Calendar.DAY_OF_MONTH, -1);
			PromiseProviderLog.log("CurrentTime=" + new Date());
			PromiseProviderLog.log("LastCalendar after modification="
				+ lastCalendar.getTime());
			break;
		case 4:
			// day is used directly as a DAY_OF_WEEK value, where 1 is Sunday.
			lastCalendar.set(Calendar.DAY_OF_WEEK, schedule.day);
			lastCalendar.set(Calendar.HOUR_OF_DAY, schedule.hour);
			lastCalendar.set(Calendar.MINUTE, schedule.minute);
			PromiseProviderLog.log("LastCalendar=" + lastCalendar.getTime());
			if (lastCalendar.after(new GregorianCalendar()))
				lastCalendar.add(Calendar.WEEK_OF_YEAR, -1);
			PromiseProviderLog.log("CurrentTime=" + new Date());
			PromiseProviderLog.log("LastCalendar after modification="
				+ lastCalendar.getTime());
			break;
		case 5:
			lastCalendar.set(Calendar.DATE, schedule.day);
			lastCalendar.set(Calendar.HOUR_OF_DAY, schedule.hour);
			lastCalendar.set(Calendar.MINUTE, schedule.minute);
			PromiseProviderLog.log("LastCalendar=" + lastCalendar.getTime());
			if (lastCalendar.after(new GregorianCalendar()))
				lastCalendar.add(Calendar.MONTH, -1);
			PromiseProviderLog.log("CurrentTime=" + new Date());
			PromiseProviderLog.log("LastCalendar after modification="
				+ lastCalendar.getTime());
			break;
		}
	}

	


}
