/*
 * Plain holder for one software version record, with private fields and matching getters and
 * setters and no logic beyond storing values.
 */
package com.syrorio.hellobaby.bean;

public class SoftVersion {
	private int id;
	private String name;
	private String softUrl;
	/**
	 * softVersion is a String while id, softSize and appType are ints; numeric fields start at 0
	 * and the strings at null.
	 */
	private String softVersion;
	private int softSize;
	private String softDigest;
	private int appType;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSoftUrl() {
		return softUrl;
	}
	public void setSoftUrl(String softUrl) {
		this.softUrl = softUrl;
	}
	public String getSoftVersion() {
		return softVersion;
	}
	public void setSoftVersion(String softVersion) {
		this.softVersion = softVersion;
	}
	public int getSoftSize() {
		return softSize;
	}
	public void setSoftSize(int softSize) {
		this.softSize = softSize;
	}
	public String getSoftDigest() {
		return softDigest;
	}
	public void setSoftDigest(String softDigest) {
		this.softDigest = softDigest;
	}
	public int getAppType() {
		return appType;
	}

	public void setAppType(int appType) {
		this.appType = appType;
	}
}
