/*
 * Password-recovery screen where the user enters a nickname and the submit button sends it through
 * UserManager.findPwd inside a progress job. The job stores the response in a field during run and
 * reads that field in runAfterOnUI. There, a null response becomes a network error message and
 * known status codes become their own messages. Only success closes the screen.
 */
package com.syrorio.hellobaby;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talvevio.common.utils.StringUtils;
import com.syrorio.hellobaby.bean.BasicResponse;
import com.syrorio.hellobaby.mgr.UserManager;
import com.syrorio.hellobaby.util.MsgWhat;
import com.syrorio.hellobaby.util.ProgressJob;
import com.syrorio.hellobaby.util.ProgressJobUtil;
import com.syrorio.hellobaby.util.UIHelper;

/**
 * 找回密码
 * */
public class ActivityFindPwd extends BaseActivity {
	private EditText nickNameEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pwd);
        initView(savedInstanceState);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
    	title = "找回密码";
        super.initView(savedInstanceState);

        Button btnBack = (Button) findViewById(R.id.btn_top_left);
        btnBack.setBackgroundResource(R.drawable.icon_fanhui);
        btnBack.setVisibility(View.VISIBLE);
        
        findViewById(R.id.bt_find_pwd_submit).setOnClickListener(this);
        nickNameEditText = (EditText) findViewById(R.id.et_find_pwd_with_nikname);
    }
    
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.bt_find_pwd_submit) {
			final String nickName = nickNameEditText.getEditableText()
					.toString();
			// An empty nickname stops here with a prompt, and no request is made.
			if (StringUtils.isEmpty(nickName)) {
				UIHelper.toast(ActivityFindPwd.this, "请输入昵称");
				return;
			}
			ProgressJobUtil.doProgressTask(this, new ProgressJob() {
				private BasicResponse response;

				@Override
				public void run() {
					response = UserManager.findPwd(nickName);
				}

				@Override
				public void runAfterOnUI() {
					// A null response is treated as a network failure.
					if (response == null) {
						UIHelper.toast(ActivityFindPwd.this, "网络异常，请稍候再试。");
					} else {
						if (response.getStatusCode() == MsgWhat.SUCCESS) {
							UIHelper.toast(ActivityFindPwd.this, "新密码已发送至绑定邮件。");
							finish();
						} else if (response.getStatusCode() == 9001) {
							UIHelper.toast(ActivityFindPwd.this,
									"用户未绑定邮箱或所绑定邮箱地址不存在。");
						} else if (response.getStatusCode() == 6000) {
							UIHelper.toast(ActivityFindPwd.this, "您填写的昵称不存在。");
						}
					}
				}
			}, "处理中，请稍候...");
		}
	}
     
}
