package com.baidu.mapapi.search.core;

/**
 * Stand-in for the Baidu map SDK's search result (its map search service can't be had here).
 */
public class SearchResult {
	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND
	}

	public ERRORNO error;
}
