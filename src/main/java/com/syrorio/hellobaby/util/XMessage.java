/*
 * Carries one request and its reply: URL, form data as a Spring MultiValueMap, response status, a
 * typed response object T with its Class, an operation code, and a map of extra source values. The
 * map is created lazily by addSrc, so getSrc() returns null until the first addSrc call.
 */
package com.syrorio.hellobaby.util;

import com.syrorio.hellobaby.bean.BasicResponse;

import java.util.HashMap;
import java.util.Map;

import org.springframework.util.MultiValueMap;

public class XMessage<T extends BasicResponse> {
	private Map<String, Object> src;
	private int opType;

	public Map<String, Object> getSrc() {
		return src;
	}

	public void addSrc(String key, Object value) {
		// Created on first use; a repeated key replaces the earlier value.
		if (src == null) {
			src = new HashMap<String, Object>();
		}
		src.put(key, value);
	}

	public Object getSrc(String key) {
		// Returns null, not an exception, when no value was ever added.
		return src != null ? src.get(key) : null;
	}

	public int getOpType() {
		return opType;
	}

	public void setOpType(int opType) {
		this.opType = opType;
	}

	private int responseStatus;
	private String url;
	private MultiValueMap<String, String> reqData;
	private T respData;
	/**
	 * Holds T's Class at run time, since generic types are erased.
	 */
	private Class<T> clazzType;

	public int getResponseStatus() {
		return responseStatus;
	}

	public void setResponseStatus(int responseStatus) {
		this.responseStatus = responseStatus;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public MultiValueMap<String, String> getReqData() {
		return reqData;
	}

	public void setReqData(MultiValueMap<String, String> reqData) {
		this.reqData = reqData;
	}

	public T getRespData() {
		return respData;
	}

	public void setRespData(T respData) {
		this.respData = respData;
	}

	public Class<T> getClazzType() {
		return clazzType;
	}

	public void setClazzType(Class<T> clazzType) {
		this.clazzType = clazzType;
	}

}
