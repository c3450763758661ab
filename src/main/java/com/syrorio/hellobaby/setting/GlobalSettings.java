/*
 * Build-wide constants: the build's debug flag, and a server host read once at class load from a
 * system property.
 */
package com.syrorio.hellobaby.setting;

import com.syrorio.hellobaby.BuildConfig;

public class GlobalSettings {
	public static final boolean DEBUG = BuildConfig.DEBUG;
	/** 服务器地址，可由系统属性 hellobaby.host 指定 */
	public static final String SERVER_HOST = System.getProperty("hellobaby.host", "203.0.113.10");
}
