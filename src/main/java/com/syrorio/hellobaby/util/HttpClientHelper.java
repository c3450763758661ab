/*
 * Blocking HTTP client for the app's server, built on Spring's RestTemplate. doHttpPost sends a
 * form-encoded POST carrying the session cookie and a user agent, reads the body as UTF-8 text and
 * maps it to a BasicResponse subclass through JsonUtils. getNetFile streams a GET into a file
 * through FileExtractor. Each POST response passes through keepCookie, which stores any JSESSIONID
 * it finds in the static cookie used by later requests and copies it into Globe.
 */
package com.syrorio.hellobaby.util;

import android.os.Build;
import android.os.Handler;

import com.syrorio.hellobaby.Globe;
import com.syrorio.hellobaby.bean.BasicResponse;
import com.talvevio.common.utils.FileExtractor;
import com.talvevio.common.utils.JsonUtils;
import com.talvevio.common.utils.MyRequestCallback;

import java.io.IOException;
import java.util.List;

import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.client.ClientHttpRequest;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.util.FileCopyUtils;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RequestCallback;
import org.springframework.web.client.ResponseErrorHandler;
import org.springframework.web.client.ResponseExtractor;
import org.springframework.web.client.RestTemplate;

/**
 * 与服务器的 HTTP 通信：表单 POST 返回 JSON，文件下载；保存登录后的会话 Cookie
 * */
public class HttpClientHelper {
	/**
	 * Session cookie in the form JSESSIONID=value. It is empty until a response sets one, and it
	 * is shared by all calls.
	 */
	private static String cookie = "";

	public static String getCookie() {
		return cookie;
	}

	private static String getUserAgent() {
		String version = Globe.globe == null ? "" : Globe.globe.mVersion;
		// Produces /version/Android/release/model; version is empty when Globe.globe has not been
		// set yet.
		return "/" + version + "/Android/" + Build.VERSION.RELEASE + "/" + Build.MODEL;
	}

	/**
	 * A new template is built for each request, so every call gets its own timeouts.
	 */
	private static RestTemplate createTemplate(int connectTimeout, int readTimeout) {
		SimpleClientHttpRequestFactory factory = new SimpleClientHttpRequestFactory();
		factory.setConnectTimeout(connectTimeout);
		factory.setReadTimeout(readTimeout);
		RestTemplate template = new RestTemplate();
		template.setRequestFactory(factory);
		// 非 200 的应答交给调用方判断
		template.setErrorHandler(new ResponseErrorHandler() {
			// Because no status counts as an error, RestTemplate hands every response to the
			// extractor, which checks the status itself.
			public boolean hasError(ClientHttpResponse response) throws IOException {
				return false;
			}

			public void handleError(ClientHttpResponse response) throws IOException {
			}
		});
		return template;
	}

	public static <T extends BasicResponse> T doHttpPost(String url, MultiValueMap<String, String> form,
			Class<T> type) throws AppException {
		// Defaults: 10 s to connect, 15 s to read, and one attempt.
		return doHttpPost(url, form, type, 10000, 15000, 1);
	}

	public static <T extends BasicResponse> T doHttpPost(String url, final MultiValueMap<String, String> form,
			Class<T> type, int connectTimeout, int readTimeout, int retries) throws AppException {
		RestTemplate template = createTemplate(connectTimeout, readTimeout);
		// Built once, before the retry loop, with the cookie as it is at that moment. A cookie set
		// by a failed attempt is therefore not sent on this call's retries.
		final MyRequestCallback headers = new MyRequestCallback(cookie, getUserAgent());
		RequestCallback callback = new RequestCallback() {
			public void doWithRequest(ClientHttpRequest request) throws IOException {
				// The headers are written first; the form is then written as the URL-encoded body.
				headers.doWithRequest(request);
				new FormHttpMessageConverter().write(form, MediaType.APPLICATION_FORM_URLENCODED, request);
			}
		};
		ResponseExtractor<String> extractor = new ResponseExtractor<String>() {
			public String extractData(ClientHttpResponse response) throws IOException {
				// The cookie is kept before the status check, so a non-200 response can still
				// update the session.
				keepCookie(response.getHeaders().get("Set-Cookie"));
				if (response.getStatusCode().value() != 200) {
					throw new IOException("HTTP " + response.getStatusCode().value());
				}
				return new String(FileCopyUtils.copyToByteArray(response.getBody()), "UTF-8");
			}
		};
		Exception last = null;
		// There is at least one attempt even when retries is 0 or negative. A network error, a
		// non-200 status and a JSON mapping failure all lead to another attempt, and after the
		// last attempt the last exception is wrapped in AppException.network.
		for (int i = 0; i < Math.max(1, retries); i++) {
			try {
				String json = template.execute(url, HttpMethod.POST, callback, extractor);
				LogPrint.d("HttpClientHelper", url + " -> " + json);
				return JsonUtils.json2bean(json, type);
			} catch (Exception e) {
				last = e;
			}
		}
		throw AppException.network(last);
	}

	/** 下载文件到 localPath，进度以 what=0、arg1=百分比 发给 progress；成功返回 1，失败返回 -1 */
	public static int getNetFile(String url, Handler progress, String localPath) throws AppException {
		try {
			Integer result = createTemplate(10000, 30000).execute(url, HttpMethod.GET,
					new MyRequestCallback(cookie, getUserAgent()), new FileExtractor(progress, localPath));
			// A FileExtractor value of 1 means success; null or any other value is returned as -1.
			return result != null && result == 1 ? 1 : -1;
		} catch (Exception e) {
			throw AppException.network(e);
		}
	}

	private static void keepCookie(List<String> setCookies) {
		if (setCookies == null) {
			return;
		}
		for (String setCookie : setCookies) {
			// Only the session cookie is kept, cut at its first semicolon, so JSESSIONID=abc;
			// Path=/ becomes JSESSIONID=abc. If several headers match, the last one wins.
			if (setCookie.startsWith("JSESSIONID=")) {
				cookie = setCookie.split(";")[0];
				if (Globe.globe != null) {
					Globe.globe.cookies = cookie;
				}
			}
		}
	}
}
