/*
 * Holds one calendar day as epoch milliseconds plus a Date derived from them, with photo, shuoshuo
 * and birthday flags, and prints itself as month/day.
 */
package com.syrorio.hellobaby.bean;

import java.text.SimpleDateFormat;
import java.util.Date;

public class YunCalendarDay extends YunCalendarBase {
	private static final String DATEFORMAT = "MM/dd";
	private long dateTime;
	private boolean hasPhotos;
	private boolean hasShuoshuo;
	private boolean isBirthDay;
	/**
	 * Only setDateTime assigns date, so toPrintFormat and getYear throw NullPointerException until
	 * it has run.
	 */
	private Date date;

	public long getDateTime() {
		return dateTime;
	}

	public String toPrintFormat() {
		// A new SimpleDateFormat per call uses the default time zone; a day in the third month
		// prints as "03/" followed by its two-digit day.
		SimpleDateFormat format=new SimpleDateFormat(DATEFORMAT);
		return format.format(date);
	}
	
	public int getYear() {
		// Date.getYear counts years since 1900, hence the offset.
		return date.getYear()+1900;
	}
	
	public void setDateTime(long dateTime) {
		this.dateTime = dateTime;
		this.date=new Date(dateTime);
	}

	public boolean isHasShuoshuo() {
		return hasShuoshuo;
	}

	public void setHasShuoshuo(boolean hasShuoshuo) {
		this.hasShuoshuo = hasShuoshuo;
	}

	public boolean isHasPhotos() {
		return hasPhotos;
	}

	public void setHasPhotos(boolean hasPhotos) {
		this.hasPhotos = hasPhotos;
	}

	public boolean isBirthDay() {
		return isBirthDay;
	}

	public void setBirthDay(boolean isBirthDay) {
		this.isBirthDay = isBirthDay;
	}

}
