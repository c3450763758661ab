/*
 * Adds the given cookie and user agent to each outgoing Spring request before it is sent. While
 * DEBUG is true, it also logs the request URL and headers under the ApiClient tag.
 */
package com.talvevio.common.utils;

import android.util.Log;

import java.io.IOException;

import org.springframework.http.HttpHeaders;
import org.springframework.http.client.ClientHttpRequest;
import org.springframework.web.client.RequestCallback;

public class MyRequestCallback implements RequestCallback {
	private static final String TAG = "ApiClient";
	private static final boolean DEBUG = true;

	private String cookie;

	private String userAgent;

	public MyRequestCallback(final String cookie, final String userAgent) {
		this.cookie = cookie;
		this.userAgent = userAgent;
	}

	@Override
	public void doWithRequest(final ClientHttpRequest request)
			throws IOException {
		// set replaces any Cookie value already on the request rather than appending to it.
		request.getHeaders().set("Cookie", this.cookie);
		request.getHeaders().setUserAgent(this.userAgent);
		if (DEBUG) {
			Log.i(TAG, "RequestURL:" + request.getURI());
			// keep the session cookie out of the log
			HttpHeaders loggedHeaders = new HttpHeaders();
			loggedHeaders.putAll(request.getHeaders());
			loggedHeaders.remove("Cookie");
			Log.i(TAG, "RequestHeaders:" + loggedHeaders);

		}
	}
}
