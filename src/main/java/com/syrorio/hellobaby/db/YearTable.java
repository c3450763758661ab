/*
 * ORMLite-mapped row for a year, holding a description and a record count.
 */
package com.syrorio.hellobaby.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 年份数据表
 * */
@DatabaseTable
public class YearTable extends BaseClumn {

	/**
	 * The year itself is the primary key, so there is one row per year and the caller sets it.
	 */
	@DatabaseField(id = true, columnName = "_year")
	private int _year;
	@DatabaseField(canBeNull = true)
	private String _describe;
	/** 改年份记录数 */
	@DatabaseField(canBeNull = true)
	private int _count;

	public int get_year() {
		return _year;
	}

	public void set_year(int _year) {
		this._year = _year;
	}

	public String get_describe() {
		return _describe;
	}

	public void set_describe(String _describe) {
		this._describe = _describe;
	}

	public int get_Count() {
		return _count;
	}

	public void set_Count(int count) {
		_count = count;
	}

}
