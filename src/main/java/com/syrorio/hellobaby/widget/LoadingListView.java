/*
 * Adds pull-to-refresh and next-page loading to a ListView. Touch events drive a four-state
 * machine, and changeHeaderViewByState redraws the hidden header for whichever state is current.
 * Releasing in RELEASE_To_REFRESH calls the pull-refresh listener, and the host must then call
 * isPullRefreshSuccess to collapse the header back to DONE. Reaching the bottom while idle, or
 * tapping the footer button, calls the scroll-load listener. canScrllLoad then blocks further
 * loads until isScrollLoadedSuccess or isScrollLoadAll(false) clears the block. Item clicks skip
 * the header and footer rows and are forwarded with positions shifted to data indexes.
 */
package com.syrorio.hellobaby.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syrorio.hellobaby.R;

import java.util.Calendar;

/**
 * 下拉刷新和滚动加载
 */
public class LoadingListView extends ListView implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener {

	/**
	 * Header states: DONE hides the header, the two pull states let it follow the finger, and
	 * REFRESHING pins it at its original top padding.
	 */
	private static final int PULL_To_REFRESH = 0;
	private static final int RELEASE_To_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextview;
	private TextView lastUpdatedTextView;

	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;

	// 用于保证startY的值在一个完整的touch事件中只被记录一次
	private boolean isRecored;
	/**
	 * Measured header height. Its negation, used as top padding, hides the header completely, and
	 * it is also the threshold that pull distance is compared against.
	 */
	private int headContentHeight;
	/**
	 * Finger Y when tracking began. It is recorded only while firstItemIndex is 0, and isRecored
	 * keeps it fixed for the rest of the gesture.
	 */
	private int startY;
	private int headViewOriginalTopPadding;
	/**
	 * Kept current by onScroll. A pull is tracked only while this is 0, meaning the header row is
	 * at the top.
	 */
	private int firstItemIndex;
	private int state;
	/**
	 * Set on entering RELEASE_To_REFRESH, so that a fall back to PULL_To_REFRESH plays the reverse
	 * arrow animation. It is cleared after that animation plays and on every up or cancel.
	 */
	private boolean isBack;
	private Context context;
	private boolean isAutoLoad = true;// 是否自动获取下一页标志
	/**
	 * Cleared when a scroll load fires. Set again by isScrollLoadedSuccess or
	 * isScrollLoadAll(false); while it is clear, reaching the bottom starts no load.
	 */
	private boolean canScrllLoad = true;// 当前是否可以操作滚动加载标志(允许并发加载标志)

	private View headView;
	private LinearLayout loadLayout; // 加载布局
	private Button loadBtn;// 加载更多按钮,滚动加载或默认
	private View footerView; // 加载更多

	private OnScrollLoadListener scrollLoadListener; // 滚动加载接口
	public OnPullRefreshListener pullRefreshListener; // 下拉刷新接口
	private OnMyItemClickListener onMyItemClickListener; // 自已定义点击时间接口

	public LoadingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LoadingListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * 初始化控件
	 * 
	 * @param context
	 */
	private void init(Context context) {
		this.context = context;
		// The arrow turns 180 degrees about its centre in 300 ms. fillAfter keeps the final angle,
		// so the arrow stays flipped for as long as the state lasts.
		animation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(300);
		animation.setFillAfter(true);

		reverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(300);
		reverseAnimation.setFillAfter(true);

		LayoutInflater inflater = LayoutInflater.from(context);
		headView = inflater.inflate(R.layout.loadinglistview_head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.iv_loadinglistview_image);
		progressBar = (ProgressBar) headView.findViewById(R.id.pb_loadinglistview_head_progress);
		tipsTextview = (TextView) headView.findViewById(R.id.tv_loadinglistview_tipsTextView);
		lastUpdatedTextView = (TextView) headView
				.findViewById(R.id.tv_loadinglistview_lastUpdatedTextView);

		// The header is not laid out yet, so it is measured by hand. For example, a measured
		// height of 60 gives a top padding of -60, which hides it.
		headViewOriginalTopPadding = headView.getPaddingTop();
		measureView(headView);
		headContentHeight = headView.getMeasuredHeight();
		headView.setPadding(headView.getPaddingLeft(), headContentHeight * -1, // 隐藏头部
				headView.getPaddingRight(), headView.getPaddingBottom());

		headView.invalidate();
		// Runs in the constructor, so the header is added before any setAdapter call.
		addHeaderView(headView); // 添加头
		state = DONE;

		setOnScrollListener(this); // 监听事件
		setOnItemClickListener(this); // 监听点击
		// The footer is inflated here but not attached; isPullRefreshSuccess adds it only once the
		// list is long enough.
		footerView = inflater.inflate(R.layout.loadinglistview_footer, null); // 尾部跟面
		loadLayout = (LinearLayout) footerView.findViewById(R.id.ll_loadinglistview_footer_layout);
		loadBtn = (Button) footerView.findViewById(R.id.btn_loadinglistview_load_more);
		// Manual load path, used when auto-load is off or when a scroll load failed and the button
		// was shown again.
		loadBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadBtn.setVisibility(View.GONE);
				loadLayout.setVisibility(View.VISIBLE);
				onScrollLoad(); // 加载下一页
			}
		});
	}

	/**
	 * Fires only when scrolling has stopped on the last row (which includes header and footer), no
	 * pull or refresh is in progress, and auto-load is on. The loading layout is shown even when
	 * canScrllLoad blocks a new load.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚动到底部 && 列表状态不是(加载,下拉)
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getCount() - 1 && state == DONE
				&& isAutoLoad) {
			loadLayout.setVisibility(View.VISIBLE);
			loadBtn.setVisibility(View.GONE);// 自动滚动时隐藏
			if (canScrllLoad) {
				onScrollLoad(); // 触发下一页加载事件
				canScrllLoad = false;// 滚动加载不允许并发
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		firstItemIndex = firstVisibleItem;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Each new adapter starts with the footer removed and loading blocked.
		changCat(); // 换列表
	}

	/**
	 * 执行下拉刷新动作
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Tracking starts only when the list is at its top; isRecored prevents a later event
			// from resetting startY mid-gesture.
			if (firstItemIndex == 0 && !isRecored) {
				startY = (int) event.getY();
				isRecored = true;
			}
			break;

		case MotionEvent.ACTION_UP:

			// On release, a pull that did not reach the threshold collapses, while a pull in
			// RELEASE_To_REFRESH starts the refresh. REFRESHING and DONE are left unchanged.
			if (state != REFRESHING && state != DONE) {
				if (state == PULL_To_REFRESH) {
					state = DONE;
					changeHeaderViewByState();

				} else if (state == RELEASE_To_REFRESH) {
					state = REFRESHING;
					changeHeaderViewByState();
					onRefresh();
				}
			}

			isRecored = false;
			isBack = false;

			break;

		case MotionEvent.ACTION_CANCEL:
			// A cancelled pull refreshes nothing; the header hides and the next gesture starts fresh.
			if (state != REFRESHING && state != DONE) {
				state = DONE;
				changeHeaderViewByState();
			}
			isRecored = false;
			isBack = false;
			break;

		case MotionEvent.ACTION_MOVE:
			int tempY = (int) event.getY();

			// Covers a gesture that began further down the list and reached the top while moving:
			// tracking starts at the current Y.
			if (firstItemIndex == 0 && !isRecored) {
				isRecored = true;
				startY = tempY;
			}

			if (firstItemIndex == 0) {
				// The scroll bar is hidden while pulling at the top, so it does not jump as the
				// header padding changes.
				if (getPaddingTop() == headContentHeight) {
					setVerticalScrollBarEnabled(true);
				} else {
					setVerticalScrollBarEnabled(false);
				}
			} else {
				setVerticalScrollBarEnabled(true);
			}

			// Pull distance is (tempY - startY) / 3, so the header moves a third of the finger
			// travel. With headContentHeight 60, 180 px of travel gives 60, which reaches the
			// release threshold.
			if (state != REFRESHING && isRecored) {
				// 可以松手去刷新了
				if (state == RELEASE_To_REFRESH) {

					// Keeps the header row at the top while the pull changes its padding.
					setSelection(0);

					// 往上推了推
					if (((tempY - startY) / 3 < headContentHeight)
							&& (tempY - startY) > 0) {
						// The finger moved back under the threshold but not above the start point.
						// isBack is still set, so the arrow turns back.
						state = PULL_To_REFRESH;
						changeHeaderViewByState();

					}
					// 一下子推到顶了
					else if (tempY - startY <= 0) {
						state = DONE;
						changeHeaderViewByState();

					}
				}
				// 还没有到达显示松开刷新的时候,DONE或者是PULL_To_REFRESH状态
				else if (state == PULL_To_REFRESH) {
					setSelection(0);
					if ((tempY - startY) / 3 >= headContentHeight) {
						state = RELEASE_To_REFRESH;
						isBack = true;
						changeHeaderViewByState();
					} else if (tempY - startY <= 0) {
						state = DONE;
						changeHeaderViewByState();
					}
				} else if (state == DONE) {
					// Any travel of zero or more starts a pull, including the first move event at
					// the start point.
					if (tempY - startY >= 0) {
						state = PULL_To_REFRESH;
						changeHeaderViewByState();
					}
				}
				if (state == PULL_To_REFRESH) {
					// For example, with height 60 and 90 px of travel the padding is -60 + 30 =
					// -30, so half the header shows.
					int tempTopPadding = headContentHeight * -1 + (tempY - startY) / 3;
					headView.setPadding(headView.getPaddingLeft(), tempTopPadding,
							headView.getPaddingRight(), headView.getPaddingBottom());
					headView.invalidate();
				} else if (state == RELEASE_To_REFRESH) {
					// Same formula as the pull state, but past the threshold it yields positive
					// padding, which adds space above the header. For example, 240 px of travel
					// gives 80 - 60 = 20.
					int tempTopPadding = (tempY - startY) / 3 - headContentHeight;
					headView.setPadding(headView.getPaddingLeft(), tempTopPadding,
							headView.getPaddingRight(), headView.getPaddingBottom());
					headView.invalidate();
				}
			}
			break;
		default:
			break;
		}

		// Each event still reaches ListView, so normal scrolling keeps working during a pull.
		return super.onTouchEvent(event);
	}

	/**
	 * 计算headView宽高
	 * 
	 * @param child
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		// A view that has not been added has no LayoutParams; the fallback is full width and
		// wrapped height.
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// A parent spec of 0 is UNSPECIFIED with size 0, so the width is measured without a real
		// parent limit.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// A positive fixed height is measured exactly; any other height is measured unconstrained
		// so that the content sets it.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * 下拉刷新回调接口
	 */
	public interface OnPullRefreshListener {
		public void onPullRefresh();
	}

	/**
	 * 监听下拉刷新动作
	 * 
	 * @param pullRefreshListener
	 */
	public void setOnPullRefreshListener(OnPullRefreshListener pullRefreshListener) {
		this.pullRefreshListener = pullRefreshListener;
	}

	/**
	 * 下拉刷新数据后
	 * 
	 * @param isSuccess
	 * @param message
	 */
	public void isPullRefreshSuccess(boolean isSuccess, String message) {
		// State is set to DONE before either redraw, so the header collapses whether or not the
		// refresh succeeded.
		state = DONE;
		String updateLabel = getResources().getString(R.string.pull_to_refresh_update);

		if (isSuccess) {
			setSelection(0);
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(System.currentTimeMillis());
			// Builds year-month-day hour:minute with zero padding. The month gets + 1 because
			// Calendar months start at 0.
			String time = String.format("%d-%02d-%02d %02d:%02d", cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE), cal.get(Calendar.HOUR_OF_DAY),
					cal.get(Calendar.MINUTE));

			changeHeaderViewByState();
			lastUpdatedTextView.setText(updateLabel + time);
			if (!TextUtils.isEmpty(message)) {
				newDataToast(context, message);
			}
			// Adds the footer at most once. getAdapter() here returns the header-wrapped adapter,
			// so 11 means the header plus at least ten rows.
			if (getFooterViewsCount() == 0 && getAdapter().getCount() >= 11) {
				addFooterView(footerView);// 添加尾部
			}
		}
		changeHeaderViewByState();
	}

	/**
	 * 执行下拉刷新
	 */
	private void onRefresh() {
		if (pullRefreshListener != null) {
			pullRefreshListener.onPullRefresh();
		}
	}

	// 当状态改变时候，调用该方法，以更新界面
	private void changeHeaderViewByState() {
		// The only place that turns state into visuals, so every state change must be followed by
		// a call here.
		switch (state) {
		case RELEASE_To_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText(R.string.pull_to_refresh_release_label);

			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(animation);

			break;
		case PULL_To_REFRESH:
			progressBar.setVisibility(View.GONE);
			arrowImageView.setVisibility(View.VISIBLE);
			tipsTextview.setText(R.string.pull_to_refresh_pull_label);
			// 是由RELEASE_To_REFRESH状态转变来的
			if (isBack) { // 向下走
				isBack = false;
				arrowImageView.clearAnimation();
				arrowImageView.startAnimation(reverseAnimation);
			}

			break;

		case REFRESHING:
			// Restores the header's original top padding so the whole header is visible while
			// refreshing.
			headView.setPadding(headView.getPaddingLeft(), headViewOriginalTopPadding,
					headView.getPaddingRight(), headView.getPaddingBottom());
			headView.invalidate();
			tipsTextview.setText(R.string.refreshing_label);

			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			break;
		case DONE:
			headView.setPadding(headView.getPaddingLeft(), headContentHeight * -1,
					headView.getPaddingRight(), headView.getPaddingBottom());
			headView.invalidate();

			progressBar.setVisibility(View.GONE);
			arrowImageView.setVisibility(View.VISIBLE);
			tipsTextview.setText(R.string.pull_to_refresh_pull_label);
			break;
		}
	}

	/**
	 * 加载下一页回调接口
	 */
	public interface OnScrollLoadListener {
		public void onScrollLoad();
	}

	/**
	 * 对LoadingListView添加滚动加载监听器
	 * 
	 * @param scrollLoadListener
	 */
	public void setOnScrollLoadListener(OnScrollLoadListener scrollLoadListener) {
		this.scrollLoadListener = scrollLoadListener;
	}

	/**
	 * 执行滚动加载
	 */
	private void onScrollLoad() {
		if (scrollLoadListener != null) {
			scrollLoadListener.onScrollLoad();
		}
	}

	/**
	 * 自定义选项的单击监听回调接口
	 */
	public interface OnMyItemClickListener {
		public void onMyItemClick(AdapterView<?> parent, View view, int position, long id);
	}

	/**
	 * 对LoadingListView添加自定义选项的单击监听器
	 * 
	 * @param Listener
	 */
	public void setOnMyItemClickListener(OnMyItemClickListener Listener) {
		this.onMyItemClickListener = Listener;
	}

	/**
	 * 执行自定义选项的单击监听单击动作
	 */
	private void onMyItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (onMyItemClickListener != null) {
			onMyItemClickListener.onMyItemClick(parent, view, position, id);
		}
	}

	/**
	 * 已滚动加载全部数据更新FooterView信息
	 * 
	 * @param isScrollLoadAll
	 */
	public void isScrollLoadAll(boolean isScrollLoadAll) {
		// Either branch shows the loading layout in place of the button; only the flag, the
		// spinner and the text differ.
		loadBtn.setVisibility(View.GONE);
		loadLayout.setVisibility(View.VISIBLE);
		TextView text = (TextView) loadLayout.findViewById(R.id.tv_loadinglistview_text);
		ProgressBar pb = (ProgressBar) loadLayout
				.findViewById(R.id.pb_loadinglistview_footer_progress);
		if (isScrollLoadAll) {
			canScrllLoad = false;// 加载数据不可并发
			pb.setVisibility(View.GONE);
			text.setText("没有可加载的数据");
		} else {
			canScrllLoad = true;// 加载数据可并发
			pb.setVisibility(View.VISIBLE);
			text.setText(R.string.refreshing_label);
		}
	}

	/**
	 * 滚动加载数据是否成功
	 * 
	 * @param isScrollLoadSuccess
	 */
	public void isScrollLoadedSuccess(boolean isScrollLoadSuccess) {
		// The block is always lifted. On failure, the spinner layout is replaced by the button so
		// the user can retry by tapping.
		canScrllLoad = true;// 允许并发动作
		// 加载失败
		if (!isScrollLoadSuccess) {
			loadLayout.setVisibility(View.GONE);
			loadBtn.setVisibility(View.VISIBLE);// 显示加载按钮
		}
	}

	/**
	 * 是否自动获取下一页数据
	 * 
	 * @param isAutoLoad
	 */
	public void setAutoLoad(boolean isAutoLoad) {
		this.isAutoLoad = isAutoLoad;
		if (isAutoLoad) {
			loadBtn.setVisibility(View.GONE);// 隐藏加载按钮
			loadLayout.setVisibility(View.VISIBLE);// 显示加载布局
		} else {
			loadBtn.setVisibility(View.VISIBLE);// 显示加载按钮
			loadLayout.setVisibility(View.GONE);// 隐藏加载布局
		}
	}

	/**
	 * 下拉刷新通过代码控制
	 */
	public void pullRefreshing() {
		// Shows the spinning header but calls no listener; the caller loads the data itself and
		// then calls isPullRefreshSuccess.
		state = REFRESHING;
		changeHeaderViewByState();
	}

	/**
	 * 弹出toast信息
	 * 
	 * @param context
	 * @param text
	 */
	private void newDataToast(Context context, CharSequence text) {
		LayoutInflater inflate = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		View v = inflate.inflate(R.layout.new_data_toast, null);
		// Stretches the custom toast view to the full screen width.
		v.setMinimumWidth(dm.widthPixels);
		TextView tv = (TextView) v.findViewById(R.id.new_data_toast_message);
		tv.setText(text);
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		toast.setView(v);
		int[] location = new int[2];
		getLocationOnScreen(location);
		int y = location[1];
		// Places the toast at the top of the screen, 40 px above the list's on-screen top edge.
		toast.setGravity(Gravity.TOP, 0, y - 40);
		toast.show();
	}

	/**
	 * 换列表时移除FooterView,并将其设为没有更多信息
	 */
	private void changCat() {
		// Loading stays blocked afterwards until isScrollLoadedSuccess or isScrollLoadAll(false)
		// re-enables it.
		removeFooterView(footerView);// 删除底部加载布局
		isScrollLoadAll(true);// 更改底部加载布局为没有更多信息
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the header. When a footer is attached, the last position is the footer and
		// is ignored too. Subtracting 1 gives the data index, so the first row at position 1 is
		// reported as 0.
		if (getFooterViewsCount() == 1 ? position != 0
				&& position != getCount() - 1 : position != 0) {

			onMyItemClick(parent, view, position - 1, id);
		}
	}
}
