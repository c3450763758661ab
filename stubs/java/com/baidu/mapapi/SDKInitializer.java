package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK (its map search service can't be had here): the stand-ins need no
 * key and no native library, so there is nothing to set up.
 */
public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
