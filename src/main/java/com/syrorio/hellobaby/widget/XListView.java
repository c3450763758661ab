/*
 * ListView with a pull-down header for refreshing and a footer for loading more. onTouchEvent
 * turns vertical drags into header height or an upward pull count and, on release, calls the
 * IXListViewListener. The caller ends each phase with stopRefresh or stopLoadMore. refreshing and
 * loading keep each request from starting twice while one is running.
 */
package com.syrorio.hellobaby.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syrorio.hellobaby.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新、上拉（或点击底部）加载更多的列表。列表头总占第 0 行，数据从第 1 行开始。
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Upward travel in pixels, with the last row visible, past which a release loads more.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private IXListViewListener listener;
	private View headerContainer, headerContent, headerArrow, headerProgress;
	private TextView headerHint, headerTime;
	private View footerContainer, footerContent, footerProgress;
	private TextView footerHint;
	private int headerContentHeight;
	private boolean enablePullRefresh = true, enablePullLoad = true, refreshing, loading, footerAdded;
	/**
	 * lastY holds the gesture's previous raw Y; pullUp sums upward travel while the last row is
	 * visible.
	 */
	private float lastY, pullUp;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		// 头部放在高度为 0 的容器里，下拉时逐渐撑开
		LinearLayout header = new LinearLayout(context);
		headerContainer = inflater.inflate(R.layout.xlistview_header, null);
		header.addView(headerContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		headerContent = headerContainer.findViewById(R.id.xlistview_header_content);
		headerArrow = headerContainer.findViewById(R.id.xlistview_header_arrow);
		headerProgress = headerContainer.findViewById(R.id.xlistview_header_progressbar);
		headerHint = (TextView) headerContainer.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) headerContainer.findViewById(R.id.xlistview_header_time);
		// Header height past which a release starts a refresh, and the height held while
		// refreshing: 60 dp, e.g. 120 px at density 2.
		headerContentHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		// Passing false for isSelectable keeps the header from acting as a clickable item.
		addHeaderView(header, null, false);

		footerContainer = inflater.inflate(R.layout.xlistview_footer, null);
		footerContent = footerContainer.findViewById(R.id.xlistview_footer_content);
		footerProgress = footerContainer.findViewById(R.id.xlistview_footer_progressbar);
		footerHint = (TextView) footerContainer.findViewById(R.id.xlistview_footer_hint_textview);
		// Tapping the footer goes through the same guard as a pull, so it does nothing while
		// loading, when disabled or without a listener.
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部在数据之后，只加一次
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footerContainer, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
		headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		// Also clears any running load and puts the footer back to its idle hint.
		loading = false;
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		footerProgress.setVisibility(View.GONE);
		footerHint.setVisibility(View.VISIBLE);
		footerHint.setText(R.string.xlistview_footer_hint_normal);
	}

	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			// Stamps the time of the last finished refresh; the header collapses even if no
			// refresh was running.
			headerTime.setText(new SimpleDateFormat("HH:mm").format(new Date()));
		}
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		if (loading) {
			loading = false;
			footerProgress.setVisibility(View.GONE);
			footerHint.setVisibility(View.VISIBLE);
			footerHint.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	private int getHeaderHeight() {
		return headerContainer.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		// Negative heights are stored as 0; the hint shows whether a release now would refresh.
		headerContainer.getLayoutParams().height = Math.max(height, 0);
		headerContainer.requestLayout();
		if (refreshing) {
			headerArrow.setVisibility(View.INVISIBLE);
			headerProgress.setVisibility(View.VISIBLE);
			headerHint.setText(R.string.xlistview_header_hint_loading);
		} else {
			headerArrow.setVisibility(View.VISIBLE);
			headerProgress.setVisibility(View.INVISIBLE);
			headerHint.setText(height > headerContentHeight ? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
		}
	}

	private void startLoadMore() {
		// Guarded so overlapping pulls and taps start only one load.
		if (enablePullLoad && !loading && listener != null) {
			loading = true;
			footerProgress.setVisibility(View.VISIBLE);
			footerHint.setVisibility(View.GONE);
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			pullUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// The header changes only at the top of the list, when it is already open or the
			// finger moves down, so an upward move on an open header shrinks it.
			if (enablePullRefresh && !refreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				// 阻尼：手指移动的距离大约一半用于撑开头部
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / 1.8f));
				// Example: a 90 px downward move adds 50 px; setSelection(0) keeps the header row
				// in view while it grows.
				setSelection(0);
			} else if (enablePullLoad && getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
				// deltaY is negative here, so pullUp grows by the upward distance, e.g. three 20
				// px moves make 60, past the 50 px threshold.
				pullUp -= deltaY;
				if (!loading)
					footerHint.setText(pullUp > PULL_LOAD_MORE_DELTA ? R.string.xlistview_footer_hint_ready
							: R.string.xlistview_footer_hint_normal);
			}
			break;
		// Every other action, UP and CANCEL included, counts as a release.
		default:
			if (getHeaderHeight() > 0) {
				// A release above headerContentHeight starts one refresh; the header then holds at
				// that height while refreshing, or collapses to 0.
				if (enablePullRefresh && !refreshing && getHeaderHeight() > headerContentHeight && listener != null) {
					refreshing = true;
					listener.onRefresh();
				}
				setHeaderHeight(refreshing ? headerContentHeight : 0);
			}
			if (pullUp > PULL_LOAD_MORE_DELTA)
				startLoadMore();
			pullUp = 0;
			break;
		}
		// The list still handles every event itself, so normal scrolling continues.
		return super.onTouchEvent(ev);
	}
}
