/*
 * Builds a row of text tabs from a ViewPager adapter's titles, scrolls the row to keep the current
 * tab in view, and draws an indicator bar, an underline and dividers between tabs. setViewPager
 * creates the tabs and sets the pager's page change listener. Its onPageScrolled feeds
 * currentPosition and currentPositionOffset into scrolling and onDraw. Style values start from
 * defaults, may be overridden by XML attributes in the constructor, and later by setters.
 */
package com.syrorio.hellobaby.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrorio.hellobaby.R;

/**
 * Tab row over a ViewPager: one tab per page title, a tab click selects its page, and an
 * indicator under the tabs follows the paging.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private LinearLayout tabsContainer;
	private ViewPager pager;
	/**
	 * Set only by setViewPager; styling, scrolling and drawing all stop at this count, so at 0
	 * nothing of the strip is drawn.
	 */
	private int tabCount;
	private int currentPosition;
	/**
	 * Fraction from 0 up to but below 1 of the way from currentPosition to the next page, as
	 * reported by the pager.
	 */
	private float currentPositionOffset;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private int indicatorColor = 0xFF666666;
	private int underlineColor = 0x1A000000;
	private int dividerColor = 0x1A000000;
	private int selectedIndicatorColor = 0xFF666666;
	private int indicatorHeight;
	private int underlineHeight;
	private int dividerPadding;
	private int tabPadding;
	private int scrollOffset;
	private int tabBackgroundResId = R.drawable.background_tab;
	private boolean shouldExpand;
	private boolean textAllCaps = true;
	private int tabTextSize;
	private int tabTextColor = 0xFF666666;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fill viewport stretches the tab row to at least the strip's width; setWillNotDraw(false)
		// lets onDraw run for this container.
		setFillViewport(true);
		setWillNotDraw(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// Defaults in dp converted to pixels, e.g. the 8 dp indicator is 16 px at density 2; the
		// text size is 12 sp.
		float density = getResources().getDisplayMetrics().density;
		indicatorHeight = (int) (8 * density);
		underlineHeight = (int) (2 * density);
		dividerPadding = (int) (12 * density);
		tabPadding = (int) (24 * density);
		scrollOffset = (int) (52 * density);
		tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());

		// Each XML attribute that is set replaces the default just computed; recycle() hands the
		// TypedArray back afterwards.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
		indicatorColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsIndicatorColor, indicatorColor);
		underlineColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsUnderlineColor, underlineColor);
		dividerColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsDividerColor, dividerColor);
		indicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsIndicatorHeight, indicatorHeight);
		underlineHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsUnderlineHeight, underlineHeight);
		dividerPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsDividerPadding, dividerPadding);
		tabPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsTabPaddingLeftRight, tabPadding);
		scrollOffset = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsScrollOffset, scrollOffset);
		tabBackgroundResId = a.getResourceId(R.styleable.PagerSlidingTabStrip_pstsTabBackground, tabBackgroundResId);
		shouldExpand = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsShouldExpand, shouldExpand);
		textAllCaps = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsTextAllCaps, textAllCaps);
		a.recycle();
	}

	/**
	 * Builds the tabs from the pager adapter's page titles and follows the pager from now on.
	 */
	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// Replaces any page change listener already set on the pager.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				currentPosition = position;
				currentPositionOffset = positionOffset;
				// The scroll offset grows with the swipe: halfway past a 200 px tab gives 100 px
				// beyond its left edge.
				scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
				invalidate();
			}

			@Override
			public void onPageSelected(int position) {
				updateTabStyles();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		tabsContainer.removeAllViews();
		tabCount = pager.getAdapter().getCount();
		for (int i = 0; i < tabCount; i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			CharSequence title = pager.getAdapter().getPageTitle(i);
			// Titles may be null; only non-null ones are upper-cased when textAllCaps is set.
			tab.setText(textAllCaps && title != null ? title.toString().toUpperCase() : title);
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setFocusable(true);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is a final copy of i, so each click listener selects its own page.
					PagerSlidingTabStrip.this.pager.setCurrentItem(position);
				}
			});
			// With shouldExpand, zero width and weight 1 give every tab an equal share of the row;
			// otherwise each tab is as wide as its text and padding.
			tabsContainer.addView(tab, shouldExpand ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0F)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		// Places the indicator at the pager's current page before any scroll callback arrives.
		currentPosition = pager.getCurrentItem();
		updateTabStyles();
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabCount; i++) {
			// Casts every child to TextView, as setViewPager creates them.
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			tab.setBackgroundResource(tabBackgroundResId);
			tab.setPadding(tabPadding, 0, tabPadding, 0);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
			// the selected page's title takes the selected colour
			tab.setTextColor(pager != null && i == pager.getCurrentItem() ? selectedIndicatorColor : tabTextColor);
		}
	}

	private void scrollToChild(int position, int offset) {
		if (tabCount == 0) {
			return;
		}
		// Aims at the tab's left edge plus offset, then backs off by scrollOffset so the tab is
		// not pinned to the left edge; e.g. left 300 and scrollOffset 104 give 196, while the
		// first tab at rest goes to 0.
		int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
		if (position > 0 || offset > 0) {
			newScrollX -= scrollOffset;
		}
		scrollTo(newScrollX, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// In edit mode or before tabs exist, none of the strip's own decoration is drawn.
		if (isInEditMode() || tabCount == 0) {
			return;
		}
		int height = getHeight();

		// the indicator slides from the current tab towards the next one while paging
		View currentTab = tabsContainer.getChildAt(currentPosition);
		float left = currentTab.getLeft();
		float right = currentTab.getRight();
		if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			// Linear blend: at offset 0.25, with left edges 0 and 200, left becomes 50.
			left = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * left;
			right = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * right;
		}
		paint.setColor(indicatorColor);
		canvas.drawRect(left, height - indicatorHeight, right, height, paint);

		paint.setColor(underlineColor);
		// The underline spans the whole tab row and is drawn after the indicator, so it covers the
		// indicator's bottom pixels.
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);

		paint.setColor(dividerColor);
		// One divider at the right edge of every tab but the last, inset by dividerPadding from
		// top and bottom.
		for (int i = 0; i < tabCount - 1; i++) {
			View tab = tabsContainer.getChildAt(i);
			canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, paint);
		}
	}

	public void setShouldExpand(boolean shouldExpand) {
		// Read only when setViewPager builds tabs, so tabs already built keep their layout params.
		this.shouldExpand = shouldExpand;
		requestLayout();
	}

	public void setDividerColor(int dividerColor) {
		this.dividerColor = dividerColor;
		invalidate();
	}

	public void setUnderlineHeight(int underlineHeightPx) {
		this.underlineHeight = underlineHeightPx;
		invalidate();
	}

	public void setIndicatorHeight(int indicatorLineHeightPx) {
		this.indicatorHeight = indicatorLineHeightPx;
		invalidate();
	}

	public void setTextSize(int textSizePx) {
		// Pixels, not sp; applied to existing tabs at once.
		this.tabTextSize = textSizePx;
		updateTabStyles();
	}

	public void setTextColorResource(int resId) {
		// Takes a colour resource id and resolves it here to a colour value.
		this.tabTextColor = getResources().getColor(resId);
		updateTabStyles();
	}

	/**
	 * Colour of the selected tab's title.
	 */
	public void setSelectedIndicatorColor(int color) {
		this.selectedIndicatorColor = color;
		updateTabStyles();
	}

	public void setIndicatorColor(int indicatorColor) {
		this.indicatorColor = indicatorColor;
		invalidate();
	}
}
