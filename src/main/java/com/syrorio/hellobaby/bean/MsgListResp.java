/*
 * Extends BasicResponse with a list of MsgBean records in messageList, null until set.
 */
package com.syrorio.hellobaby.bean;

import java.util.List;

public class MsgListResp extends BasicResponse{
	List<MsgBean> messageList;

	public List<MsgBean> getMessageList() {
		return messageList;
	}

	public void setMessageList(List<MsgBean> messageList) {
		this.messageList = messageList;
	}
}
