/*
 * Turns a page index and a grid cell position into one calendar day. The constructor sets the
 * page's first day to START_MILLs plus 28 days per index. Each getdata call then builds a
 * LunarCalendar for a cell and stores its day-of-month and flags in public fields, which callers
 * read right after that call. The static START_MILLs and MOUTH_DAY_NUM must be set before any
 * instance or getMouthIndex is used.
 */
package com.syrorio.hellobaby.adapter;

import android.content.res.Resources;
import android.view.View;

import com.syrorio.hellobaby.util.calendar.DateFormatter;
import com.syrorio.hellobaby.util.calendar.DateStaticData;
import com.syrorio.hellobaby.util.calendar.LunarCalendar;

import java.util.Calendar;

public class CalendarTableCellProvider {
	public static long START_MILLs;
	public static int MOUTH_DAY_NUM;
	private DateFormatter fomatter;

	public CalendarTableCellProvider(Resources r, int index) {
		// Each page spans 28 days, so index 2 starts 56 days after START_MILLs.
		firstDayMillis = START_MILLs + index * 28 * 24 * 60 * 60 * 1000l;
		fomatter = new DateFormatter(r);
	}

	private long firstDayMillis = 0l;
	private int solarTerm1 = 0, solarTerm2 = 0;
	public int weekindx;
	public LunarCalendar date;
	public int gregorianDay;
	public boolean isOldTime;
	public boolean isOutOfRange;
	public boolean isRecord;

	public static int getMouthIndex(long mill) {
		// Whole days since START_MILLs divided by MOUTH_DAY_NUM; for example, 60 days with
		// MOUTH_DAY_NUM 28 gives 2. A MOUTH_DAY_NUM of zero throws ArithmeticException.
		return (int) (((mill - START_MILLs) / DateStaticData.DAYMILLS) / MOUTH_DAY_NUM);
	}

	/**
	 * Positions come from an 8-column grid whose column 0 is not a day, so position minus
	 * position/8 minus 1 is the day offset: 1 gives day 0, 9 gives day 7, 31 gives day 27.
	 */
	public LunarCalendar getdata(int position, View view) {
		date = new LunarCalendar(firstDayMillis
				+ (((position - (position / 8)) - 1) * DateStaticData.DAYMILLS));
		gregorianDay = date.getGregorianDate(Calendar.DATE);
		isOutOfRange = (((position % 8 != 0) && (position < 8) && (gregorianDay > 7)) || ((position > 8) && (gregorianDay < (position - 7 - 6))));
		isOldTime = date.getTimeInMillis() < Calendar.getInstance().getTimeInMillis();
		return date;
	}

}
