/*
 * Worker thread that downloads a user's messages changed since the stored max modification time.
 * It inserts newly added ones into that user's message table, saves the table's new max
 * modification time, and broadcasts "getmsglist.success". The database is opened in the
 * constructor and closed at the end of updateMsgDb.
 */
package com.syrorio.hellobaby.push;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.preference.PreferenceManager;

import com.syrorio.hellobaby.bean.MsgBean;
import com.syrorio.hellobaby.bean.MsgListResp;
import com.syrorio.hellobaby.db.DbHelper;
import com.syrorio.hellobaby.db.MsgTablet;
import com.syrorio.hellobaby.mgr.MsgManager;
import com.syrorio.hellobaby.util.AppException;
import com.syrorio.hellobaby.util.PrefereUtil;

import java.util.List;

public class TdGetMsgList extends Thread {
	DbHelper dbhelper;
	SQLiteDatabase db;
	Context context;

	SharedPreferences pres;

	public TdGetMsgList(Context c) {
		this.context = c;
		this.pres = PreferenceManager.getDefaultSharedPreferences(c);
		dbhelper = new DbHelper(c);
		// Opened on the constructing thread and used later in run(), so each instance serves one
		// run.
		db = dbhelper.getWritableDatabase();
	}

	public void run() {
		super.run();
		try {
			int user = pres.getInt(PrefereUtil.KEY_UID, -1);
			// -1 means no uid is stored, so no request is made.
			if (user != -1) {
				MsgListResp resp = MsgManager.getInstance().getMsgList(user,
						PrefereUtil.getMsgMaxMt(user));
				updateMsgDb(resp, user);
			}
		} catch (AppException e) {
			e.printStackTrace();
		}
	}

	private void updateMsgDb(MsgListResp resp, int usid) {
		if (resp != null) {
			updatepriMsg(resp.getMessageList(), usid);
			// Runs after the inserts so the saved max modification time includes the rows just
			// added.
			updateModtime(usid);
			context.sendBroadcast(new Intent(
					"com.syrorio.hellobaby.getmsglist.success"));
		}
		// Closed whether or not resp was null, so the instance cannot be run again.
		db.close();
		dbhelper = null;
	}

	private void updateModtime(int uid) {
		String modTime = MsgTablet.queryModeTime(db,
				MsgTablet.getMsgTabletName(uid));
		PrefereUtil.setMsgMaxMt(modTime, uid);
	}

	private void updatepriMsg(List<MsgBean> list, int uid) {
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				ContentValues values = new ContentValues();
				MsgBean item = list.get(i);
				// Only ADD operations are stored; other operation types are ignored.
				if (item.getOperateType() == MsgBean.ADD) {
					try {
						values.put("_id", item.getUniqueId());
						values.put("msg_id", item.getId());
						values.put("msg_title", item.getTitle());
						values.put("msg_desc", item.getDigest());
						values.put("msg_read",
								item.getIsread());
						values.put("pubTime", item.getPubTime());
						values.put("sendType", item.getSendType());
						// SQLiteDatabase.insert returns -1 rather than throwing on a constraint
						// conflict, so a repeated unique id is skipped and the loop continues.
						db.insert(MsgTablet.getMsgTabletName(uid), null, values);
					} catch (SQLiteException e) {
					} catch (Exception e) {
					}
				}
			}
		}

	}

}
