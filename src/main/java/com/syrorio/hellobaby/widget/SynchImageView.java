/*
 * Image view that keeps the bitmap it shows in bitBg and recycles it when it is replaced, when
 * recycleBitmap is called, or when the view leaves its window.
 */
package com.syrorio.hellobaby.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SynchImageView extends ImageView {
	public Bitmap bitBg;
	public SynchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public SynchImageView(Context context) {
		super(context);
	}
	public synchronized void setsynchImageBitmap(Bitmap bm) {
		// The isRecycled check keeps a bitmap already released by recycleBitmap from being
		// recycled a second time.
		if (this.bitBg != null && !this.bitBg.isRecycled()) {
			bitBg.recycle();
		}
		this.bitBg = bm;
		setImageBitmap(bm);
	}
	// 使图片view回收前首先调用recycleBitmap释放资源
	public synchronized void recycleBitmap() {
		if (bitBg != null && !bitBg.isRecycled()) {
			bitBg.recycle(); // 回收图片所占的内存
		}
		this.setImageBitmap(null);
	}

	@Override
	protected void onDetachedFromWindow() {
		recycleBitmap();
		super.onDetachedFromWindow();
	}
}
