/*
 * Wraps one photo's stored values from a Bundle and parses its creation time into a Date for day
 * and month lookups; the Bundle constructor and update both run init, which overwrites every field
 * it reads.
 */
package com.syrorio.hellobaby.bean;

import android.os.Bundle;

import com.syrorio.hellobaby.db.UserImgTable;
import com.syrorio.hellobaby.util.AndroidTool;

import java.text.ParseException;
import java.util.Date;

public class PhotoItemData {
	public long mill;
	public String thumbpath;
	public String path;
	/**
	 * Only items from the boolean constructor keep this default; init substitutes a shorter
	 * fallback for a null or empty description.
	 */
	public String deString = "此图片没有说明,点击编辑";
	public Bundle data;
	public String datetime;
	Date date;
	public boolean isfirst = false;
	public boolean visible = true;

	/**
	 * Builds an item without a Bundle: data, thumbpath and date stay null, so getDay and getMouth
	 * return 0.
	 */
	public PhotoItemData(boolean b){
		this.path="sasgsdgsdg";
		visible = b;
	}
	
	private void init(Bundle b) {
		data = b;
		path = b.getString(UserImgTable._IMGPATH);
		thumbpath = b.getString(UserImgTable._THUMBNAILS);
		deString = b.getString(UserImgTable._DESCIPTION);
		if (deString == null || deString.length() == 0) {
			deString = "没有说明,点击编辑";
		}
		datetime = b.getString("_creattime");

		try {
			// On ParseException date keeps its previous value, null on first init, so getDay and
			// getMouth then return 0.
			date = AndroidTool.dateformat_all.parse(datetime);
		} catch (ParseException e) {
			e.printStackTrace();
		}

	}

	public PhotoItemData(Bundle b) {
		init(b);
	}

	public void setDate(String datetime) {

		try {
			this.datetime = datetime;
			date = AndroidTool.dateformat_all.parse(this.datetime);
		} catch (ParseException e) {
			e.printStackTrace();
		}

	}

	public void update(Bundle b) {
		init(b);
	}

	public int getDay() {
		if (date != null) {
			return date.getDate();
		}
		return 0;
	}

	public int getMouth() {
		if (date != null) {
			// Date months are 0-based, so a March date gives 2 + 1 = 3.
			return date.getMonth() + 1;
		}
		return 0;
	}
	
	public Date getYMDate() {
		Date d = null;
		try {
			// Reparses datetime with dateformat_ymd instead of reusing date; a ParseException
			// makes this return null.
			d = AndroidTool.dateformat_ymd.parse(datetime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return d;
	}

}
