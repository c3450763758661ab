/*
 * Fetches a user's message-center list from the server as a blocking form POST, through a single
 * eagerly created instance.
 */
package com.syrorio.hellobaby.mgr;

import com.syrorio.hellobaby.setting.GlobalSettings;

import com.syrorio.hellobaby.bean.MsgListResp;
import com.syrorio.hellobaby.util.AppException;
import com.syrorio.hellobaby.util.HttpClientHelper;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * 消息中心相关操作
 */
public class MsgManager {
	private final static String URL_MSG_LIST = "/appMain/getMsgList.do";

	private final static MsgManager msgMgr = new MsgManager();

	public static MsgManager getInstance() {
		return msgMgr;
	}

	private MsgManager() {
	}

	/**
	 * 获取用户在 modTime 之后发布的消息，modTime 为 "0" 时获取全部
	 */
	public MsgListResp getMsgList(int userId, String modTime) throws AppException {
		MultiValueMap<String, String> map = new LinkedMultiValueMap<String, String>();
		map.add("userId", userId + "");
		map.add("modTimeString", modTime);
		// This is a blocking network call, so run it off the main thread. The form fields are
		// userId as decimal text and modTimeString, and the URL is rebuilt from SERVER_HOST on
		// each call.
		return HttpClientHelper.doHttpPost("http://" + GlobalSettings.SERVER_HOST + ":8456/hellobaby" + URL_MSG_LIST, map, MsgListResp.class);
	}
}
