/*
 * Base for entities linked to a User: column _userid holds that user's _id, and loaded rows get a
 * User with only _id filled.
 */
package com.syrorio.hellobaby.db;

import com.j256.ormlite.field.DatabaseField;

public class BaseClumn {
	@DatabaseField(columnName="_userid",foreign=true,foreignAutoCreate=true,foreignAutoRefresh=false,foreignColumnName="_id")
	private User _userId;

	public User get_userId() {
		return _userId;
	}

	public void set_userId(User _userid) {
		this._userId = _userid;
	}
	
	
}
