/*
 * Lets the user change their nickname. Any non-empty text is sent through UserManager.updateInfo
 * on a worker thread, and the result is posted to topHandler. Unlike the email screen, what is
 * SUCCESS whenever the call returns without throwing, and the server's status travels in arg1.
 */
package com.syrorio.hellobaby;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.syrorio.hellobaby.bean.BasicResponse;
import com.syrorio.hellobaby.mgr.UserManager;
import com.syrorio.hellobaby.util.AppException;
import com.syrorio.hellobaby.util.MsgWhat;

import java.util.HashMap;
import java.util.Map;

public class ActivityModNikname extends BaseActivity {

	EditText editNike;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mod_nikename);
		title = "修改昵称";
		initView(savedInstanceState);
	}
	
	@Override
	public void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
	    Button btnBack = (Button)findViewById(R.id.btn_top_left);
	    btnBack.setBackgroundResource(R.drawable.icon_fanhui);
	    btnBack.setVisibility(View.VISIBLE);
	    Button btnSave = (Button)findViewById(R.id.btn_top_right);
	    btnSave.setBackgroundResource(R.drawable.btn_save);
	    btnSave.setVisibility(View.VISIBLE);
	    btnSave.setText("提交");
	    btnSave.setOnClickListener(this);
	    editNike = (EditText) findViewById(R.id.et_nikename);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if(id == R.id.btn_top_right){
			if(checkIllegel()){
				doModNikeName();
			}else{
				showCenterToast("请输入昵称");
			}
		}
	}
	
	@Override
	public void dohandleMsg(Message msg) {
	    int msgwhat = msg.what;
        if (msgwhat == MsgWhat.SUCCESS) {
        	closeProgress();
        	// Only a SUCCESS status in arg1 closes the screen. Any other status keeps the screen
        	// open and shows the server's message.
        	if(msg.arg1 == MsgWhat.SUCCESS){
        		finish();
        	}else{
        		String tip = ((BasicResponse) msg.obj).getMessage();
				showCenterToast(tip);
        	}
        }
		// All messages also reach the base handler, which is the only place LOCAL_FAIL is handled.
		super.dohandleMsg(msg);
	}
	
	private void doModNikeName() {
		
		openProgress("请稍候...");
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				BasicResponse result = null;
				Message msg = Message.obtain();
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("nickName", editNike.getText().toString());
				try {
					result = UserManager.getInstance().updateInfo(params);
					msg.what = MsgWhat.SUCCESS;
					msg.obj = result;
					msg.arg1 = result.getStatusCode();
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = MsgWhat.LOCAL_FAIL;
					// The caught exception is not passed on; the message carries a new
					// AppException built by AppException.http(1).
					msg.obj = AppException.http(1);
				}
				
				topHandler.sendMessage(msg);
			}
		}).start();
		
		
		
	}
	
	public boolean checkIllegel(){
		// Whitespace-only text counts as non-empty and passes this check.
		return !TextUtils.isEmpty(editNike.getText().toString());

	}

}
