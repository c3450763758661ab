package com.syrorio.hellobaby.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * 记录显示和缓存的引用数，二者都为0且显示过后回收位图
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {
	private int cacheRefCount = 0;
	private int displayRefCount = 0;
	private boolean hasBeenDisplayed;

	public RecyclingBitmapDrawable(Bitmap bitmap) {
		super(bitmap);
	}

	/**
	 * Both setters are synchronized, so a count change and the recycle check happen as one step.
	 */
	public synchronized void setIsDisplayed(boolean isDisplayed) {
		if (isDisplayed) {
			displayRefCount++;
			hasBeenDisplayed = true;
		} else {
			displayRefCount--;
		}
		checkState();
	}

	public synchronized void setIsCached(boolean isCached) {
		if (isCached) {
			cacheRefCount++;
		} else {
			cacheRefCount--;
		}
		checkState();
	}

	private void checkState() {
		Bitmap bm = getBitmap();
		// A bitmap that was never shown is not recycled. Counts below zero still count as
		// released, and a bitmap already recycled is not recycled again.
		if (cacheRefCount <= 0 && displayRefCount <= 0 && hasBeenDisplayed
				&& bm != null && !bm.isRecycled()) {
			bm.recycle();
		}
	}
}
