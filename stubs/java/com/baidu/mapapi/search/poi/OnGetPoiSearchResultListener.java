package com.baidu.mapapi.search.poi;

/**
 * Stand-in for the Baidu map SDK's search callback (its map search service can't be had here).
 */
public interface OnGetPoiSearchResultListener {
	void onGetPoiResult(PoiResult result);

	void onGetPoiDetailResult(PoiDetailResult result);
}
