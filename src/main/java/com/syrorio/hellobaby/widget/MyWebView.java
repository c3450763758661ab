/*
 * Configures a WebView with zoom, JavaScript and no caching, and pairs it with a spinner dialog.
 * The inner WebViewClient shows the dialog when each page starts and dismisses it when the page
 * finishes, then calls the optional LoadFinish callback. Pressing back while the dialog is up
 * stops loading. setCookie stores a cookie for the app server URL so that later requests carry it.
 */
package com.syrorio.hellobaby.widget;

import com.syrorio.hellobaby.setting.GlobalSettings;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class MyWebView extends WebView {

	private Context context;
	private ProgressDialog dialog;
	private LoadFinish loadfinish;

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Only this constructor sets loadfinish; with the other one it stays null and onPageFinished
	 * skips the callback.
	 */
	public MyWebView(Context context, AttributeSet attrs, LoadFinish loadfinish) {
		super(context, attrs);
		init(context);
		this.loadfinish = loadfinish;
	}

	// 初始化
	private void init(Context context) {
		this.context = context;
		this.getSettings().setSupportZoom(true);
		this.getSettings().setBuiltInZoomControls(true);
		this.getSettings().setJavaScriptEnabled(true);
		this.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		final WebView webView = this;
		// The back key stops the page load as well as closing the dialog; the default handling
		// then still runs.
		dialog = new ProgressDialog(context) {
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					webView.stopLoading();
					dialog.dismiss();
				}
				return super.onKeyDown(keyCode, event);
			}
		};// 对话框
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setIndeterminate(false);
		dialog.setMessage("页面加载中，请稍候...");
		dialog.setCancelable(true);
		// This is the nested WebViewClient below, not the platform class, because the simple name
		// resolves to the inner class.
		this.setWebViewClient(new WebViewClient());
	}

	/**
	 * 设置Cookie
	 * 
	 * @param cookie
	 */
	public void setCookie(String cookie) {
		CookieSyncManager cookieSyncManager = CookieSyncManager
				.createInstance(getContext());
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// The cookie is bound to the URL built from GlobalSettings.SERVER_HOST, so it is sent only
		// to that server.
		cookieManager.setCookie("http://" + GlobalSettings.SERVER_HOST + ":8456/hellobaby", cookie);
		// Flushes the cookie store so the new cookie takes effect.
		cookieSyncManager.sync();
		this.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	}

	/**
	 * 页面加载完成成接口
	 * 
	 */
	public interface LoadFinish {
		public void loadfinish();
	}

	public class WebViewClient extends android.webkit.WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			// The dialog is closed before the callback, so the callback sees the page with no
			// spinner over it.
			dialog.dismiss();
			if (loadfinish != null) {
				loadfinish.loadfinish();
			}
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			dialog.show();
			super.onPageStarted(view, url, favicon);
		}
	}

}
