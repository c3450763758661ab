/*
 * Lays its children side by side, each as wide as the layout, and shows one at a time by scrolling
 * to a multiple of that width. snapToScreen animates the move through the Scroller, which
 * computeScroll steps frame by frame.
 */
package com.syrorio.hellobaby.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 左右滑动的屏幕：子 View 并排，每个与本布局同宽，显示当前屏。屏 0 为侧边菜单，屏 1 为内容。
 */
public class MyScrollLayout extends ViewGroup {
	private Scroller mScroller;
	private int mCurScreen;

	public MyScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	public int getCurScreen() {
		return mCurScreen;
	}

	public void setCurScreen(int whichScreen) {
		mCurScreen = whichScreen;
		// Jumps at once, with no animation or clamping; before the first layout the width is 0,
		// and onLayout later scrolls to the stored screen.
		scrollTo(whichScreen * getWidth(), 0);
	}

	/** 滑动到第 whichScreen 屏，并设为当前屏 */
	public void snapToScreen(int whichScreen) {
		// Clamped to existing screens, e.g. 5 with two children becomes 1; the scroll starts from
		// the current offset and lasts 300 ms.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		mScroller.startScroll(getScrollX(), 0, whichScreen * getWidth() - getScrollX(), 0, 300);
		mCurScreen = whichScreen;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(width, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			// Child i spans i*width to (i+1)*width, e.g. 480 to 960 for child 1 at width 480.
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		// Skipped while a snap is running, so a layout pass does not cut the animation short.
		if (mScroller.isFinished()) {
			scrollTo(mCurScreen * width, 0);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}
}
