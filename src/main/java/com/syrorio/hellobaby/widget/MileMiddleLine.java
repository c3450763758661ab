/*
 * Draws a vertical column of copies of one dot bitmap beneath the text, each copy smaller than the
 * one before. onMeasure derives how many dots fit in the measured height, and onDraw draws them
 * spaced CIRITEMW apart.
 */
package com.syrorio.hellobaby.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.TextView;

import com.syrorio.hellobaby.R;

public class MileMiddleLine extends TextView {

	private float mheight;
	
	private Bitmap cirBit;
	
	private float cirNum=0;
	/**
	 * After the constructor adds the bitmap height, this is the full vertical step from one dot to
	 * the next.
	 */
	private float CIRITEMW=12;  // 圆点间距,构造时加上圆点高度
	
	Matrix  m=new Matrix();  // 缩放矩阵
	
	
	private int cirw;
	
	public MileMiddleLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		cirBit=BitmapFactory.decodeResource(context.getResources(), R.drawable.mstone_line_cir);
	
		// Without this, the view would not call onDraw and no dots would appear.
		setWillNotDraw(false);
		
		
		
		CIRITEMW+=cirBit.getHeight();
		
		cirw=cirBit.getHeight();
		System.out.println("cirw=="+cirw);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		
		
		if(changed){
			System.out.println("mheight=="+mheight);
			System.out.println("cirNum=="+cirNum);
		}
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		for(int i=0;i<cirNum;i++){
			
			m.reset();
			// The scale falls by an eighth per dot: 1, 0.875, 0.75, and so on.
			float scal=(8-i)/8f;
			m.postScale(scal, scal);  // 目标图片缩放
			// Centres each scaled dot horizontally against cirw; for example, with cirw 20 and
			// scale 0.5 the offset is 5.
			m.postTranslate((cirw-cirw*scal)/2f, CIRITEMW*i);
			canvas.drawBitmap(cirBit,m,null);
		}
		
	}

	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		mheight=getMeasuredHeight();
		
		// Rounding after adding 0.5 gives at least one extra dot. For example, a height of 200
		// with a step of 32 gives 6.25 + 0.5 = 6.75, which rounds to 7.
		cirNum=Math.round(mheight/CIRITEMW+0.5f);
		
	}

}
