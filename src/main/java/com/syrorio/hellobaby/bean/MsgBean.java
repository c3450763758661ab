/*
 * Holds one message record, built either empty with the declared field defaults or from the
 * current row of a database Cursor. The Cursor constructor copies eight columns into fields, while
 * wapURL, displayOrder, operateType, modTime and pushTime are never read from the row and keep
 * their defaults. getUniqueId joins id and sendType into one key string.
 */
package com.syrorio.hellobaby.bean;

import android.database.Cursor;
import android.database.SQLException;

import java.io.Serializable;

public class MsgBean implements Serializable {

    String id;
    String title;
    String digest;
    String wapURL = "0";
    int displayOrder = 0;
    int operateType = 0;
    long modTime;
    /**
     * Stays -1 until set or read from the notif_id column.
     */
    int notifId = -1;


    /**
     * The three operation codes are 0, 1 and 2; operateType starts at 0, the same value as ADD.
     */
    static final public int ADD = 0;
    static final public int UPDATE = 1;
    static final public int DELETE = 2;

    String isread = "0";
    String pushTime = "";
    String msgType;

    String pubTime;
    /**
     * The default "2" survives the no-argument constructor and a null or closed Cursor; otherwise
     * the Cursor path overwrites it from the sendType column.
     */
    String sendType = "2";

    public MsgBean() {

    }

    public String getSendType() {
        return sendType;
    }

    public void setSendType(String sendType) {
        this.sendType = sendType;
    }

    public String getPushTime() {
        return pushTime;
    }

    public void setPushTime(String pushTime) {
        this.pushTime = pushTime;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public int getNotifId() {
        return notifId;
    }

    public void setNotifId(int notifId) {
        this.notifId = notifId;
    }

    public String getIsread() {
        return isread;
    }

    public void setIsread(String isread) {
        this.isread = isread;
    }

    public String getId() {
        return id;
    }

    /**
     * Concatenates with an underscore: id "42" with sendType "2" gives "42_2", and an unset id
     * gives "null_2".
     */
    public String getUniqueId() {
        return id + "_" + sendType;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getWapURL() {
        return wapURL;
    }

    public void setWapURL(String wapURL) {
        this.wapURL = wapURL;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public int getOperateType() {
        return operateType;
    }

    public void setOperateType(int operateType) {
        this.operateType = operateType;
    }

    public String getPubTime() {
        return pubTime;
    }

    public void setPubTime(String pubTime) {
        this.pubTime = pubTime;
    }

    public long getModTime() {
        return modTime;
    }

    public void setModTime(long modTime) {
        this.modTime = modTime;
    }

    public MsgBean(Cursor c) {
        // A null or closed Cursor is skipped, leaving every field at its declared default; an open
        // Cursor must already be positioned on a row.
        if (c != null && !c.isClosed()) {
            try {
                id = c.getString(c.getColumnIndex("msg_id"));

                // The msg_desc column fills digest, and further down msg_read fills isread.
                digest = c.getString(c.getColumnIndex("msg_desc"));
                title = c.getString(c.getColumnIndex("msg_title"));
                isread = c.getString(c.getColumnIndex("msg_read"));
                notifId = c.getInt(
                        c.getColumnIndex("notif_id"));

                msgType = c.getString(c.getColumnIndex("msg_type"));

                pubTime = c.getString(c.getColumnIndex("pubTime"));

                sendType = c.getString(c.getColumnIndex("sendType"));
            } catch (SQLException ex) {
            }
        }
    }

}
