/*
 * Image view that logs exceptions thrown while drawing instead of letting them propagate, and owns
 * the bitmap it shows in ref, recycling it when it is replaced, on recycleBitmap and on detach
 * from the window.
 */
package com.syrorio.hellobaby.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

public class TolerImageView extends ImageView{

	public Bitmap ref;
	
	public TolerImageView(Context context) {
		super(context);
	
	}
	
	public TolerImageView(Context context,AttributeSet attrs) {
		super(context,attrs);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		try {
			super.onDraw(canvas);
		} catch (Exception e) {
			// getMessage can be null, which Log.i rejects; toString never is.
			Log.i("TolerImageView", e.toString());
		}
	}
	
	public synchronized void setsynchImageBitmap(Bitmap bm) {
		// The new bitmap is handed to the view before the previous one is recycled.
		this.setImageBitmap(bm);
		if (this.ref != null && !this.ref.isRecycled()) {
			ref.recycle();
		}
		
		this.ref = bm;
		
	}
	
	// 使图片view回收前首先调用recycleBitmap释放资源
	public synchronized void recycleBitmap() {
		if (ref != null && !ref.isRecycled()) {
			
			ref.recycle(); // 回收图片所占的内存
			// Clearing ref makes a later call skip recycling and drops the reference to the
			// released bitmap.
			ref = null;
			
		}
		
		this.setImageBitmap(null);
	}

	@Override
	protected void onDetachedFromWindow() {
		recycleBitmap();
		super.onDetachedFromWindow();
	}
}
