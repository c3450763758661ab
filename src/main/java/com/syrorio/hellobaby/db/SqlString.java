package com.syrorio.hellobaby.db;

import com.syrorio.hellobaby.Globe;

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
	 * count(column) skips NULLs, so each alias counts the rows whose column is not null. This
	 * query matches only the day of the month, with no user, month or year filter.
	 */
	public static String getInfoDay(Calendar calendar)
	{
		return "select count(txtContent) as "+scontentnum+",count(videoPath) as "+svideonum+",count(imgPath) as "
				+spicnum+",count(audioPath) as "+saudionum+" from ShuoShuoTable where _day="+calendar.get(Calendar.DATE);
	}
	public static String getInfoDay(long mills)
	{
		Calendar calendar=Calendar.getInstance();
		calendar.setTimeInMillis(mills);
		return getInfoDay(calendar);
	}
	
	/**
	 * Matches only the day of the month for the current user, so the 5th of any month counts.
	 */
	public static String gethasrecord(Calendar calendar)
	{
		return "select count(*) as "+totalnum+" from ShuoShuoTable where _day="+calendar.get(Calendar.DATE)
				+" and _userid="+Globe.globe.user.get_id();
	}
	public static String gethasrecord(long mills)
	{
		Calendar calendar=Calendar.getInstance();
		calendar.setTimeInMillis(mills);
		return gethasrecord(calendar);
	}
	
	public static String getInfoMouth(Calendar calendar)
	{
		// Stored months run 1 to 12, hence the +1. There is no year filter, so March counts the
		// rows of every year.
		int mouth=calendar.get(Calendar.MONTH)+1;
		return "select count(txtContent) as "+scontentnum+",count(videoPath) as "+svideonum+",count(imgPath) as "
		+spicnum+",count(audioPath) as "+saudionum+" from ShuoShuoTable where _mouth="+mouth
		+" and _userid="+Globe.globe.user.get_id();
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
	
	public static String getPicNum(Calendar calendar)
	{
		
		return "select count(imgPath) as "+spicnum +" from ShuoShuoTable where _year="+calendar.get(Calendar.YEAR)
		+" and _userid="+Globe.globe.user.get_id();
	}
}
