package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu map SDK's place detail result (its map search service can't be had here);
 * the stand-in search makes none.
 */
public class PoiDetailResult extends SearchResult {
}
