/*
 * Base for the app's plain activities. It registers each instance with a shared activity manager
 * from onCreate to onDestroy and owns one progress dialog. Messages posted to topHandler reach
 * dohandleMsg on the main thread, and the input checks report failures with a centred long toast.
 * Subclasses call initView after setting their layout, so the title view, if present, shows the
 * title field. logOut clears stored login, cached photo lists and the global user, finishes every
 * registered activity, broadcasts a logout push status and opens the login screen.
 */
package com.syrorio.hellobaby;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talvevio.common.utils.AppManager;
import com.syrorio.hellobaby.bean.BasicResponse;
import com.syrorio.hellobaby.mgr.PhotoItemManager;
import com.syrorio.hellobaby.push.PushStatus;
import com.syrorio.hellobaby.util.AppException;
import com.syrorio.hellobaby.util.MsgWhat;
import com.syrorio.hellobaby.util.PrefereUtil;

public abstract class BaseActivity extends Activity implements
		View.OnClickListener {

	/** 进度圈 */
	protected ProgressDialog progressDialog;
	Globe globe;

	Intent jumpIntent;

	TextView txtTitle;

	/**
	 * 打开进度条
	 */
	protected void openProgress() {
		// Uses the dialog built in onCreate, so this must not run before super.onCreate has set
		// the field.
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle("提示");
		progressDialog.setMessage("正在加载");
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
	
	/**
	 * Same as openProgress() but with the caller's message and no title set, so a title left by an
	 * earlier openProgress() call stays on the shared dialog.
	 */
	protected void openProgress(String msg) {
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(msg);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/**
	 * 关闭进度条
	 */
	protected void closeProgress() {
		// Checks for null and does nothing when the dialog is hidden, so it can be called on every
		// failure path.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.cancel();
	}

	/**
	 * 设置top左上角文字显示
	 * @param left
	 */
	protected void updateLeftTop(TextView left,String text){
		left.setText(text);
	}
	

	/**
	 * Read only by initView; a subclass must assign it before calling initView for the top bar to
	 * show it.
	 */
	String title;//每个页面一进来该控件都显示页面title

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		jumpIntent = new Intent();
		globe = Globe.globe;
		progressDialog = new ProgressDialog(this);
		// Paired with removeActivity in onDestroy; logOut relies on this registration through
		// finishAllActivity.
		AppManager.getAppManager().addActivity(this);
	}

	public void initView(Bundle savedInstanceState) {
		// Layouts without this view leave txtTitle null, and the check below then skips the title.
		txtTitle = (TextView) findViewById(R.id.txt_top_title);

		if (null != txtTitle) {
			setTitle(txtTitle, title);
		}
	}

	/**
	 * 处理message的通用方法
	 * 
	 * @param msg
	 */
	public void dohandleMsg(Message msg) {
		// Codes are checked in order. LOCAL_FAIL shows a network-error toast and SUCCESS does
		// nothing here. Any other code is treated as a server reply, so its sender must put a
		// BasicResponse in msg.obj for the cast and message to work.
		if(msg.what==MsgWhat.LOCAL_FAIL){
			closeProgress();
			showCenterToast("网络异常，请重试");
		}else if(msg.what==MsgWhat.SUCCESS) {
			//success
		}else{
			closeProgress();
			BasicResponse resp=(BasicResponse)msg.obj;
			showCenterToast(resp.getMessage());
		}
	}
	
	/**
	 * service返回成功后做的操作
	 */
	protected void doServiceSuccess(){
		
	}
	
	/**
	 * service返回失败后做的操作
	 */
	protected void doServiceFail(){
		
	}
	
	/**
	 * 网络访问异常处理
	 */
	protected void doServiceException(AppException e){
		e.makeToast(this);
	}

	/**
	 * The no-argument Handler binds to the looper of the thread building the activity, normally
	 * the main thread, so worker threads post here to reach dohandleMsg on the UI.
	 */
	public Handler topHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dohandleMsg(msg);
		}
	};

	/**
	 * 退出登录操作
	 */
	protected void logOut() {
		PrefereUtil.logout();
	
		// Clears the in-memory photo lists and the global user before closing screens, so the next
		// login starts with empty caches.
		PhotoItemManager.getInstance().getYunPhotoList().clear();
		PhotoItemManager.getInstance().getLocalPhotos().clear();
		Globe.globe.setUser(null);
		Intent LoginIntent = new Intent();
		LoginIntent.setClass(BaseActivity.this,
				ActivityLoginNew.class);
		// Finishes every registered activity, this one included, and still uses this context
		// afterwards to broadcast and start the login screen.
		AppManager.getAppManager().finishAllActivity();
		Intent regPushIntent = new Intent(
				"com.syrorio.hellobaby.pushservice.broad");
		regPushIntent.putExtra("push_status", PushStatus.LOGIN_OUT_START);
		BaseActivity.this.sendBroadcast(regPushIntent);
		startActivity(LoginIntent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().removeActivity(this);
	}

	public void topOnclick(View v) {
		// Only the top-left button is handled, and it finishes the activity; other ids fall
		// through.
		switch (v.getId()) {
		case R.id.btn_top_left:
			this.finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {

	}

	public void setTitle(TextView textview, String title) {
		if (null != textview) {
			txtTitle.setText(title);
		}
	}

	/**
	 * 判断文本框文字是否为空
	 * 
	 * @param edit
	 * @param tip
	 * @return
	 */
	public boolean cheEditEmpty(EditText edit, String tip) {
		// trim() makes whitespace-only input count as empty. The return is true when empty, the
		// reverse sense of checkInputVaild and checkInputSame.
		String s = edit.getText().toString().trim();
		if (s == null || s.length() == 0) {
			showCenterToast(tip);
			return true;
		}
		return false;
	}

	/**
	 * 判断文本框文字是否符合输入规范
	 * 
	 * @param edit
	 * @param reg
	 * @param tip
	 */
	public boolean checkInputVaild(EditText edit, String reg, String tip) {
		// String.matches needs the whole text to fit reg; with reg "\\d{11}", 11 digits pass and
		// 12 digits fail.
		if (!matches(edit, reg)) {
			showCenterToast(tip);
			return false;
		}
		return true;
	}

	/**
	 * 两个文本框内容是否相同
	 * 
	 * @param edit1
	 * @param edit2
	 * @param tip
	 * @return
	 */
	public boolean checkInputSame(EditText edit1, EditText edit2, String tip) {
		// Compares untrimmed text, so a trailing space makes two fields differ.
		if (!TextUtils.equals(edit1.getText().toString(), edit2.getText()
				.toString())) {
			showCenterToast(tip);
			return false;
		}
		return true;
	}

	public static boolean matches(EditText edit, String reg) {
		return edit.getText().toString().matches(reg);
	}

	/**
	 * 显示一个简单的字符串信息,显示在屏幕中间
	 * 
	 * @param msg
	 */
	public void showCenterToast(String msg) {
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
		// toast显示的位置
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

}
