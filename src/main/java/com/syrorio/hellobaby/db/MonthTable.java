package com.syrorio.hellobaby.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 月份数据表
 * */
@DatabaseTable
public class MonthTable {
	/**
	 * generatedId lets the database assign the key on insert.
	 */
	@DatabaseField(generatedId = true, columnName = "_id")
	private int _id;
	@DatabaseField(canBeNull = true)
	private int _month;
}
