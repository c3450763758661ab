package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's callback (the device location service can't be had here).
 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
