/*
 * Changes the user's password. On submit, checkIllegel compares the MD5 of the typed old password
 * with the stored value and lets ModPwd validate the two new entries. Only when both pass does
 * doModPwd call the server on a worker thread, sending the stored old value and the MD5 of the new
 * password. The reply returns through topHandler to dohandleMsg, which shows the server's message
 * and logs out for certain status codes.
 */
package com.syrorio.hellobaby;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talvevio.common.utils.MD5Util;
import com.syrorio.hellobaby.bean.BasicResponse;
import com.syrorio.hellobaby.mgr.UserManager;
import com.syrorio.hellobaby.util.AppException;
import com.syrorio.hellobaby.util.ModPwd;
import com.syrorio.hellobaby.util.MsgWhat;
import com.syrorio.hellobaby.util.PrefereUtil;

public class ActivityModPwd extends BaseActivity {
	EditText editOld, editpwd1, editpwd2;
	ModPwd modPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mod_pwd);
		title = "修改密码";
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
		editOld = (EditText) findViewById(R.id.et_pwd1);
		editpwd1 = (EditText) findViewById(R.id.et_pwd2);
		editpwd2 = (EditText) findViewById(R.id.et_pwd3);
		// ModPwd holds the two new-password fields, and checkIllegel relies on it for the format
		// and match checks.
		modPwd = new ModPwd(this, editpwd1, editpwd2);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btn_top_right) {
			if (checkIllegel()) {
				doModPwd();
			}

		}
	}

	@Override
	public void dohandleMsg(Message msg) {
		final int msgwhat = msg.what;

		if (msgwhat == MsgWhat.SUCCESS) {
			closeProgress();
			BasicResponse mb = (BasicResponse) msg.obj;
			String tip = mb.getMessage();
			showCenterToast(tip);

			// msg.what is SUCCESS whenever the call returned, so the server status is carried in
			// arg1. Status SUCCESS, 7000 or 8000 leads to logOut; any other code leaves the user
			// on this screen after the toast.
			if (msg.arg1 == MsgWhat.SUCCESS || msg.arg1 == 7000 || msg.arg1 == 8000) {
				logOut();
			}
		}
		super.dohandleMsg(msg);
	}

	private void doModPwd() {

		openProgress("请稍候...");
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = Message.obtain();

				try {
					// The old password sent is the stored value from PrefereUtil, which
					// checkIllegel has already matched against the typed text. The new password is
					// hashed before sending.
					BasicResponse result = UserManager.getInstance().doModPwd("" + PrefereUtil.getUid(), PrefereUtil.getpwd(),
							MD5Util.get32BitMD5String(editpwd1.getText().toString()));
					msg.what = MsgWhat.SUCCESS;
					msg.obj = result;
					msg.arg1 = result.getStatusCode();
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = MsgWhat.LOCAL_FAIL;
					msg.obj = e;
				}
				topHandler.sendMessage(msg);
			}

		}).start();
	}

	public boolean checkIllegel() {
		// 检查密码的合法性
		String oldpwd = PrefereUtil.getpwd();
		// && short-circuits: if the old password does not match, only the 密码错误 check runs and the
		// new-password fields are not examined. The stored value is compared with MD5 output, so
		// it must be kept in that hashed form to match.
		if (modPwd.checkInputSame(MD5Util.get32BitMD5String(editOld.getText().toString()), oldpwd, "密码错误")
				&& modPwd.checkIllegel("请输入新密码", getString(R.string.w_pwd_format_error), "请再次输入新密码", "两次输入的新密码不一致")) {
			return true;
		} else {
			return false;
		}

	}

}
