/*
 * Scales the image with a two-finger pinch, pans it while enlarged, and reports a horizontal swipe
 * as a page flip while not enlarged. Gesture state is set in fields on ACTION_DOWN and
 * ACTION_POINTER_DOWN and read by later MOVE and UP events. The flip check uses the activity from
 * setmActivity to measure the display.
 */
package com.syrorio.hellobaby.widget;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 可双指缩放、放大后拖动的图片；未放大时横向拖过屏宽的1/6即翻页
 */
public class DragImageView extends ImageView {
	private static final float MAX_SCALE = 4f;
	private Activity mActivity;
	private FlipListener flipListener;
	private float downX, downY, startTransX, startTransY;
	private float startDist, startScale;
	private boolean zoom;

	public DragImageView(Context context) {
		super(context);
	}

	public void setmActivity(Activity activity) {
		mActivity = activity;
	}

	public void setFlipListener(FlipListener listener) {
		flipListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getRawX();
			downY = event.getRawY();
			startTransX = getTranslationX();
			startTransY = getTranslationY();
			zoom = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// A second finger starts zooming only when the two are more than 10 px apart, which
			// also keeps the later division by startDist away from zero.
			startDist = spacing(event);
			startScale = getScaleX();
			zoom = startDist > 10f;
			break;
		case MotionEvent.ACTION_MOVE:
			if (zoom && event.getPointerCount() > 1) {
				// Scale is relative to the pinch start: from scale 1 and a spacing of 100, fingers
				// 200 apart give 2, clamped to 1..4.
				float scale = Math.max(1f, Math.min(MAX_SCALE, startScale * spacing(event) / startDist));
				setScaleX(scale);
				setScaleY(scale);
				// Panning is allowed only above scale 1, so the image is re-centred on returning
				// to it.
				if (scale == 1f) {
					setTranslationX(0);
					setTranslationY(0);
				}
			} else if (!zoom && getScaleX() > 1f) {
				// 拖动不超出放大后多出的部分
				float maxX = (getScaleX() - 1) * getWidth() / 2;
				float maxY = (getScaleY() - 1) * getHeight() / 2;
				setTranslationX(Math.max(-maxX, Math.min(maxX, startTransX + event.getRawX() - downX)));
				setTranslationY(Math.max(-maxY, Math.min(maxY, startTransY + event.getRawY() - downY)));
			}
			break;
		case MotionEvent.ACTION_UP:
			float dx = event.getRawX() - downX;
			int flipDistance = mActivity.getWindowManager().getDefaultDisplay().getWidth() / 6;
			// zoom stays set until the next ACTION_DOWN, so a pinch never flips; a flip needs more
			// than a sixth of the display width, e.g. 120 px of 720, and a leftward swipe calls
			// flipRight.
			if (!zoom && getScaleX() == 1f && flipListener != null && Math.abs(dx) > flipDistance) {
				if (dx < 0) {
					flipListener.flipRight();
				} else {
					flipListener.flipLeft();
				}
			}
			break;
		}
		// Returning true for every event keeps the rest of the gesture coming to this view.
		return true;
	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
