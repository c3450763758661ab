package com.syrorio.hellobaby.db;

import com.syrorio.hellobaby.Globe;

import java.util.Arrays;
import java.util.Calendar;

/**
 * SQL builders for the statistics of ShuoShuoTable. Most of them filter by the current user in
 * Globe, which must be set first.
 */
public class SqlString {

	public static String scontentnum="contentnum";
	public static String saudionum="audionum";
	public static String svideonum="vidonum";
	public static String spicnum="picnum";
	public static String totalnum="toatlnum";
	/**
	 * count(column) skips NULLs, so each alias counts the rows whose column is not null. Counts
	 * the current user's rows of that date; its ? take getArgs(mills, true).
	 */
	public static String getInfoDay(Calendar calendar)
	{
		return "select count(txtContent) as "+scontentnum+",count(videoPath) as "+svideonum+",count(imgPath) as "
				+spicnum+",count(audioPath) as "+saudionum+" from ShuoShuoTable where _userid=? and _year=? and _mouth=? and _day=?";
	}
	public static String getInfoDay(long mills)
	{
		Calendar calendar=Calendar.getInstance();
		calendar.setTimeInMillis(mills);
		return getInfoDay(calendar);
	}
	
	/**
	 * Counts the current user's rows of that date; its ? take getArgs(mills, true).
	 */
	public static String gethasrecord(Calendar calendar)
	{
		return "select count(*) as "+totalnum+" from ShuoShuoTable where _userid=? and _year=? and _mouth=? and _day=?";
	}
	public static String gethasrecord(long mills)
	{
		Calendar calendar=Calendar.getInstance();
		calendar.setTimeInMillis(mills);
		return gethasrecord(calendar);
	}
	
	/**
	 * Counts the current user's rows of that month of that year; its ? take getArgs(mills, false).
	 */
	public static String getInfoMouth(Calendar calendar)
	{
		return "select count(txtContent) as "+scontentnum+",count(videoPath) as "+svideonum+",count(imgPath) as "
		+spicnum+",count(audioPath) as "+saudionum+" from ShuoShuoTable where _userid=? and _year=? and _mouth=?";
	}
	public static String getInfoMouth(long mills)
	{
		Calendar calendar=Calendar.getInstance();
		calendar.setTimeInMillis(mills);
		return getInfoMouth(calendar);
	}
	
	public static String getInfoyear(Calendar calendar)
	{
		return "select count(txtContent) as "+scontentnum+",count(videoPath) as "+svideonum+",count(imgPath) as "
		+spicnum+",count(audioPath) as "+saudionum+" from ShuoShuoTable where _year="+calendar.get(Calendar.YEAR)
		+" and _userid="+Globe.globe.user.get_id();
	}
	public static String getInfoyear(long mills)
	{
		Calendar calendar=Calendar.getInstance();
		calendar.setTimeInMillis(mills);
		return getInfoyear(calendar);
	}
	
	/**
	 * The values for the ? of getInfoDay and gethasrecord (withDay) or of getInfoMouth: the current
	 * user, the year, the month (stored 1 to 12, hence the +1) and the day of the month.
	 */
	public static String[] getArgs(long mills, boolean withDay)
	{
		Calendar calendar=Calendar.getInstance();
		calendar.setTimeInMillis(mills);
		String[] args={""+Globe.globe.user.get_id(),""+calendar.get(Calendar.YEAR),""+(calendar.get(Calendar.MONTH)+1),""+calendar.get(Calendar.DATE)};
		return withDay ? args : Arrays.copyOf(args, 3);
	}

	public static String getPicNum(Calendar calendar)
	{
		
		return "select count(imgPath) as "+spicnum +" from ShuoShuoTable where _year="+calendar.get(Calendar.YEAR)
		+" and _userid="+Globe.globe.user.get_id();
	}
}
