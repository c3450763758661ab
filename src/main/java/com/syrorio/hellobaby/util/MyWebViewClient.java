/*
 * Drives a progress bar and a fallback image from WebView page events. Following a link shows the
 * bar and hides the image, a load error clears the view, hides the bar and shows the image, and a
 * finished page hides the bar. Log lines are written only when GlobalSettings.DEBUG is set.
 */
package com.syrorio.hellobaby.util;

import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.syrorio.hellobaby.setting.GlobalSettings;

public class MyWebViewClient extends WebViewClient {
	private static final String TAG = "DevelopmentInfMainActivity";
	private static final boolean DEBUG = GlobalSettings.DEBUG;
	private ProgressBar pbSync;
	private ImageView image;

	public MyWebViewClient(ProgressBar pb, ImageView img) {
		pbSync = pb;
		image = img;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returns the superclass result, so the WebView still handles the URL itself; only the
		// widgets change.
		pbSync.setVisibility(View.VISIBLE);
		image.setVisibility(View.GONE);

		return super.shouldOverrideUrlLoading(view, url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		view.clearView();

		pbSync.setVisibility(View.GONE);
		image.setVisibility(View.VISIBLE);
		super.onReceivedError(view, errorCode, description, failingUrl);
		if (DEBUG) {
			Log.i(TAG, "onReceivedError");
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// Only hides the bar and leaves the image as it is, so an image shown by onReceivedError
		// stays visible after the page finishes.
		pbSync.setVisibility(View.GONE);
		super.onPageFinished(view, url);
		if (DEBUG) {
			Log.i(TAG, "onPageFinished");
		}
	}

}
