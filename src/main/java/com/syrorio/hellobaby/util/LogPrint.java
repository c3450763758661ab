/*
 * Thin wrappers over android.util.Log that pass String.valueOf(msg), so a null message is logged
 * as the text null.
 */
package com.syrorio.hellobaby.util;

import android.util.Log;

/**
 * 日志输出，msg 可为 null
 * */
public class LogPrint {
	public static void v(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
