/*
 * Fetches one batch of pregnancy knowledge entries from the server in a single POST.
 */
package com.syrorio.hellobaby.mgr;

import com.syrorio.hellobaby.setting.GlobalSettings;

import com.syrorio.hellobaby.bean.PregKnowledgeResponse;
import com.syrorio.hellobaby.util.AppException;
import com.syrorio.hellobaby.util.HttpClientHelper;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * 查询孕期知识
 */
public class PregKnowledgeManager {
	private static final String QUERY_PREGKNOWLEDGE_URL = "/appGuest/getPreknowledge.do";

	/**
	 * modTime is sent only when it is non-empty, direct and length are sent as given, and the
	 * method returns null when the request throws AppException.
	 */
	public PregKnowledgeResponse queryForPregKnowledge(int contentType,
			String modTime, int direct, int length) {
		MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
		String url = "http://" + GlobalSettings.SERVER_HOST + ":8456/hellobaby"
				+ QUERY_PREGKNOWLEDGE_URL;
		params.add("contentType", "" + contentType);
		if (modTime != null && modTime.length() != 0) {
			params.add("modTimeString", "" + modTime);
		}

		params.add("direct", "" + direct);
		params.add("length", "" + length);

		PregKnowledgeResponse response = null;
		try {
			response = HttpClientHelper.doHttpPost(url, params,
					PregKnowledgeResponse.class);
		} catch (AppException e) {
			e.printStackTrace();
		}

		return response;
	}
}
