/*
 * Turns today's date into a count of months since January of DateStaticData.MINYEAR.
 */
package com.syrorio.hellobaby.util.calendar;

import java.util.Calendar;

public class CalculateDate {
    /**
     *
     * @return the current month index
     */
    public static int getTodayMonthIndex(){
        Calendar today = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so March 1902 gives (1902-1901)*12 + 2 = 14.
        int monthIndex = (today.get(Calendar.YEAR) - DateStaticData.MINYEAR)*12 + today.get(Calendar.MONTH);
        return monthIndex;
    }
}
