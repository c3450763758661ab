package com.baidu.location;

import android.content.Context;

/**
 * Stand-in for the Baidu location SDK's client (the device location service can't be had here).
 * Each start() reports one fix on a background thread, taken from the system property
 * baidu.location, "lat|lng|city|district|street|number"; unset (or any other value) gives a
 * failed fix.
 */
public class LocationClient {
	private BDLocationListener listener;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		this.listener = listener;
	}

	public void start() {
		new Thread() {
			@Override
			public void run() {
				String[] f = System.getProperty("baidu.location", "").split("\\|");
				BDLocation location = new BDLocation();
				if (f.length == 6) {
					location.latitude = Double.parseDouble(f[0]);
					location.longitude = Double.parseDouble(f[1]);
					location.city = f[2];
					location.district = f[3];
					location.street = f[4];
					location.streetNumber = f[5];
				}
				listener.onReceiveLocation(location);
			}
		}.start();
	}
}
