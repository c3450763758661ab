/*
 * Thread that reports one usage event with the device details held in Globe. Call setType before
 * start, or type stays 0.
 */
package com.syrorio.hellobaby.util;

import com.syrorio.hellobaby.Globe;
import com.syrorio.hellobaby.mgr.SystemManager;

/**
 * 使用统计：type 1 首次启动，2 登录后
 * */
public class CountTask extends Thread {
	private int type;

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public void run() {
		Globe globe = Globe.globe;
		SystemManager.count(globe.imei, globe.machineType, globe.mVersion, type, globe.channelId);
		if (type == 1) {
			// Set as soon as count returns, without looking at its outcome.
			PrefereUtil.setProperty("app_startup", "true");
		}
	}
}
