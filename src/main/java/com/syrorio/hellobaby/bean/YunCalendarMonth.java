/*
 * Holds one yunMonth number with its list of week entries and formats the number through the
 * "孕%d月" pattern.
 */
package com.syrorio.hellobaby.bean;

import java.util.List;
import java.util.Locale;

public class YunCalendarMonth extends YunCalendarBase {

	private static final String PRINTFORMAT = "孕%d月";
	private int yunMonth;
	
	private List<YunCalendarBase> weeksOfMonth;
	public List<YunCalendarBase> getWeeksOfMonth() {
		return weeksOfMonth;
	}
	public void setWeeksOfMonth(List<YunCalendarBase> weeksOfMonth) {
		this.weeksOfMonth = weeksOfMonth;
	}
	public void setYunMonth(int yunMonth) {
		this.yunMonth=yunMonth ;
	}
	public int getYunMonth() {
		return yunMonth;
	}
	public String toPrintFormat() {
		// With yunMonth 3 this gives "孕3月"; the default Locale decides how the digits are written.
		return String.format(Locale.getDefault(), PRINTFORMAT, yunMonth);
	}
}
