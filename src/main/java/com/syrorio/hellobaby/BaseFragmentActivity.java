/*
 * Gives FragmentActivity screens the helpers BaseActivity has. These include registration with the
 * shared activity manager for its lifetime, one private progress dialog, and a handler that
 * forwards to dohandleMsg. initView sets the title, and the input checks report by centred toast.
 * Here, dohandleMsg handles only LOCAL_FAIL, passing msg.obj as an AppException to
 * doServiceException. logOut clears preferences only, then finishes all activities, broadcasts the
 * logout status and opens login.
 */
package com.syrorio.hellobaby;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talvevio.common.utils.AppManager;
import com.syrorio.hellobaby.push.PushStatus;
import com.syrorio.hellobaby.util.AppException;
import com.syrorio.hellobaby.util.MsgWhat;
import com.syrorio.hellobaby.util.PrefereUtil;

public class BaseFragmentActivity extends FragmentActivity {

	/** 进度圈 */
	private ProgressDialog progressDialog;
	
	Globe globe;

	Intent jumpIntent;

	TextView txtTitle;
	
	/**
	 * 打开进度条
	 */
	protected void openProgress() {
		// The dialog is private, so subclasses reach it only through these helpers. It is created
		// in onCreate, so call them after super.onCreate.
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle("提示");
		progressDialog.setMessage("正在加载");
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
	
	/**
	 * Leaves any title set by openProgress() in place on the shared dialog.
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
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.cancel();
	}

	/**
	 * Must be assigned before initView for the top bar to show it.
	 */
	String title;//每个页面一进来该控件都显示页面title

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		jumpIntent = new Intent();
		globe = Globe.globe;
		progressDialog = new ProgressDialog(this);
		AppManager.getAppManager().addActivity(this);
	}

	public void initView(Bundle savedInstanceState) {
		txtTitle = (TextView) findViewById(R.id.txt_top_title);
		
		if (null != txtTitle) {
			setTitle(txtTitle, title);
		}
	}

	/**
	 * 处理异步消息
	 * 
	 * @param msg
	 */
	public void dohandleMsg(Message msg) {
		// Senders of LOCAL_FAIL must attach an AppException in obj. Every other code is ignored
		// unless a subclass overrides this.
		if(msg.what==MsgWhat.LOCAL_FAIL){
			closeProgress();
			doServiceException((AppException)msg.obj);
		}
		
	}
	
	protected void doServiceSuccess(){
		
	}
	
	protected void doServiceFail(){
		
	}
	
	protected void doServiceException(AppException e){
		e.makeToast(this);
	}

	/**
	 * Package-private here; created with the activity, so it is bound to that thread's looper.
	 */
	Handler topHandler = new Handler() {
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
		// Clears stored login only; cached photos and the global user are left as they are, unlike
		// BaseActivity.logOut.
		PrefereUtil.logout();
		
		Intent LoginIntent = new Intent();
		LoginIntent.setClass(BaseFragmentActivity.this, ActivityLoginNew.class);
		// Finishes every registered activity, this one included, before the broadcast and the
		// login start that use this context.
		AppManager.getAppManager().finishAllActivity();
		Intent regPushIntent = new Intent("com.syrorio.hellobaby.pushservice.broad");
		regPushIntent.putExtra("push_status", PushStatus.LOGIN_OUT_START);
		BaseFragmentActivity.this.sendBroadcast(regPushIntent);
		startActivity(LoginIntent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().removeActivity(this);
	}

	public void topOnclick(View v) {
		switch (v.getId()) {
		case R.id.btn_top_left:
			this.finish();
			break;

		default:
			break;
		}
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
		// Returns true when the trimmed text is empty, the reverse sense of the two checks below.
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
		// The whole text must match reg, not just a part of it.
		if (!matches(edit, reg)) {
			showCenterToast(tip);
			return false;
		}
		return true;
	}

	// 两个文本框内容是否相同
	public boolean checkInputSame(EditText edit1, EditText edit2, String tip) {
		// Compares untrimmed text, so surrounding spaces count.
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

	public void showCenterToast(String msg) {
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
		// toast显示的位置
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * 设置top左上角文字显示
	 * @param left
	 */
	protected void updateLeftTop(TextView left,String text){
		left.setText(text);
	}

	
}
