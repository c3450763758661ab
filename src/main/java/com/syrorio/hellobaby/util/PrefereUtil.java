/*
 * Static wrapper around one SharedPreferences that stores the login name, password, auto-login
 * flag, uid, nickname, head image paths and per-user values. setPrefs must be called before any
 * other method, or prefs is null and every read or write throws a NullPointerException. Each write
 * opens an editor and calls commit, which writes synchronously. Getters return "" for a missing
 * string, except getNoteModeTime (null), getUid (-1) and the per-user getters ("0").
 */
package com.syrorio.hellobaby.util;

import com.syrorio.hellobaby.setting.GlobalSettings;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.syrorio.hellobaby.bean.LoginResponse;

public class PrefereUtil {
	/**
	 * Shared by every caller; stays null until setPrefs runs.
	 */
	public static SharedPreferences prefs;
	 public static String KEY_USER = "login_user_";
	 public static String KEY_PWD = "login_pwd_";
	 public static String KEY_NICKNAME = "nick_name_";
	 public static String KEY_HEADER_NET_PATH="head_net_path";
	 public static String KEY_HEADER_LOCAL_PATH="head_local_path";
	 public static String KEY_LOGIN_AUTO="login_auto_";
	 public static String KEY_UID="uid_";
	 public static String KEY_VERIFY_CODE="Verify_Code";
	 public static String KEY_MSG_MAX_MD="key_msg_max_md_";
	 public static String KEY_AUTH_CODE="key_auth_code_";
	 public static String KEY_USER_SELECTED_CITY="key_user_selected_city";
	 public static String KEY_NOTE_MODETIME="note_modTimeString";	 
	 public static void setPrefs(SharedPreferences prefs_) {
	        prefs = prefs_;
	    }
	 public static void setProperty(String key,String value) {
        Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }
	 public static String getProperty(String key){
		return prefs.getString(key, "");
	 }
	 /**
	  * Does the same as setProperty.
	  */
	 public static void putString(String key, String value) {
	        Editor editor = prefs.edit();
	        editor.putString(key, value);
	        editor.commit();
	    }
	 public static void setNoteModeTime(String v) {
	        Editor editor = prefs.edit();
	        editor.putString(KEY_NOTE_MODETIME, v);
	        editor.commit();
	    }
	 public static String getNoteModeTime() {
	        return prefs.getString(KEY_NOTE_MODETIME, null);
	    }	 

	 /**
	  * Writes user, password and auto-login flag in one commit, so all three change together.
	  */
	 public static void setUserPwd(String user,String pwd,boolean auto) {
	        Editor editor = prefs.edit();
	        editor.putString(KEY_USER, user);
	        editor.putString(KEY_PWD, pwd);
	        editor.putBoolean(KEY_LOGIN_AUTO, auto);
	        editor.commit();
	    }
	 public static void saveUser(LoginResponse user,String u,String pwd) {
	        Editor editor = prefs.edit();
	        editor.putString(KEY_USER, u);
	        editor.putString(KEY_HEADER_LOCAL_PATH,StoreUtil.getRealLocalFilePath(("/hellobaby"+user.getHeadPath())) );
	        editor.putString(KEY_HEADER_NET_PATH,"http://" + GlobalSettings.SERVER_HOST + ":8456/hellobaby"+user.getHeadPath());
	        editor.putString(KEY_NICKNAME, user.getNikName());
	        editor.putInt(KEY_UID, user.getUserId());
	        editor.putString(KEY_PWD, pwd);
	        // Saving a login always turns auto-login on.
	        editor.putBoolean(KEY_LOGIN_AUTO, true);
	        editor.commit();
	    }
	 /**
	  * Clears only the password and the auto-login flag; the user name, uid and profile values
	  * stay stored.
	  */
	 public static void logout(){
		Editor editor = prefs.edit();
        editor.putString(KEY_PWD,"");
        editor.putBoolean(KEY_LOGIN_AUTO, false);
		editor.commit();
	 }
	 /**
	  * Returns {user, password}, with "" in either slot when nothing is stored.
	  */
	 public static String[] getUserPwd(){
		 String []ups={prefs.getString(KEY_USER, ""),prefs.getString(KEY_PWD, "")};
		 return ups;
	 }
	 // verify code
	 public static void setVeCode(String code) {
	        Editor editor = prefs.edit();
	        editor.putString(KEY_VERIFY_CODE, code);
	        editor.commit();
	    }
	 public static String getVeCode() {
	        return prefs.getString(KEY_VERIFY_CODE, "");
	    }
	 public static String getpwd() {
	        return prefs.getString(KEY_PWD, "");
	    }
	 public static void setUid(int uid) {
	        Editor editor = prefs.edit();
	        editor.putInt(KEY_UID, uid);	
	        editor.commit();
	    }
	 public static int getUid() {
	        return prefs.getInt(KEY_UID, -1);
	    }
	 /**
	  * The key carries the user id, so each user keeps a separate value; usid 42 gives the key
	  * "key_msg_max_md_42".
	  */
	 public static void setMsgMaxMt(String v,int usid) {
	        Editor editor = prefs.edit();
	        editor.putString(KEY_MSG_MAX_MD+usid, v);
	        editor.commit();
	    }
	 public static String getMsgMaxMt(int usid) {
	        return prefs.getString(KEY_MSG_MAX_MD+usid, "0");
	    }
	// auth code
	 public static void setAuthCode(String authcode,int usid) {
	        Editor editor = prefs.edit();
	        editor.putString(KEY_AUTH_CODE+usid, authcode);
	        editor.commit();
	    }
	 public static String getAuthCode(int usid) {
	        return prefs.getString(KEY_AUTH_CODE+usid, "0");
	    }

}
