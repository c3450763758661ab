/*
 * Builds the SQL strings and row reads for a photo table whose name is held in the static
 * imgTableName. That name starts empty and is pasted into every statement, so it must be set
 * before any statement is built or run. getCreatSql creates the table, insert and updata write
 * rows, and queryWithType and the select builders read them. getRawItem and getRawBundle copy the
 * cursor's current row into a map or a Bundle.
 */
package com.syrorio.hellobaby.db;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.provider.BaseColumns;

import java.util.HashMap;

/**
 * 我的宝贝相关的图片表
 * */
public final class UserImgTable implements BaseColumns {

	/** 图片在sd卡上的路径 */
	public static String _IMGPATH = "_imgpath";
	/** 图片缩略图 */
	public static String _THUMBNAILS = "_Thumbnails";
	/** 图片描述 */
	public static String _DESCIPTION = "_description";
	/**
	 * Holds one of the TYPE_* codes below; queryWithType filters on this column.
	 */
	public static String _type = "_type";
	/** 创建这个照片的时间 */
	public static final String _CREATTIME = "_creattime";

	/** 用用表示当前的图片是妈妈类型的图片 */
	public static final int TYPE_MOM_DADU_PHOTO = 0;
	/** 用用表示当前的图片是宝贝肚里婴儿类型的图片 */
	public static final int TYPE_BABY_DADU_PHOTO = 1;
	/** 用用表示当前的图片是妈妈或 宝贝的单纯照片类型的图片 */
	public static final int TYPE_BABY_PHOTO = 2;
	public static final String _YEAR = "_year";
	/**图片所属的月份*/
	public static final String _MOUTH = "_mouth";
	public static final String _DAY = "_day";
	/**图片拍摄的毫秒时间 */
	public static final String _MILLS = "_mills";
	public static String imgTableName = "";
	/** 给日历使用的view */
	public static String imgVIewNAME = "";

	/**
	 * 得到创建表的字符串
	 * */
	public static String getCreatSql() {
		// When an insert omits _creattime, SQLite fills it with the local date and time as text,
		// and the month queries group and filter on that text.
		String sql = "CREATE TABLE IF NOT EXISTS "
				+ imgTableName + "(" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ UserImgTable._IMGPATH + " varchar,"
				+ UserImgTable._THUMBNAILS + " varchar,"
				+ UserImgTable._DESCIPTION + " varchar,"
				+ UserImgTable._DAY + " integer,"
				+ UserImgTable._MOUTH + " integer,"
				+ UserImgTable._YEAR + " integer,"
				+ UserImgTable._CREATTIME + " TIMESTAMP NOT NULL DEFAULT (datetime('now','localtime')),"
				+ UserImgTable._type + " integer not null"
				+ ")";
		return sql;
	}

	/**
	 * 根据游标得到一行照片相关的表
	 * */
	public static HashMap<String, Object> getRawItem(Cursor c) throws NullPointerException {
		if (c == null) {
			throw new NullPointerException("Cursor is null");
		}
		HashMap<String, Object> data = new HashMap<String, Object>();
		// The cursor must already be positioned on a row; the _day, _mouth and _year columns are
		// not copied.
		data.put(BaseColumns._ID, c.getInt(c.getColumnIndex(BaseColumns._ID)));
		data.put(UserImgTable._DESCIPTION, c.getString(c.getColumnIndex(UserImgTable._DESCIPTION)));
		data.put(UserImgTable._IMGPATH, c.getString(c.getColumnIndex(UserImgTable._IMGPATH)));
		data.put(UserImgTable._THUMBNAILS, c.getString(c.getColumnIndex(UserImgTable._THUMBNAILS)));
		data.put(UserImgTable._CREATTIME, c.getString(c.getColumnIndex(UserImgTable._CREATTIME)));
		data.put(UserImgTable._type, c.getInt(c.getColumnIndex(UserImgTable._type)));
		return data;
	}

	/**
	 * 根据游标得到一行照片相关的表
	 * */
	public static Bundle getRawBundle(Cursor c) throws NullPointerException {
		if (c == null) {
			throw new NullPointerException("Cursor is null");
		}
		Bundle data = new Bundle();
		// Holds the same six keys as getRawItem.
		data.putInt(BaseColumns._ID, c.getInt(c.getColumnIndex(BaseColumns._ID)));
		data.putString(UserImgTable._DESCIPTION, c.getString(c.getColumnIndex(UserImgTable._DESCIPTION)));
		data.putString(UserImgTable._IMGPATH, c.getString(c.getColumnIndex(UserImgTable._IMGPATH)));
		data.putString(UserImgTable._THUMBNAILS, c.getString(c.getColumnIndex(UserImgTable._THUMBNAILS)));
		data.putString(UserImgTable._CREATTIME, c.getString(c.getColumnIndex(UserImgTable._CREATTIME)));
		data.putInt(UserImgTable._type, c.getInt(c.getColumnIndex(UserImgTable._type)));
		return data;
	}

	/**
	 * 创建给日历用的虚拟view
	 * */
	public static String getCreatViewSql() {
		// One row per month with the count of its photos.
		String sql = "select STRFTIME('%Y-%m',_creattime) as '_creattime',COUNT(_creattime)as '_count' from " + imgTableName
				+ " GROUP BY STRFTIME('%Y-%m',_creattime) ORDER BY _creattime DESC";
		// Months come out as text such as 2011-09, newest first, and each one can be passed to
		// getTimeItemsSql.
		return sql;
	}

	/**
	 * 得到某个月的所有元素的查询语句
	 * @param t 月份的字符串，例如:2011-09
	 * */
	public static String getTimeItemsSql(String t) {
		// Appending -01 turns 2011-09 into the full date 2011-09-01, which strftime needs; the
		// value goes into the SQL text unchanged.
		t = t + "-01";
		String sql = "select * from " + imgTableName + " where strftime('%Y-%m',_creattime)==strftime('%Y-%m','" + t + "') ORDER by _creattime DESC";
		System.out.println("getTimeItemsSql==" + sql);
		return sql;
	}

	public static String getSwlectAllSql() {
		String allsql = "select * from " + imgTableName;
		return allsql;
	}
	/**
	 * 妈妈图片类型的携带参数
	 * @param type 当前要查询的类型的
	 * {@link #TYPE_MOM_DADU_PHOTO}
	 * {@link #TYPE_BABY_DADU_PHOTO}
	 * {@link #TYPE_BABY_PHOTO}
	 * @param position 当前已经加载到那个位置，这样才从新数据库实例化一个游标
	 * @param offet 表示当前游标变化的个数
	 * */
	public static Cursor queryWithType(Activity act, SQLiteDatabase db, int type, int position, int offet) throws IllegalArgumentException {
		// Only the three TYPE_* codes pass this check; any other value throws before a query runs.
		if (type != TYPE_MOM_DADU_PHOTO
				&& type != TYPE_BABY_DADU_PHOTO
				&& type != TYPE_BABY_PHOTO) {
			throw new IllegalArgumentException();
		}
		// SQLite reads "limit position,offet" as skip position rows, then return at most offet
		// rows, so 20,10 gives rows 21–30 of the filtered set. There is no ORDER BY, so the order
		// is whatever SQLite returns.
		Cursor c = db.rawQuery("select * from " + imgTableName + " where " + UserImgTable._type + "==" + type + " limit " + position + ","
				+ offet, null);
		return c;
	}

	/**
	 * 增加一个新图片
	 * */
	public static void insert(SQLiteDatabase db, ContentValues values) {
		// values must carry _type, which the table declares not null; the row id or -1 that
		// SQLiteDatabase.insert returns is not passed on.
		db.insert(imgTableName, null, values);
	}

	/**
	 * 更新一条图片信息
	 * */
	public static void updata(SQLiteDatabase db, ContentValues values) {
		// values must carry the row's _id; its other columns are written over that row.
		db.update(imgTableName, values, _ID + "=?", new String[] { values.getAsString(_ID) });
	}

}
