/*
 * Holds one week number with its list of day entries and prints the number as at least two digits.
 */
package com.syrorio.hellobaby.bean;

import java.util.List;

public class YunCalendarWeek extends YunCalendarBase {
	private static final long serialVersionUID = 1L;
	private List<YunCalendarBase> daysOfWeek;
	
	/**
	 * The constructor takes the week number; daysOfWeek stays null until set.
	 */
	public YunCalendarWeek(int pweek){
	    this.week=pweek;
	}
	
	private int week;

	public int getWeek() {
		return week;
	}


	public List<YunCalendarBase> getDaysOfWeek() {
		return daysOfWeek;
	}

	public void setDaysOfWeek(List<YunCalendarBase> daysOfWeek) {
		this.daysOfWeek = daysOfWeek;
	}

	public void setWeek(int week) {
		this.week = week;
	}
	
	public String toPrintFormat() {
		// Pads single digits: 7 gives "07", while 12 stays "12".
		return week<10?("0"+week):(""+week);
	}
	
}
