/*
 * Uploads files and form fields to the server as multipart POST requests and parses the JSON reply
 * into a bean. The upload helpers build the URL and the field map, compressing photos into the app
 * cache first, then call post, which turns each map entry into a file or text part, sends it with
 * the stored cookies and a built user agent, and returns the parsed reply. The helpers catch every
 * exception and return null, as post does for any status other than 200 or a missing body.
 */
package com.syrorio.hellobaby.util;

import com.syrorio.hellobaby.setting.GlobalSettings;

import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.talvevio.common.utils.JsonUtils;
import com.syrorio.hellobaby.Globe;
import com.syrorio.hellobaby.bean.FileUploadResponse;
import com.syrorio.hellobaby.bean.ManyFileUploadResponse;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class HttpFormPoster {

	private static final String UPLOAD_URL = "/ajaxUpload/oneUpload.do";

	private static String appUserAgent;

	/**
	 * Built once and cached for the process as /version/Android/release/model, appended in that
	 * order.
	 */
	private static String getUserAgent(Globe appContext) {
		if (appUserAgent == null || appUserAgent == "") {
			StringBuilder ua = new StringBuilder();
			ua.append('/' + appContext.mVersion);// app版本信息
			ua.append("/Android");
			String android_version_name = "/" + android.os.Build.VERSION.RELEASE;
			String phone_model = "/" + android.os.Build.MODEL;
			ua.append(android_version_name);// 手机系统版本
			ua.append(phone_model);// 手机型号
			appUserAgent = ua.toString();
			LogPrint.v(Globe.TAG, "appUserAgent=" + appUserAgent);
		}
		return appUserAgent;
	}

	public static FileUploadResponse upload(File photo) {
		// The copy's name is the current time in milliseconds followed by the original name, so
		// repeated uploads of one photo get separate cache files.
		String destPath = StoreUtil.getAppCacheDir() + File.separator
				+ System.currentTimeMillis() + photo.getName();
		BitmapUtil.compressImage(photo.getAbsolutePath(), destPath);
		String url = "http://" + GlobalSettings.SERVER_HOST + ":8456/hellobaby" + UPLOAD_URL;
		Map<String, Object> params = new HashMap<String, Object>();
		// The server receives the compressed copy, not the original, under the field name
		// houseMaps.
		params.put("houseMaps", new File(destPath));
		FileUploadResponse response = null;
		try {
			response = post(url, params, FileUploadResponse.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
	public static ManyFileUploadResponse upload(String url, List<String> photos) {
		Map<String, Object> params = new HashMap<String, Object>();
		// Each photo becomes its own field, houseMaps0, houseMaps1 and so on in list order; an
		// empty list still posts, with no parts.
		for (int i = 0; i < photos.size(); i++) {
			File photoFile = new File(photos.get(i));
			String destPath = StoreUtil.getAppCacheDir() + File.separator
					+ System.currentTimeMillis() + photoFile.getName();
			BitmapUtil.compressImage(photos.get(i), destPath);
			params.put("houseMaps" + i, new File(destPath));
		}
		ManyFileUploadResponse response = null;
		try {
			response = post(url, params, ManyFileUploadResponse.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	
	/**
	 * Unlike upload, sends the photo uncompressed and adds the user id as a text field.
	 */
	public static FileUploadResponse upHeader(File photo,String userid) {
		String url = "http://" + GlobalSettings.SERVER_HOST + ":8456/hellobaby" + UPLOAD_URL;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", userid);
		params.put("houseMaps", photo);
		FileUploadResponse response = null;
		try {
			response = post(url, params, FileUploadResponse.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
	
	/**
	 * The listener is handed to CustomMultiPartEntity; the request is otherwise built the same way
	 * as in the post below.
	 */
	@SuppressWarnings("deprecation")
	static public <T> T post(String url, Map<String, Object> params, Class<T> t, CustomMultiPartEntity.ProgressListener listener) 
			throws ClientProtocolException,	IOException, JsonSyntaxException, JSONException {
		
		HttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

		// The parts follow the map's iteration order, which a HashMap does not fix.
		Iterator<Entry<String, Object>> iter = params.entrySet().iterator();
		CustomMultiPartEntity mpEntity = new CustomMultiPartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, 
				null, Charset.forName("UTF-8"), listener);
		while (iter.hasNext()) {
			Entry<String, Object> entry = iter.next();
			String key = entry.getKey();
			Object value = entry.getValue();
			if (value instanceof File) {
				ContentBody cbFile = new FileBody((File) value);
				mpEntity.addPart(key, cbFile);
				continue;
			}
			if (value instanceof String) {
				mpEntity.addPart(key, new StringBody((String) value, Charset.forName("UTF-8")));
				continue;
			}
			// Any other value, including null, is sent as its String.valueOf text, so null becomes
			// "null".
			mpEntity.addPart(key, new StringBody(String.valueOf(value), Charset.forName("UTF-8")));
		}
		HttpPost httppost = new HttpPost(url);
		// The Cookie header comes from Globe.globe.cookies, shared by every call.
		httppost.setHeader("Cookie", Globe.globe.cookies);
		httppost.setHeader("User-Agent", getUserAgent(Globe.globe));
		httppost.setEntity(mpEntity);
		try {
			HttpResponse response = httpclient.execute(httppost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity resEntity = response.getEntity();
				if (resEntity != null) {
					String json = EntityUtils.toString(resEntity, "utf-8");
					LogPrint.d(Globe.TAG, json.toString());
					// The body is already read into json, so the entity is consumed before
					// parsing.
					resEntity.consumeContent();
					return new Gson().fromJson(json, t);
				}
			}
			// A non-200 status or a missing entity both yield null rather than an exception.
			return null;
		} finally {
			// Runs even when execute or parsing throws, so each call's own client is always shut
			// down.
			httpclient.getConnectionManager().shutdown();
		}
	}
	
	@SuppressWarnings("deprecation")
	static public <T> T post(String url, Map<String, Object> params, Class<T> t)
			throws ClientProtocolException,
			IOException, JsonSyntaxException, JSONException {

		HttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter(
				CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

		// Same part building as the listener variant, with a plain MultipartEntity and no progress
		// reporting.
		Iterator<Entry<String, Object>> iter = params.entrySet().iterator();
		MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, 
				Charset.forName("UTF-8"));
		while (iter.hasNext()) {
			Entry<String, Object> entry = iter.next();
			String key = entry.getKey();
			Object value = entry.getValue();
			if (value instanceof File) {
				ContentBody cbFile = new FileBody((File) value);
				mpEntity.addPart(key, cbFile);
				continue;
			}
			if (value instanceof String) {
				mpEntity.addPart(key, new StringBody((String) value, Charset.forName("UTF-8")));
				continue;
			}
			mpEntity.addPart(key, new StringBody(String.valueOf(value), Charset.forName("UTF-8")));
		}
		HttpPost httppost = new HttpPost(url);
		httppost.setHeader("Cookie", Globe.globe.cookies);
		httppost.setHeader("User-Agent", getUserAgent(Globe.globe));
		httppost.setEntity(mpEntity);
		try {
			HttpResponse response = httpclient.execute(httppost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity resEntity = response.getEntity();
				if (resEntity != null) {
					String json = EntityUtils.toString(resEntity, "utf-8");
					LogPrint.d(Globe.TAG, json.toString());
					resEntity.consumeContent();
					// Parsed with JsonUtils, unlike the post above that takes a progress listener.
					return JsonUtils.json2bean(json,t);
				}
			}
			return null;
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}

}
