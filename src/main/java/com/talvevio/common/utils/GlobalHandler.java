/*
 * A single process-wide Handler that passes each message it receives to every registered IGHandler
 * callback, in list order. Adding a callback whose class matches one already present swaps out the
 * old entry instead of growing the list. The Vector keeps individual list operations synchronized.
 */
package com.talvevio.common.utils;

import android.os.Handler;
import android.os.Message;

import java.util.Vector;

public class GlobalHandler extends Handler {
	private static GlobalHandler mGlobal = new GlobalHandler();
	private Vector<IGHandler> callbacks = null;

	private GlobalHandler() {
		callbacks = new Vector<IGHandler>();
	}

	public void clear() {
		callbacks.clear();
	}

	public static GlobalHandler getInstance() {
		return mGlobal;
	}

	public void addIGHandler(IGHandler handler) {
		// Adding the exact same instance again changes nothing.
		if (!callbacks.contains(handler)) {
			boolean replaced = false;
			// replace any registered handler of the same class
			for (int i = 0; i < callbacks.size(); i++) {
				String callClassName = callbacks.get(i).getClass().getName();
				String handlerClassName = handler.getClass().getName();
				if (callClassName.equals(handlerClassName)) {
					callbacks.remove(i);
					callbacks.add(handler);
					replaced = true;
				}
			}
			if (!replaced) {
				callbacks.add(handler);
			}
		}
	}

	public void removeIGHandler(IGHandler handler) {
		callbacks.remove(handler);
	}

	@Override
	public void handleMessage(Message msg) {
		// Walks the live list by index, calling each callback with the same message.
		for (int i = 0; i < callbacks.size(); i++) {
			callbacks.get(i).handlerCallBack(msg);
		}
	}

}
