/*
 * Builds SQL for per-user message tables named msg_<uid>_tablet and reads two values from them:
 * the latest publish time and the count of unread messages.
 */
package com.syrorio.hellobaby.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class MsgTablet implements  BaseColumns
{
	public static final int VERSION=3;
	//公有消息
	public static  final String PUBLIC_MSG="1";
	public static final String PRIVATE_MSG="2";
	//sql元素
	public static  String PRIVATE_TNAME=null;
	public static  final String TID="_id";
	public static final String MSG_ID="msg_id";
	public static final String NOTIF_ID="notif_id";//通知id
	public static final String TITLE="msg_title";
	public static final String WAPURL="msg_wapurl";
	public static final String DESC="msg_desc";
	public static final String ISPRIVATE="msg_type";
	public static final String SEND_TYPE="sendType";
	public static final String PUBTIME="pubTime";
	public static final String ISREAD="msg_read";
	
	
	public static final String MSG_PFEF_TNAME="msg_";
	public static final String MSG_SUFFIX_TNAME="_tablet";
	
	/**
	 * For userid 7 this creates msg_7_tablet. New rows default to msg_type '2', sendType '2' and
	 * msg_read '0', so they start as unread.
	 */
	public static String creatMsgTablet(int userid)
	{
		 String sql="create table if not exists "+getMsgTabletName(userid)+"("+TID+" text primary key,"+MSG_ID
				+" text,"+NOTIF_ID+" integer,"+TITLE+" text,"+ISPRIVATE+" text default '2',"+SEND_TYPE+" text default '2',"+PUBTIME+" text,"+ISREAD+" text default '0',"+DESC+" text);";
		return sql;
	}
	
	public static String getMsgTabletName(int uid){
		return MSG_PFEF_TNAME+uid+MSG_SUFFIX_TNAME;
	}
	
 
    /**
     * An aggregate over an empty table still returns one row whose value is NULL. In that case
     * this returns null rather than "0", which is returned only when no cursor row exists.
     */
    public static String queryModeTime(SQLiteDatabase db,String tablename)
	{
		String modetime="0";
		Cursor cursor=db.rawQuery("select max(datetime(+"+MsgTablet.PUBTIME+")) as modtime"+" from "+tablename,null);
		if (cursor!=null&&cursor.moveToFirst()) {
			modetime=cursor.getString(cursor.getColumnIndex("modtime"));
			cursor.close();
		}
		return modetime;
	}
	
	public static int getUnreadNum(SQLiteDatabase db,int user)
	{
		int num=0;
		// Counts the rows whose msg_read is "0" by using the cursor's row count, and returns 0
		// when no row matches.
		Cursor cursor=db.query(MsgTablet.getMsgTabletName(user), null, MsgTablet.ISREAD+"=?", new String[]{"0"}, null, null, null);
		
		if (cursor!=null&&cursor.moveToFirst()) {
			num+=cursor.getCount();
			cursor.close();
		}
		
	
		
		return num;
	}
}
