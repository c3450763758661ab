/*
 * Holds shared constants: milliseconds in one day and the base year for month indexes.
 */
package com.syrorio.hellobaby.util.calendar;

/*
* Static data
* */
public class DateStaticData {
    public static final long DAYMILLS = 1000 * 60 *60* 24;
    public static final int MINYEAR = 1901;

}
