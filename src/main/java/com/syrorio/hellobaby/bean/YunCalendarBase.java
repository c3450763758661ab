/*
 * Empty common supertype letting YunCalendarDay, YunCalendarWeek and YunCalendarMonth share one
 * list type.
 */
package com.syrorio.hellobaby.bean;

public class YunCalendarBase {



}
