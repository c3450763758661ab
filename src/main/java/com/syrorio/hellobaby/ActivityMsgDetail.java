/*
 * Shows one message's detail page in a web view. The message id arrives as the push_message_id
 * extra. loadPage builds the server URL from it, gives the web view the app's stored cookies, then
 * loads the page.
 */
package com.syrorio.hellobaby;

import com.syrorio.hellobaby.setting.GlobalSettings;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.syrorio.hellobaby.util.LogPrint;
import com.syrorio.hellobaby.widget.MyWebView;

public class ActivityMsgDetail extends BaseActivity {
	private MyWebView wv_main;
	private String msgid, wapUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_detail);
		msgid = getIntent().getStringExtra("push_message_id");
		initView(savedInstanceState);
		loadPage(msgid);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		title = this.getString(R.string.title_msg_detail);
		super.initView(savedInstanceState);
		Button btnBack = (Button) findViewById(R.id.btn_top_left);
		btnBack.setBackgroundResource(R.drawable.icon_fanhui);
		btnBack.setVisibility(View.VISIBLE);
		wv_main = (MyWebView) findViewById(R.id.wv_detail);
	}

	private void loadPage(String msgId) {
		// The id is appended as is, with no encoding. A missing extra is null, which string
		// concatenation turns into the text "null".
		String fullUrl = "http://" + GlobalSettings.SERVER_HOST + ":8456/hellobaby/appMain/getMsgDetail.do?id=" + msgId;
		LogPrint.d(Globe.TAG, "msgdetail url " + fullUrl);
		// Cookies are set before loadUrl so the page request carries them.
		wv_main.setCookie(Globe.globe.cookies);
		wv_main.loadUrl(fullUrl);
	}

	public void doBack(View v) {
		finish();
	}
}
