/*
 * Read-only holder for a recommended place; prices are kept as text, not numbers.
 */
package com.syrorio.hellobaby.bean;

/**
 * 推荐的地点（名称、介绍、现价、原价、电话）
 */
public class PlaceInfo {
	private String name;
	private String detail;
	private String price;
	private String oldPrice;
	private String phone;

	public String getName() {
		return name;
	}

	public String getDetail() {
		return detail;
	}

	public String getPrice() {
		return price;
	}

	public String getOldPrice() {
		return oldPrice;
	}

	public String getPhone() {
		return phone;
	}
}
