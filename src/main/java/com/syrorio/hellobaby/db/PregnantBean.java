/*
 * ORMLite entity for table pre_paly_tablet, the same name PregnantTablet holds. It can be built
 * either by ORMLite or from a raw Cursor using PregnantTablet's column names. recordId and expand
 * have no @DatabaseField, so they are never stored and reset to defaults on every load.
 */
package com.syrorio.hellobaby.db;

import android.database.Cursor;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName="pre_paly_tablet")
public class PregnantBean {
	/**
	 * With id=true, the caller supplies _id; it is not generated, and creating a second row with
	 * the same id fails.
	 */
	@DatabaseField(columnName="_id",id=true)
	private int id;
	@DatabaseField(columnName="_title")
	private String title;
	@DatabaseField(columnName="_detail")
	private String description;
	@DatabaseField(columnName="_finish")
	private  int _finish;
	@DatabaseField(columnName="_modTime")
	private String modTime;
	
	@DatabaseField(columnName="_week")
	private int weekNumber;
	
	@DatabaseField(columnName="_userId")
	private int userId;
	
	private int recordId;//原始TASK记录
	
	private boolean expand;
	
	
	/**
	 * The cursor must be positioned on a row that has all six columns. userId and recordId are not
	 * read here and stay 0.
	 */
	public PregnantBean(Cursor c)
	{
		this.id=c.getInt(c.getColumnIndex(PregnantTablet._id));
		this.title=c.getString(c.getColumnIndex(PregnantTablet._title));
		this.description=c.getString(c.getColumnIndex(PregnantTablet._detail));
		this._finish=c.getInt(c.getColumnIndex(PregnantTablet._finish));
		this.weekNumber=c.getInt(c.getColumnIndex(PregnantTablet._week));
		// PregnantTablet has no constant for this column, so the name is written out here.
		this.modTime=c.getString(c.getColumnIndex("_modTime"));
	}
	
	/**
	 * ORMLite needs this no-argument constructor to build objects when it reads rows.
	 */
	public PregnantBean() {
	}
	
	public String getModTime() {
		return modTime;
	}
	public void setModTime(String modTime) {
		this.modTime = modTime;
	}

	public int getRecordId() {
		return recordId;
	}

	public void setRecordId(int recordId) {
		this.recordId = recordId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public boolean isExpand() {
		return expand;
	}

	public void setExpand(boolean expand) {
		this.expand = expand;
	}

	public int getId() {
		return id;
	}
	public void setId(int _id) {
		this.id = _id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String _title) {
		this.title = _title;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String _detail) {
		this.description = _detail;
	}
	public int get_finish() {
		return _finish;
	}
	public void set_finish(int _finish) {
		this._finish = _finish;
	}
	public int getWeekNumber() {
		return weekNumber;
	}
	public void setWeekNumber(int _week) {
		this.weekNumber = _week;
	}
	

}
