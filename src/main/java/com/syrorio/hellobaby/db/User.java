/*
 * ORMLite-mapped user record that also works out pregnancy progress from a stored due date.
 * get_pretime reads the due date (_pretime, epoch milliseconds) cut to local midnight. getYunDay
 * turns it into a day count measured from 281 days before that date. getLeftYunDay, getYunWeek,
 * getYunDayOfWeek and getYunMonth all derive their values from that count, and getYunWeek2 applies
 * the same week arithmetic to a date string instead of today.
 */
package com.syrorio.hellobaby.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.syrorio.hellobaby.util.AndroidTool;

import java.text.ParseException;
import java.util.Date;

@DatabaseTable
public class User {

	/** 用户昵称 */
	private String nickName;
	/** 用户邮箱 */
	private String email;

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * ORMLite does not generate this primary key, so the caller must set it before the row is
	 * created.
	 */
	@DatabaseField(id = true, columnName = "_id")
	private int _id;
	@DatabaseField(canBeNull = true)
	private String _pwd;
	@DatabaseField
	private long _mills;
	@DatabaseField(canBeNull = true)
	private String _address;
	/** 用户邮件地址 */
	@DatabaseField(canBeNull = true)
	private String _email;

	/** 提前生产的时间 */
	@DatabaseField(canBeNull = true)
	private long _pretime;

	/** 用户电话号码 */
	@DatabaseField(canBeNull = true)
	private String _phonenumber;
	/** 用户类&妈妈爸爸伙伴伯父母等 */
	@DatabaseField(columnName = "_type", foreign = true, foreignAutoCreate = false, foreignAutoRefresh = false, foreignColumnName = "_id")
	private UserType _type;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String get_pwd() {
		return _pwd;
	}

	public void set_pwd(String _pwd) {
		this._pwd = _pwd;
	}

	public long get_mills() {
		return _mills;
	}

	public void set_mills(long _mills) {
		this._mills = _mills;
	}

	public String get_address() {
		return _address;
	}

	public void set_address(String _address) {
		this._address = _address;
	}

	public String get_email() {
		return _email;
	}

	public void set_email(String _email) {
		this._email = _email;
	}

	public long get_pretime() {
		// Clears hours, minutes and seconds in the local time zone and writes the result back into
		// _pretime, so each call also changes the stored field; the milliseconds part is kept.
		Date d = new Date(_pretime);
		d.setSeconds(0);
		d.setMinutes(0);
		d.setHours(0);
		return (_pretime = d.getTime());
	}

	public void set_pretime(long _pretime) {
		this._pretime = _pretime;
	}

	public String get_phonenumber() {
		return _phonenumber;
	}

	public void set_phonenumber(String _phonenumber) {
		this._phonenumber = _phonenumber;
	}

	/**
	 * Because foreignAutoRefresh is off, a loaded UserType has only its _id filled.
	 */
	public UserType get_type() {
		return _type;
	}

	public void set_type(UserType _type) {
		this._type = _type;
	}

	public long getCurrentDayMills() {
		Date d = new Date();
		d.setHours(0);
		d.setMinutes(0);
		d.setSeconds(0);
		// Dividing and multiplying by 1000 clears the milliseconds that setSeconds(0) leaves,
		// which gives exactly local midnight today.
		return (d.getTime() / 1000) * 1000;
	}

	public int getYunDay() {
		long t = System.currentTimeMillis();
		Date date = new Date(t);
		date.setHours(0);
		date.setMinutes(0);
		date.setSeconds(0);
		//当前时间转换成毫秒数
		t = date.getTime();
		// pre is 281 days before the due date. The l suffix makes the product long, since
		// 280*24*3600*1000 is 24,192,000,000 and overflows int. Example: a due date 280 days after
		// today gives 1, and a due date of today gives 281.
		long pre = get_pretime() - 280 * 24 * 3600 * 1000l - 24 * 3600 * 1000l;
		int between = (int) ((t - pre) / (24 * 3600 * 1000));
		return between;
	}

	/**
	 * 根据日历用户选择的时间点返回是怀孕的多少周
	 * */
	public int getYunWeek2(String d) {
		// Stays 0 when the string cannot be parsed.
		int week = 0;
		int day;
		int day_week;
		try {
			Date date = AndroidTool.dateformat_ymdhm.parse(d);
			long pre = get_pretime() - 280 * 24 * 3600 * 1000l - 24 * 3600 * 1000l;
			day = (int) ((date.getTime() - pre) / (24 * 3600 * 1000));
			week = day / 7;
			day_week = day % 7;
			if (day_week == 0) {
				week--;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return week;
	}

	/**
	 * 剩余的天数
	 * */
	public int getLeftYunDay() {
		int day = getYunDay();
		// Day 1 leaves 280 days, and day 281 (the due date itself) leaves 0.
		return 280 - day + 1;
	}

	/**
	 * 当前使用日期在第几周
	 * */
	public int getYunWeek() {
		int week = 0;
		int day = getYunDay();
		week = day / 7;
		int day_week = day % 7;
		// Days 1–7 give week 0 and days 8–14 give week 1: a day on an exact multiple of 7 counts
		// as the last day of the week before.
		if (day_week == 0) {
			week--;
		}
		return week;
	}

	/**
	 * 一周中的第几天
	 * */
	public int getYunDayOfWeek() {
		int day = getYunDay();
		day = day % 7;
		// Day 7 gives 7 rather than 0, and day 8 gives 1.
		if (day == 0) {
			day = 7;
		}
		return day;
	}
	/**
	 * 当前使用日期在第几月
	 * */
	public int getYunMonth() {
		int yueyun = 0;
		int day = getYunDay();
		yueyun = day / 28 + 1;
		int day_week = day % 28;
		// Months are 28 days long: days 1–28 give 1 and day 29 gives 2.
		if (day_week == 0) {
			yueyun--;
		}
		return yueyun;
	}
}
