/*
 * Single shared Observable that hands a NetworkInfo to every registered Observer through
 * networkChanged.
 */
package com.syrorio.hellobaby.util;

import android.net.NetworkInfo;

import java.util.Observable;

public class NetworkChangedNotifier extends Observable {
	private static NetworkChangedNotifier instance = new NetworkChangedNotifier();

	public static NetworkChangedNotifier getInstance() {
		return instance;
	}

	public void networkChanged(NetworkInfo networkInfo) {
		// Observable sends nothing unless setChanged comes first.
		setChanged();
		notifyObservers(networkInfo);
	}
}
