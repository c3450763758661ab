/*
 * ORMLite table of user types keyed by a caller-supplied id.
 */
package com.syrorio.hellobaby.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 用户类型表：0 怀孕妈妈，1 宝宝妈妈
 * */
@DatabaseTable
public class UserType {
	/**
	 * id = true means the caller sets the key; the database does not generate it.
	 */
	@DatabaseField(id = true, columnName = "_id")
	private int _id;
	@DatabaseField(canBeNull = true)
	private String _type;

	/**
	 * ORMLite builds rows through this no-argument constructor.
	 */
	public UserType() {
	}

	public UserType(int _id, String _type) {
		this._id = _id;
		this._type = _type;
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String get_type() {
		return _type;
	}

	public void set_type(String _type) {
		this._type = _type;
	}
}
