/*
 * Login screen that prefills the saved user name and password, checks the input, and logs in
 * through the inherited login method with an MD5-hashed password. On success it finishes every
 * activity tracked by AppManager and opens the tabbed main screen. The register and find-password
 * links open their own screens.
 */
package com.syrorio.hellobaby;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.talvevio.common.utils.AppManager;
import com.talvevio.common.utils.MD5Util;
import com.syrorio.hellobaby.util.PrefereUtil;
import com.syrorio.hellobaby.util.RegUit;

public class ActivityLoginNew extends BaseActivityLogin implements View.OnClickListener{
	EditText etUsername, etPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_new_style);

		etUsername = (EditText) findViewById(R.id.et_userphone);
		etPwd = (EditText) findViewById(R.id.et_pwd);

		initView(savedInstanceState);
		findViewById(R.id.txt_find_pwd).setOnClickListener(this);
		findViewById(R.id.btn_reg).setOnClickListener(this);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		title = getString(R.string.title_login);
		super.initView(savedInstanceState);

	}

	@Override
	protected void onResume() {
		super.onResume();
		String[] ups = PrefereUtil.getUserPwd();
		etUsername.setText(ups[0]);
		etPwd.setText(ups[1]);
		// When a saved user name is already filled in, focus goes straight to the password field.
		if (!TextUtils.isEmpty(ups[0])) {
			etPwd.requestFocus();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		if (viewId == R.id.bt_login) { // 登录
			if (checklegal()) {
				Globe.globe.hideKeyboard(getWindow());
				// A 32-character entry is taken as an already hashed password and sent as is;
				// anything else is hashed, e.g. a typed 8-character password becomes its
				// 32-character MD5 string.
				if (etPwd.getText().toString().length() == 32) {
					login(etUsername.getText().toString(), etPwd.getText().toString(), true);
				} else {
					login(etUsername.getText().toString(),
							MD5Util.get32BitMD5String(etPwd.getText().toString()), true);
				}
			}
		} else if (viewId == R.id.btn_reg) { // 注册
			Intent regintent = new Intent();
			regintent.setClass(this, ActivityRegNew.class);
			startActivity(regintent);
		} else if (viewId == R.id.txt_find_pwd) { // 找回密码
			Intent intent = new Intent();
			intent.setClass(this, ActivityFindPwd.class);
			startActivity(intent);
		}
	}

	private boolean checklegal() {
		boolean legal = true;
		if (cheEditEmpty(etUsername, getString(R.string.w_username_empty)) || cheEditEmpty(etPwd, getString(R.string.w_pwd_empty))) {
			legal = false;
		}
		// The RegUit.pwd format rule applies only to entries shorter than 32 characters, and only
		// after both fields pass the empty checks, so a 32-character value skips it.
		if (etPwd.getText().toString().length() < 32) {
			if (legal) {
				if (checkInputVaild(etPwd, RegUit.pwd, getString(R.string.w_pwd_format_error))) {
					legal = true;
				} else {
					legal = false;
				}
			}
		}
		return legal;
	}

	@Override
	public void loginReturn(final boolean success) {
		// A failed login does nothing here, which leaves the screen open for another try.
		if (success) {
			AppManager.getAppManager().finishAllActivity();
			Intent mainIntent = new Intent();
			mainIntent.setClass(ActivityLoginNew.this, ActivityMainWithTab.class);
			startActivity(mainIntent);

			finish();
		}
	}
}
