/*
 * Extends BasicResponse with a SoftVersion record held in versionInfo, null until setVersionInfo
 * is called.
 */
package com.syrorio.hellobaby.bean;

public class CheckVersionResponse  extends BasicResponse {

	private SoftVersion versionInfo;

	public SoftVersion getVersionInfo() {
		return versionInfo;
	}

	public void setVersionInfo(SoftVersion versionInfo) {
		this.versionInfo = versionInfo;
	}

}
