/*
 * Adds account login on top of BaseActivity. login starts a worker thread that runs
 * loginByAccount, which calls the server, seeds local diary notes, saves credentials, builds the
 * local user record and initialises the managers. On success the worker starts a count task and
 * posts message 0 to topHandler. The dohandleMsg override then dismisses the dialog, starts a
 * message fetch, broadcasts a login push status and calls loginReturn(true) on the main thread. On
 * failure, loginReturn(false) is called from the worker thread itself.
 */
package com.syrorio.hellobaby;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;

import com.syrorio.hellobaby.bean.LoginResponse;
import com.syrorio.hellobaby.bean.NoteDiaryBen;
import com.syrorio.hellobaby.db.LocalDbData;
import com.syrorio.hellobaby.db.User;
import com.syrorio.hellobaby.db.UserType;
import com.syrorio.hellobaby.mgr.ContentManager;
import com.syrorio.hellobaby.mgr.PhotoItemManager;
import com.syrorio.hellobaby.mgr.UserManager;
import com.syrorio.hellobaby.push.PushStatus;
import com.syrorio.hellobaby.push.TdGetMsgList;
import com.syrorio.hellobaby.util.AndroidTool;
import com.syrorio.hellobaby.util.CountTask;
import com.syrorio.hellobaby.util.MsgWhat;
import com.syrorio.hellobaby.util.PrefereUtil;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.List;

public abstract class BaseActivityLogin extends BaseActivity{

	String[] ups;
	/**
	 * Hides BaseActivity's progressDialog. openProgress and closeProgress act on the base dialog,
	 * while login and dohandleMsg here use this one.
	 */
	ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ups = PrefereUtil.getUserPwd();
		progressDialog =  new ProgressDialog(this);
	}
	
	@Override
	public void dohandleMsg(Message msg){
		// Replaces the base handling entirely. Only what 0, posted by the login worker, is
		// handled; other codes, LOCAL_FAIL included, are ignored.
		switch (msg.what) {
		case 0:
			if(progressDialog.isShowing())
				progressDialog.dismiss();
			TdGetMsgList getmsglist = new TdGetMsgList(BaseActivityLogin.this);
			getmsglist.start();
			
			Intent regPushIntent = new Intent("com.syrorio.hellobaby.pushservice.broad");
			regPushIntent.putExtra("push_status", PushStatus.LOGIN_START);
			sendBroadcast(regPushIntent);
			
			loginReturn(true);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Called with true on the main thread after a successful login, and with false on the login
	 * worker thread.
	 */
	public abstract void loginReturn(boolean logined);


	/**
	 * 账号密码登录
	 * 
	 * @param username
	 * @param password
	 * @return 登录成功返回true
	 */
	protected boolean loginByAccount(final String username,String password) {
		
		LoginResponse response;
		try {
			response = UserManager.getInstance().login(username, password,"");
			// A null reply or any status other than SUCCESS returns before any local state is
			// written. The toast is posted to the UI thread because this runs on the login worker.
			if(response==null || response.getStatusCode() != MsgWhat.SUCCESS){
				// 登录不成功
				runOnUiThread(new Runnable() {
					public void run() {
						showCenterToast(response != null ? response.getMessage() : " 服务器无响应");
					}
				});
				return false;
			}
		} catch (Exception e) {
			runOnUiThread(new Runnable() {
				public void run() {
					showCenterToast(" 服务器无响应");
				}
			});
			return false;
		}

		// From here on, only a successful reply is handled. A date parse failure below still
		// returns false after notes and credentials have been written.
		initNoteData(response.getUserId());

		PrefereUtil.saveUser(response, username, password);

		// Per-user tables are keyed by the server's user id.
		Globe.globe.getDbHelper().CreateTablet(response.getUserId());
		User dUser = new User();
		dUser.set_id(response.getUserId());
		dUser.set_phonenumber(response.getPhone());
		dUser.set_address("china");
		dUser.set_pwd(password);
		dUser.setEmail(response.getEmail());
		dUser.setNickName(response.getUsername());
		dUser.set_type(new UserType(response.getUserType(),"怀孕妈妈"));
		try {
			// The pregnancy date must parse with AndroidTool.dateformat_ymd and is stored as epoch
			// milliseconds.
			dUser.set_pretime(AndroidTool.dateformat_ymd.parse(
					response.getPregTime()).getTime());
		} catch (ParseException e) {
			e.printStackTrace();
			runOnUiThread(new Runnable() {
				public void run() {
					showCenterToast("服务器返回 时间格式错误");
				}
			});
			return false;
		}

		// 初始化参数
		Globe.globe.initData(dUser);
		
		// Manager setup runs only after Globe.initData has the new user, in this order: pregnancy
		// tasks, calendar month, posts, photos.
		Globe.globe.pregTaskManager.syncPregTask();

		UserManager.getInstance().createYunCalendarMonth();

		ContentManager.getInstance().initShuoshuoContents();
		
		PhotoItemManager.getInstance().initPhotoItems();
		return true;
	}


	/**
	 * Copies the bundled note_tablet rows into the diary table only when this user has no diary
	 * rows yet, so a second login does not copy them again. Rows are read with the highest
	 * _note_id first.
	 */
	protected void initNoteData(int userId) {
		try {
			List<NoteDiaryBen> benlist = globe.getDbHelper().getdiaryDao().queryForEq("userId", userId);
			if(benlist==null || benlist.size()==0){
				SQLiteDatabase localDb = LocalDbData.openDatabase(this);
				Cursor hCursor = localDb
						.query("note_tablet", null, null, null, null, null, "_note_id desc");
				hCursor.moveToFirst();
				do{
					NoteDiaryBen bena = new NoteDiaryBen();
					bena.setUserId(userId);
					bena.setTitle(hCursor.getString(hCursor.getColumnIndex("_note_title")));
					bena.setContent_second(hCursor.getString(hCursor.getColumnIndex("_note_content")));
					bena.setPubTimeString(hCursor.getString(hCursor.getColumnIndex("_note_time")));
					bena.setPubTimeShow("年/月/日");
					// Stores the bundled row's _id in preEvent.
					bena.setPreEvent(hCursor.getInt(hCursor.getColumnIndex("_id")));
					globe.getDbHelper().getdiaryDao().createIfNotExists(bena);
				}while(hCursor.moveToNext());
				hCursor.close();
				localDb.close();
			
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	
	}

	
	
	/**
	 * 账号登录
	 */
	protected void login(final String username,final String password,boolean showProgress) {
		// Runs off the main thread because loginByAccount does network and database work.
		final Thread loginThread = new Thread(new Runnable() {
			@Override
			public void run() {
				boolean loggedIn = loginByAccount(username, password);
				if (loggedIn) {
				
					CountTask count=new CountTask();
					count.setType(2);
					count.start();
					// Message 0 hands control to dohandleMsg on the thread that owns topHandler.
					topHandler.sendEmptyMessage(0);
				}else{
					loginReturn(false);
					progressDialog.dismiss();
				}
			}
		});
		loginThread.start();
		
		// The worker is already running when the dialog is shown. With showProgress false no
		// dialog appears, though the worker still calls dismiss on failure.
		if(showProgress){
		progressDialog.setMessage("正在登录，请稍后");
		progressDialog.setCanceledOnTouchOutside(false);
		// The key listener returns true for every key, so all key events are consumed while the
		// dialog is up.
		progressDialog.setCancelable(true);
		progressDialog.show();
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK){
					// interrupt only sets the thread's flag. loginByAccount itself never checks
					// it, so the worker can still finish and report a result.
					loginThread.interrupt();
					progressDialog.dismiss();
				}
				return true;
			}
		});
		}
	}
	
}
