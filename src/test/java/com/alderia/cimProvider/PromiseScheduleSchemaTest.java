/*
 * Checks the due rules of PromiseScheduleSchema.CheckSynchronize against the current clock.
 * Interval types (1 and 2) fire once their period has passed and reset the last run to now;
 * calendar types (3 to 5) move it on by exactly one day, week or month; other types never fire and
 * leave it untouched. CalculateDefaultLastCalendar is checked to give a slot that is not after now
 * and not yet due. PromiseScheduledSynchronizeTest reuses schema() to build records.
 */
package com.alderia.cimProvider;

import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

/** The due-time rules of PromiseScheduleSchema.CheckSynchronize, per schedule type. */
public class PromiseScheduleSchemaTest {

	/**
	 * The casts narrow to the field types, byte for type and day and short for hour and minute;
	 * reportError keeps its default.
	 */
	static PromiseScheduleSchema schema(int type, int day, int hour, int minute) {
		PromiseScheduleSchema s = new PromiseScheduleSchema();
		s.scheduleType = (byte) type;
		s.day = (byte) day;
		s.hour = (short) hour;
		s.minute = (short) minute;
		return s;
	}

	/**
	 * A calendar set back from now by the amount of the field, for example ago(Calendar.MINUTE, 9)
	 * is nine minutes ago.
	 */
	static Calendar ago(int field, int amount) {
		Calendar c = new GregorianCalendar();
		c.add(field, -amount);
		return c;
	}

	@Test
	public void intervalTypesFireAfterTheirPeriodAndRestartFromNow() {
		// every 10 minutes: 9 minutes ago is not due, 11 minutes ago is, and the run restarts now
		Calendar last = ago(Calendar.MINUTE, 9);
		long before = last.getTimeInMillis();
		assertFalse(PromiseScheduleSchema.CheckSynchronize(schema(1, 1, 0, 10), last));
		// When not due, the last run is left exactly as it was.
		assertEquals(before, last.getTimeInMillis());
		last = ago(Calendar.MINUTE, 11);
		assertTrue(PromiseScheduleSchema.CheckSynchronize(schema(1, 1, 0, 10), last));
		// When due, an interval type resets the last run to now, give or take 5 s.
		assertTrue(Math.abs(last.getTimeInMillis() - System.currentTimeMillis()) < 5000);
		// minute 0 fires on every call
		assertTrue(PromiseScheduleSchema.CheckSynchronize(schema(1, 1, 0, 0), new GregorianCalendar()));
		// every 2 hours
		assertFalse(PromiseScheduleSchema.CheckSynchronize(schema(2, 1, 2, 0), ago(Calendar.MINUTE, 119)));
		last = ago(Calendar.MINUTE, 121);
		assertTrue(PromiseScheduleSchema.CheckSynchronize(schema(2, 1, 2, 0), last));
		assertTrue(Math.abs(last.getTimeInMillis() - System.currentTimeMillis()) < 5000);
	}

	@Test
	public void calendarTypesAddExactlyOnePeriod() {
		// daily: one period late fires and moves last on by one day, keeping the time of day
		Calendar last = ago(Calendar.HOUR_OF_DAY, 25);
		long before = last.getTimeInMillis();
		assertTrue(PromiseScheduleSchema.CheckSynchronize(schema(3, 1, 3, 0), last));
		// 25 hours ago plus 24 hours lands one hour ago, so only this call fires and the time of
		// day is kept.
		assertEquals(before + 24L * 3600 * 1000, last.getTimeInMillis());
		assertFalse(PromiseScheduleSchema.CheckSynchronize(schema(3, 1, 3, 0), ago(Calendar.HOUR_OF_DAY, 23)));
		// weekly
		last = ago(Calendar.DAY_OF_MONTH, 8);
		before = last.getTimeInMillis();
		assertTrue(PromiseScheduleSchema.CheckSynchronize(schema(4, 2, 3, 0), last));
		// 8 days ago plus 7 days lands one day ago.
		assertEquals(before + 7L * 24 * 3600 * 1000, last.getTimeInMillis());
		assertFalse(PromiseScheduleSchema.CheckSynchronize(schema(4, 2, 3, 0), ago(Calendar.DAY_OF_MONTH, 6)));
		// monthly: Jan 31 plus one month is the last day of February
		last = new GregorianCalendar(2001, Calendar.JANUARY, 31, 4, 5);
		assertTrue(PromiseScheduleSchema.CheckSynchronize(schema(5, 28, 4, 5), last));
		// 2001 is not a leap year, so January 31 plus one month clamps to February 28.
		assertEquals(new GregorianCalendar(2001, Calendar.FEBRUARY, 28, 4, 5).getTime(), last.getTime());
		// 20 days is less than a month, so it is not due.
		assertFalse(PromiseScheduleSchema.CheckSynchronize(schema(5, 28, 4, 5), ago(Calendar.DAY_OF_MONTH, 20)));
	}

	@Test
	public void otherTypesNeverFire() {
		Calendar last = new GregorianCalendar(2000, Calendar.JANUARY, 1);
		assertFalse(PromiseScheduleSchema.CheckSynchronize(schema(0, 1, 0, 0), last));
		assertFalse(PromiseScheduleSchema.CheckSynchronize(schema(6, 1, 0, 0), last));
		// Neither the refused type 0 nor type 6 moved the last run.
		assertEquals(new GregorianCalendar(2000, Calendar.JANUARY, 1).getTime(), last.getTime());
	}

	@Test
	public void defaultLastRunIsTheLatestSlotNotAfterNow() {
		Calendar now = new GregorianCalendar();
		for (int type = 3; type <= 5; type++) {
			Calendar last = new GregorianCalendar();
			// Types 3 to 5 with day 1 at 00:00 each get a default last run of 00:00 at or before
			// now.
			PromiseScheduleSchema.CalculateDefaultLastCalendar(schema(type, 1, 0, 0), last);
			assertFalse(last.after(new GregorianCalendar()));
			assertEquals(0, last.get(Calendar.HOUR_OF_DAY));
			assertEquals(0, last.get(Calendar.MINUTE));
			// the slot is not yet due again
			assertFalse(PromiseScheduleSchema.CheckSynchronize(schema(type, 1, 0, 0), last));
		}
		Calendar last = new GregorianCalendar();
		// The weekly day uses Calendar's day-of-week numbering, so Calendar.MONDAY yields a Monday
		// within the past seven days.
		PromiseScheduleSchema.CalculateDefaultLastCalendar(schema(4, Calendar.MONDAY, 0, 0), last);
		assertEquals(Calendar.MONDAY, last.get(Calendar.DAY_OF_WEEK));
		assertTrue(now.getTimeInMillis() - last.getTimeInMillis() < 7L * 24 * 3600 * 1000);
	}
}
