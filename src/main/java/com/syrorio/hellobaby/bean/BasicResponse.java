/*
 * Base of every server reply: a status code and a message, with public fields that ContentManager
 * reads directly.
 */
package com.syrorio.hellobaby.bean;

import java.io.Serializable;

/**
 * 服务器返回的基本结构：statusCode 1000 为成功，message 为提示信息
 * */
public class BasicResponse implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * ContentManager treats a reply as successful only when this equals MsgWhat.SUCCESS.
	 */
	public int statusCode;
	public String message;

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
