package com.syrorio.hellobaby.util;

import com.syrorio.hellobaby.Globe;

/**
 * dp 与 px 换算
 */
public class DensityUtil {
	/**
	 * Static and shared. The constructor overwrites it for every caller of dip2px.
	 */
	private static float density = Globe.density;

	/** @param densityDpi 屏幕 dpi，160 为 1 倍 */
	public DensityUtil(int densityDpi) {
		density = densityDpi / 160f;
	}

	public static int dip2px(float dp) {
		// Rounds to nearest: 3dp at density 1.5 gives 4.5 + 0.5, so 5px.
		return (int) (dp * density + 0.5f);
	}

	/** 按 Globe.density 换算 */
	public static int dip2pxFix(int dp) {
		return (int) (dp * Globe.density + 0.5f);
	}
}
