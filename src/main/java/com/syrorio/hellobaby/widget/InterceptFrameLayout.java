/*
 * FrameLayout whose touch interception can be handed to an outside listener.
 */
package com.syrorio.hellobaby.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 可由外部拦截触摸事件的 FrameLayout：设置了监听时，子视图收不到触摸
 * */
public class InterceptFrameLayout extends FrameLayout {
	private View.OnTouchListener interceptTouchListener;

	public InterceptFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnInterceptTouchListener(View.OnTouchListener listener) {
		interceptTouchListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With a listener set, its return value decides: true routes the rest of the gesture to
		// this layout instead of the children; without one, the default FrameLayout rule applies.
		if (interceptTouchListener != null) {
			return interceptTouchListener.onTouch(this, ev);
		}
		return super.onInterceptTouchEvent(ev);
	}
}
