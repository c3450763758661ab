/*
 * Reply about a changed timeline entry, with its server id, type and operation code.
 */
package com.syrorio.hellobaby.bean;

/** 时间轴条目变更：operType 3 表示删除，id 为服务器条目id */
public class TimeLineEditResp extends BasicResponse {
	private static final long serialVersionUID = 1L;

	int id;
	int type;
	int operType;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getOperType() {
		return operType;
	}

	public void setOperType(int operType) {
		this.operType = operType;
	}
}
