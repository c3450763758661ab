/*
 * Extends BasicResponse with one headPath string, null until setHeadPath is called.
 */
package com.syrorio.hellobaby.bean;

public class RespUpdateUserInfo extends BasicResponse{
	String headPath;

	public String getHeadPath() {
		return headPath;
	}

	public void setHeadPath(String headPath) {
		this.headPath = headPath;
	}

}
