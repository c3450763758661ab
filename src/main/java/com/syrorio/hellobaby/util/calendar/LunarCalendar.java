package com.syrorio.hellobaby.util.calendar;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * One calendar day of the diary calendar, set from a time in milliseconds; the cell adapters keep
 * it as a view tag and mark in hasRecord whether diary entries exist for the day.
 */
public class LunarCalendar extends GregorianCalendar {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts false; the cell adapters set it.
	 */
	public boolean hasRecord;

	public LunarCalendar(long millis) {
		// The fields are computed in the default time zone.
		setTimeInMillis(millis);
	}

	/**
	 * A field of the Gregorian date, e.g. Calendar.DATE or Calendar.DAY_OF_WEEK.
	 */
	public int getGregorianDate(int field) {
		return get(field);
	}

	/** the same civil day as now */
	public boolean isToday() {
		Calendar now = Calendar.getInstance();
		// Compares year and day of year in the default time zone, so any time on the same calendar
		// day counts.
		return get(YEAR) == now.get(YEAR) && get(DAY_OF_YEAR) == now.get(DAY_OF_YEAR);
	}

	/** a day before today */
	public boolean isOldDay() {
		Calendar today = Calendar.getInstance();
		// Midnight at the start of today. Any time today, including 00:00, is not an old day.
		today.set(HOUR_OF_DAY, 0);
		today.set(MINUTE, 0);
		today.set(SECOND, 0);
		today.set(MILLISECOND, 0);
		return getTimeInMillis() < today.getTimeInMillis();
	}
}
