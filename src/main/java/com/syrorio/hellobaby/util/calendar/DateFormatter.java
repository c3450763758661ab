package com.syrorio.hellobaby.util.calendar;

import android.content.res.Resources;

/**
 * Holds the resources that date names are read from for the calendar cells.
 */
public class DateFormatter {
	private Resources resources;

	public DateFormatter(Resources r) {
		// The reference is stored as given, with no null check.
		resources = r;
	}
}
