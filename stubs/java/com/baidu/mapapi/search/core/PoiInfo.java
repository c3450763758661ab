package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's place (its map search service can't be had here).
 */
public class PoiInfo {
	public String name;
	public String address;
	public String phoneNum;
	public LatLng location;
}
