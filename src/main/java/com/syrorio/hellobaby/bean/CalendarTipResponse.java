/*
 * Extends BasicResponse with one CalendarTip payload, stored in data and exposed through a plain
 * getter and setter.
 */
package com.syrorio.hellobaby.bean;

public class CalendarTipResponse extends BasicResponse {
    
    private static final long serialVersionUID = 1L;
    private CalendarTip data;
	public CalendarTip getData() {
		return data;
	}
	public void setData(CalendarTip data) {
		this.data = data;
	}


}
