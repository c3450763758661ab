/*
 * Runnable whose run does the work and whose runAfterOnUI follows it on the UI thread.
 */
package com.syrorio.hellobaby.util;

public interface ProgressJob extends Runnable {
	public abstract void runAfterOnUI();
}
