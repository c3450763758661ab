/*
 * A callback for scroll start, ongoing scrolling and scroll end; each event passes one int.
 */
package com.syrorio.hellobaby.widget;

/**
 * 滚动状态变化接口
 * 
 */
public interface OnScrollChangeListener {

	public void OnScrolling(int i);

	public void OnStartScroll(int i);

	public void OnEndScroll(int i);
}
