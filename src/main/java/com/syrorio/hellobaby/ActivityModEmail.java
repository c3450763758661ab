/*
 * Lets the current user change their email. The old address must be well-formed and exactly equal
 * to the user's stored email, and the new one must be well-formed. On submit it calls
 * UserManager.updateInfo on a worker thread and posts the outcome to topHandler; dohandleMsg then
 * updates the cached user email and closes the screen.
 */
package com.syrorio.hellobaby;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.syrorio.hellobaby.bean.BasicResponse;
import com.syrorio.hellobaby.mgr.UserManager;
import com.syrorio.hellobaby.util.ModPwd;
import com.syrorio.hellobaby.util.MsgWhat;
import com.syrorio.hellobaby.util.RegUit;

import java.util.HashMap;
import java.util.Map;

public class ActivityModEmail extends BaseActivity {

	EditText editemail1;
	EditText editemail2;
	ModPwd modPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mod_email);
		title = "修改邮箱";
		initView(savedInstanceState);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		Button btnBack = (Button) findViewById(R.id.btn_top_left);
		btnBack.setBackgroundResource(R.drawable.icon_fanhui);
		btnBack.setVisibility(View.VISIBLE);
		Button btnSave = (Button) findViewById(R.id.btn_top_right);
		btnSave.setBackgroundResource(R.drawable.btn_save);
		btnSave.setVisibility(View.VISIBLE);
		btnSave.setText("提交");
		btnSave.setOnClickListener(this);
		editemail1 = (EditText) findViewById(R.id.et_email1);
		editemail2 = (EditText) findViewById(R.id.et_email2);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.btn_top_right) {
			if (checkIllegel()) {
				doModEmail();
			}

		}
	}

	@Override
	public void dohandleMsg(Message msg) {
		int what = msg.what;
		if (what == MsgWhat.SUCCESS) {
			closeProgress();
			// The new address is read again from the field rather than from the response, so it
			// reflects the field's text when the message is handled.
			globe.getCurrentUser().setEmail(editemail2.getText().toString());
			String tip = ((BasicResponse) msg.obj).getMessage();
			showCenterToast(tip);
				finish();

		}
		// Every message, success included, also reaches the base handler, which is the only place
		// non-success messages are dealt with.
		super.dohandleMsg(msg);
	}

	private void doModEmail() {
		openProgress("请稍候...");
		new Thread(new Runnable() {

			@Override
			public void run() {
				BasicResponse result = null;
				Message msg = Message.obtain();
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("email", editemail2.getText().toString());
				try {
					result = UserManager.getInstance().updateInfo(params);
					// what carries the server status itself, so only a SUCCESS status closes the
					// screen. A null result throws NullPointerException here and is reported as
					// LOCAL_FAIL.
					msg.what = result.getStatusCode();
					msg.obj = result;
					msg.arg1 = result.getStatusCode();
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = MsgWhat.LOCAL_FAIL;
					msg.obj = e;
				}
				topHandler.sendMessage(msg);
			}
		}).start();
	}



	public boolean checkIllegel() {

		if (!RegUit.matchesEmail(editemail1.getText().toString())) {
			showCenterToast("原邮箱地址格式错误");
			return false;
		} else {
			// The comparison is exact and case-sensitive against the stored email.
			if (!editemail1.getText().toString()
					.equals(globe.getCurrentUser().getEmail())) {
				showCenterToast("原邮箱地址错误，请重新输入");
				return false;
			}
		}
		if (!RegUit.matchesEmail(editemail2.getText().toString())) {
			showCenterToast("新邮箱地址格式错误");
			return false;
		} else {
			return true;
		}

	}
}
