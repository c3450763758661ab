/*
 * Shows a web page in a WebView for the url passed in the starting Intent, with the screen
 * orientation and title also read from Intent extras. onCreate reads the extras, initView wires
 * the views and the WebView client, and openUrl then loads the page. Before each load, openUrl
 * copies the HTTP client's cookie into the WebView cookie store so the page request carries the
 * same session. Tapping the network-error image calls openUrl again as a retry.
 */
package com.syrorio.hellobaby;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.syrorio.hellobaby.setting.GlobalSettings;
import com.syrorio.hellobaby.util.HttpClientHelper;
import com.syrorio.hellobaby.util.MyWebViewClient;

/***
 * 详情
 */
public class ActivityDetailWeb extends BaseActivity implements View.OnClickListener {
	private WebView contentView;
	private ProgressBar progressBar;
	private ImageView networkDisconnectView;
	private Button btnBack;
	private String url;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		// Orientation falls back to portrait when the extra is absent, and it is applied before
		// the layout is set.
		int orientation = i.getIntExtra("orientation",
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setRequestedOrientation(orientation);
		setContentView(R.layout.activity_web_detail);
		url = i.getStringExtra("url");
		title = i.getStringExtra("title");
		initView(savedInstanceState);
		openUrl();
	}

	public void initView(Bundle savedInstanceState) {
		
		btnBack = (Button) findViewById(R.id.btn_top_left);
		btnBack.setBackgroundResource(R.drawable.icon_fanhui);
		btnBack.setVisibility(View.VISIBLE);

		contentView = (WebView) findViewById(R.id.webdetail_content_view);
		progressBar = (ProgressBar) findViewById(R.id.webdetail_content_update);
		networkDisconnectView = (ImageView) findViewById(R.id.webdetail_network_error_view);
		networkDisconnectView.setOnClickListener(this);
		
		// The client is given the progress bar and the error image, which openUrl resets before
		// every load.
		contentView.setWebViewClient(new MyWebViewClient(progressBar,
				networkDisconnectView));
		contentView.getSettings().setSupportZoom(false);
		contentView.getSettings().setBuiltInZoomControls(false);

		contentView.getSettings().setJavaScriptEnabled(true);//html可用了js的效果

		super.initView(savedInstanceState);
	}

	public void openUrl() {
		if (GlobalSettings.DEBUG) {
			Log.i("", url);
		}
		final CookieSyncManager cookieSyncManager = CookieSyncManager
				.createInstance(contentView.getContext());
		final CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		String cookie = HttpClientHelper.getCookie();
		// The cookie is registered for the server host on port 8456 under the hellobaby path, so
		// it is sent only with requests under that base.
		String cookieUrl = "http://" + GlobalSettings.SERVER_HOST + ":8456/hellobaby";
		cookieManager.setCookie(cookieUrl, cookie);
		cookieSyncManager.sync();

		// Resets the screen for a fresh attempt by hiding any error image left from a failed load
		// and showing the progress bar.
		networkDisconnectView.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		contentView.loadUrl(url);
	}

	 
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.webdetail_network_error_view:
			openUrl();
			break;
		case R.id.btn_top_left:
			finish();
			break;
		}
	}
}
